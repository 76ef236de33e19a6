package com.ibm.support.feedback.core.internal.config;

import com.ibm.support.feedback.core.internal.FeedbackActivator;

import java.io.Closeable;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;

/**
 * A utility class that brings together some of the common methods 
 * needed to deal with resources.
 */
public class ResourceUtils {

	
	/**
	 * Method to close off the given closeable object.
	 * 
	 * @param resource The resource that needs to be closed
	 */
	public static final void closeResource( final Closeable resource ){
		
		// Accepts null so callers can close in finally without checking whether the resource was
		// opened.
		if( null != resource ){
			try {
				resource.close();
			} 
			catch (IOException ioEx) {
				// Close failures are logged as warnings and never rethrown, so cleanup cannot mask
				// an earlier exception.
				FeedbackActivator.getInstance().logException( IStatus.WARNING, ioEx );
			}
        }
	}
}
