/*
 * Fills the public static string fields from the messages bundle when the class loads, matching
 * each field to a bundle key by name.
 */
package com.ibm.debug.breakpoints.java.earlystart;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.debug.breakpoints.java.earlystart.messages"; //$NON-NLS-1$

	public static String JavaTraceConstants_0;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
