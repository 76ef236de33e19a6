package com.ibm.support.feedback.errorreports.core.internal.crashreports;

import com.ibm.support.feedback.errorreports.core.IJavacore;
import com.ibm.support.feedback.errorreports.core.JavacoreConstants;
import com.ibm.support.feedback.errorreports.core.JavacoreModelException;
import com.ibm.support.feedback.errorreports.core.internal.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Represents the Javadump model that is created from the javacore* file */
public class JavacoreModel implements IJavacore {

	private final File javacoreFile;
	private final Map<String, JavacoreModelSection> sections;

	// Constants used for identifying the type of input info retrieved from the javacore file
	protected static final String NULL_PROPERTY_IDENTIFIER = "NULL"; //$NON-NLS-1$
	/**
	 * A line starting with this opens a section, and its name must be followed by the words
	 * "subcomponent dump routine" or the section is skipped.
	 */
	protected static final String SECTION_BEGIN_PROPERTY_IDENTIFIER = "0SECTION";  //$NON-NLS-1$
	protected static final String SECTION_END_PROPERTY_VALUE = "------------------------------------------------------------------------";  //$NON-NLS-1$

	/**
	 * Create a new representation of the javacore
	 * 
	 * @param coreFile the javacore file
	 * @see IJavacore#getFile()
	 * @throws JavacoreModelException Error parsing javacore file
	 * @throws AssertionError no file present
	 */
	public JavacoreModel(File coreFile) throws JavacoreModelException {
		super();
		assert coreFile != null;
		this.javacoreFile = coreFile;
		this.sections = new HashMap<String, JavacoreModelSection>();

		// Parsing runs inside the constructor, so a model that exists has already read the whole
		// file; only sections with a handler appear in the map.
		create();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.support.feedback.errorreports.core.IJavacore#getSection(java.lang.String)
	 */
	public JavacoreModelSection getSection(String name) {
		return sections.get(name);
	}

	/** @return the javacore file */
	public File getFile() {
		return javacoreFile;
	}

	/**
	 * Main method for creating the model. First, the entire javacore file is read line-by-line.
	 * Once sections are identified they are retrieved using their name and appropriate creation methods.
	 */
	private final void create() throws JavacoreModelException {

		BufferedReader reader = null;
		try {

			// One reader is shared by every section, and each section consumes its own lines from
			// it before control returns to this loop.
			reader = new BufferedReader(new FileReader(javacoreFile));

			String line = reader.readLine();
			while (line != null) {

				// NULL lines are spacers and are never treated as section headers.
				if (!line.startsWith(NULL_PROPERTY_IDENTIFIER)) {

					if (line.startsWith(SECTION_BEGIN_PROPERTY_IDENTIFIER)) {
						handleNewSection(line, reader);
					}
				}

				line = reader.readLine();
			}

		} catch (IOException ioEx) {
			throw new JavacoreModelException(ioEx.getMessage(), ioEx);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// A failure to close is only logged, so it never hides the result of the parse
					// or an earlier exception.
					IStatus infoStatus = new Status(IStatus.INFO , "com.ibm.support.feedback.errorreports.core", e.getMessage(), e); //$NON-NLS-1$
					Activator.getDefault().getLog().log(infoStatus);
				} 
			}
		}
	}

	/**
	 * Create a new section
	 * 
	 * @param line line entry
	 * @param reader the {@link BufferedReader}
	 * @throws JavacoreModelException Error creating section
	 */
	private final void handleNewSection(String line, BufferedReader reader) throws JavacoreModelException {

		final String fullValue = ParseUtils.getString(line, 1);
		final int endIndex = fullValue.indexOf("subcomponent dump routine");  //$NON-NLS-1$

		if (endIndex == -1) {
			return;
		}

		// Subtracting one drops the space before the marker, so "0SECTION TITLE subcomponent dump
		// routine" yields "TITLE".
		String name = fullValue.substring(0, endIndex - 1).trim();
		JavacoreModelSection section = null;

		if (name.equals(JavacoreConstants.TITLE_SECTION_IDENTIFIER)) {
			section = new TitleSection(reader);
		} else if (name.equals(JavacoreConstants.GPINFO_SECTION_IDENTIFIER)) {
			section = new GPInfoSection(reader);
		} else if (name.equals(JavacoreConstants.ENVINFO_SECTION_IDENTIFIER)) {
			section = new EnvInfoSection(reader);
		} else if (name.equals(JavacoreConstants.MEMINFO_SECTION_IDENTIFIER)) {
			// no model is built for this section
		}

		if (section != null) {
			section.create();
			// A section name that appears twice keeps only the later one.
			sections.put(name, section);
		}

	}

}
