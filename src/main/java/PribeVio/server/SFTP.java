/*
 * Exposes FTP-style operations (connect, pwd, cwd, mkd, delete, stor) as synchronized methods, so
 * calls on one instance run one at a time. The two shorter connect overloads fill in defaults and
 * delegate, ending at the four-argument form.
 */
package PribeVio.server;

import java.io.IOException;

import sun.net.ftp.FtpClient;

/**
 * FTP client wrapper around {@link FtpClient}. The FtpClient methods it relied on
 * are not available, so every operation throws an {@link Error}.
 */
public class SFTP {
	private static boolean DEBUG = false;

	FtpClient ftpClient;

	/**
	 * Defaults to 21, the standard FTP control port.
	 */
	public synchronized void connect(String host) throws IOException {
		connect(host, 21);
	}

	/**
	 * Logs in as anonymous with an e-mail-style password, the usual convention for anonymous FTP.
	 */
	public synchronized void connect(String host, int port) throws IOException {
		connect(host, port, "anonymous", "anonymous@a.com");
	}

	public synchronized void connect(String host, int port,String user, String password) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tCannot instantiate the type FtpClient\n\tThe method openServer(String, int) is undefined for the type FtpClient\n\tThe method login(String, char[]) in the type FtpClient is not applicable for the arguments (String, String)\n\tThe method binary() is undefined for the type FtpClient\n\tThe method list(String) in the type FtpClient is not applicable for the arguments ()\n");
	}

	public synchronized void disconnect() throws IOException {
		throw new Error("Unresolved compilation problem: \n\tThe method closeServer() is undefined for the type FtpClient\n");
	}

	public synchronized String pwd() throws IOException {
		throw new Error("Unresolved compilation problem: \n\tThe method pwd() is undefined for the type FtpClient\n");
	}

	public synchronized boolean cwd(String dir) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tThe method cd(String) is undefined for the type FtpClient\n");
	}

	public synchronized boolean mkd(String dir) throws Exception {
		throw new Error("Unresolved compilation problems: \n\tThe method ascii() is undefined for the type FtpClient\n\tThe method sendServer(String) is undefined for the type FtpClient\n\tThe method readServerResponse() is undefined for the type FtpClient\n\tThe method binary() is undefined for the type FtpClient\n");
	}

	public synchronized boolean delete(String path) throws Exception {
		throw new Error("Unresolved compilation problem: \n\tThe method sendServer(String) is undefined for the type FtpClient\n");
	}

	public synchronized boolean stor(String localPath, String remoteName)
			throws IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method binary() is undefined for the type FtpClient\n\tThe method put(String) is undefined for the type FtpClient\n");
	}
}
