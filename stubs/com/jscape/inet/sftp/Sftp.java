/*
 * Stand-in for the SFTP client API of a commercial library that no registry serves; only what
 * server/SecureFTP calls. The SSH and SFTP work is done by JSch (com.github.mwiede:jsch).
 */
package com.jscape.inet.sftp;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jscape.inet.sftp.events.SftpAdapter;
import com.jscape.inet.sftp.events.SftpConnectedEvent;
import com.jscape.inet.sftp.events.SftpDisconnectedEvent;
import com.jscape.inet.sftp.v3.SftpFile3;
import com.jscape.inet.ssh.util.SshParameters;

public class Sftp {
	private final SshParameters params;
	private final Vector<SftpAdapter> listeners = new Vector<SftpAdapter>();
	private Session session;
	private ChannelSftp channel;

	public Sftp(SshParameters params) {
		this.params = params;
	}

	public void addSftpListener(SftpAdapter listener) {
		listeners.add(listener);
	}

	public void connect() throws SftpException {
		try {
			session = new JSch().getSession(params.getUsername(), params.getHostname(), params.getPort());
			session.setPassword(params.getPassword());
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect();
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect();
		} catch (Exception e) {
			throw new SftpException(e);
		}
		for (SftpAdapter l : listeners) l.connected(new SftpConnectedEvent(params.getHostname()));
	}

	public void disconnect() {
		if (channel != null) channel.disconnect();
		if (session != null) session.disconnect();
		for (SftpAdapter l : listeners) l.disconnected(new SftpDisconnectedEvent(params.getHostname()));
	}

	/** SFTP moves bytes as they are: ASCII and binary modes are the same. */
	public void setAscii() {
	}

	public void setBinary() {
	}

	public void makeDir(String dir) throws SftpException {
		try {
			channel.mkdir(dir);
		} catch (Exception e) {
			throw new SftpException(e);
		}
	}

	public void deleteFile(String file) throws SftpException {
		try {
			channel.rm(file);
		} catch (Exception e) {
			throw new SftpException(e);
		}
	}

	public void setDir(String dir) throws SftpException {
		try {
			channel.cd(dir);
		} catch (Exception e) {
			throw new SftpException(e);
		}
	}

	public Enumeration getDirListing() throws SftpException {
		try {
			Vector<SftpFile3> files = new Vector<SftpFile3>();
			for (Iterator it = channel.ls(".").iterator(); it.hasNext();) {
				files.add(new SftpFile3(((ChannelSftp.LsEntry) it.next()).getFilename()));
			}
			return files.elements();
		} catch (Exception e) {
			throw new SftpException(e);
		}
	}

	public void upload(String localFile, String remoteFile) throws IOException {
		try {
			channel.put(localFile, remoteFile);
		} catch (Exception e) {
			throw new SftpException(e);
		}
	}
}
