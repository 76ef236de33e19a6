package com.ibm.debug.breakpoints.java.earlystart.util;

/**
 * Preference strings for trace defaults.
 */
public class JavaTraceConstants {
	/**
	 * Keys used in the plugin preference store; renaming one orphans values users have already
	 * saved.
	 */
	public static final String PREF_DEFAULT_TRACE_ENABLED = "com.ibm.debug.breakpoints.java.common.tracenabled"; //$NON-NLS-1$
	public static final String PREF_DEFAULT_RESUME_THREAD = "com.ibm.debug.breakpoints.java.common.resumethread"; //$NON-NLS-1$
	public static final String PREF_DEFAULT_TRACE_OPTIONS = "com.ibm.debug.breakpoints.java.common.traceoptions"; //$NON-NLS-1$
	public static final String PREF_DEFAULT_TRACE_PREFIX = "com.ibm.debug.breakpoints.java.common.traceprefix"; //$NON-NLS-1$

	// The default preference page values
	public static final int TRACE_DEFAULT_SETTINGS = 115;
}
