package com.ibm.support.feedback.core.internal.servers;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.Trace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.debug.DebugTrace;

/**
 * Defines the implementation interface for contacting a hosting server.
 */
public abstract class ServerAdapter {
	/**
	 * Value returned by getType() for FTP adapters.
	 */
	public static final int FTP_TYPE = 0;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ServerAdapter [isInternal="); //$NON-NLS-1$
		// Prints null until isIBMInternalUser() has been called once.
		builder.append(this.isInternal);
		builder.append(", type="); //$NON-NLS-1$
		builder.append(this.getType());
		builder.append(
				"]"); //$NON-NLS-1$
		return builder.toString();
	}

	/**
	 * Returns type of server adapter.
	 *
	 * @return Type of adapter is dependant on the implementation class.
	 */
	public abstract int getType();

	public abstract boolean isValid();

	/**
	 * Run the transfer.
	 *
	 * @param files The file to transfer
	 * @param monitor A progress monitor
	 * @return A status object describing the status of the transfer.
	 */
	public abstract IStatus run(File[] files, IProgressMonitor monitor);

	/**
	 * Checks that the file is not null, exists, is readable, is not empty and
	 * that its first byte can actually be read.
	 */
	protected final boolean checkFileStatus(File fileToHandle) {
		// All flags start false, so for a null file every trace line reports false.
		boolean fileIsNotNull = false;
		boolean fileExists = false;
		boolean fileCanBeRead = false;
		boolean fileRead = false;
		boolean fileSizeNotZero = false;
		if (fileToHandle != null) {
			fileIsNotNull = true;

			fileExists = fileToHandle.exists();
			fileCanBeRead = fileToHandle.canRead();
			// Empty files are rejected. length() also returns 0 for a file that does not exist.
			fileSizeNotZero = fileToHandle.length() != 0;
			if (fileIsNotNull && fileExists && fileCanBeRead && fileSizeNotZero) {
				BufferedInputStream stream = null;
				try {
					stream = new BufferedInputStream(new FileInputStream(fileToHandle));
					// Reading one byte confirms the file can really be opened and read, which
					// exists() and canRead() alone do not guarantee.
					stream.read();
					fileRead = true;
				} catch (IOException e) {
					fileRead = false;
					// this is OK we are just going to fail the next check
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException ioEx) {
							if (Trace.TRACE) {
								FeedbackActivator.getTrace().trace(null, "error closing the file stream", ioEx); //$NON-NLS-1$
							}
						}
					}
				}
			}

		}

		if (Trace.TRACE) {
			DebugTrace traceObject = FeedbackActivator.getTrace();
			traceObject.trace(null, new StringBuilder("file is not null: ").append(fileIsNotNull).toString()); //$NON-NLS-1$
			traceObject.trace(null, new StringBuilder("file exists: ").append(fileExists).toString()); //$NON-NLS-1$
			traceObject.trace(null, new StringBuilder("file can be read: ").append(fileCanBeRead).toString()); //$NON-NLS-1$
			traceObject.trace(null, new StringBuilder("file read successfully: ").append(fileRead).toString());  //$NON-NLS-1$
			traceObject.trace(null, new StringBuilder("file size is not zero: ").append(fileSizeNotZero).toString());  //$NON-NLS-1$
		}
		if (fileIsNotNull && fileExists && fileCanBeRead && fileSizeNotZero && fileRead) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Failures are returned with CANCEL severity and code 1, not ERROR, and the exception is
	 * carried in the status.
	 */
	protected final IStatus cancelSend(String msg, Exception ex) {
		Status status = new Status(IStatus.CANCEL, Constants.BUNDLE_NAME, 1, msg, ex);
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "An error occurred during the transfer", ex); //$NON-NLS-1$
		}
		return status;
	}

	/**
	 * The result is computed once and cached in isInternal. Later calls return it without scanning
	 * interfaces again.
	 */
	public final boolean isIBMInternalUser() {
		if (this.isInternal == null) {

			Enumeration<NetworkInterface> allNICsEnumeration = null;
			try {
				allNICsEnumeration = NetworkInterface.getNetworkInterfaces();
			} catch (SocketException e) {
				this.isInternal = Boolean.FALSE;
			} catch (Error e) {
				allNICsEnumeration = null;
				this.isInternal = Boolean.FALSE;
			}

			if (allNICsEnumeration != null) {
				// The outer loop stops once isInternal is set, because break leaves only the inner
				// loop.
				while (allNICsEnumeration.hasMoreElements() && this.isInternal == null) {
					NetworkInterface nic = allNICsEnumeration.nextElement();

					Enumeration<InetAddress> addressesEnumeration = nic.getInetAddresses();

					while (addressesEnumeration.hasMoreElements()) {
						InetAddress address = addressesEnumeration.nextElement();
						String ipAddress = address.getHostAddress();
						// Any address whose text starts with "9." marks the user as internal.
						if (ipAddress != null && ipAddress.startsWith("9.")) { //$NON-NLS-1$
							if (Trace.TRACE) {
								FeedbackActivator.getTrace().trace(null,
										new StringBuilder("IP address '").append(ipAddress).append("' is IBM internal.") //$NON-NLS-1$ //$NON-NLS-2$
												.toString());
							}
							this.isInternal = Boolean.TRUE;
							break;
						}

						if (Trace.TRACE) {
							FeedbackActivator.getTrace().trace(null,
									new StringBuilder("IP address '").append(ipAddress) //$NON-NLS-1$
											.append("' is not IBM internal.").toString()); //$NON-NLS-1$
						}
					}
				}
			}
		}

		// No matching address, or no interfaces at all, leaves the result false.
		if (this.isInternal == null) {
			this.isInternal = Boolean.FALSE;
		}

		return this.isInternal;
	}

	private Boolean isInternal = null;

}
