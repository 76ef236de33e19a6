/*
 * When the platform reports the application running, this monitor schedules a SendOldResultsJob
 * and then withdraws its own StartupMonitor registration, which its creator must first pass in
 * through setRegistration.
 */
package com.ibm.support.feedback.core.internal;

import java.util.concurrent.TimeUnit;

import org.eclipse.osgi.service.runnable.StartupMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.ServiceRegistration;

/**
 * Startup monitor which kick starts our feedback sending job.
 *
 */
public class FeedbackStartupMonitor implements StartupMonitor {
	private ServiceRegistration<StartupMonitor> registration;
	
	@Override
	public void update() {
		//Do nothing.
	}

	@Override
	public void applicationRunning() {
		Job phoneHomeJob = new SendOldResultsJob();
		// The delay is 7 minutes, which converts to 420000 ms.
		phoneHomeJob.schedule(TimeUnit.MINUTES.toMillis(7));
		// If no registration was set, the job is still scheduled and only the unregister step is
		// skipped.
		if(registration != null) {
			registration.unregister();
		}
	}

	public void setRegistration(ServiceRegistration<StartupMonitor> reg) {
		registration = reg;
	}
	
}
