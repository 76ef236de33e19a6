package com.ibm.support.feedback.ui.internal;

import com.ibm.support.feedback.core.internal.IMetadataFileHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * A metadata file handler implementation which is able to find and resolve metadata
 * files in the launched eclipse IDE
 * 
 *
 */
public class MetadataFileHandler implements IMetadataFileHandler {
	/**
	 * Create an instance of this class
	 */
	public MetadataFileHandler() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.support.feedback.core.internal.IMetadataFileHandler#getMetadataFiles()
	 */
	@Override
	public List<File> getMetadataFiles() {
		// Find all of the metadata files for this plugin's state location (in the .metadata directory)
		IPath statePath = UIFeedbackActivator.getDefault().getStateLocation();
		File stateDirectoryFile = new File(statePath.toOSString());
		File[] result = stateDirectoryFile.listFiles(new FilenameFilter() {

			// Every entry is accepted, subdirectories included, because listFiles never passes a
			// null name. The filter therefore excludes nothing.
			@Override
			public boolean accept(File dir, String name) {
				// Anything
				if (name == null) {
					return false;
				} else {
					return true;
				}
			}
		});
		// The list keeps the order returned by listFiles, which is not guaranteed to be sorted.
		List<File> allFiles = new ArrayList<File>(result.length);
		for (int i = 0; i < result.length; i++) {
			allFiles.add(result[i]);
		}
		return allFiles;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.support.feedback.core.internal.IMetadataFileHandler#getFileLocation()
	 */
	@Override
	public IPath getFileLocation() {
		return UIFeedbackActivator.getDefault().getStateLocation();
	}
}
