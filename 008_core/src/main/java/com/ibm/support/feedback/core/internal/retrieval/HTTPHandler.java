/*
 * Checks whether a remote URL answers and downloads remote files to local paths over plain URL
 * connections. Both the reachability path (connect) and the download path read the response code.
 * On 301, 302 or 303 they build a new connection from the Location header, carrying over the
 * cookie and timeouts, then recurse on it. HTTPS connections get a fresh SSLContext from a
 * protocol picked by the SECURITY_SOCKET_PROTOCOL system property, the VM vendor, or the "SSL"
 * default. A download streams the body line by line into a ".part" file and moves it over the
 * target only when the copy finishes uncancelled.
 */
package com.ibm.support.feedback.core.internal.retrieval;

import com.ibm.support.feedback.core.IInternetService;
import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.Messages;
import com.ibm.support.feedback.core.internal.Trace;
import com.ibm.support.feedback.core.internal.config.ResourceUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

import sun.net.www.protocol.file.FileURLConnection;

/**
 * Holds no state; every method is static, so calls from several threads share only the system
 * properties and security providers they read.
 */
public class HTTPHandler {
	
	/**
	 * Issues HTTP or HTTPS connect requests.
	 * 
	 * @param remoteFileURL - the remote URL.
	 * @param timeout - time to wait for a connection.  If the timeout expires before the connection
	 * can be established, a java.io.IOException is raised.  A timeout of zero is interpreted as an
	 * infinite timeout.
	 * @return boolean - true if connected to the remote file; otherwise, false.
	 */
	public static final boolean connect(URL remoteFileURL, int timeout) {
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry(null, new Object[] {remoteFileURL, String.valueOf(timeout)});
		}
		
		boolean reachable = false;
		URLConnection connection = null;
		
		try {
			// openConnection only builds the connection object; no network traffic happens until
			// the response code is requested in connect(URLConnection).
			connection = remoteFileURL.openConnection();
		}
		catch (IOException ioEx) {
			FeedbackActivator.getInstance().logException(IStatus.ERROR, ioEx);
			reachable = false;
		}
		
		if (connection != null) {
			// Only the connect timeout is set here; the read timeout keeps the connection's
			// default.
			connection.setConnectTimeout(timeout);
			// For an HTTPS URL whose SSLContext cannot be built, false is returned here and no
			// request is sent, so reachable stays false.
			boolean doConnection = setSSLContextIfNecessary(connection);

			if (doConnection) {
				reachable = connect(connection);
			}
		}

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null, Boolean.valueOf(reachable));
		}
		
		return reachable;
	}

	/**
	 * Returns true for any non-HTTPS connection. For HTTPS it returns false only when building or
	 * initializing the context throws; the exception is logged rather than rethrown.
	 */
	private static final boolean setSSLContextIfNecessary(URLConnection connection) {
		/*
		 * Set the context for the SSL factory when applicable.
		 */
		boolean doConnection = true;
		
		if (connection instanceof HttpsURLConnection) {
			SSLContext ctx = null;

			try {
				ctx = getSSLContext();
				// Null arguments make the context use the default key managers, trust managers and
				// random source.
				ctx.init(null, null, null);
			}
			catch (Exception securityEx) {
				FeedbackActivator.getInstance().logException(IStatus.ERROR, securityEx);
				doConnection = false;
			}

			if (ctx != null) {
				SSLSocketFactory factory = ctx.getSocketFactory();
				((HttpsURLConnection) connection).setSSLSocketFactory(factory);
			}
		}

		return doConnection;
	}
	
	/**
	 * Chooses the protocol in this order: a valid SECURITY_SOCKET_PROTOCOL value, then "SSL_TLSv2"
	 * on an IBM VM, else "SSL". For example, a property of "TLSv1.2" that some provider offers is
	 * used as given, while an unknown value such as "foo" falls back to "SSL".
	 */
	private final static SSLContext getSSLContext() throws NoSuchAlgorithmException {
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry(null);
		}

		String userProvidedProtocol = System.getProperty("SECURITY_SOCKET_PROTOCOL"); //$NON-NLS-1$

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "User provided protocol: " + userProvidedProtocol); //$NON-NLS-1$
		}
		
		SSLContext context = null;
		String defaultProtocol = "SSL"; //$NON-NLS-1$
		String sslProtocol = null;

		if (userProvidedProtocol != null) {
			if (validateProtocol(userProvidedProtocol)) {
				if (Trace.TRACE) {
					FeedbackActivator.getTrace().trace(null, "User provided protocol is valid."); //$NON-NLS-1$
				}
				sslProtocol = userProvidedProtocol;
			}
			else {
				if (Trace.TRACE) {
					FeedbackActivator.getTrace().trace(null, "User provided protocol is invalid."); //$NON-NLS-1$
				}
				sslProtocol = defaultProtocol;
			}
		}
		else {
			if (isIBMVM()) {
				if(Trace.TRACE) {
					FeedbackActivator.getTrace().trace(null, "Non-user provided protocol and using an IBM VM."); //$NON-NLS-1$
				}
				sslProtocol = "SSL_TLSv2"; //$NON-NLS-1$
			}
			else {
				if (Trace.TRACE) {
					FeedbackActivator.getTrace().trace(null, "Non-user provided protocol and not using an IBM VM."); //$NON-NLS-1$
				}
				sslProtocol = defaultProtocol;
			}
		}


		if (sslProtocol == null) {
			if (Trace.TRACE) {
				FeedbackActivator.getTrace().trace(null, "ssl protocol is null... defaulting."); //$NON-NLS-1$
			}
			sslProtocol = defaultProtocol;
		}

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "Creating a SSL context using protocol: " + sslProtocol); //$NON-NLS-1$
		}
		
		try {
			context = SSLContext.getInstance(sslProtocol);
		}
		catch (NoSuchAlgorithmException noSuchAlgorithmEx) {
			// A failure for the default protocol has no further fallback, so it propagates and
			// setSSLContextIfNecessary reports it as a failed setup.
			if (defaultProtocol.equals(sslProtocol)) {
				throw noSuchAlgorithmEx;
			}
			// A non-default protocol that passed or skipped validation can still fail here, for
			// example "SSL_TLSv2" on a VM that lacks it, so one retry is made with "SSL".
			context = SSLContext.getInstance("SSL"); //$NON-NLS-1$
		}

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null, context);
		}
		
		return context;
	}
	
	private static final boolean isIBMVM() {
		String vmvendor = System.getProperty("java.vendor");//$NON-NLS-1$
		// A vendor such as "IBM Corporation" matches, because the test is case-insensitive and
		// looks for the text anywhere in the value.
		boolean result = vmvendor != null && vmvendor.toUpperCase().contains("IBM"); //$NON-NLS-1$
		return result;
	}
	
	private static final boolean validateProtocol(String protocol) {
		// The available protocols will depend on the JRE being used.  IBM and Oracle will have different sets.
		// It is possible to create an SSLContext with an inappropriate protocol for that JRE.  Verify the
		// protocol prior to creation.

		Provider[] providers = Security.getProviders();
		boolean supported = false;

		// Stops at the first installed provider offering an SSLContext service under this name;
		// with no provider, false is returned.
		for (int p = 0; p < providers.length; p++) {
			Provider provider = providers[p];
			Provider.Service service = provider.getService(SSLContext.class.getSimpleName(), protocol);

			if (service != null) {
				supported = true;
				break;
			}
		}

		return supported;
	}

	/**
	 * Connections that are not HTTP, such as file: URLs, skip the request and return false.
	 */
	public final static boolean connect(URLConnection connection) {
		if (Trace.TRACE) { 
			FeedbackActivator.getTrace().traceEntry(null, new Object[] {connection});
		}
		
		boolean reachable = false;
		
		try {
			// HttpsURLConnection extends HttpURLConnection, so the cast below holds for both
			// branches of this test.
			if (connection instanceof HttpURLConnection || connection instanceof HttpsURLConnection) {
				int response = ((HttpURLConnection)connection).getResponseCode();
				
				if (Trace.TRACE) { 
					FeedbackActivator.getTrace().trace(null, "HTTP/HTTPS response code: " + String.valueOf(response)); //$NON-NLS-1$
				}
				
				// Only 200 counts as reachable. 301, 302 and 303 are followed through the Location
				// header, and every other code, 304 and 307 included, gives false.
				switch (response) {
					case HttpURLConnection.HTTP_OK:
						reachable = true;
						break;
					case HttpURLConnection.HTTP_MOVED_TEMP:
					case HttpURLConnection.HTTP_MOVED_PERM:
					case HttpURLConnection.HTTP_SEE_OTHER:
						reachable = connectRedirect(connection);
						break;
					default:
						reachable = false;
						break;
				}
			}
		}
		catch (IOException ioEx) {
			FeedbackActivator.getInstance().logException(IStatus.ERROR, ioEx);
			reachable = false;
		}
		finally {
			// Only the response code is needed, so the connection is released here.
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection)connection).disconnect();
			}
		}

		if (Trace.TRACE) { 
			FeedbackActivator.getTrace().traceExit(null, Boolean.valueOf(reachable));
		}
		
		return reachable;
	}
	
	private final static boolean connectRedirect(URLConnection origConnection) throws IOException {
		if (Trace.TRACE) { 
			FeedbackActivator.getTrace().traceEntry(null, origConnection.getURL().toExternalForm());
		}
		
		boolean reachable = false;
		// A missing or malformed Location header gives null here, and the redirect then counts as
		// unreachable.
		URLConnection newConnection = getRedirectionURL(origConnection);
		
		if (newConnection != null) {
			// The recursive call disconnects the new connection itself. The original connection is
			// released by the caller's finally block.
			reachable =  connect(newConnection);
		}
		
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null, Boolean.valueOf(reachable));
		}
		
		return reachable;
	}

	/**
	 * Despite the name, it returns an opened but unconnected URLConnection for the redirect
	 * target, or null.
	 */
	private final static URLConnection getRedirectionURL(URLConnection origConnection) throws IOException {
		if (Trace.TRACE) { 
			FeedbackActivator.getTrace().traceEntry(null, origConnection.getURL().toExternalForm());
		}
		
		String newURLString = origConnection.getHeaderField("Location"); //$NON-NLS-1$
		String cookies = origConnection.getHeaderField("Set-Cookie"); //$NON-NLS-1$
		
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "new location: " + newURLString); //$NON-NLS-1$
			FeedbackActivator.getTrace().trace(null, "cookies: " + cookies); //$NON-NLS-1$
		}
		
		URLConnection newConnection = null;
		
		if (newURLString != null) {
			URL newURL = null;
			
			try {
				newURL = new URL(newURLString);
			}
			catch (MalformedURLException malformedURLEx) {
				FeedbackActivator.getInstance().logException(IStatus.ERROR, malformedURLEx);
			}
			
			if (newURL != null) {
				newConnection = newURL.openConnection();
				
				if (cookies != null) {
					// The Set-Cookie value from the redirect response is sent back as the Cookie
					// header, so a session cookie set during the redirect reaches the new
					// location.
					newConnection.setRequestProperty("Cookie", cookies); //$NON-NLS-1$
				}
				
				// The original connection's timeouts are copied so that every hop in a redirect
				// chain waits the same amount.
				newConnection.setConnectTimeout(origConnection.getConnectTimeout());
				newConnection.setReadTimeout(origConnection.getReadTimeout());
			}
		}
		else if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "The Location header field was not set and therefore cannot redirect."); //$NON-NLS-1$
		}

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null, newConnection);
		}
		 
		return newConnection;
	}
	
	/**
	 * A relative URI makes toURL throw IllegalArgumentException, and a URI with an unsupported
	 * scheme raises MalformedURLException.
	 */
	public final static int download(File localFile, URI remoteFileURI, int connectTimeout, int readTimeout,
			IProgressMonitor monitor) throws IOException {
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry(null, remoteFileURI);
		}
		
		URLConnection urlConnection = remoteFileURI.toURL().openConnection();
		urlConnection.setConnectTimeout(connectTimeout);
		urlConnection.setReadTimeout(readTimeout);
		int status = download(localFile, urlConnection, monitor);

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null, String.valueOf(status));
		}

		return status;
	}

	/**
	 * The monitor must not be null, since it is used unconditionally. The caller receives one of
	 * the status codes listed below, and monitor.done is called on each normal return.
	 */
	public final static int download(File localFile, URLConnection con, IProgressMonitor monitor) throws IOException {
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry(null, localFile.getAbsolutePath());
		}
		
		monitor.subTask(NLS.bind(Messages.retrieveFileSubTask, con.getURL().toExternalForm()));

		// Status codes: 0 = ready to copy, 2 = copied, 3 = not modified, 4 = failure, 5 = cancelled
		int status = IInternetService.DOWNLOAD_STATE_FAIL;

		if (con instanceof HttpURLConnection) {
			// HTTPS setup happens before the response code is read, because the request is sent at
			// that point. If setup fails, the status stays at failure.
			boolean doConnection = setSSLContextIfNecessary(con);

			if (doConnection) {
				int response = ((HttpURLConnection)con).getResponseCode();
				
				if (Trace.TRACE) {
					FeedbackActivator.getTrace().trace(null, "HTTP response: " + String.valueOf(response)); //$NON-NLS-1$
				}

				switch(response) {
					case HttpURLConnection.HTTP_OK:
						status = 0;
						break;
					case HttpURLConnection.HTTP_SEE_OTHER:
					case HttpURLConnection.HTTP_MOVED_TEMP:
					case HttpURLConnection.HTTP_MOVED_PERM:
						status = downloadRedirect(con, localFile, monitor);
						break;
					case HttpURLConnection.HTTP_NOT_MODIFIED:
						// 304 skips the copy and leaves the local file as it is, because only
						// status 0 reaches the copy below.
						status = IInternetService.DOWNLOAD_STATE_SUCCESS_NO_CHANGE;
						break;
					default:
						status = IInternetService.DOWNLOAD_STATE_FAIL;
						break;
				}
			}
		}

		// A file: connection has no response code, so it is always treated as ready to copy.
		if (con instanceof FileURLConnection) {
			status = 0;
		}

		// Cancellation before the copy starts turns any status, including failure or 304, into the
		// cancelled state.
		if (!monitor.isCanceled()) {
			monitor.worked(1);

			if (status == 0) {
				BufferedReader reader = null;
				BufferedWriter writer = null;
				// The copy is written beside the file and replaces it only once complete.
				File partFile = new File(localFile.getPath() + ".part"); //$NON-NLS-1$
				
				try {
					boolean createdFile = true;

					// If mkdirs returns false, for example because the parent already exists,
					// createdFile stays true and the copy is still written. A missing file is
					// created when the copy replaces it.
					if (!localFile.exists()) {
						boolean mkdirs = localFile.getParentFile().mkdirs();
						
						if (mkdirs) {
							createdFile = localFile.createNewFile();
						}
					}
					
					monitor.worked(1);
					
					if (createdFile)
					{
						if (Trace.TRACE) {
							FeedbackActivator.getTrace().trace(null,
									"Creating local UTF-8 file for file: " + con.getURL().toExternalForm()); //$NON-NLS-1$
						}

						// Text is decoded and re-encoded as UTF-8 line by line, so the copy holds
						// the same text but not always the same bytes. Original line endings
						// become Constants.LINEFEED, and one is added after the last line too.
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(partFile), "UTF-8")); //$NON-NLS-1$
						reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8")); //$NON-NLS-1$

						// A body with no lines leaves an empty part file, which still replaces the
						// target as a successful change.
						String input = reader.readLine();
						
						while (input != null && !monitor.isCanceled()) {
							writer.write(input);
							writer.write(Constants.LINEFEED);
							input = reader.readLine();
							// Work is reported once per line, so the monitor shows progress
							// without a known total.
							monitor.worked(1);
						}
					}

					// A copy cancelled part way leaves the file as it was and reports 5.
					if(monitor.isCanceled()) {
						status = IInternetService.DOWNLOAD_STATE_CANCELLED;
					}
					else {
						status = IInternetService.DOWNLOAD_STATE_SUCCESS_CHANGE;
					}
				} finally {
					ResourceUtils.closeResource(reader);
					ResourceUtils.closeResource(writer);
					// If an IOException escapes the copy, status is still 0 here, so the part file
					// is deleted, the target is left untouched, and the exception reaches the
					// caller.
					if (status == IInternetService.DOWNLOAD_STATE_SUCCESS_CHANGE && partFile.exists()) {
						Files.move(partFile.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					} else {
						partFile.delete();
					}
				}
			}
		}
		else {
			status = IInternetService.DOWNLOAD_STATE_CANCELLED;
		}

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null, String.valueOf(status));
		}
		
		monitor.done();
		return status;
	}

	/**
	 * The recursive download call does the SSL setup, response handling and copy for the redirect
	 * target. A 304 or a further redirect from the target is handled the same way as the first
	 * response.
	 */
	private final static int downloadRedirect(URLConnection origConnection, File localFile, IProgressMonitor monitor)
			throws IOException {
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry(null, origConnection.getURL().toExternalForm());
		}

		URLConnection newConnection = getRedirectionURL(origConnection);
		// With no usable Location header this is a failure; the redirect's own body is not copied.
		int status = IInternetService.DOWNLOAD_STATE_FAIL;

		// A cancel requested before the redirect is followed gives failure here, and the caller
		// then turns it into the cancelled state at its own cancellation check.
		if (newConnection != null && !monitor.isCanceled()) {
			status = download(localFile, newConnection, monitor);
		}

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null);
		}
		
		return status;
	}


}
