package com.ibm.support.feedback.core.internal.retrieval;

import com.ibm.support.feedback.core.IFileRetrievalService;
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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Facility responsible for downloading a resource from the web.
 * Follows HTTP 301, 302, and 303 redirects.
 */
public class HTTPResourceDownloader {

	/** Downloads a file from the web.
	 *
	 * @param localFile - local file to store content
	 * @param remoteFileURI - resource
	 * @param connectTimeout - connection timeout in ms
	 * @param readTimeout - read timeout in ms
	 * @param monitor - progress monitor, cannot be null
	 *
	 * @return retrieval state, see {@link IFileRetrievalService}
	 * @throws IOException
	 */
	public static final int download(
		final File localFile,
		final URI remoteFileURI,
		final int connectTimeout,
		final int readTimeout,
		final IProgressMonitor monitor) throws IOException {
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry(null, remoteFileURI);
		}

		final URLConnection con = remoteFileURI.toURL().openConnection();
		con.setConnectTimeout(connectTimeout);
		con.setReadTimeout(readTimeout);

		final int result = download(localFile, con, monitor);

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null, String.valueOf(result));
		}
		return result;
	}

	/** Downloads a file from the web.
	 *
	 * @param localFile - local file to store content
	 * @param con - Java connection
	 * @param monitor - progress monitor, cannot be null
	 *
	 * @return retrieval state, see {@link IFileRetrievalService}
	 * @throws IOException
	 */
	public static final int download(
		final File localFile,
		final URLConnection con,
		final IProgressMonitor monitor) throws IOException {
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry(null, localFile.getAbsolutePath());
		}

		int result = IFileRetrievalService.RETRIEVAL_FAIL;
		BufferedReader reader = null;
		BufferedWriter writer = null;

		monitor.subTask(NLS.bind(Messages.retrieveFileSubTask, con.getURL().toExternalForm()));

		/* Only HTTP connections are downloaded; a 200 response marks the content
		 * as ready to be read, redirects are followed, anything else fails.
		 */
		if (con instanceof HttpURLConnection) {
			final int responseCode = ((HttpURLConnection) con).getResponseCode();
			if (Trace.TRACE) {
				FeedbackActivator.getTrace().trace(null, "HTTP response: " + String.valueOf(responseCode)); //$NON-NLS-1$
			}

			switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					result = IFileRetrievalService.UNKNOWN;
					break;
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_SEE_OTHER:
					// The redirect calls download() again with the new connection, so a chain of
					// redirects recurses with no depth limit. The nested call also calls
					// monitor.done().
					result = redirect(localFile, con, monitor);
					break;
				case HttpURLConnection.HTTP_NOT_MODIFIED:
					result = IFileRetrievalService.RETRIEVAL_SUCCESS_NO_CHANGE;
					break;
				default:
					result = IFileRetrievalService.RETRIEVAL_FAIL;
					break;
			}
		}

		// Cancellation is checked before any file is touched; a cancelled monitor turns every
		// earlier result, including a redirect's, into RETRIEVAL_CANCELLED.
		if (!monitor.isCanceled()) {
			monitor.worked(1);
			// UNKNOWN is used here only as the marker for "200 received, body still to copy". A
			// non-HTTP connection keeps RETRIEVAL_FAIL and is never read.
			if (result == IFileRetrievalService.UNKNOWN) {
				try {
					boolean wrotefile = true;
					// Parent directories are created only when the file is missing. If mkdirs()
					// returns false, for example because the parent already exists, the file is
					// not created here and wrotefile stays true, so the FileOutputStream below
					// creates it.
					if (!localFile.exists()) {
						final boolean dirsMade = localFile.getParentFile().mkdirs();
						if (dirsMade) {
							// When createNewFile() returns false, the body is skipped but the
							// result still becomes RETRIEVAL_SUCCESS_CHANGE.
							wrotefile = localFile.createNewFile();
						}
					}
					monitor.worked(1);
					if (wrotefile) {
						if (Trace.TRACE) {
							FeedbackActivator.getTrace().trace(null,
									"Creating local UTF-8 file for file: " + con.getURL().toExternalForm()); //$NON-NLS-1$
						}

						writer =
								new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localFile), "UTF-8")); //$NON-NLS-1$
						reader =
								new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8")); //$NON-NLS-1$

						// Content is copied line by line and every line ends with
						// Constants.LINEFEED, so the original line terminators are not kept and a
						// last line without one gains it.
						String currLine = reader.readLine();
						while ((currLine != null) && !monitor.isCanceled()) {
							writer.write(currLine);
							writer.write(Constants.LINEFEED);
							currLine = reader.readLine();
							// One unit of work is reported per line, so the total amount of work
							// is not known in advance.
							monitor.worked(1);
						}
					}

					// A cancel during the copy leaves a partly written local file and reports
					// RETRIEVAL_CANCELLED.
					if (monitor.isCanceled()) {
						result = IFileRetrievalService.RETRIEVAL_CANCELLED;
					}
					else {
						result = IFileRetrievalService.RETRIEVAL_SUCCESS_CHANGE;
					}

				}
				finally {
					// Both streams are closed even when reading or writing throws; the IOException
					// still propagates to the caller.
					ResourceUtils.closeResource(reader);
					ResourceUtils.closeResource(writer);
				}
			}
		}
		else {
			result = IFileRetrievalService.RETRIEVAL_CANCELLED;
		}

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null, String.valueOf(result));
		}
		monitor.done();
		return result;
	}

	/** Redirects requests for the following status codes: 301 (Moved Permanently), 302 (Moved Temporarily), and 303 (See Other).
	 *
	 * @param localFile
	 * @param origCon
	 * @param monitor - progress monitor, cannot be null
	 * @return retrieval state, see {@link IFileRetrievalService}
	 * @throws IOException
	 */
	private static final int redirect(
		final File localFile,
		final URLConnection origCon,
		final IProgressMonitor monitor) throws IOException {
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceEntry(null, origCon.getURL().toExternalForm());
		}
		String cookies = null;
		final String newURLString = origCon.getHeaderField("Location"); //$NON-NLS-1$
		// Only the first Set-Cookie header value is forwarded to the redirected request.
		cookies = origCon.getHeaderField("Set-Cookie"); //$NON-NLS-1$

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "new location: " + newURLString); //$NON-NLS-1$
			FeedbackActivator.getTrace().trace(null, "cookies: " + cookies); //$NON-NLS-1$
		}

		URL newURL = null;
		try {
			// A missing Location header gives a null string here; the constructor then throws and
			// the result is RETRIEVAL_FAIL.
			newURL = new URL(newURLString);
		}
		catch (final MalformedURLException malformedURLEx) {
			FeedbackActivator.getInstance().logException(IStatus.ERROR, malformedURLEx);
		}
		int result = IFileRetrievalService.RETRIEVAL_FAIL;
		// A cancel before opening the new connection returns RETRIEVAL_FAIL, and the caller maps
		// that to RETRIEVAL_CANCELLED.
		if (newURL != null && !monitor.isCanceled()) {
			final URLConnection newCon = newURL.openConnection();
			if (cookies != null) {
				newCon.setRequestProperty("Cookie", cookies); //$NON-NLS-1$
			}

			/* Assume new connection has same connection/read timeouts
			 * as original
			 */
			newCon.setConnectTimeout(origCon.getConnectTimeout());
			// Without these calls the new connection would fall back to the platform default
			// timeouts.
			newCon.setReadTimeout(origCon.getReadTimeout());

			result = download(localFile, newCon, monitor);
		}
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().traceExit(null);
		}
		return result;
	}
}
