package com.ibm.support.feedback.errorreports.core;

import com.ibm.support.feedback.errorreports.core.internal.crashreports.JavacoreAnalysis;
import com.ibm.support.feedback.errorreports.core.internal.crashreports.JavacoreModel;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides analysis of javacore files 
 */
public class JavacoreAnalyzer {

	/**
	 * Gets the javacore for a crash.
	 * 
	 * @param crashReport the crash report for which to get the javacore.
	 * @return the javacore for the provided crash.
	 */
	public static final IJavacore getJavacore(CrashReport crashReport) throws JavacoreModelException {
		// A report for the same javacore file reuses the model parsed the first time. Later
		// changes to the file are not seen until clearCache runs.
		IJavacore javacore = javacoreCache.get(crashReport);

		if (javacore == null) {			
			javacore = new JavacoreModel(crashReport.getJavacoreFile());
			javacoreCache.put(crashReport, javacore);
		}

		return javacore;
	}
	
	/**
	 * Gets the analysis for a crash.
	 * 
	 * @param crashReport the crash report for which to get the analysis.
	 * @return the analysis for the provided crash.
	 */
	public static final IJavacoreAnalysis getAnalysis(CrashReport crashReport) throws JavacoreModelException {
		IJavacoreAnalysis analysis = analysisCache.get(crashReport);

		if (analysis == null) {			
			// The JavacoreAnalysis constructor calls getJavacore itself, so this call also fills
			// javacoreCache. If it throws, nothing is cached and the next call tries again.
			analysis = new JavacoreAnalysis(crashReport);
			analysisCache.put(crashReport, analysis);
		}

		return analysis;
	}

	/**
	 * Clears the crash report cache.
	 */
	public static final void clearCache() {
		// Both caches are cleared together so that a new analysis is built from a freshly parsed
		// model.
		analysisCache.clear();
		javacoreCache.clear();
	}
	
	/**
	 * The cache of crash analysis for crash reports.
	 */	
	private static final Map<CrashReport, IJavacoreAnalysis> analysisCache = new HashMap<CrashReport, IJavacoreAnalysis>();
	private static final Map<CrashReport, IJavacore> javacoreCache = new HashMap<CrashReport, IJavacore>();

	/**
	 * The various types of classes of crash this class can recognize
	 */
	public static final byte CRASH_UNKNOWN_TYPE = 0;
	
	/**
	 * The values are distinct bits. JavacoreAnalysis assigns exactly one of them and never
	 * combines them.
	 */
	public static final byte CRASH_USER_TYPE = 1;
	public static final byte CRASH_OOM_TYPE = 2;
	public static final byte CRASH_JVMGPF_TYPE = 4;
	public static final byte CRASH_GPF_TYPE = 8;		
}
