/*
 * Separate IOException subtype with a message, outside the FtpProtocolException hierarchy.
 */
package PribeVio.server;

/**
 * Ftp的异常基类
 */
class MyFtpProtocolException extends java.io.IOException {

	MyFtpProtocolException(String s) {
		super(s);
	}

}
