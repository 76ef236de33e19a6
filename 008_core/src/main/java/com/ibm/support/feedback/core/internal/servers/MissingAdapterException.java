/*
 * Thrown when a required server configuration is absent from the adapter memento.
 */
package com.ibm.support.feedback.core.internal.servers;

public class MissingAdapterException extends Exception {

	/**
	 * default UID
	 */
	private static final long serialVersionUID = 664891883338987436L;

	public MissingAdapterException(String msg) {
		super(msg);
	}

}
