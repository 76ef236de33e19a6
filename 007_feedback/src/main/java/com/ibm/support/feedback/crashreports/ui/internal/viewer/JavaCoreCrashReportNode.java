/*
 * Tree leaf that shows the absolute path of the report's javacore file, with the workbench's
 * shared file icon. Unlike the core and heap dump nodes, it reads its file with no existence check
 * first.
 */
package com.ibm.support.feedback.crashreports.ui.internal.viewer;

import com.ibm.support.feedback.crashreports.ui.internal.Messages;
import com.ibm.support.feedback.errorreports.core.CrashReport;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class JavaCoreCrashReportNode implements ICrashReportNode {

	private CrashReport report;

	public JavaCoreCrashReportNode(CrashReport report) {
		this.report = report;
	}

	@Override
	public String getLabel() {
		return NLS.bind(Messages.javacoreExistsNodeLabel, report.getJavacoreFile().getAbsolutePath());
	}

	@Override
	public CrashReport getReport() {
		return report;
	}
	
	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
	}
}
