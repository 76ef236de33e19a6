package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import com.ibm.support.feedback.errorreports.core.CrashReport;
import com.ibm.support.feedback.errorreports.core.IJavacore;
import com.ibm.support.feedback.errorreports.core.IJavacoreAnalysis;
import com.ibm.support.feedback.errorreports.core.IJavacoreSection;
import com.ibm.support.feedback.errorreports.core.JavacoreAnalyzer;
import com.ibm.support.feedback.errorreports.core.JavacoreConstants;
import com.ibm.support.feedback.errorreports.core.JavacoreModelException;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * The analysis of a javacore file.
 */
public class JavacoreAnalysis implements IJavacoreAnalysis {
		
	/**
	 * The model comes through the analyzer's cache, so a report is parsed once. Classification
	 * runs here, so the type is fixed for the life of the object.
	 */
	public JavacoreAnalysis(CrashReport report) throws JavacoreModelException {
		this.crashReport = report;
		this.javacore = JavacoreAnalyzer.getJavacore(crashReport);
		
		analyze();
	}
	
	/**
	 * Does the analysis of the javacore file to see what type of crash issue we can recognize.
	 */
	private final void analyze() {
		// Without a TITLE section or a SIGINFO property, the type stays unknown. The tests run in
		// order: gpf, then user, then OutOfMemoryError. Any other event stays unknown.
		IJavacoreSection titleSection = this.javacore.getSection(JavacoreConstants.TITLE_SECTION_IDENTIFIER);

		if (titleSection != null) {
			String sigInfo = titleSection.getStringProperty(JavacoreConstants.SIGINFO_PROPERTY_IDENTIFIER);

			if (sigInfo != null) {
				if (sigInfo.startsWith("Dump Event \"gpf\"")) { //$NON-NLS-1$
					String libLocation = getLibraryLocation();

					// A library location that is not found is null. isJRELibrary returns false for
					// null, so such a gpf is classed as CRASH_GPF_TYPE.
					if (isJRELibrary(libLocation))
						this.type = JavacoreAnalyzer.CRASH_JVMGPF_TYPE;
					else
						this.type = JavacoreAnalyzer.CRASH_GPF_TYPE;
				} else if (sigInfo.startsWith("Dump Requested By User") || sigInfo.startsWith("Dump Event \"user\"")) { //$NON-NLS-1$ //$NON-NLS-2$
					this.type = JavacoreAnalyzer.CRASH_USER_TYPE;
				} else if (sigInfo.matches("Dump Event \"systhrow\" (.*) Detail \"java/lang/OutOfMemoryError\".*")) { //$NON-NLS-1$
					this.type = JavacoreAnalyzer.CRASH_OOM_TYPE;
				}
			}
		}
	}
	
	/**
	 * Gets the javacore associated with this model.
	 * 
	 * @return the javacore associated with this model.
	 */
	public IJavacore getJavacore() {
		return this.javacore;
	}
	
	/**
	 * Gets the type of crash contained in this object. The value is one of the JavacoreAnalyzer.CRASH_*_TYPE constants.
	 * 
	 * @return the type of crash.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Gets the reported 'cause' for this crash. The cause is a static string describing the cause (i.e. user generated, out of memory, 
	 * library dependent etc.). 
	 * 
	 * @return the reported cause for this crash.
	 */
	public String getCause() {
		String cause = null;

		switch (type) {
			case JavacoreAnalyzer.CRASH_USER_TYPE:
				cause = Messages.crashCauseUserGenerated;
				break;

			case JavacoreAnalyzer.CRASH_OOM_TYPE:
				cause = Messages.crashCauseOutOfMemory;
				break;

			case JavacoreAnalyzer.CRASH_JVMGPF_TYPE:
				// The library location is looked up again on every call and may be null.
				cause = NLS.bind(Messages.crashCauseJVMGPF, getLibraryLocation());
				break;

			case JavacoreAnalyzer.CRASH_GPF_TYPE:
				cause = NLS.bind(Messages.crashCauseGPF, getLibraryLocation());
				break;

			default:
				cause = Messages.crashCauseUnknown;
				break;
		}

		return cause;
	}
	
	/**
	 * Gets a description of the reported solution for this javacore.
	 * 
	 * @return a text description of the solution for this javacore.
	 */	
	public String getSolution() {
		String solution = null;

		switch (type) {
			case JavacoreAnalyzer.CRASH_USER_TYPE:
				solution = Messages.crashSolutionUserGenerated;
				break;

			case JavacoreAnalyzer.CRASH_OOM_TYPE:
			case JavacoreAnalyzer.CRASH_JVMGPF_TYPE:
				// Core dump presence is checked on disk at call time, so the solution can change
				// if the core is deleted.
				if (crashReport.hasCoreDumpFile()) {
					solution = Messages.crashSolutionWithCore;
				} else {
					solution = Messages.crashSolutionWithoutCore;
				}
				break;

			case JavacoreAnalyzer.CRASH_GPF_TYPE:
				solution = Messages.crashSolutionGPF;
				break;

			default:
				solution = Messages.crashSolutionUnknown;
				break;
		}

		return solution;
	}
	
	/**
	 * Gets the JRE location (i.e. JRE_HOME) for this crash.
	 * 
	 * @return the JRE location for this crash if the value is found, otherwise the running JRE's java.home.
	 */
	private final String getJRELocation() {
		String location = null;

		IJavacoreSection envSection = javacore.getSection(JavacoreConstants.ENVINFO_SECTION_IDENTIFIER);

		if (envSection != null) {
			location = envSection.getStringProperty(JavacoreConstants.HOMEDIR_PROPERTY_IDENTIFIER);
		}

		if (location == null) {
			// This fallback is the running JRE's home, which may differ from the JRE that crashed.
			location = System.getProperty("java.home"); //$NON-NLS-1$
		}

		return location;
	}
	
	/**
	 * Gets the library that set off a GPF.
	 * 
	 * @return the name of the library that might have been the source of a GPF, if the value is found, otherwise null.
	 */
	private final String getLibraryLocation() {
		String location = null;

		IJavacoreSection gpInfoSection = javacore.getSection(JavacoreConstants.GPINFO_SECTION_IDENTIFIER);
		if (gpInfoSection != null) {
			List<String> moduleExceptionInfo = gpInfoSection.getListProperty(JavacoreConstants.EXMODULE_PROPERTY_IDENTIFIER);
			if (moduleExceptionInfo != null) {
				// Only the first entry starting with "Module:" is used, and later entries are
				// ignored.
				for (Iterator<String> moduleExceptionInfoIterator = moduleExceptionInfo.iterator(); moduleExceptionInfoIterator.hasNext();) {
					String entry = moduleExceptionInfoIterator.next();

					if (entry != null) {
						if (entry.startsWith("Module:")) { //$NON-NLS-1$
							location = ParseUtils.getString(entry, 1);

							break;
						}
					}
				}
			}
		}

		return location;
	}
	
	/**
	 * Tells whether the passed location is part of the JRE associated with the crash report.
	 * 
	 * @param path the path to test.
	 * @return true if the path is contained in the JRE, otherwise false.
	 */
	private final boolean isJRELibrary(String path) {
		boolean isJRELib = false;

		if (path != null) {
			File jreHome = new File(getJRELocation());

			// A plain string prefix test, so the library path must be written in the same form as
			// the absolute JRE home to match.
			isJRELib = path.startsWith(jreHome.getAbsolutePath());
		}

		return isJRELib;
	}
	
	/**
	 * Tells whether this crash requires a system dump for analysis.
	 * 
	 * @return true if a system dump is required for this crash, otherwise false.
	 */
	public boolean requiresSystemDump() {
		boolean result = false;

		switch (type) {
			case JavacoreAnalyzer.CRASH_USER_TYPE:
				result = false;
				break;

			case JavacoreAnalyzer.CRASH_OOM_TYPE:
			case JavacoreAnalyzer.CRASH_JVMGPF_TYPE:
				// True only for out-of-memory and JVM gpf crashes whose core dump exists on disk
				// at call time.
				result = crashReport.hasCoreDumpFile();
				break;

			case JavacoreAnalyzer.CRASH_GPF_TYPE:
				result = false;
				break;

			default:
				result = false;
				break;
		}

		return result;
	}
	
	/**
	 * The crash report associated with this model.
	 */
	private final CrashReport crashReport;
	
	/**
	 * The javacore associated with this model.
	 */
	private final IJavacore javacore;

	/**
	 * The type for this crash analysis.
	 */
	private int type = JavacoreAnalyzer.CRASH_UNKNOWN_TYPE;
}
