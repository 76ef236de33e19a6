/*
 * Reports the plugin's state location as its metadata base and lists that directory's direct
 * children as metadata files, leaving out a subdirectory named configuration.
 */
package com.ibm.support.feedback.core.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * File handle for the ISA Core metadata (which is simply the files located
 * relative to the plugin state location, except the configuration directory).
 * 
 *
 */
public class MetadataFileHandler implements IMetadataFileHandler {

	public MetadataFileHandler() {
		super();
	}

	@Override
	public List<File> getMetadataFiles() {
		List<File> allFiles = new ArrayList<File>();
		IPath statePath = FeedbackActivator.getInstance().getStateLocation();
		File stateDirectoryFile = new File(statePath.toOSString());
		try {
			try (Stream<Path> children = Files.list(stateDirectoryFile.toPath())) {
				children.forEach(p -> {
					// Only a directory named configuration is skipped, and a plain file with that
					// name is kept; the return acts as continue for this lambda.
					if(Files.isDirectory(p) && "configuration".equals(p.getFileName().toString())) { //$NON-NLS-1$
						return;
					}
					allFiles.add(p.toFile());
				});
			}
		} catch(IOException e) {
			// On failure, the list gathered so far is returned, and it may be empty.
			FeedbackActivator.getInstance().logException(IStatus.ERROR, e);
		}
		return (allFiles);
	}

	@Override
	public IPath getFileLocation() {
		return (FeedbackActivator.getInstance().getStateLocation());
	}

}
