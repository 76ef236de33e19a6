package com.ibm.support.feedback.internal;

import com.ibm.support.feedback.internal.startup.LogHandler;
import com.ibm.support.feedback.internal.startup.Preferences;
import com.ibm.support.feedback.internal.startup.SupportProvider;

import java.io.File;
import java.text.NumberFormat;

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
import org.eclipse.jface.util.Policy;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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

/**
 * This class is used to get the user's preferences of how the error 
 * reports are generated and send.
 * 
 */
public class ReportPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
   // widgets holding the preference values
   private Button buttonSendNoPrompt = null;
   /**
    * Despite its name, this button selects the prompt mode (2), not a send mode.
    */
   private Button buttonAlwaysPrompt = null;
   private Button buttonNeverSend = null;
   protected Button activeTransferType = null;
   protected Button passiveTransferType = null;
   protected Text numberOfFilesText = null;
   protected Text sizeOfFilesText = null;

   protected Text daysToKeepErrorReportsText = null;

   /**
    * Nothing to initialise; widgets are built in createContents.
    */
   public void init(IWorkbench workbench) {}

   /*
    * (non-Javadoc)
    * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
    */
   protected void performDefaults() {
      // show the defaults, which OK stores: passive transfer, prompt on error, keep 15 days

      // If there's a current provider, replace it with a fresh default one
      if (Policy.getErrorSupportProvider() != null) {
         // Only replaces an existing provider; if the provider was removed by choosing never send,
         // defaults leave it removed until OK is pressed.
         SupportProvider provider = new SupportProvider();
         Policy.setErrorSupportProvider(provider);
      }

      // set the text fields and button states to the defaults
      setSelectedFTPMode(Preferences.FTP_MODE_PASSIVE);
      // 2 is the prompt mode; see the mode mapping in performOk.
      setSelectedMode(Preferences.MODE_ALWAYS_PROMPT);

      // now the widgets reflect the default results and we will now try
      // to update the file data.
      daysToKeepErrorReportsText.setText(String.valueOf(Preferences.DEFAULT_DAYS_TO_KEEP));

      // clear the old file info so the job can set it to the correct values
      numberOfFilesText.setText(Messages.preferenceCalculating);
      // The job overwrites these placeholders asynchronously once the totals are known.
      sizeOfFilesText.setText(Messages.preferenceCalculating);
      runErrorReportFileStatusJob();

      super.performDefaults();
   }

   /**
    * This is the response for the OK button of the preference page.
    */
   public boolean performOk() {
      // The base result is returned unchanged; the preference writes below happen regardless of
      // it.
      boolean result = super.performOk();

      // update the registered SupportProvider's mode and store in preference
      // store (1 = always send, 2 = prompt, 3 = never send)
      int mode = 0;
      if (buttonNeverSend.getSelection()) {
         // Removing the provider turns off error support handling entirely, not just sending.
         mode = Preferences.MODE_NEVER_SEND;

         // Since we are never sending error reports, let's remove the provider
         // from the policy
         Policy.setErrorSupportProvider(null);
      } else {
         if (buttonSendNoPrompt.getSelection()) {
            // If no radio button is selected, mode stays 0, which setSelectedMode later shows as
            // the prompt button.
            mode = Preferences.MODE_SEND_NO_PROMPT;
         } else if (buttonAlwaysPrompt.getSelection()) {
            mode = Preferences.MODE_ALWAYS_PROMPT;
         }

         // In case where the policy's errorSupportProvider has been nulled out,
         // we need to add a new one.
         if (Policy.getErrorSupportProvider() == null) {
            // Restores a provider when leaving never-send mode, since that mode set it to null.
            SupportProvider provider = new SupportProvider();
            Policy.setErrorSupportProvider(provider);
         }
      }

      // need to set mode through preferences
      Preferences.setMode(mode);

      // store the FTP transfer mode (0 = active, 1 = passive)
      if (activeTransferType.getSelection()) {
         // 0 is active and 1 is passive; setSelectedFTPMode treats every value other than 0 as
         // passive.
         Preferences.setFTPTransferMode(Preferences.FTP_MODE_ACTIVE);
      } else {
         Preferences.setFTPTransferMode(Preferences.FTP_MODE_PASSIVE);
      }

      // set the number of days to keep setting in the local preferences
      // store
      Preferences.setDaysToKeep(Integer.valueOf(daysToKeepErrorReportsText.getText()));

      // The modify listener keeps the page invalid unless the field holds an int of digits.
      return result;
   }

   /*
    * (non-Javadoc)
    * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
    */
   protected Control createContents(Composite parent) {
      // Create the widget controls whose parent is the preference page
      Composite preferenceComposite = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().spacing(convertHorizontalDLUsToPixels(4), convertVerticalDLUsToPixels(4))
         .applyTo(preferenceComposite);
      // grab(true, false) lets the page widen with the dialog without growing vertically.
      GridDataFactory.fillDefaults().grab(true, false).applyTo(preferenceComposite);

      // Create the sub-container composites and widgets
      createEnablementGroup(preferenceComposite);
      createPurgeErrorReportsGroup(preferenceComposite);
      createTransferSettingsGroup(preferenceComposite);

      // select the radio buttons from the stored preferences
      setSelectedFTPMode(Preferences.getFTPTransferMode());
      // Must run after the groups are created, because these calls use the button fields those
      // methods assign.
      setSelectedMode(Preferences.getMode());

      Dialog.applyDialogFont(preferenceComposite);
      return preferenceComposite;
   }


   /**
    * Creates the read-only FTP server settings and the transfer type buttons
    * 
    * @param parent - The parent container for this group of controls
    */
   private final void createTransferSettingsGroup(Composite parent) {
      // Create the group container with a label.
      final Group transferSection = new Group(parent, SWT.NULL);

      transferSection.setText(Messages.preferenceTransferGroup);
      transferSection.setToolTipText(Messages.preferenceTransferGroupToolTip);
      GridLayoutFactory.fillDefaults().numColumns(3).margins(convertHorizontalDLUsToPixels(4),
            convertHorizontalDLUsToPixels(4)).applyTo(transferSection);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(transferSection);

      // Always shows the non-internal server and port, even when uploads go to the internal or
      // destination-property server.
      String address = FTPUtils.getFTPAddress(false);
      String port = String.valueOf(FTPUtils.getFTPPort(false));

      // add widgets
      Label addressLabel = new Label(transferSection, SWT.NONE);
      addressLabel.setText(Messages.preferenceTransferAddress);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(addressLabel);

      Text addressText = new Text(transferSection, SWT.NONE);
      addressText.setText(address);
      addressText.setEnabled(true);
      // Enabled but not editable, so the value can be selected and copied but not changed.
      addressText.setEditable(false);
      GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(addressText);

      // add widgets
      Label portLabel = new Label(transferSection, SWT.NONE);
      portLabel.setText(Messages.preferenceTransferPort);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(portLabel);

      Text portText = new Text(transferSection, SWT.NONE);
      portText.setText(port);
      portText.setEnabled(true);
      portText.setEditable(false);
      GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(portText);

      Label transferTypeLabel = new Label(transferSection, SWT.NONE);
      transferTypeLabel.setText(Messages.preferenceTransferType);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(transferTypeLabel);

      activeTransferType = new Button(transferSection, SWT.RADIO);
      activeTransferType.setText(Messages.preferenceTransferActive);
      GridDataFactory.fillDefaults().grab(false, false).applyTo(activeTransferType);

      passiveTransferType = new Button(transferSection, SWT.RADIO);
      passiveTransferType.setText(Messages.preferenceTransferPassive);
      GridDataFactory.fillDefaults().grab(false, false).applyTo(passiveTransferType);
   }

   /**
    * Creates buttons for error notification settings
    * 
    * @param parent - The parent container for this group of controls
    */
   private final Group createEnablementGroup(Composite parent) {
      // Create a group container with a label.
      final Group enablementGroup = new Group(parent, SWT.NULL);
      enablementGroup.setText(Messages.preferenceEnablementGroup);
      GridLayoutFactory.fillDefaults().margins(convertHorizontalDLUsToPixels(4), convertHorizontalDLUsToPixels(4))
         .applyTo(enablementGroup);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(enablementGroup);

      // Add the widgets to the group container.
      final Label enablementLabel = new Label(enablementGroup, SWT.WRAP);
      enablementLabel.setText(Messages.preferenceTitle);
      GridDataFactory.fillDefaults().applyTo(enablementLabel);

      buttonSendNoPrompt = new Button(enablementGroup, SWT.RADIO);
      buttonSendNoPrompt.setText(Messages.preferenceAlways);
      GridDataFactory.fillDefaults().indent(10, 0).applyTo(buttonSendNoPrompt);

      buttonAlwaysPrompt = new Button(enablementGroup, SWT.RADIO);
      buttonAlwaysPrompt.setText(Messages.preferencePrompt);
      GridDataFactory.fillDefaults().indent(10, 0).applyTo(buttonAlwaysPrompt);

      buttonNeverSend = new Button(enablementGroup, SWT.RADIO);
      buttonNeverSend.setText(Messages.preferenceNever);
      GridDataFactory.fillDefaults().indent(10, 0).applyTo(buttonNeverSend);

      return enablementGroup;
   }

   /**
    * Creates the control widgets for viewing properties and purging of error
    * reports on the drive
    * 
    * @param parent - The parent container for this group of controls
    */
   private final Group createPurgeErrorReportsGroup(Composite parent) {
      final Group purgeErrorReportsGroup = new Group(parent, SWT.NULL);
      GridLayoutFactory.fillDefaults().numColumns(2).margins(convertHorizontalDLUsToPixels(4),
            convertHorizontalDLUsToPixels(4)).applyTo(purgeErrorReportsGroup);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(purgeErrorReportsGroup);
      purgeErrorReportsGroup.setText(Messages.preferenceSavedReportsGroup);

      final Label daysToKeepErrorReportsLabel = new Label(purgeErrorReportsGroup, SWT.NONE);
      daysToKeepErrorReportsLabel.setText(Messages.preferenceNumberDaysSaveErrorReportsLabel);
      GridDataFactory.fillDefaults().applyTo(daysToKeepErrorReportsLabel);

      daysToKeepErrorReportsText = new Text(purgeErrorReportsGroup, SWT.BORDER);
      // Modify fires after each insertion or deletion, so the whole field is checked.
      daysToKeepErrorReportsText.addListener(SWT.Modify, new Listener() {
         public void handleEvent(Event evt) {
            verifyDaysToKeepInput(daysToKeepErrorReportsText.getText());
         }
      });
      daysToKeepErrorReportsText.setText(String.valueOf(Preferences.getDaysToKeep()));
      GridDataFactory.fillDefaults().applyTo(daysToKeepErrorReportsText);

      Label separator1 = new Label(purgeErrorReportsGroup, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
      GridDataFactory.fillDefaults().span(2, 0).applyTo(separator1);

      Label purgeErrorreportsLabel = new Label(purgeErrorReportsGroup, SWT.WRAP);
      purgeErrorreportsLabel.setText(Messages.preferenceDeleteSavedReportsLabel);
      GridDataFactory.fillDefaults().grab(true, true).span(2, 0).applyTo(purgeErrorreportsLabel);

      Label numberOfFilesLabel = new Label(purgeErrorReportsGroup, SWT.NONE);
      numberOfFilesLabel.setText(Messages.preferenceReportCount);
      GridDataFactory.fillDefaults().applyTo(numberOfFilesLabel);

      numberOfFilesText = new Text(purgeErrorReportsGroup, SWT.READ_ONLY);
      numberOfFilesText.setText(Messages.preferenceCalculating);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(numberOfFilesText);

      Label sizeOfFilesLabel = new Label(purgeErrorReportsGroup, SWT.NONE);
      sizeOfFilesLabel.setText(Messages.preferenceReportSize);
      GridDataFactory.fillDefaults().applyTo(sizeOfFilesLabel);

      sizeOfFilesText = new Text(purgeErrorReportsGroup, SWT.READ_ONLY);
      sizeOfFilesText.setText(Messages.preferenceCalculating);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(sizeOfFilesText);

      Button purgeButton = new Button(purgeErrorReportsGroup, SWT.PUSH);
      // Applies layout data to sizeOfFilesLabel again; purgeButton keeps its default layout data.
      GridDataFactory.fillDefaults().applyTo(sizeOfFilesLabel);
      purgeButton.setText(Messages.preferenceDeleteSavedReportsButton);
      purgeButton.addSelectionListener(new SelectionListener() {
         public void widgetDefaultSelected(SelectionEvent e) {}

         public void widgetSelected(SelectionEvent e) {
            purgeErrorReports();
         }
      });

      // set the text fields of the purge tab with the correct info by launching
      // a background job
      runErrorReportFileStatusJob();

      return purgeErrorReportsGroup;
   }

   /**
    * Summation job to loop through all log files and get the number and sizes of
    * saved error reports
    */
   protected void runErrorReportFileStatusJob() {
      // since we are calculating the number of saved log files we might as well
      // calculate the size since it is the same pass over the list of error
      // files
      Job calculateFileInfoJob = new Job(Messages.preferenceCalculatingReportsJob) {
         protected IStatus run(IProgressMonitor monitor) {
            // A float sum of byte lengths loses precision for very large totals, which is
            // acceptable for a megabyte display.
            float size = 0.0f;
            // final variables for the display and label updates at the
            // end of this method
            File[] filesToDelete = LogHandler.listAllFiles();

            monitor.beginTask(Messages.preferenceCalculatingReportsSizes, filesToDelete.length);
            for (int i = 0; i < filesToDelete.length; i++) {
               size += filesToDelete[i].length();
               monitor.worked(1);
            }
            monitor.done();

            // convert from bytes to megabytes
            size = (size / 1024 / 1024);

            // Update the number of log files label, unless the page closed
            if (!numberOfFilesText.isDisposed()) numberOfFilesText.getDisplay().asyncExec(new Runnable() {
               public void run() {
                  if (!numberOfFilesText.isDisposed()) numberOfFilesText.setText(String.valueOf(filesToDelete.length));
               }
            });

            if (!sizeOfFilesText.isDisposed()) {
               // A final copy is needed because the anonymous Runnable can only capture final
               // locals.
               final float megabytes = size;
               // Update the size of log files label
               sizeOfFilesText.getDisplay().asyncExec(new Runnable() {
                  public void run() {
                     NumberFormat df = NumberFormat.getInstance();
                     // At least one decimal, so 0 MB shows as "0.0" in the current locale's
                     // format.
                     df.setMinimumFractionDigits(1);
                     if (!sizeOfFilesText.isDisposed()) sizeOfFilesText.setText(df.format(megabytes));
                  }
               });
            }
            return Status.OK_STATUS;
         }
      };
      // DECORATE is the lowest priority, so the count yields to other work.
      calculateFileInfoJob.setPriority(Job.DECORATE);
      calculateFileInfoJob.schedule();
   }

   /**
    * This is a custom text validator that is connected to the Number of Days
    * text field and makes sure that only integers are entered.
    * 
    * @param text the whole text of the field
    */
   protected void verifyDaysToKeepInput(String text) {
      if (text.length() > 0) {
         // lets make sure it is a real number, int to be exact
         char[] buffer = new char[text.length()];
         // Each character must be an ASCII digit; minus signs and decimal points are rejected, so
         // negative values cannot be typed here.
         text.getChars(0, buffer.length, buffer, 0);
         // check if its a digit 0-9
         for (int i = 0; i < buffer.length; i++) {
            // invalid if not a digit
            if ('0' > buffer[i] || buffer[i] > '9') {
               // An invalid field disables OK and shows the error until a later valid edit.
               setValid(false);
               setErrorMessage(Messages.preferenceInvalidDaysSavedErrorReportsLabel);
               return;
            }
         }

         // a number too large for an int is refused too
         try {
            Integer.valueOf(text);
         } catch (NumberFormatException tooLarge) {
            setValid(false);
            setErrorMessage(Messages.preferenceInvalidDaysSavedErrorReportsLabel);
            return;
         }

         // it is a valid int
         setValid(true);
         // A valid field clears the error.
         setErrorMessage(null);
      }
      // if the field is empty
      else {
         setValid(false);
         setErrorMessage(Messages.preferenceInvalidDaysSavedErrorReportsLabel);
         return;
      }
   }

   /**
    * This method deletes all of the error report files.
    * 
    */
   protected void purgeErrorReports() {
      // The file list is captured now, on the UI thread; files created later are not purged.
      final File[] filesToDelete = LogHandler.listAllFiles();

      // just to make sure
      if (filesToDelete != null) {
         Job deleteFilesJob = new Job(Messages.preferenceDeleteAllReportsJob) {
            protected IStatus run(IProgressMonitor monitor) {
               // Severity starts as OK; adding an ERROR child raises the MultiStatus severity to
               // ERROR.
               MultiStatus failedDeletions = new MultiStatus(Activator.BUNDLE_NAME, IStatus.OK,
                     "A failure occurred while attempting to purge all error report files", null);
               monitor.beginTask(Messages.preferenceDeleteAllReportsJob, filesToDelete.length);
               for (int i = 0; i < filesToDelete.length; i++) {
                  monitor.subTask(NLS.bind(Messages.preferenceDeleteJobFile, filesToDelete[i]
                     .getAbsolutePath()));
                  boolean success = filesToDelete[i].delete();
                  if (!success) {
                     IStatus status = new Status(IStatus.ERROR, Activator.BUNDLE_NAME,
                           "Could not delete the file: " + filesToDelete[i].getAbsolutePath());
                     failedDeletions.add(status);
                  }

                  if (monitor.isCanceled()) {
                     // The cancel status is added after any failure for the current file, so it is
                     // the first child only when no deletion has failed.
                     failedDeletions.add(Status.CANCEL_STATUS);
                     break;
                  }
                  monitor.worked(1);
               }
               monitor.done();

               IStatus result = Status.OK_STATUS;
               if (failedDeletions.getChildren().length > 0) {
                  // Status does not override equals, so this only checks
                  // whether the first child is the cancel status instance itself.
                  if (failedDeletions.getChildren()[0].equals(Status.CANCEL_STATUS)) {
                     // Only a cancel with no earlier failures gives CANCEL_STATUS; otherwise the
                     // failures are returned, cancel included.
                     result = Status.CANCEL_STATUS;
                  } else {
                     result = failedDeletions;
                  }
               }

               return result;
            }
         };
         deleteFilesJob.setPriority(Job.LONG);
         // The listener is added before schedule, so the counts are refreshed even when the job
         // is done at once.
         deleteFilesJob.addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
               // Refreshes the count and size after the purge, whether it succeeded, failed or was
               // cancelled.
               runErrorReportFileStatusJob();
            }
         });
         deleteFilesJob.schedule();
      }
   }

   /**
    * Sets the selected radio button based upon the given mode.
    */
   protected void setSelectedMode(int selectedMode) {
      // A radio's selection does not clear its siblings, so all are cleared first.
      buttonSendNoPrompt.setSelection(false);
      buttonAlwaysPrompt.setSelection(false);
      buttonNeverSend.setSelection(false);
      switch (selectedMode) {
         case Preferences.MODE_SEND_NO_PROMPT: { // always send
            buttonSendNoPrompt.setSelection(true);
            break;
         }
         case Preferences.MODE_NEVER_SEND: { // never send
            buttonNeverSend.setSelection(true);
            break;
         }
         // Any stored value other than 1 or 3, including 0, selects the prompt button.
         default: {
            buttonAlwaysPrompt.setSelection(true);
            break;
         }
      }
   }

   /**
    * Sets the selected ftp button based upon the given mode
    */
   protected void setSelectedFTPMode(int selectedFTPMode) {
      switch (selectedFTPMode) {
         case Preferences.FTP_MODE_ACTIVE: { // active
            activeTransferType.setSelection(true);
            // Both buttons are set explicitly because setSelection on one SWT radio does not clear
            // its sibling.
            passiveTransferType.setSelection(false);
            break;
         }
         default: {
            activeTransferType.setSelection(false);
            passiveTransferType.setSelection(true);
            break;
         }
      }
   }
}
