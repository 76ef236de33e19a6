/*
 * Declares the localized message strings for the crash-report code as public static fields, which
 * the Eclipse NLS class fills in when the class is first loaded.
 */
package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	public static String crashReportName;
	public static String crashReportLocatorJob;
	public static String crashReportJobTask;
	public static String crashCauseUnknown;
	public static String crashCauseOutOfMemory;
	public static String crashCauseJVMGPF;
	public static String crashCauseGPF;
	public static String crashCauseUserGenerated;
	public static String crashSolutionUnknown;
	public static String crashSolutionWithCore;
	public static String crashSolutionWithoutCore;
	public static String crashSolutionGPF;
	public static String crashSolutionUserGenerated;

	static {
		// Looks up the properties bundle under this base name and assigns each key's text to the
		// static field of the same name.
		NLS.initializeMessages("com.ibm.support.feedback.errorreports.core.internal.crashreports.Messages", //$NON-NLS-1$
				Messages.class);
	}
}
