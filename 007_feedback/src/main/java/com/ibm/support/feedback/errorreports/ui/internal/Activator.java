/*
 * Holds the running plug-in instance. On start it registers a Trace object as a debug options
 * listener under this bundle's symbolic name, so the debug options service delivers the trace
 * settings to it, and getTrace reads the DebugTrace it keeps. On stop the startup log listener is
 * unregistered before the instance is dropped. The feedback service is looked up lazily and cached
 * once found.
 */
package com.ibm.support.feedback.errorreports.ui.internal;

import com.ibm.support.feedback.core.IFeedback;
import com.ibm.support.feedback.errorreports.ui.internal.startup.Constants;
import com.ibm.support.feedback.errorreports.ui.internal.startup.StartupClass;
import com.ibm.support.feedback.errorreports.ui.internal.startup.Trace;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The error reports UI plug-in: its trace, images and the feedback service.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	private Trace trace;

	/**
	 * Cached after the first successful lookup. While no service is registered it stays null, and
	 * every call looks again.
	 */
	private IFeedback feedbackService = null;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		trace = new Trace();
		// Capacity one: the only property is the symbolic name that ties the listener to this
		// bundle's options.
		Dictionary<String, String> debugProps = new Hashtable<String, String>(1);
		debugProps.put(DebugOptions.LISTENER_SYMBOLICNAME, Constants.BUNDLE_NAME);
		context.registerService(DebugOptionsListener.class, trace, debugProps);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Unregistered while the plug-in instance is still set and before the bundle stops.
		StartupClass.unregisterLogListener();
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns the bundle's debug trace; null until the debug options were delivered.
	 */
	public final DebugTrace getTrace() {
		return trace.getTraceObject();
	}

	/**
	 * Returns the feedback service, looked up through OSGi until it is found; null while there is none.
	 */
	public final IFeedback getFeedback() {
		if (feedbackService == null) {
			BundleContext context = getBundle().getBundleContext();
			ServiceReference<IFeedback> feedbackRef = context.getServiceReference(IFeedback.class);
			if (feedbackRef != null) {
				feedbackService = context.getService(feedbackRef);
			}
		}
		return feedbackService;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		// Registry keys for four of this bundle's icons; the registry calls this when it is first
		// used.
		reg.put("IMAGE_CRASH_ANALYSIS", imageDescriptorFromPlugin(Constants.BUNDLE_NAME, "icons/crash_analysis.png")); //$NON-NLS-1$ //$NON-NLS-2$
		reg.put("IMAGE_BINARY_FILE", imageDescriptorFromPlugin(Constants.BUNDLE_NAME, "icons/binary_file.png")); //$NON-NLS-1$ //$NON-NLS-2$
		reg.put("IMAGE_DATETIME", imageDescriptorFromPlugin(Constants.BUNDLE_NAME, "icons/datetime.png")); //$NON-NLS-1$ //$NON-NLS-2$
		reg.put("IMAGE_RECOMMENDED_ACTION", imageDescriptorFromPlugin(Constants.BUNDLE_NAME, "icons/recommended_action.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
