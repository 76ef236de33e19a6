package com.ibm.support.feedback.internal;

import com.ibm.support.feedback.internal.startup.Preferences;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Service responsible for carrying out the actual UI functions of the Feedback
 * service.  Depending on the submission mode preference, the file named in a
 * received event is sent directly or after prompting the user.
 */
public class UIFeedbackService implements EventHandler {
	
	public static final String FILE_NAME = "fileName";
	public static final String FILE_PREFIX = "filePrefix";
	public static final String NLS_DESCRIPTION = "nlsDescription";
	public static final String ARCHIVE = "archive";
	public static final String DELETE_AFTER_PROCESSED = "deleteAfterProcessed";
	
	
	private final boolean getBooleanValue( Boolean property, boolean defaultValue ) {
		boolean result = defaultValue;
		if ( property != null ) {
			result = property.booleanValue();
		}
		return result;
	}

	/**
	 * Event handler for this service - this is the only handler called for this service.
	 * @param event The event which occurred that caused this handler to be called.
	 */
	public void handleEvent(Event event) {
		// No null check is made. A missing fileName property makes new File throw
		// NullPointerException.
		String fileName = (String) event.getProperty(FILE_NAME);
		final String filePrefix = (String) event.getProperty(FILE_PREFIX);
		final String nlsDescription = (String) event.getProperty(NLS_DESCRIPTION);
		// A missing archive or delete property defaults to true, so files are zipped and their
		// originals deleted.
		final boolean archive = getBooleanValue( (Boolean)event.getProperty(ARCHIVE), true );
		final boolean deleteAfterProcessed = getBooleanValue( (Boolean)event.getProperty(DELETE_AFTER_PROCESSED), true ); 
		
		final File[] files = { new File(fileName) };
		
		
		// Always true, since the array is built with exactly one element.
		if ( files.length > 0) {
			int mode = Preferences.getMode();
			switch (mode) {
			// Mode 1 sends without asking, and mode 3 drops the event. Any other mode prompts the
			// user first.
			case Preferences.MODE_SEND_NO_PROMPT:
				{
					SendFeedbackJob sendNoPromptJob = new SendFeedbackJob(archive, deleteAfterProcessed, filePrefix, files);
					sendNoPromptJob.schedule();
				}
				break;
			case Preferences.MODE_NEVER_SEND:
				break;
			default: {
					Display display = Display.getDefault();
					// The dialog must be opened on the UI thread. syncExec blocks the event thread
					// until the user answers.
					display.syncExec(new Runnable() {
						public void run() {
							FeedbackDialog prompt = new FeedbackDialog(null, deleteAfterProcessed, nlsDescription, files);
							int response = prompt.open();
							switch (response) {
								// Only return code 0 schedules a send. Any other code, such as a
								// cancel, discards the request.
								case Window.OK: {
										SendFeedbackJob sendPromptJob = new SendFeedbackJob(archive, deleteAfterProcessed, filePrefix, files);
										sendPromptJob.schedule();
									}
									break;
								default:
									break;
							}
						}
					});
				}
				break;
			}
		}
	}
}
