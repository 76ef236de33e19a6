package com.ibm.support.feedback.core.internal.config.adapter;

import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.core.internal.Messages;
import com.ibm.support.feedback.core.internal.Trace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * ServerAdapter implementation for submitting files via FTP
 */
public class FTPAdapter extends ServerAdapter {

	private final FTPData externalFTP;
	private final FTPData internalFTP;

	// Attribute names
	private static final String HOSTNAME_ATTRIBUTE_NAME = "hostname"; //$NON-NLS-1$
	private static final String PORT_ATTRIBUTE_NAME = "port"; //$NON-NLS-1$
	private static final String USERID_ATTRIBUTE_NAME = "userid"; //$NON-NLS-1$
	private static final String PASSWORD_ATTRIBUTE_NAME = "password"; //$NON-NLS-1$
	private static final String DIRECTORY_ATTRIBUTE_NAME = "directory"; //$NON-NLS-1$
	private static final String INTERNAL_ELEMENT_NAME = "internal"; //$NON-NLS-1$

	@Override
	public int getType() {
		// Always FTP_TYPE; the type does not depend on which of the two servers is selected.
		return FTP_TYPE;
	}

	@Override
	public boolean isValid() {
		// Only the host and directory are checked. Port, user id and password are never null,
		// because FTPData fills in defaults for port and user id.
		boolean isValid = false;
		/*
		 * Make sure that the information in the server that will be used to submit has been set.
		 */
		if (isIBMInternalUser()) {
			isValid = (internalFTP.getHostname() != null) && (internalFTP.getDirectory() != null);
		} else {
			isValid = (externalFTP.getHostname() != null) && (externalFTP.getDirectory() != null);
		}
		return isValid;
	}

	/**
	 * Creates a new <code>FTPAdapter</code> from the specified memento.
	 * 
	 * @param adapterMemento
	 * @throws MissingAdapterException
	 */
	public FTPAdapter(Memento adapterMemento) throws MissingAdapterException {

		// The top-level attributes describe the external server. A missing port falls back to the
		// FTP default, and a missing user id falls back to anonymous.
		this.externalFTP = new FTPData(adapterMemento.getStringAttribute(HOSTNAME_ATTRIBUTE_NAME), adapterMemento.getIntegerAttribute(PORT_ATTRIBUTE_NAME), adapterMemento.getStringAttribute(USERID_ATTRIBUTE_NAME), adapterMemento.getStringAttribute(PASSWORD_ATTRIBUTE_NAME),
				adapterMemento.getStringAttribute(DIRECTORY_ATTRIBUTE_NAME));
		// Check to see if we need to parse the internal ftp data
		final Memento internalAdapterMemento = adapterMemento.getChild(INTERNAL_ELEMENT_NAME);
		// The internal child uses the same attribute names. Without it construction fails, even
		// for users who will only ever use the external server.
		if (internalAdapterMemento != null) {
			this.internalFTP = new FTPData(internalAdapterMemento.getStringAttribute(HOSTNAME_ATTRIBUTE_NAME), internalAdapterMemento.getIntegerAttribute(PORT_ATTRIBUTE_NAME), internalAdapterMemento.getStringAttribute(USERID_ATTRIBUTE_NAME), internalAdapterMemento
					.getStringAttribute(PASSWORD_ATTRIBUTE_NAME), internalAdapterMemento.getStringAttribute(DIRECTORY_ATTRIBUTE_NAME));
		} else {
			// Throw an exception here. Do not expect the internal memento to be null
			throw new MissingAdapterException("The internal FTP server information was not defined."); //$NON-NLS-1$
		}
	}

	@Override
	public IStatus run(File[] filesToSend, IProgressMonitor monitor) {
		IStatus status = null;
		// Each getter picks the internal or external server. isIBMInternalUser caches its answer,
		// so all five values come from the same server.
		final String hostname = getFTPAddress();
		final int port = getFTPPort();
		final String userid = getFTPUserid();
		final String password = getFTPPassword();
		final String ftpDirectory = getFTPDirectory();
		// Open a connection to the FTP server
		final FTPClient ftpClient = new FTPClient();
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "Opening FTP connection to hostname: " + hostname + ", port: " + port + ", userid: " + userid + " dir: " + ftpDirectory + " passive: " + (Preferences.getFTPTransferMode() == Preferences.FTP_MODE_PASSIVE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		try {
			// Passive mode must be set after connect, because commons-net resets the data
			// connection mode to active when it connects.
			ftpClient.connect(hostname, port);
			// The passive transfer mode preference selects passive mode
			if (Preferences.getFTPTransferMode() == Preferences.FTP_MODE_PASSIVE) {
				ftpClient.enterLocalPassiveMode();
			}
			// A refused login, directory or upload is reported as the server's "Error <reply code>"
			if (!ftpClient.login(userid, password)) {
				throw new IOException("Error " + ftpClient.getReplyCode()); //$NON-NLS-1$
			}
			// The file type is set after login, since the server accepts TYPE only in a session.
			// Without binary the client stays in ASCII mode, which can rewrite line endings in the
			// uploaded bytes.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// Change the working directory
			if (ftpDirectory != null && !ftpClient.changeWorkingDirectory(ftpDirectory)) {
				throw new IOException("Error " + ftpClient.getReplyCode()); //$NON-NLS-1$
			}
			// Sending the data
			for (int i = 0; i < filesToSend.length; i++) {
				// Files sent before cancellation have already been deleted locally. The
				// CANCEL_STATUS set here is kept, because the later check only fills in OK when
				// status is null.
				if (monitor.isCanceled()) {
					// Specify that we were cancelled
					status = Status.CANCEL_STATUS;
					break;
				}
				// Trace which file we are submitting
				if (Trace.TRACE) {
					final String fileName = (filesToSend[i] != null) ? (filesToSend[i].getName()) : "<null>"; //$NON-NLS-1$
					final long fileSize = (filesToSend[i] != null) ? (filesToSend[i].length()) : 0;
					FeedbackActivator.getTrace().trace(null, "Sending the file: " + fileName + " size in bytes: " + fileSize); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				// Check to see if the file is ok to send
				final boolean safeToSendFile = checkFileStatus(filesToSend[i]);
				if (safeToSendFile) {
					final String message = NLS.bind(Messages.submitJobSubTask, new Object[] { filesToSend[i], hostname, String.valueOf(port) });
					monitor.subTask(message);
					// Only the bare name is sent, so the file lands in the current working
					// directory on the server.
					final String name = filesToSend[i].getName();
					boolean uploadOK = false;
					// Store the file on the FTP server
					try (final InputStream inputStream = Files.newInputStream(filesToSend[i].toPath())) {
						uploadOK = ftpClient.storeFile(name, inputStream);
					}
					if (uploadOK) {
						if (Trace.TRACE) {
							FeedbackActivator.getTrace().trace(null, "The file was successfully sent."); //$NON-NLS-1$
						}
						// The local copy is removed only after the server accepted the store. A
						// failed upload throws, leaving that file and all later files unsent and
						// undeleted.
						filesToSend[i].delete();
					} else {
						if (Trace.TRACE) {
							FeedbackActivator.getTrace().trace(null, "The file was not sent (upload failed)."); //$NON-NLS-1$
						}
						throw new IOException("Error " + ftpClient.getReplyCode()); //$NON-NLS-1$
					}
				} else {
					if (Trace.TRACE) {
						FeedbackActivator.getTrace().trace(null, "The file was not sent because it does not exist, is empty, or cannot be opened."); //$NON-NLS-1$
					}
				}
			}
		} catch (final SocketException e) {
			status = cancelSend(Messages.submitJobFailureSocketFailure, e);
		} catch (final UnknownHostException e) {
			status = cancelSend(NLS.bind(Messages.submitJobFailureUnknownHost, hostname), e);
		} catch (final IOException e) {
			// Only messages shaped exactly "Error <code>" are parsed, such as "Error 530". Any
			// other IOException message goes to the common failure below.
			if (e.getMessage() != null && e.getMessage().startsWith("Error")) { //$NON-NLS-1$
				final String[] errorResponse = e.getMessage().split(" "); //$NON-NLS-1$
				if (errorResponse.length == 2) {
					int errorCode = 0;
					try {
						errorCode = Integer.valueOf(errorResponse[1]);
					} catch (NumberFormatException e2) {
						// If we get back a non numeric response, setting error
						// code to something that will always be bad
						errorCode = -1;

					}
					// Reply 530 (not logged in) or 503 (bad sequence) is reported as access
					// denied, with the password masked.
					if (errorCode == FTPReply.NOT_LOGGED_IN || errorCode == FTPReply.BAD_COMMAND_SEQUENCE) {
						status = cancelSend(NLS.bind(Messages.submitJobFailureAccessDenied, new Object[] { userid, "********" }), e); //$NON-NLS-1$
					}
				}
			}
			if (status == null) {
				status = cancelSend(Messages.submitJobFailureCommon, e);
			}
		} catch (final IllegalArgumentException e) {
			status = cancelSend(Messages.submitJobFailureIllegalArg, e);
		} finally {
			// Close the open connection to the FTP server
			try {
				// Logout runs inside try/finally so the socket is closed even if logout throws.
				// Errors during closing are only traced and never replace the status.
				if (ftpClient.isConnected()) {
					if (Trace.TRACE) {
						FeedbackActivator.getTrace().trace(null, "Closing FTP connection"); //$NON-NLS-1$
					}
					try {
						ftpClient.logout();
					} finally {
						ftpClient.disconnect();
					}
				}
			} catch (final IOException e) {
				if (Trace.TRACE) {
					FeedbackActivator.getTrace().trace(null, "error disconnecting the ftp client", e); //$NON-NLS-1$
				}
			}
		}
		// The run is OK only if no failure or cancellation set a status.
		if (status == null) {
			status = Status.OK_STATUS;
		}
		return status;
	}

	//
	// Properties
	//

	/**
	 * Returns the value of the directory to use on the FTP server
	 * 
	 * @return directory to use on the FTP server
	 */
	private String getFTPDirectory() {
		String directory = null;
		if (isIBMInternalUser()) {
			directory = internalFTP.getDirectory();
		} else {
			directory = externalFTP.getDirectory();
		}
		return directory;
	}

	/**
	 * Returns the value of the user id to use on the FTP server
	 * 
	 * @return user id to use on the FTP server
	 */
	private String getFTPUserid() {
		String userid = null;
		if (isIBMInternalUser()) {
			userid = internalFTP.getUserid();
		} else {
			userid = externalFTP.getUserid();
		}
		return userid;
	}

	/**
	 * Returns the value of the password to use on the FTP server
	 * 
	 * @return password to use on the FTP server
	 */
	private String getFTPPassword() {
		String password = null;
		if (isIBMInternalUser()) {
			password = internalFTP.getPassword();
		} else {
			password = externalFTP.getPassword();
		}
		return password;
	}

	/**
	 * Returns the value of the port to use on the FTP server
	 * 
	 * @return port to use on the FTP server
	 */
	public int getFTPPort() {
		Integer port = null;
		if (isIBMInternalUser()) {
			port = internalFTP.getPort();
		} else {
			port = externalFTP.getPort();
		}
		// Unboxing cannot fail here, because FTPData replaces a null port with FTP.DEFAULT_PORT.
		return port;
	}

	/**
	 * Returns the value of the address to use on the FTP server
	 * 
	 * @return address to use on the FTP server
	 */
	public String getFTPAddress() {
		String hostname = null;
		if (isIBMInternalUser()) {
			hostname = internalFTP.getHostname();
		} else {
			hostname = externalFTP.getHostname();
		}
		return hostname;
	}

}
