/*
 * Wraps one SFTP session. connect opens it and registers this object for connect and disconnect
 * events, which print only when DEBUG is on; later calls create directory chains, upload, delete
 * or list through that session. Every operation is synchronized on the instance, and ftp stays
 * null until connect succeeds, so connect must come first.
 */
package PribeVio.server;

import com.jscape.inet.sftp.Sftp;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.events.SftpAdapter;
import com.jscape.inet.sftp.events.SftpConnectedEvent;
import com.jscape.inet.sftp.events.SftpDisconnectedEvent;
import com.jscape.inet.sftp.v3.SftpFile3;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class SecureFTP extends SftpAdapter {

	private static boolean DEBUG = false;

	Sftp ftp;

	public void connected(SftpConnectedEvent evt) {
		if (DEBUG) {
			System.out.println("Connected to server: " + evt.getHostname());
		}
	}

	public void disconnected(SftpDisconnectedEvent evt) {
		if (DEBUG) {
			System.out.println("Disconnected from server: " + evt.getHostname());
		}
	}

	public synchronized void connect(String host, int port, String user,
			String pass) throws IOException {
		try {
			SshParameters params = new SshParameters(host, port, user, pass);
			ftp = new Sftp(params);
			ftp.addSftpListener(this);
			ftp.connect();
		} catch (IOException ex) {
			ex.printStackTrace();
			// The original exception is printed and its text folded into a new IOException that
			// names host and port.
			throw new IOException("Connect to " + host + ":" + port
					+ " Error:  " + ex);
		}

	}

	public synchronized boolean mkd(String dir) throws Exception {
		boolean retval = true;
		ftp.setAscii();
		// Builds each level as an absolute path, so "a/b" creates "/a" then "/a/b"; a failure at
		// any level sets the result false, but later levels are still tried.
		StringTokenizer path = new StringTokenizer(dir, "/");

		int tokens = path.countTokens();
		String pathName = "";
		while (path.hasMoreElements()) {
			pathName = pathName + "/" + (String) path.nextElement();
			if (DEBUG)
				System.out.println(pathName);
			try {
				ftp.makeDir(pathName);
			} catch (Exception ex) {
				retval = false;
				ex = null;
			}
		}
		// Leaves the session in binary mode whatever mode it had before.
		ftp.setBinary();
		return retval;
	}

	public synchronized void disconnect() throws IOException {
		ftp.disconnect();
	}

	public synchronized boolean delete(String tarFile) throws Exception {
		boolean retval = true;

		try {
			ftp.deleteFile(tarFile);
		} catch (Exception e) {
			// Errors from deleteFile are printed, not rethrown.
			System.out.print(e.getMessage());
		}

		return retval;
	}

	public synchronized void getList() {

		try {
			ftp.setDir("/wwwroot/portal.example");
			ftp.setDir("css");
			Enumeration listing = ftp.getDirListing();

			while (listing.hasMoreElements()) {

				SftpFile3 file = (SftpFile3) listing.nextElement();
				System.out.println(file.getFilename());

			}

		} catch (SftpException e) {

			e.printStackTrace();
		}

	}

	public synchronized boolean stor(String srcFile, String tarFile)
			throws IOException {
		boolean retval = true;
		// tarFile must contain a slash: "/x/y.txt" gives "/x", while a name with no slash makes
		// substring throw.
		String Path = tarFile.substring(0, tarFile.lastIndexOf("/"));
		if (DEBUG)
			System.out.println(Path);
		try {
			retval = mkd(Path);
		} catch (Exception e) {
			e.printStackTrace();
			e = null;
		}

		try {
			// The upload runs even when directory creation failed; the return value reflects only
			// directory creation.
			ftp.upload(srcFile, tarFile);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new IOException("Upload " + srcFile + " to " + tarFile
					+ " error:" + ex);
		}
		return retval;
	}

}
