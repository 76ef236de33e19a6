/*
 * Shows the located crash files in a multi-select virtual tree and routes the Open button,
 * double-clicks and the Delete button to two actions. Both actions first reduce the selection to
 * distinct reports. Open shows the first of them in its own dialog. Delete asks for confirmation;
 * on OK it clears the analyzer cache and reloads the tree from the locator, so the deleted files
 * drop out.
 */
package com.ibm.support.feedback.crashreports.ui.internal;

import com.ibm.support.feedback.crashreports.ui.internal.viewer.ICrashReportNode;
import com.ibm.support.feedback.crashreports.ui.internal.viewer.JavaCoreContentProvider;
import com.ibm.support.feedback.crashreports.ui.internal.viewer.JavaCoreLabelProvider;
import com.ibm.support.feedback.errorreports.core.CrashReport;
import com.ibm.support.feedback.errorreports.core.JavacoreAnalyzer;
import com.ibm.support.feedback.errorreports.core.internal.crashreports.CrashReportLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The crash report browser: the crash reports that the locator found, each with its files and analysis. A
 * selected report opens in its own dialog, and the selected reports can be deleted.
 */
public class JavaCoreReporterDialog extends Dialog {

	/**
	 * Client ids stay clear of the standard dialog ids, so buttonPressed can tell the custom
	 * buttons from Close.
	 */
	private static final int OPEN_ID = IDialogConstants.CLIENT_ID;

	private static final int DELETE_ID = IDialogConstants.CLIENT_ID + 1;

	private TreeViewer viewer;

	public JavaCoreReporterDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.crashDialogTitle);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The content provider is lazy, so the tree must be virtual
		viewer = new TreeViewer(composite, SWT.VIRTUAL | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Items are found through a hash table keyed on element equality instead of by scanning
		// the tree.
		viewer.setUseHashlookup(true);
		viewer.setContentProvider(new JavaCoreContentProvider());
		viewer.setLabelProvider(new JavaCoreLabelProvider());
		// The input is a snapshot of the existing crash files; only a confirmed delete replaces
		// it.
		viewer.setInput(getCrashFiles());
		viewer.addDoubleClickListener(event -> openReport());
		// Fills the dialog and grows with it, starting at a preferred size of 700 by 350 pixels.
		GridDataFactory.fillDefaults().grab(true, true).hint(700, 350).applyTo(viewer.getControl());
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Open is the default button, so Enter opens the selected report.
		createButton(parent, OPEN_ID, Messages.openCrashReportButton, true);
		createButton(parent, DELETE_ID, Messages.deleteCrashReportButton, false);
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == OPEN_ID) {
			openReport();
		} else if (buttonId == DELETE_ID) {
			deleteReports();
		} else {
			// Any other id, which here can only be Close, closes the dialog.
			close();
		}
	}

	/**
	 * The crash files the locator found that still exist.
	 */
	private static File[] getCrashFiles() {
		// Files the locator lists but which are gone from disk are dropped.
		return Arrays.stream(CrashReportLocator.getInstance().getCrashFiles()).filter(File::exists).toArray(File[]::new);
	}

	/**
	 * The reports of the selected rows; a row below a report stands for its report.
	 */
	private CrashReport[] getSelectedReports() {
		List<CrashReport> reports = new ArrayList<CrashReport>();
		for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
			// Each selected element must be a report or a node under one; any other type fails the
			// cast.
			CrashReport report = element instanceof ICrashReportNode ? ((ICrashReportNode) element).getReport() : (CrashReport) element;
			// Several rows of one report yield it once, kept in the order of its first selected
			// row.
			if (!reports.contains(report)) {
				reports.add(report);
			}
		}
		return reports.toArray(new CrashReport[reports.size()]);
	}

	private void openReport() {
		CrashReport[] reports = getSelectedReports();
		// With nothing selected nothing happens; with several reports selected only the first
		// opens.
		if (reports.length > 0) {
			new CrashReportNodeDialog(getShell(), reports[0]).open();
		}
	}

	private void deleteReports() {
		CrashReport[] reports = getSelectedReports();
		// A cancelled confirmation leaves the cache and the tree as they were.
		if (reports.length > 0 && new DeleteCrashDialog(getShell(), reports).open() == Window.OK) {
			JavacoreAnalyzer.clearCache();
			viewer.setInput(getCrashFiles());
		}
	}
}
