/*
 * Holds the error report UI texts as static fields; NLS fills them by field name from this
 * package's Messages properties when the class loads.
 */
package com.ibm.support.feedback.errorreports.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package, from Messages.properties.
 */
public class Messages extends NLS {

	public static String processReport;
	public static String submitAction;
	public static String submitActionDialogTitle;
	public static String submitAlways;
	public static String submitAlwaysSession;
	public static String submitDescription;
	public static String submitDetailsTitle;
	public static String submitEmail;
	public static String submitFailure;
	public static String submitSuccess;
	public static String submitUser;
	public static String supportMessage;
	public static String supportMessage2;
	public static String supportPluginId;
	public static String supportProductInstallLocation;
	public static String supportProductTitle;
	public static String supportUniqueId;
	public static String supportWorkspaceLogLocation;
	public static String unknown;

	static {
		// The bundle name must follow the package path of the properties file.
		NLS.initializeMessages("com.ibm.support.feedback.errorreports.ui.internal.Messages", Messages.class); //$NON-NLS-1$
	}

	/**
	 * Never instantiated; only the static fields are used.
	 */
	private Messages() {
	}
}
