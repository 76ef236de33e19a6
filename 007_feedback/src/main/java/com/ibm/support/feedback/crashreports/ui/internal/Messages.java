/*
 * Holds the crash report UI texts as static fields; NLS fills each one at class load from the
 * package's Messages properties by matching the field name to a key.
 */
package com.ibm.support.feedback.crashreports.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package, from Messages.properties.
 */
public class Messages extends NLS {

	public static String analysisActionNodeLabel;
	public static String analysisCausedByNodeLabel;
	public static String analysisCreateSystemCoreLabel;
	public static String analysisFailed;
	public static String contactIBMSupportLabel;
	public static String contributionButtonTooltip;
	public static String coreDoesNotExistNodeLabel;
	public static String coreExistsNodeLabel;
	public static String crashDialogTitle;
	public static String crashNodeDialogTitle;
	public static String crashReportFileSize;
	public static String dateTimeNodeLabel;
	public static String deleteCrashDialogTitle;
	public static String deleteCrashMessage;
	public static String javaCoreLocationNodeLabel;
	public static String javacoreExistsNodeLabel;
	public static String phdDoesNotExistNodeLabel;
	public static String phdExistsNodeLabel;
	public static String reportNodeCauseLabel;
	public static String reportNodeSolutionLabel;
	public static String unknownDateTimeValue;
	public static String openCrashReportButton;
	public static String deleteCrashReportButton;

	static {
		// The bundle name must match the package path of the properties file. A field without a
		// key gets a missing-message text from NLS rather than null.
		NLS.initializeMessages("com.ibm.support.feedback.crashreports.ui.internal.Messages", Messages.class); //$NON-NLS-1$
	}

	/**
	 * Never instantiated; only the static fields are read.
	 */
	private Messages() {
	}
}
