// Stand-in for the FTP library com.ibm.etools.ftp.core: only what 008 and 010 call, handed on to commons-net.
package com.ibm.etools.ftp.core;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Opens FTP connections.
 */
public class FTPCore {

    /**
     * Connects to the server; a refusal is an IOException "Error &lt;reply code&gt;".
     */
    public static IFtpConnection connect(String host, int port) throws IOException {
        FTPClient client = new FTPClient();
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw new IOException("Error " + client.getReplyCode()); //$NON-NLS-1$
        }
        return new FtpConnection(client);
    }
}
