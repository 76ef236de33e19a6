package com.ibm.support.feedback.ui.internal;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;

/**
 * Handle tracing
 */
public class Trace implements DebugOptionsListener {
	/*
	 * Tracing is performed using a combination of a boolean
	 * a String option and an Eclipse trace object. This is to 
	 * allow fast tracing to be performed by testing the boolean value
	 * before tracing rather than having to go through the trace
	 * object when tracing is not active.
	 */
	public static final String OPTION_PATH_TRACE = "/debug"; //$NON-NLS-1$
	
	/**
	 * Static and read by all callers as a quick guard, so a trace call costs nothing when tracing
	 * is off. It stays false until the first optionsChanged call.
	 */
	public static boolean TRACE = false;
	 		
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.osgi.service.debug.DebugOptionsListener#optionsChanged(org.eclipse.osgi.service.debug.DebugOptions)
	 */
	public void optionsChanged(DebugOptions options) {
		// The trace object is created only once; later option changes just refresh the TRACE flag.
		if (traceObject == null) {
			traceObject = options.newDebugTrace(UIFeedbackActivator.BUNDLE_NAME, getClass());
		}		
		
		// The option key is the bundle name followed by "/debug", and it defaults to false when
		// unset.
		TRACE = options.getBooleanOption(UIFeedbackActivator.BUNDLE_NAME + OPTION_PATH_TRACE, false);		
	}		
	
	/**
	 * This is null until optionsChanged has run, so callers test TRACE first.
	 */
	public final DebugTrace getTraceObject() {
		return traceObject;
	}
	
	private DebugTrace traceObject = null;	
}
