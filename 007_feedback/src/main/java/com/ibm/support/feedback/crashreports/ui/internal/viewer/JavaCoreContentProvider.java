/*
 * Lazy content provider for the crash report tree. The viewer input is a file array, and each file
 * becomes a CrashReport row only when the viewer asks for it. Each report gets seven fixed child
 * nodes. The viewer calls updateChildCount for the root and updateElement for each visible row.
 * inputChanged must run first because it stores the viewer and the file array that the other
 * methods read.
 */
package com.ibm.support.feedback.crashreports.ui.internal.viewer;

import com.ibm.support.feedback.errorreports.core.CrashReport;

import java.io.File;

import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class JavaCoreContentProvider implements ILazyTreeContentProvider {
	
	private TreeViewer treeViewer;
	private File[] crashFiles;

	@Override
	public void dispose() {
		if (crashFiles != null) {
			crashFiles = null;
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		treeViewer = (TreeViewer) viewer;
		
		if (newInput instanceof File[]) {
			crashFiles = (File[]) newInput;
		}
	}

	@Override
	public void updateElement(Object parent, int index) {
		if (parent instanceof File[]) {
			// A new CrashReport is built each time the viewer requests this row.
			CrashReport report = new CrashReport(crashFiles[index]);
			treeViewer.replace(parent, index, report);
			// This count must match the seven indexes, 0 to 6, that are filled below.
			treeViewer.setChildCount(report, 7);
		}
		
		if (parent instanceof CrashReport) {
			CrashReport report = (CrashReport) parent;
			addCrashReportNode(report,new JavaCoreCrashReportNode(report), 0);
			addCrashReportNode(report,new CoreCrashReportNode(report), 1);
			addCrashReportNode(report,new PHDCrashReportNode(report), 2);
			addCrashReportNode(report,new DateTimeCrashReportNode(report), 3);
			addCrashReportNode(report,new LocationCrashReportNode(report), 4);
			addCrashReportNode(report,new CausedByCrashReportNode(report), 5);
			addCrashReportNode(report,new SolutionCrashReportNode(report), 6);
		}
	}

	private void addCrashReportNode(CrashReport report, ICrashReportNode node, int index) {
		treeViewer.replace(report, index, node);
		// A count of zero makes each node a leaf, so it shows no expand arrow.
		treeViewer.setChildCount(node, 0);
	}

	@Override
	public void updateChildCount(Object element, int currentChildCount) {
		if (element instanceof File[]) {
			treeViewer.setChildCount(element, crashFiles.length);
		}
	}

	@Override
	public Object getParent(Object element) {
		Object parent = null;
		if (element instanceof ICrashReportNode) {
			parent = ((ICrashReportNode) element).getReport();
		}
		return parent;
	}
}
