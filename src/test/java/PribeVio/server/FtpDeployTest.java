package PribeVio.server;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.junit.Test;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** The FTP and SFTP clients DeployQueue uses for the deploy methods ftp and sftp. */
public class FtpDeployTest {

	static File source() throws Exception {
		File file = File.createTempFile("page", ".html");
		Files.write(file.toPath(), "<html>页面</html>".getBytes("UTF-8"));
		return file;
	}

	@Test
	public void ftpStoresIntoNewFoldersAndDeletes() throws Exception {
		Path root = Files.createTempDirectory("ftp");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("deploy");
		user.setPassword("secret");
		user.setHomeDirectory(root.toString());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			SimpleFTP ftp = new SimpleFTP();
			ftp.connect("127.0.0.1", port, "deploy", "secret");
			ftp.stor(source().getPath(), "/site/news/1.html");
			assertEquals("<html>页面</html>", new String(Files.readAllBytes(root.resolve("site/news/1.html")), "UTF-8"));
			ftp.delete("/site/news/1.html");
			assertFalse(Files.exists(root.resolve("site/news/1.html")));
			ftp.disconnect();
			try {
				new SimpleFTP().connect("127.0.0.1", port, "deploy", "wrong");
				fail("wrong password");
			} catch (java.io.IOException e) {
				assertTrue(e.getMessage().contains("Error"));
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void sftpStoresIntoNewFoldersAndDeletes() throws Exception {
		Path root = Files.createTempDirectory("sftp");
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempDirectory("key").resolve("host.ser")));
		server.setPasswordAuthenticator((user, password, session) -> "deploy".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.start();
		try {
			SecureFTP sftp = new SecureFTP();
			sftp.connect("127.0.0.1", server.getPort(), "deploy", "secret");
			sftp.stor(source().getPath(), "/site/news/1.html");
			assertEquals("<html>页面</html>", new String(Files.readAllBytes(root.resolve("site/news/1.html")), "UTF-8"));
			sftp.delete("/site/news/1.html");
			assertFalse(Files.exists(root.resolve("site/news/1.html")));
			sftp.disconnect();
		} finally {
			server.stop();
		}
	}
}
