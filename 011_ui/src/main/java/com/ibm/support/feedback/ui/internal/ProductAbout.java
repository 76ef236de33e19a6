package com.ibm.support.feedback.ui.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Class which can help us provide information to the user about the product that we're
 * running
 *
 */
public class ProductAbout {
	/**
	 * Constant for the location of the about-mappings properties file
	 */
	private static final String ABOUT_MAPPINGS = "$nl$/about.mappings"; //$NON-NLS-1$

	/**
	 * The mappings for the about text for the current product
	 */
	private static String[] productMappings = null;

	/**
	 * Get about information for the supplied product
	 *
	 * @param product
	 *            The product that we're running
	 * @return Information from the about text for the current product
	 */
	public static final String getAboutInformation(IProduct product) {
		String info = null;
		if (product != null) {
			// The mappings load once and then serve every later call, even calls made with a
			// different product.
			if (productMappings == null) {
				loadAboutMappings(product);
			}
			// Get the text to substitute
			String rawText = product.getProperty("aboutText"); //$NON-NLS-1$
			// Now format the substitutions into the text
			if (rawText != null) {
				// MessageFormat replaces {0}, {1} and so on with the mapping values. A single
				// quote in the about text starts a quoted section, and a placeholder with no
				// mapping stays as written.
				info = MessageFormat.format(rawText, (Object[]) productMappings);
			}
		}
		return info;
	}

	/**
	 * Read the about mappings so that they are available when we next need them
	 *
	 * @param product
	 *            The current product
	 */
	private static final void loadAboutMappings(IProduct product) {
		// Now see if we can resolve the mappings file
		URL location = FileLocator.find(product.getDefiningBundle(), new Path(ABOUT_MAPPINGS), null);
		// Read it if we can get it
		PropertyResourceBundle bundle = null;
		// If the file is missing or unreadable, productMappings becomes an empty array rather than
		// null, so the load is not retried.
		if (location != null) {
			InputStream is = null;
			try {
				is = location.openStream();
				bundle = new PropertyResourceBundle(is);
			} catch (IOException ioEx) {
				IStatus warningStatus = new Status(IStatus.WARNING, UIFeedbackActivator.BUNDLE_NAME,
						"Failure occurred while reading '" + location.getFile() //$NON-NLS-1$
								+ "' + :" + ioEx.getMessage(), //$NON-NLS-1$
						ioEx);
				UIFeedbackActivator.getDefault().getLog().log(warningStatus);
			} finally {
				// Now close the input stream, if we have it
				if (is != null) {
					try {
						is.close();
					} catch (IOException ioEx) {
						IStatus warningStatus = new Status(IStatus.WARNING, UIFeedbackActivator.BUNDLE_NAME,
								"Failure occurred while closing the reader for file '" + location.getFile() //$NON-NLS-1$
										+ "' + :" + ioEx.getMessage(), //$NON-NLS-1$
								ioEx);
						UIFeedbackActivator.getDefault().getLog().log(warningStatus);
					}
				}
			}
		}
		// Process the bundle
		ArrayList<String> mappingsList = new ArrayList<String>(3);
		if (bundle != null) {
			// Keys "0", "1" and so on are read in order until the first missing key, so any gap in
			// the numbering ends the list.
			int i = 0;
			while (true) {
				try {
					String value = bundle.getString(Integer.toString(i));
					if (value != null) {
						// Does the value represent a system property
						int length = value.length();
						// A value of the form "$name$" is replaced by that system property, or by
						// an empty string if the property is unset. "$$" is shorter than three
						// characters and stays literal.
						if (length > 2 && (value.charAt(0) == '$') && (value.charAt(length - 1) == '$')) {
							String systemPropertyKey = value.substring(1, length - 1);
							mappingsList.add(System.getProperty(systemPropertyKey, "")); //$NON-NLS-1$
						} else {
							mappingsList.add(value);
						}
					}
					i++;
				} catch (MissingResourceException e) {
					// There are no more mappings
					break;
				}
			}
		}
		// Assign to the global value
		productMappings = mappingsList.toArray(new String[mappingsList.size()]);
	}
}
