package com.ibm.support.feedback.core.internal.config;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.Trace;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the feedback repository location contributed through the extension registry; only the
 * first contribution is ever used.
 */
public class ExtPointUtils {
	
	//Attribute name for the feedback reposiotory extension
	public static final String EXTENSION_URL_ATTRIBUTE_NAME = "url"; //$NON-NLS-1$

	//Extension point name for the feedback repository
	private static final String EXTENSION_POINT_NAME = "feedback"; //$NON-NLS-1$

	
	/**
	 * Get the URL for the feedback repository file as defined
	 * by the feedback extension in the product plugin.xml file.
	 * 
	 * @return The location of the feedback repository file.
	 * @throws URISyntaxException Thrown of the URI text from the extension is of the wrong format
	 */
	public static final URI getFeedbackRepositoryFileURL() throws URISyntaxException {

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry( null );
		}

		//Get the extension information
		IConfigurationElement configElement = getFeedbackRepositoryExtPoint();

		// Stays null when no extension is contributed, so callers must handle a null URI rather
		// than an exception.
		URI repoURL = null;
		if (null != configElement) {
			String urlString = configElement.getAttribute(EXTENSION_URL_ATTRIBUTE_NAME);
			if (Trace.TRACE) {
				FeedbackActivator.getTrace().trace( null, "URI string from extension: " + urlString ); //$NON-NLS-1$
			}
			// A contribution with no url attribute passes null here, which the URI constructor
			// rejects with a NullPointerException rather than URISyntaxException.
			repoURL = new URI(urlString);
		}

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit( null, repoURL );
		}
		
		return repoURL;
	}

	/**
	 * Obtain the first configuration element contributed to the
	 * feedback extension point.
	 * 
	 * @return The feedback extension element, or null if none exists.
	 * 
	 */
	private static final IConfigurationElement getFeedbackRepositoryExtPoint() {

		IExtensionRegistry extreg = Platform.getExtensionRegistry();
		if (null == extreg){
			return null;
		}

		//Get all the elements for the given extension
		IConfigurationElement[] results = extreg.getConfigurationElementsFor( Constants.BUNDLE_NAME, EXTENSION_POINT_NAME );
		// An empty array means nothing is contributed; returning null lets the caller fall back
		// without indexing past the end.
		if (0 == results.length){
			return null;
		}

		//Return the first item
		return results[0];
	}
}
