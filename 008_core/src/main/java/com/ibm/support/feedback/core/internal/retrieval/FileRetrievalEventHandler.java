package com.ibm.support.feedback.core.internal.retrieval;

import com.ibm.support.feedback.core.IInternetService;
import com.ibm.support.feedback.core.internal.FeedbackActivator;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * Handles retrieval events by downloading a remote zip resource to a local file through the
 * internet service.
 */
public class FileRetrievalEventHandler implements EventHandler {
	
	/**
	 * URI of the zip resource file.
	 */
	public static final String URI_PROPERTY = "uri"; //$NON-NLS-1$
	
	/**
	 * Location to place zip resource file.
	 */
	public static final String DESTINATION_PROPERTY = "destination"; //$NON-NLS-1$
	
	/**
	 * Flag used to bypass the configured lazy retrieval timeout and force downloading of the zip resource file.
	 */
	public static final String ALWAYS_DOWNLOAD_PROPERTY = "always"; //$NON-NLS-1$
	
	/**
	 * Flag used to bypass the configured retrieval timeout and force downloading of the zip resource file.  Enter
	 * true to disable connection and read time-outs; otherwise; false.
	 */
	public static final String ALLOW_TIMEOUT_PROPERTY = "timeout"; //$NON-NLS-1$

	/**
	 * IProgressMonitor used to track retrieval progress.
	 */
	public static final String MONITOR_PROPERTY = "monitor";//$NON-NLS-1$

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.service.event.EventHandler#handleEvent(org.osgi.service.event.Event)
	 */
	public void handleEvent(Event event) {
		URI remoteURI = (URI) event.getProperty(URI_PROPERTY);
		File destination = (File) event.getProperty(DESTINATION_PROPERTY);
		// The two flags are optional and count as false when absent; a property of the wrong type
		// throws a ClassCastException here.
		Boolean alwaysDownload = (Boolean) event.getProperty(ALWAYS_DOWNLOAD_PROPERTY);
		
		if(alwaysDownload == null) {
			alwaysDownload = Boolean.FALSE;
		}
		
		Boolean timeout = (Boolean) event.getProperty(ALLOW_TIMEOUT_PROPERTY);
		
		if(timeout == null) {
			timeout = Boolean.FALSE;
		}
		
		// The monitor may be null and is handed on as is.
		IProgressMonitor monitor = (IProgressMonitor) event.getProperty(MONITOR_PROPERTY);

		// Without both a URI and a destination, or without an internet service, the event is
		// dropped with no error or log.
		if(remoteURI != null && destination != null) {
			IInternetService service = FeedbackActivator.getInstance().getInternetService();
			
			if(service != null) {
				service.download(remoteURI, destination, alwaysDownload.booleanValue(), timeout.booleanValue(), monitor);
			}
		}
	}
}
