/*
 * Holds the plug-in's translatable strings as public static fields. The static initializer has NLS
 * fill each field from the key of the same name in the com.ibm.support.feedback.internal.Messages
 * resource bundle, so a renamed field needs its key renamed too. Some values are templates
 * completed with NLS.bind; for example, FeedbackDialog binds the number of files into
 * submitFilesDetailsFiles.
 */
package com.ibm.support.feedback.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Defines the string resources used within this plug-in.
 */
public class Messages extends NLS {
	
	/*
	 * Submission fields
	 */
    /** Description for error report */
    public static String submitDescription;
    /** Description for action performed */
    public static String submitAction;
    /** Name of the submit job */
    public static String submitJob;
    /** Description for job that is going on behind the scenes that is sending results */
    public static String submitSendingResultsJob;
    /** Details dialog title */
    public static String submitDetailsTitle;
    
    public static String submitFailure;
    public static String submitSuccess;
    public static String submitUser;
    public static String submitEmail;
    public static String submitAlways;

    /*
     * Fields used in the preferences pages
     */
    /** Preferences title */
    public static String preferenceTitle;
    /** Enablement group */
    public static String preferenceEnablementGroup;
    /**
     * FeedbackDialog also uses this as the label of its always-submit check box.
     */
    public static String preferenceAlways;
    public static String preferencePrompt;
    public static String preferenceNever;
    public static String preferenceSavedReportsGroup;
    public static String preferenceCalculating;
    public static String preferenceDeleteSavedReportsLabel;
    public static String preferenceDeleteSavedReportsButton;
    public static String preferenceReportCount;
    public static String preferenceReportSize;
    public static String preferenceCalculatingReportsJob;
    public static String preferenceCalculatingReportsSizes;
    public static String preferenceDeleteAllReportsJob;
    public static String preferenceDeleteOldReportsJob;
    public static String preferenceDeleteJobFile;
    public static String preferenceNumberDaysSaveErrorReportsLabel;
    public static String preferenceInvalidDaysSavedErrorReportsLabel;

    /*
     * Support information fields
     */
    public static String supportProductTitle;
    public static String supportMessage;
    public static String supportMessage2;
    public static String supportPluginId;
    /**
     * MarkerPropertyPage puts one space after this prefix, then the looked-up ID; its placeholder
     * puts " ..." after it.
     */
    public static String supportUniqueId;
    public static String supportWorkspaceLogLocation;
    public static String supportProductInstallLocation;
    /**
     * Shown in place of the unique ID when the lookup returns null or throws.
     */
    public static String unknown;
    public static String unlicensedProductMessage;
    public static String unlicensedProductMessage2;
    public static String unlicensedProductInfoCenterLabel;
    
    /*
     * Fields used in the FeedbackDialog class
     */
    public static String submitFilesDialogTitle;
    /**
     * Main question text passed to the MessageDialog constructor in FeedbackDialog, with
     * submitFilesDialogTitle as the title.
     */
    public static String submitFilesDialogMessage;
    /**
     * Template whose placeholder receives the file count as a string, e.g. "3" for three files.
     */
    public static String submitFilesDetailsFiles;
    
    public static String submitJobSubTask;
    public static String archiveJobSubTask;
    public static String copyJobSubTask;
    /**
     * Exactly one of this and the next field is chosen by FeedbackDialog's deleteAfterProcessed
     * flag; two spaces and submitFilesDetailsClickViewFilesContents follow it on the same label.
     */
    public static String submitFilesDetailsDeleteAfter;
    public static String submitFilesDetailsDoNotDeleteAfter;
    public static String submitFilesDetailsClickViewFilesContents;
    /**
     * Tooltip set on each numbered file link in FeedbackDialog's details section.
     */
    public static String submitFilesDetailsClickViewFile;
    
    
    /*
     * Transfer preference fields
     */
    public static String preferenceTransferGroup;
    public static String preferenceTransferAddress;
    public static String preferenceTransferPort;
    public static String preferenceTransferGroupToolTip;
    public static String preferenceTransferType;    
    public static String preferenceTransferActive;    
    public static String preferenceTransferPassive;
    public static String supportTitle;
    public static String messageSent;
    public static String submitDetails;
    public static String logTitle;
    
    static  {
    	// initialize resource bundle
    	NLS.initializeMessages("com.ibm.support.feedback.internal.Messages", Messages.class); //$NON-NLS-1$
	}
}
