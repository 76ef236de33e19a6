/*
 * Keeps the feedback mode and a contact e-mail address in this bundle's instance-scope Eclipse
 * preferences, plus a session override flag held only in a static field. The preference node is
 * looked up on first use and cached. Each setter writes one key and flushes at once, and a failed
 * flush is logged to the bundle log rather than thrown.
 */
package com.ibm.support.feedback.ui;

import com.ibm.support.feedback.ui.internal.UIFeedbackActivator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class UIPreferences {
	
	/**
	 * Flush the preferences to persistent storage.
	 */
	private static final void flushPreferences() {
		try {
			getPreferences().flush();
		} catch (BackingStoreException backingStoreEx) {
			final IStatus errorStatus = new Status(IStatus.ERROR, UIFeedbackActivator.BUNDLE_NAME, IStatus.ERROR,
					backingStoreEx.getMessage(), backingStoreEx);
			UIFeedbackActivator.getDefault().getLog().log(errorStatus);
		}
	}
	
	/**
	 * Returns the preferences.
	 * 
	 * @return the preferences
	 */
	private static final IEclipsePreferences getPreferences() {
		if (preferences == null)   
			preferences = InstanceScope.INSTANCE.getNode(UIFeedbackActivator.BUNDLE_NAME);
		return preferences;
	}
	
	/**
	 * Returns MODE_ALWAYS_PROMPT (2) when no value is stored; any other stored int comes back
	 * unchecked.
	 */
	public static final int getMode() {
		// default to MODE_ALWAYS_PROMPT
		return getPreferences().getInt(MODE_KEY, MODE_ALWAYS_PROMPT);
	}

	public static final boolean getSessionOverride() {
		return sessionOverride;
	}
	
	public static final String getEMailAddress() {
		// Empty string when no address is stored.
		return getPreferences().get(EMAIL_ADDRESS_KEY, "");
	}
	
	public static final void setMode(final int newMode) {
		getPreferences().putInt(MODE_KEY, newMode);
		flushPreferences();
	}
	
	/**
	 * Memory only, never written to the preferences, so it starts as false whenever the class is
	 * loaded.
	 */
	public static final void setSessionOverride(final boolean state) {
		sessionOverride = state;
	}
	
	public static final void setEMailAddress(final String address) {
		getPreferences().put(EMAIL_ADDRESS_KEY, address);
		flushPreferences();
	}

	private static IEclipsePreferences preferences = null;
	private static boolean sessionOverride = false;
	private static final String MODE_KEY = "MODE";
	private static final String EMAIL_ADDRESS_KEY = "emailContact"; 	

	public static final byte MODE_SEND_NO_PROMPT = 1;
	public static final byte MODE_ALWAYS_PROMPT = 2;
	public static final byte MODE_NEVER_SEND = 3;
}
