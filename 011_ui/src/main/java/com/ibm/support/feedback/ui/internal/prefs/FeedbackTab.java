/*
 * Builds and drives one tab of the feedback preference page. It has a group for the sending mode
 * and the per-session override, a contact e-mail field, and a group showing where metadata files
 * live, how long they are kept, and how many there are and how large. createContents creates the
 * widgets, performOk reads them back and performDefaults resets them; these two act only when the
 * parent page's configuration is enabled. The handlers in FileHandlerRegistry supply both the
 * location list and the file list. Counting and purging run as background jobs that post results
 * back to the UI thread, and each purge schedules a new count when it ends.
 */
package com.ibm.support.feedback.ui.internal.prefs;

import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.FileHandlerRegistry;
import com.ibm.support.feedback.core.internal.IMetadataFileHandler;
import com.ibm.support.feedback.core.internal.SendTestFileJob;
import com.ibm.support.feedback.ui.UIPreferences;
import com.ibm.support.feedback.ui.internal.FeedbackHandlerRegistry;
import com.ibm.support.feedback.ui.internal.IFeedbackPreferenceHandler;
import com.ibm.support.feedback.ui.internal.Messages;
import com.ibm.support.feedback.ui.internal.UIFeedbackActivator;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

/**
 * All widget fields stay null until createContents runs, so performDefaults, performOk and
 * setSelectedModeEnablement must not be called before it.
 */
public class FeedbackTab extends PreferencePageTab {

    /**
     * Check box mirroring the stored session override; while it is checked the three mode radios
     * are disabled.
     */
    protected Button sessionStateButton = null;
    
    /**
     * The three mode radios: performOk maps whichever one is selected to a UIPreferences mode
     * constant, and setSelectedMode maps a constant back.
     */
    private Button buttonSendNoPrompt = null;
    private Button buttonAlwaysPrompt = null;
    private Button buttonNeverSend = null;

    /**
     * Read-only outputs that show the calculating message until runErrorReportFileStatusJob posts
     * its results.
     */
    protected Text numberOfFilesText = null;
    protected Text sizeOfFilesText = null;
    /**
     * Checked on every edit by the verify listener in createPurgeErrorReportsGroup.
     */
    protected Text daysToKeepErrorReportsText = null;
    /**
     * Non-editable, holding one handler location per line.
     */
    protected Text fileLocations = null;
    protected Text feedbackEMailText = null;

    /**
     * Only builds the tab item and its page through the superclass; the widgets come later from
     * createContents.
     */
    public FeedbackTab(final FeedbackPreferencePage p, final TabFolder folder, final String title, final int index) {
        super(p, folder, title, index);
    }

    @Override
    public void performDefaults() {
        // When the configuration is disabled the method does nothing, leaving every widget and
        // stored value as it is.
        if (getParent().getConfiguration().isEnabled()) {
            // Unlike the fields below, the session override is written to the store at once;
            // setSelectedModeEnablement then reads that stored value back to uncheck the box and
            // re-enable the radios.
            UIPreferences.setSessionOverride(false);

            setSelectedModeEnablement();
            
            // The other defaults are shown here and stored only by OK.
            setSelectedMode(UIPreferences.MODE_ALWAYS_PROMPT);

            feedbackEMailText.setText("");

            // Five days is the default retention.
            daysToKeepErrorReportsText.setText(String.valueOf(Preferences.DEFAULT_DAYS_TO_KEEP));
            
            // Placeholder text until the count job scheduled at the end of this method posts fresh
            // numbers.
            numberOfFilesText.setText(Messages.preferenceCalculating);
            this.sizeOfFilesText.setText(Messages.preferenceCalculating);

            // Each registered preference handler resets its own settings after this tab's widgets
            // are reset.
            final Iterator<IFeedbackPreferenceHandler> handlerIterator = getPreferenceHandlerIterator();
            while (handlerIterator.hasNext()) {
                handlerIterator.next().performDefaults();
            }

            // Recounts the files so the blanked count fields get values again.
            runErrorReportFileStatusJob();
        }
    }

    @Override
    public boolean performOk() {
        if (getParent().getConfiguration().isEnabled()) {
            // The radios are checked in the order never, send-without-prompt, prompt; if none is
            // selected, mode stays 0 and 0 is what gets stored.
            int mode = 0;
            if (buttonNeverSend.getSelection()) {
                mode = UIPreferences.MODE_NEVER_SEND;
            } else if (buttonSendNoPrompt.getSelection()) {
                mode = UIPreferences.MODE_SEND_NO_PROMPT;
            } else if (buttonAlwaysPrompt.getSelection()) {
                mode = UIPreferences.MODE_ALWAYS_PROMPT;
            }
            UIPreferences.setMode(mode);
            // Stored as typed, with no format check; performDefaults clears it to the empty
            // string.
            UIPreferences.setEMailAddress(feedbackEMailText.getText());
            
            // Relies on the verify listener having kept the page invalid for anything but an int
            // of digits.
            Preferences.setDaysToKeep(Integer.valueOf(daysToKeepErrorReportsText.getText()));

            // Registered handlers commit their own settings after this tab's values are stored.
            final Iterator<IFeedbackPreferenceHandler> handlerIterator = getPreferenceHandlerIterator();
            while (handlerIterator.hasNext()) {
                handlerIterator.next().performOK();
            }
        }
        // Returns true even when the configuration is disabled and nothing was saved.
        return true;
    }
    
    @Override
    protected void configurePageLayout() {
        // generateLayout sets the one-column grid layout on the page and also gives grid data to
        // any children it has; this runs from the superclass constructor, before createContents
        // adds any.
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).numColumns(1).generateLayout(getPage());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(getPage());
    }

    /**
     * The mode radios must exist before setSelectedMode selects one from the stored mode, so that
     * call comes last.
     */
    @Override
    protected void createContents() {
        createEnablementGroup(getPage());
        createContactGroup(getPage());
        createPurgeErrorReportsGroup(getPage());

        setSelectedMode(UIPreferences.getMode());
    }

	private final void createContactGroup(final Composite parent) {
		Group contactSection = new Group(parent, SWT.NONE);
		contactSection.setText(Messages.preferenceContactGroup);
		contactSection.setToolTipText(Messages.preferenceContactGroupToolTip);
		// Every widget in this tab takes its enabled state from the same configuration flag, so a
		// disabled configuration leaves the whole page inert.
		contactSection.setEnabled(getParent().getConfiguration().isEnabled());
    	
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(contactSection);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(contactSection);
		
        final Label feedbackEMailLabel = new Label(contactSection, SWT.NONE);
        feedbackEMailLabel.setText(Messages.submitFilesOptionalFeedbackEmail);
        feedbackEMailLabel.setEnabled(getParent().getConfiguration().isEnabled());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(feedbackEMailLabel);
        
        this.feedbackEMailText = new Text(contactSection, SWT.BORDER);
        this.feedbackEMailText.setEnabled(getParent().getConfiguration().isEnabled());
        // Starts from the stored address; edits reach the store only through performOk.
        this.feedbackEMailText.setText(UIPreferences.getEMailAddress());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(feedbackEMailText);
	}
	
    private final void createEnablementGroup(final Composite parent) {
    	Group enablementGroup = new Group(parent, SWT.NONE);
    	enablementGroup.setText(Messages.preferenceEnablementGroup);
    	enablementGroup.setEnabled(getParent().getConfiguration().isEnabled());
    	
    	GridLayoutFactory.fillDefaults().applyTo(enablementGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(enablementGroup);

        Label enablementLabel = new Label(enablementGroup, SWT.WRAP);
        enablementLabel.setText(Messages.preferenceTitle);
        enablementLabel.setEnabled(getParent().getConfiguration().isEnabled());
        GridDataFactory.fillDefaults().applyTo(enablementLabel);

        this.sessionStateButton = new Button(enablementGroup, SWT.CHECK);
        sessionStateButton.setText(Messages.preferenceAlwaysPerSession);
        sessionStateButton.setEnabled(getParent().getConfiguration().isEnabled());
        sessionStateButton.setSelection(UIPreferences.getSessionOverride());
        sessionStateButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The change is persisted immediately, not on OK, so cancelling the page does not
                // undo it.
                UIPreferences.setSessionOverride(sessionStateButton.getSelection());
                setSelectedModeEnablement();
            }
        });
        
        buttonSendNoPrompt = new Button(enablementGroup, SWT.RADIO);
        // A radio is usable only when the configuration is enabled and no session override is set;
        // the same test is repeated for the other two radios.
        if (getParent().getConfiguration().isEnabled()) {
        	buttonSendNoPrompt.setEnabled(!UIPreferences.getSessionOverride());
        } else {
        	buttonSendNoPrompt.setEnabled(false);
        }
        buttonSendNoPrompt.setText(Messages.preferenceAlways);
        GridDataFactory.fillDefaults().indent(10, 0).applyTo(buttonSendNoPrompt);
        
        buttonAlwaysPrompt = new Button(enablementGroup, SWT.RADIO);
        buttonAlwaysPrompt.setText(Messages.preferencePrompt);
        if (getParent().getConfiguration().isEnabled()) {
        	buttonAlwaysPrompt.setEnabled(!UIPreferences.getSessionOverride());
        } else {
        	buttonAlwaysPrompt.setEnabled(false);
        }
        GridDataFactory.fillDefaults().indent(10, 0).applyTo(buttonAlwaysPrompt);
        		
        buttonNeverSend = new Button(enablementGroup, SWT.RADIO);
        buttonNeverSend.setText(Messages.preferenceNever);
        if (getParent().getConfiguration().isEnabled()) {
        	buttonNeverSend.setEnabled(!UIPreferences.getSessionOverride());
        } else {
        	buttonNeverSend.setEnabled(false);
        }
        GridDataFactory.fillDefaults().indent(10, 0).applyTo(buttonNeverSend);        
    }
    
    private final void createPurgeErrorReportsGroup(final Composite parent) {
        final Group purgeErrorReportsGroup = new Group(parent, SWT.NONE);
        purgeErrorReportsGroup.setText(Messages.preferenceSavedFilesGroup);
        purgeErrorReportsGroup.setEnabled(getParent().getConfiguration().isEnabled());
    
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(purgeErrorReportsGroup);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(purgeErrorReportsGroup);
       
        Label fileLocationsLabel = new Label(purgeErrorReportsGroup,SWT.NULL);
        fileLocationsLabel.setText(Messages.logfileLocations);
        fileLocationsLabel.setEnabled(getParent().getConfiguration().isEnabled());
        
        this.fileLocations = new Text(purgeErrorReportsGroup,SWT.MULTI | SWT.BORDER);
        fileLocations.setEnabled(getParent().getConfiguration().isEnabled());
        fileLocations.setEditable(false);
        // Filled once here; nothing else in this class refreshes it.
        fileLocations.setText(getAllMetadataFileLocations());
        
        final Label keepReportsLabel = new Label(purgeErrorReportsGroup, SWT.NONE);
        keepReportsLabel.setText(Messages.preferenceNumberDaysSaveFilesLabel);
        keepReportsLabel.setEnabled(getParent().getConfiguration().isEnabled());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(keepReportsLabel);
        
        this.daysToKeepErrorReportsText = new Text(purgeErrorReportsGroup, SWT.BORDER);
        daysToKeepErrorReportsText.setEnabled(getParent().getConfiguration().isEnabled());
        daysToKeepErrorReportsText.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(final VerifyEvent e) {
                // The event fires before the edit is applied, so the prospective value is rebuilt
                // by replacing the range start..end of the current text with the inserted text;
                // for example, current "12" plus typing "3" with start and end both 2 gives "123",
                // and selecting all and deleting gives "".
                final String currentText = ((Text) e.widget).getText();
                final String newValue = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);
                
                // The edit itself is never vetoed (doit is left untouched), so invalid text stays
                // visible and the page's valid flag and error message carry the problem.
                if (newValue.length() <= 0) {
                    getParent().setValid(false);
                    getParent().setErrorMessage(Messages.preferenceInvalidDaysSavedFilesLabel);
                } else {
                    final char[] chars = newValue.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        // Only ASCII digits pass, so signs and separators are refused and
                        // performOk can parse the value as a non-negative integer.
                        if (!('0' <= chars[i] && chars[i] <= '9')) {
                            getParent().setValid(false);
                            getParent().setErrorMessage(Messages.preferenceInvalidDaysSavedFilesLabel);
                            return;
                        }
                    }
                    // A digit string too large for an int is refused too.
                    try {
                        // For example 2147483647 parses, while 2147483648 throws and is caught
                        // below.
                        Integer.valueOf(newValue);
                    } catch (NumberFormatException tooLarge) {
                        getParent().setValid(false);
                        getParent().setErrorMessage(Messages.preferenceInvalidDaysSavedFilesLabel);
                        return;
                    }
                    // What remains is a valid non-negative int, so the page is made valid again
                    // and the error message cleared.
                    getParent().setValid(true);
                    getParent().setErrorMessage(null);
                }
            }
        });
        // The listener is attached first so this initial setText is verified too, making the
        // page's validity match the stored value from the start.
        daysToKeepErrorReportsText.setText(String.valueOf(Preferences.getDaysToKeep()));
        GridDataFactory.fillDefaults().applyTo(daysToKeepErrorReportsText);
        
        final Label separatorLabel = new Label(purgeErrorReportsGroup, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
        separatorLabel.setEnabled(getParent().getConfiguration().isEnabled());
        // Spans both grid columns, as does the wrapping label below.
        GridDataFactory.fillDefaults().span(2, 0).applyTo(separatorLabel);

        final Label deleteSavedReportsLabel = new Label(purgeErrorReportsGroup, SWT.NONE | SWT.WRAP);
        deleteSavedReportsLabel.setEnabled(getParent().getConfiguration().isEnabled());
        deleteSavedReportsLabel.setText(Messages.preferenceDeleteSavedFilesLabel);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 0).applyTo(deleteSavedReportsLabel);

        final Label numberOfFilesLabel = new Label(purgeErrorReportsGroup, SWT.NONE);
        numberOfFilesLabel.setText(Messages.preferenceFileCount);
        numberOfFilesLabel.setEnabled(getParent().getConfiguration().isEnabled());
        GridDataFactory.fillDefaults().applyTo(numberOfFilesLabel);

        this.numberOfFilesText = new Text(purgeErrorReportsGroup, SWT.READ_ONLY);
        numberOfFilesText.setEnabled(getParent().getConfiguration().isEnabled());
        numberOfFilesText.setText(Messages.preferenceCalculating);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(numberOfFilesText);

        final Label sizeOfFilesLabel = new Label(purgeErrorReportsGroup, SWT.NONE);
        sizeOfFilesLabel.setText(Messages.preferenceFileSize);
        sizeOfFilesLabel.setEnabled(getParent().getConfiguration().isEnabled());
        GridDataFactory.fillDefaults().applyTo(sizeOfFilesLabel);

        this.sizeOfFilesText = new Text(purgeErrorReportsGroup, SWT.READ_ONLY);
        sizeOfFilesText.setEnabled(getParent().getConfiguration().isEnabled());
        sizeOfFilesText.setText(Messages.preferenceCalculating);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(sizeOfFilesText);
        
        final Button purgeButton = new Button(purgeErrorReportsGroup, SWT.PUSH);
        purgeButton.setEnabled(getParent().getConfiguration().isEnabled());
        purgeButton.setText(Messages.preferenceDeleteSavedFilesButton);
        purgeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                purgeErrorReports();
            }            
        });
        
        final Button testButton = new Button(purgeErrorReportsGroup, SWT.PUSH);
        testButton.setEnabled(getParent().getConfiguration().isEnabled());
        testButton.setText(Messages.preferenceSendTestFileButton);
        testButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The entered text goes unchanged to SendTestFileJob; cancelling the dialog
                // schedules nothing.
                final InputDialog dlg = new InputDialog(testButton.getShell(), 
                		Messages.sendTestFileDialogHeader, 
                		Messages.sendTestFileDialogMessage, 
                		Messages.sendTestFileDialogDefault, null);
                if (dlg.open() == Window.OK) {
	            	final Job job = new SendTestFileJob(dlg.getValue());
	            	job.schedule();
                }
            }            
        });
        
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).applyTo(purgeButton);
        
        // Starts the first count as soon as the count fields exist.
        runErrorReportFileStatusJob();
    }
    
    protected void runErrorReportFileStatusJob() {
        final Job calculateFileInfoJob = new Job(Messages.preferenceCalculatingFilesJob) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Lengths are summed as a float; File.length() returns 0 for a missing file, so a
                // file that vanishes between listing and counting adds nothing.
                float fileSize = 0.0f;
                
                final List<File> filesToProcess = getAllMetadataFiles();
                
                // One work unit per file; the monitor is never checked for cancellation, so the
                // count always runs to the end.
                monitor.beginTask(Messages.preferenceCalculatingFileSizes, filesToProcess.size());
                for (File fileToProcess : filesToProcess) {
                    fileSize = fileSize + (float)fileToProcess.length();
                    monitor.worked(1);
                }
                monitor.done();
                
                // Example: files of 1048576 and 524288 bytes sum to 1572864, which divides to 1.5;
                // 2097152 bytes gives 2.0, because the formatter below keeps at least one fraction
                // digit.
                final float size = fileSize / 1024 / 1024; // bytes to megabytes
                // The job runs off the UI thread, so widget updates go through asyncExec. The
                // disposed checks avoid touching a tab that closed while files were counted or
                // before the runnable runs.
                if (!numberOfFilesText.isDisposed()) {
                    numberOfFilesText.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (!numberOfFilesText.isDisposed()) {
                                // The count is the length of the combined list, so a file returned
                                // by two handlers counts twice.
                                numberOfFilesText.setText(String.valueOf(filesToProcess.size()));
                            }
                        }
                    });
                }
                if (!sizeOfFilesText.isDisposed()) {
                    sizeOfFilesText.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the default locale, so the decimal separator follows it.
                            final NumberFormat formatter = NumberFormat.getInstance();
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
        // DECORATE is the lowest job priority, so the count yields to other scheduled work.
        calculateFileInfoJob.setPriority(Job.DECORATE);
        calculateFileInfoJob.schedule();
    }

    protected void purgeErrorReports() {
        final Job deleteFilesJob = new Job(Messages.preferenceDeleteAllFilesJob) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // The file list is taken when the job runs, not when the button is clicked.
                final List<File> filesToDelete = getAllMetadataFiles();
                // Starts at OK severity; each added error child raises the combined severity to
                // ERROR.
                final MultiStatus multiStatus = new MultiStatus(UIFeedbackActivator.BUNDLE_NAME, IStatus.OK,
                     "A failure occurred while attempting to purge all error report files", null);

                monitor.beginTask(Messages.preferenceDeleteAllFilesJob, filesToDelete.size());
                for (Iterator<File> filesToDeleteIterator = filesToDelete.iterator(); filesToDeleteIterator.hasNext();) {

                    final File fileToDelete = filesToDeleteIterator.next();
                    monitor.subTask(NLS.bind(Messages.preferenceDeleteJobFile, fileToDelete.getAbsolutePath()));

                    // A failed delete is recorded and the loop carries on with the next file.
                    final boolean result = fileToDelete.delete();
                    if (!result) {
                        final IStatus errorStatus = new Status(IStatus.ERROR, UIFeedbackActivator.BUNDLE_NAME,
                                "Could not delete the file: " + fileToDelete.getAbsolutePath());
                        multiStatus.add(errorStatus);
                    }

                    // Cancellation is checked after each deletion, so the current file is already
                    // gone before the loop stops.
                    if (monitor.isCanceled()) {
                        multiStatus.add(Status.CANCEL_STATUS);
                        break;
                    }
                    monitor.worked(1);
                }
                monitor.done();

                // The job reports cancel only if the first child is the cancel status, meaning
                // cancel came before any failure. If file A fails and cancel follows, the children
                // are [error, cancel] and the whole MultiStatus is returned. With no children the
                // job reports OK.
                IStatus result = Status.OK_STATUS;
                if (multiStatus.getChildren().length > 0) {
                    if (multiStatus.getChildren()[0].equals(Status.CANCEL_STATUS)) {
                        result = Status.CANCEL_STATUS;
                    } else {
                        result = multiStatus;
                    }
                }
                return result;
            }
        };
        // LONG ranks below interactive and short jobs but above the DECORATE count job.
        deleteFilesJob.setPriority(Job.LONG);
        // The listener is added before schedule(), so the counts are refreshed after every purge,
        // cancelled or not, however quickly it finishes.
        deleteFilesJob.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(final IJobChangeEvent event) {
                // Runs on the job's thread; the count job it schedules does its own hand-off to
                // the UI thread.
                runErrorReportFileStatusJob();
            }
        });
        deleteFilesJob.schedule();
    }

    protected void setSelectedModeEnablement() {
        // Reads the stored override rather than the check box, sets the box to match the store,
        // and enables the radios only when no override is active.
        final boolean enabled = !UIPreferences.getSessionOverride();
        sessionStateButton.setSelection(!enabled);
        
        buttonNeverSend.setEnabled(enabled);
        buttonSendNoPrompt.setEnabled(enabled);
        buttonAlwaysPrompt.setEnabled(enabled);
    }
    
    private void setSelectedMode(final int mode) {
        // SWT does not clear sibling radios when setSelection is called in code, so each case sets
        // all three; an unknown mode falls to the prompt choice.
        switch (mode) {
            case UIPreferences.MODE_NEVER_SEND: {
                buttonNeverSend.setSelection(true);
                buttonSendNoPrompt.setSelection(false);
                buttonAlwaysPrompt.setSelection(false);
                break;
            }
            case UIPreferences.MODE_SEND_NO_PROMPT: {
                buttonNeverSend.setSelection(false);
                buttonSendNoPrompt.setSelection(true);
                buttonAlwaysPrompt.setSelection(false);
                break;
            }
            case UIPreferences.MODE_ALWAYS_PROMPT:
            default: {
                buttonNeverSend.setSelection(false);
                buttonSendNoPrompt.setSelection(false);
                buttonAlwaysPrompt.setSelection(true);
                break;
            }
        }
    }
    
    private final Iterator<IFeedbackPreferenceHandler> getPreferenceHandlerIterator() {
        // Used by performDefaults and performOk to forward those calls to every registered
        // preference handler.
        return FeedbackHandlerRegistry.getInstance().getPreferenceHandlers().iterator();
    }

    private final Iterator<IMetadataFileHandler> getFileHandlerIterator() {
        return FileHandlerRegistry.getInstance().getFileHandlers().iterator();
    }

    /**
     * Concatenates each handler's list in registry order without removing duplicates; an empty
     * registry yields an empty list, which both jobs treat as zero files.
     */
    protected final List<File> getAllMetadataFiles() {
        final List<File> metadataFiles = new ArrayList<File>();
        final Iterator<IMetadataFileHandler> handlerIterator = getFileHandlerIterator();
        while (handlerIterator.hasNext()) {
            final List<File> handlerFiles = handlerIterator.next().getMetadataFiles();
            metadataFiles.addAll(handlerFiles);
        }
        return metadataFiles;
    }
    
    protected final String getAllMetadataFileLocations() {
        String locations = "";
        final Iterator<IMetadataFileHandler> handlerIterator = getFileHandlerIterator();
        while (handlerIterator.hasNext()) {
            final IPath location = handlerIterator.next().getFileLocation();
            // A newline goes before every location except the first non-empty one; handlers at /a
            // and /b give "/a\n/b" in OS-native form, and no handlers give the empty string.
            if (!locations.isEmpty()) {
                locations = locations + "\n";
            }
            locations = locations + location.toOSString();
        }
        return locations;
    }   
}
