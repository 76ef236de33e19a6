package com.ibm.support.feedback.errorreports.core;

/**
 * An javacore analysis model.
 */
public interface IJavacoreAnalysis {
	
	/**
	 * Gets the parsed javacore model that this analysis examined.
	 */
	IJavacore getJavacore();
	
	/**
	 * Gets the reported 'cause' for this crash. The cause is a static string describing the cause (i.e. user generated, out of memory, 
	 * library dependent etc.). 
	 * 
	 * @return the reported cause for this crash.
	 */
	String getCause();
	
	/**
	 * Gets a description of the reported solution for this javacore.
	 * 
	 * @return a text description of the solution for this javacore.
	 */
	String getSolution();
	/**
	 * Tells whether this crash requires a system dump for analysis.
	 * 
	 * @return true if a system dump is required for this crash, otherwise false.
	 */
	boolean requiresSystemDump();
	
	/**
	 * Gets the type of crash contained in this object. The value is one of the JavacoreAnalyzer.CRASH_*_TYPE constants.
	 * 
	 * @return the type of crash.
	 */
	int getType();
}
