/*
 * Registers default values for the plugin's trace preferences in the store returned by
 * TracepointUtils, so reads such as the tracker's trace-enabled check get these values whenever
 * the user has stored none.
 */
package com.ibm.debug.breakpoints.java.earlystart.internal;

import com.ibm.debug.breakpoints.common.CommonTraceConstants;
import com.ibm.debug.breakpoints.java.earlystart.util.JavaTraceConstants;
import com.ibm.debug.breakpoints.java.earlystart.util.TracepointUtils;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class TracepointPreferenceInitializer extends AbstractPreferenceInitializer {
	public TracepointPreferenceInitializer() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore prefStore = TracepointUtils.getPreferenceStore();
		// False here makes JavaBreakpointTracker return early for new breakpoints that lack trace
		// settings.
		prefStore.setDefault(JavaTraceConstants.PREF_DEFAULT_TRACE_ENABLED, false);
		prefStore.setDefault(JavaTraceConstants.PREF_DEFAULT_RESUME_THREAD, false);
		// Stored as an int and read back with getInt by setDefaultTraceSettings when defaults are
		// copied onto a breakpoint.
		prefStore.setDefault(JavaTraceConstants.PREF_DEFAULT_TRACE_OPTIONS, JavaTraceConstants.TRACE_DEFAULT_SETTINGS);
		prefStore.setDefault(JavaTraceConstants.PREF_DEFAULT_TRACE_PREFIX, CommonTraceConstants.TRACE_DEFAULT_PREFIX);
	}
}
