package com.ibm.support.feedback.internal;

import com.ibm.support.feedback.internal.startup.LogHandler;
import com.ibm.support.feedback.internal.startup.Trace;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main activator class. Controls the plug-in life cycle.
 */
public class Activator extends AbstractUIPlugin {
	
	/**
	 * This plug-ins id (PHONEHOME).
	 */
	public static final String BUNDLE_NAME = "com.ibm.support.feedback"; //$NON-NLS-1$
	
	/**
	 * Default constructor
	 */
	public Activator() {
		// The instance registers itself here so getDefault works as soon as the framework
		// constructs the plug-in, before start runs.
		Activator.plugin = this;
	}

	/**
	 * Starts the PhoneHome plug-in: activating the tracing if the debug platform option
	 * was detected by Activator.class
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Tracing follows the platform debug option for this bundle; it is read only once, at
		// start.
		Trace.TRACE = plugin.isDebugging();
		if (Trace.TRACE) {
			Trace.trace(Activator.class.getName(), "start(BundleContext)", "Starting the Phone-Home plug-in");
		}
	}
	

	/**
	 * Stops the Phone-Home plug-in.
	 */
	public void stop(BundleContext context) throws Exception {
		
		if (Trace.TRACE) {
			Trace.trace(Activator.class.getName(), "stop(BundleContext)", "Stopping the Phone-Home plug-in");
		}
		
		// Cleared before the superclass stops, so getDefault and isPluginLicensed return null or
		// fail after stop; isPluginLicensed dereferences plugin without a check.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns this plug-in.
	 * @return
	 */
	public static Activator getDefault() {
		return plugin;
	}



	/**
	 * Whether the plug-in is licensed.
	 */
	private boolean plugin_licensed = true;
	
	
	/**
	 * Check to see if the plug-in is licensed.
	 * @return
	 */
	public static boolean isPluginLicensed() {
		return plugin.plugin_licensed;
	}
	
	
	/**
	 * The singleton instance of this plug-in class.
	 */
	private static Activator plugin;
	
	/**
	 * Generates a new IStatus object based on an exception.
	 * @param severity The severity level of the status.
	 * @param ex The exception.
	 * @return
	 */
	public final IStatus createStatusFromException(int severity, Exception ex) {
		
		// A null exception yields a null status, and logException then logs nothing.
		IStatus errorStatus = null;
		
		if (ex != null) {
			errorStatus = new Status(severity,
									 BUNDLE_NAME,
									 ex.getMessage(),
									 ex);	
		}
		
		return errorStatus;
		
	}
	
	
	/**
	 * Logs an exception.
	 * @param severity The severity level of the status.
	 * @param ex The exception that occurred.
	 */
	public final void logException(int severity, Exception ex) {
		
		IStatus errorStatus = createStatusFromException(severity, ex);
		
		if (errorStatus != null) {
			// Logging goes through the plug-in log, so this needs a started instance.
			getLog().log(errorStatus);
		}
		
	}	

	/**
	 * Writes a report to a new log file in the state location.
	 * @param report The report.
	 */
	public static void writeReport(String report) {
		LogHandler.writeReport(report);
	}
}
