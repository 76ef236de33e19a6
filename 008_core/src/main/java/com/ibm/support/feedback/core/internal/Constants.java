package com.ibm.support.feedback.core.internal;

/**
 * Constants class for the core. Contains constants used by multiple components
 * and layers.
 * 
 *
 */
public class Constants {

	/* Plugin identification */
	public static final String BUNDLE_NAME = "com.ibm.support.feedback.core"; //$NON-NLS-1$
		
	/* Regex for removing bad characters from filenames */
	public static final String BAD_FILENAME_CHAR_REGEX = "[:\\/\"]"; //$NON-NLS-1$
	
	/* UTF-8 identifier string */
	public static final String UTF8_IDENTIFIER = "UTF-8"; //$NON-NLS-1$
	
	/* Date Math Helpers */
	public static final int MILLISECOND_IN_DAY = 1000 * 60 * 60 * 24;
	
	/* Useful strings */
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Assigned in the static block below, falling back to "\n" and "/" when the system properties
	 * are absent.
	 */
	public static final String LINEFEED;
	public static final String SEPARATOR;
	
	static {
		String lineSeparator = System.getProperty("line.separator");
		LINEFEED = (lineSeparator == null) ? "\n" : lineSeparator; //$NON-NLS-1$
		String fileSeparator = System.getProperty("file.separator");
		SEPARATOR = (fileSeparator == null) ? "/" : fileSeparator; //$NON-NLS-1$
	}
	
	/** JVM property to get IM data location */
	public static final String IM_DATA_LOCATION_PROPERTY = "cic.appDataLocation"; //$NON-NLS-1$
	/**
	 * The leading slash means this is appended directly to the directory named by
	 * IM_DATA_LOCATION_PROPERTY.
	 */
	public static final String IM_REGISTRY_FILE = "/installed.xml"; //$NON-NLS-1$
	
	/* Protocol constants */
	public static final String HTTP_PROTOCOL = "http"; //$NON-NLS-1$
	public static final String HTTPS_PROTOCOL = "https"; //$NON-NLS-1$
	/**
	 * Protocol name strings passed to SSL context lookup; these values must match names known to
	 * the JSSE provider in use.
	 */
	public static final String SSL_TLSV2_PROTOCOL = "SSL_TLSv2"; //$NON-NLS-1$
	public static final String SSL_PROTOCOL = "SSL"; //$NON-NLS-1$
	
	/* Constants to parse WAS pref on global network. */
	public static final String CORE_TWAS_BUNDLE_NAME = "com.ibm.ws.ast.st.core"; //$NON-NLS-1$
	public static final String CORE_TWAS_PREF_IS_USE_IBM_SSL_SOCKET_FACTORY = "isUseIBMSSLSocketFactory"; //$NON-NLS-1$
	
	/* Property to overwrite the SSL provider with the WAS one */
	public static final String OVERWRITE_SSL_PROVIDER_WITH_WAS_PROPERTY = "com.ibm.websphere.ssl.provider.overwrite";
	
}
