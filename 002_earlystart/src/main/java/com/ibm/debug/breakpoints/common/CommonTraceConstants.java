package com.ibm.debug.breakpoints.common;

/**
 * Trace settings shared by the breakpoint kinds.
 */
public class CommonTraceConstants {

	/**
	 * The text a trace line starts with, unless the user sets another.
	 */
	public static final String TRACE_DEFAULT_PREFIX = "TRACE:"; //$NON-NLS-1$
}
