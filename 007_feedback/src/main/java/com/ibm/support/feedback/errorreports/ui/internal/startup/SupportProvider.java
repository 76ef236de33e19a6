/*
 * Supplies the support area of Eclipse status dialogs for statuses that LogHandler accepts, either
 * sending the error report at once or first offering a form for a description and email address.
 * createSupportArea stores the reported status in a shared field and then picks a path: a session
 * override or the send-no-prompt mode submits through LogHandler.handleError and shows an
 * information area, while always-prompt mode builds the form whose button calls submitResults.
 * Submission and UID lookup finish in background jobs that hand results back to the UI thread
 * through Display.asyncExec, and each update first checks that its widget still exists. A
 * successful prompted submission replaces the form with the information area; a failure re-enables
 * the button and opens an error dialog.
 */
package com.ibm.support.feedback.errorreports.ui.internal.startup;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.core.internal.config.FeedbackConfig;
import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.errorreports.ui.internal.Activator;
import com.ibm.support.feedback.errorreports.ui.internal.DetailsDialog;
import com.ibm.support.feedback.errorreports.ui.internal.Messages;
import com.ibm.support.feedback.ui.UIPreferences;
import com.ibm.support.uid.MappingService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.statushandlers.AbstractStatusAreaProvider;
import org.eclipse.ui.statushandlers.StatusAdapter;

/**
 * Implements a status handler for {@link LogHandler}. Handling of the status is dependent
 * on the {@link UIPreferences} settings.
 * <p>
 * If preferences are set to automatically submit status (error), the status is
 * submitted right away and an information area is shown.
 * </p>
 * <p>
 * If preferences are set to not automatically submit status (error), a GUI is provided
 * to allow the user to enter details for the error reports. There are also options to set
 * the session preferences.
 * </p>
 */

public class SupportProvider extends AbstractStatusAreaProvider {

	protected static final String activateProductURLText = "http://support.example/docview.wss?uid=swg21250404";
	/**
	 * Width hint in pixels that makes long link text wrap instead of widening the dialog; the
	 * information area uses it plus 5, so 355.
	 */
	protected static final int SUPPORT_PANEL_WIDTH = 350;

	/**
	 * The current reported status
	 */
	protected IStatus status;

	public SupportProvider() {
		super();
	}

	@Override
	public boolean validFor(StatusAdapter statusAdapter) {
		// Delegates so the same check can also be made on a bare IStatus.
		return validFor(statusAdapter.getStatus());
	}

	public boolean validFor(IStatus theStatus) {
		// True only when feedback is enabled in the configuration and LogHandler supports the
		// status; LogHandler.supports is not consulted at all when feedback is disabled.
		FeedbackConfig configuration = FeedbackConfigHandler.getInstance().getConfiguration();
		
		boolean isValid = configuration.isEnabled();
		
		if ( isValid ) {
			isValid = LogHandler.supports(theStatus);
		}

		return isValid;
	}

	/**
	 * The main entry method for a status handler. Switches to the correct mode
	 * depending on the current preferences.
	 * 
	 * @param parent containing GUI composite 
	 * @param statusAdapter the details of the reported status
	 * 
	 */
	@Override
	public final Control createSupportArea( Composite parent, StatusAdapter statusAdapter) {
		Composite supportAreaComposite = null;
		// Stored before branching because autoSendNoPrompt, the UID jobs and the listeners all
		// read this field later, some of them on background threads.
		status = statusAdapter.getStatus();
		
		// The session override takes precedence over the stored mode, so even in always-prompt
		// mode the report is sent without asking.
		if ( UIPreferences.getSessionOverride() ) {
			supportAreaComposite = autoSendNoPrompt( parent );
		} else {
			switch (UIPreferences.getMode()) {
				case UIPreferences.MODE_SEND_NO_PROMPT: // automatic submission
	
						supportAreaComposite = autoSendNoPrompt( parent );
						break;
					
				case UIPreferences.MODE_ALWAYS_PROMPT: // prompt before submission
					
						supportAreaComposite = createPromptToSendErrorReportArea(parent);
						break;
					
				// Any other mode leaves the composite null, so null is returned and no support
				// area is added.
				default:
					break;
			}
		}
 
		return supportAreaComposite;
	}

	/**
	 * Submits the status without prompting and creates the information area
	 * shown after submission.
	 * @param parent in which to create the GUI
	 * @return Composite for the created GUI
	 */
	private final Composite autoSendNoPrompt(Composite parent) {
		// No job listener is passed here, so the information area is built right away without
		// waiting for the submission result.
		LogHandler.handleError(status);
		return createNoPromptToSendErrorReportArea(parent);
	}
	
	/**
	 * Creates a GUI if preferences indicate that the user should be prompted
	 * for report details.
	 * 
	 * @param parent
	 * @return Composite containing the GUI components
	 */
	private final Composite createPromptToSendErrorReportArea(Composite parent) {
		final Composite supportAreaComposite = new Composite(parent, SWT.NONE);
		// Two columns with extended margins of 2 left, 2 right, 2 top and 10 bottom pixels.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).extendedMargins(2, 2, 2, 10).equalWidth(false)
				.applyTo(supportAreaComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, -1)
				.applyTo(supportAreaComposite);
		
		final Text uniqueIDText = new Text(supportAreaComposite, SWT.SINGLE | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1)
				.applyTo(uniqueIDText);
		// Placeholder shown until runUidJob writes the looked-up UID into this read-only field.
		uniqueIDText.setText(Messages.supportUniqueId + " ...");

		runUidJob(uniqueIDText);

		Group errorReportDetailsGroup = new Group(supportAreaComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).extendedMargins(2, 2, 2, 10).equalWidth(false)
				.applyTo(errorReportDetailsGroup);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).hint(-1, -1)
				.applyTo(errorReportDetailsGroup);
		errorReportDetailsGroup.setText(Messages.submitDetailsTitle);
		
		final Link submitDescriptionLink = new Link(errorReportDetailsGroup, SWT.NONE);
		submitDescriptionLink.setText(Messages.submitDescription);
		// The 350 pixel width hint wraps the description link inside the group.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SUPPORT_PANEL_WIDTH, -1)
				.span(2, 1).applyTo(submitDescriptionLink);
		
		Color fg = JFaceColors.getHyperlinkText(supportAreaComposite.getDisplay());
		if (fg == null) {
			fg = supportAreaComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		}
		submitDescriptionLink.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// setBlockOnOpen(true) makes open() return only after the details dialog for the
				// current status is closed.
				DetailsDialog dialog = new DetailsDialog(submitDescriptionLink.getShell(), status);
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
		});
		Label userDetailsLabel = new Label(errorReportDetailsGroup, SWT.WRAP | SWT.HORIZONTAL);
		userDetailsLabel.setText(Messages.submitUser);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).span(2, 1).indent(0, 5)
				.applyTo(userDetailsLabel);
		final Text userDetailsText = new Text(errorReportDetailsGroup, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		// Height hint of 70 pixels gives the multi-line description field a few visible lines
		// before it scrolls.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).hint(-1, 70)
				.applyTo(userDetailsText);
		Label submitEMailLabel = new Label(errorReportDetailsGroup, SWT.WRAP | SWT.HORIZONTAL);
		submitEMailLabel.setText(Messages.submitEmail);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(submitEMailLabel);
		final Text submitEMailText = new Text(errorReportDetailsGroup, SWT.SINGLE | SWT.BORDER);
		// Prefilled from the stored preference so the user need not retype the address.
		submitEMailText.setText(UIPreferences.getEMailAddress());
		GridDataFactory.fillDefaults().applyTo(submitEMailText);
		
		// Check boxes sit between the email field and the submit button, each spanning both
		// columns.
		createAutoSubmitButtons(errorReportDetailsGroup);
		
		final Button submitReportButton = new Button(errorReportDetailsGroup, SWT.PUSH);
		submitReportButton.setText(Messages.submitAction);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.END).grab(true, true).span(2, 1)
				.applyTo(submitReportButton);
		submitReportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both fields are read at click time, so whatever the user has typed by then is
				// what gets submitted.
				submitResults(submitReportButton, supportAreaComposite, userDetailsText.getText(),
						submitEMailText.getText());
			}
		});
		
		Dialog.applyDialogFont(errorReportDetailsGroup);
		return supportAreaComposite;
	}

	/**
	 * Submits the report through the handler, but does it in the background
	 * @param submitReportButton
	 * @param supportAreaComposite
	 * @param details
	 * @param email
	 */
	protected final void submitResults(Button submitReportButton, final Composite supportAreaComposite, String details,
			String email) {
		// Disabled while the report is submitted, so it is sent once.
		submitReportButton.setEnabled(false);
		// Captured here because the listener's done callback runs off the UI thread and must post
		// widget work back through this display.
		final Display display = submitReportButton.getDisplay();
		IJobChangeListener phoneHomeJobListener = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				final IStatus result = event.getResult();
				// Success needs both an OK severity and code 0; an OK status with a nonzero code
				// takes the failure branch.
				if (result.isOK() && result.getCode() == 0) {
					display.asyncExec(new Runnable() {
						public void run() {
							// The dialog may have been closed while the job ran, so nothing is
							// rebuilt on a disposed composite.
							if (!supportAreaComposite.isDisposed()) {
								Composite parent = supportAreaComposite.getParent();
								// The form is disposed before the information area is created in
								// the same parent so only the new area remains; pack and layout on
								// both resize the dialog to fit it.
								supportAreaComposite.dispose();
								Composite newComposite = createNoPromptToSendErrorReportArea(parent);
								newComposite.pack();
								newComposite.layout();
								parent.pack();
								parent.layout();
							}
						}
					});
				} else {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							// Re-enabled so the user can try submitting again after the failure.
							if (!submitReportButton.isDisposed()) {
								submitReportButton.setEnabled(true);
							}
							if (!display.isDisposed()) {
								// The mask includes INFO, WARNING, ERROR and CANCEL so child
								// statuses of each of those severities appear in the dialog
								// details.
								ErrorDialog.openError(display.getActiveShell(), Messages.submitActionDialogTitle,
										Messages.submitFailure, result,
										IStatus.INFO | IStatus.WARNING | IStatus.ERROR | IStatus.CANCEL);
							}
						}
					});
				}
			}

		};
		// Hands the description, address and listener to LogHandler; the listener's done callback
		// chooses between the success and failure branches above.
		LogHandler.handleError(status, details, email, phoneHomeJobListener);
	}

	/**
	 * Creates a job that fetches UID details and places them in the UID text field.
	 * Defining it as a job means we don't block waiting for it to complete.
	 * 
	 * @param uniqueIDText
	 */
	private final void runUidJob( final Text uniqueIDText ) {
		Job uidJob = new Job( Messages.supportProductTitle ) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Result reads as the UID label, a space, then either the UID or the unknown text.
				StringBuffer sb = new StringBuffer(Messages.supportUniqueId + " ");
				try {
					// Looked up by plugin id and message; both a null result and any exception
					// yield the unknown text.
					String uid = MappingService.getInstance().getUid( status.getPlugin(),
							status.getMessage() );
					if ( uid != null ) {
						sb.append( uid );
					} else {
						sb.append( Messages.unknown );
					}
				} catch (Exception e) {
					sb.append( Messages.unknown );
				}
				
				// Checked here and again inside the runnable, since the field can be disposed
				// between posting and running.
				if (!uniqueIDText.isDisposed()) {
					uniqueIDText.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!uniqueIDText.isDisposed()) {
								uniqueIDText.setText(sb.toString());
							}
						}
					});
				}
				
				// Always OK: lookup failures appear in the text rather than as a failed job.
				return Status.OK_STATUS;
			}
			
		};
		// schedule returns at once, so building the dialog is not held up by the lookup.
		uidJob.schedule();
	}

	/**
	 * Creates the "always submit" check boxes
	 * @param parent
	 */
	private final void createAutoSubmitButtons(Composite parent) {
		final Button submitAlwaysButton = new Button(parent, SWT.CHECK);
		submitAlwaysButton.setText(Messages.submitAlways);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).span(2, 1).indent(0, 15)
				.applyTo(submitAlwaysButton);
		final Button submitAlwaysSessionButton = new Button(parent, SWT.CHECK);
		submitAlwaysSessionButton.setText(Messages.submitAlwaysSession);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).span(2, 1)
				.applyTo(submitAlwaysSessionButton);
		
		// Reflects the persistent mode; the session override is read separately below.
		boolean alwaysSubmit = UIPreferences.getMode() == UIPreferences.MODE_SEND_NO_PROMPT;
		
		submitAlwaysButton.setSelection( alwaysSubmit );
		submitAlwaysSessionButton.setSelection( UIPreferences.getSessionOverride() );
		
		// When one box is selected only that box stays enabled; if both are selected the
		// persistent one wins, and if neither is, both stay enabled.
		if ( alwaysSubmit ) {
			submitAlwaysSessionButton.setEnabled(false);
			submitAlwaysButton.setEnabled(true);
		} else if ( UIPreferences.getSessionOverride() ) {
			submitAlwaysSessionButton.setEnabled(true);
			submitAlwaysButton.setEnabled(false);
		}
		
		submitAlwaysButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggles rather than sets, relying on the starting state above: with both
				// unchecked and enabled, checking this box disables the session box and unchecking
				// it enables it again.
				submitAlwaysSessionButton.setEnabled(!submitAlwaysSessionButton.getEnabled());
				if (submitAlwaysButton.getSelection()) {
					// The mode is saved on each click, not when the report is submitted, so it
					// governs the next status shown.
					UIPreferences.setMode(UIPreferences.MODE_SEND_NO_PROMPT);
				} else {
					UIPreferences.setMode(UIPreferences.MODE_ALWAYS_PROMPT);
				}
			}
		});
		
		submitAlwaysSessionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same toggling scheme as above, mirrored for the persistent box.
				submitAlwaysButton.setEnabled(!submitAlwaysButton.getEnabled());
				
				// Changes only the session flag that createSupportArea checks before the stored
				// mode.
				UIPreferences.setSessionOverride(submitAlwaysSessionButton.getSelection());
			}
		});
	}

	/**
	 * Creates the GUI necessary if the handling of the status was done automatically
	 * @param parentComposite
	 * @return Composite
	 */
	protected final Composite createNoPromptToSendErrorReportArea(Composite parentComposite) {
		Composite supportAreaComposite = new Composite(parentComposite, SWT.NONE);
		// Width hint of 355 pixels keeps the wrapped success text and messages at a fixed width.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SUPPORT_PANEL_WIDTH + 5, -1)
				.applyTo(supportAreaComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).extendedMargins(2, 2, 2, 10).equalWidth(true)
				.applyTo(supportAreaComposite);

		Label successLabel = new Label(supportAreaComposite, SWT.WRAP);
		GridDataFactory.fillDefaults().hint(SUPPORT_PANEL_WIDTH + 5, -1).align(SWT.FILL, SWT.FILL).grab(true, true)
				.applyTo(successLabel);
		successLabel.setText(Messages.submitSuccess);
		// Shown here too so the user can switch back to prompting after an automatic submission.
		createAutoSubmitButtons(supportAreaComposite);

		Group supportInformationGroup = new Group(supportAreaComposite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(-1, -1).align(SWT.FILL, SWT.FILL).grab(true, true)
				.applyTo(supportInformationGroup);
		GridLayoutFactory.fillDefaults().applyTo(supportInformationGroup);
		supportInformationGroup.setText(Messages.supportProductTitle);

		Link supportMessageLink = new Link(supportInformationGroup, SWT.WRAP);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(supportMessageLink);
		supportMessageLink.setText(Messages.supportMessage);
		supportMessageLink.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				URL url = null;
				try {
					// event.text is the target of the link clicked inside the Link text; a
					// malformed value is logged and nothing is opened.
					url = new URL(event.text);
				} catch (MalformedURLException malformedURLEx) {
					IStatus errorStatus = new Status(Status.ERROR, "com.ibm.support.feedback.core",
							malformedURLEx.getMessage(), malformedURLEx);
					Activator.getDefault().getLog().log(errorStatus);
				}
				if (url != null) {
					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					try {
						// Opens the workbench browser with location and navigation bars, passing
						// no id, name or tooltip.
						IWebBrowser browser = browserSupport
								.createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR 
										| IWorkbenchBrowserSupport.NAVIGATION_BAR,
										null, null, null);
						browser.openURL(url);
					} catch (PartInitException partInitEx) {
						IStatus errorStatus = new Status(Status.ERROR, "com.ibm.support.feedback.core",
								partInitEx.getMessage(), partInitEx);
						Activator.getDefault().getLog().log(errorStatus);
					}
				}
			}
		});
		
		Label supportMessage2 = new Label( supportInformationGroup, SWT.WRAP );
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(supportMessage2);
		supportMessage2.setText(Messages.supportMessage2);
		
		// The install location URL path is turned into an absolute file system path for display.
		String installDirectory = new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath();
		final String logFilePath = Platform.getLogFileLocation().toOSString();

		final Text supportDetailsText = new Text( supportInformationGroup, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY );
		GridDataFactory.fillDefaults().align( SWT.FILL, SWT.FILL).grab( true, true ).applyTo( supportDetailsText );
		// Initial four-line text with a placeholder UID; the job below rebuilds all four lines, so
		// only the UID line visibly changes.
		String text = Messages.supportPluginId + " " + status.getPlugin();
		text += Constants.LINEFEED + Messages.supportUniqueId + " ...";
		text += Constants.LINEFEED + Messages.supportWorkspaceLogLocation + " " + logFilePath;
		text += Constants.LINEFEED + Messages.supportProductInstallLocation + " " + installDirectory;
		supportDetailsText.setText( text );
		
		Job uidJob = new Job( Messages.supportProductTitle ) {

			@Override
			protected IStatus run( IProgressMonitor monitor ) {
				// Builds the same lines in the same order as the initial text, with the UID or the
				// unknown text filled in.
				StringBuffer sb = new StringBuffer( Messages.supportPluginId
						+ " " + status.getPlugin() );
				sb.append( Constants.LINEFEED + Messages.supportUniqueId + " " );
				try {
					String uid = MappingService.getInstance().getUid(
							status.getPlugin(),
							status.getMessage() );
					if ( uid != null ) {
						sb.append( uid );
					} else {
						sb.append( Messages.unknown );
					}
				} catch (Exception e) {
					sb.append( Messages.unknown );
					
				}
				sb.append( Constants.LINEFEED + Messages.supportWorkspaceLogLocation + " " + logFilePath );
				sb.append( Constants.LINEFEED + Messages.supportProductInstallLocation + " " + installDirectory );
				
				// Checked before posting and again inside the runnable, since the area may be
				// disposed while the lookup runs.
				if ( !supportDetailsText.isDisposed() ) {
					supportDetailsText.getDisplay().asyncExec(
							new Runnable() {
								public void run() {
									if (!supportDetailsText.isDisposed()) {
										supportDetailsText.setText(sb.toString());
									}
								}
							});
				}
				return Status.OK_STATUS;
			}
		};
		uidJob.schedule( );

		// Applies the dialog font to every control in the area so it matches the surrounding
		// dialog.
		Dialog.applyDialogFont(supportAreaComposite);
		return supportAreaComposite;
	}

}
