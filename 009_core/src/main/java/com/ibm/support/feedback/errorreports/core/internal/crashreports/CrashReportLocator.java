package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Periodically scans directories where crash reports may be generated.
 */
public class CrashReportLocator extends Thread {
		
	/**
	 * Constructor which creates the job, sets the job as a daemon and its priority, and starts it.
	 */
	protected CrashReportLocator() {
		// The thread starts inside the constructor. Because INSTANCE is created at class
		// initialization, first use of the class starts the scanning. As a daemon it does not keep
		// the JVM alive.
		super(Messages.crashReportLocatorJob);
		
		this.setPriority(Thread.MIN_PRIORITY);
		this.setDaemon(true);
		this.start();
	}

	/**
	 * Gets the instance of the locator.
	 * 
	 * @return the crash report locator instance.
	 */
	public static final CrashReportLocator getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Gets the last set of files found that are javacore files. The files are located in one of the following locations:
	 * 		- ${eclipse.installdir}
	 * 		- ${user.dir}
	 * 		- ${user.home}
	 *  
	 * Javacore files are either systems throws (i.e. OutOfMemoryError) or user requested (i.e. kill -3 <pid>).
	 * 
	 * @return the last set of javacore files found.
	 */
	public File[] getCrashFiles() {
		// Never null, since the reference starts as NO_FILES and only non-empty arrays are stored.
		return javacoreFiles.get();
	}

	/**
	 * Runs the locator. The locator scans for crash files in typical locations at 30 second intervals until it is interrupted.
	 */
	public void run() {
		long delay = TimeUnit.SECONDS.toMillis(30);

		// Only an interrupt ends the loop. Sleep clears the interrupt flag, so the catch sets it
		// again.
		while (!isInterrupted()) {
			locateCrashReports();

			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				/* Being interrupted means that the job should stop, so restore the flag to end the loop */
				interrupt();
			}
		}
	}
	
	/**
	 * Locates crash reports in a set of crash report locations.
	 */
	private final void locateCrashReports() {
		File[] locations = getCrashLocations();

		if (locations.length > 0 && !isInterrupted()) {
			File[] crashFiles = getCrashFiles(locations);

			// A scan that finds nothing keeps the previous result, so files deleted since the last
			// scan are still reported.
			if (crashFiles.length > 0) {
				javacoreFiles.set(crashFiles);
			}
		}
	}
	
	/**
	 * Gets a list of possible location for javacore, snap trc, core, and Java hs_err files.The files are located in one of the following 
	 * locations:
	 * 		- ${eclipse.installdir}
	 * 		- ${user.dir}
	 * 		- ${user.home}
	 * 
	 * @return a list of locations for javacore files.
	 */
	private File[] getCrashLocations() {
		// Computed once and cached, and called only from the scanning thread. contains compares
		// File paths as given, so one directory written two different ways is listed twice.
		if (crashLocations == null) {
			List<File> files = new ArrayList<File>();

			Location productInstallLocation = Platform.getInstallLocation();			
			files.add(new File(productInstallLocation.getURL().getFile()));			

			String userDir = System.getProperty("user.dir"); //$NON-NLS-1$
			if (userDir != null) {
				File userDirFile = new File(userDir);

				if (!files.contains(userDirFile)) {
					files.add(userDirFile);
				}
			}

			String userHome = System.getProperty("user.home"); //$NON-NLS-1$
			if (userHome != null) {
				File userHomeFile = new File(userHome);

				if (!files.contains(userHomeFile)) {
					files.add(userHomeFile);
				}
			}

			crashLocations = files.toArray(new File[files.size()]);
		}

		return crashLocations;
	}
	
	/**
	 * Gets all the javacore and hs_err files contained in a set of directories.
	 * 
	 * @param locations the locations to search for javacore files. 
	 * @return a list of the javacore files in the locations, the list could be empty but not null.
	 */
	private final File[] getCrashFiles(File[] locations) {
		List<File> crashFiles = new ArrayList<File>();

		if (locations != null) {
			for (int i = 0; i < locations.length && !isInterrupted(); i++) {
				// A location that cannot be listed throws IOException and is skipped. The
				// remaining locations are still scanned.
				try (Stream<Path> entries = Files.list(locations[i].toPath())) {
				entries.forEach(p -> {
					if (isInterrupted()) return; //skip remaining entries once interrupted
					if (Files.isDirectory(p)) return;
					String name = p.getFileName().toString();
					// The second test is a whole-name regex in which "." matches any character. A
					// name must start with "javacore" and end with one character followed by
					// "txt".
					if (name.startsWith("hs_err") || name.matches("javacore.*.txt")) crashFiles.add(p.toFile()); //$NON-NLS-1$ //$NON-NLS-2$
				});			
				
				} catch (IOException e) {}
			}
		}

		return crashFiles.isEmpty() ? NO_FILES : crashFiles.toArray(new File[crashFiles.size()]);
	}

	
	/**
	 * An array indicating no crash files were found.
	 */
	private static final File[] NO_FILES = new File[0];
	
	/**
	 * The singleton instance for this class.
	 */
	private static final CrashReportLocator INSTANCE = new CrashReportLocator();
	
	/**
	 * The list of javacore files found,
	 */
	private final AtomicReference<File[]> javacoreFiles = new AtomicReference<File[]>(NO_FILES);
	
	/**
	 * The list of locations in which javacore files could be found.
	 */
	private File[] crashLocations;
}
