package com.ibm.support.feedback.errorreports.core;

import java.io.File;

/**
 * An object model representing a javacore file.
 */
public interface IJavacore {
	
	/**
	 * Gets the file for this javacore file represented by this model.
	 * 
	 * @return the file for this javacore object.
	 */
	File getFile();

	/**
	 * Gets a section from this javacore file.
	 * 
	 * @param sectionIdentifier the name of the section.
	 * @return the named section, null if the section isn't found.
	 */
	IJavacoreSection getSection(String sectionIdentifier); 
}
