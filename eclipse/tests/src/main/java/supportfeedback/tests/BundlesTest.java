/*
 * Gets every bundle from the OSGi framework through the system bundle's context, and fails with
 * the symbolic names of any bundle that is still only INSTALLED, that is, not resolved.
 */
package supportfeedback.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import org.junit.jupiter.api.Test;

/**
 * The assembled IDE: every bundle, ours and the platform's, resolves.
 */
class BundlesTest {

    @Test
    void everyBundleResolves() {
        List<String> unresolved = Arrays.stream(Platform.getBundle("org.eclipse.osgi").getBundleContext().getBundles())
                .filter(b -> b.getState() == Bundle.INSTALLED).map(Bundle::getSymbolicName).toList();
        assertEquals(List.of(), unresolved);
    }
}
