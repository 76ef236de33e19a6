/*
 * Keeps the bundle's trace switches as static flags that updateOptions sets from the debug
 * options. Callers such as SupportFeedbackServices test TRACE before they build trace messages.
 */
package com.ibm.support.feedback.core.internal;

import com.ibm.support.trace.core.InternalTrace;

import org.eclipse.osgi.service.debug.DebugOptions;

public class Trace extends InternalTrace
{
	
	public Trace() {
		super(Constants.BUNDLE_NAME); //$NON-NLS-1$
	}
	
	// Trace
	public static boolean TRACE = false;
	public static boolean TRACE_IGNORE_SEND_RESULTS = false;
		
	// Trace options
	public final static String OPTION_PATH_TRACE = "/debug"; //$NON-NLS-1$
	public final static String OPTION_PATH_SEND_RESULTS = "/debug/ignoreSendResults"; //$NON-NLS-1$
	

	@Override
	protected void updateOptions(DebugOptions options) {
		/*
		 * Tracing
		 */
		TRACE = options.getBooleanOption(Constants.BUNDLE_NAME+OPTION_PATH_TRACE, false); //$NON-NLS-1$
		// The option key is the bundle name followed by "/debug/ignoreSendResults". An option that
		// is absent reads as false.
		TRACE_IGNORE_SEND_RESULTS = options.getBooleanOption(Constants.BUNDLE_NAME+OPTION_PATH_SEND_RESULTS, false); //$NON-NLS-1$

	}
	

}
