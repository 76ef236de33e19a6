/*
 * Shows a read-only support unique ID for a marker, looked up from the marker's message text.
 * createContents adapts the page element to an IMarker and builds a small composite whose text
 * area first shows a placeholder. It then schedules a background Job that asks MappingService for
 * the ID and posts the final text back to the UI thread with asyncExec. Any exception while
 * building the page makes it return null contents, and a trace line is written only when tracing
 * is on.
 */
package com.ibm.support.feedback.internal;

import com.ibm.support.feedback.internal.startup.Trace;
import com.ibm.support.uid.MappingService;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class MarkerPropertyPage extends PropertyPage {

	protected IMarker marker;

	protected Control createContents(Composite parent) {

		try {
			IAdaptable element = getElement();
			// If the element does not adapt to a marker, this is null and the getAttribute call
			// below throws, so the catch returns null.
			marker = element.getAdapter(IMarker.class);
	
			// Create the pane
			final Composite comp = new Composite(parent, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(0, 2).applyTo(comp);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).applyTo(comp);
	
			// A marker with no message attribute is looked up with the empty string.
			String message = marker.getAttribute("message", "");
	

			// Show a place-holder while getting the mapping ID for this marker which
			// can take some time
			final Text textArea = new Text(comp, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(textArea);
			// The placeholder stays until the job's asyncExec replaces it, so the page opens
			// without waiting for the lookup.
			textArea.setText(Messages.supportUniqueId + " ...");
	
			Job uidJob = new Job(Messages.supportProductTitle) {
				
				protected IStatus run(IProgressMonitor monitor) {
					
					StringBuffer sb = new StringBuffer(Messages.supportUniqueId + " ");
					try {
						// A null ID and any exception thrown by the lookup both end with
						// Messages.unknown after the prefix.
						String uid = MappingService.getInstance().getUid(message);
						if (uid != null)
							sb.append(uid);
						else
							sb.append(Messages.unknown);
					} catch (Exception e) {
						sb.append(Messages.unknown);
					}

					// If the page has already closed, nothing is posted; the check is repeated
					// inside the runnable because the widget can be disposed between posting and
					// running.
					if (textArea.isDisposed())
						return Status.OK_STATUS;
					textArea.getDisplay().asyncExec(new Runnable() {
						public void run() {
							// Update the text area with the unique ID, unless the page closed
							if (!textArea.isDisposed())
								textArea.setText(sb.toString());
						}
					});
					
					return Status.OK_STATUS;
				}
	
			};
			
			// Kick off the job to calculate the ID
			uidJob.schedule();
						
			// Apply the system dialog font
			Dialog.applyDialogFont(comp);
			
			return comp;

		} catch (Exception e) {
			if (Trace.TRACE) {
				Trace.trace(MarkerPropertyPage.class.getName(),
						"createContents",
						"Error creating property page");
				e.printStackTrace(System.err);
			}

			return null;
		}
	}
}
