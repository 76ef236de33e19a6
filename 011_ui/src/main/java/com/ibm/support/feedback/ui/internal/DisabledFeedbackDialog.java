/*
 * Informational dialog saying feedback is disabled, with an OK button and, when a description is
 * given, a details button listing the files involved. The description area shows a separator and
 * then either a link text with the preference page label put in for {0}, whose anchors open a
 * preference dialog, or read-only wrapped text. The details area is a scrolled list of numbered
 * file links with their sizes; clicking one opens that file in an editor.
 */
package com.ibm.support.feedback.ui.internal;

import java.io.File;
import java.text.MessageFormat;
import java.text.NumberFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class DisabledFeedbackDialog extends AbstractFeedbackDialog {

	public DisabledFeedbackDialog(final Shell parentShell, final String detailedDescription, final File... files) {
		super(parentShell, detailedDescription, Messages.disabledFeedbackDialogMessage, files);
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.disabledFeedbackDialogTitle);
	}

	@Override
	protected Image getImage() {
		return getInfoImage();
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		// Without a description detailsButton stays null and no details button exists to press.
		if (description != null)
			detailsButton = createButton(parent, IDialogConstants.DETAILS_ID, IDialogConstants.SHOW_DETAILS_LABEL, false);
	}

	@Override
	protected final void createDescriptionArea(final Composite parent) {

		final Label separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(separatorLabel);

		// Shell width before the description is added; used as a width hint so long text wraps
		// instead of widening the dialog.
		final int originalWidth = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT).x;

		if (hasPrefPageLink()) {

			final Link submitDescriptionLink = new Link(parent, SWT.NONE);
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1).hint(originalWidth, SWT.DEFAULT)
					.grab(true, true).applyTo(submitDescriptionLink);

			final IPreferenceNode prefNode = getPreferenceNode();
			String descriptionWithPrefLabel = null;
			// MessageFormat puts the page label in for {0}; it also treats single quotes and
			// braces in the description as format syntax. Without a node the raw text is shown,
			// {0} included.
			if (prefNode != null)
				descriptionWithPrefLabel = MessageFormat.format(description, prefNode.getLabelText());
			else
				descriptionWithPrefLabel = description;

			submitDescriptionLink.setText(descriptionWithPrefLabel);
			submitDescriptionLink.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(final Event event) {
					if (event != null) {
						// For a Link, event.text is the clicked anchor's href, or its text when it
						// has none; it is used as the page id and as the only page shown.
						final String preferenceId = event.text;
						if (preferenceId != null) {
							final PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(parent.getShell(),
									preferenceId, new String[] { preferenceId }, null);
							dialog.open();
						}
					}
				}

			});

		} else {
			final Text requestDescriptionLabel = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
			// Without a description the text stays empty.
			if (description != null)
				requestDescriptionLabel.setText(description);
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).span(2, 1).hint(originalWidth, SWT.DEFAULT)
					.grab(true, true).applyTo(requestDescriptionLabel);
		}

	}

	@Override
	protected final void createDetailsArea(final Composite parent) {
		detailsSection = new ScrolledComposite(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(convertWidthInCharsToPixels(40), SWT.DEFAULT).span(2, 1)
				.applyTo(detailsSection);

		final Composite detailsComposite = new Composite(detailsSection, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(detailsComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(detailsComposite);

		int maxStringLength = 0;

		final Label deleteLabel = new Label(detailsComposite, SWT.NONE);
		deleteLabel.setText(Messages.submitFilesDetailsClickViewFilesContents);

		String linkText;
		int fileNameLength;
		double fileSize;
		for (int i = 0; i < filesToSend.length; i++) {
			// Final local so each listener captures the path of its own iteration.
			final String fileName = filesToSend[i].getAbsolutePath();
			fileNameLength = filesToSend[i].getAbsolutePath().length();
			// Converted with a precision argument of 2, then formatted for the default locale.
			fileSize = MementoHelper.bytesToKiloBytes(filesToSend[i].length(), 2);

			if (fileNameLength > maxStringLength)
				maxStringLength = fileNameLength;

			// Builds e.g. 1: <a>/tmp/a.log</a> [size text], numbered from 1; the anchor has no
			// href, and a click goes to the listener below.
			linkText = Integer.toString(i + 1);
			linkText += ": <a>" //$NON-NLS-1$
					+ fileName + "</a>"; //$NON-NLS-1$
			linkText += " [" //$NON-NLS-1$
					+ NLS.bind(Messages.submitFilesDetailsFileSize, NumberFormat.getInstance().format(fileSize))
					+ "]"; //$NON-NLS-1$

			final Link fileLink = new Link(detailsComposite, SWT.NONE);
			fileLink.setText(linkText);
			fileLink.setToolTipText(Messages.submitFilesDetailsClickViewFile);
			fileLink.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(final Event event) {
					openFile(fileName);
				}
			});
		}

		// One row per file, plus half as many again (integer division), plus 4; e.g. 3 files give
		// 3 + 1 + 4 = 8 rows. Width fits the longest path.
		final int minHeight = convertHeightInCharsToPixels(filesToSend.length + (filesToSend.length / 2) + 4);
		final int minWidth = convertWidthInCharsToPixels(maxStringLength);

		detailsSection.setMinHeight(minHeight);
		detailsSection.setMinWidth(minWidth);
		// With both expand flags set the content fills the viewport, and scrollbars appear only
		// when the viewport is smaller than these minimums.
		detailsSection.setContent(detailsComposite);
		detailsSection.setExpandHorizontal(true);
		detailsSection.setExpandVertical(true);

		Dialog.applyDialogFont(detailsSection);
	}
}
