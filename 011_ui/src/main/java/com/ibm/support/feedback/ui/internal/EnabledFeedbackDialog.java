/*
 * Shows a prompt asking whether to submit a set of files, with an optional free-text feedback box
 * and contact address, and writes the user's answers out when OK is pressed. Creation runs from
 * createContents through the inherited dialog-area and button-area hooks, which call back into
 * createDescriptionArea, createFeedbackArea and createDetailsArea to build a grid of three
 * columns. On OK, buttonPressed stores the check-box choices and e-mail address in UIPreferences.
 * It then writes up to two Memento files, named from the counter passed to the constructor, before
 * the inherited handler runs.
 */
package com.ibm.support.feedback.ui.internal;

import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.ui.UIPreferences;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.text.NumberFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class EnabledFeedbackDialog extends AbstractFeedbackDialog {

	/**
	 * Passed to the activator to derive the names of both saved feedback files, so files from one
	 * dialog share a number.
	 */
	private long filenameCounter;
	private Text feedbackActionText;
	private Text feedbackEMailText;
	protected Button alwaysSubmitButton;
	protected Button alwaysSubmitSessionButton;
	/**
	 * Only changes the wording of the first line in the details area.
	 */
	private boolean deleteAfterProcessed;
	
	public EnabledFeedbackDialog(Shell parentShell, boolean deleteAfterProcessed, String detailedDescription, long feedbackCounter, File... files) {
		super(parentShell, detailedDescription, Messages.submitFilesDialogMessage, files);
		filenameCounter = feedbackCounter;
		this.deleteAfterProcessed = deleteAfterProcessed;
	}
	
	@Override
    protected void configureShell(Shell shell)
    {
	    super.configureShell(shell);
	    shell.setText(Messages.submitFilesDialogTitle);
    }
	
	/**
	 * The parent gets three columns with doubled horizontal spacing; the description rows span two
	 * of them and the feedback group fills the third, spanning three rows.
	 */
	@Override
	protected Control createContents(Composite parent) {
	    // create the top level composite for the dialog area
		initializeDialogUnits(parent);
		Point defaultSpacing= LayoutConstants.getSpacing();
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins())
       		.spacing(defaultSpacing.x*2, defaultSpacing.y).numColumns(3).applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		createDialogAndButtonArea(parent);
		return parent;
	}
    
	@Override
	protected Control createDialogArea(Composite parent) {
	    // create the dialog area
		Control dialogComposite= super.createDialogArea(parent);
		// create feedback area
		createFeedbackArea(parent);
		Dialog.applyDialogFont(parent);
		return dialogComposite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The details toggle is added only when a description exists, after the inherited buttons,
		// so it appears last in the bar.
		super.createButtonsForButtonBar(parent);
		if (description != null)
			detailsButton = createButton( parent, IDialogConstants.DETAILS_ID,
					IDialogConstants.SHOW_DETAILS_LABEL, false);
	}
	
	@Override
    protected void buttonPressed(int id)
    {
		// Everything here must run before super.buttonPressed, which for OK closes the dialog;
		// once the widgets are disposed, the text getters fall back to empty strings.
		if (id == IDialogConstants.OK_ID) {
			// Save users selections only if the user clicks OK
			UIPreferences.setSessionOverride(alwaysSubmitSessionButton.getSelection());
			// An unchecked box does not reset the mode, so clearing it here never turns prompting
			// back on.
			if (alwaysSubmitButton.getSelection()) {
				UIPreferences.setMode(UIPreferences.MODE_SEND_NO_PROMPT);
			}
			String emailAddress = feedbackEMailText.getText();
			if (emailAddress != null) {
				UIPreferences.setEMailAddress(emailAddress);
			}
			
			// save the 'optional' feedback action but only if the user clicks OK
			String action = getFeedbackActionText();
			// The optional file is skipped when the action text is empty, even if an e-mail
			// address was typed.
			if (!action.equals("")) {
				saveOptionalFeedbackFile();
			}
			// always save the product info file
			saveProductInfoFeedbackFile();
		}
        super.buttonPressed(id);
    }
	
	private final void createFeedbackArea(Composite parent) {

		Group feedbackGroup = new Group(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(feedbackGroup);
		// Spans one column and three rows so the group sits beside the description, separator and
		// check-box rows.
		GridDataFactory.fillDefaults().span(1, 3).grab(true, true).applyTo(feedbackGroup);
		feedbackGroup.setText(Messages.submitFilesOptionalFeedbackTitle);
		
		Label feedbackActionLabel = new Label(feedbackGroup, SWT.WRAP|SWT.HORIZONTAL);
		feedbackActionLabel.setText(Messages.submitFilesOptionalFeedbackDesc);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, false).applyTo(feedbackActionLabel);
		feedbackActionText = new Text(feedbackGroup, SWT.MULTI|SWT.WRAP|SWT.BORDER|SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(false,  true).hint(-1, convertHeightInCharsToPixels(4)).applyTo(feedbackActionText);

		Label feedbackEMailLabel = new Label(feedbackGroup, SWT.WRAP|SWT.HORIZONTAL);
		feedbackEMailLabel.setText(Messages.submitFilesOptionalFeedbackEmail);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, false).applyTo(feedbackEMailLabel);
		feedbackEMailText = new Text(feedbackGroup, SWT.SINGLE|SWT.BORDER);

		// The field is pre-filled with the last saved address; when none is stored it stays empty.
		String currentAddress = UIPreferences.getEMailAddress();
		if (currentAddress != null) {
			feedbackEMailText.setText(currentAddress);
		}
		GridDataFactory.fillDefaults().grab(false, false).hint(-1, convertHeightInCharsToPixels(1)).applyTo(feedbackEMailText);
	}

	@Override
	protected void createDescriptionArea(Composite parent) {
		// create message
		int originalWidth = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		
		if (hasPrefPageLink()) {
			Link submitDescriptionLink = new Link(parent, SWT.NONE);
            GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1).hint(originalWidth, SWT.DEFAULT).grab(true,true).applyTo(submitDescriptionLink);
			IPreferenceNode prefNode = getPreferenceNode();
			String descriptionWithPrefLabel = null;
			if (prefNode != null) {
				// Substitutes the preference node's label text for the {0} placeholder in the
				// description.
				descriptionWithPrefLabel = MessageFormat.format(description, prefNode.getLabelText());
			}
			else
				descriptionWithPrefLabel = description;
			submitDescriptionLink.setText(descriptionWithPrefLabel);
			submitDescriptionLink.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					if (event != null) {
						// For an SWT Link this is the clicked anchor's href, or its text when
						// there is no href, and it is used as the id of the preference page to
						// open.
						String preferenceId = event.text;
						if(preferenceId != null) {
							PreferenceDialog dialog =
								PreferencesUtil.createPreferenceDialogOn(
									parent.getShell(),
									preferenceId,
									new String[] { preferenceId },
									null// data
								);
							dialog.open(); 
						}
					}
				}
			});
		}
		else {
			Text requestDescriptionLabel = new Text(parent, SWT.MULTI|SWT.WRAP|SWT.READ_ONLY);
			if (description != null)
				requestDescriptionLabel.setText(description);
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1).hint(originalWidth, SWT.DEFAULT).grab(true,true).applyTo(requestDescriptionLabel);
		}

	    // add in a separator line
		Label separatorLabel = new Label(parent, SWT.SEPARATOR|SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().span(2, 1).grab(true,true).applyTo(separatorLabel);
		
		// insert a check box to allow the user to not be asked every time
		alwaysSubmitButton = new Button(parent, SWT.CHECK);
		alwaysSubmitButton.setText(Messages.preferenceAlways);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1).grab(true,false).applyTo(alwaysSubmitButton);

		// Set state based on current preference
		switch(UIPreferences.getMode()) {
			case UIPreferences.MODE_SEND_NO_PROMPT:
				alwaysSubmitButton.setSelection(true);
				break;
			default:
				alwaysSubmitButton.setSelection(false);
				break;
		}
		// Each click flips the other box's enabled state instead of reading this box's selection;
		// starting with both enabled, one click disables the other and a second click enables it
		// again.
		alwaysSubmitButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		    	alwaysSubmitSessionButton.setEnabled(!alwaysSubmitSessionButton.getEnabled());
		    }
		});
		
		alwaysSubmitSessionButton = new Button(parent, SWT.CHECK);
		alwaysSubmitSessionButton.setText(Messages.preferenceAlwaysPerSession);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1).grab(true,false).applyTo(alwaysSubmitSessionButton);
		// Set state based on current preference
		alwaysSubmitSessionButton.setSelection(UIPreferences.getSessionOverride());
		alwaysSubmitSessionButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent e) {
		    	alwaysSubmitButton.setEnabled(!alwaysSubmitButton.getEnabled());
		    }
		});
	}
	
	@Override
	protected final void createDetailsArea(Composite parent) {
		detailsSection = new ScrolledComposite(parent, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(convertWidthInCharsToPixels(40), SWT.DEFAULT).span(2, 1).applyTo(detailsSection);

		Composite detailsComposite = new Composite(detailsSection, SWT.NULL);
		GridLayoutFactory.fillDefaults().applyTo(detailsComposite);
		GridDataFactory.fillDefaults().grab(true,true).applyTo(detailsComposite);
		
		// Widest line in characters, starting with the delete message and raised by any longer
		// absolute path; it becomes the scroll area's minimum width.
		int maxStringLength = 0;
		
		Label deleteLabel = new Label(detailsComposite, SWT.NULL);
		StringBuffer deleteText = new StringBuffer();
		if (deleteAfterProcessed) {
			deleteText.append(Messages.submitFilesDetailsDeleteAfter);
			maxStringLength = Messages.submitFilesDetailsDeleteAfter.length();
		}
		else {
			deleteText.append(Messages.submitFilesDetailsDoNotDeleteAfter);
			maxStringLength = Messages.submitFilesDetailsDoNotDeleteAfter.length();
		}
		deleteText.append("  ");
		deleteText.append(Messages.submitFilesDetailsClickViewFilesContents);
		deleteLabel.setText(deleteText.toString());
		
		Label filesToSendLabel = new Label(detailsComposite, SWT.NULL);
		if(filesToSend.length == 1)
			filesToSendLabel.setText(Messages.submitFilesDetailsFile);
		else
			filesToSendLabel.setText(NLS.bind(Messages.submitFilesDetailsFiles, String.valueOf(filesToSend.length)));
		
		for(int i = 0; i < filesToSend.length; i++) {
			final String fileName = filesToSend[i].getAbsolutePath();
			
			int fileNameLength = filesToSend[i].getAbsolutePath().length();
			double fileSize = MementoHelper.bytesToKiloBytes(filesToSend[i].length(), 2);
			
			if ((fileNameLength) > maxStringLength)
				maxStringLength = fileNameLength;
			
			String linkText = Integer.toString(i+1);
			// Only the path sits inside the anchor, so only the path is clickable; the result
			// reads like "1: /path/file [size]".
			linkText += ": <a>"+fileName+"</a>";
			// The size is formatted with the default locale's NumberFormat.
			linkText += " ["+NLS.bind(Messages.submitFilesDetailsFileSize, NumberFormat.getInstance().format(fileSize))+"]";
			
			Link fileLink = new Link(detailsComposite, SWT.NULL);
			fileLink.setText(linkText);
			fileLink.setToolTipText(Messages.submitFilesDetailsClickViewFile);
			fileLink.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					openFile(fileName);
				}
			});
		}
		// Calculate the min height
		int minHeight = convertHeightInCharsToPixels(filesToSend.length + filesToSend.length/2 + 4);
		int minWidth  = convertWidthInCharsToPixels(maxStringLength);
		
		detailsSection.setMinHeight(minHeight);
		detailsSection.setMinWidth(minWidth);
		
		// The minimum sizes and expand flags make the scrolled composite show scroll bars only
		// when the viewport is smaller than those minimums.
		detailsSection.setContent(detailsComposite);
		detailsSection.setExpandHorizontal(true);
		detailsSection.setExpandVertical(true);
		Dialog.applyDialogFont(detailsSection);
	}
	
	private final void saveProductInfoFeedbackFile() {
		Memento memento = Memento.createWriteRoot("productInfo", null); //$NON-NLS-1$
		
		MementoHelper.addProductInfo(memento);
		
		MementoHelper.addVMDetails(memento);
		MementoHelper.addInstallManagerDetails(memento);
		MementoHelper.addEnvironmentDetails(memento);
		
		// Written on every OK, independent of the optional text fields.
		File file = UIFeedbackActivator.getDefault().getProductInfoFileName(filenameCounter);
		saveMementoToFile(memento, file);
	}
	
	private final void saveOptionalFeedbackFile() {
		Memento memento = Memento.createWriteRoot("feedback", null); //$NON-NLS-1$
		
		// save what the user is trying to do when they generated the feedback
		memento.put("action", getFeedbackActionText());
		// save the user's email in case they are ok with being contacted
		memento.put("contact", getFeedbackEMailText());
		
		File feedbackFile = UIFeedbackActivator.getDefault().getOptionalFeedbackFileName(filenameCounter);
		saveMementoToFile(memento, feedbackFile);
	}
	
	private final void saveMementoToFile(Memento memento, File file) {
		try {
			// Files.newOutputStream creates the file or truncates an existing one, and
			// try-with-resources closes the stream even if save throws.
			try (OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(file.toPath()))) {
				// UTF-8 for correct encoding of all languages
				memento.save(outputStream, "UTF-8"); //$NON-NLS-1$
			}
		}
		catch (Exception ex) {
			// Any failure is logged and not rethrown, so OK still goes on to close the dialog.
			IStatus errorStatus = new Status(IStatus.ERROR, UIFeedbackActivator.BUNDLE_NAME, ex.getMessage(), ex);
			UIFeedbackActivator.getDefault().getLog().log(errorStatus);
		}
	}
	protected Image getImage() {
		return getQuestionImage();
	}
	
	private final String getFeedbackActionText() {
		String result = null;
		if (feedbackActionText != null) {
			if (!feedbackActionText.isDisposed()) 
				result = feedbackActionText.getText();
		}
		// Returns an empty string when the widget was never created or is already disposed.
		return (result != null) ? result : "";
	}
	
	private final String getFeedbackEMailText() {
		String result = null;
		if (feedbackEMailText != null) {
			if (!feedbackEMailText.isDisposed()) 
				result = feedbackEMailText.getText();
		}
		return (result != null) ? result : "";
	}

}
