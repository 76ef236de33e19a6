/*
 * Tree leaf that shows when the crash happened, read from the date-time property of the javacore's
 * title section. getLabel falls back in steps. A parse failure gives the analysis-failed message.
 * A missing section or property leaves the message unset, and an unset message becomes the
 * unknown-date text. Unlike the cause and solution nodes, a failure here is not logged.
 */
package com.ibm.support.feedback.crashreports.ui.internal.viewer;

import com.ibm.support.feedback.crashreports.ui.internal.Messages;
import com.ibm.support.feedback.errorreports.core.CrashReport;
import com.ibm.support.feedback.errorreports.core.IJavacore;
import com.ibm.support.feedback.errorreports.core.IJavacoreSection;
import com.ibm.support.feedback.errorreports.core.JavacoreAnalyzer;
import com.ibm.support.feedback.errorreports.core.JavacoreConstants;
import com.ibm.support.feedback.errorreports.core.JavacoreModelException;
import com.ibm.support.feedback.errorreports.ui.internal.Activator;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class DateTimeCrashReportNode implements ICrashReportNode {

	private CrashReport report;

	public DateTimeCrashReportNode(CrashReport report) {
		this.report = report;
	}

	@Override
	public String getLabel() {
		IJavacore javacore = null;
		String msg = null;
		
		try {
			javacore = JavacoreAnalyzer.getJavacore(report);
		} catch (JavacoreModelException e) {
			// javacore stays null, so the section lookup below is skipped and this failure text is
			// what gets returned.
			msg = NLS.bind(Messages.analysisFailed, e.getMessage());
		}
		
		if (javacore != null) {
			IJavacoreSection section = javacore.getSection(JavacoreConstants.TITLE_SECTION_IDENTIFIER);
			
			if (section != null) {
				String dateTime = section.getStringProperty(JavacoreConstants.DATETIME_PROPERTY_IDENTIFIER);
				
				if (dateTime != null) {
					msg = NLS.bind(Messages.dateTimeNodeLabel, dateTime);
				}
			}
		}
		
		// This is reached when the section or property is absent.
		if (msg == null) {
			msg = Messages.unknownDateTimeValue;
		}
		
		return msg;	
	}

	@Override
	public Image getImage() {
		return Activator.getDefault().getImageRegistry().get("IMAGE_DATETIME"); //$NON-NLS-1$
	}

	@Override
	public CrashReport getReport() {
		return report;
	}

}
