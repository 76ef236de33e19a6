package com.ibm.debug.breakpoints.common;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Reads and writes a breakpoint's trace settings, kept as attributes of its marker under the names given.
 */
public class BreakpointUtils {

	public static final String TRACE_ENABLED = "trace_enabled"; //$NON-NLS-1$

	/**
	 * Returns the marker attribute, or null when the breakpoint has none of that name.
	 */
	public static Object getTraceAttribute(IBreakpoint brkpt, String name) {
		// A breakpoint without a marker reads as having no attribute.
		IMarker marker = brkpt.getMarker();
		try {
			return marker == null ? null : marker.getAttribute(name);
		} catch (CoreException e) {
			// A marker that cannot be read is treated like a missing attribute.
			return null;
		}
	}

	/**
	 * Writes a default value (a Boolean, String or Integer) of a trace setting to the marker.
	 */
	public static void setDefaultTraceAttribute(IBreakpoint brkpt, String name, Object value) {
		try {
			// Failures are logged and not thrown, so the caller cannot tell whether the default
			// was stored.
			brkpt.getMarker().setAttribute(name, value);
		} catch (CoreException e) {
			DebugPlugin.log(e);
		}
	}

	/**
	 * Returns whether trace is on for the breakpoint.
	 */
	public static boolean getTraceEnabled(IBreakpoint brkpt) {
		// Only Boolean.TRUE counts: a missing attribute, or the string "true", reads as off.
		return Boolean.TRUE.equals(getTraceAttribute(brkpt, TRACE_ENABLED));
	}
}
