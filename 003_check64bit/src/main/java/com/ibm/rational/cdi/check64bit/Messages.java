/*
 * Supplies localized text; the static block fills FEATURE_DISABLED from the messages bundle,
 * matching each public static field name to a key.
 */
package com.ibm.rational.cdi.check64bit;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.rational.cdi.check64bit.messages"; //$NON-NLS-1$
    public static String FEATURE_DISABLED;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

}
