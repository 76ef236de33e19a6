// Stand-in for the FTP library com.ibm.etools.ftp.core: only what 008 and 010 call.
package com.ibm.etools.ftp.core.internal;

/**
 * The user cancelled a transfer.
 */
public class UserCancelledException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserCancelledException(String message) {
        super(message);
    }
}
