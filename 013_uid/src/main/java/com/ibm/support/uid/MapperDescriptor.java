/*
 * Wraps one mapper element from the extension registry: the constructor records the declaring
 * bundle's id, the uidXml attribute and the comma-split plugins list, and map resolves that XML
 * file inside the bundle to a local path for UidFinder. Any missing piece along the way yields
 * null rather than an error.
 */
package com.ibm.support.uid;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class MapperDescriptor  {
	
	private static final String PLUGINS = "plugins";
	private static final String UID_XML = "uidXml";

	private String pluginId;
	
	private String uidXmlFileName;
	
	/**
	 * Filled only by the constructor, and split does not trim, so "a, b" stores " b" and a lookup
	 * for "b" fails.
	 */
	private Set<String> contributingPluginIds = new HashSet<String>(); 
	

	public MapperDescriptor(IConfigurationElement element) throws CoreException {
		this.pluginId = element.getNamespaceIdentifier();
		this.uidXmlFileName = element.getAttribute(UID_XML);
		String plugins = element.getAttribute(PLUGINS);
		if (plugins != null) {
			String[] pluginsArray = plugins.split(",");
			for (String plugin : pluginsArray) {
				contributingPluginIds.add(plugin);
			}
		}
		
	}

	public String map(String message) {
		return findUid(uidXmlFileName, message);
	}

	/**
	 * Resolves the UID XML file inside the contributing bundle and looks up the UID for the message.
	 */
	private String findUid(String xmlFileName, String message) {
		try {
			if (pluginId == null || xmlFileName == null) {
				return null;
			}
			Bundle bundle = Platform.getBundle(pluginId);
			URL uidUrl = bundle.getEntry(xmlFileName);
			if (uidUrl == null) {
				return null;
			}
			// Converting to a file URL lets getFile give a path that UidFinder can open as a plain
			// File.
			URL uidFileUrl = FileLocator.toFileURL(uidUrl);
			if (uidFileUrl == null) {
				return null;
			}
			String uidFile = uidFileUrl.getFile();
			if (uidFile == null || uidFile.length() <= 0) {
				return null;
			}
			UidFinder uidFinder = new UidFinder();
			return uidFinder.getUid(uidFile, message);
		} catch (IOException e) {
			// A failed conversion is logged, and the method then returns null.
			MappingService.getInstance().log(e.getLocalizedMessage(), IStatus.ERROR, e);
		}
		return null;
	}

	/**
	 * @param plugin
	 * @return boolean value indicating whether the plugin (with id plugin) contributes to this mapper 
	 */
	protected boolean isContributingPlugin(String plugin) {
		// The match is exact and case-sensitive against the ids split in the constructor.
		return contributingPluginIds.contains(plugin);
	}

	

}
