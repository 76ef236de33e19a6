/*
 * Holds one FTP server's connection settings as immutable values, filling in defaults for null
 * constructor arguments so the port and user id getters never return null.
 */
package com.ibm.support.feedback.core.internal.config.adapter;

import org.apache.commons.net.ftp.FTP;

public class FTPData {

	private final String hostname;
	private final String directory;
	private final Integer port;
	private final String userid;
	private final String password;

	private static final String ANONYMOUS = "anonymous";

	public FTPData(String host, Integer portValue, String user, String pass, String dir) {
		this.hostname = host;
		// A null port falls back to the standard FTP port defined by the commons-net FTP class.
		if (portValue == null) {
			this.port = FTP.DEFAULT_PORT;
		} else {
			this.port = portValue;
		}
		if (user == null) {
			this.userid = ANONYMOUS;
		} else {
			this.userid = user;
		}
		// The test is on user, not pass: a null user gives anonymous for both fields, while a set
		// user with a null pass keeps a null password.
		if (user == null) {
			this.password = ANONYMOUS;
		} else {
			this.password = pass;
		}
		this.directory = dir;

	}

	/**
	 * @return the hostname
	 */
	public final String getHostname() {
		return hostname;
	}

	/**
	 * @return the port
	 */
	public final Integer getPort() {
		return port;
	}

	/**
	 * @return the userid
	 */
	public final String getUserid() {
		return userid;
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return password;
	}

	/**
	 * @return the directory
	 */
	public final String getDirectory() {
		return directory;
	}

}
