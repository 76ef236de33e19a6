/*
 * Base for feedback dialogs that show an icon and message, a description area and a details area
 * that subclasses supply. createDialogArea builds a two-column grid with the message followed by
 * the subclass description. Pressing the details button calls toggleDetailsArea, which creates or
 * disposes the subclass details section and changes the shell height by the difference in
 * preferred height. Helpers let subclasses detect a preference-page link in the description, take
 * the quoted page id from it, find the matching preference node, and open a local file in an
 * editor.
 */
package com.ibm.support.feedback.ui.internal;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public abstract class AbstractFeedbackDialog extends IconAndMessageDialog {

	protected AbstractFeedbackDialog(final Shell parentShell, final String detailedDescription,
			final String dialogMessage, final File... files) {
		super(parentShell);
		description = detailedDescription;
		filesToSend = files;
		message = dialogMessage;
	}

	protected abstract void createDescriptionArea(Composite parent);

	protected abstract void createDetailsArea(Composite parent);

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void buttonPressed(final int id) {
		// DETAILS_ID toggles the extra area; every other id falls through to the default Dialog
		// handling.
		if (id == IDialogConstants.DETAILS_ID)
			toggleDetailsArea();
		else
			super.buttonPressed(id);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		final Composite dialogComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(dialogComposite);
		GridDataFactory.fillDefaults().span(2, 1).hint(SWT.DEFAULT, SWT.DEFAULT).applyTo(dialogComposite);

		createMessageArea(dialogComposite);
		// Subclass widgets span 2 columns to fill this grid.
		createDescriptionArea(dialogComposite);

		Dialog.applyDialogFont(parent);
		return dialogComposite;
	}

	protected final boolean hasPrefPageLink() {
		boolean hasPrefPageLink = false;
		// A null description has no link; otherwise any occurrence of HREF counts, wherever it
		// sits.
		if (description != null)
			hasPrefPageLink = description.contains(HREF);
		return hasPrefPageLink;
	}

	/**
	 * Needs a non-null description, since indexOf is called on it directly; callers check
	 * hasPrefPageLink first.
	 */
	protected final String getPreferenceNodeId() {
		String prefId = null;
		// Takes the text between the first and last double quote, so a description with several
		// quoted values yields everything between the outer pair.
		final int startIndex = description.indexOf('"');
		final int endIndex = description.lastIndexOf('"');
		// With fewer than two quotes, null is returned and getPreferenceNode finds no node.
		if (startIndex != -1 && endIndex > startIndex)
			prefId = description.substring(startIndex + 1, endIndex);
		return prefId;
	}

	protected final IPreferenceNode getPreferenceNode() {
		IPreferenceNode result = null;
		final String pageId = getPreferenceNodeId();
		if (pageId != null) {
			@SuppressWarnings("rawtypes")
			final Iterator prefNodeIterator = PlatformUI.getWorkbench().getPreferenceManager().getElements(0)
					.iterator();
			IPreferenceNode next;
			while (prefNodeIterator.hasNext()) {
				next = (IPreferenceNode) prefNodeIterator.next();
				if (pageId.equals(next.getId())) {
					result = next;
					break;
				}
			}
		}
		return result;
	}

	protected final void openFile(final String pathToFile) {
		final IPath filePath = Path.fromOSString(pathToFile);
		IWorkbenchPage page = null;
		final IFileStore fileStore = EFS.getLocalFileSystem().getStore(filePath);

		// Test if the file is a directory or not so we can try and open a file
		if (!fileStore.fetchInfo().isDirectory() && fileStore.fetchInfo().exists()) {
			final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			page = window.getActivePage();
		}

		if (page != null) {
			try {
				IDE.openEditorOnFileStore(page, fileStore);
			} catch (final PartInitException partInitEx) {
				// An editor failure is logged, not shown to the user.
				UIFeedbackActivator.getDefault().getLog().log(partInitEx.getStatus());
			}
		}
	}

	/**
	 * Toggles details area.
	 */
	protected void toggleDetailsArea() {
		final Shell shell = getShell();
		final Point windowSize = shell.getSize();
		// Preferred height is measured before and after the change, and only the difference is
		// applied, keeping the user's width and any extra height. E.g. a 500x300 window, preferred
		// height 280 before and 430 after, becomes 500x450.
		final Point originalSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		// A non-null detailsSection means details are shown; resetting it to null lets the next
		// press create it again.
		if (detailsSection != null) {
			detailsSection.dispose();
			detailsSection = null;
			detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		} else {
			// Subclasses must assign detailsSection here, or the next press would add another area
			// instead of hiding this one.
			createDetailsArea((Composite) getContents());
			detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
			getContents().getShell().layout();
		}

		final Point newSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setSize(new Point(windowSize.x, windowSize.y + (newSize.y - originalSize.y)));
	}

	protected final String description;
	protected final File[] filesToSend;
	/**
	 * Assigned by subclasses in createButtonsForButtonBar; toggleDetailsArea sets its text without
	 * a null check.
	 */
	protected Button detailsButton;
	protected ScrolledComposite detailsSection;

	private static final String HREF = "<a href"; //$NON-NLS-1$
}
