package com.ibm.support.feedback.errorreports.ui.internal;

/**
 * Definitions of XML-like tags and enumeration constants for Memento to parse and store data and events
 */
public class ReportTags {
    
    /**
     * These names become element and attribute keys in the report memento, so renaming one changes
     * the report format that readers of saved reports depend on.
     */
    public static final String ABOUT_TAG = "about"; //$NON-NLS-1$
    public static final String LINE_TAG = "line"; //$NON-NLS-1$
    public static final String METHOD_TAG = "method"; //$NON-NLS-1$
    public static final String FILE_TAG = "file"; //$NON-NLS-1$
    public static final String CLASS_TAG = "class"; //$NON-NLS-1$
    public static final String TRACE_TAG = "trace"; //$NON-NLS-1$
    public static final String SEVERITY_TAG = "severity";  //$NON-NLS-1$
    public static final String CODE_TAG = "code";  //$NON-NLS-1$
    public static final String PLUGIN_ID_TAG = "plugin-id";  //$NON-NLS-1$
    public static final String PLUGIN_VERSION_TAG = "plugin-version";  //$NON-NLS-1$
    public static final String MESSAGE_TAG = "message";  //$NON-NLS-1$
    public static final String STATUS_TAG = "status";  //$NON-NLS-1$
    public static final String TIME_TAG = "time";  //$NON-NLS-1$
    public static final String LOCALE_TAG = "locale";  //$NON-NLS-1$
    public static final String PRODUCT_NAME_TAG = "product-name";  //$NON-NLS-1$
    public static final String PRODUCT_ID_TAG = "product-id";  //$NON-NLS-1$
    public static final String PRODUCT_BUNDLE_VERSION_TAG = "product-bundle-version";  //$NON-NLS-1$
    public static final String VERSION_TAG = "version";  //$NON-NLS-1$
    public static final String ERROR_REPORT_TAG = "error-report";  //$NON-NLS-1$
    /**
     * Written into every report under VERSION_TAG. Change it when the tag set or structure
     * changes, so that consumers can tell the formats apart.
     */
    public static final String VERSION = "1.2"; //$NON-NLS-1$
    public static final String TYPE_TAG = "type"; //$NON-NLS-1$
    public static final String EXCEPTION_TAG = "exception"; //$NON-NLS-1$
    public static final String CHILD_STATUS_TAG = "child-status"; //$NON-NLS-1$
    
    public static final String CONTACT_TAG = "contact"; //$NON-NLS-1$
    public static final String CONTACT_EMAIL_TAG = "email"; //$NON-NLS-1$
    public static final String CONTACT_DESCRIPTION_TAG = "description"; //$NON-NLS-1$
    

    /**
     * The platform child holds the os.name, os.version and os.arch system properties. It is
     * written only when a product is defined.
     */
    public final static String PLATFORM_TAG = "platform"; //$NON-NLS-1$
    public final static String PLATFORM_NAME_TAG = "platform-name"; //$NON-NLS-1$
    public final static String PLATFORM_VERSION_TAG = "platform-version"; //$NON-NLS-1$
    public final static String PLATFORM_ARCH_TAG = "platform-arch"; //$NON-NLS-1$
}
