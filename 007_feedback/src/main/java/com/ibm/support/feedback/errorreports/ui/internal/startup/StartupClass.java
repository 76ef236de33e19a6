/*
 * Hooks error reporting into workbench start-up. The constructor creates a log listener and keeps
 * it in a static field. Unless the mode is never-send, earlyStartup installs a SupportProvider as
 * the JFace error support provider, registers that listener with the platform log, and sends the
 * cached result ZIP if it has reached the configured max age. The listener passes on statuses from
 * plug-ins outside com.ibm.support to LogHandler, and only in the automatic-send mode.
 */
package com.ibm.support.feedback.errorreports.ui.internal.startup;

import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.core.internal.config.reports.ErrorReport;
import com.ibm.support.feedback.errorreports.ui.internal.Activator;
import com.ibm.support.feedback.ui.UIPreferences;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.Policy;
import org.eclipse.ui.IStartup;

public class StartupClass implements IStartup
{

    /**
     * Each construction replaces the static listener, and unregisterLogListener removes only the
     * latest one.
     */
    public StartupClass()
    {
        // Create the ILogListener for when the app starts up
        LOG_LISTENER = new ILogListener()
        {
            @Override
            public void logging(IStatus status, String plugin)
            {
                // Ignore statuses reported by the support plug-ins themselves.
                // Otherwise, we'll continually get reports from this project.
                String pluginName = status.getPlugin();
                // The check uses the status's own plug-in id, not the plugin argument; a status
                // with no plug-in id counts as external.
                if ((pluginName == null) || (!pluginName.startsWith("com.ibm.support")))
                {
                    // Look at what error reporting mode we're in. The
                    // preference is rechecked every time the listener is
                    // called.
                    int mode = UIPreferences.getMode();
                    if (Trace.TRACE)
                    {
                        String modeAsString = null;
                        switch (mode)
                        {
                            case UIPreferences.MODE_SEND_NO_PROMPT:
                                modeAsString = "Automatically send data";
                                break;
                            case UIPreferences.MODE_ALWAYS_PROMPT:
                                modeAsString = "Always prompt before sending data";
                                break;
                            case UIPreferences.MODE_NEVER_SEND:
                                modeAsString = "Never send data";
                                break;
                            default:
                                modeAsString = "unknown";
                                break;
                        }
                        Activator.getDefault()
                                .getTrace()
                                .trace(Trace.OPTION_PATH_TRACE,
                                        "Received logging event for status '" + status.getMessage() + "' reported by plug-in '" + plugin
                                                + "'. Phone Home mode: " + modeAsString);
                    }
                    // Only the automatic-send mode reports from here; in the other modes the
                    // listener does nothing beyond optional tracing.
                    if ((mode == UIPreferences.MODE_SEND_NO_PROMPT) && LogHandler.supports(status))
                    {
                        // Process the error report
                        if (Trace.TRACE)
                        {
                            Activator.getDefault().getTrace().trace(Trace.OPTION_PATH_TRACE, "Handling a status for the log listener.");
                        }
                        // handleError only schedules a job and returns, so the logging thread does
                        // not wait for disk or ZIP work.
                        LogHandler.handleError(status);
                    }
                }
            }
        };
    }

    public void earlyStartup()
    {
        int mode = UIPreferences.getMode();

        // In never-send mode, neither the support provider nor the listener is installed and
        // cached results are not sent.
        if (mode != UIPreferences.MODE_NEVER_SEND)
        {
            // Set up a support provider
            Policy.setErrorSupportProvider(new SupportProvider());
            // The LOG_LISTENER is created in the constructor; register it now.
            registerLogListener();

            // See if it is time to send data that is waiting currently
            int age = LogHandler.getAgeOfResultFile();
            ErrorReport report = FeedbackConfigHandler.getInstance().getConfiguration().getErrorReport();
            if (report != null)
            {
                int maxAge = report.getTransferConstraints().getMaxFileAge();
                // The same age test as shouldSendResults, without the size test. With no result
                // ZIP the age is 0, so a max age of 0 reaches sendResults, which then does
                // nothing.
                if (age >= maxAge)
                {
                    // With a null listener, nobody is told when the send finishes.
                    LogHandler.sendResults(null);
                }
            }
        }

    }

    /**
     * Registers the static ILogListener, if it has been created.
     */
    public final static void registerLogListener()
    {
        // Does nothing until a StartupClass has been constructed and has created the listener.
        if (LOG_LISTENER != null)
        {
            Platform.addLogListener(LOG_LISTENER);
            if (Trace.TRACE)
            {
                Activator.getDefault().getTrace().trace(Trace.OPTION_PATH_TRACE, "Registered an ILogListener.");
            }
        }
    }

    /**
     * Unregisters the static ILogListener.
     */
    public final static void unregisterLogListener()
    {
        if (LOG_LISTENER != null)
        {
            Platform.removeLogListener(LOG_LISTENER);
            if (Trace.TRACE)
            {
                Activator.getDefault().getTrace().trace(Trace.OPTION_PATH_TRACE, "UnRegistered an ILogListener.");
            }
        }
    }

    private static ILogListener LOG_LISTENER;

}
