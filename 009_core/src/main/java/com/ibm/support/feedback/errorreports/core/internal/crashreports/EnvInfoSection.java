/*
 * Models the ENVINFO section of a javacore: handleInputLine offers each line to inherited property
 * handlers for a fixed set of JavacoreConstants identifiers, and getFormattedText renders those
 * identifiers back as text. Version, command line, home directory and system class path lines use
 * string handlers, while user arguments and environment variables use list handlers.
 */
package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.errorreports.core.JavacoreConstants;
import com.ibm.support.feedback.errorreports.core.JavacoreModelException;

import java.io.BufferedReader;

public class EnvInfoSection extends JavacoreModelSection {
	
	/**
	 * This is the same ENVINFO identifier that JavacoreAnalysis passes to getSection when it looks
	 * up the crashed JRE's home directory.
	 */
	public EnvInfoSection(BufferedReader fileReader) {
		super(JavacoreConstants.ENVINFO_SECTION_IDENTIFIER, fileReader);
	}
	
	/**
	 * Handles an input line from a javacore.
	 * 
	 * @param inputLine the input line to be processed.
	 * @throws JavacoreModelException 
	 */
	protected void handleInputLine(String inputLine) throws JavacoreModelException {
		// Handlers are tried in turn and the first that reports the line handled ends the method,
		// so one line reaches at most one successful handler; the numeric argument differs per
		// identifier (1, 4 or 3), so copy the matching value when adding a property.
		boolean handled = handleStringProperty(JavacoreConstants.JAVAVERSION_PROPERTY_IDENTIFIER, inputLine, 1);
		if (handled) {
			return;
		}
		
		handled = handleStringProperty(JavacoreConstants.VMVERSION_PROPERTY_IDENTIFIER, inputLine, 1);
		if (handled) {
			return;
		}
		
		handled = handleStringProperty(JavacoreConstants.JITVERSION_PROPERTY_IDENTIFIER, inputLine, 1);
		if (handled) {
			return;
		}
		
		handled = handleStringProperty(JavacoreConstants.CMDLINE_PROPERTY_IDENTIFIER, inputLine, 1);
		if (handled) {
			return;
		}
		
		handled = handleStringProperty(JavacoreConstants.HOMEDIR_PROPERTY_IDENTIFIER, inputLine, 4);
		if (handled) {
			return;
		}
		
		handled = handleStringProperty(JavacoreConstants.SYSCP_PROPERTY_IDENTIFIER, inputLine, 3);
		if (handled) {
			return;
		}
		
		handled = handleListProperty(JavacoreConstants.USERARGS_PROPERTY_IDENTIFIER, inputLine);
		if (handled) {
			return;
		}
		
		handleListProperty(JavacoreConstants.ENVVARS_PROPERTY_IDENTIFIER, inputLine);
	}
	
	/**
	 * Gets the section formatted as a block of text.
	 * 
	 * @return the section formatted as a block of text.
	 */
	public String getFormattedText() {
		// Output order differs from parse order (the home directory comes before the command line
		// here), and every entry, the last included, is followed by Constants.LINEFEED.
		StringBuffer formattedText = new StringBuffer();

		formattedText.append(getFormattedStringEntry(JavacoreConstants.JAVAVERSION_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.VMVERSION_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.JITVERSION_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.HOMEDIR_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.CMDLINE_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.SYSCP_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedListEntry(JavacoreConstants.USERARGS_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedListEntry(JavacoreConstants.ENVVARS_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		
		return formattedText.toString();
	}	
}
