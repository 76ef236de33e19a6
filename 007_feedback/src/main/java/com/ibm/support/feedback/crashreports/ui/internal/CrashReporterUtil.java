/*
 * Locates javacore files: a shared singleton builds the list of directories to search on first use
 * and caches it, while a static method scans the given directories for matching names and joins
 * the results in directory order.
 */
package com.ibm.support.feedback.crashreports.ui.internal;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class CrashReporterUtil {

	private final static CrashReporterUtil instance = new CrashReporterUtil(); 
	public static CrashReporterUtil instance() {
		return instance;
	}
	
	private File[] crashLocations;
	
	/**
	 * Directories searched for javacore files: the install location,
	 * the working directory and the user home, without duplicates.
	 */
	public synchronized File[] getCrashLocations() {
		// The first call builds the array under the lock, and later calls return that same array,
		// so later changes to the system properties are not seen.
		if (crashLocations == null) {
			List<File> files = new ArrayList<File>();
			Location productInstallLocation = Platform.getInstallLocation();
			files.add(new File(productInstallLocation.getURL().getFile()));
			
			String userDir = System.getProperty("user.dir");
			if (userDir != null) {
				File userDirFile = new File(userDir);
				// This check compares paths as written, so two spellings of the same directory are
				// both kept.
				if (!files.contains(userDirFile)) {
					files.add(userDirFile);
				}
			}
			
			String userHome = System.getProperty("user.home");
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
	
	public static final File[] getCrashFiles(File[] locations) {
		List<File> javacoreFiles = new ArrayList<File>();
		if (locations != null) {
			for (File location:locations) {
				File[] javacores = location.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String name) {
						// matches tests the whole name as a regex, and its dots match any
						// character, so "javacore.1234.txt" and "javacoreXtxt" both pass.
						if (name != null && name.matches("javacore.*.txt")) {
							return true;
						}
						return false;
					}
				});
				
				if (javacores != null && javacores.length > 0) {
					javacoreFiles.addAll(Arrays.asList(javacores));
				}
			}
		}
		// A null locations argument yields an empty array.
		return javacoreFiles.toArray(new File[javacoreFiles.size()]);
	}
}
