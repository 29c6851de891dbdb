/*
 * IOException subtype raised for FTP login failures, carrying a message.
 */
package PribeVio.server;

/**
 * 登录ftp出错信息
 */
class FtpLoginException extends FtpProtocolException {

	FtpLoginException(String s) {
		super(s);
	}

}
