package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import java.util.StringTokenizer;

/** Some utility methods for parsing String entries and retrieving only the needed information */
public class ParseUtils {

	/**
	 * Create a String from a raw input line
	 * 
	 * @param inputLine raw string from input
	 * @param indexes chosen indexes (eg 1 or {1, 2, 3}) where 0 is the first word
	 * @return the constructed String
	 */
	public static final String[] getString(String inputLine, int[] indexes) {

		assert indexes.length > 0;
		assert inputLine != null;

		final StringTokenizer tokens = new StringTokenizer(inputLine, " "); //$NON-NLS-1$
		// Each slot is filled in token order, not in the order of indexes; an index beyond the
		// last token leaves its slot null.
		String[] result = new String[indexes.length];

		int tokenCounter = 0;
		int resultCounter = 0;

		while (tokens.hasMoreTokens()) {

			String token = tokens.nextToken();

			boolean capture = false;
			for (int i = 0; i < indexes.length; i++) {
				// If an index is repeated it still captures the token only once.
				if (tokenCounter == indexes[i]) {
					capture = true;
					break;
				}
			}

			if (capture) {
				result[resultCounter] = token;
				resultCounter++;
			}
			tokenCounter++;

		}

		return result;
	}

	/**
	 * Create a String from a raw input line
	 * 
	 * @param inputLine raw string from input
	 * @param index the index where the string should be created from (eg 1 means the second word onwards)
	 * @return the constructed String
	 */
	public static final String getString(String inputLine, int index) {

		assert index >= 0;
		assert inputLine != null;

		// Runs of spaces produce no empty tokens, so the result is always single-spaced, and tabs
		// are kept inside tokens.
		StringTokenizer tokens = new StringTokenizer(inputLine, " "); //$NON-NLS-1$
		StringBuffer buffer = new StringBuffer();

		int tokenCounter = 0;
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			// With index 1 the line "1TISIGINFO Dump Event" gives "Dump Event"; with too few words
			// the result is the empty string.
			if (tokenCounter >= index) {
				if (buffer.length() > 0) {
					buffer.append(" "); //$NON-NLS-1$
				}
				buffer.append(token);
			}
			tokenCounter++;
		}

		return buffer.toString();
	}

}
