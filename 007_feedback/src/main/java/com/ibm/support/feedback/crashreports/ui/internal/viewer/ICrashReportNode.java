package com.ibm.support.feedback.crashreports.ui.internal.viewer;

import com.ibm.support.feedback.errorreports.core.CrashReport;

import org.eclipse.swt.graphics.Image;

/**
 * A child node of a crash report in the crash report tree.
 */
public interface ICrashReportNode {

	/**
	 * Text shown for this node in the tree.
	 */
	String getLabel();
	
	Image getImage();
	
	/**
	 * The crash report this node belongs to, used as its tree parent.
	 */
	CrashReport getReport();
}
