/*
 * Stand-in for the SFTP client API of a commercial library that no registry serves; only what
 * server/SecureFTP calls. The SSH and SFTP work is done by JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp.v3;

public class SftpFile3 {
	private final String filename;

	public SftpFile3(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}
}
