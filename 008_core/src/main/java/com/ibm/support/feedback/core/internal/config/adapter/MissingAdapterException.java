package com.ibm.support.feedback.core.internal.config.adapter;

/**
 * This exception is thrown when required server information for an adapter
 * has not been defined.
 */
public class MissingAdapterException extends Exception {

	/**
	 * A fixed value keeps the serialized form stable when this class is recompiled.
	 */
	private static final long serialVersionUID = 664891883338987436L;

	public MissingAdapterException(String string) {
		super(string);
	}

}
