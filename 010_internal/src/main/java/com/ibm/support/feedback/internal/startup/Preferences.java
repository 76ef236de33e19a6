/*
 * Reads and writes the plug-in's integer settings (send mode, days to keep reports and FTP
 * transfer mode) in the instance-scope preference node named by BUNDLE_NAME. Every getter and
 * setter goes through two private helpers. Reads fall back to a default when a key is absent, and
 * writes are flushed right away.
 */
package com.ibm.support.feedback.internal.startup;

import com.ibm.support.feedback.internal.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class Preferences {

  public static final String MODE_KEY = "MODE"; //$NON-NLS-1$
  public static final String DAYS_TO_KEEP_KEY = "DAYS_TO_KEEP"; //$NON-NLS-1$

  /**
   * Codes stored under MODE_KEY; setMode does not check that a value is one of them.
   */
  public static final byte MODE_SEND_NO_PROMPT = 1;
  public static final byte MODE_ALWAYS_PROMPT = 2;
  public static final byte MODE_NEVER_SEND = 3;

  public static final int DEFAULT_DAYS_TO_KEEP = 15;
  
  public static final String FTP_MODE_KEY = "FTP_MODE"; //$NON-NLS-1$

  public static final byte FTP_MODE_ACTIVE = 0;
  public static final byte FTP_MODE_PASSIVE = 1;

  
  private static final String BUNDLE_NAME = "com.ibm.support.feedback"; //$NON-NLS-1$

  private static final void setPreferenceIntValue(String identifier, int value) {
    // A new InstanceScope lookup is made on each call. flush writes the change to the backing
    // store at once, and a BackingStoreException is logged rather than passed to the caller.
    final IEclipsePreferences preferences = new InstanceScope().getNode(BUNDLE_NAME);

    try {
      preferences.putInt(identifier, value);
      preferences.flush();
    } catch (BackingStoreException backingStoreEx) {
      final IStatus errorStatus = new Status(IStatus.ERROR, BUNDLE_NAME, IStatus.ERROR, backingStoreEx.getMessage(), backingStoreEx);
      Activator.getDefault().getLog().log(errorStatus);
    }
  }
  
  private static final int getPreferenceIntValue(String identifier, int defaultValue) {
    final IEclipsePreferences preferences = new InstanceScope().getNode(BUNDLE_NAME);
    return preferences.getInt(identifier, defaultValue);
  }
  
  public static final int getMode() {
    // With no stored value the mode is MODE_ALWAYS_PROMPT, that is 2.
    return getPreferenceIntValue(MODE_KEY, MODE_ALWAYS_PROMPT);
  }

  public static final int getDaysToKeep() {
    return getPreferenceIntValue(DAYS_TO_KEEP_KEY, DEFAULT_DAYS_TO_KEEP);
  }

  public static final void setMode(int newMode) {
    setPreferenceIntValue(MODE_KEY, newMode);
  }

  public static final void setDaysToKeep(int newValue) {
    setPreferenceIntValue(DAYS_TO_KEEP_KEY, newValue);
  }

  public static final int getFTPTransferMode() {
    // -1 means the key is absent, since neither FTP constant uses it. The first read stores
    // FTP_MODE_PASSIVE, so later reads find a saved value.
    int prefValue = getPreferenceIntValue(FTP_MODE_KEY, -1);
    
    //This forces it to initialize the preference
    if (prefValue == -1) {
      prefValue = FTP_MODE_PASSIVE;
      setPreferenceIntValue(FTP_MODE_KEY, prefValue);
    }
    
    return prefValue;    
  }
  
  public static final void setFTPTransferMode(int newMode) {
    setPreferenceIntValue(FTP_MODE_KEY, newMode);
  }

}
