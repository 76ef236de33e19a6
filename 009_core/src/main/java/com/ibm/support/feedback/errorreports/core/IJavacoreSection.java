package com.ibm.support.feedback.errorreports.core;

import java.util.List;

/**
 * An object model representing a javacore section.
 */
public interface IJavacoreSection {
	
	/**
	 * Gets the name of this javacore section. The name should be the standard upper case identifier for the section 
	 * (i.e. 'GPINFO', 'ENVINFO', 'MEMINFO' etc.); 
	 * 
	 * @return the name of this section.
	 */
	String getName();

	/**
	 * Gets a string property from this javacore section.
	 * 
	 * @param propertyIdentifier the identifier of the property.
	 * @return the named string property, null if the property isn't found.
	 */
	String getStringProperty(String propertyIdentifier); 
	
	/**
	 * Gets a list property from this javacore section.
	 * 
	 * @param propertyIdentifier the identifier of the property.
	 * @return the named list property, null if the property isn't found.
	 */
	List<String> getListProperty(String propertyIdentifier);
	
	/**
	 * Gets the section formatted as a block of text (i.e. text that can be written into a file).
	 * 
	 * @return the section formatted as a block of text.
	 */
	String getFormattedText();
}
