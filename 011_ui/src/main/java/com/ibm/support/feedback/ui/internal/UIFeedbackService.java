package com.ibm.support.feedback.ui.internal;

import java.io.File;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Support Feedback UI event service.
 * <p>
 * This class listens for support feedback events and display feedback
 * UI appropriate to the package and preferences in the service object.
 * 
 * Further documentation on the fields that can be inserted in event
 * objects is provided as part of the field definitions.
 * 
 * Events are processed as part of the handleEvent method, in the
 * thread of the object issuing the event.
 * 
 * @see com.ibm.support.feedback.ui.internal.UIFeedbackService#handleEvent(Event) 
 *
 */
public class UIFeedbackService implements EventHandler {


	/**
	 * Property name expected for the file to send to support. This field
	 * is mandatory in the event object. String value.
	 */
	public static final String FILE_NAME = "fileName"; 
	
	/**
	 * Property name expected to define the prefix of the temporary files staged to send to support. 
	 * String value.
	 */
	public static final String FILE_PREFIX = "filePrefix"; 
	
	
	/**
	 * Property name expected for a description describing the defect. This field
	 * is used when offering the user the chance to report the defect to support.
	 * Therefore this should be translated by the caller. String value.
	 */
	public static final String NLS_DESCRIPTION = "nlsDescription"; 
	
	/**
	 * Optional property name for whether the files provided in the event object
	 * should be archived. Boolean value. 
	 * If this property is not present in the event object, the default of true will be used. 
	 */
	public static final String ARCHIVE = "archive"; 

	/**
	 * Optional property specifying whether these files should be deleted after successfully processed
	 * Boolean value. Not required in the event object - defaults to true.
	 */
	public static final String DELETE_AFTER_PROCESSED = "deleteAfterProcessed";
	
	/** 
	 * @see org.osgi.service.event.EventHandler#handleEvent(Event)
	 * 
	 * Handle events for support feedback.
	 * 
	 * Handling the event requires a file name to be provided as well
	 * as a description to be displayed to the user.
	 * 
	 * The ARCHIVE and DELETE_AFTER_PROCESSED properties default to true
	 * when not present. The file is then passed on to the UI feedback
	 * handling, which sends it or prompts the user depending on their
	 * preferences.
	 * 
	 * @param anEvent Event to handle
	 */
	public void handleEvent(Event anEvent) {
		
		// A missing fileName makes new File below throw a NullPointerException, so callers must
		// always set it.
		String fileName = (String)anEvent.getProperty(FILE_NAME);
		String filePrefix = (String)anEvent.getProperty(FILE_PREFIX); 
		String nlsDescription = (String)anEvent.getProperty(NLS_DESCRIPTION);
		boolean archive = true;
		// A non-Boolean value causes a ClassCastException here rather than falling back to the
		// default.
		Boolean value = (Boolean)anEvent.getProperty(ARCHIVE);
		if (value != null) {
			archive = value.booleanValue();
		}
		boolean deleteAfterProcessed = true;
		value = (Boolean)anEvent.getProperty(DELETE_AFTER_PROCESSED);
		if (value != null) {
			deleteAfterProcessed = value.booleanValue();
		}
		
		// Passing a null shell makes the dialogs use the default display, and a null listener
		// means no completion callback.
		UIFeedback feedback = new UIFeedback();
		// This blocks the event-issuing thread until any dialog is closed.
		feedback.send(null, null, archive, deleteAfterProcessed, nlsDescription, filePrefix, new File(fileName));
	}
}
