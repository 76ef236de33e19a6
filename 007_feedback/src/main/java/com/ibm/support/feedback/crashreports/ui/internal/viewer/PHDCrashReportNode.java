/*
 * Tree leaf that reports whether a crash report has a portable heap dump. The label gives the
 * dump's absolute path when one exists and a fixed not-found message otherwise. It uses the same
 * binary-file registry icon as the core dump node. The same presence check also decides whether
 * the label provider gives the report row the error icon.
 */
package com.ibm.support.feedback.crashreports.ui.internal.viewer;

import com.ibm.support.feedback.crashreports.ui.internal.Messages;
import com.ibm.support.feedback.errorreports.core.CrashReport;
import com.ibm.support.feedback.errorreports.ui.internal.Activator;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class PHDCrashReportNode implements ICrashReportNode {

	private CrashReport report;

	public PHDCrashReportNode(CrashReport report) {
		this.report = report;
	}

	@Override
	public String getLabel() {
		String phdFileInfo = null;
		
		if (report.hasPortableHeapDumpFile()) {
			phdFileInfo = NLS.bind(Messages.phdExistsNodeLabel, report.getPortableHeapDumpFile().getAbsolutePath());
		} else {
			phdFileInfo = Messages.phdDoesNotExistNodeLabel;
		}
				
		return phdFileInfo;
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
