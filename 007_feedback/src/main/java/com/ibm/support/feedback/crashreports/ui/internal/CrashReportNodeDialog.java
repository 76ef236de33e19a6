/*
 * Shows one crash report in a resizable dialog: a diagnosis of its javacore, or an error text when
 * that analysis fails. The constructor runs the analysis once and stores either the result in
 * analysis or the exception text in the inherited message field. createDialogArea builds a
 * two-column grid, and createMessageArea fills it in order: the info icon, addMessageLabel's
 * content, a separator and a support link. When the analysis calls for a system dump, a read-only
 * text gives a jextract command that converts the report's core dump into a zip in the workspace
 * folder. The only button is Close.
 */
package com.ibm.support.feedback.crashreports.ui.internal;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.errorreports.core.CrashReport;
import com.ibm.support.feedback.errorreports.core.IJavacoreAnalysis;
import com.ibm.support.feedback.errorreports.core.JavacoreAnalyzer;
import com.ibm.support.feedback.errorreports.core.JavacoreModelException;
import com.ibm.support.feedback.errorreports.ui.internal.Activator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class CrashReportNodeDialog extends IconAndMessageDialog {

	/**
	 * Null when the analysis threw; addMessageLabel then shows message instead of cause and
	 * solution.
	 */
	private IJavacoreAnalysis analysis;

	private final CrashReport report;

	/**
	 * Creates the crash report node dialog.
	 * 
	 * @param parentShell
	 *            The parent for this dialog.
	 * @param crashReport
	 *            the report corresponding to this node
	 */
	public CrashReportNodeDialog(Shell parentShell, CrashReport crashReport) {
		super(parentShell);
		this.report = crashReport;
		try {
			// Runs once per dialog; a JavacoreModelException is not rethrown, so the dialog still
			// opens and shows the exception text.
			this.analysis = JavacoreAnalyzer.getAnalysis(this.report);
		} catch (JavacoreModelException e) {
			this.message = e.getMessage();			
		}
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.crashNodeDialogTitle);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	/**
	 * Creates a button for this dialog.
	 * 
	 * @param parent
	 *            the control that will be the parent of this button
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, false);
	}

	/**
	 * buttonPressed is overridden to handle the case of a close when the user
	 * presses on the close button.
	 */

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.CLOSE_ID) {
			okPressed();
		}
	}

	protected Image getImage() {
		return getInfoImage();
	}
	
	/**
	 * The link text comes from Messages; the selected anchor's href arrives as event.text and is
	 * opened in a workbench browser.
	 */
	protected final void addSupportContact(Composite parent) {
		Link supportLink = new Link(parent, SWT.WRAP);
		supportLink.setText(Messages.contactIBMSupportLabel);
		supportLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				URL url = null;
				try {
					// A malformed href is logged to the plug-in log and leaves url null, so
					// nothing is opened.
					url = new URL(event.text);
				} catch (MalformedURLException malformedURLEx) {

					IStatus errorStatus = new Status(IStatus.ERROR,
							"com.ibm.support.feedback.errorreports.ui", malformedURLEx.getMessage(),
							malformedURLEx);

					Activator.getDefault().getLog().log(errorStatus);				
				}


				if (url != null) {
					IWorkbenchBrowserSupport browserSupport = PlatformUI
					.getWorkbench().getBrowserSupport();
					try {
						// The browser gets location and navigation bars; null id, name and tooltip
						// leave those to the workbench.
						IWebBrowser browser = browserSupport
						.createBrowser(
								IWorkbenchBrowserSupport.LOCATION_BAR
										| IWorkbenchBrowserSupport.NAVIGATION_BAR, null, null, null);
						browser.openURL(url);
					} catch (PartInitException partInitEx) {
						IStatus errorStatus = new Status(IStatus.ERROR,
								"com.ibm.support.feedback.errorreports.ui", partInitEx
								.getMessage(), partInitEx);
						Activator.getDefault().getLog().log(errorStatus);
					}
				}
			}
		});
		// Spans both grid columns so the link sits below the icon and message cells.
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1)
				.applyTo(supportLink);
	}
	
	
	protected void addMessageLabel(Composite parent) {		
		// Either branch adds exactly one control to the parent's second column, which keeps the
		// two-column grid aligned beside the image label.
		if(analysis!=null) {
			Composite messageComposite = new Composite(parent,SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(messageComposite);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(messageComposite);
			Label titleLabel = new Label(messageComposite, SWT.WRAP);
			titleLabel.setText(report.getName());
			titleLabel.setFont(JFaceResources.getHeaderFont());
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).grab(true, true).applyTo(titleLabel);
			
			Label causeLabel = new Label(messageComposite, SWT.WRAP);
			causeLabel.setFont(JFaceResources.getBannerFont());
			causeLabel.setText(Messages.reportNodeCauseLabel);
			GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).grab(true,true).applyTo(causeLabel);
			Label causeText = new Label(messageComposite, SWT.WRAP);
			causeText.setText(analysis.getCause());
			GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).grab(true,true).applyTo(causeText);
			Label solutionLabel = new Label(messageComposite, SWT.WRAP);
			solutionLabel.setFont(JFaceResources.getBannerFont());
			solutionLabel.setText(Messages.reportNodeSolutionLabel);
			GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).grab(true,true).applyTo(solutionLabel);
			Label solutionText = new Label(messageComposite, SWT.WRAP);
			solutionText.setText(analysis.getSolution());
			GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).grab(true,true).applyTo(solutionText);
			// The dump command is added only when the analysis asks for a system dump.
			if(analysis.requiresSystemDump()) {
				addCommandForSystemCore(messageComposite);
			}
		} else {
			Label errorLabel = new Label(parent,SWT.WRAP);
			errorLabel.setText(message);
			GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).grab(true, true).applyTo(errorLabel);
		}
	}
	
	protected void addCommandForSystemCore(Composite parent) {
		Label commandLabel = new Label(parent, SWT.WRAP);
		commandLabel.setText(NLS.bind(Messages.analysisCreateSystemCoreLabel,getDumpOutputPath()));
		GridDataFactory.fillDefaults().grab(true,false).applyTo(commandLabel);
		// Read-only but still a Text, so the user can select and copy the command.
		Text commandText = new Text(parent, SWT.WRAP | SWT.BORDER); 
		commandText.setText(getJExtractCommand());
		commandText.setEditable(false);
		GridDataFactory.fillDefaults().align(SWT.FILL,SWT.BEGINNING).grab(true,true).applyTo(commandText);
	}
	
	
	@Override
	protected Control createMessageArea(Composite parent) {
		// Order matters: the image label fills column one and addMessageLabel fills column two
		// before the full-width separator and link are added.
		Image image = getImage();
		imageLabel = new Label(parent, SWT.NULL);
		image.setBackground(imageLabel.getBackground());
		imageLabel.setImage(image);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);

		addMessageLabel(parent);
		Label separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).applyTo(separatorLabel);
		addSupportContact(parent);
		applyDialogFont(parent);
		return parent;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	protected Control createDialogArea(Composite parent) {
		Composite newComposite = new Composite(parent, SWT.NONE);

		GridLayoutFactory.fillDefaults()
				.numColumns(2).applyTo(newComposite);
		// Fixes the preferred width at 300 horizontal dialog units; the height follows the wrapped
		// labels.
		int width = convertHorizontalDLUsToPixels(300); 
		GridDataFactory.fillDefaults().hint(width,SWT.DEFAULT).grab(true, true).applyTo(newComposite);
		
		createMessageArea(newComposite);

		Dialog.applyDialogFont(newComposite);
		return newComposite;
	}
	
	/**
	 * Builds three quoted arguments, the jextract program under java.home's bin folder, the core
	 * dump's absolute path and the output zip path, joined with Constants.SEPARATOR. The quotes
	 * keep paths with spaces together.
	 */
	private final String getJExtractCommand() {
		File jreHome = new File(System.getProperty("java.home"));
		
		StringBuffer jextractCommand = new StringBuffer("\"");
		jextractCommand.append(jreHome.getAbsolutePath());
		jextractCommand.append(Constants.SEPARATOR);
		jextractCommand.append("bin");
		jextractCommand.append(Constants.SEPARATOR);
		jextractCommand.append("jextract");
		jextractCommand.append("\" \"");
		jextractCommand.append(this.report.getCoreDumpFile().getAbsolutePath());
		jextractCommand.append("\" \"");
		jextractCommand.append(getDumpOutputPath());
		jextractCommand.append("\"");
		
		return jextractCommand.toString();
	}
	
	/**
	 * Puts the zip in the workspace location, named after the core dump with its last four
	 * characters removed; for example core.1234.dmp becomes core.1234.zip. A name shorter than
	 * four characters makes substring throw.
	 */
	private final String getDumpOutputPath() {
		String coreName = report.getCoreDumpFile().getName();
		
		StringBuffer output = new StringBuffer(Platform.getLocation().toOSString());
		output.append(Constants.SEPARATOR);
		output.append(coreName.substring(0, coreName.length()-4)); //strip the four-character extension
		output.append(".zip");
		return output.toString();
	}
}
