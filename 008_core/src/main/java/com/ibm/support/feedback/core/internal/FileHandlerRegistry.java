package com.ibm.support.feedback.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This is our file handler registry class. It allows for contributed file
 * handlers to get called at the appropriate times.
 *
 */
public class FileHandlerRegistry {

	private FileHandlerRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Each contributed "filesHandler" element is instantiated through its "class" attribute.
		IConfigurationElement[] configElements = registry.getConfigurationElementsFor(Constants.BUNDLE_NAME, "filesHandler");
		fileHandlers = new ArrayList<IMetadataFileHandler>(configElements.length);
		for (int i = 0; i < configElements.length; i++) {
			try {
				// A contribution that fails to load is logged and skipped, so the list may be
				// shorter than configElements.length.
				fileHandlers.add((IMetadataFileHandler) configElements[i].createExecutableExtension("class"));
			} catch (CoreException coreEx) {
				FeedbackActivator.getInstance().getLog().log(coreEx.getStatus());
			}
		}
	}

	/**
	 * Synchronized so concurrent first calls build the extension list only once.
	 */
	public static final synchronized FileHandlerRegistry getInstance() {
		if (instance == null) {
			instance = new FileHandlerRegistry();
		}
		return (instance);
	}

	/* Singleton instance */
	private static FileHandlerRegistry instance = null;

	/* List of registered handlers */
	private List<IMetadataFileHandler> fileHandlers = null;

	/**
	 * Get the list of registered file handlers for this host
	 * 
	 * @return a list of registered {@link IMetadataFileHandler} types or an
	 *         empty list if no handlers are registered.
	 */
	public final List<IMetadataFileHandler> getFileHandlers() {
		// Returns the internal mutable list; changes by callers affect every later caller.
		return (fileHandlers);
	}

}
