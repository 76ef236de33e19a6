/*
 * Lazily builds one shared registry that instantiates, once, the classes contributed to the
 * feedbackPrefHandlers extension point of this bundle. Elements whose class cannot be created are
 * logged and left out, so the list may hold fewer handlers than contributions. Callers get the
 * registry's own list object, not a copy.
 */
package com.ibm.support.feedback.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Simple class to handle loading/holding registered feedback handlers.
 *
 */
public class FeedbackHandlerRegistry {
	
	private FeedbackHandlerRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements = registry.getConfigurationElementsFor(UIFeedbackActivator.BUNDLE_NAME, "feedbackPrefHandlers"); //$NON-NLS-1$
		
		// Populate a list of the possible extensions for later
		feedbackPrefs = new ArrayList<IFeedbackPreferenceHandler>(configElements.length);
		for (int i = 0; i < configElements.length; i++) {
			try {
				feedbackPrefs.add((IFeedbackPreferenceHandler) configElements[i].createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException coreEx) {
				UIFeedbackActivator.getDefault().getLog().log(coreEx.getStatus());
			}

		}
		
	}

	/**
	 * Synchronized so concurrent first calls build the registry, and so load the extensions, only
	 * once.
	 */
	public static final synchronized FeedbackHandlerRegistry getInstance() {
		if (instance == null)
			instance = new FeedbackHandlerRegistry();

		return instance;
	}
	
	public final List<IFeedbackPreferenceHandler> getPreferenceHandlers() {
		return feedbackPrefs;
	}
	

	private static FeedbackHandlerRegistry instance = null;
	private List<IFeedbackPreferenceHandler> feedbackPrefs = null;
}
