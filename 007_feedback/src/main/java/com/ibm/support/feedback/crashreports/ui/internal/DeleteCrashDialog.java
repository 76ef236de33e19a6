/*
 * Asks the user to confirm deleting a set of crash reports and deletes them on Yes. A Details
 * button toggles a list of the files that exist on disk for those reports, sized to the longest
 * path and the report count. The list has a context menu that copies the selected lines to a
 * clipboard, which the dialog owns and disposes on close. detailsList being non-null marks the
 * details as shown.
 */
package com.ibm.support.feedback.crashreports.ui.internal;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.errorreports.core.CrashReport;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class DeleteCrashDialog extends IconAndMessageDialog {

	/**
	 * Never null; a null argument becomes an empty array, so the delete and detail loops just do
	 * nothing.
	 */
	private final CrashReport[] reports;

	private Button detailsButton;

	protected List detailsList;

	/**
	 * Created lazily by copyToClipboard and replaced on each copy; close disposes the last one.
	 */
	private Clipboard clipboard;

	/**
	 * Creates the dialog that confirms deleting crash reports.
	 * 
	 * @param parent
	 *            The parent for this dialog.
	 * @param reportsToDelete
	 *            An array of reports to be deleted
	 */
	public DeleteCrashDialog(Shell parent, CrashReport[] reportsToDelete) {
		super(parent);
		if (reportsToDelete != null) {
			this.reports = reportsToDelete;
		} else {
			this.reports = new CrashReport[0];
		}
		this.message = Messages.deleteCrashMessage;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.deleteCrashDialogTitle);
	}

	/**
	 * Creates the buttons for this dialog.
	 * 
	 * @param parent
	 *            the control that will be the parent of this button
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.YES_ID,
				IDialogConstants.YES_LABEL, true);
		createButton(parent, IDialogConstants.NO_ID,
				IDialogConstants.NO_LABEL, false);
		detailsButton = createButton(parent,
				IDialogConstants.DETAILS_ID,
				IDialogConstants.SHOW_DETAILS_LABEL, false);
	}

	/**
	 * buttonPressed is overridden to toggle the details area, delete the
	 * reports on yes, or cancel otherwise.
	 */

	protected void buttonPressed(int buttonId) {
		// Any id other than Details or Yes, including No, cancels without deleting.
		if (buttonId == IDialogConstants.DETAILS_ID) {
			toggleDetailsArea();
		} else if (buttonId == IDialogConstants.YES_ID) {
			okPressed();
		} else {
			cancelPressed();
		}
	}

	@Override
	protected void okPressed() {
		// Deletes each report before the dialog closes; if a delete throws, super.okPressed is not
		// reached and the dialog stays open.
		for (int i = 0; i < this.reports.length; i++) {
			this.reports[i].delete();
		}
		super.okPressed();
	}

	@Override
	public boolean close() {
		if (clipboard != null) {
			clipboard.dispose();
		}
		return super.close();
	}

	@Override
	protected Image getImage() {
		return getQuestionImage();
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		createMessageArea(composite);
		Dialog.applyDialogFont(parent);
		return composite;
	}

	/**
	 * Keeps the user's width and adds the change in preferred height to the current height. For
	 * example, a window of height 200 whose preferred height goes from 180 to 300 becomes 320
	 * high; hiding subtracts the same way.
	 */
	private final void toggleDetailsArea() {
		Shell shell = getShell();
		Point windowSize = shell.getSize();
		Point originalSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		if (detailsList != null) {
			detailsList.dispose();
			detailsList = null;
			detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		} else {
			// The list is added to the dialog's top-level contents, below the button bar.
			createDetailsArea((Composite) getContents());
			detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
			getContents().getShell().layout();
		}

		Point newSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		shell.setSize(new Point(windowSize.x, windowSize.y
				+ (newSize.y - originalSize.y)));

	}

	/**
	 * For each report, lists the javacore plus the heap dump, core dump and snap trace files it
	 * has, and tracks the longest listed path for the minimum width.
	 */
	private final void createDetailsArea(Composite parent) {
		detailsList = new List(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
		int maxStringLength = 0;
		for (int i = 0; i < this.reports.length; i++) {
			int fileNameLength = addTextForDetails(reports[i]
					.getJavacoreFile());
			if (fileNameLength > maxStringLength) {
				maxStringLength = fileNameLength;
			}
			if (reports[i].hasPortableHeapDumpFile()) {
				fileNameLength = addTextForDetails(reports[i]
						.getPortableHeapDumpFile());
				if (fileNameLength > maxStringLength) {
					maxStringLength = fileNameLength;
				}
			}
			if (reports[i].hasCoreDumpFile()) {
				fileNameLength = addTextForDetails(reports[i]
						.getCoreDumpFile());
				if (fileNameLength > maxStringLength) {
					maxStringLength = fileNameLength;
				}
			}
			if (reports[i].hasSnapTrcFile()) {
				fileNameLength = addTextForDetails(reports[i]
						.getSnapTrcFile());
				if (fileNameLength > maxStringLength) {
					maxStringLength = fileNameLength;
				}
			}
		}
		Menu copyMenu = new Menu(detailsList);
		MenuItem copyItem = new MenuItem(copyMenu, SWT.NONE);
		copyItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				StringBuffer buffer = new StringBuffer();
				String[] selectedText = detailsList.getSelection();
				int length = selectedText.length;
				// Joins the selected lines with Constants.LINEFEED, with no separator after the
				// last line.
				for (int i = 0; i < length; i++) {
					buffer.append(selectedText[i]);
					if (i + 1 < length) {
						buffer.append(Constants.LINEFEED);
					}
				}
				copyToClipboard(buffer.toString());
			}
		});
		copyItem.setText(JFaceResources.getString("copy")); //$NON-NLS-1$
		detailsList.setMenu(copyMenu);
		// Minimum height in character rows is n + n/2 + 4 for n reports; with 3 reports that is 3
		// + 1 + 4 = 8 rows.
		int minHeight = convertHeightInCharsToPixels(this.reports.length
				+ this.reports.length / 2 + 4);
		int minWidth = convertWidthInCharsToPixels(maxStringLength);
		GridDataFactory
				.fillDefaults()
				.hint(convertWidthInCharsToPixels(40), SWT.DEFAULT).span(2, 1)
				.minSize(minWidth, minHeight).applyTo(detailsList);
		
		Dialog.applyDialogFont(detailsList);
	}

	/**
	 * Files that do not exist are skipped and return 0, so they neither appear nor widen the list.
	 */
	private final int addTextForDetails(File file) {
		int fileNameLength = 0;
		if (file.exists()) {
			String name = file.getAbsolutePath();
			this.detailsList.add(name);
			fileNameLength = name.length();
		}
		return fileNameLength;
	}

	protected final void copyToClipboard(String contents) {
		// A null string is ignored; otherwise the previous clipboard is disposed before a new one
		// is made for this shell's display.
		if (contents != null) {
			if (clipboard != null) {
				clipboard.dispose();
			}
			clipboard = new Clipboard(getShell().getDisplay());
			clipboard.setContents(new Object[] { contents },
					new Transfer[] { TextTransfer.getInstance() });
		}
	}
}
