/*
 * Shows a dialog that explains how to get help, with a link that opens the support page in the
 * workbench browser and a read-only text giving the status's plug-in id and a unique id. The id is
 * looked up on a background Job and then written into the text on the UI thread, so the dialog
 * opens at once with a placeholder. Only an OK button is added.
 */
package com.ibm.support.feedback.internal;

import com.ibm.support.uid.MappingService;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class SupportDialog extends Dialog {

	protected static final String supportURL = "http://support.example/contacts.html"; //$NON-NLS-1$
	
	/**
	 * Status given by the caller; its plug-in id and message are the inputs to the uid lookup.
	 */
	protected IStatus status;
	
	public SupportDialog(Shell parentShell, IStatus status) {
		super(parentShell);
		this.status = status;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.supportTitle);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 5;
		layout.marginWidth = 8;
		comp.setLayout(layout);
		
		Label label = new Label(comp, SWT.WRAP);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// A preferred width of 200 makes the wrapped label break its text into lines instead of
		// widening the dialog to fit the whole message.
		data.widthHint = 200;
		label.setLayoutData(data);
		label.setText(Messages.supportMessage);

		Link link = new Link(comp, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 10;
		link.setLayoutData(data);
		// Wrapping the whole URL in <a> makes the entire text a single anchor, and the selection
		// listener opens it.
		link.setText("<a>" + supportURL + "</a>");	//$NON-NLS-1$
		link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// Any failure to create the browser or open the page is swallowed, so the click
				// then does nothing.
				try {
					IWorkbenchBrowserSupport browserSupport = Activator.getDefault().getWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR, null, null, null);
					browser.openURL(new URL(supportURL));
				} catch (Exception ex) {
					// ignore
				}
			}
		});
		
		label = new Label(comp, SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalIndent = 3;
		label.setLayoutData(data);
		label.setText(Messages.supportMessage2);
		
		final Text textArea = new Text(comp, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 10;
		textArea.setLayoutData(data);
		String text = Messages.supportPluginId + " " + status.getPlugin(); //$NON-NLS-1$ 
		// The trailing " ..." is a placeholder that stays until uidJob replaces the whole text.
		text += "\n" + Messages.supportUniqueId + " ..."; //$NON-NLS-1$
		textArea.setText(text);
		
		Job uidJob = new Job(Messages.supportTitle) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The job builds both lines in its own buffer, because it runs off the UI thread
				// and cannot write to textArea until asyncExec hands the work back.
				final StringBuffer sb = new StringBuffer(Messages.supportPluginId + " " + status.getPlugin()); //$NON-NLS-1$
				sb.append("\n" + Messages.supportUniqueId + " "); //$NON-NLS-1$
				try {
					// A null uid and any exception from the lookup both end in Messages.unknown.
					String uid = MappingService.getInstance().getUid(status.getPlugin(), status.getMessage());
					if (uid != null) {
						sb.append(uid);
					} else {
						sb.append(Messages.unknown);
					}
				} catch (Exception ex) {
					sb.append(Messages.unknown);
				}
				// Returning here when the dialog is already closed avoids calling getDisplay on a
				// disposed widget, which SWT rejects with an exception.
				if (textArea.isDisposed()) {
					return Status.OK_STATUS;
				}
				textArea.getDisplay().asyncExec(new Runnable() {
					public void run() {
						// Checked again because the dialog can close between queuing this Runnable
						// and running it.
						if (!textArea.isDisposed()) {
							textArea.setText(sb.toString());
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		uidJob.schedule();
		
		return comp;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
	
}
