package com.ibm.support.feedback.ui.internal.prefs;

import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.config.FeedbackConfig;
import com.ibm.support.feedback.core.internal.config.FeedbackConfigHandler;
import com.ibm.support.feedback.core.internal.config.adapter.FTPAdapter;
import com.ibm.support.feedback.core.internal.config.adapter.ServerAdapter;
import com.ibm.support.feedback.core.internal.retrieval.HTTPHandler;
import com.ibm.support.feedback.ui.internal.Messages;
import com.ibm.support.feedback.ui.internal.UIFeedbackActivator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * The advanced tab page of the
 * {@link FeedbackPreferencePage}.
 */
public class AdvancedTab extends PreferencePageTab {
	
	/**
	 * Construct the advanced tab page.
	 */
	public AdvancedTab(final FeedbackPreferencePage parent, TabFolder masterFolder, String pageName, int tabOrder) {
		super(parent, masterFolder, pageName, tabOrder);
	}

	/**
	 * Reset the page to the default values; OK stores them
	 * in the preference store.
	 */
	public void performDefaults() {
		refreshConfigurationData();
		// Show the transfer mode PASSIVE
		// ONLY where the FTP section is shown.
		if (ftpActiveTransferType != null) {
			ftpActiveTransferType.setSelection(false);
			ftpPassiveTransferType.setSelection(true);
		}
		
		// These defaults of 15 seconds sit inside the spinners' 10..360 range.
		configReadTimeoutSpinner.setSelection(Preferences.DEFAULT_CONFIG_FILE_READ_TIMEOUT);
		configConnectTimeoutSpinner.setSelection(Preferences.DEFAULT_CONFIG_FILE_CONNECT_TIMEOUT);
	}

	/**
	 * Persist the contents of the page to the preference store.
	 */
	public boolean performOk() {
		// Get the selected FTP transfer type
		// ONLY if the remote configuration is not disabled as it would be shown 
		// ONLY if remote configuration is enabled.
		if (getParent().getConfiguration().isEnabled() && ftpActiveTransferType != null) {
			if (ftpActiveTransferType.getSelection()) {
				Preferences.setFTPTransferMode(Preferences.FTP_MODE_ACTIVE);
			} else {
				Preferences.setFTPTransferMode(Preferences.FTP_MODE_PASSIVE);
			}
		}
		
		Preferences.setConfigFileReadTimeout(configReadTimeoutSpinner.getSelection());
		Preferences.setConfigFileConnectTimeout(configConnectTimeoutSpinner.getSelection());
		
		return true;
	}

	protected int getNumberColumns() {
		return 2;
	}
	
	/**
	 * Populate the page contents.
	 * 
	 * This displays the current configuration and the offers the
	 * user to download a new copy.
	 */
	protected void createContents() {
		createConfigSettingsGroup();
		createTransferSettingsGroup();
		createErrorReportDetailsSection();
		
		refreshConfigurationData();
	}
	
	/**
	 * Create the section which contains the config file settings.
	 */
	private final void createConfigSettingsGroup() {
		final FeedbackConfig config = getParent().getConfiguration();
		
		// The main config file group...
		final Group configFileSection = new Group(getPage(), SWT.NULL);
		configFileSection.setText(Messages.preferenceConfigFileGroup);
		configFileSection.setToolTipText(Messages.preferenceConfigFileGroupToolTip);
		GridLayoutFactory
				.fillDefaults()
				.numColumns(2)
				.applyTo(configFileSection);
		GridDataFactory
				.fillDefaults()
				.span(2, 1)
				.grab(true, false)
				.applyTo(configFileSection);
		
		createConfigFileSettingsSection(configFileSection, config);
	}

	/**
	 * Create the file configuration section.
	 * 
	 * This just displays the name, last update date and a button to download the
	 * configuration file.
	 */
	private final void createConfigFileSettingsSection(final Group parent, final FeedbackConfig config) {
		// Create spinner for connection timeout
		final Label configConnectTimeoutLabel = new Label(parent, SWT.NULL);
		configConnectTimeoutLabel.setText(Messages.preferenceConfigFileConnectTimeout);
		GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.applyTo(configConnectTimeoutLabel);
		this.configConnectTimeoutSpinner = new Spinner(parent, SWT.BORDER);
		// Arguments are selection, minimum 10, maximum 360 seconds (6 * 60), no decimal digits,
		// step 1 and page step 10. A stored value outside 10..360 is clamped by the spinner.
		this.configConnectTimeoutSpinner.setValues(
				Preferences.getConfigFileConnectTimeout(), 
				10, 
				6 * 60, 
				0, 
				1, 
				10);
		GridDataFactory.fillDefaults().applyTo(this.configConnectTimeoutSpinner);
		
		// Create spinner for data read timeout
		final Label configReadTimeoutLabel = new Label(parent, SWT.NULL);
		configReadTimeoutLabel.setText(Messages.preferenceConfigFileReadTimeout);
		GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.applyTo(configReadTimeoutLabel);
		this.configReadTimeoutSpinner = new Spinner(parent, SWT.BORDER);
		this.configReadTimeoutSpinner.setValues(
				Preferences.getConfigFileReadTimeout(), 
				10,
				6 * 60,
				0,
				1,
				10);
		GridDataFactory.fillDefaults().applyTo(this.configReadTimeoutSpinner);
		
		final Label localLocationLabel = new Label(parent, SWT.NULL);
		final File localFile = config.getConfigurationFile();
		final String shortenedLocalPath = getShortenPath(localFile);
		localLocationLabel.setText(NLS.bind(Messages.preferenceConfigFileLocalLocationLabel, shortenedLocalPath));
		localLocationLabel.setToolTipText(localFile.getAbsolutePath());
		GridDataFactory
				.fillDefaults()
				.span(2, 1)
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.applyTo(localLocationLabel);
		
		final URI remoteURI = FeedbackConfigHandler.getInstance().getConfigFileURI();
		// A null URI becomes an empty string, so the file name below is empty rather than
		// throwing.
		final String remoteURIString = !(remoteURI != null)? "" : remoteURI.toString();
		// lastIndexOf returns -1 when there is no '/', so the substring starts at 0 and the whole
		// string is used as the file name.
		final String fileName = remoteURIString.substring(remoteURIString.lastIndexOf('/')+1, 
				remoteURIString.length());
		final Link remoteLocationLabel = new Link(parent, SWT.NULL);
		remoteLocationLabel.setText(NLS.bind(Messages.preferenceConfigFileRemoteLocationLabel, fileName));
		// The link is only clickable when a remote URI exists; otherwise it just shows the empty
		// name.
		if ((remoteURI != null)) {
			remoteLocationLabel.addListener(SWT.Selection, new Listener() {
				
				public void handleEvent(Event event) {
					final IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					IWebBrowser browser;
					try {
						browser = browserSupport.createBrowser(
								IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR,
								null,
								null,
								null);
					
						// toURL throws MalformedURLException for URIs with no URL handler. That
						// error and a browser creation failure are logged, not shown to the user.
						browser.openURL(remoteURI.toURL());
					} catch (final MalformedURLException malformedURLEx) {
						final IStatus errorStatus = new Status(IStatus.ERROR, UIFeedbackActivator.BUNDLE_NAME, malformedURLEx.getMessage(), malformedURLEx);
						UIFeedbackActivator.getDefault().getLog().log(errorStatus);
					} catch (final PartInitException partInitEx) {
						final IStatus errorStatus = new Status(IStatus.ERROR, UIFeedbackActivator.BUNDLE_NAME, partInitEx.getMessage(), partInitEx);
						UIFeedbackActivator.getDefault().getLog().log(errorStatus);
					}
				}
			});
		}
		
		remoteLocationLabel.setToolTipText(remoteURIString);
		GridDataFactory
				.fillDefaults()
				.span(2, 1)
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.applyTo(remoteLocationLabel);
		
		configFileLastUpdateLabel = new Label(parent, SWT.NULL);
		GridDataFactory
				.fillDefaults()
				.span(2, 1)
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.applyTo(configFileLastUpdateLabel);
		
		final Button downloadConfigFileButton = new Button(parent, SWT.PUSH);
		downloadConfigFileButton.setText(Messages.preferenceConfigFileRetrieveLabel);
		
		downloadConfigFileButton.addSelectionListener(new SelectionAdapter() {
			// The order matters here. The transfer group is rebuilt first because the downloaded
			// configuration may change whether an adapter section exists. Then values are
			// refreshed into the new widgets, and the group is laid out again.
			public void widgetSelected(final SelectionEvent e) {
				downloadFile(config.getConfigurationFile());
				
				recreateTransferSettingsGroup();
				refreshConfigurationData();
				transferSection.layout();
			}
		});
		GridDataFactory
				.fillDefaults()
				.span(2, 1)
				.align(SWT.BEGINNING, SWT.FILL)
				.grab(false, false)
				.applyTo(downloadConfigFileButton);
	}

	/**
	 * Get a shortened version of the path passed into this method.
	 * @param file The file whose path is to be shortened
	 * @return A shortened version of the path passed in
	 */
	private final String getShortenPath(final File file) {
		String filePath = file.getAbsolutePath();
		final boolean shorten = filePath.length() > CHARS_PER_STRING_THRESHOLD;
		
		if (shorten) {

			// File.separator is quoted because on Windows the backslash separator would otherwise
			// be read as a regex escape.
			final String[] tokens = filePath.split(Pattern.quote(File.separator));
			final StringBuilder newPath = new StringBuilder();
			int newPathLength = 0;
			
			// Room left for directory segments once the file name is reserved. Example: a
			// 20-character name gives 60 - 20 = 40.
			final int maxLength = CHARS_PER_STRING_THRESHOLD - file.getName().length();
			boolean lengthInConstraint = true;
			
			// Add the folder names to the path until the new length causes
			// us to go over the CHARS_PER_STRING_THRESHOLD
			// Note: This will never add the last segment (the file name)
			for (int i=0; (i < tokens.length) && lengthInConstraint; i++) {
				// The trailing separator is not counted in this test but is added to newPathLength
				// below, so the running length can overshoot maxLength by one separator. The scan
				// stops at the first segment that does not fit, so only a leading prefix of the
				// path is kept, never a later segment.
				final int newLength = newPathLength + tokens[i].length();
				if (newLength <= maxLength) {
					newPath.append(tokens[i]);
					newPath.append(File.separator);
					newPathLength += tokens[i].length() + 1;
				} else {
					lengthInConstraint = false;
				}
			}
			
			// Build the output string
			newPath.append(REPLACEMENT_TEXT).append(File.separator).append(file.getName());
			filePath = newPath.toString();
		}
		
		return filePath;
	}

	/**
	 * Download the configuration file to the location specified.
	 */
	protected final void downloadFile(final File localConfigFile) {
		// Spinner values are seconds. The largest, 360, is 360000 ms, which fits in an int after
		// the cast.
		final int connectTimeout = (int)TimeUnit.SECONDS.toMillis(configConnectTimeoutSpinner.getSelection());
		final int readTimeout = (int)TimeUnit.SECONDS.toMillis(configReadTimeoutSpinner.getSelection());
		
		try {
			final URI configFileURL = FeedbackConfigHandler.getInstance().getConfigFileURI();
			HTTPHandler.download(localConfigFile, configFileURL, connectTimeout, readTimeout, 
					new NullProgressMonitor());
			
			// Reset any error message...
			getParent().setErrorMessage(null);
			Preferences.setLastModifiedDateFile(localConfigFile, System.currentTimeMillis());
		} catch (UnknownHostException ex) {
			// UnknownHostException is caught first to add a "Unknown host" prefix; every other
			// failure shows only its own message.
			getParent().setErrorMessage("Unknown host: " + ex.getLocalizedMessage());
			FeedbackActivator.getInstance().logException(2, ex);
			
		} catch (Exception ex) {
			getParent().setErrorMessage(ex.getLocalizedMessage());
			FeedbackActivator.getInstance().logException(2, ex);
		}
	}
	
	/**
	 * Refresh the data as seen in the group detailing the transfer configuration.
	 */
	protected final void refreshConfigurationData() {
		refreshLastUpdateValue();
		refreshFTPAdapterValues();
		refreshEmptyAdapterSection();
	}
	
	/**
	 * Refresh the last update value. Used for when the config file is downloaded.
	 */
	protected final void refreshLastUpdateValue() {
		final String newUpdateValue = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(Preferences.getLastModifiedForFile(getParent().getConfiguration().getConfigurationFile()));
		this.configFileLastUpdateLabel.setText(NLS.bind(Messages.preferenceConfigFileLastUpdateLabel, newUpdateValue));
	}
	
	/**
	 * Create the section for defining transfer settings.
	 */
	private final void createTransferSettingsGroup() {
		final FeedbackConfig config = getParent().getConfiguration();
		
		this.transferSection = new Group(getPage(), SWT.NULL);
		transferSection.setText(Messages.preferenceTransferGroup);
		transferSection.setToolTipText(Messages.preferenceTransferGroupToolTip);
		transferSection.setEnabled(config.isEnabled());
		GridLayoutFactory.fillDefaults().applyTo(transferSection);
		GridDataFactory
				.fillDefaults()
				.span(2, 1)
				.grab(true, false)
				.applyTo(transferSection);
		
		createServerAdapterSettings();
	}

	/**
	 * Recreate the group. This only disposes the inner stuff and recreate it.
	 */
	protected final void recreateTransferSettingsGroup() {
		
		for (Control child : transferSection.getChildren()) {
			child.dispose();
		}
		// The rebuilt section sets again the fields of the one it shows.
		transferTypeLabel = null;
		ftpActiveTransferType = null;
		disabledAdapterSectionLabel = null;
		
		createServerAdapterSettings();
	}

	/**
	 * Create the server adapter settings section.
	 */
	private final void createServerAdapterSettings() {
		final Composite settings = new Composite(this.transferSection, SWT.NULL);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(settings);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(settings);
		
		final FeedbackConfig config = getParent().getConfiguration();
		final ServerAdapter transferAdapter = config.getAdapter();
		if ((transferAdapter != null) && config.isEnabled()) {
			// Every adapter type falls to the default branch. refreshFTPAdapterValues casts the
			// adapter to FTPAdapter.
			switch (transferAdapter.getType()) {
				// Every adapter type is currently shown as an FTP adapter
				default: {
					createFTPAdapterSection(settings);
					break;
				}
			}
		} else {
			createEmptyAdapterSection(settings);
		}
	}

	/**
	 * Create the section that displays the FTP adapter information and allows
	 * the FTP transfer mode to be set.
	 */
	private final void createFTPAdapterSection(final Composite parent) {
		transferTypeLabel = new Label(parent, SWT.NULL);
		transferTypeLabel.setText(NLS.bind(Messages.preferenceTransferType, Messages.preferenceTransferFTPAdapter));
		GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.span(3, 1)
				.applyTo(transferTypeLabel);
		
		transferHostLabel = new Label(parent, SWT.WRAP);
		GridDataFactory
				.fillDefaults()
				.span(3, 1)
				.align(SWT.FILL, SWT.CENTER)
				.applyTo(transferHostLabel);
		
		transferPortLabel = new Label(parent, SWT.WRAP);
		GridDataFactory
				.fillDefaults()
				.span(3, 1)
				.align(SWT.FILL, SWT.CENTER)
				.applyTo(transferPortLabel);
		
		transferFTPTypeLabel = new Label(parent, SWT.WRAP);
		transferFTPTypeLabel.setText(Messages.preferenceTransferFTPType);
		GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.applyTo(transferFTPTypeLabel);
		this.ftpActiveTransferType = new Button(parent, SWT.RADIO);
		this.ftpActiveTransferType.setText(Messages.preferenceTransferFTPTypeActive);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(ftpActiveTransferType);
		this.ftpPassiveTransferType = new Button(parent, SWT.RADIO);
		this.ftpPassiveTransferType.setText(Messages.preferenceTransferFTPTypePassive);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(ftpPassiveTransferType);
	}

	/**
	 * Refresh the values as displayed on the FTP labels.
	 */
	private final void refreshFTPAdapterValues() {
		
		// A null label means the FTP section was never built, for example when the configuration
		// is disabled or has no adapter.
		if (transferTypeLabel != null) {
			final FeedbackConfig config = getParent().getConfiguration();
			
			transferTypeLabel.setEnabled(config.isEnabled());
			transferHostLabel.setEnabled(config.isEnabled());
			transferPortLabel.setEnabled(config.isEnabled());
			transferFTPTypeLabel.setEnabled(config.isEnabled());
			ftpPassiveTransferType.setEnabled(config.isEnabled());
			ftpActiveTransferType.setEnabled(config.isEnabled());
			final String ftpAddress = ((FTPAdapter)config.getAdapter()).getFTPAddress();
			transferHostLabel.setText(NLS.bind(Messages.preferenceTransferAddress, ftpAddress));
			
			final String ftpPort = String.valueOf(((FTPAdapter)config.getAdapter()).getFTPPort());
			transferPortLabel.setText(NLS.bind(Messages.preferenceTransferPort, ftpPort));
			
			int mode = Preferences.getFTPTransferMode();
			// Any mode other than 0, including unknown values, selects passive.
			switch (mode) {
				case Preferences.FTP_MODE_ACTIVE: {
					this.ftpActiveTransferType.setSelection(true);
					this.ftpPassiveTransferType.setSelection(false);
					break;
				}
				
				default:
				case Preferences.FTP_MODE_PASSIVE: {
					this.ftpActiveTransferType.setSelection(false);
					this.ftpPassiveTransferType.setSelection(true);
					break;
				}
			}
		}
	}
	
	/**
	 * Create the section for displaying an empty adapter setup. This is used
	 * when no adapter is defined or the configuration is disabled.
	 */
	private final void createEmptyAdapterSection(final Composite parent) {
		disabledAdapterSectionLabel = new Label(parent, SWT.NULL);
		disabledAdapterSectionLabel.setText(Messages.preferenceTransferServiceDisabled);
		GridDataFactory
			.fillDefaults()
			.align(SWT.FILL, SWT.CENTER)
			.applyTo(disabledAdapterSectionLabel);
	}
	
	protected final void refreshEmptyAdapterSection() {
		// The label exists only when the empty adapter section was created.
		if (disabledAdapterSectionLabel != null) {
			final FeedbackConfig config = getParent().getConfiguration();
			disabledAdapterSectionLabel.setEnabled(config.isEnabled());
		}
	}

	/**
	 * Create the error report section.
	 */
	private final void createErrorReportDetailsSection() {
		final FeedbackConfig config = getParent().getConfiguration();
		
		// The error report group...
		final Group errorReportSection = new Group(getPage(), SWT.NULL);
		errorReportSection.setText(Messages.preferenceErrorReportGroup);
		errorReportSection.setToolTipText(Messages.preferenceErrorReportGroupTooltip);
		errorReportSection.setEnabled(config.isEnabled());
		GridLayoutFactory.fillDefaults().applyTo(errorReportSection);
		GridDataFactory
				.fillDefaults()
				.span(2, 1)
				.grab(true, false)
				.applyTo(errorReportSection);

		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMinimumFractionDigits(3);
		
		// Error Report Max File Size
		final Label maxFileSizeLabel = new Label(errorReportSection, SWT.WRAP);
		maxFileSizeLabel.setEnabled(config.isEnabled());
		// The maximum file size is converted from bytes to megabytes. Example: 5242880 bytes /
		// 1024 / 1024 = 5.000 with three fraction digits.
		final double maxFileSize = (config.getErrorReport().getTransferConstraints().getMaxFileSize() / 1024.0 / 1024.0);
		final String maxFileSizeValue = formatter.format(maxFileSize);
		
		maxFileSizeLabel.setText(NLS.bind(Messages.preferenceErrorReportMaxFileSize, maxFileSizeValue));
		GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.applyTo(maxFileSizeLabel);
		
		// Error Report Max File Age
		final Label maxFileAgeLabel = new Label(errorReportSection, SWT.WRAP);
		maxFileAgeLabel.setEnabled(config.isEnabled());
		final String maxFileAge = String.valueOf(config.getErrorReport().getTransferConstraints().getMaxFileAge());
		
		maxFileAgeLabel.setText(NLS.bind(Messages.preferenceErrorReportMaxFileAge, maxFileAge));
		GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.applyTo(maxFileAgeLabel);
	}
	
	/** The spinner containing the data read timeout value */
	protected Spinner configReadTimeoutSpinner = null;
	/** The spinner containing the connection timeout value */
	protected Spinner configConnectTimeoutSpinner = null;
	
	/** The transfer section group */
	protected Group transferSection = null;
	/** The label denoting the transfer type set (ftp, rest, etc) */
	protected Label transferTypeLabel = null;
	/** The label denoting the type of ftp transfer (active, passive) */
	protected Label transferFTPTypeLabel = null;
	/** The label denoting the host address of where submissions will be sent */
	protected Label transferHostLabel = null;
	/** The label denoting the host port of where submissions will be sent */
	protected Label transferPortLabel = null;
	/** The ftp active transfer type */
	protected Button ftpActiveTransferType = null;
	/** The ftp passive transfer type */
	protected Button ftpPassiveTransferType = null;
	/** The adapter defined in the configuration is disabled */
	protected Label disabledAdapterSectionLabel = null;

	/** The label displaying the last update information */
	protected Label configFileLastUpdateLabel = null;
	
	/** String threshold for path shortening; a path longer than this number of characters will be shortened */
	private static final int CHARS_PER_STRING_THRESHOLD = 60;
	/** The text that will be used to replace part of a path string when it is too long */
	private static final String REPLACEMENT_TEXT = "..."; //$NON-NLS-1$
}
