/*
 * Holds the shared string constants: the feedback name that prefixes report files, the counter
 * history file name and the bundle id.
 */
package com.ibm.support.feedback.errorreports.ui.internal.startup;

public class Constants
{
    public static final String  FEEDBACK_UNIQUE_NAME   = "errorReport";      //$NON-NLS-1$

    public static final String  HISTORY_FILE           = "history.dat";

    public final static String  BUNDLE_NAME            = "com.ibm.support.feedback.errorreports.ui";
}
