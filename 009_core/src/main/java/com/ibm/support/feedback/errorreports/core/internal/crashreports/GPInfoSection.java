/*
 * Models the GPINFO section of a javacore: handleInputLine matches each line against the OS level,
 * CPU architecture, CPU count and NUMA support string properties and the exception module,
 * exception code and register list properties, and getFormattedText writes them out in that same
 * order. JavacoreAnalysis reads the exception module list from this section to find the library
 * behind a GPF.
 */
package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.errorreports.core.JavacoreConstants;
import com.ibm.support.feedback.errorreports.core.JavacoreModelException;

import java.io.BufferedReader;

public class GPInfoSection extends JavacoreModelSection {
	
	public GPInfoSection(BufferedReader fileReader){
		super(JavacoreConstants.GPINFO_SECTION_IDENTIFIER, fileReader);
	}
	
	/**
	 * Handles an input line from a javacore.
	 * 
	 * @param inputLine the input line to be processed.
	 * @throws JavacoreModelException 
	 */
	protected void handleInputLine(String inputLine) throws JavacoreModelException {
		boolean handled = handleStringProperty(JavacoreConstants.OSLEVEL_PROPERTY_IDENTIFIER, inputLine, 4);
		if (handled) {
			return;
		}
		
		handled = handleStringProperty(JavacoreConstants.CPUARCH_PROPERTY_IDENTIFIER, inputLine, 3);
		if (handled) {
			return;
		}
		
		handled = handleStringProperty(JavacoreConstants.NUMCPUS_PROPERTY_IDENTIFIER, inputLine, 4);
		if (handled) {
			return;
		}
		
		handled = handleStringProperty(JavacoreConstants.NUMASUP_PROPERTY_IDENTIFIER, inputLine, 1);
		if (handled) {
			return;
		}
		
		// The module and code lists pass false as the extra argument, unlike the register list at
		// the end, which uses the two-argument form; keep that distinction when adding list
		// properties.
		handled = handleListProperty(JavacoreConstants.EXMODULE_PROPERTY_IDENTIFIER, inputLine, false);
		if (handled) {
			return;
		}
		
		handled = handleListProperty(JavacoreConstants.EXCODE_PROPERTY_IDENTIFIER, inputLine, false);
		if (handled) {
			return;
		}
		
		// Register handling is the last handler in the chain, so its result decides nothing
		// further in this method.
		handled = handleListProperty(JavacoreConstants.REGISTER_PROPERTY_IDENTIFIER, inputLine);
	}
	
	/**
	 * Gets the section formatted as a block of text.
	 * 
	 * @return the section formatted as a block of text.
	 */
	public String getFormattedText() {
		// Each entry is followed by Constants.LINEFEED, the last included, so the block always
		// ends with a line break.
		StringBuffer formattedText = new StringBuffer();

		formattedText.append(getFormattedStringEntry(JavacoreConstants.OSLEVEL_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.CPUARCH_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.NUMCPUS_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.NUMASUP_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedListEntry(JavacoreConstants.EXMODULE_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedListEntry(JavacoreConstants.EXCODE_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedListEntry(JavacoreConstants.REGISTER_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		
		return formattedText.toString();
	}
}
