package com.ibm.support.feedback.core;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Facility to retrieve the contents of a {@link File}, whether from a local or remote location.
 *
 * @see #retrieveResource(File, URI, boolean, boolean, IProgressMonitor)
 */
public interface IFileRetrievalService  {

	/** Retrieval state: Not currently retrieving anything.
	 *
	 * @see IFileRetrievalService#getRetrievalState()
	 */
	public static int UNKNOWN = 0;

	/** Retrieval state: Task is retrieving a file.
	 *
	 * @see IFileRetrievalService#getRetrievalState()
	 */
	public static int RETRIEVING = 1;

	/** Retrieval state: File was updated.
	 *
	 * @see IFileRetrievalService#getRetrievalState()
	 */
	public static int RETRIEVAL_SUCCESS_CHANGE = 2;

	/** Retrieval state: File was confirmed not updated, i.e. the cache is valid.
	 *
	 * @see IFileRetrievalService#getRetrievalState()
	 */
	public static int RETRIEVAL_SUCCESS_NO_CHANGE = 3;

	/** Retrieval state: retrieval failed.
	 *
	 * @see IFileRetrievalService#getRetrievalState()
	 */
	public static int RETRIEVAL_FAIL = 4;

	/** Retrieval state: retrieval cancelled via {@link IProgressMonitor}.
	 *
	 * @see IFileRetrievalService#getRetrievalState()
	 */
	public static int RETRIEVAL_CANCELLED = 5;

	/**
	 * Retrieves a file.
	 *
	 * @param localFile - the locally cached file
	 * @param remoteFileURI - the source file
	 * @param requiresNewestFile - true if the newest file is required; false to utilize the cached version
	 * 							   of the file if applicable
	 * @param autoDownload - if the <code>remoteFileURI</code> is HTTP-based, this flag indicates whether
	 *                       auto-download functionality should be used to retrieve the file, or if the
	 *                       HTTP-based download should be done
	 * @param progressMonitor - progress monitor
	 */
	public abstract void retrieveResource( File localFile,
			URI remoteFileURI,
			boolean requiresNewestFile, boolean autoDownload,
			IProgressMonitor progressMonitor );

	/**
	 * Gets the state of the file retrieval operation.
	 *
	 * @return a state value, one of:
	 * {@link #UNKNOWN}
	 * {@link #RETRIEVAL_FAIL}
	 * {@link #RETRIEVING}
	 * {@link #RETRIEVAL_SUCCESS_NO_CHANGE}
	 * {@link #RETRIEVAL_SUCCESS_CHANGE}
	 * {@link #RETRIEVAL_CANCELLED}
	 */
	public abstract int getRetrievalState();

	/**
	 * Gets the {@link Exception} responsible for the current state.
	 *
	 * @return the retrieval error
	 */
	public abstract Exception getRetrievalError();

}
