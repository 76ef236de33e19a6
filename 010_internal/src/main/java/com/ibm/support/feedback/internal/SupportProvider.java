/*
 * Builds the support area of the Eclipse status dialog. An unlicensed install gets purchase and
 * help links. A licensed install gets a Support button, and for statuses that carry an exception
 * it also gets a part that depends on the stored Preferences mode: nothing more, a "sent" label,
 * or a form. The form edits a Memento built from the status. Typed text and email go into its
 * contact child, the details link shows it serialized, and Send writes it out and schedules a
 * PhoneHomeJob. The boolean array shared by the listeners lets the dispose listener send once on
 * close if Always was ticked and Send was never used.
 */
package com.ibm.support.feedback.internal;

import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.errorreports.ui.internal.DetailsDialog;
import com.ibm.support.feedback.errorreports.ui.internal.StatusHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.statushandlers.AbstractStatusAreaProvider;
import org.eclipse.ui.statushandlers.StatusAdapter;

public class SupportProvider extends AbstractStatusAreaProvider {
	
	/**
	 * Activation page that the unlicensed area's link opens in the workbench browser.
	 */
	protected static final String activateProductURLText = "http://activation.example/docview";

	@Override
	public Control createSupportArea(final Composite parent, StatusAdapter statusAdapter) {
		
		IStatus status = statusAdapter.getStatus(); 
		Control supportAreaControl = null;
				
			// Licensing alone decides which area is built; the status is passed on unchanged to
			// either builder.
			if (!Activator.isPluginLicensed()) {
				supportAreaControl = createUnlicensedSupportArea(parent, status);
			}else{
				supportAreaControl = createLicensedSupportArea(parent, status);
			}			
			
		return supportAreaControl;
	}
	
	
	/**
	 * True when the status or any of its descendants, searched depth first, carries an exception.
	 * For a multi-status with no exception whose second child holds one, the loop returns true at
	 * that child. A null status, or one with neither an exception nor a children array, gives
	 * false.
	 */
	private boolean isErrorSituation(IStatus status) {
		if (status != null) {
			if (status.getException() != null) {
				return true;
			}
			IStatus[] children = status.getChildren();
			if (children != null) {
				int size = children.length;
				for (int i = 0; i < size; i++) {
					if (isErrorSituation(children[i])) {
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}
	
	private Control createLicensedSupportArea(final Composite parent, final IStatus status) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		comp.setLayout(layout);
		// Fill alignment on both axes lets the two-column grid take the width the status dialog
		// gives it.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		comp.setLayoutData(data);
		
		Button button = new Button(comp, SWT.NONE);
		button.setText(Messages.supportTitle);
		data = new GridData();
		data.horizontalSpan = 2;
		button.setLayoutData(data);
		// The Support button is added before any early return, so every licensed area has it, and
		// it opens a blocking SupportDialog for the same status.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SupportDialog dialog = new SupportDialog(parent.getShell(), status);
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
		});
		
		// end now if it is not an error case
		if (!isErrorSituation(status)) {
			return comp;
		}
		
		// check if sending bug reports is disabled
		if (Preferences.getMode() == Preferences.MODE_NEVER_SEND) {
			return comp;
		}
		
		// check if mode is to send reports without prompting
		if (Preferences.getMode() == Preferences.MODE_SEND_NO_PROMPT) {
			// In this mode the area only shows a label; no report is written and no job is
			// scheduled anywhere in this branch.
			Label label = new Label(comp, SWT.WRAP);
			label.setText(Messages.messageSent);
			data = new GridData();
			data.widthHint = 225;
			data.horizontalSpan = 2;
			label.setLayoutData(data);
			return comp;
		}

		// One Memento backs the whole form: the text and email listeners write into it, and the
		// details link, the Send button and the dispose listener each serialize it at the moment
		// they run, so they always see the latest edits.
		final Memento m = StatusHelper.convertStatus(status);
		
		Label label = new Label(comp, SWT.WRAP);
		label.setText(Messages.submitDescription);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL);
		data.widthHint = 225;
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		
		label = new Label(comp, SWT.WRAP);
		label.setText(Messages.submitUser);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		data.verticalIndent = 2;
		label.setLayoutData(data);
		
		final Text text = new Text(comp, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = 70;
		data.horizontalSpan = 2;
		text.setLayoutData(data);
		// Each keystroke replaces the contact description with the field's full current text.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setDescription(m, text.getText());
			}
		});

		label = new Label(comp, SWT.WRAP);
		label.setText(Messages.submitEmail);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label.setLayoutData(data);
		
		final Text email = new Text(comp, SWT.BORDER);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		email.setLayoutData(data);
		// Like the description, the email value is overwritten with the whole field on every
		// change.
		email.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setEmail(m, email.getText());
			}
		});
		
		final Hyperlink detailsLink = new Hyperlink(comp, SWT.NONE);
		detailsLink.setText(Messages.submitDetails);
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		data.horizontalSpan = 2;
		detailsLink.setLayoutData(data);
		// When the theme defines no hyperlink color, the system blue is used so the link still
		// looks like one.
		Color fg = JFaceColors.getHyperlinkText(parent.getDisplay());;
		if (fg == null) {
			fg = parent.getDisplay().getSystemColor(SWT.COLOR_BLUE);
		}
		detailsLink.setForeground(fg);
		detailsLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// The details dialog shows the memento as serialized at click time, including
				// whatever has been typed so far.
				DetailsDialog dialog = new DetailsDialog(detailsLink.getShell(), m.saveToString());
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
		});
		
		
		// for Always submit checkbox
		// sends[0] is reset to true if Always is selected
		// sends[1] is set to true when a bug report is sent with Send Bug Report button
		final boolean[] sends = new boolean[2];
		final Button always = new Button(comp, SWT.CHECK);
		always.setText(Messages.submitAlways);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_END);
		data.verticalIndent = 15;
		data.horizontalSpan = 2;
		always.setLayoutData(data);

		final Button submitButton = new Button(comp, SWT.PUSH);
		submitButton.setText(Messages.submitAction);
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_END);
		data.horizontalSpan = 2;
		submitButton.setLayoutData(data);
		
		// The checkbox starts from the stored mode, but sends[0] stays false until the user
		// toggles it, so the initial selection alone never triggers the send on dispose.
		boolean alwaysSubmit = (Preferences.getMode() == Preferences.MODE_SEND_NO_PROMPT);
		always.setSelection(alwaysSubmit);
		
		always.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Ticking stores SEND_NO_PROMPT and disables Send, which leaves sending to the
				// dispose listener. Unticking stores ALWAYS_PROMPT and enables Send again.
				sends[0] = always.getSelection();
				if (sends[0]) {
					Preferences.setMode(Preferences.MODE_SEND_NO_PROMPT);
				} else {
					Preferences.setMode(Preferences.MODE_ALWAYS_PROMPT);
				}
				Activator.getDefault().savePluginPreferences();
				submitButton.setEnabled(!sends[0]);
			}
		});
		
		submitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null serialization ends the click with both buttons still enabled and nothing
				// written.
				String report = m.saveToString();
				if (report == null) {
					return;
				}
				// Both controls are disabled while the job runs, so a second click cannot queue a
				// duplicate report.
				submitButton.setEnabled(false);
				always.setEnabled(false);
				// The report is written before PhoneHomeJob is created and scheduled; the dispose
				// path keeps the same order.
				Activator.writeReport(report);
				PhoneHomeJob job = new PhoneHomeJob();
				final Display display = submitButton.getDisplay();
				// done runs on the job's thread, so each branch moves its dialog and widget work
				// onto the UI thread with asyncExec.
				job.addJobChangeListener(new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						IStatus result = event.getResult();
						// Both conditions are needed: a result that is OK but has code 1 still
						// takes the failure branch.
						if (result.isOK() && result.getCode() == 0) {
							display.asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openInformation(display.getActiveShell(), Messages.submitAction, Messages.submitSuccess);
								}
							});
						} else {	// failed to send
							display.asyncExec(new Runnable() {
								public void run() {
									// only touch the buttons if they still exist
									if (!submitButton.isDisposed()) {
										// Send is enabled again after a failure so the user can
										// retry.
										submitButton.setEnabled(true);
										always.setEnabled(false);
									}
									MessageDialog.openError(display.getActiveShell(), Messages.submitAction, Messages.submitFailure);
								}
							});
						}
					}
				});
				job.schedule();
				// This is set as soon as the job is queued, before its outcome is known, so the
				// dispose listener will not send again even if this attempt fails.
				sends[1] = true;
			}
		});
			
		// The area sends on close only if Always was ticked during its life and Send was never
		// clicked. Ticking Always and then closing gives sends = {true, false}, so one report is
		// written and a job scheduled; ticking then unticking leaves sends[0] false and nothing is
		// sent.
		comp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (sends[0] && !sends[1]) {
					String report = m.saveToString();
					if (report == null) {
						return;
					}
					// Written before the job is scheduled, as Send does.
					Activator.writeReport(report);
		            PhoneHomeJob job = new PhoneHomeJob();
		            job.schedule();
				}
			}
		});
		return comp;
	}
	
	/**
	 * Built instead of the report form when the plug-in is not licensed: a message with a link to
	 * the activation page, then a message with a link into the help system.
	 */
	private Control createUnlicensedSupportArea (final Composite area, final IStatus status) {

		Composite unlicensedComposite = new Composite(area, SWT.NONE);
		GridLayout unlicensedCompositeLayout = new GridLayout();
		unlicensedComposite.setLayout(unlicensedCompositeLayout);
		GridData unlicensedCompositeLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		unlicensedComposite.setLayoutData(unlicensedCompositeLayoutData);

		Label infoLabel = new Label(unlicensedComposite, SWT.WRAP);
		GridData infoLabelLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		infoLabelLayoutData.widthHint = 250;
		infoLabel.setLayoutData(infoLabelLayoutData);
		infoLabel.setText(Messages.unlicensedProductMessage);

		Link buyProductLink = new Link(unlicensedComposite, SWT.NONE);
		GridData buyProductLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		buyProductLayoutData.horizontalIndent = 10;
		buyProductLink.setLayoutData(buyProductLayoutData);
		buyProductLink.setText("<a>" + activateProductURLText + "</a>");	//$NON-NLS-1$
		// A malformed URL is ignored silently, while a browser that fails to open has its status
		// logged to the plug-in's log.
		buyProductLink.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				URL activateProductURL = null;
				try {
					activateProductURL = new URL(activateProductURLText);
					IWorkbenchBrowserSupport browserSupport = Activator.getDefault().getWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR, null, null, null);
					browser.openURL(activateProductURL);
				} catch (MalformedURLException e) {
					// ignore
				} catch (PartInitException partInitEx) {
					Activator.getDefault().getLog().log(partInitEx.getStatus());
				}
			}
		});

		Label infocenterLabel = new Label(unlicensedComposite, SWT.WRAP);
		GridData infocenterLabelLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		infocenterLabelLayoutData.widthHint = 250;
		infocenterLabel.setLayoutData(infocenterLabelLayoutData);
		infocenterLabel.setText(Messages.unlicensedProductMessage2);

		Link infoCenterLink = new Link(unlicensedComposite, SWT.NONE);
		GridData infoCenterLinkLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		infoCenterLinkLayoutData.horizontalIndent = 10;
		infoCenterLink.setLayoutData(infoCenterLinkLayoutData);
		infoCenterLink.setText("<a>" + Messages.unlicensedProductInfoCenterLabel + "</a>");	//$NON-NLS-1$
		infoCenterLink.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Opens the help system on a search for the license topic, not on a fixed page.
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("tab=search&searchWord=Managing License");
			}
		});
		return unlicensedComposite;
	}


	/**
	 * Gets or creates the single "contact" child, so the description and the email end up side by
	 * side; repeated calls overwrite the same key.
	 */
	protected static void setDescription(Memento m, String desc) {
		Memento child = m.getChild("contact"); //$NON-NLS-1$
		if (child == null) {
			child = m.createChild("contact"); //$NON-NLS-1$
		}
		child.putString("description", desc); //$NON-NLS-1$
	}
	
	/**
	 * Shares the get-or-create step with setDescription, so whichever runs first creates "contact"
	 * and the other reuses it.
	 */
	protected static void setEmail(Memento m, String email) {
		Memento child = m.getChild("contact"); //$NON-NLS-1$
		if (child == null) {
			child = m.createChild("contact"); //$NON-NLS-1$
		}
		child.putString("email", email); //$NON-NLS-1$
	}
}
