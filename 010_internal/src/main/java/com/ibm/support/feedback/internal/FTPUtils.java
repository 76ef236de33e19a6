package com.ibm.support.feedback.internal;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * This class provides application access to various utility operations
 * that can be performed for the application.
 */
public class FTPUtils {

	/**
	 * The delivery destination product property.
	 */
	protected static final String DESTINATION_PROPERTY    = "com.ibm.support.destination";
	
	/**
	 * The default delivery address.
	 */
	protected static final String DEFAULT_ADDRESS         = "upload.example";

	/**
	 * The delivery destination hostname product property.
	 */
	protected static final String DESTINATION_HOST_PROPERTY     = DESTINATION_PROPERTY + ".hostname";
	
	/**
	 * The delivery destination port product property.
	 */
	protected static final String DESTINATION_PORT_PROPERTY     = DESTINATION_PROPERTY + ".port";	
	
	/**
	 * The delivery destination user id product property.
	 */
	protected static final String DESTINATION_USER_PROPERTY     = DESTINATION_PROPERTY + ".userid";	

	/**
	 * The delivery destination password product property.
	 */
	protected static final String DESTINATION_PASSWORD_PROPERTY = DESTINATION_PROPERTY + ".password";	

	/**
	 * The delivery destination directory product property.
	 */
	protected static final String DESTINATION_DIR_PROPERTY      = DESTINATION_PROPERTY + ".dir";	

	/**
	 * The default product db upload directory.
	 */
	protected static final String DEFAULT_CD                    = "software/toibm/rad-epr";
	
	/**
	 * The ftp user name for anonymous access.
	 */
	protected static final String FTP_LOGIN_NAME = "anonymous";	
	
	/**
	 * The ftp password for anonymous access.
	 */
	protected static final String FTP_PASSWORD_VALUE = "anonymous";
	
	
	/**
	 * Utility method that indicates if the machine is on the internal network,
	 * i.e. has an address starting with "9.".
	 * @param monitor The progress monitor. Not null.
	 * @return True if the user is internal, false if not.
	 */
	public static final boolean isIBMInternalUser(IProgressMonitor monitor)	{
	
        boolean isInternal = false;
        Enumeration<NetworkInterface> allNICsEnumeration = null;
        
        try{
        	// If enumeration fails the result stays false; an unreadable network setup counts as
        	// not internal.
        	allNICsEnumeration = NetworkInterface.getNetworkInterfaces();
        }catch (SocketException socketEx) {
			isInternal = false;
		}
        
        if (allNICsEnumeration != null) {
        	// Cancelling stops the scan and returns whatever has been found so far, normally
        	// false.
        	while (allNICsEnumeration.hasMoreElements() &&
        		   (!monitor.isCanceled())) {
        		Enumeration<InetAddress> addressesEnumeration = allNICsEnumeration.nextElement().getInetAddresses();
        		
        		while (addressesEnumeration.hasMoreElements() &&
        			   (!monitor.isCanceled())) {
        			String ipAddress = addressesEnumeration.nextElement().getHostAddress();
        			if (ipAddress != null) {
        				
        				// A match is a textual prefix match on the host address, so IPv6 addresses
        				// never match.
        				if (ipAddress.startsWith("9.")) {
        					isInternal = true;
        					// This break leaves only the inner loop; the check below ends the
        					// outer loop too.
        					break;
        				}
        			}
        		}
        		
        		if (isInternal) {
        			break;
        		}
        	}
        }
		
		return isInternal;
	}

	
    /**
     * Gets the FTP address to use to upload phone-home reports to.
     * @param isInternal True if the desired results is to launch to an internal site, false if not.
     * @return The phone-home habitat to send the information to. Default is not null.
     */
    public static final String getFTPAddress(boolean isInternal)	{
    	
    	String hostname = DEFAULT_ADDRESS;

		// An explicit product or JVM property wins over the internal or external choice.
		String property = getProductProperty(DESTINATION_HOST_PROPERTY);
		if (property != null) {
			hostname = property;
		}else if (isInternal) {
			hostname    = "internal-upload.example";
		}
		
    	return hostname;
    }
 
    /**
     * Gets the port to use to FTP the file to. Logs a warning to the
     * {@link Activator} if the port specified cannot be parsed.
     * @param isInternal True if the desired results is to launch to an internal site, false if not.
     * @return The port's number.
     */
    public static final int getFTPPort(boolean isInternal) {
        
        // The default is port 21, and the internal branch also gives 21, so only the property
        // changes it.
        Integer port = 21;

        String property = getProductProperty(DESTINATION_PORT_PROPERTY);
        if (property != null) {
        	
        	try {
        		port = Integer.valueOf(property);
			} catch (NumberFormatException numFormatEx){
				// An unparsable port is logged as a warning and the default 21 is kept. Logging
				// needs a started plug-in.
				Activator.getDefault().logException(IStatus.WARNING, numFormatEx);
			}
			
        }else if (isInternal) {
        	port = 21;
        }

        return port;
    }

    /**
     * Gets the directory to upload phone-home reports to.
     * @param isInternal True if the desired results is to launch to an internal site, false if not.
     * @return The phone-home habitat's upload directory. Default is not null.
     */
    public static final String getFTPDirectory(boolean isInternal) {

    	String cd = DEFAULT_CD;
		String property = getProductProperty(DESTINATION_DIR_PROPERTY);
		if (property != null) {
			cd = property;
		}else if (isInternal) {
			cd = "/pub/phonehome";
		}
		
        return cd;
    }    
    
    /**
     * Gets the user id to use to upload phone-home reports to.
     * @param isInternal True if the desired results is to launch to an internal site, false if not.
     * @return The phone-home habitat's upload userid. Default is not null.
     */
    public static final String getFTPUserId(boolean isInternal) {

    	String userid = FTP_LOGIN_NAME;
		String property = getProductProperty(DESTINATION_USER_PROPERTY);
		if (property != null) {
			userid = property;
			
		}else if (isInternal) {
			// Internal and external both use the anonymous user; only the property changes it.
			userid = FTP_LOGIN_NAME;
		}
		
        return userid;
    }      
    
    /**
     * Gets the password to use to upload phone-home reports to.
     * @param isInternal True if the desired results is to launch to an internal site, false if not.
     * @return The phone-home habitat's upload password. Default is not null.
     */
    public static final String getFTPPassword(boolean isInternal) {

    	String password = FTP_PASSWORD_VALUE;
		String property = getProductProperty(DESTINATION_PASSWORD_PROPERTY);
		if (property != null) {
			password = property;
		}else if (isInternal) {
			password = FTP_PASSWORD_VALUE;
		}
		
        return password;
    }        
    
    /**
     * Fetches a a given product property. First checks to see if the property can be
     * found in the current products property file. If not, then the method checks to see
     * if it is defined on the JVM.
     * @param key The key to the property. Not null.
     * @return The value of the property. Null if not defined.
     */
    public static final String getProductProperty(String key) {
    	
    	String value = null;
    	
    	// Product properties take precedence; the JVM system property is the fallback. Example:
    	// with no product defined, -Dcom.ibm.support.destination.port=2121 gives "2121".
    	if (key != null && Platform.getProduct() != null) {
    		value = Platform.getProduct().getProperty(key);
    	}
    	
    	if (value == null) {
    		value = System.getProperty(key);
    	}
    	
		return value;
    }
}
