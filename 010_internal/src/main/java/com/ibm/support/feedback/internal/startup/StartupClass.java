/*
 * Acts as the workbench early-startup hook, whose callback does nothing, and holds a static log
 * listener that registerLogListener and unregisterLogListener add to or remove from the platform
 * log.
 */
package com.ibm.support.feedback.internal.startup;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

public class StartupClass implements IStartup {
  
  public StartupClass() {
    super();
  }

  public void earlyStartup() {
    //Do nothing
  }
  
  public static void registerLogListener() {
    // Both methods skip the platform call and the trace when the listener field is null.
    if (LOG_LISTENER != null) {
      Platform.addLogListener(LOG_LISTENER);
      if (Trace.TRACE) {
        Trace.trace(StartupClass.class.getName(), "registerLogListener()", "Registered an ILogListener."); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }
  
  public static void unregisterLogListener() {
    if (LOG_LISTENER != null) {
      Platform.removeLogListener(LOG_LISTENER);
      if (Trace.TRACE) {
        Trace.trace(StartupClass.class.getName(), "unregisterLogListener()", "UnRegistered an ILogListener."); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }
  
  private static ILogListener LOG_LISTENER = null;
  
}
