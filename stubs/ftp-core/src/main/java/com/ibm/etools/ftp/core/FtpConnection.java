// Stand-in for the FTP library com.ibm.etools.ftp.core: its connection, on a commons-net FTPClient.
package com.ibm.etools.ftp.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.etools.ftp.core.internal.UserCancelledException;

class FtpConnection implements IFtpConnection {

    private final FTPClient client;

    FtpConnection(FTPClient client) {
        this.client = client;
    }

    private void check(boolean done) throws IOException {
        if (!done) {
            throw new IOException("Error " + client.getReplyCode()); //$NON-NLS-1$
        }
    }

    @Override
    public void setPassiveTransferMode(boolean passive) {
        if (passive) {
            client.enterLocalPassiveMode();
        } else {
            client.enterLocalActiveMode();
        }
    }

    @Override
    public void login(String user, String password) throws IOException {
        check(client.login(user, password));
    }

    @Override
    public void binary() throws IOException {
        check(client.setFileType(FTP.BINARY_FILE_TYPE));
    }

    @Override
    public void ascii() throws IOException {
        check(client.setFileType(FTP.ASCII_FILE_TYPE));
    }

    @Override
    public void cd(String directory) throws IOException {
        check(client.changeWorkingDirectory(directory));
    }

    @Override
    public void put(String directory, String name, IProgressMonitor monitor) throws IOException, UserCancelledException {
        if (monitor != null && monitor.isCanceled()) {
            throw new UserCancelledException(name);
        }
        try (InputStream in = Files.newInputStream(Path.of(directory, name))) {
            check(client.storeFile(name, in));
        }
    }

    @Override
    public void disconnect() throws IOException {
        if (client.isConnected()) {
            client.logout();
            client.disconnect();
        }
    }
}
