/*
 * Uploads a batch of files to an FTP server chosen from two configurations read from a memento: an
 * external one from the element's own attributes and an internal one from its "internal" child.
 * Each lookup of host, port, user, password or directory picks a configuration through the
 * inherited isIBMInternalUser check, which caches its answer, so one run uses one configuration
 * throughout. run opens one connection, logs in, switches to binary mode and the optional
 * directory, then sends each file that passes checkFileStatus and deletes the local copy after it
 * is uploaded. Failures become CANCEL statuses through cancelSend, and a run with no failure or
 * cancel returns OK.
 */
package com.ibm.support.feedback.core.internal.servers;

import com.ibm.etools.ftp.core.FTPCore;
import com.ibm.etools.ftp.core.IFtpConnection;
import com.ibm.etools.ftp.core.internal.UserCancelledException;
import com.ibm.support.feedback.core.Preferences;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.Memento;
import com.ibm.support.feedback.core.internal.Messages;
import com.ibm.support.feedback.core.internal.Trace;
import com.ibm.support.feedback.core.internal.config.adapter.FTPData;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FTPAdapter extends ServerAdapter {
	/**
	 * Attribute keys shared by the adapter element and its internal child, so both configurations
	 * are read the same way.
	 */
	private static final String HOSTNAME_ATTRIBUTE_NAME = "hostname"; //$NON-NLS-1$
	private static final String PORT_ATTRIBUTE_NAME = "port"; //$NON-NLS-1$
	private static final String USERID_ATTRIBUTE_NAME = "userid"; //$NON-NLS-1$
	private static final String PASSWORD_ATTRIBUTE_NAME = "password"; //$NON-NLS-1$
	private static final String DIRECTORY_ATTRIBUTE_NAME = "directory"; //$NON-NLS-1$
	private static final String INTERNAL_ELEMENT_NAME = "internal"; //$NON-NLS-1$

	/**
	 * Settings used when the network check finds the user is not internal.
	 */
	private final FTPData externalFTP;
	/**
	 * Settings used when isIBMInternalUser returns true; never null after construction because a
	 * missing child throws.
	 */
	private final FTPData internalFTP;

	/* (non-Javadoc)
	 * @see com.ibm.support.feedback.core.internal.servers.ServerAdapter#getType()
	 */
	@Override
	public int getType() {
		return ServerAdapter.FTP_TYPE;
	}

	@Override
	public boolean isValid() {
		// A configuration is usable only with both a hostname and a directory; port, userid and
		// password are not checked here.
		boolean isValid = false;
		if (this.isIBMInternalUser()) {
			isValid = this.internalFTP.getHostname() != null && this.internalFTP.getDirectory() != null;
		} else {
			isValid = this.externalFTP.getHostname() != null && this.externalFTP.getDirectory() != null;
		}
		return isValid;
	}

	public FTPAdapter(Memento adapterMemento) throws MissingAdapterException {
		this.externalFTP = new FTPData(adapterMemento.getStringAttribute(FTPAdapter.HOSTNAME_ATTRIBUTE_NAME),
				adapterMemento.getIntegerAttribute(FTPAdapter.PORT_ATTRIBUTE_NAME),
				adapterMemento.getStringAttribute(FTPAdapter.USERID_ATTRIBUTE_NAME),
				adapterMemento.getStringAttribute(FTPAdapter.PASSWORD_ATTRIBUTE_NAME),
				adapterMemento.getStringAttribute(FTPAdapter.DIRECTORY_ATTRIBUTE_NAME));

		// The internal child is required even for users who will only use the external settings.
		Memento internalAdapterMemento = adapterMemento.getChild(FTPAdapter.INTERNAL_ELEMENT_NAME);
		if (internalAdapterMemento != null) {

			this.internalFTP = new FTPData(
					internalAdapterMemento.getStringAttribute(FTPAdapter.HOSTNAME_ATTRIBUTE_NAME),
					internalAdapterMemento.getIntegerAttribute(FTPAdapter.PORT_ATTRIBUTE_NAME),
					internalAdapterMemento.getStringAttribute(FTPAdapter.USERID_ATTRIBUTE_NAME),
					internalAdapterMemento.getStringAttribute(FTPAdapter.PASSWORD_ATTRIBUTE_NAME),
					internalAdapterMemento.getStringAttribute(FTPAdapter.DIRECTORY_ATTRIBUTE_NAME));

		} else {
			throw new MissingAdapterException("The internal FTP server information was not defined."); //$NON-NLS-1$
		}
	}

	@Override
	public IStatus run(File[] filesToSend, IProgressMonitor monitor) {
		IStatus status = null;

		String hostname = this.getFTPAddress();
		int port = this.getFTPPort();
		String userid = this.getFTPUserid();
		String password = this.getFTPPassword();
		String ftpDirectory = this.getFTPDirectory();

		IFtpConnection connection = null;

		if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, new StringBuilder("Opening FTP connection to hostname: ") //$NON-NLS-1$
					.append(hostname).append(", port: ").append(port).append(", userid: ").append(userid).append(" dir: ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.append(ftpDirectory).append(" passive: ").append(Preferences.getFTPTransferMode() == //$NON-NLS-1$
					Preferences.FTP_MODE_PASSIVE).toString());
		}

		try {
			connection = FTPCore.connect(hostname, port);
			// Transfer mode follows the current preference on every run and is set before login
			// and any transfer.
			connection.setPassiveTransferMode(Preferences.getFTPTransferMode() == Preferences.FTP_MODE_PASSIVE);
			connection.login(userid, password);
			// Binary mode sends the file bytes unchanged.
			connection.binary();

			// With no directory configured, uploads go to the directory the server starts the
			// session in.
			if (ftpDirectory != null) {
				connection.cd(ftpDirectory);
			}

			for (int i = 0; i < filesToSend.length; i++) {
				// Cancellation is checked before each file, so a file already in progress
				// finishes, and files sent earlier stay deleted.
				if (monitor.isCanceled()) {
					status = Status.CANCEL_STATUS;
					break;
				}

				if (Trace.TRACE) {
					String fileName = filesToSend[i] != null ? filesToSend[i].getName() : "<null>"; //$NON-NLS-1$
					long fileSize = filesToSend[i] != null ? filesToSend[i].length() : 0;
					FeedbackActivator.getTrace().trace(null, new StringBuilder("Sending the file: ") //$NON-NLS-1$
							.append(fileName).append(" size in bytes: ").append(fileSize).toString()); //$NON-NLS-1$
				}

				// Null, missing, unreadable or empty entries are skipped and traced without
				// failing the run.
				boolean safeToSendFile = this.checkFileStatus(filesToSend[i]);
				if (safeToSendFile) {
					monitor.subTask(NLS.bind(Messages.submitJobSubTask,
							new Object[] { filesToSend[i], hostname, String.valueOf(port) }));

					// put takes the parent directory with a trailing separator plus the bare name,
					// so /tmp/a.zip becomes "/tmp/" and "a.zip".
					String path = filesToSend[i].getParentFile() + File.separator;
					String name = filesToSend[i].getName();

					connection.put(path, name, monitor);

					// Reached only when put returned without throwing, so a failed upload keeps
					// its local file.
					filesToSend[i].delete();

					if (Trace.TRACE) {
						FeedbackActivator.getTrace().trace(null, "The file was successfully sent."); //$NON-NLS-1$
					}
				} else {
					if (Trace.TRACE) {
						FeedbackActivator.getTrace().trace(null,
								"The file was not sent because it does not exist."); //$NON-NLS-1$
					}
				}
			}
		} catch (SocketException socketEx) {
			status = this.cancelSend(Messages.submitJobFailureSocketFailure, socketEx);
		} catch (UnknownHostException unknownHostEx) {
			status = this.cancelSend(NLS.bind(Messages.submitJobFailureUnknownHost, hostname), unknownHostEx);
		} catch (IOException ioEx) {

			// Only messages shaped "Error <code>" are examined: "Error 530" splits into two tokens
			// and maps to access denied, while "Error 530 Login incorrect" has four tokens and
			// falls through to the generic failure.
			if (ioEx.getMessage() != null && ioEx.getMessage().startsWith("Error")) { //$NON-NLS-1$
				String[] errorResponse = ioEx.getMessage().split(" "); //$NON-NLS-1$
				if (errorResponse.length == 2) {
					int errorCode = 0;
					try {
						errorCode = Integer.valueOf(errorResponse[1]);
					} catch (NumberFormatException e) {
						// A code that is not a number becomes -1, which matches neither login
						// code.
						errorCode = -1;
					}

					if (errorCode == 530 || errorCode == 503) {
						status = this.cancelSend(
								NLS.bind(Messages.submitJobFailureAccessDenied, new Object[] { userid, password }),
								ioEx);
					}
				}
			}
			// Catches every IOException not mapped above, such as "Error 550".
			if (status == null) {
				status = this.cancelSend(Messages.submitJobFailureCommon, ioEx);
			}
		} catch (IllegalArgumentException illegalArgEx) {
			status = this.cancelSend(Messages.submitJobFailureIllegalArg, illegalArgEx);
		} catch (UserCancelledException e) {
			if (Trace.TRACE) {
				FeedbackActivator.getTrace().trace(null, "Cancelling the FTP transfer"); //$NON-NLS-1$
			}
			// A cancel raised inside the FTP library is not treated as an error; flagging the
			// monitor lets the caller see the cancel too.
			status = Status.CANCEL_STATUS;
			monitor.setCanceled(true);
		} finally {
			// Disconnect runs on every path once connect has returned; a close failure is only
			// traced, so it never replaces the status.
			if (connection != null) {
				try {
					connection.disconnect();
					if (Trace.TRACE) {
						FeedbackActivator.getTrace().trace(null, "Closing FTP connection"); //$NON-NLS-1$
					}
				} catch (IOException ioEx) {
					if (Trace.TRACE) {
						FeedbackActivator.getTrace().trace(null, "error disconnecting the ftp client", ioEx); //$NON-NLS-1$
					}
				}
			}
		}

		// Still null only when no exception or cancel occurred, including an empty array or every
		// file being skipped.
		if (status == null) {
			status = Status.OK_STATUS;
		}

		return status;
	}

	private String getFTPDirectory() {
		String directory = null;
		if (this.isIBMInternalUser()) {
			directory = this.internalFTP.getDirectory();
		} else {
			directory = this.externalFTP.getDirectory();
		}
		return directory;
	}

	private String getFTPUserid() {
		String userid = null;
		if (this.isIBMInternalUser()) {
			userid = this.internalFTP.getUserid();
		} else {
			userid = this.externalFTP.getUserid();
		}
		return userid;
	}

	private String getFTPPassword() {
		String password = null;
		if (this.isIBMInternalUser()) {
			password = this.internalFTP.getPassword();
		} else {
			password = this.externalFTP.getPassword();
		}
		return password;
	}

	/**
	 * Like the private getters above, returns the value from whichever configuration the cached
	 * network check selects.
	 */
	public int getFTPPort() {
		Integer port = null;
		if (this.isIBMInternalUser()) {
			port = this.internalFTP.getPort();
		} else {
			port = this.externalFTP.getPort();
		}
		return port;
	}

	public String getFTPAddress() {
		String hostname = null;
		if (this.isIBMInternalUser()) {
			hostname = this.internalFTP.getHostname();
		} else {
			hostname = this.externalFTP.getHostname();
		}
		return hostname;
	}
}
