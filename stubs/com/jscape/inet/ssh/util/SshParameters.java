/*
 * Stand-in for the SFTP client API of a commercial library that no registry serves; only what
 * server/SecureFTP calls. The SSH and SFTP work is done by JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.ssh.util;

public class SshParameters {
	final String host;
	final int port;
	final String user;
	final String password;

	public SshParameters(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	public String getHostname() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
