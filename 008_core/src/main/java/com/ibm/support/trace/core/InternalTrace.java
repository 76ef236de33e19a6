package com.ibm.support.trace.core;

import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;

/**
 * Base of a bundle's trace switches: registered as a DebugOptionsListener, it creates the bundle's
 * {@link DebugTrace} and lets the subclass read its options whenever they change.
 */
public abstract class InternalTrace implements DebugOptionsListener {

	private final String bundleName;

	private DebugTrace debugTrace = null;

	public InternalTrace(String bundleName) {
		this.bundleName = bundleName;
	}

	public void optionsChanged(DebugOptions options) {
		// The trace is created once, at the first notification; later calls only reread the
		// switches.
		if (debugTrace == null) {
			// getClass() is the concrete subclass, so entries name it rather than this base class.
			debugTrace = options.newDebugTrace(bundleName, getClass());
		}
		updateOptions(options);
	}

	/**
	 * Reads this bundle's options into the trace switches.
	 */
	protected abstract void updateOptions(DebugOptions options);

	/**
	 * This is null until optionsChanged has run.
	 */
	public DebugTrace getDebugTrace() {
		return debugTrace;
	}
}
