package com.ibm.support.feedback.errorreports.core;

import com.ibm.support.feedback.errorreports.core.internal.crashreports.Messages;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;

import org.eclipse.osgi.util.NLS;

/**
 * A javacore file and related files for a crash.
 */
public class CrashReport implements Serializable {
	
	private final String name;
	private final File javacoreFile;
	private final File portableHeapDumpFile;
	private final File coreDumpFile;
	private final File snapTrcFile;
	
	/**
	 * Derives a timestamp from the javacore name and looks for the related heap dump, core dump
	 * and Snap trace files next to it. When no timestamp is found, all three related files stay
	 * null and no directory is listed.
	 */
	public CrashReport(File crashFile) {
		assert crashFile != null;

		this.javacoreFile = crashFile;

		// For example, "javacore.20120103.093137.4567.0001.txt" gives the timestamp
		// "20120103.093137.4567".
		String timestamp = getTimestamp(javacoreFile.getName());
		if (timestamp != null) {
			// The javacore path must have a parent directory, because getFile lists that
			// directory.
			File parentDir = javacoreFile.getParentFile();

			this.portableHeapDumpFile = getFile(parentDir, "heapdump", "phd", timestamp); //$NON-NLS-1$ //$NON-NLS-2$
			this.coreDumpFile = getFile(parentDir, "core", "dmp", timestamp); //$NON-NLS-1$ //$NON-NLS-2$
			this.snapTrcFile = getFile(parentDir, "Snap", "trc", timestamp); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			this.portableHeapDumpFile = null;
			this.coreDumpFile = null;
			this.snapTrcFile = null;
		}

		// The name is bound whether or not a timestamp was found.
		this.name = NLS.bind(Messages.crashReportName, timestamp);
	}
	
	/**
	 * Gets the timestamp for the files making up a crash report from the name of the javacore.
	 * 
	 * @param javacoreFileName the name of the javacore file.
	 * @return the timestamp for the crash.
	 */
	private final String getTimestamp(String javacoreFileName) {
		String[] javacoreSections = javacoreFileName.split("\\."); //root part of javacore name is 'javacore.<dd>.<dd>.<dd>.<dd>.txt' //$NON-NLS-1$
		String timestamp = null;

		// Only names with exactly six dot-separated sections yield a timestamp. Any other count
		// returns null.
		if ((javacoreSections != null) && (javacoreSections.length == 6)) {
			//=> timestamp = second, third and fourth sections of the name
			StringBuffer timestampBuffer = new StringBuffer();
			timestampBuffer.append(javacoreSections[1]);
			timestampBuffer.append(NAME_SECTION_SEPARATOR_IDENTIFIER);
			timestampBuffer.append(javacoreSections[2]);
			timestampBuffer.append(NAME_SECTION_SEPARATOR_IDENTIFIER);
			timestampBuffer.append(javacoreSections[3]);
			timestamp = timestampBuffer.toString();
		}

		return timestamp;
	}
	
	/**
	 * Gets the file related to a crash.
	 * 
	 * @param directory the directory to search.
	 * @param prefix the prefix for the crash file.
	 * @param extension the extension for the crash file.
	 * @param timestamp the timestamp gened when the crash occured (taken from the javacore).
	 * @return the file for this crash, null if the file doesn't exist.
	 */
	private final File getFile(File directory, final String prefix, final String extension, final String timestamp) {
		// This builds a prefix such as "core.20120103.093137.4567.". The trailing separator stops
		// the timestamp from matching a longer number that begins with the same digits.
		StringBuffer filenamePrefix = new StringBuffer(prefix);
		filenamePrefix.append(NAME_SECTION_SEPARATOR_IDENTIFIER);
		filenamePrefix.append(timestamp);
		filenamePrefix.append(NAME_SECTION_SEPARATOR_IDENTIFIER);

		// listFiles returns null when the directory is missing or unreadable. When several files
		// match, the array order is not defined and the first entry is used.
		File[] files = directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				if (filename.startsWith(filenamePrefix.toString())
						&& filename.endsWith(extension)) {
					return true;
				}

				return false;
			}
		});
		
		File result = null;				
		if (files != null && (files.length > 0)) {
			result = files[0];
		}
		
		return result;
	}

	/**
	 * Provides a string representation of this object.
	 * 
	 * @return a string representation of this object.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CrashReport ["); //$NON-NLS-1$
		builder.append("javacoreFile="); //$NON-NLS-1$
		builder.append(this.javacoreFile);
		builder.append("]"); //$NON-NLS-1$
		return builder.toString();
	}

	/**
	 * Calculates the hash code for this object based on the javacore file. 
	 * 
	 * @return the hash code for this object.
	 */
	@Override
	public int hashCode() {
		// The hash uses only the javacore file, so it agrees with equals. JavacoreAnalyzer relies
		// on both because it keys its caches by CrashReport.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((javacoreFile == null) ? 0 : javacoreFile.hashCode());
		return result;
	}

	/**
	 * Tests to see if the passed object is the same as this crash report. One crash report is the same as another 
	 * if they are both pointing to the same javacore file.
	 * 
	 * @return true if the passed object is this crash report, otherwise false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof CrashReport)) {
			return false;
		}

		CrashReport other = (CrashReport) obj;
		if (javacoreFile == null) {
			if (other.javacoreFile != null) {
				return false;
			}
		} else if (!javacoreFile.equals(other.javacoreFile)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Gets the name of this crash.
	 * 
	 * @return the name of this crash.
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * Gets the javacore for this crash.
	 * 
	 * @return the javacore file for this crash.
	 */
	public final File getJavacoreFile() {
		return javacoreFile;
	}
	
	/**
	 * Gets the portable heap dump for this crash.
	 * 
	 * @return the portable heap dump file for this crash, null if no timestamp was found in the javacore name or there is no portable heap dump.
	 */
	public final File getPortableHeapDumpFile() {
		return portableHeapDumpFile;
	}
	
	/**
	 * Gets the core for this crash.
	 * 
	 * @return the core dump file for this crash, null if no timestamp was found in the javacore name or there is no core.
	 */
	public final File getCoreDumpFile() {
		return coreDumpFile;
	}
	
	/**
	 * Gets the snap trace file for this crash.
	 * 
	 * @return the snap trace file for this crash, null if no timestamp was found in the javacore name or there is no snap trace file.
	 */
	public final File getSnapTrcFile() {
		return snapTrcFile;		
	}
	
	/**
	 * Gets the location of all the files involved with this crash.
	 * 
	 * @return the location of this crash report.
	 */
	public final String getLocation() {
		// Every related file was searched for in this same directory.
		return javacoreFile.getParentFile().getAbsolutePath();
	}

	/**
	 * Tests to see if this crash report has an associated portable heap dump file.
	 * 
	 * @return true if there is an associated portable heap dump file, otherwise false.
	 */
	public final boolean hasPortableHeapDumpFile() {
		// Existence is checked at call time, so a file found at construction but removed since
		// reports false.
		if (this.portableHeapDumpFile != null && portableHeapDumpFile.exists()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Tests to see if this crash report has an associated core dump file.
	 * 
	 * @return true if there is an associated core dump file, otherwise false.
	 */
	public final boolean hasCoreDumpFile() {
		if (this.coreDumpFile != null && coreDumpFile.exists()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Tests to see if this crash report has an associated Snap trace file.
	 * 
	 * @return true if there is an associated SnapTrace file, otherwise false.
	 */
	public final boolean hasSnapTrcFile() {
		if (this.snapTrcFile != null && snapTrcFile.exists()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Deletes all the files associated with a crash report.
	 * 
	 * @return true if all files were sucessfully deleted, otherwise false.
	 */
	public final boolean delete() {
		// The result starts false, so it stays false if the javacore is already gone. The compound
		// "&=" still runs every delete, and a single failure makes the result false.
		boolean deleteResult = false;

		if (javacoreFile.exists()) {
			deleteResult = javacoreFile.delete();
		}

		if (hasPortableHeapDumpFile()) {
			deleteResult &= portableHeapDumpFile.delete();
		}

		if (hasCoreDumpFile()) {
			deleteResult &= coreDumpFile.delete();
		}

		if (hasSnapTrcFile()) {
			deleteResult &= snapTrcFile.delete();
		}

		return deleteResult;
	}
	
	/**
	 * The serializable identifier for this class.
	 */
	private static final long serialVersionUID = 498747835479604203L;	
	
	/**
	 * The separator between the various sections of the name of a crash file (i.e. javacore.20120103.093137.xxx.txt).
	 */
	private static final String NAME_SECTION_SEPARATOR_IDENTIFIER = "."; //$NON-NLS-1$
}
