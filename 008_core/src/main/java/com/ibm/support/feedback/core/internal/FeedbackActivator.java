package com.ibm.support.feedback.core.internal;

import com.ibm.support.feedback.core.IFeedback;
import com.ibm.support.feedback.core.IInternetService;
import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.retrieval.FileRetrievalEventHandler;

import java.io.File;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.debug.DebugOptionsListener;
import org.eclipse.osgi.service.debug.DebugTrace;
import org.eclipse.osgi.service.runnable.StartupMonitor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * The <code>Activator</code> plugin class. Also provides services for tracing,
 * plugin lifecycle management, and reference acquisition
 * 
 */
public class FeedbackActivator extends Plugin {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		/* Set up singleton reference */
		INSTANCE = this;
		/* Store off a reference to the bundle context for later use */
		CONTEXT = context;

		/* Set up tracing */
		final Trace internalTrace = new Trace();
		final Hashtable<String, String> props = new Hashtable<String, String>(1);
		props.put("listener.symbolic.name", Constants.BUNDLE_NAME); //$NON-NLS-1$
		// Tracing is registered as a DebugOptionsListener; the listener.symbolic.name property
		// scopes debug options to this bundle.
		context.registerService(DebugOptionsListener.class.getName(), internalTrace, props);
		// trace is read from the listener right after registration and may be null if options have
		// not yet been delivered.
		trace = internalTrace.getDebugTrace();
		
		/* Check startup */
		FeedbackStartupMonitor startupMonitor = new FeedbackStartupMonitor();
		Dictionary<String, ?> properties = new Hashtable<String, Object>(1);
		// The monitor keeps its own registration so it can unregister itself once the application
		// is running.
		ServiceRegistration<StartupMonitor> registration = context.registerService(StartupMonitor.class, startupMonitor, properties);
		startupMonitor.setRegistration(registration);

		/* Services: sending feedback and downloading, and downloads asked for by an event */
		context.registerService(new String[] { IFeedback.class.getName(), IInternetService.class.getName() }, new SupportFeedbackServices(), null);
		final Hashtable<String, Object> topic = new Hashtable<String, Object>(1);
		topic.put(EventConstants.EVENT_TOPIC, RETRIEVE_TOPIC);
		context.registerService(EventHandler.class, new FileRetrievalEventHandler(), topic);
	}

	/**
	 * The topic on which an event with the {@link FileRetrievalEventHandler} properties downloads a file
	 */
	public static final String RETRIEVE_TOPIC = "com/ibm/support/feedback/core/retrieve"; //$NON-NLS-1$

	@Override
	public void stop(BundleContext context) throws Exception {
		/* Clean out our state location if we need to */
		if (Preferences.getDaysToKeep() > 0) {
			File stateDirectory = getStateLocation().toFile();
			if ((stateDirectory != null) && (stateDirectory.exists())) {
				final File[] allFiles = stateDirectory.listFiles();
				// Only top-level entries are checked; delete on a non-empty directory fails
				// silently.
				for (int i = 0; i < allFiles.length; i++) {
					long timestampDiff = System.currentTimeMillis() - allFiles[i].lastModified();
					// The cast to long avoids int overflow; for example 5 days gives 432,000,000
					// ms.
					if (timestampDiff > ((long) Constants.MILLISECOND_IN_DAY * Preferences.getDaysToKeep())) {
						allFiles[i].delete();
					}
				}
			}
		}
		// Statics are cleared only after the superclass stops, so logging and getStateLocation
		// remain usable during cleanup above.
		super.stop(context);
		/* Clear out static references */
		trace = null;
		CONTEXT = null;
		INSTANCE = null;
	}

	/**
	 * Returns the Feedback core plugin debug trace facility
	 * 
	 * @return The {@link DebugTrace} facility
	 */
	public static final DebugTrace getTrace() {
		return (trace);
	}

	/* Tracing */
	private static DebugTrace trace = null;

	/* Internet Service */
	private IInternetService internetService = null;

	/**
	 * Acquire a reference to the IInternetService.
	 * 
	 * @return a reference to the {@link IInternetService} as indicated by the
	 *         current OSGi runtime
	 */
	public final IInternetService getInternetService() {
		// The service is looked up once and cached; a null result is retried on the next call.
		if (internetService == null) {
			if (CONTEXT != null) {
				ServiceReference<IInternetService> serviceRef = CONTEXT.getServiceReference(IInternetService.class);
				if (serviceRef != null) {
					internetService = CONTEXT.getService(serviceRef);
					if (Trace.TRACE) {
                        trace.trace(Trace.OPTION_PATH_TRACE, "Acquired internet service: " + internetService); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		return (internetService);
	}

	/**
	 * Creates a {@link Status} object from the passed information
	 * 
	 * @param severity
	 *            the severity from {@link org.eclipse.core.runtime.IStatus}
	 * @param exception
	 *            a {@link Throwable} to use in creating the status message
	 * @return a new status object with the necessary data from the throwable
	 *         supporting well-formed error messages or {@code null} if the
	 *         passed exception is {@code null}
	 */
	public static final IStatus createStatusFromException(final int severity, final Throwable exception) {
		Status status = null;
		if (exception != null) {
			// The exception message may be null; Status is still built with the throwable
			// attached.
			status = new Status(severity, Constants.BUNDLE_NAME, exception.getMessage(), exception);
		}
		return (status);
	}

	/**
	 * Generically log an exception with the specified severity
	 * 
	 * @param severity
	 *            the severity from {@link org.eclipse.core.runtime.IStatus}
	 * @param exception
	 *            the exception to log
	 */
	public final void logException(final int severity, final Throwable exception) {
		IStatus errorStatus = createStatusFromException(severity, exception);
		if (errorStatus != null) {
			getLog().log(errorStatus);
		}
	}

	/* Singleton Reference */
	private static FeedbackActivator INSTANCE = null;

	/**
	 * Return a singleton instance of the {@link FeedbackActivator}
	 * 
	 * @return The singleton instance of the {@link FeedbackActivator}
	 */
	public static final FeedbackActivator getInstance() {
		return (INSTANCE);
	}

	/* Bundle context */
	private static BundleContext CONTEXT = null;

}
