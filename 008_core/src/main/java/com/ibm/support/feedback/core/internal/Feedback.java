package com.ibm.support.feedback.core.internal;

import com.ibm.support.feedback.core.IFeedback;

import java.io.File;

import org.eclipse.core.runtime.jobs.IJobChangeListener;

public class Feedback implements IFeedback {

	@Override
	public void send(IJobChangeListener jobListener, String filePrefix, File... files) {
		// Sends files with archiving and deletion after processing both turned on.
		this.send(jobListener, true, true, filePrefix, files);
	}
	
	@Override
	public void send(IJobChangeListener jobListener, boolean archive, boolean deleteAfterProcessed, String filePrefix, File... files) {
		assert files != null;
		assert filePrefix != null;
		
		// The job serves as its own scheduling rule, so two feedback jobs never run at the same
		// time.
		SendFeedbackJob sendJob = new SendFeedbackJob(archive, deleteAfterProcessed, filePrefix, files);
		sendJob.setRule(sendJob);
		// The listener is added before schedule(), so it sees the events of a job that finishes
		// very quickly.
		if (jobListener != null) {
			sendJob.addJobChangeListener(jobListener);
		}
		sendJob.schedule();
	}
	
}
