package com.ibm.support.feedback.core.internal.config.adapter;

import com.ibm.support.feedback.core.internal.Constants;
import com.ibm.support.feedback.core.internal.FeedbackActivator;
import com.ibm.support.feedback.core.internal.Trace;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base class for all server adapters
 */
public abstract class ServerAdapter {

	/**
	 * This reads the field directly rather than calling isIBMInternalUser. Before the first check
	 * it prints null, and it never triggers the network scan.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ServerAdapter [isInternal="); //$NON-NLS-1$
		builder.append(isInternal);
		builder.append(", type="); //$NON-NLS-1$
		builder.append(getType());
		builder.append("]"); //$NON-NLS-1$
		return builder.toString();
	}

	/**
	 * Returns an int representing the type of adapter
	 * 
	 * @return an int representing the type of adapter
	 */
	public abstract int getType();

	/**
	 * Returns true if the values are adequate for running the adapter
	 * 
	 * @return true if the values are adequate for running the adapter
	 */
	public abstract boolean isValid();

	/**
	 * Returns an <code>IStatus</code> after performing the adapter specific
	 * submission behavior
	 * 
	 * @param filesToSend
	 *            the file(s) to submit
	 * @param monitor
	 *            the progress monitor used to communicate progress
	 * @return an <code>IStatus</code> after performing the adapter specific
	 *         submission behavior
	 */
	public abstract IStatus run(File[] filesToSend, IProgressMonitor monitor);

	//
	// Static Fields
	//

	/**
	 * Constant used for an ftp adapter
	 */
	public static final int FTP_TYPE = 0;

	/**
	 * Returns true if the file passed is okay to send
	 * 
	 * @param fileToHandle
	 *            the file to check
	 * @return true if the file passed is okay to send
	 */
	protected final boolean checkFileStatus(File fileToHandle) {
		// A null file is reported as not sendable instead of throwing.
		boolean result = true;
		if (fileToHandle == null) {
			result = false;
		} else {
			final Path path = fileToHandle.toPath();
			try {
				// Make sure that the file exists, is a regular file and is
				// not 0 length
				result = Files.exists(path) && Files.isRegularFile(path) && Files.size(path) > 0;
			} catch (final IOException e) {
				// If any of these check fail, return false
				result = false;
			}
		}
		return result;
	}

	/**
	 * Returns a cancelled <code>IStatus</code> that represents a failure that
	 * caused the transfer to be cancelled
	 * 
	 * @return a cancelled <code>IStatus</code> that represents a failure that
	 *         caused the transfer to be cancelled
	 */
	protected final IStatus cancelSend(String message, Exception e) {
		// Failures are reported with CANCEL severity and code 1, not ERROR, so callers see every
		// transfer failure as a cancellation.
		final IStatus status = new Status(IStatus.CANCEL, Constants.BUNDLE_NAME, 1, message, e);
		if (Trace.TRACE) {
			FeedbackActivator.getTrace().trace(null, "An error occurred during the transfer", e); //$NON-NLS-1$
		}
		return status;
	}

	/**
	 * Returns true if the user is an internal user
	 * 
	 * @return true if the user is an internal user
	 */
	public final boolean isIBMInternalUser() {
		// The scan runs once, and its result is cached for the life of this adapter. Address
		// changes made later are not seen.
		if (isInternal == null) {
			Enumeration<NetworkInterface> allNICsEnumeration = null;
			try {
				allNICsEnumeration = NetworkInterface.getNetworkInterfaces();
			} catch (final SocketException e) {
				// If the interfaces cannot be listed, the user is treated as external.
				isInternal = Boolean.FALSE;
			} catch (final Error error) {
				allNICsEnumeration = null;
				isInternal = Boolean.FALSE;
			}
			if (allNICsEnumeration != null) {
				// The outer loop stops once any address matched. The inner break only leaves the
				// current interface's address list.
				while (allNICsEnumeration.hasMoreElements() && isInternal == null) {
					final Enumeration<InetAddress> addressesEnumeration = allNICsEnumeration.nextElement().getInetAddresses();
					while (addressesEnumeration.hasMoreElements()) {
						final InetAddress inetAddress = addressesEnumeration.nextElement();
						final String ipAddress = inetAddress.getHostAddress();
						// Addresses in the 9.x.x.x range are treated as internal
						if (ipAddress != null && ipAddress.startsWith("9.")) { //$NON-NLS-1$
							if (Trace.TRACE) {
								FeedbackActivator.getTrace().trace(null, "IP address '" + ipAddress + "' is IBM internal."); //$NON-NLS-1$ //$NON-NLS-2$
							}
							isInternal = Boolean.TRUE;
							break;
						} else {
							if (Trace.TRACE) {
								FeedbackActivator.getTrace().trace(null, "IP address '" + ipAddress + "' is not IBM internal."); //$NON-NLS-1$ //$NON-NLS-2$
							}
						}
					}
				}
			}
		}
		// No matching address on any interface, or no interfaces at all, means external.
		if (isInternal == null) {
			isInternal = Boolean.FALSE;
		}
		return isInternal;
	}

	/**
	 * Stores whether the user is deemed to be an internal user
	 */
	private Boolean isInternal = null;

}
