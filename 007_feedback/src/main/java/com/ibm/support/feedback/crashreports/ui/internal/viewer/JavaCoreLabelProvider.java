/*
 * Label provider for the crash report tree, giving text and icons for both kinds of element. A
 * CrashReport row gets its name plus the summed size, in megabytes, of its javacore and whichever
 * core dump, heap dump and snap trace files it has. Its icon is the error icon when a core or heap
 * dump exists and the warning icon otherwise. Child nodes supply their own label and image.
 */
package com.ibm.support.feedback.crashreports.ui.internal.viewer;

import com.ibm.support.feedback.crashreports.ui.internal.Messages;
import com.ibm.support.feedback.errorreports.core.CrashReport;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class JavaCoreLabelProvider extends LabelProvider {
	
	@Override
	public String getText(Object element) {
		String label = null;
		
		if (element != null) {
			if (element instanceof CrashReport) {
				CrashReport crashReport = (CrashReport) element;
				label = crashReport.getName();
				long crashReportSize = crashReport.getJavacoreFile().length();
				if (crashReport.hasCoreDumpFile()) {
					crashReportSize = crashReportSize + crashReport.getCoreDumpFile().length();
				}
				if (crashReport.hasPortableHeapDumpFile()) {
					crashReportSize = crashReportSize + crashReport.getPortableHeapDumpFile().length();
				}
				if (crashReport.hasSnapTrcFile()) {
					crashReportSize = crashReportSize + crashReport.getSnapTrcFile().length();
				}
				label = label + " ["; //$NON-NLS-1$
				// NumberFormat uses the default locale, so the decimal separator follows the
				// user's settings.
				label = label + NLS.bind(Messages.crashReportFileSize, NumberFormat.getInstance().format(bytesToMegaBytes(crashReportSize, 2)));
				label = label + "]"; //$NON-NLS-1$
			}
			
			if (element instanceof ICrashReportNode) {
				label = ((ICrashReportNode) element).getLabel();
			}
		}
		
		return label;
	}
	
	private final double bytesToMegaBytes(final long bytes, final int decPtPos) {

		// A negative byte count gives -1.0.
		double toReturn = -1.0;

		if (bytes >= 0L) {

			// Example: 1,572,864 bytes is exactly 1.5. 1,000,000 bytes is about 0.9537 and becomes
			// 0.96, because ROUND_UP rounds away from zero.
			BigDecimal value = new BigDecimal(bytes / 1024.0 / 1024.0);
			value = value.setScale(decPtPos, BigDecimal.ROUND_UP);
			toReturn = value.doubleValue();
		}

		return toReturn;
	}

	@Override
	public Image getImage(Object element) {
		Image image = null;
		if( (element != null) && (element instanceof CrashReport) ) {
			CrashReport crashReport = (CrashReport) element;
			if (crashReport.hasPortableHeapDumpFile() || crashReport.hasCoreDumpFile()) {
				image = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
			} else {
				image = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
			}
		}
		
		if (element instanceof ICrashReportNode) {
			image = ((ICrashReportNode) element).getImage();
		}
		
		return image;
	}
}
