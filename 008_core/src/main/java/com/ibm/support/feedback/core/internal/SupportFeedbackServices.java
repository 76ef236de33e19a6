package com.ibm.support.feedback.core.internal;

import com.ibm.support.feedback.core.IFeedback;
import com.ibm.support.feedback.core.IInternetService;
import com.ibm.support.feedback.core.InternetProtocol;
import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.retrieval.HTTPHandler;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.Security;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 *Host class for the NxSupport Feedback Services interfaces
 */
public class SupportFeedbackServices implements IFeedback, IInternetService
{
	
	/**
	 * Holds the exception of the most recent download, or null when it did not fail.
	 */
	private Exception downloadError = null;
	
	// Flag to track first call into feedback service
	private static final AtomicBoolean initialized = new AtomicBoolean(false);
	
	/**
	 * Result of the most recent download() call, shared by all callers of this instance and read
	 * back by getRetrievalState(); 4 marks a thrown exception and 5 a cancel.
	 */
	private int downloadState = DOWNLOAD_STATE_UNKNOWN;

	
	/**
	 * Sets the WAS SSLSocketFactory as the SSL socket factory provider when
	 * running on an IBM JRE with the WAS tools installed, unless disabled by
	 * system property or WAS tools preference.
	 */
	private final void setSSLSocketFactory()
	{		
		// Throws NullPointerException if the java.vendor property is unset; the check is a
		// substring match, so any vendor string containing "IBM" qualifies.
		boolean isIBMJRE = System.getProperty("java.vendor").indexOf("IBM") > -1; //$NON-NLS-1$ //$NON-NLS-2$
		if( isIBMJRE ){
			// defaults
			boolean overwriteSSLProviderWithWASSSL = true;
			
			// overwrite 		
			String strOverWrite = System.getProperty(Constants.OVERWRITE_SSL_PROVIDER_WITH_WAS_PROPERTY);
			if( strOverWrite != null ){
				// Any value other than a case-insensitive "true" turns the override off, so "yes"
				// or "1" disable it.
				overwriteSSLProviderWithWASSSL = Boolean.valueOf(strOverWrite).booleanValue();
			}
			
			
			if( overwriteSSLProviderWithWASSSL ){
				
				boolean tWASToolsInstalled = findWASCoreBundle();
				if (tWASToolsInstalled) {
					IEclipsePreferences tWASCorePrefs = InstanceScope.INSTANCE.getNode(Constants.CORE_TWAS_BUNDLE_NAME);
					// Defaults to true, so the factory is replaced unless the WAS tools preference
					// explicitly says false.
					boolean useSSLSocketFactory = tWASCorePrefs.getBoolean(Constants.CORE_TWAS_PREF_IS_USE_IBM_SSL_SOCKET_FACTORY, true);

					if (useSSLSocketFactory) {
						// This is a JVM-wide security property, so it affects every SSL socket
						// factory created afterwards in the process, not only feedback traffic.
						Security.setProperty("ssl.SocketFactory.provider", "com.ibm.websphere.ssl.protocol.SSLSocketFactory"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
								
			}				
			
		}		
	}
	
	/**
	 * Find the WAS Core bundle.
	 * 
	 * @return true if bundle found, otherwise false.
	 */
	private final boolean findWASCoreBundle() {
		// The context is null when this bundle is not active, in which case the search reports not
		// found.
		BundleContext context = FeedbackActivator.getInstance().getBundle().getBundleContext();	
	
		boolean foundBundle = false;
		
		if( context != null ){
			Bundle[] allBundles = context.getBundles();
			for (int i = 0; i < allBundles.length; i++) {					
				String bundleName = allBundles[i].getSymbolicName();						
				if (Constants.CORE_TWAS_BUNDLE_NAME.equals(bundleName)) {
					foundBundle = true;
					break;
				}					
			}
		}
		
		return foundBundle;
	}	
	
	/*
	 * @see IFeedback.send(IJobChangeListener, String, File...)
	 */
	@Override
	public void send(IJobChangeListener jobListener, String filePrefix, File... files) {
		send(jobListener, true, true, filePrefix, files);
	}
	
	/*
	 * @see IFeedback#send(IJobChangeListener, boolean, boolean, String, File...)
	 */
	@Override
	public void send(IJobChangeListener jobListener, boolean archive, boolean deleteAfterProcessed, String filePrefix, File... files) {
		assert files != null;
		assert filePrefix != null;
		
		// One time initialization during first call into feedback service
		if (initialized.compareAndSet(false, true)) {
			setSSLSocketFactory();
		}		
		
		SendFeedbackJob sendJob = new SendFeedbackJob(archive, deleteAfterProcessed, filePrefix, files);
        // Using the job as its own scheduling rule only serialises it with jobs sharing that rule
        // object; each new job is a distinct rule.
        sendJob.setRule( sendJob );
		if (jobListener != null) {
			// The listener is added before schedule(), so it sees the events of a job that
			// finishes very quickly.
			sendJob.addJobChangeListener(jobListener);
		}
		sendJob.schedule();
	}

	/*
     * @see IInternetService#download(URI, File, boolean, boolean, IProgressMonitor)
     */
	@Override
	public int download(URI remoteRes, File localFile, boolean forceRetrieval, boolean applyTimeout, IProgressMonitor monitor) 
    {
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry(null, new Object[]{localFile, remoteRes, String.valueOf(forceRetrieval)});
		}
		
		// A null monitor is replaced so the private download can call monitor methods without null
		// checks.
		IProgressMonitor monitorObj = monitor;
        if (monitorObj == null) {
            monitorObj = new NullProgressMonitor();
        }
        
        // One time initialization during first call into feedback service
		if (initialized.compareAndSet(false, true)) {
			setSSLSocketFactory();
		}
		downloadError = null;

        try 
        {
        	if( Trace.TRACE ){
        		FeedbackActivator.getTrace().trace( null, "Acquiring resource: "+remoteRes ); //$NON-NLS-1$
        	}
        	
            if (!monitorObj.isCanceled()) {
                // A cancel before any work yields 5 without opening a connection.
                downloadState = download(localFile, remoteRes, forceRetrieval, applyTimeout, monitorObj);
            }
            else {
                downloadState = DOWNLOAD_STATE_CANCELLED;
            }
        }
        catch (Exception ex) 
        {
        	if( Trace.TRACE ){
        		FeedbackActivator.getTrace().trace( null, "Failed acquiring resource" ); //$NON-NLS-1$
        	}
            downloadState = DOWNLOAD_STATE_FAIL;
            // Any exception, including IOException from opening the URL, becomes state 4 rather
            // than propagating to the caller.
            downloadError = ex;
        }
        finally {
        	if( Trace.TRACE ){
        		// Runs in finally, so this message is traced even when acquisition failed or was
        		// cancelled.
        		FeedbackActivator.getTrace().trace( null, "Successfully acquired resource" ); //$NON-NLS-1$
        	}
        	
        }
        return downloadState;
    }

    /**
     * Downloads a file over HTTP and stores it on the local filesystem 
     * @param localFile the local file to store the remote file in
     * @param remoteRes the location of the remote file
     * @param forceRetrieval ignore IfModifiedSince header and get latest
     * @param applyTimeout whether internal timeouts should be honoured (if set to true)
     * @param monitor progress monitor
     * @return the status of the retrieval
     */
    private int download(File localFile, URI remoteRes, boolean forceRetrieval, final boolean applyTimeout, IProgressMonitor monitor) throws IOException
    {
    	// Five units: one for preparing the connection, four handed to HTTPHandler.
    	monitor.beginTask(Messages.retrieveTask, 5);
    	final SubMonitor subMonitor = SubMonitor.convert(monitor, 5);
    	
        int result;
        
        int readTimeout = 0;
        int connectTimeout = 0;

        if (applyTimeout) {
            // Preference values are in seconds; for example 30 becomes 30000 ms. Without
            // applyTimeout both stay 0, which URLConnection treats as waiting indefinitely.
            readTimeout = (int)TimeUnit.SECONDS.toMillis(Preferences.getConfigFileReadTimeout());
            connectTimeout = (int)TimeUnit.SECONDS.toMillis(Preferences.getConfigFileConnectTimeout());
        }

        URLConnection urlConnection = remoteRes.toURL().openConnection();

        urlConnection.setConnectTimeout(connectTimeout);
        
        if( Trace.TRACE ){
        	FeedbackActivator.getTrace().trace(null, "Connect timeout set to: "+String.valueOf(connectTimeout)); //$NON-NLS-1$
        }

        urlConnection.setReadTimeout(readTimeout);
        
        if( Trace.TRACE ){
        	FeedbackActivator.getTrace().trace(null, "Read timeout set to: "+String.valueOf(readTimeout)); //$NON-NLS-1$
        }

        boolean retrieveAlways = forceRetrieval;
        
        if (!localFile.exists()) {
            // With no local copy there is nothing to compare against, so the conditional request
            // is skipped and the full resource is fetched.
            retrieveAlways = true;
        }

        if (!retrieveAlways) {
            // only query server if property file exists 
            Date lastModifiedFile = Preferences.getLastModifiedForFile(localFile);
            
            // The stored time is when the last successful retrieval ran, not the server's
            // Last-Modified.
            urlConnection.setIfModifiedSince(lastModifiedFile.getTime());
            
            if( Trace.TRACE ){
            	FeedbackActivator.getTrace().trace(null, "Last modified header set to: "+lastModifiedFile); //$NON-NLS-1$
            }
        }

        subMonitor.worked(1);

        if (!monitor.isCanceled()) {
        	long startTime = System.currentTimeMillis();
            result = HTTPHandler.download(localFile, urlConnection, subMonitor.newChild(4));
        	long duration = System.currentTimeMillis() - startTime;
        	
        	if( Trace.TRACE ){
        		FeedbackActivator.getTrace().trace(null,"Download result: "+String.valueOf(result)); //$NON-NLS-1$
        	}
        	
        	if( Trace.TRACE ){
        		FeedbackActivator.getTrace().trace(null,"Download time (ms): "+String.valueOf(duration) ); //$NON-NLS-1$
        	}
        } else	 {
        	// On cancel the method returns 5, which the public download keeps as downloadState.
        	result = DOWNLOAD_STATE_CANCELLED;
        	downloadState = DOWNLOAD_STATE_CANCELLED;
        }

        // Only result 2 records the retrieval time, so other results leave the next request's
        // If-Modified-Since unchanged.
        if (result == DOWNLOAD_STATE_SUCCESS_CHANGE) {
            // update preference to memorize successful retrieval time 
            // which in return will set the IF_MODIFIED_SINCE header
            // at the next retrieval
            Preferences.setLastModifiedDateFile(localFile, System.currentTimeMillis());
        }
        
        monitor.done();
        
        return result;
    }
    
	
	/*
     * @see IInternetService#getRetrievalState()
     */
	@Override
	public int getRetrievalState() {

		return downloadState;
	}
	
	/*
     * @see IInternetService#getRetrievalError()
     */
	@Override
	public Exception getRetrievalError() {

		return downloadError;
	}
	
	
	/*
     * @see IInternetService#isReachable()
     */
	@Override
	public boolean isReachable(InetSocketAddress remoteAddr,InternetProtocol protocol, int timeout) throws IllegalArgumentException 
	{
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry(null, new Object[]{protocol, remoteAddr.toString(), String.valueOf(timeout)});
		}
		boolean isReachable = false;
		
		// Zero is allowed and passes straight through to the ping or connect timeout.
		if (timeout < 0) 
		{
			throw new IllegalArgumentException(NLS.bind(Messages.invalidTimeout, protocol.toString()));
		}
		
		switch (protocol) 
		{
			case ICMP_ECHO:
				isReachable = ping(remoteAddr,timeout);
				break;
			case HTTP:
			case HTTPS:
				isReachable = httpConnect(protocol,remoteAddr,timeout);
				break;
			default:
				throw new IllegalArgumentException(NLS.bind(Messages.unsupportedProtocol, protocol.toString()));  
		
		}
		
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit(null,isReachable);
		}
		
		return isReachable;
	}
	
	/**
	 * Send a ping to a remote address
	 * @param remoteAddr
	 * @param timeout
	 */

	private boolean ping(InetSocketAddress remoteAddr, int timeout) {
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry(null, new Object[]{remoteAddr.toString(),String.valueOf(timeout)});
		}
		boolean isReachable = false;
		
		try {
			InetAddress hostTocheck = remoteAddr.getAddress();

			// InetAddress.isReachable ignores the port; the timeout is in milliseconds. An
			// unresolved address has no InetAddress and is not reachable.
			isReachable = (hostTocheck != null) && hostTocheck.isReachable(timeout);

		} catch (IOException e) {
			if( Trace.TRACE ){
				FeedbackActivator.getTrace().trace(Trace.OPTION_PATH_TRACE,e.getMessage(),e);
			}
		}

		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit(null,isReachable);
		}
		
		return isReachable;
	}
	
	
	/**
	 * Tries to connect to a remote address with the specified protocol
	 * @param protocol
	 * @param remoteAddr
	 * @param timeout
	 * @return whether connection attempt succeeded or not
	 */
	
	private boolean httpConnect(InternetProtocol protocol, InetSocketAddress remoteAddr, int timeout) {
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry(null, new Object[]{remoteAddr,String.valueOf(timeout)});
		}
		
		boolean isReachable = false;
		
		// A null URL means the address could not form a URL, and the host is reported unreachable
		// without any connection attempt.
		URL hostAddr = createURL(protocol, remoteAddr);
		
		if (null != hostAddr) {
			isReachable = HTTPHandler.connect(hostAddr,timeout);
		}
		
		
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit(null,isReachable);
		}
		
		return isReachable;
	}
	
	/**
	 * Creates a remote url to check
	 * @param protocol
	 * @param remoteAddr the remote host and port
	 * @return the URL, or null if the protocol is not HTTP or HTTPS or the URL is malformed
	 */
	private URL createURL(InternetProtocol protocol, InetSocketAddress remoteAddr) 
	{
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceEntry(null, new Object[]{protocol,remoteAddr});
		}
		
		URL newURL = null;
		String protocolString = null;
		
		switch (protocol) 
		{
			case HTTP:
			case HTTPS:
				// The enum name lowercased supplies the URL scheme, e.g. HTTPS becomes "https".
				protocolString = protocol.toString().toLowerCase();
				break;
			default:
				break;
		}
		
		if (null != protocolString) 
		{
			try 
			{
				newURL = new URL(protocolString,remoteAddr.getHostName(),remoteAddr.getPort(),""); //$NON-NLS-1$
			}
			catch (MalformedURLException malformedURLEx) 
			{
				FeedbackActivator.getInstance().logException(Status.ERROR, malformedURLEx);
			}
		}
		if( Trace.TRACE ){
			FeedbackActivator.getTrace().traceExit(null,newURL);
		}
		
		return newURL;
	}
		
}
