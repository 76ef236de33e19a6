/*
 * Tree leaf that shows the report's location in a localized message, with the workbench's shared
 * folder icon. It keeps no state beyond the report it was created for.
 */
package com.ibm.support.feedback.crashreports.ui.internal.viewer;

import com.ibm.support.feedback.crashreports.ui.internal.Messages;
import com.ibm.support.feedback.errorreports.core.CrashReport;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class LocationCrashReportNode implements ICrashReportNode {

	private CrashReport report;

	public LocationCrashReportNode(CrashReport report) {
		this.report = report;
	}

	@Override
	public String getLabel() {
		// NLS.bind puts the location into the message's first placeholder.
		return NLS.bind(Messages.javaCoreLocationNodeLabel, report.getLocation());
	}

	@Override
	public CrashReport getReport() {
		return report;
	}
	
	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
	}
}
