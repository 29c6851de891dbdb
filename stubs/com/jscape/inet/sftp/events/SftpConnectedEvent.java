/*
 * Stand-in for the SFTP client API of a commercial library that no registry serves; only what
 * server/SecureFTP calls. The SSH and SFTP work is done by JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.events;

public class SftpConnectedEvent {
	private final String hostname;

	public SftpConnectedEvent(String hostname) {
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}
}
