/*
 * Common IOException base of the FTP connect and login exceptions.
 */
package PribeVio.server;

import java.io.IOException;

/**
 * Ftp的异常基类
 */
class FtpProtocolException extends IOException {

	FtpProtocolException(String s) {
		super(s);
	}

}
