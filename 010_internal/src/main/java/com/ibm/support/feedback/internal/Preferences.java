package com.ibm.support.feedback.internal;

import org.eclipse.jface.preference.IPreferenceStore;

public class Preferences {
	
	
	/**
	 * Stored as an int. IPreferenceStore.getInt returns 0 when nothing is stored, and 0 matches
	 * none of the MODE_ constants below.
	 */
	public static final String MODE_KEY = "MODE";

	/** Reported bugs will automatically be submitted */
	public static final byte MODE_SEND_NO_PROMPT = 1;
	
	/** Will always prompt before submitting reported bugs */
	public static final byte MODE_ALWAYS_PROMPT = 2;
	
	// Never send bugs
	public static final byte MODE_NEVER_SEND = 3;
	
	/**
	 * @return mode for sending data to development.
	 */
	public static int getMode() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		return store.getInt(MODE_KEY);
	}
	
	/**
	 * Set the mode in which reported errors are sent to development.
	 * @param mode			mode for sending data to development
	 */
	public static void setMode(int mode) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(MODE_KEY, mode);
		// Saved right away so the chosen mode persists without a separate save step.
		Activator.getDefault().savePluginPreferences();
	}


}
