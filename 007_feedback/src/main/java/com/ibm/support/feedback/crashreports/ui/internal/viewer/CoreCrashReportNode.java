/*
 * Tree leaf that reports whether a crash report has a core dump file. The label gives the dump's
 * absolute path when one exists and a fixed not-found message otherwise. The icon is the
 * registry's binary-file image, the same one the heap dump node uses.
 */
package com.ibm.support.feedback.crashreports.ui.internal.viewer;

import com.ibm.support.feedback.crashreports.ui.internal.Messages;
import com.ibm.support.feedback.errorreports.core.CrashReport;
import com.ibm.support.feedback.errorreports.ui.internal.Activator;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class CoreCrashReportNode implements ICrashReportNode {
	
	private CrashReport report;

	public CoreCrashReportNode(CrashReport report) {
		this.report = report;
	}

	@Override
	public String getLabel() {
		String coreFileInfo = null;
		
		// The dump file is read only after this check passes.
		if (report.hasCoreDumpFile()) {
			coreFileInfo = NLS.bind(Messages.coreExistsNodeLabel, report.getCoreDumpFile().getAbsolutePath());
		} else {
			coreFileInfo = Messages.coreDoesNotExistNodeLabel;
		}
				
		return coreFileInfo;
	}

	@Override
	public CrashReport getReport() {
		return report;
	}

	@Override
	public Image getImage() {
		return Activator.getDefault().getImageRegistry().get("IMAGE_BINARY_FILE"); //$NON-NLS-1$
	}
}
