package com.ibm.support.feedback.errorreports.ui.internal;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Encapsulates access to product-specific information contained in the
 * "about.mappings" file of the defining bundle of the
 * current product (if one has been specified.)
 */
public class ProductAbout {

   /**
    * Returns null when no product is configured, and an empty array when the file is missing or
    * unreadable, so callers must handle both cases.
    */
   public static String[] loadAboutMappings() {
      IProduct product = Platform.getProduct();
      // if there isn't a product configured for the platform then return
      // nothing...
      if (product == null) return null;

      // get the location of the about mappings file from the product's defining
      // bundle.
      URL fileUrl = FileLocator.find(product.getDefiningBundle(), new Path(ABOUT_MAPPINGS), null);

      // open the URL to read the properties.
      PropertyResourceBundle bundle = null;
      if (fileUrl != null) {
         InputStream stream = null;
         try {
            // $nl$ in the path lets FileLocator pick a locale-specific copy of the mappings file.
            stream = fileUrl.openStream();
            bundle = new PropertyResourceBundle(stream);
         } catch (IOException e) {
            // unreadable mappings are treated as empty
         } finally {
            try {
               if (stream != null) stream.close();
            } catch (IOException e) {}
         }
      }

      ArrayList<String> values = new ArrayList<String>(3);
      if (bundle != null) {
         // Reads keys "0", "1", "2" ... in order and stops at the first gap, so with keys 0, 1 and
         // 3 only the first two values are returned.
         for (int i = 0;; i += 1) {
            try {
               values.add(bundle.getString(Integer.toString(i)));
            } catch (MissingResourceException e) {
               break;
            }
         }
      }

      String[] mappings = new String[values.size()];
      values.toArray(mappings);

      return mappings;
   }

   /**
    * Same path string as the literal used in loadAboutMappings.
    */
   private static final String ABOUT_MAPPINGS = "$nl$/about.mappings";
}
