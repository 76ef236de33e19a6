package com.ibm.debug.breakpoints.java.earlystart;

import com.ibm.debug.breakpoints.java.earlystart.util.BreakpointActionsUtils;
import com.ibm.debug.breakpoints.java.earlystart.util.JavaBreakpointUtils;
import com.ibm.debug.breakpoints.java.earlystart.util.JavaTraceConstants;
import com.ibm.debug.breakpoints.java.earlystart.util.TracepointUtils;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.ui.IStartup;

/**
 * This class looks for newly added Java breakpoints and initializes them with
 * the trace settings that are selected via preferences.
 */
public class JavaBreakpointTracker implements IStartup, IBreakpointListener {
	//
	// IStartup implementation
	//
	@Override
	public void earlyStartup() {
		// Registers once at workbench startup, so only breakpoints added after this point are
		// seen; breakpoints that already exist are never initialized here.
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
	}

	//
	// IBreakpointListener implementation
	//
	public void breakpointAdded(IBreakpoint breakpoint) {
		// A breakpoint that already carries trace settings, such as one restored or copied, keeps
		// them and the preference defaults are not applied.
		boolean hasSettings = JavaBreakpointUtils.hasTraceSettings(breakpoint);
		if (!hasSettings) {
			// If the user has set trace to be enabled by default, then insert
			// a trace action into the breakpoint
			boolean traceEnabledDefault = TracepointUtils.getPreferenceStore().getBoolean(JavaTraceConstants.PREF_DEFAULT_TRACE_ENABLED);
			// With the default preference off, a breakpoint without settings is left untouched: no
			// attributes are written and no action is added or removed.
			if (!traceEnabledDefault)
				return;
			
			JavaBreakpointUtils.setDefaultTraceSettings(breakpoint);
		}

		// If the trace enabled attribute is on, then insert the trace action
		boolean traceEnabled = JavaBreakpointUtils.getTraceEnabled(breakpoint);		
		if (traceEnabled) {
			// The existence check keeps the action and its label suffix from being appended twice
			// when the same breakpoint is reported again.
			if (!BreakpointActionsUtils.actionTraceExists(breakpoint))
				BreakpointActionsUtils.appendTraceAction(breakpoint);
		} else {
			// Otherwise check if we need to remove the trace action
			if (BreakpointActionsUtils.actionTraceExists(breakpoint))
				BreakpointActionsUtils.removeTraceAction(breakpoint);
		}
	}
	
	/**
	 * Changes made after creation are not tracked, so toggling trace on an existing breakpoint
	 * does not add or remove the action here.
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}
	
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {		
	}


}
