/*
 * Builds an error-report Memento tree from an IStatus. convertStatus creates the root and writes
 * report metadata (format version, product, about text, platform, locale, time), then addStatus
 * fills a status element from the status, its exception chain through addException, and its child
 * statuses. addVersionInfo turns the product's about text and about mappings into attributes of an
 * about element. All methods are static and share no state; the Memento being filled is passed
 * down and changed in place.
 */
package com.ibm.support.feedback.errorreports.ui.internal;

import com.ibm.support.feedback.core.internal.Memento;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.internal.ProductProperties;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * This Helper class contains conversion methods for transforming statuses 
 * to Memento structures
 */
public class StatusHelper {

    /**
     * Returns whether a status can be reported.
     * 
     * @param status The status to check.
     * @return true when there is a status to convert.
     */
    public static boolean isValidStatus(IStatus status) {
        // Only null is rejected, so a status of any severity, even OK, counts as reportable.
        return status != null;
    }
	
    /**
     * Converts a status and any status it may contain to a {@link Memento} representation.
     * Additional data such as product versions, platform, locale and generation 
     * timestamps will also be added.
     * 
     * @param status The status to convert.
     * @return A memento representing this status object. 
     */
    public static Memento convertStatus(IStatus status) {
        Memento root = Memento.createWriteRoot(ReportTags.ERROR_REPORT_TAG);
        
        // A null status returns just the bare error-report root, with no attributes or children.
        if (status != null) {
            root.putString(ReportTags.VERSION_TAG, ReportTags.VERSION);
            IProduct product = Platform.getProduct();
            
            // Without a product, the product attributes and the about and platform elements are
            // all left out, while locale, time and the status are still written.
            if (product != null) {
                root.putString(ReportTags.PRODUCT_ID_TAG, product.getId());
                root.putString(ReportTags.PRODUCT_NAME_TAG, product.getName());

                Bundle bundle = product.getDefiningBundle();
                String bundleVersion = bundle.getHeaders().get(Constants.BUNDLE_VERSION);
                root.putString(ReportTags.PRODUCT_BUNDLE_VERSION_TAG, bundleVersion);
                
                Memento about = root.createChild(ReportTags.ABOUT_TAG);
                
                addVersionInfo(about, product);

                Memento platformProps = root.createChild(ReportTags.PLATFORM_TAG);
                platformProps.putString(ReportTags.PLATFORM_NAME_TAG, System.getProperty("os.name")); //$NON-NLS-1$
                platformProps.putString(ReportTags.PLATFORM_VERSION_TAG, System.getProperty("os.version")); //$NON-NLS-1$
                platformProps.putString(ReportTags.PLATFORM_ARCH_TAG, System.getProperty("os.arch")); //$NON-NLS-1$
            }
            
            // save the locale that was being used at the time of failure
            root.putString(ReportTags.LOCALE_TAG, Locale.getDefault().toString());


            // save the time of failure
            root.putString(ReportTags.TIME_TAG, new Date().toString());
            
            // The status element is created after all metadata, so it follows the about and
            // platform elements in the tree.
            Memento statusChild = root.createChild(ReportTags.STATUS_TAG);
            
            addStatus(statusChild, status);
        }    
        return root;
    }

    private static void addVersionInfo(Memento about, IProduct product) {
        String text = ProductProperties.getAboutText(product);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new StringReader(text));
            String line = reader.readLine();
            while (line != null) {
                // A line such as "Build id: 123" becomes the attribute "Build-id" with value
                // "123". Lines without ": ", or where it starts the line at index 0, are skipped.
                int colonIndex = line.indexOf(": "); //$NON-NLS-1$
                if (colonIndex > 0) {
                    String name = line.substring(0, colonIndex).replace(' ', '-');
                    String value = line.substring(colonIndex + 2);
                    about.putString(name, value);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        // Mappings are stored by position as mapping0, mapping1 and so on, with spaces in each
        // value turned into hyphens.
        String[] mappings = ProductAbout.loadAboutMappings();
        if (mappings != null) {
            int size = mappings.length;
            
            for (int i = 0; i < size; i++) {
                String name = "mapping" + i; //$NON-NLS-1$
                String value = mappings[i].replace(' ', '-');
                about.putString(name, value);
            }
        }
    }

    /**
     * Writes the throwable's class name and message and one trace element per stack frame, then
     * nests its cause inside this exception element, so "A caused by B" gives exception(A) holding
     * exception(B).
     */
    private static void addException(Throwable t, Memento memento) {
        Memento exceptionChild = memento.createChild(ReportTags.EXCEPTION_TAG);
        
        exceptionChild.putString(ReportTags.TYPE_TAG, t.getClass().getName());
        exceptionChild.putString(ReportTags.MESSAGE_TAG, t.getMessage());
        StackTraceElement[] stack = t.getStackTrace();
        
        if (stack != null) {
            int size = stack.length;
            
            for (int i = 0; i < size; i++) {
                Memento trace = exceptionChild.createChild(ReportTags.TRACE_TAG);
                
                trace.putString(ReportTags.CLASS_TAG, stack[i].getClassName());
                trace.putString(ReportTags.FILE_TAG, stack[i].getFileName());
                trace.putString(ReportTags.METHOD_TAG, stack[i].getMethodName());
                
                int line = stack[i].getLineNumber();
                // Negative line numbers, which StackTraceElement uses when the line is unknown or
                // the frame is native, are left out rather than stored.
                if (line >= 0) {
                    trace.putInteger(ReportTags.LINE_TAG, line);
                }
            }
        }
        
        // Recursion ends when there is no cause or the cause is the throwable itself.
        if (t.getCause() != null && t.getCause() != t) {
            addException(t.getCause(), exceptionChild);
        }
    }
    
    /**
     * Each child status is wrapped in its own child-status element and filled by this same method,
     * so the Memento tree follows the status hierarchy to any depth.
     */
    private static void addStatus(Memento placeHolder, IStatus s) {
        placeHolder.putString(ReportTags.MESSAGE_TAG, s.getMessage());
        
        String pluginId = s.getPlugin();
        placeHolder.putString(ReportTags.PLUGIN_ID_TAG, pluginId);        
        
        // Any failure while looking up the plugin's bundle, such as no bundle installed under that
        // id, only drops the plugin-version attribute; code, severity, exception and children are
        // still written.
        try {
            Bundle bundle = Platform.getBundle(pluginId);
            String bundleVersion = bundle.getHeaders().get(Constants.BUNDLE_VERSION);
            placeHolder.putString(ReportTags.PLUGIN_VERSION_TAG, bundleVersion);
        } catch (Exception e) {
        }
        
        placeHolder.putInteger(ReportTags.CODE_TAG, s.getCode());
        placeHolder.putInteger(ReportTags.SEVERITY_TAG, s.getSeverity());
        
        Throwable t = s.getException();
        if (t != null) {
            addException(t, placeHolder);
        }

        IStatus[] children = s.getChildren();
        
        if (children != null) {            
            int size = children.length;            
            for (int i = 0; i < size; i++) {
                Memento child = placeHolder.createChild(ReportTags.CHILD_STATUS_TAG);
                addStatus(child, children[i]);
            }
        }
    }
}
