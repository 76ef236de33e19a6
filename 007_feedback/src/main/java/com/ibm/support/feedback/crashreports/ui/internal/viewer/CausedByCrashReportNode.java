/*
 * Tree leaf that shows the analysed cause of a crash report. getLabel asks JavacoreAnalyzer for an
 * analysis of the held report and puts its cause into a localized message. The icon comes from the
 * plug-in's image registry. When the analysis cannot be built, the label shows the failure text
 * instead and the exception goes to the plug-in log, so the tree still has a row to draw.
 */
package com.ibm.support.feedback.crashreports.ui.internal.viewer;

import com.ibm.support.feedback.crashreports.ui.internal.Messages;
import com.ibm.support.feedback.errorreports.core.CrashReport;
import com.ibm.support.feedback.errorreports.core.IJavacoreAnalysis;
import com.ibm.support.feedback.errorreports.core.JavacoreAnalyzer;
import com.ibm.support.feedback.errorreports.core.JavacoreModelException;
import com.ibm.support.feedback.errorreports.ui.internal.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class CausedByCrashReportNode implements ICrashReportNode {

	private CrashReport report;

	public CausedByCrashReportNode(CrashReport report) {
		this.report = report;
	}

	@Override
	public String getLabel() {
		String causedBy = null;

		try {
			// This node stores no result of its own, so the analyzer is asked again on every label
			// request.
			IJavacoreAnalysis analysis = JavacoreAnalyzer.getAnalysis(report);
			causedBy = NLS.bind(Messages.analysisCausedByNodeLabel, analysis.getCause());
		} catch (JavacoreModelException ex) {
			causedBy = NLS.bind(Messages.analysisFailed, ex.getMessage());
			IStatus status = new Status(IStatus.ERROR, "com.ibm.support.feedback.errorreports.ui", ex.getMessage(), ex); //$NON-NLS-1$
			Activator.getDefault().getLog().log(status);
		}

		return causedBy;
	}

	@Override
	public Image getImage() {
		return Activator.getDefault().getImageRegistry().get("IMAGE_CRASH_ANALYSIS"); //$NON-NLS-1$
	}

	@Override
	public CrashReport getReport() {
		return report;
	}
}
