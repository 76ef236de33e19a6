/*
 * Models the title section of a javacore file: each non-NULL line is matched against four property
 * prefixes and its trailing words are stored, and getFormattedText prints the four values one per
 * line.
 */
package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.errorreports.core.JavacoreConstants;
import com.ibm.support.feedback.errorreports.core.JavacoreModelException;

import java.io.BufferedReader;

public class TitleSection extends JavacoreModelSection {

	public TitleSection(BufferedReader fileReader) {
		super(JavacoreConstants.TITLE_SECTION_IDENTIFIER, fileReader);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.support.feedback.errorreports.core.internal.crashreports.JavacoreModelSection#isEndOfSection(java.lang.String)
	 */
	protected boolean isEndOfSection(String inputLine) throws JavacoreModelException {

		// Unlike the base method, this reads no lookahead line; the section ends only on a NULL
		// line whose text after its first word is the dashed separator, and other NULL lines are
		// skipped.
		String value = ParseUtils.getString(inputLine, 1);
		return value.equals(JavacoreModel.SECTION_END_PROPERTY_VALUE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.support.feedback.errorreports.core.internal.crashreports.JavacoreModelSection#handleInputLine(java.lang.String)
	 */
	protected void handleInputLine(String inputLine) throws JavacoreModelException {

		// The first matching prefix wins, and the index sets how many leading words are dropped,
		// so index 2 on the words "A B C D" stores "C D"; since ParseUtils never returns null
		// here, any prefix match counts as handled.
		boolean handled = handleStringProperty(JavacoreConstants.SIGINFO_PROPERTY_IDENTIFIER, inputLine, 1);
		if (handled) {
			return;
		}

		handled = handleStringProperty(JavacoreConstants.DATETIME_PROPERTY_IDENTIFIER, inputLine, 2);
		if (handled) {
			return;
		}
		handled = handleStringProperty(JavacoreConstants.REQFLAGS_PROPERTY_IDENTIFIER, inputLine, 3);
		if (handled) {
			return;
		}

		handled = handleStringProperty(JavacoreConstants.PREPSTATE_PROPERTY_IDENTIFIER, inputLine, 3);

	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.support.feedback.errorreports.core.IJavacoreSection#getFormattedText()
	 */
	public String getFormattedText() {

		StringBuffer formattedText = new StringBuffer();
		// A property never read from the file is appended as "null" after the colon.
		formattedText.append(getFormattedStringEntry(JavacoreConstants.SIGINFO_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.DATETIME_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.REQFLAGS_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);
		formattedText.append(getFormattedStringEntry(JavacoreConstants.PREPSTATE_PROPERTY_IDENTIFIER));
		formattedText.append(Constants.LINEFEED);

		return formattedText.toString();
	}
}
