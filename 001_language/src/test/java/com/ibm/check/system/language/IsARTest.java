/*
 * Checks that the Arabic-language check passes only when user.language is Arabic (uppercase "AR"
 * included) and cancels for English.
 */
package com.ibm.check.system.language;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

import stubs.installer.InstallerHost;

class IsARTest {

    @Test
    void selectsOnlyForArabic() {
        // Saved so the finally block can restore this JVM-wide property and keep it from leaking
        // into other tests.
        String language = System.getProperty("user.language");
        try {
            System.setProperty("user.language", "AR");
            assertSame(Status.OK_STATUS, new IsAR().evaluate(new InstallerHost.Context(null)));
            System.setProperty("user.language", "en");
            assertSame(Status.CANCEL_STATUS, new IsAR().evaluate(new InstallerHost.Context(null)));
        } finally {
            System.setProperty("user.language", language);
        }
    }
}
