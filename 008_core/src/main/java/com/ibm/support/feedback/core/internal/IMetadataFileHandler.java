package com.ibm.support.feedback.core.internal;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Interface for files handlers. These allow a plugin to contribute various
 * configuration metadata to be included in the archive acquisition
 * 
 *
 */
public interface IMetadataFileHandler {

	/**
	 * Get the location of this handler's file metadata. This will return an
	 * {@link IPath} representing the base of the metadata. If this handler has
	 * no metadata then it should return {@code null}.
	 * 
	 * @return {@code IPath} representing the start of the file metadata
	 *         structure, or {@code null}.
	 */
	public IPath getFileLocation();

	/**
	 * Return a list of {@link File} objects which represent metadata which this
	 * handler should provide to the archive acquisition and exchange layer. If
	 * this handler has no metadata then it should return an <b>empty</b>
	 * {@link List}
	 * 
	 * @return a {@link List} of {@link File} instances or an empty list
	 */
	public List<File> getMetadataFiles();

}
