/*
 * Stand-in for the SFTP client API of a commercial library that no registry serves; only what
 * server/SecureFTP calls. The SSH and SFTP work is done by JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp;

import java.io.IOException;

public class SftpException extends IOException {
	private static final long serialVersionUID = 1L;

	public SftpException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
