package com.ibm.support.feedback.ui.internal;

import com.ibm.support.feedback.core.IFeedback;
import com.ibm.support.feedback.ui.IUIFeedback;

import java.io.File;
import java.text.MessageFormat;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.service.debug.DebugOptions;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.runnable.StartupMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * The support feedback UI activator
 *
 */
public class UIFeedbackActivator extends Plugin {

	/**
	 * The bundle id
	 */
	public static final String BUNDLE_NAME = "com.ibm.support.feedback.ui"; //$NON-NLS-1$
	
	/**
	 * The file name of an optional user feedback file that can be provided when
	 * sending feedback. This file is included when sending if it exists.
	 */
	private static final String OPTIONAL_FEEDBACK_FILENAME = "user_feedback{0}.xml"; //$NON-NLS-1$

	/**
	 * The file name of the product info file that is included when sending
	 * feedback.
	 */
	private static final String PRODUCT_INFO_FILENAME = "productInfo{0}.xml"; //$NON-NLS-1$

	/**
	 * Called when the bundle is started.
	 * 
	 * This registers the {@link FeedbackStartupMonitor} as a StartupMonitor
	 * service and passes it its service registration, then registers the
	 * trace handler as a debug options listener.
	 * 
	 * @param context the bundle context
	 * @throws Exception if the bundle fails to start for any reason.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// Set plugin before the services are registered; they may call getDefault as soon as
		// registration happens.
		super.start(context);

		// Set the plugin instance
		plugin = this;
	
		// Set up startup monitor and hand it its own service registration
		FeedbackStartupMonitor startupMonitor = new FeedbackStartupMonitor();
		Dictionary<String, String> startupProps = new Hashtable<String, String>(1);
		// The monitor gets its own registration so that it can unregister itself later.
		ServiceRegistration<StartupMonitor> registration = context.registerService(StartupMonitor.class, startupMonitor, startupProps);
		startupMonitor.setRegistration(registration);
		
		// Set up trace handler
		trace = new Trace();
		Dictionary<String, String> debugProps = new Hashtable<String, String>(4);
		// This property ties the listener to this bundle's debug options, so optionsChanged
		// receives them.
		debugProps.put(DebugOptions.LISTENER_SYMBOLICNAME, BUNDLE_NAME);
		context.registerService(DebugOptionsListener.class, trace, debugProps);	
		
		// trace is only usable here if options were delivered during registration; otherwise TRACE
		// is still false and this line is skipped.
		if (Trace.TRACE) trace.getTraceObject().trace(Trace.OPTION_PATH_TRACE, "Starting the Support Feedback UI plug-in" ); //$NON-NLS-1$

		// Services: the feedback UI, and feedback asked for by an event
		context.registerService(IUIFeedback.class, new UIFeedback(), null);
		Dictionary<String, Object> topic = new Hashtable<String, Object>(1);
		topic.put(EventConstants.EVENT_TOPIC, SEND_TOPIC);
		context.registerService(EventHandler.class, new UIFeedbackService(), topic);
	}

	/**
	 * The topic on which an event with the {@link UIFeedbackService} properties sends feedback
	 */
	public static final String SEND_TOPIC = "com/ibm/support/feedback/ui/send"; //$NON-NLS-1$
	
	@Override
	public void stop(BundleContext context) throws Exception {
		if (Trace.TRACE) trace.getTraceObject().trace(Trace.OPTION_PATH_TRACE, "Stopping the Support Feedback UI plug-in" ); //$NON-NLS-1$
		// After this, getDefault returns null, and callers such as UIFeedback would fail with a
		// null pointer.
		plugin = null;
		super.stop(context);
	}	
	
	/**
	 * Return the plugin instance.
	 * 
	 * @return the plugin
	 */
	public static UIFeedbackActivator getDefault() {
		return plugin;
	}

	/**
	 * Return the feedback service. If not yet known it is looked up
	 * through OSGi before returning it.
	 * 
	 * @return the service, or null if it is not available
	 */
	public final IFeedback getFeedback() {
		// Once a service has been found it is cached for the rest of the activator's life. A
		// failed lookup is not cached, so the next call tries again.
		if (feedbackService == null) {
			BundleContext context = plugin.getBundle().getBundleContext();
			ServiceReference<IFeedback> feedbackRef = context.getServiceReference(IFeedback.class);
			if (feedbackRef != null) {
				feedbackService = context.getService(feedbackRef);	
			}

			if (Trace.TRACE) trace.getTraceObject().trace(Trace.OPTION_PATH_TRACE, "Acquired feedback service: " + feedbackService);  //$NON-NLS-1$
		}
		return feedbackService;
	}
	
	/**
	 * Return the trace object.
	 * 
	 * @return returns the trace object. This could be null!
	 */
	public final Trace getTrace() {
		return trace;
	}
	
	/**
	 * Return the file for the user feedback file that can be provided when sending
	 * feedback. This file is included when sending if it exists.
	 * 
	 * @param counterValue a usage counter to create a unique file name
	 * @return the file
	 */
	public final synchronized File getOptionalFeedbackFileName(long counterValue) {
		if (Trace.TRACE) trace.getTraceObject().traceEntry(Trace.OPTION_PATH_TRACE, counterValue); 

		// MessageFormat formats the long with locale grouping, so counter 1234 may give
		// user_feedback1,234.xml.
		String filename = MessageFormat.format(OPTIONAL_FEEDBACK_FILENAME, counterValue);
		// The file lives in the plug-in state location, which is resolved on each call.
		String fullPath = getStateLocation().append(filename).toOSString();

		File newFile = new File(fullPath);
		
		if (Trace.TRACE) trace.getTraceObject().traceExit(Trace.OPTION_PATH_TRACE, newFile.getAbsolutePath());
		return newFile; 
	}

	/**
	 * Return the file for the product info file that is included
	 * when sending feedback.
	 * 
	 * @param counterValue the usage counter value used to delineate files.
	 * @return the file
	 */
	public final synchronized File getProductInfoFileName(long counterValue) {
		if (Trace.TRACE) trace.getTraceObject().traceEntry(Trace.OPTION_PATH_TRACE, counterValue); 

		// The same counter value pairs this file with the matching user feedback file.
		String filename = MessageFormat.format(PRODUCT_INFO_FILENAME, counterValue);
		String fullPath = getStateLocation().append(filename).toOSString();

		File newFile = new File(fullPath);

		if (Trace.TRACE) trace.getTraceObject().traceExit(Trace.OPTION_PATH_TRACE, newFile.getAbsolutePath());
		return newFile; 
	}

	/**
	 * The support feedback UI plugin instance.
	 */
	private static UIFeedbackActivator plugin;
	
	/**
	 * The feedback service used by this bundle.
	 */
	private IFeedback feedbackService = null;
	
	/**
	 * Trace object
	 */
	private Trace trace = null;
}
