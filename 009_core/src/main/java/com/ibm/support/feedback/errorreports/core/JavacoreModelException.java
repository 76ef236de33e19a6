package com.ibm.support.feedback.errorreports.core;

/**
 * An exception raised by the javacore model.
 */
public class JavacoreModelException extends Exception {

	public JavacoreModelException(String message) {
		super(message);
	}
	
	public JavacoreModelException(String message, Exception cause) {
		super(message, cause);
	}
	
	/**
	 * The message is taken from the cause and may be null. The cause must not be null, or
	 * getMessage throws.
	 */
	public JavacoreModelException(Exception cause) {
		super(cause.getMessage(), cause);		
	}

	/**
	 * The serializable identifier for this class.
	 */
	private static final long serialVersionUID = -5681892095500047138L;
}
