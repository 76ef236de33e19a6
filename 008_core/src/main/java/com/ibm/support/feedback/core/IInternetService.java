package com.ibm.support.feedback.core;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Public API for interacting with Internet services. Implemented as an OSGi
 * service, this class provides low-level functions for accessing Internet
 * servers.
 * <p>
 * Most users should not directly use this class as it is strictly intended for
 * IBM Support Assistant plugin contributions.
 * </p>
 * <p>
 * This interface defines the API for interacting with Internet services
 * </p>
 *
 */
public interface IInternetService {

	/**
	 * Either the {@code download} method has not yet been called yet or was
	 * called with
	 * {@link IProgressMonitor#UNKNOWN} passed to {@link IProgressMonitor#beginTask}
	 */
	public static final int DOWNLOAD_STATE_UNKNOWN = 0;
	/**
	 * The {@code download} method is downloading and will result in a change in
	 * the contents of the downloaded file
	 */
	public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
	/**
	 * The {@code download} method succeeded and resulted in a change in the
	 * contents of the local file
	 */
	public static final int DOWNLOAD_STATE_SUCCESS_CHANGE = 2;
	/**
	 * The {@code download} method succeeded but no changes were necessary to
	 * the local file
	 */
	public static final int DOWNLOAD_STATE_SUCCESS_NO_CHANGE = 3;
	/**
	 * The {@code download} method failed (internal failure, network failure,
	 * etc...) and no change was made to the local file
	 */
	public static final int DOWNLOAD_STATE_FAIL = 4;
	/**
	 * The {@code download} method was cancelled and no change was made to the
	 * local file
	 */
	public static final int DOWNLOAD_STATE_CANCELLED = 5;

	/**
	 * Determine if {@code socketEndpoint} is contactable at this time using
	 * {@code preferredProto} with a given {@code timeout} value (in sec.). Any
	 * {@code preferredProto} should work with any endpoint or else the call
	 * will fail. If you don't care about the protocol then choose HTTPS.
	 * Supported protocols include:
	 * <ul>
	 * <li>HTTP</li>
	 * <li>HTTPS</li>
	 * <li>ICMP Echo</li>
	 * </ul>
	 * 
	 * @param socketEndpoint
	 *            The remote InetSocketAddress being contacted
	 * @param preferredProto
	 *            The protocol to use for contacting the server. This is not
	 *            guaranteed to be the protocol used if a fallback protocol is
	 *            needed.
	 * @param timeout
	 *            The timeout in sec. to use for any network operations.
	 * @return {@code true} - if the server is reachable; {@code false} - if the
	 *         server can't be reached.
	 */
	public boolean isReachable(final InetSocketAddress socketEndpoint, final InternetProtocol preferredProto,
			final int timeout) throws IllegalArgumentException;

	

	/**
	 * Download the contents from a remote HTTP(s) server, indicated by
	 * {@code remoteSource}, to a file on the local disk.
	 * <p/>
	 * If cancellation is detected, the call will complete as soon as practical.
	 * <p>
	 * If progress is reported, the 'units' of work will be Bytes.
	 * 
	 * @param remoteSource
	 *            the remote source
	 * @param localDestinationFile
	 *            the local destination file
	 * @param useSanityChecks
	 *            if set to {@code true} sanity checks to determine if file
	 *            contents have changed will be made
	 * @param isThreaded
	 *            if {@code true} a new job will be started to do the download
	 *            and the call will return immediately
	 * @param monitor
	 *            the progress monitor to use to report progress and to listen
	 *            to cancellation
	 * @return one of the {@link IInternetService}.DOWNLOAD_STATE values
	 */
	public int download(URI remoteSource, File localDestinationFile, boolean useSanityChecks, boolean isThreaded,
			IProgressMonitor monitor);

	/**
	 * Return the current state of the download as set by
	 * {@link #download(URI, File, boolean, boolean, IProgressMonitor)}.
	 * 
	 * @return one of the {@link IInternetService}.DOWNLOAD_STATE values
	 */
	public int getRetrievalState();
	
	/**
	 * Returns the last exception thrown during the download* method call.
	 * 
	 * @return The last exception thrown or null if no exception is available.
	 */
	public Exception getRetrievalError();
}
