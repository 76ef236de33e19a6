package com.ibm.support.feedback.ui.internal;

import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.ui.UIPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;

public class FeedbackDialog extends IconAndMessageDialog {

	private Text feedbackActionText, feedbackEMailText;

	private Image questionImage;

	private Button detailsButton;
	protected Button alwaysSubmitButton;
	protected Button alwaysSubmitSessionButton;

	private final String description;
	private ScrolledComposite detailsSection;
	
	private File[] filesToSend;
	private boolean deleteAfterProcessed;
	private long filenameCounter;

	public FeedbackDialog(final Shell parentShell, final boolean deleteAfterProcessed, final String detailedDescription, 
			final long feedbackCounter, final File... files) {
		super(parentShell);

		this.description = detailedDescription;
		this.filesToSend = files;
		this.filenameCounter = feedbackCounter;
		this.deleteAfterProcessed = deleteAfterProcessed;
		this.message = Messages.submitFilesDialogMessage;
		this.questionImage = getQuestionImage();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);

		shell.setText(Messages.submitFilesDialogTitle);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createContents(final Composite parent) {

		// Must call this so layout data is initialized
		initializeDialogUnits(parent);

		final Point defaultSpacing = LayoutConstants.getSpacing();

		// Three columns give the feedback group its own column beside the two-column message and
		// description area.
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins())
				.spacing(defaultSpacing.x * 2, defaultSpacing.y).numColumns(3).applyTo(parent);

		/*
		 * Taking the inherited style GridDataFactory.fillDefaults().applyTo(parent);
		 * doesn't match the dialog, grab all available space
		 */

		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		createDialogAndButtonArea(parent);
		return parent;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		// The swt.widgets.Composite
		final Composite dialogComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(dialogComposite);
		GridDataFactory.fillDefaults().span(2, 1).hint(-1, -1).applyTo(dialogComposite);

		createMessageArea(dialogComposite);

		createDescriptionArea(dialogComposite);

		// Next row - Feedback area
		createFeedbackArea(parent);

		applyDialogFont(parent);

		return dialogComposite;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		super.createButtonsForButtonBar(parent);

		// Create the details button if we have 
		// something to show in the details section
		if (description != null) {
			detailsButton = createButton(parent, IDialogConstants.DETAILS_ID,
					IDialogConstants.SHOW_DETAILS_LABEL, false);
		}

	}

	@Override
	protected void buttonPressed(final int id) {
		if (id == IDialogConstants.DETAILS_ID) {
			toggleDetailsArea();
		} else {
			if (id == IDialogConstants.OK_ID) {
				
				// Store the per-session always submit choice
				UIPreferences.setSessionOverride(alwaysSubmitSessionButton.getSelection());

				// Store the always submit choice as the mode; unchecking it asks again
				if (alwaysSubmitButton.getSelection()) {
					UIPreferences.setMode(UIPreferences.MODE_SEND_NO_PROMPT);
				} else if (UIPreferences.getMode() == UIPreferences.MODE_SEND_NO_PROMPT) {
					UIPreferences.setMode(UIPreferences.MODE_ALWAYS_PROMPT);
				}

				// Save the e-mail address entered
				final String emailAddress = feedbackEMailText.getText();
				if (emailAddress != null) {
					UIPreferences.setEMailAddress(emailAddress);
				}
				
				// If the user included some feedback info then save it 

				final String action = getFeedbackActionText();

				// The optional feedback file is written only when some action text was entered;
				// the product info file below is written on every OK.
				if (!action.equals("")) {
					saveOptionalFeedbackFile();
				}
				
				// Always write out a product data file
				
				saveProductInfoFeedbackFile();
			}

			// The parent handles OK and Cancel after the files are saved, so the widgets are still
			// alive when their text is read above.
			super.buttonPressed(id);
		}
	}

	/*
	 * Create the area used to accept optional feedback data from the user
	 *  - what they are doing
	 *  - e-mail
	 */
	private final void createFeedbackArea(final Composite parent) {

		final Group feedbackGroup = new Group(parent, SWT.NONE);

		GridLayoutFactory.fillDefaults().applyTo(feedbackGroup);
		GridDataFactory.fillDefaults().span(1, 3).grab(true, true).applyTo(feedbackGroup);
		feedbackGroup.setText(Messages.submitFilesOptionalFeedbackTitle);

		final Label feedbackActionLabel = new Label(feedbackGroup, (SWT.WRAP | SWT.HORIZONTAL));
		feedbackActionLabel.setText(Messages.submitFilesOptionalFeedbackDesc);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, false)
				.applyTo(feedbackActionLabel);

		feedbackActionText = new Text(feedbackGroup,
				SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);

		GridDataFactory.fillDefaults().grab(false, true).hint(-1, convertHeightInCharsToPixels(4))
				.applyTo(feedbackActionText);

		final Label feedbackEMailLabel = new Label(feedbackGroup, (SWT.WRAP | SWT.HORIZONTAL));
		feedbackEMailLabel.setText(Messages.submitFilesOptionalFeedbackEmail);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, false)
				.applyTo(feedbackEMailLabel);

		feedbackEMailText = new Text(feedbackGroup, SWT.SINGLE | SWT.BORDER);

		final String currentAddress = UIPreferences.getEMailAddress();
		if (currentAddress != null) {
			feedbackEMailText.setText(currentAddress);
		}

		GridDataFactory.fillDefaults().grab(false, false).hint(-1, convertHeightInCharsToPixels(1))
				.applyTo(feedbackEMailText);

	}

	/* 
	 * Create the description area for the dialog, followed by the
	 * always submit options.
	 */
	private void createDescriptionArea(final Composite parent) {

		// Width hint for the description
		final int originalWidth = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

		// A link is only detected by the literal text "<a href", so a description using a bare <a>
		// tag falls through to a plain Label and the markup is shown as text.
		if (hasPrefPageLink()) {

			final Link submitDescriptionLink = new Link(parent, SWT.NONE);

			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1)
					.hint(originalWidth, SWT.DEFAULT).grab(true, true)
					.applyTo(submitDescriptionLink);

			IPreferenceNode prefNode = null;
			String descriptionWithPrefLabel = null;
			
			prefNode = getPreferenceNode();
			
			if (prefNode != null) {
				// The description is used as a MessageFormat pattern here, so {0} is replaced by
				// the page label, and any single quote in the text is treated as an escape and
				// dropped rather than shown.
				descriptionWithPrefLabel = MessageFormat.format(description, prefNode.getLabelText());
			}
			
			/* Normal text (no preference page replacement) */
			else {
				descriptionWithPrefLabel = description;
			}
			
			/* Display the description with the preference page link */

			submitDescriptionLink.setText(descriptionWithPrefLabel);

			submitDescriptionLink.addListener(SWT.Selection, new Listener() {

				public void handleEvent(final Event event) {

					if (event != null) {

						// For a Link, event.text carries the href of the clicked anchor, which is
						// taken to be a preference page id and opened as the only page in the
						// dialog.
						final String preferenceId = event.text;
						if (preferenceId != null) {

							final PreferenceDialog dialog = PreferencesUtil
								.createPreferenceDialogOn(parent.getShell(), preferenceId, new String[] { preferenceId }, null);
							dialog.open();

						}
					}
				}
			});
		}

		else /* Normal text (no preference page link) */
		{
			final Label requestDescriptionLabel = new Label(parent, (SWT.WRAP));
			if (description != null) {
				requestDescriptionLabel.setText(description);
			}
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1)
					.hint(originalWidth, SWT.DEFAULT).grab(true, true).applyTo(requestDescriptionLabel);
		}

		// Separator

		final Label separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true)
				.applyTo(separatorLabel);

		// Always submit button

		alwaysSubmitButton = new Button(parent, SWT.CHECK);
		alwaysSubmitButton.setText(Messages.preferenceAlways);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1)
				.grab(true, false).applyTo(alwaysSubmitButton);

		/* Set initial value of preference button */
		switch (UIPreferences.getMode()) {
		case UIPreferences.MODE_SEND_NO_PROMPT: {
			alwaysSubmitButton.setSelection(true);

			break;
		}
		default: {
			alwaysSubmitButton.setSelection(false);
			break;
		}
		}

		alwaysSubmitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Each check box enables the other only while it is itself unchecked, so the
				// pair stays mutually exclusive.
				alwaysSubmitSessionButton.setEnabled(!alwaysSubmitButton.getSelection());
			}
		});

		alwaysSubmitSessionButton = new Button(parent, SWT.CHECK);
		alwaysSubmitSessionButton.setText(Messages.preferenceAlwaysPerSession);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1)
				.grab(true, false).applyTo(alwaysSubmitSessionButton);
		alwaysSubmitSessionButton.setSelection(UIPreferences.getSessionOverride());

		alwaysSubmitSessionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				alwaysSubmitButton.setEnabled(!alwaysSubmitSessionButton.getSelection());
			}
		});
	}

	/*
	 * Create the details area listing the files to send, each as a link
	 * that opens the file.
	 */
	private final void createDetailsArea(final Composite parent) {

		detailsSection = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);

		GridDataFactory.fillDefaults().grab(true, true).hint(convertWidthInCharsToPixels(40), SWT.DEFAULT)
				.span(2, 1).applyTo(detailsSection);

		final Composite detailsComposite = new Composite(detailsSection, SWT.NONE);

		GridLayoutFactory.fillDefaults().applyTo(detailsComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsComposite);

		// Length of the longest string shown, used for the minimum width
		int maxStringLength = 0;

		// Create the list of files
		// If it is one file just display File otherwise Files

		final Label deleteLabel = new Label(detailsComposite, SWT.NONE);

		final StringBuffer deleteText = new StringBuffer();
		
		if (deleteAfterProcessed) {
			deleteText.append(Messages.submitFilesDetailsDeleteAfter);
			maxStringLength = Messages.submitFilesDetailsDeleteAfter.length();
		} else {
			deleteText.append(Messages.submitFilesDetailsDoNotDeleteAfter);
			maxStringLength = Messages.submitFilesDetailsDoNotDeleteAfter.length();
		}
		deleteText.append("  ");
		deleteText.append(Messages.submitFilesDetailsClickViewFilesContents);
		deleteLabel.setText(deleteText.toString());
		
		
		final Label filesToSendLabel = new Label(detailsComposite, SWT.NONE);

		if (filesToSend.length == 1) {
			filesToSendLabel.setText(Messages.submitFilesDetailsFile);
		} else {
			filesToSendLabel.setText(NLS.bind(Messages.submitFilesDetailsFiles, String.valueOf(filesToSend.length)));
		}

		for (int i = 0; i < filesToSend.length; i++) {

			final String fileName = filesToSend[i].getAbsolutePath();

			final int fileNameLength = filesToSend[i].getAbsolutePath().length();
			
			// Sizes are converted to kilobytes with two places, then shown in the locale's number
			// format.
			final double fileSize = MementoHelper.bytesToKiloBytes(filesToSend[i].length(), 2); 

			if (fileNameLength > maxStringLength) {
				maxStringLength = fileNameLength;
			}

			String linkText = Integer.toString(i + 1);

			linkText += ": <a>" + fileName + "</a>";
			linkText += " [" + NLS.bind(Messages.submitFilesDetailsFileSize, NumberFormat.getInstance().format(fileSize)) + "]"; 
			
			final Link fileLink = new Link(detailsComposite, SWT.NONE);
			fileLink.setText(linkText);

			fileLink.setToolTipText(Messages.submitFilesDetailsClickViewFile);

			fileLink.addListener(SWT.Selection, new Listener() {

				public void handleEvent(final Event event) {
					// fileName is captured per iteration so each link opens its own file.
					openFile(fileName);
				}

			});

		}

		// Determine the height and width of the control.

		final int minHeight = convertHeightInCharsToPixels((filesToSend.length + (filesToSend.length / 2) + 4));
		// Width is driven by the longest of the delete message and the absolute file paths; the
		// file size suffix and index prefix are not counted.
		final int minWidth = convertWidthInCharsToPixels(maxStringLength);

		detailsSection.setMinHeight(minHeight);
		detailsSection.setMinWidth(minWidth);
		detailsSection.setContent(detailsComposite);
		detailsSection.setExpandHorizontal(true);
		detailsSection.setExpandVertical(true);

		applyDialogFont(detailsSection);
	}

	/*
	 * Write a feedback product info to disk.
	 * Capture:
	 * 	- Product information 
	 *  - Virtual Machine properties
	 *  - Capture Installation Manager details
	 *  - Capture Environment properties
	 */
	private final void saveProductInfoFeedbackFile() {

		// Create a feedback memento
		final Memento memento = Memento.createWriteRoot("productInfo", null);

		MementoHelper.addProductInfo(memento);

		MementoHelper.addVMDetails(memento);

		MementoHelper.addInstallManagerDetails(memento);

		MementoHelper.addEnvironmentDetails(memento);

		// The counter ties the product info and optional feedback files of one submission together
		// by name.
		final File file = UIFeedbackActivator.getDefault().getProductInfoFileName(filenameCounter);
		saveMementoToFile(memento, file);
	}

	/*
	 * When user enters optional feedback save what they entered.
	 */
	private final void saveOptionalFeedbackFile() {

		// Create a feedback memento
		final Memento memento = Memento.createWriteRoot("feedback", null);

		// Write out what the user is doing
		memento.put("action", getFeedbackActionText());
		// Write out the contact information
		memento.put("contact", getFeedbackEMailText());

		// Save it away
		final File feedbackFile = UIFeedbackActivator.getDefault().getOptionalFeedbackFileName(filenameCounter);
		saveMementoToFile(memento, feedbackFile);

	}

	private final void saveMementoToFile(final Memento memento, final File file) {

		FileOutputStream fileOutputStream = null;

		try {

			// false overwrites any existing file of the same name instead of appending.
			fileOutputStream = new FileOutputStream(file, false);

			// Save the memento into the file
			memento.save(fileOutputStream, "UTF-8"); //$NON-NLS-1$
		} catch (final Exception ex) {

			// Create a status from the exception
			final IStatus status = new Status(IStatus.ERROR, UIFeedbackActivator.BUNDLE_NAME,
					ex.getMessage(), ex);

			// Write out the status to the .log
			UIFeedbackActivator.getDefault().getLog().log(status);
		} finally {

			if (fileOutputStream != null) {
				try {
					// Closed in finally so the stream is released whether or not the save failed.
					fileOutputStream.close();
				} catch (final IOException e) {
					final IStatus status = new Status(IStatus.ERROR, UIFeedbackActivator.BUNDLE_NAME,
							e.getMessage(), e);

					// Write out the status to the .log
					UIFeedbackActivator.getDefault().getLog().log(status);
				}
			}
		}
	}

	protected void openFile(final String pathToFile) {

		final IPath filePath = Path.fromOSString(pathToFile);
		IWorkbenchPage page = null;

		final IFileStore fileStore = EFS.getLocalFileSystem().getStore(filePath);

		// If there is no file store, skip and carry on
		if (fileStore.fetchInfo().isDirectory() || (!fileStore.fetchInfo().exists())) {

		} else {

			final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			page = window.getActivePage();
		}

		if (page != null) {
			try {
				IDE.openEditorOnFileStore(page, fileStore);
			} catch (final PartInitException partInitEx) {
				UIFeedbackActivator.getDefault().getLog().log(partInitEx.getStatus());
			}
		}
	}

	/**
	 * Determine if this dialog contains a link to a preference page or not.
	 * 
	 * @return <code>true</code> if contains a link, otherwise; <code>false</code>
	 */
	private final boolean hasPrefPageLink() {

		/* There is only a link if the description contains an <a href... */
		boolean hasPrefPageLink = false;

		if (description != null) {
			hasPrefPageLink = description.contains("<a href");
		}

		return hasPrefPageLink;
	}

	/**
	 * Get the preference node id for the link to the preference page. The id is that part of the description in between the quote marks. An example here would be -
	 * "com.ibm.support.feedback.ui.submit"
	 * 
	 * @return The preference node id or <code>null</code> if it can't be determined
	 */

	private final String getPreferenceNodeId() {

		String prefId = null;

		// The id is everything between the first and the last double quote in the description, so
		// a description quoting any other text besides the page id yields a wrong id. With only
		// one quote mark the start and end coincide and the result is an empty string.
		final int startIndex = description.indexOf('\"');
		final int endIndex = description.lastIndexOf('\"');

		if ((startIndex != -1) && (endIndex != -1)) {

			prefId = description.substring(startIndex + 1, endIndex);

		}

		return prefId;
	}

	/**
	 * Get the preference node from the id parsed out of the description text.
	 * 
	 * @return The preference node or <code>null</code> if it can't be found.
	 */

	private final IPreferenceNode getPreferenceNode() {

		IPreferenceNode result = null;

		final String pageId = getPreferenceNodeId();

		// Nodes are searched in pre-order so nested pages are found as well as top-level ones.
		if (pageId != null) {
			@SuppressWarnings("rawtypes")
			final Iterator prefNodeIterator = PlatformUI.getWorkbench().getPreferenceManager()
					.getElements(PreferenceManager.PRE_ORDER).iterator();

			while (prefNodeIterator.hasNext()) {
				final IPreferenceNode next = (IPreferenceNode) prefNodeIterator.next();

				if (pageId.equals(next.getId())) {
					result = next;
					break;
				}
			}
		}

		return result;
	}

	private void toggleDetailsArea() {

		final Shell shell = getShell();
		// Sizes are taken before toggling so the height change can be measured.
		final Point windowSize = shell.getSize();
		final Point originalSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);

		// The details section is created on demand and disposed when hidden, so a null field means
		// the section is currently closed.
		if (detailsSection != null) {
			detailsSection.dispose();
			detailsSection = null;
			detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);

		} else {
			// The details are added to the top-level contents composite, which uses the
			// three-column grid set in createContents.
			createDetailsArea((Composite) getContents());
			detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
			getContents().getShell().layout();
		}

		final Point newSize = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Only the height changes, by the difference in preferred height, so a width the user has
		// set by resizing is kept.
		shell.setSize(new Point(windowSize.x, windowSize.y + (newSize.y - originalSize.y)));

	}

	@Override
	protected Image getImage() {
		return questionImage;
	}
	
	private final String getFeedbackActionText() {
		
		String result = null;
		
		if ((feedbackActionText != null) && !feedbackActionText.isDisposed()) {
			result = feedbackActionText.getText();
		}
		
		// Returns an empty string when the widget is gone or unset, so callers can compare without
		// a null check.
		return (result != null) ? result : ""; //$NON-NLS-1$
	}

	private final String getFeedbackEMailText() {
		
		String result = null;
		
		if ((feedbackEMailText != null) && !feedbackEMailText.isDisposed()) {
			result = feedbackEMailText.getText();
		}
		
		// Same empty-string fallback as the action text, so the "contact" entry is never null.
		return (result != null) ? result : ""; //$NON-NLS-1$
	}
}
