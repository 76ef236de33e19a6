package com.ibm.support.feedback.core.internal;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 *
 * Handles submitting old metadata files (streams) at start-up.
 *
 */
public class SendOldResultsJob extends Job {

	/**
	 * Constructor.
	 */
	public SendOldResultsJob() {
		super(Messages.submitJob);

		this.setPriority(LONG);
		this.setUser(false);
		this.setSystem(true);
	}

	/**
	 * Helper method to determine if job should be scheduled or not.
	 * Method checks to see if there are any files to be processed.
	 *
	 * @return True if job should be run.
	 */
	public boolean shouldRun() {
		// find the previous metadata files and submit them
		List<File> filesSaved = new MetadataFileHandler().getMetadataFiles();

		// return true (run the job) if there are files to handle
		return (!filesSaved.isEmpty());
	}


	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(Messages.submitJob, IProgressMonitor.UNKNOWN);

		// find the previous metadata files and submit them
		List<File> filesSaved = new MetadataFileHandler().getMetadataFiles();
		File[] errorReportFiles = filesSaved.toArray(new File[filesSaved.size()]);

		// The as-is constructor sends the saved files unchanged and leaves them in place.
		SendFeedbackJob feedbackJob = new SendFeedbackJob(errorReportFiles);
		// Using the job as its own rule serialises it against every other send job.
		feedbackJob.setRule(feedbackJob);
		// This job only schedules the send and returns OK at once; the send result is not
		// reflected here.
		feedbackJob.schedule();

		monitor.done();

		return Status.OK_STATUS;
	}
}
