package PribeVio.server;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import PribeVio.tools.Config;

/**
 * The FTP connection SimpleFTP works with: one control connection, passive or active data
 * connections, commands sent as SimpleFTP names them. The protocol is Apache Commons Net's.
 */
class CFtp {

	private FTPClient client = new FTPClient();

	/**
	 * Connects to host:port; file names go in the CMS's charset.
	 */
	CFtp(String host, int port) throws IOException {
		// This must come before connect, so the first command already encodes file names in
		// Config.Charset.
		client.setControlEncoding(Config.Charset);
		client.connect(host, port);
		// Any reply of 400 or above, transient or permanent, fails the constructor.
		check(client.getReplyCode() < 400, "connect");
	}

	/**
	 * Turns a false or failed library result into an IOException that carries the server's last
	 * reply text.
	 */
	private void check(boolean ok, String what) throws IOException {
		if (!ok) {
			throw new IOException(what + ": " + client.getReplyString());
		}
	}

	void setPassive(boolean passive) {
		if (passive) {
			client.enterLocalPassiveMode();
		}
		else {
			client.enterLocalActiveMode();
		}
	}

	void login(String user, String password) throws IOException {
		check(client.login(user, password), "login");
	}

	void binary() throws IOException {
		check(client.setFileType(FTP.BINARY_FILE_TYPE), "binary");
	}

	void ascii() throws IOException {
		check(client.setFileType(FTP.ASCII_FILE_TYPE), "ascii");
	}

	String pwd() throws IOException {
		return client.printWorkingDirectory();
	}

	void cd(String dir) throws IOException {
		check(client.changeWorkingDirectory(dir), "cd " + dir);
	}

	/**
	 * Sends one command line; its reply is read by readServerResponse.
	 */
	void sendServer(String command) throws IOException {
		// Surrounding whitespace is dropped. The reply is not checked here; callers read it with
		// readServerResponse.
		client.sendCommand(command.trim());
	}

	int readServerResponse() {
		return client.getReplyCode();
	}

	void delete(String file) throws IOException {
		check(client.deleteFile(file), "delete " + file);
	}

	/**
	 * Opens the data connection that stores a file; closeData ends the transfer.
	 */
	BufferedOutputStream putBinary(String file) throws IOException {
		// The transfer stays open until closeData. A null stream means the server refused the
		// store.
		OutputStream out = client.storeFileStream(file);
		check(out != null, "store " + file);
		return new BufferedOutputStream(out);
	}

	void closeData() throws IOException {
		// Call this only after the stream from putBinary is closed; it reads the final reply of
		// the transfer.
		check(client.completePendingCommand(), "transfer");
	}

	void closeServer() throws IOException {
		try {
			// disconnect runs even when logout throws.
			client.logout();
		}
		finally {
			client.disconnect();
		}
	}

	void forceClose() throws IOException {
		client.disconnect();
	}
}
