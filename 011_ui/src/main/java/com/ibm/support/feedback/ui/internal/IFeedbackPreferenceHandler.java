/*
 * Contract for the handlers that FeedbackHandlerRegistry loads and instantiates.
 */
package com.ibm.support.feedback.ui.internal;

public interface IFeedbackPreferenceHandler {
	public void performOK();
	public void performDefaults();
}
