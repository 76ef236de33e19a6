package com.ibm.support.feedback.core;

/**
 * Enumeration of supported Internet Protocols for use by IBMSAInternetService
 * for local and remote connectivity checking.
 *
 */
public enum InternetProtocol {
	/**
	 * Uses the ICMP protocol to contact the remote host. Not generally
	 * supported due to security policies that are prevalent.
	 */
	ICMP_ECHO,

	/**
	 * Uses the unsecure HTTP protocol to contact the remote host. Using this in
	 * conjunction with any non-HTTP(s) endpoint should throw
	 * IllegalArgumentException.
	 */
	HTTP,

	/**
	 * Uses the secure HTTPs protocol to contact the remote host. Using this in
	 * conjunction with any non-HTTP(s) endpoint should throw
	 * IllegalArgumentException.
	 */
	HTTPS;
}
