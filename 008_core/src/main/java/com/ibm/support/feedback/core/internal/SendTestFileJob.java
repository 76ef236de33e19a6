/*
 * Writes the given message to a uniquely named text file in the metadata file handler's location,
 * then hands that file to a SendFeedbackJob that sends it unchanged. If the file cannot be
 * written, run returns CANCEL_STATUS and nothing is scheduled.
 */
package com.ibm.support.feedback.core.internal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.server.UID;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 *
 * Tests the infrastructure.
 *
 */
public class SendTestFileJob extends Job {

	/**
	 * Text written into the test file; set only by the constructor and read only by run.
	 */
	private String fileContents;

	/**
	 * Constructor.
	 */
	public SendTestFileJob(String connectionTestMsg) {
		super(Messages.submitJob);

		this.setPriority(SHORT);
		this.setUser(false);
		this.setSystem(true);

		this.fileContents = connectionTestMsg;
	}

	/**
	 * Helper method to determine if job should be scheduled or not.
	 *
	 * @return Always true.
	 */
	public boolean shouldRun() {
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(Messages.submitJob, IProgressMonitor.UNKNOWN);

		MetadataFileHandler handler = new MetadataFileHandler();

		IPath location = handler.getFileLocation();

		// The name is "ConnectivityTest_" plus the date, a UID and ".txt"; the UID keeps repeated
		// runs on the same day from colliding.
		StringBuffer fileName = new StringBuffer("ConnectivityTest_").append(new SimpleDateFormat("yyyy.MM.dd").format(new Date())).append("_").append(new UID().toString()).append(".txt"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		// Characters matching BAD_FILENAME_CHAR_REGEX become periods, as in SendFeedbackJob's
		// generated names.
		location = location.append(fileName.toString().replaceAll(Constants.BAD_FILENAME_CHAR_REGEX, ".")); //$NON-NLS-1$
		File testFile = location.toFile();

		File[] errorReportFiles = new File[1];
		errorReportFiles[0] = testFile;

		// Closing the writer flushes it before the file is handed on.
		try (BufferedWriter output = Files.newBufferedWriter(testFile.toPath())) {
			output.write(fileContents);
		} catch (IOException ioEx) {
			if (Trace.TRACE) {
				FeedbackActivator.getTrace().trace(null, "Failed to create test file " + testFile.getAbsolutePath() + " for sending."); //$NON-NLS-1$ //$NON-NLS-2$
			}

			monitor.done();
			return Status.CANCEL_STATUS;
		}

		SendFeedbackJob feedbackJob = new SendFeedbackJob(errorReportFiles);
		// Using the job as its own rule makes it conflict with any other SendFeedbackJob used as a
		// rule.
		feedbackJob.setRule(feedbackJob);
		feedbackJob.schedule();

		monitor.done();

		return Status.OK_STATUS;
	}
}
