/*
 * Downloads a configuration file from a URL into a local file. The URL overload opens a connection
 * with the given timeouts and passes it to the connection overload, which checks the HTTP status.
 * On 200, the body is copied line by line as UTF-8. On 301, 302 or 303, redirect opens the
 * Location URL, carrying over cookies and timeouts, and calls the connection overload again. Other
 * statuses copy nothing, and connections that are not HTTP are copied without a status check.
 */
package com.ibm.support.feedback.core.internal.config;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IStatus;

public class FeedbackConfigDownloader {
	
	public static final void download(File configFile, URL configFileURL, int connectTimeout, int readTimeout) throws IOException {
		if (Trace.TRACE) FeedbackActivator.getTrace().traceEntry(null, configFileURL.toExternalForm());
		URLConnection urlConnection = configFileURL.openConnection();
		// URLConnection takes these timeouts in milliseconds, and redirect copies them onto any
		// follow-up connection.
		urlConnection.setConnectTimeout(connectTimeout);
		urlConnection.setReadTimeout(readTimeout);
		download(configFile, urlConnection);
		if (Trace.TRACE) FeedbackActivator.getTrace().traceExit(null);
	}
	
	private static final void redirect(File configFile, URLConnection origCon) throws IOException {
		if (Trace.TRACE) FeedbackActivator.getTrace().traceEntry(null, origCon.getURL().toExternalForm());
		String newURLString = origCon.getHeaderField("Location");
		String cookies = origCon.getHeaderField("Set-Cookie");
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "new location: " + newURLString);
			FeedbackActivator.getTrace().trace(null, "cookies: " + cookies);
		}
		URL newURL = null;
		try {
			// A relative Location makes this constructor throw, so the error is only logged and
			// nothing is downloaded.
			newURL = new URL(newURLString);
		}
		catch (MalformedURLException malformedURLEx) {
			FeedbackActivator.getInstance().logException(IStatus.ERROR, malformedURLEx);
		}
		if (newURL != null) {
			URLConnection newCon = newURL.openConnection();
			// getHeaderField returns only the last of repeated Set-Cookie headers, so one cookie
			// value at most is forwarded.
			if (cookies != null) {
				newCon.setRequestProperty("Cookie", cookies);
			}
			newCon.setConnectTimeout(origCon.getConnectTimeout());
			newCon.setReadTimeout(origCon.getReadTimeout());
			download(configFile, newCon);
		}
		if (Trace.TRACE) FeedbackActivator.getTrace().traceExit(null);
	}
	
	public static final boolean download(File configFile, URLConnection con) throws IOException {
		if (Trace.TRACE) FeedbackActivator.getTrace().traceEntry(null, configFile.getAbsolutePath());
		boolean retrieveFile = true;
		if (con instanceof HttpURLConnection) {
			// getResponseCode connects if needed, so the request is sent here, before any body is
			// read.
			int response = ((HttpURLConnection)con).getResponseCode();
			if (Trace.TRACE) {
				FeedbackActivator.getTrace().trace(null, "HTTP response: " + String.valueOf(response));
			}
			switch (response) {
				case HttpURLConnection.HTTP_OK: {
					retrieveFile = true;
					break;
				}
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
				case HttpURLConnection.HTTP_SEE_OTHER: {
					redirect(configFile, con);
					retrieveFile = false;
					break;
				}
				default: {
					retrieveFile = false;
				}
			}
		}
		// Starting from retrieveFile makes redirects and non-200 statuses return false without
		// touching the file.
		boolean retrieved = retrieveFile;
		if (retrieveFile) {
			BufferedReader reader = null;
			BufferedWriter writer = null;
			// The copy is written beside the file and replaces it only once complete.
			File partFile = new File(configFile.getPath() + ".part");
			try {
				boolean createdFile = true;
				// createNewFile is tried only when mkdirs created the parent. If the parent
				// already existed, createdFile stays true and the complete copy creates the
				// file.
				if (!configFile.exists()) {
					boolean mkdirs = configFile.getParentFile().mkdirs();
					if (mkdirs) {
						createdFile = configFile.createNewFile();
					}
				}
				if (createdFile) {
					if (Trace.TRACE) FeedbackActivator.getTrace().trace(null, "Creating local UTF-8 file for file: " + con.getURL().toExternalForm());
					writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(partFile), "UTF-8"));
					reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
					// readLine strips each terminator and the loop appends Constants.LINEFEED, so
					// two CRLF lines become two lines each ending in that constant, the last one
					// included.
					String input = reader.readLine();
					while (input != null) {
						writer.write(input);
						writer.write(Constants.LINEFEED);
						input = reader.readLine();
					}
					// Closing first flushes the buffered text into the part file before it
					// replaces the target.
					writer.close();
					Files.move(partFile.toPath(), configFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					retrieved = true;
				}
				else {
					// createNewFile returned false, so the file appeared after the exists check;
					// it is reported as retrieved without copying.
					retrieved = true;
				}
			}
			finally {
				ResourceUtils.closeResource(reader);
				ResourceUtils.closeResource(writer);
				// After a successful move the part file is already gone; after a failure this
				// removes the partial copy.
				partFile.delete();
			}
		}
		if (Trace.TRACE) FeedbackActivator.getTrace().traceExit(null, retrieved);
		return retrieved;
	}

}
