package com.ibm.support.feedback.ui.internal;

import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.service.runnable.StartupMonitor;
import org.osgi.framework.ServiceRegistration;

public class FeedbackStartupMonitor implements StartupMonitor {
	
	private ServiceRegistration<StartupMonitor> registration = null;

	// from org.eclipse.osgi.service.runnable.StartupMonitor
	/**
	 * Specifies that the current application is the pre-startup logic 
	 * of the new launched RuntimeApplication.
	 * 
	 * @see org.eclipse.osgi.service.runnable.StartupMonitor#update()
	 */
	public void update() {
		// nothing
	}

	/**
	 * Specifies that application start logic is complete 
	 * and that the new RuntimeApplication is running.
	 * 
	 * @see org.eclipse.osgi.service.runnable.StartupMonitor#applicationRunning()
	 */
	public void applicationRunning() {
		if (Trace.TRACE) UIFeedbackActivator.getDefault().getTrace().getTraceObject().traceEntry(null);
		
		// Reading the configuration runs in a background system job so it does not hold up the
		// workbench after startup.
		Job initializeJob = new Job("") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				FeedbackConfigHandler.getInstance().getConfiguration();

				return Status.OK_STATUS;
			}
		};

		initializeJob.setSystem(true);
		initializeJob.schedule();     
		
		if (Trace.TRACE) UIFeedbackActivator.getDefault().getTrace().getTraceObject().traceExit(null);
		
		// The monitor unregisters itself after the first notification, so this startup work runs
		// only once.
		if (registration != null)
			registration.unregister();
	}
	
	public void setRegistration(ServiceRegistration<StartupMonitor> reg) {
		registration = reg;
	}
}
