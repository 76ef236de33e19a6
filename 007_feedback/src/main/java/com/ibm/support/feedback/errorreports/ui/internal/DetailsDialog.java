package com.ibm.support.feedback.errorreports.ui.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows a dialog displaying details (if any) concerning an error report.
 */
public class DetailsDialog extends Dialog {

    /**
     * The details. Not null.
     */
    protected String report = null;

    /**
     * Constructor.
     * 
     * @param parentShell
     *            The parent shell.
     * @param report
     *            The report of details. Not null.
     */
    public DetailsDialog(Shell parentShell,
                         String report) {
        super(parentShell);
        this.report = report;
    }

    /**
     * Shows the error report of a status.
     * 
     * @param parentShell
     *            The parent shell.
     * @param status
     *            The status whose report is shown.
     */
    public DetailsDialog(Shell parentShell,
                         IStatus status) {
        this(parentShell, StatusHelper.convertStatus(status).saveToString("UTF-8")); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title comes from the externalized messages and is set before the shell opens.
        shell.setText(Messages.submitDetailsTitle);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {

        // Create the composite to hold the widgets
        Composite detailsComposite = new Composite(parent, SWT.NONE);
        // A 7-pixel margin and 4-pixel spacing around the report text.
        GridLayoutFactory.fillDefaults().margins(7, 7).spacing(4, 4).applyTo(detailsComposite);
        // The 600 by 400 hint sets the initial dialog size; the dialog is resizable, so the user
        // can grow or shrink it.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(600, 400).applyTo(detailsComposite);

        // Read-only text area holding the report
        Text messageText = new Text(detailsComposite, SWT.LEFT | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        // Width hint 250 keeps the text area from sizing itself to the longest report line; the
        // scroll bars handle overflow.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(250, SWT.DEFAULT).applyTo(messageText);
        // The report must not be null, since setText rejects null.
        messageText.setText(report);
        messageText.setFont(parent.getFont());
        messageText.setSize(messageText.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Applied after the children exist so that the dialog font reaches the text area as well.
        Dialog.applyDialogFont(detailsComposite);
        return detailsComposite;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button is created, because the dialog just shows information.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#isResizable()
     */
    protected boolean isResizable() {
        return true;
    }
}
