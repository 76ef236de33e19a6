/*
 * Wraps one source line: a '*' in column 7 marks a comment, and a space is inserted between a
 * comma and the digits that follow it inside parentheses.
 */
package com.ibm.support.rdz.preprocessor;

public class CobolLine {

	String line;

	public CobolLine(String s) {
		line = s;
	}

	public boolean isComment() {
		if (line!=null && line.length() >= 7) {
			char cmt = line.charAt(6);
			if (cmt == '*') { // column 7
				return true;
			}
		}
		return false;
	}

	public String fixCompileWarningIGYPS0001() {
		// For example, "(WS-A,12)" becomes "(WS-A, 12)"; a comma already followed by a space, or a
		// second item that is not all digits, does not match.
		String regexIGYPS0001="([(])([a-zA-Z0-9-]+)([,])(\\d+)([)])";
		return line.replaceAll(regexIGYPS0001, "$1$2$3 $4$5");
	}
	
	
	public String getCommentLine() {
		return "      *";
	}	
}
