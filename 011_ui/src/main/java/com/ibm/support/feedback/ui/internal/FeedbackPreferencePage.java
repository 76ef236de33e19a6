package com.ibm.support.feedback.ui.internal;

import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.FileHandlerRegistry;
import com.ibm.support.feedback.core.internal.IMetadataFileHandler;
import com.ibm.support.feedback.core.internal.config.FeedbackConfig;
import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.core.internal.config.adapter.FTPAdapter;
import com.ibm.support.feedback.core.internal.config.adapter.ServerAdapter;
import com.ibm.support.feedback.ui.UIPreferences;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Preference page for the Feedback component.
 */
public class FeedbackPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) { configuration = FeedbackConfigHandler.getInstance().getConfiguration(); }
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		// The defaults are shown here and stored only by OK.
		// Set selected mode for sending error reports
		setSelectedMode(UIPreferences.MODE_ALWAYS_PROMPT);
		
		// Set selected mode for the FTP transfer type
		setSelectedFTPMode(Preferences.FTP_MODE_PASSIVE);
		
		// Update the number of days to keep files
		daysToKeepErrorReportsText.setText(String.valueOf(Preferences.DEFAULT_DAYS_TO_KEEP));
		
		// Update the information about the number of files which may currently exist
		numberOfFilesText.setText(Messages.preferenceCalculating);
		sizeOfFilesText.setText(Messages.preferenceCalculating);
		
		// Allow the additional handlers to set their preferences to defaults.
		Iterator<IFeedbackPreferenceHandler> handlerIterator = getPreferenceHandlerIterator();
		IFeedbackPreferenceHandler next;
		while (handlerIterator.hasNext()) {
			next = handlerIterator.next();
			next.performDefaults();
		}
		
		// Update file status details
		runErrorReportFileStatusJob();
		
		// The base call comes last, after every value has been reset.
		super.performDefaults();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// The base result is returned unchanged. The stores below run no matter what it says.
		boolean result = super.performOk();
		
		// Mode codes match setSelectedMode: 1 sends without a prompt, 2 prompts, and 3 never
		// sends. If no radio is selected, 0 is stored, and setSelectedMode later shows 0 as the
		// prompt option.
		int mode = 0;
		if (buttonNeverSend.getSelection()) {
			mode = UIPreferences.MODE_NEVER_SEND;
		}
		else if (buttonSendNoPrompt.getSelection()) {
			mode = UIPreferences.MODE_SEND_NO_PROMPT;
		}
		else if (buttonAlwaysPrompt.getSelection()) {
			mode = UIPreferences.MODE_ALWAYS_PROMPT;
		}
		
		// Store the e-mail address to use
		UIPreferences.setEMailAddress(feedbackEMailText.getText());
		
		// Store the new preferences to the preference store
		UIPreferences.setMode(mode);
		
		// If using FTP as the destination, then the transfer mode may
		// be explicitly set
		if (isUsingFTP() && ftpActiveTransferType.getSelection()) {
			Preferences.setFTPTransferMode(Preferences.FTP_MODE_ACTIVE);
		}
		else {
			Preferences.setFTPTransferMode(Preferences.FTP_MODE_PASSIVE);
		}
		
		// Store the number of days to keep
		Preferences.setDaysToKeep(Integer.valueOf(daysToKeepErrorReportsText.getText()));
				
		// Allow the additional handlers to persist their own preferences.
		Iterator<IFeedbackPreferenceHandler> handlerIterator = getPreferenceHandlerIterator();
		IFeedbackPreferenceHandler next;
		while (handlerIterator.hasNext()) {
			next = handlerIterator.next();
			next.performOK();
		}
				
		return result;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite preferenceComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(convertHorizontalDLUsToPixels(4), convertVerticalDLUsToPixels(4)).applyTo(preferenceComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(preferenceComposite);
		
		createLinkToProxy(preferenceComposite);
		createEnablementGroup(preferenceComposite);
		createContactGroup(preferenceComposite);
		createPurgeErrorReportsGroup(preferenceComposite);
		createTransferSettingsGroup(preferenceComposite);
		// Selection is applied only after all the groups exist, because these methods use the
		// radio buttons the groups create.
		setSelectedMode(UIPreferences.getMode());
		// The FTP radios exist only when the FTP section was built. isUsingFTP repeats the same
		// condition, which keeps this call from reaching null buttons.
		setSelectedFTPMode(Preferences.getFTPTransferMode());
		
    	Dialog.applyDialogFont(preferenceComposite);
				
		return preferenceComposite;
	}
	
	/**
	 * Adds the preference link to the Network Proxy page.
	 * @param preferenceComposite The parent composite for the Link Area.
	 */
	private void createLinkToProxy(Composite preferenceComposite) {
		// getContainer() is cast to IWorkbenchPreferenceContainer, so this page must be shown
		// inside a workbench preference dialog.
		PreferenceLinkArea contentTypeArea = new PreferenceLinkArea(preferenceComposite, SWT.NONE, "org.eclipse.ui.net.NetPreferences", Messages.preferenceLinkToProxy, (IWorkbenchPreferenceContainer) getContainer(),
																	  null);
		GridDataFactory.fillDefaults().applyTo(contentTypeArea.getControl());
	}
	
	/**
	 * Creates the settings for the selected FTP connectivity. If none is specified
	 * then the connectivity disabled message will be displayed.
	 *
	 * @param parent Compsite for the parent component
	 */
	private final void createTransferSettingsGroup(Composite parent) {
		Group transferSection = new Group(parent, SWT.NONE);
		transferSection.setText(Messages.preferenceTransferGroup);
		transferSection.setToolTipText(Messages.preferenceTransferGroupToolTip);
		transferSection.setEnabled(configuration.isEnabled());
		GridLayoutFactory.fillDefaults().numColumns(3).margins(convertHorizontalDLUsToPixels(4), convertHorizontalDLUsToPixels(4)).applyTo(transferSection);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(transferSection);
		
		ServerAdapter transferAdapter = configuration.getAdapter();
		// A missing adapter or a disabled configuration shows only the disabled message. No FTP
		// radio buttons are created in that case.
		if (transferAdapter == null || !configuration.isEnabled()) {
			createEmptyAdapterSection(transferSection);
		}
		else {
			// Every adapter type is shown with the FTP section. The casts in
			// createFTPAdapterSection assume the adapter is an FTPAdapter.
			switch(transferAdapter.getType()) {
				case ServerAdapter.FTP_TYPE:
				default:
					createFTPAdapterSection(transferSection);
					break;
			};
		}
	}
	
	/**
	 * Creates the settings section for the FTP adapter
	 * @param transferSection Parent compsite
	 */
	private final void createFTPAdapterSection(Group transferSection) {
		String ftpAddress = ((FTPAdapter) configuration.getAdapter()).getFTPAddress();
		String ftpPort = String.valueOf(((FTPAdapter) configuration.getAdapter()).getFTPPort());
				
		Text transferTypeLabel = new Text(transferSection, SWT.NONE);
		transferTypeLabel.setText(NLS.bind(Messages.preferenceTransferType, Messages.preferenceTransferFTPAdapter));
		// A read-only Text is used instead of a Label so the value looks like a text box.
		transferTypeLabel.setEditable(false); // give a text-box appearance but remain read-only.
		transferTypeLabel.setEnabled(configuration.isEnabled());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(3, 1).applyTo(transferTypeLabel);
		
		Label transferHostLabel = new Label(transferSection, SWT.WRAP);
		transferHostLabel.setText(Messages.preferenceTransferAddress);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(transferHostLabel);
						
		Text transferHostText = new Text(transferSection, SWT.NONE);
		transferHostText.setText(ftpAddress);
		transferHostText.setEnabled(configuration.isEnabled());
		transferHostText.setEditable(false);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(transferHostText);		
		
		Label transferPortLabel = new Label(transferSection, SWT.WRAP);
		transferPortLabel.setText(Messages.preferenceTransferPort);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(transferPortLabel);
				
		Text transferPortText = new Text(transferSection, SWT.NONE);
		transferPortText.setText(ftpPort);
		transferPortText.setEnabled(configuration.isEnabled());
		transferPortText.setEditable(false);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(transferPortText);
		
		Label transferFTPTypeLabel = new Label(transferSection, SWT.WRAP);
		transferFTPTypeLabel.setEnabled(configuration.isEnabled());
		transferFTPTypeLabel.setText(Messages.preferenceTransferFTPType);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(transferFTPTypeLabel);
		
		ftpActiveTransferType = new Button(transferSection, SWT.RADIO);
		ftpActiveTransferType.setEnabled(configuration.isEnabled());
		ftpActiveTransferType.setText(Messages.preferenceTransferFTPTypeActive);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(ftpActiveTransferType);
		
		ftpPassiveTransferType = new Button(transferSection, SWT.RADIO);
		ftpPassiveTransferType.setEnabled(configuration.isEnabled());
		ftpPassiveTransferType.setText(Messages.preferenceTransferFTPTypePassive);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(ftpPassiveTransferType);
	}
	
	/**
	 * Adds an empty section when the transfer service is disabled.
	 * @param transferSection
	 */
	private final void createEmptyAdapterSection(Group transferSection) {
		Text disabledLabel = new Text(transferSection, SWT.NONE);
		disabledLabel.setText(Messages.preferenceTransferServiceDisabled);
		disabledLabel.setEnabled(configuration.isEnabled());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(disabledLabel);
	}
	
	/**
	 * Builds the components for the contact information options.
	 * @param parent Composite parent for the button group
	 */
	private final void createContactGroup(Composite parent) {
		Group contactSection = new Group(parent, SWT.NONE);
		contactSection.setText(Messages.preferenceContactGroup);
		contactSection.setToolTipText(Messages.preferenceContactGroupToolTip);
		contactSection.setEnabled(configuration.isEnabled());
		GridLayoutFactory.fillDefaults().numColumns(2).margins(convertHorizontalDLUsToPixels(4), convertHorizontalDLUsToPixels(4)).applyTo(contactSection);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(contactSection);
		
		Label feedbackEMailLabel = new Label(contactSection, SWT.NONE);
		feedbackEMailLabel.setText(Messages.submitFilesOptionalFeedbackEmail);
		feedbackEMailLabel.setEnabled(configuration.isEnabled());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(feedbackEMailLabel);
		
		feedbackEMailText = new Text(contactSection, SWT.BORDER);
		feedbackEMailText.setEnabled(configuration.isEnabled());
		feedbackEMailText.setText(UIPreferences.getEMailAddress());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(feedbackEMailText);
	}
	
	/**
	 * Builds the components for the enablement options.
	 * @param parent Composite parent for the button group
	 */
	private final void createEnablementGroup(Composite parent) {
		Group enablementGroup = new Group(parent, SWT.NONE);
		enablementGroup.setText(Messages.preferenceEnablementGroup);
		enablementGroup.setEnabled(configuration.isEnabled());
		GridLayoutFactory.fillDefaults().margins(convertHorizontalDLUsToPixels(4), convertHorizontalDLUsToPixels(4)).applyTo(enablementGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(enablementGroup);
		
		Label enablementLabel = new Label(enablementGroup, SWT.WRAP);
		enablementLabel.setText(Messages.preferenceTitle);
		enablementLabel.setEnabled(configuration.isEnabled());
		GridDataFactory.fillDefaults().applyTo(enablementLabel);
		
		final Button sessionStateButton = new Button(enablementGroup, SWT.CHECK);
		sessionStateButton.setText(Messages.preferenceAlwaysPerSession);
		sessionStateButton.setEnabled(configuration.isEnabled());
		sessionStateButton.setSelection(UIPreferences.getSessionOverride());
		// The session override is stored as soon as the box is toggled, not in performOk, so
		// Cancel does not undo it.
		sessionStateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				UIPreferences.setSessionOverride(sessionStateButton.getSelection());
				setSelectedModeEnablement();
			}
		});
		
		buttonSendNoPrompt = new Button(enablementGroup, SWT.RADIO);
		// The mode radios are enabled only when the configuration is enabled and no session
		// override is set.
		if (configuration.isEnabled()) {
			buttonSendNoPrompt.setEnabled(!UIPreferences.getSessionOverride());
		}
		else {
			buttonSendNoPrompt.setEnabled(false);
		}
		buttonSendNoPrompt.setText(Messages.preferenceAlways);
		GridDataFactory.fillDefaults().indent(10, 0).applyTo(buttonSendNoPrompt);
		
		buttonAlwaysPrompt = new Button(enablementGroup, SWT.RADIO);
		buttonAlwaysPrompt.setText(Messages.preferencePrompt);
		if (configuration.isEnabled()) {
			buttonAlwaysPrompt.setEnabled(!UIPreferences.getSessionOverride());
		}
		else {
			buttonAlwaysPrompt.setEnabled(false);
		}
		GridDataFactory.fillDefaults().indent(10, 0).applyTo(buttonAlwaysPrompt);
		
		buttonNeverSend = new Button(enablementGroup, SWT.RADIO);
		buttonNeverSend.setText(Messages.preferenceNever);
		if (configuration.isEnabled()) {
			buttonNeverSend.setEnabled(!UIPreferences.getSessionOverride());
		}
		else {
			buttonNeverSend.setEnabled(false);
		}
		GridDataFactory.fillDefaults().indent(10, 0).applyTo(buttonNeverSend);
	}
	
	/**
	 * Builds the components for purging saved error reports.
	 * @param parent Composite parent for the button group
	 */
	private final void createPurgeErrorReportsGroup(Composite parent) {
		Group purgeErrorReportsGroup = new Group(parent, SWT.NONE);
		purgeErrorReportsGroup.setText(Messages.preferenceSavedFilesGroup);
		purgeErrorReportsGroup.setEnabled(configuration.isEnabled());
		GridLayoutFactory.fillDefaults().numColumns(2).margins(convertHorizontalDLUsToPixels(4), convertHorizontalDLUsToPixels(4)).applyTo(purgeErrorReportsGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(purgeErrorReportsGroup);
							
		Label keepReportsLabel = new Label(purgeErrorReportsGroup, SWT.NONE);
		keepReportsLabel.setText(Messages.preferenceNumberDaysSaveFilesLabel);
		keepReportsLabel.setEnabled(configuration.isEnabled());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(keepReportsLabel);
		
		daysToKeepErrorReportsText = new Text(purgeErrorReportsGroup, SWT.BORDER);
		daysToKeepErrorReportsText.setEnabled(configuration.isEnabled());
		daysToKeepErrorReportsText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				// Validate the text as it will read once this change is applied
				String current = daysToKeepErrorReportsText.getText();
				// A Verify event fires before the change is applied. Rebuilding the resulting text
				// from e.start, e.end and e.text lets the validation see the final value. For
				// example, typing "7" at the end of "1" gives start = end = 1 and a checked value
				// of "17".
				verifyDaysToKeepInput(current.substring(0, e.start) + e.text + current.substring(e.end));
			}
		});
		daysToKeepErrorReportsText.setText(String.valueOf(Preferences.getDaysToKeep()));
		GridDataFactory.fillDefaults().applyTo(daysToKeepErrorReportsText);
		
		Label separatorLabel = new Label(purgeErrorReportsGroup, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.SHADOW_OUT);
		separatorLabel.setEnabled(configuration.isEnabled());
	    GridDataFactory.fillDefaults().span(2, 0).applyTo(separatorLabel);
				
		Label deleteSavedReportsLabel = new Label(purgeErrorReportsGroup, SWT.WRAP);
		deleteSavedReportsLabel.setEnabled(configuration.isEnabled());
		deleteSavedReportsLabel.setText(Messages.preferenceDeleteSavedFilesLabel);
		GridDataFactory.fillDefaults().grab(true, true).span(2, 0).applyTo(deleteSavedReportsLabel);
		
		Label numberOfFilesLabel = new Label(purgeErrorReportsGroup, SWT.NONE);
		numberOfFilesLabel.setText(Messages.preferenceFileCount);
		numberOfFilesLabel.setEnabled(configuration.isEnabled());
		GridDataFactory.fillDefaults().applyTo(numberOfFilesLabel);
		
		numberOfFilesText = new Text(purgeErrorReportsGroup, SWT.READ_ONLY);
		numberOfFilesText.setEnabled(configuration.isEnabled());
		numberOfFilesText.setText(Messages.preferenceCalculating);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(numberOfFilesText);
					
		Label sizeOfFilesLabel = new Label(purgeErrorReportsGroup, SWT.NONE);
		sizeOfFilesLabel.setText(Messages.preferenceFileSize);
		sizeOfFilesLabel.setEnabled(configuration.isEnabled());
		GridDataFactory.fillDefaults().applyTo(sizeOfFilesLabel);
		
		sizeOfFilesText = new Text(purgeErrorReportsGroup, SWT.READ_ONLY);
		sizeOfFilesText.setEnabled(configuration.isEnabled());
		sizeOfFilesText.setText(Messages.preferenceCalculating);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(sizeOfFilesText);
					
		Button purgeButton = new Button(purgeErrorReportsGroup, SWT.PUSH);
		purgeButton.setEnabled(configuration.isEnabled());
		purgeButton.setText(Messages.preferenceDeleteSavedFilesButton);
		purgeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				purgeErrorReports();
			}
		});
		GridDataFactory.fillDefaults().applyTo(purgeButton);
		
		// The first count starts while the page is still being built. The "calculating" text stays
		// until the job's UI updates run.
		runErrorReportFileStatusJob();
	}
	
	/**
	 * Schedules the job to retrieve the number of files and their aggregate size which will need to 
	 * be purge. This information will be updated in the display once the job is complete.
	 */
	protected void runErrorReportFileStatusJob() {
		Job calculateFileInfoJob = new Job(Messages.preferenceCalculatingFilesJob) {
			protected IStatus run(IProgressMonitor monitor) {
				float fileSize = 0;
								
				final List<File> filesToProcess = getAllMetadataFiles();
				// Work is one unit per file, so an empty list reports zero total work.
				monitor.beginTask(Messages.preferenceCalculatingFileSizes, filesToProcess.size());
				
				Iterator<File> filesToDeleteIterator = filesToProcess.iterator();				
				while(filesToDeleteIterator.hasNext()) {
						fileSize = fileSize + filesToDeleteIterator.next().length();				
						monitor.worked(1);
				}
				
				monitor.done();
				
				// Bytes are summed as a float, so very large totals lose precision. For example,
				// 3,145,728 bytes / 1024 / 1024 gives 3.0 MB.
				final float size = fileSize / 1024 / 1024; // Bytes to MB
				
				// The job runs off the UI thread. The page may be closed before it finishes, so
				// each text is checked for disposal before a UI-thread update is queued.
				if (!numberOfFilesText.isDisposed()) {
					numberOfFilesText.getDisplay().asyncExec(new Runnable() { 
						public void run() {
							// This runs later on the UI thread, so the widget may have been
							// disposed between the check and now.
							if (!numberOfFilesText.isDisposed()) {
								numberOfFilesText.setText(String.valueOf(filesToProcess.size()));
							}
						}
					});
				}
				
				if (!sizeOfFilesText.isDisposed()) {
					sizeOfFilesText.getDisplay().asyncExec(new Runnable() { 
						public void run() {
							// Consistent format for file size, ensuring 1.0 and 1.1 etc
							NumberFormat formatter = NumberFormat.getInstance();
							// With at least one fraction digit, whole values show as "1.0" and not
							// "1". The rest of the output follows the default locale.
							formatter.setMinimumFractionDigits(1);
							if (!sizeOfFilesText.isDisposed()) {
								sizeOfFilesText.setText(formatter.format(size));
							}
						}
					});
				}				
				return Status.OK_STATUS;
			}
		};
		// DECORATE gives this count the lowest job priority.
		calculateFileInfoJob.setPriority(Job.DECORATE);
		calculateFileInfoJob.schedule();
	
	}
	
	/**
	 * Validates the input from the user when they define the number of 
	 * days to store files.
	 * @param input The received input from the user
	 */
	protected void verifyDaysToKeepInput(String input) {
		// An empty field marks the page invalid, which blocks OK until a number is entered.
		if (input.length() <= 0) {
			setValid(false);
			setErrorMessage(Messages.preferenceInvalidDaysSavedFilesLabel);
			return;
		}
		
	    final char[] chars = new char[input.length()];
	    input.getChars(0, chars.length, chars, 0);
	    for (int i = 0; i < chars.length; i++) {
	        // Only ASCII digits pass, so signs, spaces and separators are rejected. Leading zeros
	        // such as "007" are accepted.
	        if (!('0' <= chars[i] && chars[i] <= '9')) {
	        	setValid(false);
				setErrorMessage(Messages.preferenceInvalidDaysSavedFilesLabel);
	            return;
	        }
	    }
	    
	    // All characters are numerical; a number too large for an int is refused too
	    try {
	    	Integer.valueOf(input);
	    } catch (NumberFormatException tooLarge) {
	    	setValid(false);
	    	setErrorMessage(Messages.preferenceInvalidDaysSavedFilesLabel);
	    	return;
	    }
	    setValid(true);
		setErrorMessage(null);
	}
	
	/**
	 * Purges all saved error reports from the system.
	 */
	protected void purgeErrorReports() {
		Job deleteFilesJob = new Job(Messages.preferenceDeleteAllFilesJob) {
			protected IStatus run(IProgressMonitor monitor) {
				final List<File> filesToDelete = getAllMetadataFiles();
				MultiStatus multiStatus = new MultiStatus(UIFeedbackActivator.BUNDLE_NAME, Status.OK, "A failure occurred while attempting to purge all error report files", null);
				monitor.beginTask(Messages.preferenceDeleteAllFilesJob, filesToDelete.size());
				
				Iterator<File> filesToDeleteIterator = filesToDelete.iterator();
				while(filesToDeleteIterator.hasNext()) {
					File fileToDelete = filesToDeleteIterator.next();
					monitor.subTask(NLS.bind(Messages.preferenceDeleteJobFile, fileToDelete.getAbsolutePath()));
					// A failed delete is recorded and the loop moves on to the remaining files.
					boolean result = fileToDelete.delete();
					if (!result) {
						IStatus errorStatus = new Status(Status.ERROR, UIFeedbackActivator.BUNDLE_NAME, "Could not delete the file: " + fileToDelete.getAbsolutePath());
						multiStatus.add(errorStatus);
					}
					
					// Cancellation is checked after each file, so the file in progress is always
					// attempted first.
					if (monitor.isCanceled()) {
						multiStatus.add(Status.CANCEL_STATUS);
						break;
					}
					else {
						monitor.worked(1);
					}
				}
				
				monitor.done();
				Object overallStatus = Status.OK_STATUS;
				if (multiStatus.getChildren().length > 0) {
					// Only the first child is compared to CANCEL_STATUS. If a failed delete
					// happened before the cancel, the MultiStatus is returned with the cancel as
					// one of its children, not as a plain cancel.
					if (multiStatus.getChildren()[0].equals(Status.CANCEL_STATUS)) {
						overallStatus = Status.CANCEL_STATUS;
					}
					else {
						overallStatus = multiStatus;
					}
				}
				return (IStatus) overallStatus;
			}
		};
		// LONG priority marks this as a longer-running job than the count job.
		deleteFilesJob.setPriority(Job.LONG);
		// The listener is added before schedule(), so done() fires even for a job that finishes
		// at once.
		deleteFilesJob.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// Once deletion ends, whether it succeeded, failed or was cancelled, the counts
				// are recalculated.
				runErrorReportFileStatusJob();
			}
		});
		deleteFilesJob.schedule();
	}
	
	/**
	 * Checks for the use of FTP within the feedback configuration.
	 * @return TRUE if FTP is in use or FALSE otherwise.
	 */
	protected boolean isUsingFTP() {
		boolean usingFTP = false;
		if (configuration.isEnabled() && configuration.getAdapter() != null)
		{
			// Adapter type 0 is treated as FTP, the same value createTransferSettingsGroup uses.
			if (configuration.getAdapter().getType() == ServerAdapter.FTP_TYPE) {
				usingFTP = true;
			}
		}
		
		return usingFTP;
	}
	
	/**
	 * Updates the enablement of the mode options (never, ask, and always) based 
	 * on the selected State.
	 */
	protected void setSelectedModeEnablement() {
		// Enabled state follows only the override here. The configuration flag that creation also
		// checks is not consulted.
		buttonNeverSend.setEnabled(!UIPreferences.getSessionOverride());
		buttonSendNoPrompt.setEnabled(!UIPreferences.getSessionOverride());
		buttonAlwaysPrompt.setEnabled(!UIPreferences.getSessionOverride());
	}
	
	/** 
	 * Updates the "selected" status of the mode for the FTP destination. This only
	 * applies when it has been defined in the configuration.
	 */
	protected void setSelectedFTPMode(int mode) {
		if (isUsingFTP()) {
			switch(mode) {
			case Preferences.FTP_MODE_ACTIVE:
				ftpActiveTransferType.setSelection(true);
				ftpPassiveTransferType.setSelection(false);
				break;
			case Preferences.FTP_MODE_PASSIVE:
			// An unknown stored value shows as passive, the same as 1.
			default:
				ftpActiveTransferType.setSelection(false);
				ftpPassiveTransferType.setSelection(true);
				break;
			}
		}
	}
	
	/** 
	 * Updates the "selected" phase of the mode widgets from the given mode.
	 */
	protected void setSelectedMode(int mode) {
		switch (mode) {
			case UIPreferences.MODE_NEVER_SEND:
				buttonNeverSend.setSelection(true);
				buttonSendNoPrompt.setSelection(false);
				buttonAlwaysPrompt.setSelection(false);
				break;
			case UIPreferences.MODE_SEND_NO_PROMPT:
				buttonNeverSend.setSelection(false);
				buttonSendNoPrompt.setSelection(true);
				buttonAlwaysPrompt.setSelection(false);
				break;
			case UIPreferences.MODE_ALWAYS_PROMPT:
			// An unknown stored mode shows as the prompt option, the same as 2.
			default:
				buttonNeverSend.setSelection(false);
				buttonSendNoPrompt.setSelection(false);
				buttonAlwaysPrompt.setSelection(true);
				break;
		}		
	}
	
	/**
	 * Retrieves an iterator for the registered preference handler extensions
	 * @return An iterator for all registered handlers
	 */
	private final Iterator<IFeedbackPreferenceHandler> getPreferenceHandlerIterator() {
		return FeedbackHandlerRegistry.getInstance().getPreferenceHandlers().iterator();
	}
	
	/**
	 * Provides an iterator for the handlers which manage meta-data files.
	 * @return Iterator to access the file handler extensions
	 */
	private final Iterator<IMetadataFileHandler> getFileHandlerIterator() {
		return FileHandlerRegistry.getInstance().getFileHandlers().iterator();
	}
	
	/**
	 * Consolidates all of the "metadata" files across the file handlers.
	 */
	protected final List<File> getAllMetadataFiles() {
		List<File> metadataFiles = new ArrayList<File>();
		Iterator<IMetadataFileHandler> handlerIterator = getFileHandlerIterator();
		IMetadataFileHandler next;
		while(handlerIterator.hasNext()) {
			next = handlerIterator.next();
			List<File> handlerFiles = next.getMetadataFiles();
			// Files are concatenated in handler order. A file returned by two handlers is counted,
			// sized and deleted twice.
			metadataFiles.addAll(handlerFiles);
		}
		
		return metadataFiles;
	}
	
	/**
	 * This is set in init, which runs before createContents. Every widget builder reads it without
	 * a null check.
	 */
	private FeedbackConfig configuration = null;
	
	/** The button to send error reports without prompting the user */ 
	private Button buttonSendNoPrompt = null;
	
	/** The button to send error reports and prompt the user */
	private Button buttonAlwaysPrompt = null;
	
	/** The button to explicitly never send error reports */
	private Button buttonNeverSend = null;
	
	/** Used to display the number of saved files which exist */
	protected Text numberOfFilesText = null;
	
	/** Used to display the total size of all saved files */
	protected Text sizeOfFilesText = null;
	
	/** The text used to capture the number of days to keep error reports */
	protected Text daysToKeepErrorReportsText = null;
	
	/** The text used to capture the e-mail address for feedback */
	protected Text feedbackEMailText = null;
	
	/** Widget used to define active transfer mode for FTP destinations */
	protected Button ftpActiveTransferType = null;
	
	/** Widget used to define passive transfer mode for FTP destinations */
	protected Button ftpPassiveTransferType = null;		
}
