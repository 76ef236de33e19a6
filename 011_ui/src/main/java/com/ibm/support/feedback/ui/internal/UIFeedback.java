package com.ibm.support.feedback.ui.internal;

import com.ibm.support.feedback.core.IFeedback;
import com.ibm.support.feedback.core.internal.config.FeedbackConfig;
import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.ui.IUIFeedback;
import com.ibm.support.feedback.ui.UIPreferences;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Implementation of the Support Feedback options.
 * 
 * @see IUIFeedback
 *
 */
public class UIFeedback implements IUIFeedback {

	/* (non-Javadoc)
	 * @see com.ibm.support.feedback.ui.IUIFeedback#send(org.eclipse.core.runtime.jobs.IJobChangeListener, org.eclipse.swt.widgets.Shell, java.lang.String, java.lang.String, java.io.File)
	 */
	public void send(final IJobChangeListener jobChangeListener, final Shell shell, final String nlsDescription, final String filePrefix, final File ... files) {
		send(jobChangeListener, shell, true, true, nlsDescription, filePrefix, files);
	}

	/* (non-Javadoc)
	 * @see com.ibm.support.feedback.ui.IUIFeedback#send(org.eclipse.core.runtime.jobs.IJobChangeListener, org.eclipse.swt.widgets.Shell, boolean, boolean, java.lang.String, java.lang.String, java.io.File)
	 */
	public void send(final IJobChangeListener jobChangeListener, final Shell shell, final boolean archive, final boolean deleteAfterProcessed, final String nlsDescription, final String filePrefix, final File ... files) {

		// When feedback is disabled, the user is always shown the disabled dialog, even with no
		// files; the enabled path does nothing for null or empty files.
		FeedbackConfig configuration = FeedbackConfigHandler.getInstance().getConfiguration();
		boolean enabled = configuration.isEnabled();

		// Check enabled
		if (enabled) {
			if (files != null && files.length > 0) {
				// Check preference override for this session
				if (UIPreferences.getSessionOverride()) {
					sendResults(jobChangeListener, archive, deleteAfterProcessed, filePrefix, files);
				} else {
					// No override - see mode
					int mode = UIPreferences.getMode();

					// Mode 1 sends silently, mode 3 drops the report, and any other value prompts
					// the user.
					switch(mode) {
						case UIPreferences.MODE_SEND_NO_PROMPT: // send without prompting
							sendResults(jobChangeListener, archive, deleteAfterProcessed, filePrefix, files);
							break;

						case UIPreferences.MODE_NEVER_SEND: // do not send
							break;
							
						// The enabled dialog is given no archive flag; accepted files are always
						// archived.
						default:
							displayEnabledDialog(jobChangeListener, shell, deleteAfterProcessed, nlsDescription, filePrefix, files);
							break;
					}
				}
				
				// Increment the report counter
				counter++;
			}
		}
		else {
			// This is reached even when files is null or empty, so the dialog must cope with that.
			displayDisabledDialog(shell, nlsDescription, files);
		}
	}	

	/**
	 * Display the disabled dialog.
	 * 
	 * @param shell the parent shell
	 * @param nlsDescription the description
	 * @param files the files to send
	 */
	private final void displayDisabledDialog(Shell shell, String nlsDescription, File ... files) {
		Runnable runnable = new Runnable() {
			public void run() {
				DisabledFeedbackDialog prompt = new DisabledFeedbackDialog(shell, nlsDescription, files);
				prompt.open();		
			}
		};
		
		runInUI(shell, runnable);
	}	

	/**
	 * Display the enabled feedback dialog.
	 * 
	 * @param jobChangeListener the job change handler to listen for when the send job completes
	 * @param shell the parent shell
	 * @param deleteAfterProcessed whether to delete the files after processing
	 * @param nlsDescription the description
	 * @param filePrefix a prefix that will be used when storing the feedback file
	 * @param files the files to send
	 */
	private final void displayEnabledDialog(final IJobChangeListener jobChangeListener, final Shell shell, final boolean deleteAfterProcessed, final String nlsDescription, final String filePrefix, final File ... files) {
		Runnable runnable = new Runnable() {
			public void run() {
				// The counter is read here on the UI thread, after send has already incremented
				// it. The dialog and the file lookups below therefore all use the same value.
				EnabledFeedbackDialog prompt = new EnabledFeedbackDialog(shell, deleteAfterProcessed, nlsDescription, counter, files);
				int response = prompt.open();	
				
				if (response == Dialog.OK) {
					// Collect files
					File optionalFile = UIFeedbackActivator.getDefault().getOptionalFeedbackFileName(counter);
					File productInfoFile = UIFeedbackActivator.getDefault().getProductInfoFileName(counter);
					
					boolean archiveFiles = true;
					
					File[] filesToHandle = null;
					
					// The optional file is attached only if it exists. The product info file is
					// always appended, whether or not it exists.
					if (optionalFile.exists()) {
						// Worked example: with 2 input files, the array grows to 4, holding the
						// optional file at index 2 and the product info file at index 3.
						filesToHandle = Arrays.copyOf(files, files.length + 2);
						filesToHandle[files.length] = optionalFile;
						filesToHandle[files.length + 1] = productInfoFile;
					}
					else {
						filesToHandle = Arrays.copyOf(files, files.length + 1);
						filesToHandle[files.length] = productInfoFile;
					}
					
					sendResults(jobChangeListener, archiveFiles, deleteAfterProcessed, filePrefix, filesToHandle);
				}
			}
		};
		
		runInUI(shell, runnable);
	}

	/**
	 * Run the given runnable synchronously on the display of the provided shell,
	 * or on the default display if the shell is null.
	 * 
	 * @param shell the shell
	 * @param runnable the runnable to run
	 */
	private final void runInUI(Shell shell, Runnable runnable) {
		Display display = null;
		if (shell != null) {
			display = shell.getDisplay();
		} else {
			display = Display.getDefault();
		}
		// syncExec blocks the caller until the dialog closes, so send returns only after the user
		// responds.
		display.syncExec(runnable);
	}
	
	/**
	 * Invoke the feedback service to send the files.
	 * 
	 * @param jobChangeListener the job change handler to listen for when the send job completes
	 * @param archive indicates whether to attempt to archive the files
	 * @param deleteAfterProcessed indicates whether files should be deleted after processing
	 * @param filePrefix a prefix that will be used when storing the feedback file
	 * @param files the files to archive
	 */
	protected final void sendResults(final IJobChangeListener jobChangeListener, final boolean archive, final boolean deleteAfterProcessed, final String filePrefix, final File ... files) {
		UIFeedbackActivator activator = UIFeedbackActivator.getDefault();

		IFeedback feedbackService = activator.getFeedback();
		// When no feedback service is registered, the files are dropped without notice and the
		// listener is never called.
		if (feedbackService != null) {
			feedbackService.send(jobChangeListener, archive, deleteAfterProcessed, filePrefix, files);
		}
	}
	
	/**
	 * Counter used to update optional file names such that we can preserve multiple user feedback files.
	 */
	static long counter = 0;
}
