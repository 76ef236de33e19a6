package com.ibm.support.uid;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The Mapping service uses the registered mappers via the "com.ibm.uid.mappers" extension point to map
 * runtime messages from runtime to UID's found in UID XML files.
 * 
 *
 */
public class MappingService {

	private static final String MAPPER = "mapper";
	private static final String COM_IBM_UID_MAPPERS = "com.ibm.uid.mappers";

	private static MappingService instance = null;

	/**
	 * Singleton
	 */
	private MappingService() {
		// Mappers are read once, when the singleton is first built. Extensions registered later
		// are not picked up.
		loadMappers();
	}
	/**
	 * @return the singleton of the Mapping service
	 */
	public static MappingService getInstance() {
		if (instance == null) {
			instance = new MappingService();

		}
		return instance;
	}

	private List<MapperDescriptor> mappers = new ArrayList<MapperDescriptor>();

	/**
	 * Load registered mappers from extension point
	 */
	private void loadMappers() {
		try {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint point = registry
					.getExtensionPoint(COM_IBM_UID_MAPPERS);
			if (point != null) {
				IExtension[] extensions = point.getExtensions();
				for (IExtension extension : extensions) {
					IConfigurationElement[] elements = extension
							.getConfigurationElements();
					for (IConfigurationElement element : elements) {
						String name = element.getName();
						// Only elements named "mapper" become descriptors. Any other element in
						// the extension is skipped.
						if (name.equals(MAPPER)) {
							mappers.add(new MapperDescriptor(element));
						}
					}
				}
			} else {
				String message = "Extension point " + COM_IBM_UID_MAPPERS + " is not defined!";
				log(message, IStatus.INFO, null);
			}
		} catch (InvalidRegistryObjectException e) {
			// A registry failure stops loading at that point. Mappers added before the failure
			// stay in use.
			System.out.println(e.getLocalizedMessage());
			e.printStackTrace();
		} catch (CoreException e) {
			System.out.println(e.getLocalizedMessage());
			e.printStackTrace();
		}

	}

	/**
	 * @param message  -  Message to log
	 * @param type  -  The status type - an integer constant IStatus.ERROR, IStatus.WARNING, IStatus.INFO, IStatus.OK
	 * @param t - The throwable object, whose message and stack trace will be logged
	 */
	protected void log(String message, int type, Throwable t) {
		Status status;
		if (t != null) {
			status = new Status(type, "com.ibm.support.uid", message, t);
		} else {
			status = new Status(type, "com.ibm.support.uid", message); 
		}
		// StatusManager.LOG only writes the status to the log and shows nothing to the user.
		StatusManager.getManager().handle(status, StatusManager.LOG);
	}

	/**
	 * @param message  -  Message
	 * @return  The UID corresponding to the runtime message 
	 */
	public String getUid(String message) {
		String uid = null;
		// Mappers are tried in registry order. The first non-null UID wins, so earlier mappers
		// take precedence when their patterns overlap.
		for (MapperDescriptor md : mappers) {
			uid = md.map(message);
			if (uid != null) {
				return uid;
			}
		}
		return null; // nothing found in any mapper!
	}
	/**
	 * @param plugin  - plugin id
	 * @param message  - Message 
	 * @return  The UID corresponding to the runtime message from plugin
	 */
	public String getUid(String plugin, String message) {
		String uid = null;
		// Only the first mapper that lists the plugin is tried here. The break stops the search at
		// the first contributor even when it finds no UID.
		for (MapperDescriptor md : mappers) {
			if (md.isContributingPlugin(plugin)) {
				uid = md.map(message);
				if (uid != null) {
					return uid;
				}
				break;
			}
		}
		// If the contributor finds nothing, every mapper is searched, and that includes the
		// contributor again.
		return getUid(message);
	}

}
