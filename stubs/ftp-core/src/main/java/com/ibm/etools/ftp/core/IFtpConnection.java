// Stand-in for the FTP library com.ibm.etools.ftp.core: only what 008 and 010 call.
package com.ibm.etools.ftp.core;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.etools.ftp.core.internal.UserCancelledException;

/**
 * An open FTP connection. A command the server refuses is an IOException "Error &lt;reply code&gt;".
 */
public interface IFtpConnection {

    void setPassiveTransferMode(boolean passive);

    void login(String user, String password) throws IOException;

    void binary() throws IOException;

    void ascii() throws IOException;

    void cd(String directory) throws IOException;

    /**
     * Stores the local file directory + name under its name in the current remote directory.
     */
    void put(String directory, String name, IProgressMonitor monitor) throws IOException, UserCancelledException;

    void disconnect() throws IOException;
}
