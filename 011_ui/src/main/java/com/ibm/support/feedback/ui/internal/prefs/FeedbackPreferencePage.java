package com.ibm.support.feedback.ui.internal.prefs;

import com.ibm.support.feedback.core.internal.config.FeedbackConfig;
import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.ui.internal.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferenceLinkArea;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

/**
 * Preference page that hosts the feedback and advanced tabs and forwards the page lifecycle calls
 * to each of them.
 */
public class FeedbackPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Construct the feedback preference page.
	 */
	public FeedbackPreferencePage() {
		super();
	}

	/**
	 * Initialize the page.
	 */
	public void init(final IWorkbench workbench) {
		// The configuration is read once when the page is initialised, and every tab reads it
		// through getConfiguration.
		this.configuration = FeedbackConfigHandler.getInstance().getConfiguration();
	}

	/**
	 * Reset the state of the page to default values.
	 */
	protected void performDefaults() {
		// tabs stays null until createContents has run, so the lifecycle calls must handle a page
		// that was never shown.
		if (tabs != null) {
			for (int i=0; i < tabs.length; i++) {
				tabs[i].performDefaults();
			}
		}
		
		super.performDefaults();
	}

	/**
	 * Persist the values in the page to the preference store.
	 */
	public boolean performOk() {
		boolean result = super.performOk();
		
		if (tabs != null) {
			for (int i=0; i < tabs.length; i++) {
				// Every tab's performOk is called even after one returns false, and the results
				// are combined with AND.
				result &= tabs[i].performOk();
			}
			return result;
		} else {
			return result;
		}
	
	}
	
	public boolean performCancel() {
		// This calls super.performOk rather than super.performCancel, and each tab's performCancel
		// result is then combined with it.
		boolean result = super.performOk();
		
		if (tabs != null) {
			for (int i=0; i < tabs.length; i++) {
				result &= tabs[i].performCancel();
			}
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * Create the contents of the preference page (populate the SWT controls).
	 */
	protected Control createContents(final Composite parent) {
		final Composite preferenceComposite = new Composite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().applyTo(preferenceComposite);
		GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.applyTo(preferenceComposite);

		createLinkToProxy(preferenceComposite);
		final TabFolder tabFolder = new TabFolder(preferenceComposite, SWT.TOP);
		GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.applyTo(tabFolder);
		
		// Create the feedback tab page...
		final FeedbackTab feedbackTab = new FeedbackTab(this, tabFolder, Messages.preferenceFeedbackTabTitle, 0);
		feedbackTab.createContents();
		
		// Create the advanced tab page...
		final AdvancedTab advancedTab = new AdvancedTab(this, tabFolder, Messages.preferenceAdvancedTabTitle, 1);
		advancedTab.createContents();
		
		// tabs is assigned only after both tabs are built, so performDefaults and performOk never
		// see a tab that is only half created.
		tabs = new PreferencePageTab[] { feedbackTab, advancedTab };
		
		tabFolder.setSelection(0);
		
		Dialog.applyDialogFont(tabFolder);
		return tabFolder;
	}
	
	/**
	 * Create a link to the network preference page for setting a proxy.
	 */
	private void createLinkToProxy(final Composite preferenceComposite) {		
		// The link opens the workbench network preference page. getContainer must be an
		// IWorkbenchPreferenceContainer, or the cast fails.
		final PreferenceLinkArea contentTypeArea = new PreferenceLinkArea(preferenceComposite, SWT.NULL, "org.eclipse.ui.net.NetPreferences", Messages.preferenceLinkToProxy,
				(IWorkbenchPreferenceContainer) getContainer(),
				null);
		GridDataFactory.fillDefaults().applyTo(contentTypeArea.getControl());
	}
	
	protected final FeedbackConfig getConfiguration() {
		return configuration;
	}
	
	/** The tabs that contain the configurable details of a page */
	private PreferencePageTab[] tabs = null;
	/** The configuration being displayed on the page */
	private FeedbackConfig configuration = null;
}
