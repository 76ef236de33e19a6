/*
 * Checks the 64-bit refusal. A context built with "x86_64" gets an error status carrying the
 * plug-in id, code 1 and a fixed message. Any other architecture, a null value or a null context
 * gets the shared OK status.
 */
package com.ibm.rational.cdi.check64bit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

import stubs.installer.InstallerHost;

class Is64BitModeTest {

    @Test
    void x86_64ProfileIsRefused() {
        IStatus status = new Is64BitMode().evaluate(new InstallerHost.Context("x86_64"));
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals("com.ibm.rational.cdi.check64bit", status.getPlugin());
        assertEquals(1, status.getCode());
        assertEquals("This feature is not supported in 64-bit mode.", status.getMessage());
    }

    @Test
    void otherArchNoProfileOrPlainContextPass() {
        assertSame(Status.OK_STATUS, new Is64BitMode().evaluate(new InstallerHost.Context("x86")));
        assertSame(Status.OK_STATUS, new Is64BitMode().evaluate(new InstallerHost.Context(null)));
        // A null context must not throw either.
        assertSame(Status.OK_STATUS, new Is64BitMode().evaluate(null));
    }
}
