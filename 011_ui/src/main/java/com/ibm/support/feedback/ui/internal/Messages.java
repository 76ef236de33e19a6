package com.ibm.support.feedback.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages
 * 
 */
public class Messages extends NLS {

	/**
	 * NLS.initializeMessages fills each public static String field below from the Messages
	 * properties file in this package, matching field names to keys exactly. Renaming a field
	 * therefore requires renaming its key in every translated properties file too. A field with no
	 * key gets a placeholder text saying the message is missing, and a key with no field is
	 * reported as unused. The fields must stay public, static and non-final so that NLS can assign
	 * them by reflection when the class is first loaded.
	 */
	private static final String BUNDLE_NAME = "com.ibm.support.feedback.ui.internal.Messages"; //$NON-NLS-1$

	/** Dialog title for the "submit additional files" dialog */
	public static String submitFilesDialogTitle;

	/** The main message for the "submit additional files" dialog */
	public static String submitFilesDialogMessage;

	/** Title of the group that allows the user to supply a description */
	public static String submitFilesOptionalFeedbackTitle;

	/** Text of the label allowing the user to enter an optional description */
	public static String submitFilesOptionalFeedbackDesc;

	/** Text of the label allowing the user to enter an optional email address */
	public static String submitFilesOptionalFeedbackEmail;

	/** Text of the label for the title of the selected file section */
	public static String submitFilesDetailsFile;

	/** Text of the label showing available selected files */
	public static String submitFilesDetailsFiles;

	/** Text of the label explaining when the files will be deleted */
	public static String submitFilesDetailsDeleteAfter;

	/** Text of the label explaining when the files will not be deleted */
	public static String submitFilesDetailsDoNotDeleteAfter;

	/** Text of the label to describe how to display file contents */
	public static String submitFilesDetailsClickViewFilesContents;

	/** Text of the label to describe the file to show selecting the file */
	public static String submitFilesDetailsClickViewFile;

	/** Label describing the file size */
	public static String submitFilesDetailsFileSize;

	/** Dialog title to show when feedback submission is not possible */
	public static String disabledFeedbackDialogTitle;

	/** Dialog message to show when feedback submission is not possible */
	public static String disabledFeedbackDialogMessage;

	/* Preference page labels */
	/** Page title for the advanced tab */
	public static String preferenceAdvancedTabTitle;

	/** Tab title for the feedback page */
	public static String preferenceFeedbackTabTitle;

	/** Title of the preference page itself */
	public static String preferenceTitle;

	/** Link to proxy preference page */
	public static String preferenceLinkToProxy;

	/** Detailed information group label */
	public static String preferenceErrorReportGroup;

	/** Error collection group tooltip */
	public static String preferenceErrorReportGroupTooltip;

	/** Maximum size of error report for errors Label */
	public static String preferenceErrorReportMaxFileSize;

	/** Label to limit the age of saved error files */
	public static String preferenceErrorReportMaxFileAge;

	/** Preference group label */
	public static String preferenceTransferGroup;

	/** Preference label for transfer address */
	public static String preferenceTransferAddress;

	/** Preference label for transfer port */
	public static String preferenceTransferPort;

	/** Preference group label tooltip */
	public static String preferenceTransferGroupToolTip;

	/** Preference used if the service for submitting feedback is disabled */
	public static String preferenceTransferServiceDisabled;

	/** Preference used when selecting a transport name */
	public static String preferenceTransferType;

	/** Name of the FTP adapter (naming convention) */
	public static String preferenceTransferFTPAdapter;

	/** Label for selecting FTP/FTPS */
	public static String preferenceTransferFTPType;

	/** The value for active FTP */
	public static String preferenceTransferFTPTypeActive;

	/** The value for passive FTP */
	public static String preferenceTransferFTPTypePassive;

	/** Text of the group label */
	public static String preferenceContactGroup;

	/** Tooltip for the contact group */
	public static String preferenceContactGroupToolTip;

	/** Text for group showing feedback enablement options label */
	public static String preferenceEnablementGroup;

	/** Text of the label to always allow feedback to be submitted */
	public static String preferenceAlways;

	/** Text of the label to ask on every session if feedback can be sent */
	public static String preferenceAlwaysPerSession;

	/** Label to prompt if feedback should be sent */
	public static String preferencePrompt;

	/** Text of the label to never send feedback */
	public static String preferenceNever;

	/** Label for the saved files group */
	public static String preferenceSavedFilesGroup;

	/** Text for calculating files */
	public static String preferenceCalculating;

	/** Text for the button that allows saved files to be deleted */
	public static String preferenceDeleteSavedFilesButton;

	/** Label for the number of files that will be deleted once it's calculated */
	public static String preferenceDeleteSavedFilesLabel;

	/** Label for button that sends a test file to a remote service */
	public static String preferenceSendTestFileButton;

	/** Dialog header for test send file */
	public static String sendTestFileDialogHeader;

	/** Dialog message for test send file */
	public static String sendTestFileDialogMessage;

	/** Default text for test send file component */
	public static String sendTestFileDialogDefault;

	/** Text for the number of files */
	public static String preferenceFileCount;

	/** Text for the size of the files */
	public static String preferenceFileSize;

	/** Text for job name for getting files */
	public static String preferenceCalculatingFilesJob;

	/** Label for job to calculate the size of stored files */
	public static String preferenceCalculatingFileSizes;

	/** Text for job name for deleting all files */
	public static String preferenceDeleteAllFilesJob;

	/** Text for job name for deleting an individual file */
	public static String preferenceDeleteJobFile;

	/** Message describing the logfile locations */
	public static String logfileLocations;

	/**
	 * Message describing the rule for the number of days files are saved for in preferences
	 */
	public static String preferenceNumberDaysSaveFilesLabel;

	/** Text of the preference label for invalid numbers of days */
	public static String preferenceInvalidDaysSavedFilesLabel;

	/** Label for the configuration file group */
	public static String preferenceConfigFileGroup;

	/** Tooltip text for the configuration file group */
	public static String preferenceConfigFileGroupToolTip;

	/** Label describing the remote configuration file location */
	public static String preferenceConfigFileRemoteLocationLabel;

	/** Label describing the configuration file location */
	public static String preferenceConfigFileLocalLocationLabel;

	/** Label to describe the last update date from the remote location */
	public static String preferenceConfigFileLastUpdateLabel;

	/** Label to describe the read timeout */
	public static String preferenceConfigFileReadTimeout;

	/** Label to describe the connection timeout */
	public static String preferenceConfigFileConnectTimeout;

	/** Label for button to retrieve config file */
	public static String preferenceConfigFileRetrieveLabel;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
