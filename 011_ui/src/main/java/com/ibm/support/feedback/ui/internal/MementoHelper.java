package com.ibm.support.feedback.ui.internal;

import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.Memento;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper class that acts as a factory for porting data for commonly used entities to instances of
 * {@link Memento}. The data collected by this class can be used by content providers.
 *
 */
public class MementoHelper {
	/** Cached list of OSGi bundle group providers */
	private static IBundleGroupProvider[] cachedFeatures = null;

	/**
	 * Add details of the current locale
	 *
	 * @param memento
	 *            The memento to add the details to
	 */
	public static final void addLocaleInfo(Memento memento) {
		memento.put("locale", Locale.getDefault().toString()); //$NON-NLS-1$
	}

	/**
	 * Add the current time
	 *
	 * @param memento
	 *            The memento to add the details to
	 */
	public static final void addDateInfo(Memento memento) {
		memento.put("time", new Date().toString()); //$NON-NLS-1$
	}

	/**
	 * Add information about the current workspace ID if it is known
	 *
	 * @param memento
	 *            The memento to add the details to
	 */
	public static final void addWorkspaceID(Memento memento) {
		memento.put("workspace-id", Preferences.getWorkspaceUID()); //$NON-NLS-1$
	}

	/**
	 * Add information about the product we're running in if product information is
	 * available
	 *
	 * @param memento
	 *            The memento to add the details to
	 */
	public static final void addProductInfo(Memento memento) {
		IProduct product = Platform.getProduct();
		if (product != null) {
			memento.put("product-id", product.getId()); //$NON-NLS-1$
			memento.put("product-name", product.getName()); //$NON-NLS-1$
			Bundle bundle = product.getDefiningBundle();
			String version = null;
			// With no defining bundle the version is written as "Unknown". With a bundle, the
			// version is whatever the Bundle-Version header holds.
			if (bundle != null) {
				version = bundle.getHeaders().get(Constants.BUNDLE_VERSION);
			} else {
				version = "Unknown"; //$NON-NLS-1$
			}
			memento.put("product-bundle-version", version); //$NON-NLS-1$
			Memento aboutMemento = memento.createChild("about"); //$NON-NLS-1$
			addVersionInfo(aboutMemento, product);
		}

	}

	/**
	 * Version information about the current product, if it is known
	 *
	 * @param memento
	 *            The memento to write version information to
	 * @param product
	 *            The current product
	 */
	public static final void addVersionInfo(Memento memento, IProduct product) {
		String productAboutText = ProductAbout.getAboutInformation(product);
		if (productAboutText != null) {
			try (BufferedReader reader = new BufferedReader(new StringReader(productAboutText))) {
				String aboutTextLine = reader.readLine();
				while (aboutTextLine != null) {
					// Each line splits at the first ": ". A line with no separator, or with one at
					// position 0, is skipped. "Build id: 42" becomes key "Build-id" with value
					// "42".
					int ind = aboutTextLine.indexOf(": ");
					if (ind > 0) {
						String name = aboutTextLine.substring(0, ind).replace(' ', '-');
						String value = aboutTextLine.substring(ind + 2);
						memento.put(name, value);
					}
					aboutTextLine = reader.readLine();
				}
			} catch (IOException ioEx) {
				IStatus warningStatus = new Status(IStatus.WARNING, UIFeedbackActivator.BUNDLE_NAME,
						"Failed reading about text information: " + ioEx.getMessage(), //$NON-NLS-1$
						ioEx);
				UIFeedbackActivator.getDefault().getLog().log(warningStatus);
			}
		}
	}

	/**
	 * Add a throwable to the supplied memento. In theory, a cause could have a cause,
	 * etc
	 *
	 * @param source
	 *            The source throwable
	 * @param memento
	 *            The memento to add the exception to
	 */
	public static final void addException(Throwable source, Memento memento) {
		Memento exception = memento.createChild("exception"); //$NON-NLS-1$
		// Put the type and message
		exception.put("type", source.getClass().getName()); //$NON-NLS-1$
		exception.put("message", source.getMessage()); //$NON-NLS-1$

		addStackTraceElements(source.getStackTrace(), exception);
		// Each cause nests inside its parent's exception child. The equality check stops the
		// recursion for a throwable that reports itself as its own cause.
		if ((source.getCause() != null) && (!source.getCause().equals(source))) {
			addException(source.getCause(), exception);
		}
	}

	/**
	 * Add entries for stack trace elements
	 *
	 * @param ste
	 *            The array of stack trace elements
	 * @param memento
	 *            The memento to add the entries to
	 */
	private static final void addStackTraceElements(StackTraceElement[] ste, Memento memento) {
		if (ste != null) {
			for (int i = 0; i < ste.length; i++) {
				Memento child = memento.createChild("trace"); //$NON-NLS-1$
				child.put("class", ste[i].getClassName()); //$NON-NLS-1$
				child.put("file", ste[i].getFileName()); //$NON-NLS-1$
				child.put("method", ste[i].getMethodName()); //$NON-NLS-1$
				int line = ste[i].getLineNumber();
				// A negative line number marks an unknown or native frame, so the line key is
				// omitted rather than written as a negative value.
				if (line >= 0) {
					child.putInt("line", line); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Add the details of an {@link IStatus} object to a memento
	 *
	 * @param memento
	 *            The memento to add the details to
	 * @param status
	 *            The {@link IStatus} object to add the details of
	 */
	public static final void addStatus(Memento memento, IStatus status) {
		// First write the message
		memento.put("message", status.getMessage()); //$NON-NLS-1$
		String pluginId = status.getPlugin();
		memento.put("plugin-id", pluginId); //$NON-NLS-1$
		Bundle bundle = Platform.getBundle(pluginId);
		String version = null;
		if (bundle != null) {
			// b is null if the plugin is not available
			version = bundle.getHeaders().get(Constants.BUNDLE_VERSION);
		}
		// The value is "Unknown" both when the plugin is not installed and when its manifest has
		// no Bundle-Version header.
		if (version != null) {
			memento.put("plugin-version", version); //$NON-NLS-1$
		} else {
			memento.put("plugin-version", "Unknown"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		memento.putInt("code", status.getCode()); //$NON-NLS-1$
		memento.putInt("severity", status.getSeverity()); //$NON-NLS-1$
		Throwable t = status.getException();
		if (t != null) {
			addException(t, memento);
		}
		IStatus[] children = status.getChildren();
		if (children != null) {
			int n = children.length;
			for (int i = 0; i < n; i++) {
				// Each child status is written recursively into its own child-status element,
				// keeping the nesting of the original status tree.
				Memento child = memento.createChild("child-status"); //$NON-NLS-1$
				addStatus(child, children[i]);
			}
		}
	}

	/**
	 * Add environment details - system properties, the bundle list and feature list.
	 *
	 * @param memento
	 *            The memento to add the information to
	 */
	public static final void addEnvironmentDetails(Memento memento) {
		Memento environmentMemento = memento.createChild("environment"); //$NON-NLS-1$
		// System properties first
		// Work on a copy of the system properties
		Map<Object, Object> sysProperties = new HashMap<>(System.getProperties());
		Iterator<Map.Entry<Object, Object>> allSysProperties = sysProperties.entrySet().iterator();
		while (allSysProperties.hasNext()) {
			Map.Entry<Object, Object> entry = allSysProperties.next();
			Memento sysPropMemento = environmentMemento.createChild("sysProperty"); //$NON-NLS-1$
			sysPropMemento.put("name", entry.getKey()); //$NON-NLS-1$
			sysPropMemento.put("value", entry.getValue()); //$NON-NLS-1$
		}
		// Providers are fetched on the first call and reused for the life of the class. Providers
		// registered later are not listed.
		if (cachedFeatures == null) {
			cachedFeatures = Platform.getBundleGroupProviders();
		}
		for (int i = 0; i < cachedFeatures.length; i++) {
			IBundleGroup[] bundleGroups = cachedFeatures[i].getBundleGroups();
			for (int j = 0; j < bundleGroups.length; j++) {
				Memento bundleMemento = environmentMemento.createChild("feature"); //$NON-NLS-1$
				bundleMemento.put("id", bundleGroups[j].getIdentifier()); //$NON-NLS-1$
				bundleMemento.put("version", bundleGroups[j].getVersion()); //$NON-NLS-1$
				bundleMemento.put("provider", bundleGroups[j].getProviderName()); //$NON-NLS-1$
			}
		}
		// Bundles now
		Bundle[] allBundles = UIFeedbackActivator.getDefault().getBundle().getBundleContext().getBundles();
		for (int i = 0; i < allBundles.length; i++) {
			Memento bundleMemento = environmentMemento.createChild("bundle"); //$NON-NLS-1$
			bundleMemento.put("id", allBundles[i].getSymbolicName()); //$NON-NLS-1$
			bundleMemento.put("state", getNameForBundleState(allBundles[i].getState())); //$NON-NLS-1$
			bundleMemento.put("version", allBundles[i].getVersion()); //$NON-NLS-1$
			bundleMemento.put("location", allBundles[i].getLocation()); //$NON-NLS-1$
		}
	}

	/**
	 * Return the name of the specified bundle state value
	 *
	 * @param state
	 *            The bundle state value to convert to a name
	 * @return The name of the specified bundle state value
	 */
	private static final String getNameForBundleState(int state) {
		String result = null;
		// OSGi reports a single state constant per bundle, and any value not listed here is
		// written as "unknown".
		switch (state) {
		case Bundle.ACTIVE:
			result = "active"; //$NON-NLS-1$
			break;
		case Bundle.INSTALLED:
			result = "installed"; //$NON-NLS-1$
			break;
		case Bundle.RESOLVED:
			result = "resolved"; //$NON-NLS-1$
			break;
		case Bundle.STARTING:
			result = "starting"; //$NON-NLS-1$
			break;
		case Bundle.STOPPING:
			result = "stopping"; //$NON-NLS-1$
			break;
		case Bundle.UNINSTALLED:
			result = "uninstalled"; //$NON-NLS-1$
			break;
		default:
			result = "unknown"; //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Add details of what's been installed if the Installation Manager state file exists. The file
	 * is <code>installed.xml</code> in the directory given by the <code>cic.appDataLocation</code>
	 * system property.
	 *
	 * It will return the ID, name and version for all the offerings that are already installed
	 * 
	 * @param memento
	 *            The memento to add the information to
	 */
	public static final void addInstallManagerDetails(Memento memento) {
		// Installation Manager provides the data location in a system property
		String dataLocationPath = System.getProperty("cic.appDataLocation"); //$NON-NLS-1$
		if (dataLocationPath != null) {
			// Find the file
			File installFile = new File(dataLocationPath + "/installed.xml"); //$NON-NLS-1$
			if (installFile.exists()) {
				// Read it if we can find it
				NodeList nodes = null;
				try {
					DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
					domFactory.setNamespaceAware(true);
					// Do not resolve external entities
					domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					DocumentBuilder builder = domFactory.newDocumentBuilder();
					Document doc = builder.parse(installFile);
					XPath xpath = XPathFactory.newInstance().newXPath();
					// Matches package elements with kind='offering' under any location element,
					// wherever it sits in the document.
					XPathExpression expr = xpath.compile("//location/package[@kind='offering']"); //$NON-NLS-1$ //$NON-NLS-2$
					nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
				} catch (Exception ex) {
					// Intentionally broad
					// The format of this file might change, we should avoid falling over if at all possible
					IStatus infoStatus = new Status(IStatus.INFO, UIFeedbackActivator.BUNDLE_NAME,
							"An error occurred parsing the Installation Manager registry file: " //$NON-NLS-1$
									+ ex.getMessage(),
							ex);
					UIFeedbackActivator.getDefault().getLog().log(infoStatus);
				}
				// nodes stays null after any parse or XPath failure, so nothing is written. The
				// installManager child is created only when at least one offering matched.
				if (nodes != null) {
					// We have the information - see how many offerings we might have
					int len = nodes.getLength();
					if (len > 0) {
						Memento installMgrMemento = memento.createChild("installManager"); //$NON-NLS-1$
						for (int i = 0; i < len; i++) {
							Node node = nodes.item(i);
							// Cast to an element
							Element nodeElement = (Element) node;
							Memento offeringMemento = installMgrMemento.createChild("offering"); //$NON-NLS-1$
							// The ID
							String id = nodeElement.getAttribute("id"); //$NON-NLS-1$
							if (id != null) {
								offeringMemento.put("id", id); //$NON-NLS-1$
							}
							// The name
							String name = nodeElement.getAttribute("name"); //$NON-NLS-1$
							if (name != null) {
								offeringMemento.put("name", name); //$NON-NLS-1$
							}
							// The version
							String version = nodeElement.getAttribute("version"); //$NON-NLS-1$
							if (version != null) {
								offeringMemento.put("version", version); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Add details of the JVM that's running
	 * 
	 * @param memento
	 *            The memento to add the information to
	 */
	public static final void addVMDetails(Memento memento) {
		Memento vmMemento = memento.createChild("virtualMachine"); //$NON-NLS-1$
		RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
		if (runtimeMXBean != null) {
			vmMemento.put("provider", runtimeMXBean.getVmVendor()); //$NON-NLS-1$
			vmMemento.put("name", runtimeMXBean.getVmName()); //$NON-NLS-1$
			vmMemento.put("version", runtimeMXBean.getVmVersion()); //$NON-NLS-1$
			vmMemento.put("javaVersion", System.getProperty("java.version")); //$NON-NLS-1$ //$NON-NLS-2$
			vmMemento.put("info", System.getProperty("java.vm.info")); //$NON-NLS-1$ //$NON-NLS-2$
			vmMemento.putDouble("uptime", millisecToSec(runtimeMXBean.getUptime())); //$NON-NLS-1$
		}

		// Find details of the operating system
		OperatingSystemMXBean osMXBean = ManagementFactory.getOperatingSystemMXBean();
		if (osMXBean != null) {
			Memento osMemento = vmMemento.createChild("operatingSystem"); //$NON-NLS-1$
			osMemento.put("arch", osMXBean.getArch()); //$NON-NLS-1$
			osMemento.put("version", osMXBean.getVersion()); //$NON-NLS-1$
			osMemento.put("name", osMXBean.getName()); //$NON-NLS-1$
			osMemento.putInt("cpus", osMXBean.getAvailableProcessors()); //$NON-NLS-1$
		}

		// Children are created in a fixed order: operatingSystem, memory, classes and then
		// threads.
		addMemoryDetails(vmMemento);

		// Now the Class Loading information
		ClassLoadingMXBean classLoadingMXBean = ManagementFactory.getClassLoadingMXBean();
		if (classLoadingMXBean != null) {
			Memento classLoadingMemento = vmMemento.createChild("classes"); //$NON-NLS-1$
			classLoadingMemento.putLong("totalLoaded", classLoadingMXBean.getTotalLoadedClassCount()); //$NON-NLS-1$
			classLoadingMemento.putInt("loaded", classLoadingMXBean.getLoadedClassCount()); //$NON-NLS-1$
			classLoadingMemento.putLong("unloaded", classLoadingMXBean.getUnloadedClassCount()); //$NON-NLS-1$
			classLoadingMemento.putBoolean("verbose", classLoadingMXBean.isVerbose()); //$NON-NLS-1$
		}

		addThreadDetails(vmMemento);
	}

	/**
	 * Add details of the memory usage in the JVM - heap and non-heap
	 * 
	 * @param memento
	 *            The memento to add the information to
	 */
	public static final void addMemoryDetails(Memento memento) {
		MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
		if (memoryMXBean != null) {
			Memento memoryMemento = memento.createChild("memory"); //$NON-NLS-1$
			MemoryUsage heapUsage = memoryMXBean.getHeapMemoryUsage();
			Memento heapMemento = memoryMemento.createChild("heap"); //$NON-NLS-1$
			addMemoryUsageToMemento(heapUsage, heapMemento);
			MemoryUsage nonHeapUsage = memoryMXBean.getNonHeapMemoryUsage();
			Memento nonHeapMemento = memoryMemento.createChild("nonHeap"); //$NON-NLS-1$
			addMemoryUsageToMemento(nonHeapUsage, nonHeapMemento);

			// Now the available memory pools
			List<MemoryPoolMXBean> memPools = ManagementFactory.getMemoryPoolMXBeans();
			if (memPools != null) {
				Iterator<MemoryPoolMXBean> memPoolsIterator = memPools.iterator();
				while (memPoolsIterator.hasNext()) {
					MemoryPoolMXBean memPool = memPoolsIterator.next();
					Memento memoryPoolMemento = memoryMemento.createChild("memoryPool"); // $NON-NLS-1$
					// An invalid pool still leaves an empty memoryPool child, so there is one
					// child per pool in the list.
					if (memPool.isValid()) {
						memoryPoolMemento.put("name", memPool.getName()); //$NON-NLS-1$
						MemoryUsage memPoolUsage = memPool.getUsage();
						if (memPoolUsage != null) {
							addMemoryUsageToMemento(memPoolUsage, memoryPoolMemento);
						}
					}
				}
			}
		}
	}

	/**
	 * Write thread information to the supplied memento for the current JVM, for all threads
	 * reported by {@link Thread#getAllStackTraces()}.
	 *
	 * @param memento
	 *            The memento to add the thread information to
	 */
	public static final void addThreadDetails(Memento memento) {
		Memento threadsMemento = memento.createChild("threads"); // $NON-NLS-1$
		// Get the XMBean
		ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

		// The thread that's responsible for generating this feedback
		threadsMemento.put("currentThread", Thread.currentThread().getName()); // $NON-NLS-1$

		// Get information about all threads
		Iterator<Map.Entry<Thread, StackTraceElement[]>> allThreadsIterator = Thread.getAllStackTraces().entrySet()
				.iterator();
		boolean captureThreadTimes = false;
		if (threadMXBean != null) {
			// Add thread stats
			threadsMemento.putInt("totalCount", threadMXBean.getThreadCount()); // $NON-NLS-1$
			threadsMemento.putInt("daemonCount", threadMXBean.getDaemonThreadCount()); // $NON-NLS-1$
			threadsMemento.putInt("peakCount", threadMXBean.getPeakThreadCount()); // $NON-NLS-1$
			// See what we can capture
			captureThreadTimes = threadMXBean.isThreadCpuTimeSupported() && threadMXBean.isThreadCpuTimeEnabled();
		}
		// We have the threads, now write it out
		while (allThreadsIterator.hasNext()) {
			Map.Entry<Thread, StackTraceElement[]> entry = allThreadsIterator.next();
			Memento threadEntry = threadsMemento.createChild("thread"); // $NON-NLS-1$
			long threadId = entry.getKey().getId();
			threadEntry.putLong("id", threadId); // $NON-NLS-1$
			threadEntry.put("name", entry.getKey().getName()); // $NON-NLS-1$
			threadEntry.putBoolean("daemon", entry.getKey().isDaemon()); // $NON-NLS-1$
			threadEntry.put("state", entry.getKey().getState().toString()); // $NON-NLS-1$
			threadEntry.putLong("priority", entry.getKey().getPriority()); // $NON-NLS-1$
			// See if we can add thread times
			if (threadMXBean != null && captureThreadTimes) {
				// Datapoints for this thread
				try {
					// The thread may have ended after the stack snapshot was taken. In that case
					// the MXBean returns -1 and the converter records it as -1, not as an error.
					threadEntry.putDouble("cpuTime", nanosecToSec(threadMXBean.getThreadCpuTime(threadId), 3)); // $NON-NLS-1$
					threadEntry.putDouble("userTime", nanosecToSec(threadMXBean.getThreadUserTime(threadId), 3)); // $NON-NLS-1$
				} catch (UnsupportedOperationException ex) {
					IStatus infoStatus = new Status(IStatus.INFO, UIFeedbackActivator.BUNDLE_NAME,
							"This JVM does not support CPU time measurement", ex); //$NON-NLS-1$
					UIFeedbackActivator.getDefault().getLog().log(infoStatus);
				}
			}
			// Add information about the stack trace elements
			addStackTraceElements(entry.getValue(), threadEntry);
		}
	}

	/**
	 * Add a {@link MemoryUsage} to the supplied memento.
	 *
	 * @param memUsage
	 *            The memory usage to add
	 * @param memento
	 *            The memory to add the memory usage to. Values are written to three decimal
	 *            places
	 */
	private static final void addMemoryUsageToMemento(MemoryUsage memUsage, Memento memento) {
		memento.putDouble("committed", bytesToKiloBytes(memUsage.getCommitted(), 3)); //$NON-NLS-1$
		memento.putDouble("init", bytesToKiloBytes(memUsage.getInit(), 3)); //$NON-NLS-1$
		memento.putDouble("max", bytesToKiloBytes(memUsage.getMax(), 3)); //$NON-NLS-1$
		memento.putDouble("used", bytesToKiloBytes(memUsage.getUsed(), 3)); //$NON-NLS-1$
	}

	/**
	 * Converts a value in bytes to kilobytes
	 *
	 * @param bytes
	 *            The value in bytes
	 * @param decimalPlaces
	 *            The number of places after the decimal point
	 * @return The value of the supplied bytes in kilobytes
	 */
	protected static final double bytesToKiloBytes(long bytes, int decimalPlaces) {
		double result = -1;
		if (bytes >= 0) {
			// Converts with BigDecimal built from the exact double and rounds away from zero, so
			// 1000 bytes gives 0.9765625 and then 0.977, while 1536 bytes gives exactly 1.5.
			// Negative input, such as the -1 that MemoryUsage reports for an undefined maximum,
			// stays -1.
			BigDecimal decimal = new BigDecimal((double) bytes / 1024);
			decimal = decimal.setScale(decimalPlaces, BigDecimal.ROUND_UP);
			result = decimal.doubleValue();
		}
		return result;
	}

	/**
	 * Convert nanoseconds to seconds
	 *
	 * @param nanoseconds
	 *            The value in nanoseconds to convert
	 * @param decimalPlaces
	 *            The resulting number of places after the decimal point
	 * @return The value in seconds with the supplied number of decimal places
	 */
	private static final double nanosecToSec(long nanoseconds, int decimalPlaces) {
		double result = -1;
		if (nanoseconds >= 0) {
			// 1,234,567,890 ns is 1.23456789 s, which rounds up to 1.235 at three places. The -1
			// that ThreadMXBean returns for a dead thread or disabled timing is passed through
			// unchanged.
			BigDecimal decimal = new BigDecimal((double) nanoseconds / 1000000000);
			decimal = decimal.setScale(decimalPlaces, BigDecimal.ROUND_UP);
			result = decimal.doubleValue();
		}
		return result;
	}

	/**
	 * Convert a time period in milliseconds to seconds.
	 *
	 * @param milliseconds
	 *            The value in milliseconds
	 * @return The supplied value converted to seconds
	 */
	private static final double millisecToSec(long milliseconds) {
		// Zero maps to -1 here because the test is strictly greater than zero, while the other
		// converters keep zero as 0. For example, 90500 ms gives 90.5.
		return milliseconds > 0 ? (double) milliseconds / 1000 : -1;
	}
}
