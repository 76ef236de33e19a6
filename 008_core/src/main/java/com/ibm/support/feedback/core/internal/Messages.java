/*
 * Holds localized message strings that NLS fills in from the Messages resource bundle, matching
 * each public static String field by name to a key of the same name.
 */
package com.ibm.support.feedback.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages class supports type-safe message substitution
 *
 */
public class Messages extends NLS {
	public static String submitJob;
	public static String retrieveTask;
	public static String retrieveFileSubTask;
	public static String submitJobSubTask;
	public static String archiveJobSubTask;
	public static String copyJobSubTask;
	
	public static String submitJobFailureCommon;
	public static String submitJobFailureUnknownHost;
	public static String submitJobFailureSocketFailure;
	public static String submitJobFailureIllegalArg;
	public static String submitJobFailureAccessDenied;
	
	public static String unsupportedProtocol;
	
	public static String invalidTimeout;
	
	static {
        // This runs once, when the class is first loaded, so the fields are filled before any code
        // can read them.
        NLS.initializeMessages("com.ibm.support.feedback.core.internal.Messages", Messages.class); //$NON-NLS-1$
	}
}
