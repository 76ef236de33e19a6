package com.ibm.support.feedback.errorreports.ui.internal.startup;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;

/**
 * Tracing control for the error reporting system
 */
public class Trace implements DebugOptionsListener {

	/**
	 * These static flags are rewritten each time debug options change and are false until the
	 * first notification.
	 */
	public static boolean TRACE = false;
	public static boolean CRASH_REPORT_TRACE = false;

	public static final String OPTION_PATH_TRACE = "/debug";
	public static final String CRASH_REPORT_OPTION_PATH_TRACE = OPTION_PATH_TRACE + "/crashReporter";

	public void optionsChanged(DebugOptions options) {
		// The trace object is created once, on the first options change, and kept for later calls.
		if (traceObject == null) {
			traceObject = options.newDebugTrace(Constants.BUNDLE_NAME, this.getClass());
		}
		TRACE = options.getBooleanOption(Constants.BUNDLE_NAME + OPTION_PATH_TRACE, false);

		CRASH_REPORT_TRACE = options.getBooleanOption(
				Constants.BUNDLE_NAME + CRASH_REPORT_OPTION_PATH_TRACE, false);
	}

	/**
	 * Get the singleton DebugTrace object
	 * 
	 * @return {@link DebugTrace} the singleton debug trace object
	 */
	public final DebugTrace getTraceObject() {
		// This returns null until optionsChanged has been called.
		return traceObject;
	}

	/**
	 * The singleton debug trace object
	 */
	private DebugTrace traceObject = null;
}
