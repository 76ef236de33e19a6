package com.ibm.debug.breakpoints.java.earlystart.util;

import com.ibm.debug.breakpoints.java.earlystart.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Static utils class for pervasive Java trace breakpoint functions.
 */
public class TracepointUtils {

	/**
	 * Get the preference store for this plugin.
	 */
	public static IPreferenceStore getPreferenceStore() {
		// Get the preference store for this plugin
		return Activator.getDefault().getPreferenceStore();
	}
}
