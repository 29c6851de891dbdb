/*
 * IOException subtype raised for FTP connection failures, carrying a message.
 */
package PribeVio.server;

/**
 * 连接ftp出错信息
 */
class FtpConnectException extends FtpProtocolException {

	FtpConnectException(String s) {
		super(s);
	}
}
