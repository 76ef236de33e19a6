package com.ibm.support.feedback.core;

import java.io.File;

import org.eclipse.core.runtime.jobs.IJobChangeListener;

/**
 * Public API for IBM Support Assistant
 * <p>
 * This interface defines the API for interacting with Feedback
 * </p>
 *
 */
public interface IFeedback {

	/**
	 * Sends files to IBM using the default description
	 * 
	 * @param listener
	 *            the listener to use for job status updates. A {@code null}
	 *            value may be used if status updates are not wanted
	 * @param callStackId
	 *            Call stack to identify order of the call
	 * @param files
	 *            the collection of files to send
	 */
	public void send(IJobChangeListener listener, String callStackId, File... files);

	/**
	 * Sends files to IBM using the default description
	 * @param listener the listener to use for job status updates.  A {@code null} value may be used if status updates are not wanted
	 * @param secondarySupport set to secondary support if it is not an IBM primary support
	 * @param primarySupport set to IBM primary support if it is true 
	 * @param callStackId Call stack to identify order of the call
	 * @param files  the collection of files to send
	 */
	public void send(IJobChangeListener listener, boolean secondarySupport, boolean primarySupport,
			String callStackId, File... files);
	


}
