package com.ibm.support.feedback.internal.startup;

import com.ibm.support.feedback.internal.Activator;
import com.ibm.support.feedback.errorreports.ui.internal.DetailsDialog;
import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.internal.Messages;
import com.ibm.support.feedback.internal.PhoneHomeJob;
import com.ibm.support.feedback.errorreports.ui.internal.StatusHelper;
import com.ibm.support.uid.MappingService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * Status area provider that picks one of three support panels for a status: an unlicensed notice,
 * a prompt to send an error report, or the feedback shown after a report has been sent.
 */
public class SupportProvider extends AbstractStatusAreaProvider {
	/**
	 * URL shown to unlicensed users to activate the product.
	 */
	protected static final String activateProductURLText = "http://www.ibm.com/support/docview.wss?uid=swg21250404";
	/**
	 * Preferred width of the support panel contents.
	 */
	protected static final int SUPPORT_PANEL_WIDTH = 350;

	/**
	 * Creates the support area for the given status. Depending on the license
	 * state and the configured submission mode, a corresponding area is
	 * created, or <code>null</code> is returned.
	 */
	public final Control createSupportArea(Composite parent,
			final StatusAdapter statusAdapter) {
		// Stays null when the plugin is licensed but the status holds no exception, or when the
		// mode is neither 1 nor 2; in those cases no support area is shown.
		Composite supportAreaComposite = null;

		// Check the license first
		if (!Activator.isPluginLicensed()) {
			supportAreaComposite = createUnlicensedSupportArea(parent);
		} else {
			// Product is licensed, process status
			IStatus status = statusAdapter.getStatus();
			if (isErrorSituation(status)) {
				// Mode 1 sends reports without asking and mode 2 prompts first. The checkboxes
				// below write these same two values, so any other value only comes from outside
				// this class.
				switch (Preferences.getMode()) {
				case Preferences.MODE_SEND_NO_PROMPT:
					// the settings for this plugin are set to always send the
					// error reports without any prompting.
					Memento memento = StatusHelper.convertStatus(status);
					// The report is written to the log before the job is scheduled, so it is on
					// disk whether or not the send succeeds.
					String report = memento.saveToString();
					LogHandler.writeReport(report);
					PhoneHomeJob job = new PhoneHomeJob();
					job.schedule();
					// The "submitted" panel is shown at once, before the asynchronous send has
					// finished.
					supportAreaComposite = createNoPromptToSendErrorReportArea(
							parent, status);
					break;
				case Preferences.MODE_ALWAYS_PROMPT:
					supportAreaComposite = createPromptToSendErrorReportArea(
							parent, status);
					break;
				default:
					break;
				}
			}
		}
		return supportAreaComposite;
	}

	/**
	 * Evalutates whether the provided status object represents an error
	 * situation. If the provided status object is null, it does not make sense
	 * to create an error report. The result is basically to check whether the
	 * status objects holds an exception, or any of its children do. If this
	 * exception exists, the status object represents an error situaion,
	 * otherwise it does not.
	 * 
	 * @param status
	 *            the status object which is evaluated
	 * @return <code>true</code> when the state object is point out that an error
	 *         occured. A null status object or one which does not indicate this
	 *         returns <code>false</code>.
	 */
	private final boolean isErrorSituation(IStatus status) {
		if (status != null) {
			if (status.getException() != null) {
				return true;
			}
			IStatus[] children = status.getChildren();
			// A null children array and an empty one both end here with false.
			if (children != null) {
				int size = children.length;
				for (int i = 0; i < size; i++) {
					if (isErrorSituation(children[i])) {
						return true;
					}
				}
				// not one of the children was an error situation
				return false;
			}
		}
		return false;
	}

	/**
	 * Creates the area in the status manager that allows the user to see what
	 * is sent in the error report and provides the necessary controls to
	 * submit it.
	 * 
	 * @param parentComposite
	 *            the parent composite of this support area content
	 * @param status
	 *            the status object for which the error is being reported on.
	 * @return the newly created composite area
	 */
	private final Composite createPromptToSendErrorReportArea(
			Composite parentComposite, IStatus status) {

		// One memento backs the whole panel. The text listeners below edit it in place, so every
		// later saveToString() sees the current contact fields.
		final Memento memento = StatusHelper.convertStatus(status);

		Composite supportAreaComposite = new Composite(parentComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).extendedMargins(2, 2, 2, 10).equalWidth(false).applyTo(supportAreaComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, -1).applyTo(supportAreaComposite);
                
		// ID of the error message that is expected to be extracted from the
		// error itself.
		final Text uniqueIDText = new Text(supportAreaComposite, SWT.SINGLE | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).applyTo(uniqueIDText);
		uniqueIDText.setText(Messages.supportUniqueId + " ..."); //$NON-NLS-1$

		// export the UID computing out of the UI Thread, then set its text with
		// what has been computed.
		Job uidJob = new Job(Messages.supportProductTitle) {
			// Runs off the UI thread. The Text widget may only be touched inside asyncExec, and
			// only if it has not been disposed in the meantime.
			protected IStatus run(IProgressMonitor monitor) {
				StringBuffer sb = new StringBuffer(Messages.supportUniqueId + " "); //$NON-NLS-1$
				try {
					String uid = MappingService.getInstance().getUid(
							status.getPlugin(), status.getMessage());
					if (uid != null) {
						sb.append(uid);
					} else {
						sb.append(Messages.unknown);
					}
				} catch (Exception ex) {
					sb.append(Messages.unknown);
				}
				// The widget can be disposed while the lookup runs, for example when the dialog is
				// closed; in that case nothing is posted to the display.
				if (uniqueIDText.isDisposed()) {
					return Status.OK_STATUS;
				}
				uniqueIDText.getDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!uniqueIDText.isDisposed()) {
							uniqueIDText.setText(sb.toString());
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		uidJob.schedule();

		// Error Report Details group
		Group errorReportDetailsGroup = new Group(supportAreaComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(0, 0).extendedMargins(2, 2, 2, 10).equalWidth(false).applyTo(errorReportDetailsGroup);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).hint(-1, -1).applyTo(errorReportDetailsGroup);
		errorReportDetailsGroup.setText(Messages.submitDetailsTitle);

		// link that opens the details of the error report
		final Link submitDescriptionLink = new Link(errorReportDetailsGroup, SWT.NONE);
		submitDescriptionLink.setText(Messages.submitDescription);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SUPPORT_PANEL_WIDTH, -1).span(2, 1).applyTo(submitDescriptionLink);
		// The computed colour is not applied to any control here.
		Color fg = JFaceColors.getHyperlinkText(supportAreaComposite.getDisplay());
		if (fg == null) {
			fg = supportAreaComposite.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		}

		submitDescriptionLink.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				DetailsDialog dialog = new DetailsDialog(
						submitDescriptionLink.getShell(), memento.saveToString());
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
		});

		Label userDetailsLabel = new Label(errorReportDetailsGroup, SWT.WRAP | SWT.HORIZONTAL);
		userDetailsLabel.setText(Messages.submitUser);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).span(2, 1).indent(0, 5).applyTo(userDetailsLabel);

		final Text userDetailsText = new Text(errorReportDetailsGroup, SWT.V_SCROLL | SWT.WRAP | SWT.BORDER | SWT.MULTI);
		// optional field, not validated
		userDetailsText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Fires on every keystroke, so the memento's contact description always matches
				// the field.
				setDescription(memento, userDetailsText.getText());
			}
		});
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).hint(-1, 70).applyTo(userDetailsText);

		final Label submitEMailLabel = new Label(errorReportDetailsGroup, SWT.WRAP | SWT.HORIZONTAL);
		submitEMailLabel.setText(Messages.submitEmail);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true).applyTo(submitEMailLabel);

		final Text submitEMailText = new Text(errorReportDetailsGroup, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(submitEMailText);
		submitEMailText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				setEmail(memento, submitEMailText.getText());
			}			
		});
		
		// The user can deactivate the prompting for this
		final boolean[] submitted = new boolean[2];
		final Button submitAlwaysButton = new Button(errorReportDetailsGroup, SWT.CHECK);
		submitAlwaysButton.setText(Messages.submitAlways);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).span(2, 1).indent(0, 15).applyTo(submitAlwaysButton);
		// get the prefs for the status of this checkbox
		boolean alwaysSubmit = Preferences.getMode() == Preferences.MODE_SEND_NO_PROMPT;
		submitAlwaysButton.setSelection(alwaysSubmit);
		submitAlwaysButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The preference is saved as soon as the box is toggled, not when Submit is
				// pressed.
				submitted[0] = submitAlwaysButton.getSelection();
				if (submitted[0]) {
					Preferences.setMode(Preferences.MODE_SEND_NO_PROMPT);
				} else {
					Preferences.setMode(Preferences.MODE_ALWAYS_PROMPT);
				}
			}
		});

		final Button submitReportButton = new Button(errorReportDetailsGroup, SWT.PUSH);
		submitReportButton.setText(Messages.submitAction);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.END).grab(true, true).span(2, 1).applyTo(submitReportButton);
		submitReportButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Serialized at click time so the report includes whatever the user typed in the
				// description and email fields.
				String report = memento.saveToString(); // regenerate the
														// data now.
				if (report == null) {
					// A null report means nothing is logged or sent, and submitted[1] stays false.
					return;
				}
				LogHandler.writeReport(report);
				// Disabled while the report is sent, so it is sent once.
				submitReportButton.setEnabled(false);
				PhoneHomeJob job = new PhoneHomeJob();
				final Display display = submitReportButton.getDisplay();

				// The listener is added before schedule() so the done event cannot be missed.
				job.addJobChangeListener(new JobChangeAdapter() {

					public void done(IJobChangeEvent event) {
						IStatus result = event.getResult();
						// Only an OK result with code 0 counts as success; anything else takes the
						// error branch.
						if (result.isOK() && result.getCode() == 0) {
							// Job callbacks run off the UI thread, so every widget change is
							// posted through asyncExec.
							display.asyncExec(new Runnable() {

								public void run() {
									// Swaps this panel for the "submitted" panel in the same
									// parent, then packs and lays out the parent so the dialog
									// resizes to fit, unless the dialog was closed meanwhile.
									if (supportAreaComposite.isDisposed()) {
										return;
									}
									Composite parent = supportAreaComposite.getParent();
									supportAreaComposite.dispose();
									Composite newComposite = createNoPromptToSendErrorReportArea(parent, status);
									newComposite.pack();
									newComposite.layout();
									parent.pack();
									parent.layout();
								}

							});
						} else {
							display.asyncExec(new Runnable() {
								public void run() {
									// The button may already be disposed if the dialog was closed
									// while the job was running.
									if (!submitReportButton.isDisposed()) {
										submitReportButton.setEnabled(true);
										submitAlwaysButton.setEnabled(false);
									}
									MessageDialog.openError(display.getActiveShell(), Messages.submitAction, Messages.submitFailure);
								}
							});
						}
					}

				});
				job.schedule();
				// Set right after scheduling, before the result is known, so the dispose listener
				// will not send a second report.
				submitted[1] = true;
			}
		});

		supportAreaComposite.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				// Sends on close only if "always submit" was ticked here and Submit was never
				// pressed.
				if (submitted[0] && !submitted[1]) {
					// submit for the user if they have selected always to
					// submit
					String report = memento.saveToString();
					if (report == null) {
						return;
					}
					// Written before the job is scheduled, as Submit does.
					LogHandler.writeReport(report);
					PhoneHomeJob job = new PhoneHomeJob();
					job.schedule();
				}
			}

		});

		// Applied after all children are created so they all get the dialog font.
		Dialog.applyDialogFont(errorReportDetailsGroup);
		Dialog.applyDialogFont(supportAreaComposite);

		return supportAreaComposite;
	}

	/**
	 * Creates the area in the status manager that merely shows a message
	 * explaining that this user is not licensed to view the full error message
	 * and possibly error report.
	 * 
	 * @param parentComposite
	 *            the parent composite of this support area content
	 * @return the newly created composite area
	 */
	private final Composite createUnlicensedSupportArea(
			Composite parentComposite) {
		Composite supportAreaComposite = new Composite(parentComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).extendedMargins(2, 2, 2, 10).equalWidth(true).applyTo(supportAreaComposite);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, -1).applyTo(supportAreaComposite);
		
		Label infoLabel = new Label(supportAreaComposite, SWT.WRAP | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, true).hint(SUPPORT_PANEL_WIDTH, -1).applyTo(infoLabel);
		infoLabel.setText(Messages.unlicensedProductMessage);

		Link buyProductLink = new Link(supportAreaComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).applyTo(buyProductLink);
		// The anchor has no href, so event.text would be empty; the listener opens the constant
		// URL instead.
		buyProductLink.setText("<a>" + activateProductURLText + "</a>");
		buyProductLink.addListener(SWT.Selection, new Listener() {

			public void handleEvent(org.eclipse.swt.widgets.Event event) {
				URL activateProductURL = null;
				try {
					// Parsing a fixed constant; the MalformedURLException branch is left empty.
					activateProductURL = new URL(activateProductURLText);
					// Opens the page in a workbench browser with location and navigation bars. The
					// style bits are combined with OR.
					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.createBrowser(
							IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR,
							null, null, null);
					browser.openURL(activateProductURL);
				} catch (MalformedURLException e) {
					// Nothing we can do
				} catch (PartInitException partInitEx) {
					// log the error
					Activator.getDefault().getLog().log(partInitEx.getStatus());
				}
			}
		});

		Label infocenterLabel = new Label(supportAreaComposite, SWT.WRAP | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(infocenterLabel);
		infocenterLabel.setText(Messages.unlicensedProductMessage2);

		Link infoCenterLink = new Link(supportAreaComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(infoCenterLink);
		infoCenterLink.setText("<a>" + Messages.unlicensedProductInfoCenterLabel + "</a>");
		infoCenterLink.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {
				/* Open the infocenter search tab */
				PlatformUI
						.getWorkbench()
						.getHelpSystem()
						.displayHelpResource(
								"tab=search&searchWord=Managing License");
			}
		});

		Dialog.applyDialogFont(supportAreaComposite);

		return supportAreaComposite;
	}

	/**
	 * Creates the area in the status manager shown once the error report has
	 * been (or is being) submitted. It gives the user feedback about the
	 * submission and the support information for the error.
	 * 
	 * @param parentComposite
	 *            the parent composite of this support area content
	 * @param status
	 *            the status object for which the error is being reported on.
	 * @return the newly created composite area
	 */
	protected final Composite createNoPromptToSendErrorReportArea(
			Composite parentComposite, IStatus status) {

		Composite supportAreaComposite = new Composite(parentComposite, SWT.NONE);
		// The extra 5 pixels of width hint leave room for the group border, so the box is 355
		// wide.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(SUPPORT_PANEL_WIDTH + 5 /* for border */, -1).applyTo(supportAreaComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(0, 0).extendedMargins(2, 2, 2, 10).equalWidth(true).applyTo(supportAreaComposite);

		// we are now asynchronously submitting the data so we can't be as
		// definite about this being a success. It could be a failure.
		Label successLabel = new Label(supportAreaComposite, SWT.WRAP);
		GridDataFactory.fillDefaults().hint(SUPPORT_PANEL_WIDTH + 5 /* for border */, -1).align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(successLabel);
		successLabel.setText(Messages.submitSuccess);

		// The user can always re-activate the prompting for this
		final Button submitAlwaysButton = new Button(supportAreaComposite, SWT.CHECK);
		submitAlwaysButton.setText(Messages.submitAlways);
		// Spans 2 columns although this layout has only 1.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, true).span(2, 1).applyTo(submitAlwaysButton);
		// get the prefs for the status of this checkbox
		boolean alwaysSubmit = Preferences.getMode() == Preferences.MODE_SEND_NO_PROMPT;
		submitAlwaysButton.setSelection(alwaysSubmit);
		submitAlwaysButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Unticking here returns to prompting (mode 2) for later errors.
				if (submitAlwaysButton.getSelection()) {
					Preferences.setMode(Preferences.MODE_SEND_NO_PROMPT);
				} else {
					Preferences.setMode(Preferences.MODE_ALWAYS_PROMPT);
				}
			}
		});

		Group supportInformationGroup = new Group(supportAreaComposite, SWT.NONE);
		GridDataFactory.fillDefaults().hint(-1, -1).align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(supportInformationGroup);
		GridLayoutFactory.fillDefaults().applyTo(supportInformationGroup);
		supportInformationGroup.setText(Messages.supportProductTitle);

		// the support message may contain links, which are opened in a
		// browser when clicked.
		Link supportMessageLink = new Link(supportInformationGroup, SWT.WRAP);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(supportMessageLink);
		supportMessageLink.setText(Messages.supportMessage);
		supportMessageLink.addListener(SWT.Selection, new Listener() {

			public void handleEvent(Event event) {

				URL url = null;
				try {
					/* Parse the url */
					url = new URL(event.text);
				} catch (MalformedURLException malformedURLEx) {
					IStatus errorStatus = new Status(IStatus.ERROR,
							Activator.BUNDLE_NAME, malformedURLEx.getMessage(),
							malformedURLEx);
					/* log the error */
					Activator.getDefault().getLog().log(errorStatus);
				}

				if (url != null) {
					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					try {
						/* Create the browser instance */
						IWebBrowser browser = browserSupport.createBrowser(
								IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR,
								null, null, null);
						browser.openURL(url);
					} catch (PartInitException partInitEx) {
						/* Log errors if occur while opening browser */
						IStatus errorStatus = new Status(IStatus.ERROR,
								Activator.BUNDLE_NAME, partInitEx.getMessage(),
								partInitEx);
						Activator.getDefault().getLog().log(errorStatus);
					}
				}
			}
		});

		Label supportMessage2 = new Label(supportInformationGroup, SWT.WRAP);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(supportMessage2);
		supportMessage2.setText(Messages.supportMessage2);

		// Takes the path from the install location URL and makes it absolute so it reads as a file
		// system path.
		final String installDirectory = new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath();
		final String logFilePath = Platform.getLogFileLocation().toOSString();
		final Text supportDetailsText = new Text(supportInformationGroup, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(supportDetailsText);

		// Written once with a "..." placeholder for the ID. The job below rebuilds all four lines
		// so the full text can be replaced in one call.
		String text = Messages.supportPluginId + " " + status.getPlugin(); //$NON-NLS-1$
		text += LINEFEED + Messages.supportUniqueId + " ..."; //$NON-NLS-1$
		text += LINEFEED + Messages.supportWorkspaceLogLocation + " " + logFilePath; //$NON-NLS-1$
		text += LINEFEED + Messages.supportProductInstallLocation + " " + installDirectory; //$NON-NLS-1$
		supportDetailsText.setText(text);

		// export the UID computing out of the UI Thread, then set its text with
		// what has been computed.
		Job uidJob = new Job(Messages.supportProductTitle) {

			protected IStatus run(IProgressMonitor monitor) {
				// Builds the same four lines in the same order as the placeholder text, so only
				// the ID line changes.
				StringBuffer sb = new StringBuffer(Messages.supportPluginId + " " + status.getPlugin()); //$NON-NLS-1$
				sb.append(LINEFEED + Messages.supportUniqueId + " "); //$NON-NLS-1$
				try {
					String uid = MappingService.getInstance().getUid(
							status.getPlugin(), status.getMessage());
					if (uid != null) {
						sb.append(uid);
					} else {
						sb.append(Messages.unknown);
					}
				} catch (Exception ex) {
					sb.append(Messages.unknown);
				}
				sb.append(LINEFEED + Messages.supportWorkspaceLogLocation + " " + logFilePath); //$NON-NLS-1$
				sb.append(LINEFEED + Messages.supportProductInstallLocation + " " + installDirectory); //$NON-NLS-1$
				// Checked on the worker thread. The widget may still be disposed before the posted
				// runnable runs.
				if (!supportDetailsText.isDisposed()) {
					supportDetailsText.getDisplay().asyncExec(new Runnable() {

						public void run() {
							supportDetailsText.setText(sb.toString());
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		uidJob.schedule();

		Dialog.applyDialogFont(supportAreaComposite);

		return supportAreaComposite;
	}

	/**
	 * Set the description element in the contact sub-memento
	 * 
	 * @param memento
	 *            the memento to modify
	 * @param description
	 *            the description text.
	 */
	protected final void setDescription(Memento memento, String description) {
		// Both contact setters share one "contact" child, created the first time either one is
		// called.
		Memento child = memento.getChild("contact");
		if (child == null) {
			child = memento.createChild("contact");
		}
		child.putString("description", description);
	}

	/**
	 * Set the email element in the contact sub-memento
	 * 
	 * @param memento
	 *            the memento to modify
	 * @param email
	 *            the email text.
	 */
	protected final void setEmail(Memento memento, String email) {
		Memento child = memento.getChild("contact");
		if (child == null) {
			child = memento.createChild("contact");
		}
		child.putString("email", email);
	}

	/**
	 * Platform line separator, used to join the lines of the support details text.
	 */
	protected static final String LINEFEED = System.getProperty("line.separator"); //$NON-NLS-1$

}
