package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import com.ibm.support.feedback.errorreports.core.IJavacoreSection;
import com.ibm.support.feedback.errorreports.core.JavacoreModelException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents one section of the {@link JavacoreModel} model.
 * Sub-classes should perform the following actions:
 * 
 * 1) provide a well-known String name defined as a public static final String constant with the name
 * ${shortname}${SECTION} for example public static final String SYSTERM_NAME = "SYSTERM". This constant can then be used
 * by other sections to retrieve the entries that this section is interested in.
 * 
 * 2) sub-classes that require other sections to be present in order to use their model should make those dependant classes
 * an optional argument to the constructor
 * 
 * 3) ideally each section will use a list property and one or more string properties
 */
public abstract class JavacoreModelSection implements IJavacoreSection {

	private final String name;
	private final Map<String, Object> modelProperties;
	protected final BufferedReader reader;

	/**
	 * Constructor.
	 * 
	 * @param sectionName the name of this section
	 * @param fileReader the file reader which has already read the lines which correspond to this section
	 * @see com.ibm.support.feedback.errorreports.core.IJavacoreSection#getName()
	 */
	public JavacoreModelSection(String sectionName, BufferedReader fileReader) {
		super();
		this.name = sectionName;
		this.reader = fileReader;
		this.modelProperties = new HashMap<String, Object>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return name;
	}

	/**
	 * Reads the lines of this section and passes them to the subclass until the end of the section is found.
	 */
	public final void create() throws JavacoreModelException {

		try {

			// Reading starts after the header line, which the caller has already consumed.
			String line = reader.readLine();
			while (line != null) {

				// Only a NULL line can end a section; every other line goes to the subclass.
				if (!line.startsWith(JavacoreModel.NULL_PROPERTY_IDENTIFIER)) {
					handleInputLine(line);
				} else if (isEndOfSection(line)) {
					return;
				}
				line = reader.readLine();
			}

		} catch (IOException ioEx) {
			throw new JavacoreModelException(ioEx);
		}

	}

	/** @return the name of the section */
	public final String getName() {
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.support.feedback.errorreports.core.IJavacoreSection#getStringProperty(java.lang.String)
	 */
	public final String getStringProperty(String property) {
		return (String) modelProperties.get(property);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.support.feedback.errorreports.core.IJavacoreSection#getListProperty(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public final List<String> getListProperty(String property) {
		return (List<String>) modelProperties.get(property);
	}

	/** @return all properties of this section */
	public final Map<String, Object> getAllProperties() {
		return modelProperties;
	}

	/** Specifies that subclasses must implement a handler for each input line in the javacore file */
	abstract protected void handleInputLine(String inputLine) throws JavacoreModelException;

	/**
	 * Most javacore sections will have an extra NULL line at the end of their section.
	 * This method allows subclasses to check for an optional extra line and supports and extra line. If the
	 * extra line is not present, the subclass model will processes this line.
	 */
	protected boolean isEndOfSection(String inputLine) throws JavacoreModelException {

		String value = ParseUtils.getString(inputLine, 1);
		boolean result = false;

		// Only a bare "NULL" line with no text after it can start an end check; other NULL lines
		// are ignored.
		if (value.equals("")) { //$NON-NLS-1$

			String nextLine = null;
			try {
				// This reads one line ahead, so a line that does not end the section is passed to
				// handleInputLine here, and otherwise it would be lost.
				nextLine = reader.readLine();
			} catch (IOException ioEx) {
				throw new JavacoreModelException(ioEx);
			}

			// At end of file the section just ends without a divider.
			if (nextLine != null) {
				value = ParseUtils.getString(nextLine, 1);
				result = value.equals(JavacoreModel.SECTION_END_PROPERTY_VALUE);

				if (!result) {
					// The lookahead line goes to the handler even when it is another NULL line.
					handleInputLine(nextLine);
				}
			}
		}
		return result;
	}

	/**
	 * Handle the specified property if the input starts with it, treating it as a parent property.
	 * 
	 * @param property the property that must be present to enable processing
	 * @param inputLine the java core line string being read
	 */
	protected final boolean handleListProperty(String property, String inputLine) throws JavacoreModelException {
		return handleListProperty(property, inputLine, true);
	}

	/**
	 * Handle the specified property if the input starts with it
	 * 
	 * @param property the property that must be present to enable processing
	 * @param inputLine the java core line string being read
	 * @param isParent this entry is a parent and so has ": " marker
	 */
	protected final boolean handleListProperty(String property, String inputLine, boolean isParent)
			throws JavacoreModelException {

		boolean handled = false;

		// A match reads ahead until a bare NULL line or end of file, and consumes those lines, so
		// the caller never sees them.
		if (inputLine.startsWith(property)) {

			List<String> childEntries = new ArrayList<String>();

			// A non-parent line carries its own value, which becomes the first list entry.
			if (!isParent) {
				String value = ParseUtils.getString(inputLine, 1);
				childEntries.add(value);
			}

			try {

				String newLine = reader.readLine();
				while (newLine != null) {

					String value = ParseUtils.getString(newLine, 1);
					// NULL lines that carry text are skipped and are not added to the list.
					if (!newLine.startsWith(JavacoreModel.NULL_PROPERTY_IDENTIFIER)) {
						childEntries.add(value);
					} else if (value.equals("")) { //$NON-NLS-1$
						break;
					}

					newLine = reader.readLine();
				}
			} catch (IOException ioEx) {
				throw new JavacoreModelException(ioEx);
			}

			modelProperties.put(property, childEntries);
		}

		// This is always false even after the property is stored, so a caller's chain of checks
		// keeps going.
		return handled;
	}

	/**
	 * Handle the specified property if the input starts with it
	 * 
	 * @param property the property that must be present to enable processing
	 * @param inputLine the java core line string being read
	 * @param index the index defining where the String should start
	 */
	protected final boolean handleStringProperty(String property, String inputLine, int index) {

		boolean handled = false;

		if (inputLine.startsWith(property)) {

			String result = ParseUtils.getString(inputLine, index);
			// getString never returns null, so a matched line is always stored, as an empty string
			// if it has too few words.
			if (result != null) {
				modelProperties.put(property, result);
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Get the javacore entry in a specific format
	 * 
	 * @param constant the constant used to store the value
	 * @return the readable value
	 */
	protected final StringBuffer getFormattedStringEntry(final String constant) {

		StringBuffer textBuffer = new StringBuffer(constant);
		textBuffer.append(": "); //$NON-NLS-1$
		// A property that was never set is printed as "null".
		textBuffer.append(getStringProperty(constant));

		return textBuffer;
	}

	/**
	 * Get the javacore entry in a specific format
	 * 
	 * @param constant the constant used to store the values
	 * @return the readable value
	 */
	protected final StringBuffer getFormattedListEntry(final String constant) {

		StringBuffer textBuffer = new StringBuffer(constant);
		textBuffer.append(": "); //$NON-NLS-1$

		List<String> list = getListProperty(constant);
		if (list != null) {

			final Iterator<String> listIterator = list.iterator();
			while (listIterator.hasNext()) {
				textBuffer.append(listIterator.next());
				if (listIterator.hasNext()) {
					textBuffer.append(", "); //$NON-NLS-1$
				}
			}

			return textBuffer;
		}

		return textBuffer;
	}

}
