package com.ibm.debug.breakpoints.java.earlystart.util;

import com.ibm.debug.breakpoints.common.BreakpointUtils;

import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Utilities to manipulate breakpoint settings.
 */
public class JavaBreakpointUtils extends BreakpointUtils {
	
	/**
	 * Returns whether the breakpoint has trace settings or not.
	 */
	public static boolean hasTraceSettings(IBreakpoint brkpt) {
		// Only trace_enabled is checked; the presence of that attribute alone marks the breakpoint
		// as already initialized.
		if (getTraceAttribute(brkpt, "trace_enabled") != null) //$NON-NLS-1$
			return true;

		return false;
	}

	/**
	 * Add default values for trace settings.
	 */
	public static void setDefaultTraceSettings(IBreakpoint brkpt) {
		// Get default trace settings from the preferences
		boolean traceEnabled = TracepointUtils.getPreferenceStore().
			getBoolean(JavaTraceConstants.PREF_DEFAULT_TRACE_ENABLED);
		boolean resumeThread = TracepointUtils.getPreferenceStore().
			getBoolean(JavaTraceConstants.PREF_DEFAULT_RESUME_THREAD);
		String tracePrefix = TracepointUtils.getPreferenceStore().
			getString(JavaTraceConstants.PREF_DEFAULT_TRACE_PREFIX);
		int traceOptions = TracepointUtils.getPreferenceStore().
			getInt(JavaTraceConstants.PREF_DEFAULT_TRACE_OPTIONS);

		// Set the defaults
		setDefaultTraceAttribute(brkpt, "trace_enabled", traceEnabled); //$NON-NLS-1$
		// trace_enabled must be written, since hasTraceSettings relies on it to skip this method
		// next time; the other attributes follow the same defaults.
		setDefaultTraceAttribute(brkpt, "trace_resume_thread", resumeThread); //$NON-NLS-1$
		setDefaultTraceAttribute(brkpt, "trace_prefix", tracePrefix); //$NON-NLS-1$
		setDefaultTraceAttribute(brkpt, "trace_opts", traceOptions); //$NON-NLS-1$
		// The evaluation snippet always starts empty; no preference supplies it.
		setDefaultTraceAttribute(brkpt, "eval_snippet", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
