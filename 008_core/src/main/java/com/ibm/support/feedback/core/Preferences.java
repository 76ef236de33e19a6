package com.ibm.support.feedback.core;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.core.internal.FeedbackActivator;

import java.io.File;
import java.sql.Date;
import java.util.UUID;
import java.util.zip.CRC32;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Utility class used to manage core preferences. Clients normally don't need to
 * access core preferences.
 *
 */
public class Preferences {

	/* Keep */
	public static final String DAYS_TO_KEEP_KEY = "DAYS_TO_KEEP"; //$NON-NLS-1$
	/**
	 * Holds a random UUID created lazily by getWorkspaceUID; an empty value means none has been
	 * generated yet.
	 */
	public static final String WORKSPACE_UID = "WORKSPACE_UID"; //$NON-NLS-1$
	
	/* Metadata auto-fill */
	public static final String LAST_MODIFIED_FILE_DATE = "LAST_MODIFIED_FILE_DATE"; //$NON-NLS-1$
	/**
	 * The stored key string differs from the constant name, so renaming either breaks lookup of
	 * values already saved.
	 */
	public static final String LAST_MODIFIED_CONFIG_FILE_DATE = "LAST_MODIFIED_CONFIG_FILE"; //$NON-NLS-1$
	public static final String CONFIG_FILE_CONNECT_TIMEOUT = "CONFIG_FILE_CONNECT_TIMEOUT"; //$NON-NLS-1$
	public static final String CONFIG_FILE_READ_TIMEOUT = "CONFIG_FILE_READ_TIMEOUT"; //$NON-NLS-1$

	
	/* Default values */
	public static final int DEFAULT_DAYS_TO_KEEP = 5;
	/**
	 * Timeouts are plain ints with no unit shown here; callers decide how to interpret them.
	 */
	public static final int DEFAULT_CONFIG_FILE_READ_TIMEOUT = 15;
	public static final int DEFAULT_CONFIG_FILE_CONNECT_TIMEOUT = 15;
	
	/* FTP Transfer mode stored in preferences */
	public static final String FTP_MODE_KEY = "FTP_MODE"; //$NON-NLS-1$
	/**
	 * Stored as an int preference; getFTPTransferMode uses -1 as the "not stored" marker, so
	 * neither mode may be -1.
	 */
	public static final byte FTP_MODE_ACTIVE = 0;
	public static final byte FTP_MODE_PASSIVE = 1;

	/**
	 * Primitive setter method for setting int values in the preferences
	 * 
	 * @param context
	 *            either a configuration or instance scope
	 * @param identifier
	 *            the key (identifier) for the preference
	 * @param intVal
	 *            the new value to set
	 */
	private static final void setPreferenceIntValue(IScopeContext context, String identifier, int intVal) {
		// All preferences live under the bundle's node, so the scope argument alone selects
		// instance versus configuration storage.
		IEclipsePreferences preferences = context.getNode(Constants.BUNDLE_NAME);
		preferences.putInt(identifier, intVal);
		try {
			// Flushing persists the change immediately; a failure is only logged, so the in-memory
			// value stays set even if it never reached disk.
			preferences.flush();
		} catch (final BackingStoreException backingStoreEx) {
			FeedbackActivator.getInstance().logException(IStatus.ERROR, backingStoreEx);
		}
	}

	/**
	 * Primitive setter method for setting long values in the preferences
	 * 
	 * @param context
	 *            either a configuration or instance scope
	 * @param identifier
	 *            the key (identifier) for the preference
	 * @param longVal
	 *            the new value to set
	 */
	private static final void setPreferenceLongValue(IScopeContext context, String identifier, long longVal) {
		IEclipsePreferences preferences = context.getNode(Constants.BUNDLE_NAME);
		preferences.putLong(identifier, longVal);
		try {
			preferences.flush();
		} catch (final BackingStoreException backingStoreEx) {
			FeedbackActivator.getInstance().logException(IStatus.ERROR, backingStoreEx);
		}
	}

	/**
	 * Primitive setter method for setting String values in the preferences
	 * 
	 * @param context
	 *            either a configuration or instance scope
	 * @param identifier
	 *            the key (identifier) for the preference
	 * @param strValue
	 *            the new value to set
	 */
	private static final void setPreferenceStringValue(IScopeContext context, String identifier, String strValue) {
		IEclipsePreferences preferences = context.getNode(Constants.BUNDLE_NAME);
		preferences.put(identifier, strValue);
		try {
			preferences.flush();
		} catch (final BackingStoreException backingStoreEx) {
			FeedbackActivator.getInstance().logException(IStatus.ERROR, backingStoreEx);
		}
	}

	/**
	 * Private primitive int value preference getter.
	 * 
	 * @param context
	 *            either a configuration or instance scope
	 * @param identifier
	 *            the key (identifier) for the preference
	 * @param defaultvalue
	 *            the value to be returned if there is no value currently set
	 *            for this key
	 * @return The current value for the key. If no value currently exists the
	 *         provided default value is returned.
	 */
	private static final int getPreferenceIntValue(IScopeContext context, String identifier, int defaultvalue) {
		IEclipsePreferences preferences = context.getNode(Constants.BUNDLE_NAME);
		
		// The default is returned both when the key is missing and when the stored text is not a
		// valid int.
		return preferences.getInt(identifier, defaultvalue);
	}

	/**
	 * Private primitive long value preference getter.
	 * 
	 * @param context
	 *            either a configuration or instance scope
	 * @param identifier
	 *            the key (identifier) for the preference
	 * @param defaultvalue
	 *            the value to be returned if there is no value currently set
	 *            for this key
	 * @return The current value for the key. If no value currently exists the
	 *         provided default value is returned.
	 */
	private static final long getPreferenceLongValue(IScopeContext context, String identifier, long defaultvalue) {
		IEclipsePreferences preferences = context.getNode(Constants.BUNDLE_NAME);
		
		return preferences.getLong(identifier, defaultvalue);
	}

	/**
	 * Private primitive String value preference getter.
	 * 
	 * @param context
	 *            either a configuration or instance scope
	 * @param identifier
	 *            the key (identifier) for the preference
	 * @param defaultvalue
	 *            the value to be returned if there is no value currently set
	 *            for this key
	 * @return The current value for the key. If no value currently exists the
	 *         provided default value is returned.
	 */
	private static final String getPreferenceStringValue(IScopeContext context, String identifier, String defaultvalue) {
		IEclipsePreferences preferences = context.getNode(Constants.BUNDLE_NAME);
		
		return preferences.get(identifier, defaultvalue);
	}
	
	/**
	 * Return the number of days to keep metadata files prior to expiration.
	 * 
	 * @return The maximum number of days to keep files prior to expiration.
	 * @see #DEFAULT_DAYS_TO_KEEP
	 */
	public static final int getDaysToKeep() {
		// Stored per workspace (instance scope); a value of 0 or less disables cleanup in
		// FeedbackActivator.stop.
		return (getPreferenceIntValue(InstanceScope.INSTANCE, DAYS_TO_KEEP_KEY, DEFAULT_DAYS_TO_KEEP));
	}
	
	/**
	 * Sets the number of days to keep metadata files prior to expiration. Note
	 * that passing a value of 0 or less will result in infinite logs being
	 * retained. Any value higher than 0 will indicate how many days worth of
	 * logs to keep around.
	 * 
	 * @param newValue
	 *            the new number of days to keep
	 */
	public static final void setDaysToKeep(int newValue) {
		setPreferenceIntValue(InstanceScope.INSTANCE, DAYS_TO_KEEP_KEY, newValue);
	}
	
	/**
	 * Get the UID for the workspace. This UID is generated by the core plugin
	 * when it is first requested and can be used in instances when workspace
	 * identification is needed.
	 * 
	 * @return The workspace UID
	 */
	public static final String getWorkspaceUID() {
		String prefValue = getPreferenceStringValue(InstanceScope.INSTANCE, WORKSPACE_UID, Constants.EMPTY_STRING);
		// An empty string means no UID is stored yet, so a new one is generated and persisted;
		// later calls return the same value.
		if(Constants.EMPTY_STRING.equals(prefValue)) {
			prefValue = UUID.randomUUID().toString();
			setPreferenceStringValue(InstanceScope.INSTANCE, WORKSPACE_UID, prefValue);
		}
		
		return prefValue;
	}
	
	/**
	 * Returns the FTP transfer mode. The transfer mode can be either
	 * {@link Preferences#FTP_MODE_PASSIVE} or {@link Preferences#FTP_MODE_ACTIVE}
	 * 
	 * @return {@link Preferences#FTP_MODE_PASSIVE} if no preference is stored.
	 */
	public static final int getFTPTransferMode() {
		// -1 is used as a sentinel because neither valid mode equals it, letting the first read
		// store PASSIVE explicitly.
		int prefValue = getPreferenceIntValue(InstanceScope.INSTANCE, FTP_MODE_KEY, -1);
		if(prefValue == -1) {//No value stored yet => we need to store the default value (i.e. PASSIVE)
			prefValue = Preferences.FTP_MODE_PASSIVE;
			setPreferenceIntValue(InstanceScope.INSTANCE, FTP_MODE_KEY, prefValue);
		}
		
		return prefValue; 
	}
	
	/**
	 * Sets the FTP Transfer Mode value. Acceptable values are either
	 * {@link Preferences#FTP_MODE_PASSIVE} or {@link Preferences#FTP_MODE_ACTIVE}
	 * 
	 * @param newMode
	 *            the new transfer mode
	 */
	public static final void setFTPTransferMode(int newMode) {
		setPreferenceIntValue(InstanceScope.INSTANCE, FTP_MODE_KEY, newMode);
	}
	
	/**
	 * Retrieves the last modified date for the requested file as stored in the
	 * preferences store.
	 * 
	 * @param file
	 *            -- the File of interest.
	 * 
	 * @return A Date object representing the last modified date or the epoch
	 *         date object (January 1, 1970). If the File is {@code null} or no
	 *         value is stored for it this will return an epoch Date object.
	 */
	public static final Date getLastModifiedForFile(final File file) {
		Date lastModified = null;
		if (file != null) {
			final String key = getLastModifiedFileKey(file);
			// Configuration scope is shared across workspaces, so dates recorded for the same
			// absolute path are visible to every workspace.
			long prefValue = getPreferenceLongValue(ConfigurationScope.INSTANCE, key, -1);
			// A missing entry yields the epoch, so any real modification time compares as newer.
			if (prefValue == -1) {
				lastModified = new Date(0);
			} else {
                lastModified = new Date(prefValue);
			}
		}

		// Only reached when file is null; every other path has already assigned a Date.
		if (lastModified == null) { // file is null
			lastModified = new Date(0);
		}
		return lastModified;
	}
	
	/**
	 * Builds a full key (identifier) to be used to look up the correct
	 * preference value based on the provided File object.
	 * 
	 * @param file
	 *            -- the File of interest.
	 * @return The key (identifier) of the appropriate preference value for the
	 *         File.
	 */
	private static final String getLastModifiedFileKey(final File file) {
		// The key is derived from a CRC32 of the absolute path so arbitrary path characters never
		// appear in a preference key; for example it yields LAST_MODIFIED_FILE_DATE_ followed by
		// the unsigned decimal checksum. Distinct paths can collide on the same key.
		final CRC32 checksum = new CRC32();

		// getBytes uses the platform default charset, so the same non-ASCII path can produce a
		// different key under another default encoding.
		checksum.update(file.getAbsolutePath().getBytes());
		long value = checksum.getValue();

        return LAST_MODIFIED_FILE_DATE + "_" + String.valueOf(value); //$NON-NLS-1$
	}
		
	/**
	 * Retrieves the current value of the read timeout to be used for reading
	 * from the configuration file default location.
	 * 
	 * @return the preference stored or the default value
	 */
	public static final int getConfigFileReadTimeout() {
		return getPreferenceIntValue(ConfigurationScope.INSTANCE, CONFIG_FILE_READ_TIMEOUT, DEFAULT_CONFIG_FILE_READ_TIMEOUT);
	}
	
	/**
	 * Retrieves the current value of the connection timeout to be used for
	 * reading from the configuration file default location.
	 * 
	 * @return the preference stored or the default value
	 */
	public static final int getConfigFileConnectTimeout() {		
		return getPreferenceIntValue(ConfigurationScope.INSTANCE, CONFIG_FILE_CONNECT_TIMEOUT, DEFAULT_CONFIG_FILE_CONNECT_TIMEOUT);
	}
	
	/**
	 * Sets the last modified date for a given file.
	 * 
	 * @param file
	 *            the {@link File} for which the lastModifedDate is to be set
	 * @param lastModified
	 *            the date set up as the new last modified
	 */
	public static final void setLastModifiedDateFile(final File file, long lastModified) {
		// file must be non-null here; unlike the getter, there is no null check before building
		// the key.
		final String key = getLastModifiedFileKey(file);
		setPreferenceLongValue(ConfigurationScope.INSTANCE, key, lastModified);
	}
	
	/**
	 * Sets the read timeout preference value for reading the configuration file
	 * from a default location.
	 *
	 * @param timeout the new value to set the preference to
	 */
	public static final void setConfigFileReadTimeout(int timeout) {
		setPreferenceIntValue(ConfigurationScope.INSTANCE, CONFIG_FILE_READ_TIMEOUT, timeout);
	}
		
	/**
	 * Sets the connection timeout preference value for reading the
	 * configuration file from a default location.
	 * 
	 * @param timeout
	 *            the new value to set the preference to
	 */
	public static final void setConfigFileConnectTimeout(int timeout) {
		setPreferenceIntValue(ConfigurationScope.INSTANCE, CONFIG_FILE_CONNECT_TIMEOUT, timeout);
	}

}
