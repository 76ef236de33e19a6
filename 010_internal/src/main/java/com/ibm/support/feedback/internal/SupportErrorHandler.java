package com.ibm.support.feedback.internal;

import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.errorreports.ui.internal.StatusHelper;
import com.ibm.support.feedback.internal.startup.LogHandler;
import com.ibm.support.feedback.internal.startup.Preferences;
import com.ibm.support.feedback.internal.startup.SupportProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.Policy;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.WorkbenchErrorHandler;
import org.eclipse.ui.statushandlers.WorkbenchStatusDialogManager;

/**
 * An Error Handler for the Workbench. It installs a custom support area
 * in the status dialog and, when automatic submission is enabled, writes a
 * report for statuses carrying an exception before delegating to
 * {@link WorkbenchErrorHandler#handle(StatusAdapter, int)}.
 */
public class SupportErrorHandler extends WorkbenchErrorHandler {
	protected SupportProvider supportProvider;
	
	/**
	 * Constructor
	 */
	public SupportErrorHandler() {
		super();
		// Installed globally for JFace, so every error dialog gets the support provider, not just
		// dialogs opened through this handler.
		Policy.setErrorSupportProvider(new SupportProvider());
	}
	
	/**
	 * @see org.eclipse.ui.statushandlers.WorkbenchErrorHandler#configureStatusDialog(org.eclipse.ui.statushandlers.WorkbenchStatusDialogManager)
	 */
	protected void configureStatusDialog(WorkbenchStatusDialogManager statusDialog) {
		supportProvider = new SupportProvider();
		statusDialog.setSupportAreaProvider(supportProvider);
	}
	
	/**
	 * @param statusAdapter
	 * @param style
	 */
	public void handle(StatusAdapter statusAdapter, int style) {
    	IStatus status = statusAdapter.getStatus();
        
        // Reports are written automatically only in mode 1, and only for statuses carrying an
        // exception. Other statuses go straight to default handling.
        if (status != null && status.getException() != null && Preferences.getMode() == Preferences.MODE_SEND_NO_PROMPT) {
        	Memento report = StatusHelper.convertStatus(status);
        	String reportString = report.saveToString();
            LogHandler.writeReport(reportString);

            PhoneHomeJob phoneHomeJob = new PhoneHomeJob();
			phoneHomeJob.schedule();
        }
        
        // Runs in all cases, so the normal workbench handling and dialog are never skipped.
        super.handle(statusAdapter, style);
	}
}
