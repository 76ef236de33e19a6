/*
 * Declares two ways to send feedback from an SWT shell with a job listener, description, message
 * content and any number of files; the second adds two flags.
 */
package com.ibm.support.feedback.ui;

import java.io.File;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.swt.widgets.Shell;

public interface IUIFeedback {
	void send(IJobChangeListener jobListener, final Shell shell,
			final String description, final String messageContent, final File... filesToSend);
	void send(final IJobChangeListener jobListener, final Shell shell, boolean requestComment, boolean checkPreference,
			final String description, final String messageContent, final File... filesToSend);
}
