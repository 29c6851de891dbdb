/*
 * Deploys site files to real local endpoints: DeployReceiver over HTTP, Apache FtpServer, an SSHD
 * SFTP server, and GreenMail for failure mail. Saving or deleting a file under an active task's
 * Directory queues dep_execution rows with status 1. deploy then runs PribeVio.server.DeployTask,
 * the feeder, against the single DeployQueue built in @BeforeClass until no such row remains. The
 * queue is stopped in @AfterClass. Other tests cover a failed send left at status 2 and mailed as
 * a digest, the services on ports 10091 and 10092 stopping on GET /SHUTDOWN, and the admin listing
 * classes.
 */
package PribeVio.server;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;

import PribeVio.channel.Site;
import PribeVio.deploy.DeployTask;
import PribeVio.deploy.EasyDeploy;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import receiver.DeployReceiver;

/** Files queued by saving a site file, sent by DeployQueue workers as DeployService feeds them. */
public class DeployServiceTest {

	static Site site;
	static DeployQueue queue;

	@BeforeClass
	public static void start() throws Exception {
		site = site("部署站点");
		// Built with 2 and shared by every test; it must exist before deploy runs the feeder.
		queue = new DeployQueue(2);
	}

	@AfterClass
	public static void stop() {
		queue.stop();
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** An active task for the site folder /folder/. */
	static DeployTask task(String folder, String method, String server, int port, String target) throws Exception {
		DeployTask task = new DeployTask();
		// Mapped disk path ending in a slash, so only files under /folder/ match this task.
		task.Directory = Config.URIMap("/site" + site.ID + "/" + folder + "/");
		task.Method = method;
		task.Server = server;
		task.Port = port;
		task.Username = "deploy";
		// These credentials match the FTP user and the SFTP password check set up below.
		task.Password = "secret";
		task.Target = target;
		task.SiteID = site.ID;
		task.SetActive(true);
		task.Save();
		return task;
	}

	/** Runs the service's feeder until the task's queued files are done or have failed once. */
	static void deploy(DeployTask task) throws Exception {
		// Status 1 rows are still pending. The loop allows up to 20 feeder runs 500 ms apart,
		// about ten seconds; a failure leaves its row at a status other than 1.
		String pending = "select count(*) from dep_execution where status=1 and taskid=" + task.ID;
		for (int i = 0; i < 20 && count(pending) > 0; i++) {
			new PribeVio.server.DeployTask(queue).run();
			Thread.sleep(500);
		}
		assertEquals(0, count(pending));
	}

	/** Saves /folder/中文page.html (a name in the CMS charset), deploys it, checks it at the target, deletes it, deploys that. */
	static void publishAndDelete(DeployTask task, String folder, Path target) throws Exception {
		String sent = "select count(*) from dep_log where edesc like '%成功：%page.html' and siteid=" + site.ID;
		// Taken before publishing because earlier tests log successes for the same site, so the
		// later check is relative.
		int lines = count(sent);
		new SiteFolder().CreateFile("/site" + site.ID + "/" + folder, "中文page.html").SetContent("<html>页面</html>");
		deploy(task);
		// The sent bytes are decoded with Config.Charset, the charset the file was saved in.
		assertEquals("<html>页面</html>", new String(Files.readAllBytes(target), Config.Charset).trim());
		// Rows for finished sends are removed from the queue.
		assertEquals(0, count("select count(*) from dep_execution where taskid=" + task.ID));
		assertEquals(lines + 1, count(sent));
		// Deleting the site file queues a delete, and the second deploy removes the remote copy.
		new SiteFolder().GetFile("/site" + site.ID + "/" + folder + "/中文page.html").Delete();
		deploy(task);
		assertFalse(Files.exists(target));
	}

	@Test
	public void httpSendsToTheReceiverAndDeletes() throws Exception {
		Path root = Files.createTempDirectory("web");
		// Port 0 lets the receiver pick a port, which is then read back into the task's URL.
		HttpServer receiver = DeployReceiver.start(0, root.toFile());
		try {
			DeployTask task = task("http", "http", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/receive.jsp", 80, "");
			// With an empty target the file lands under the receiver root in a folder named after
			// the site folder.
			publishAndDelete(task, "http", root.resolve("http/中文page.html"));
		} finally {
			receiver.stop(0);
		}
	}

	@Test
	public void ftpSendsIntoNewFoldersAndDeletes() throws Exception {
		Path root = Files.createTempDirectory("ftp");
		int port = freePort();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("deploy");
		user.setPassword("secret");
		user.setHomeDirectory(root.toString());
		// Write permission lets the deploy create www/news, which does not exist yet.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			publishAndDelete(task("ftp", "ftp", "127.0.0.1", port, "/www/news"), "ftp", root.resolve("www/news/中文page.html"));
			// A separate SimpleFTP session checks that the deploy left /www behind as a folder it
			// can change into.
			SimpleFTP ftp = new SimpleFTP();
			ftp.connect("127.0.0.1", port, "deploy", "secret");
			ftp.cwd("/www");
			assertEquals("/www", ftp.pwd());
			ftp.disconnect();
		} finally {
			server.stop();
		}
	}

	@Test
	public void sftpSendsIntoNewFoldersAndDeletes() throws Exception {
		Path root = Files.createTempDirectory("sftp");
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(0);
		// The host key is generated into a fresh temp file.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(Files.createTempDirectory("key").resolve("host.ser")));
		server.setPasswordAuthenticator((user, password, session) -> "deploy".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.start();
		try {
			publishAndDelete(task("sftp", "sftp", "127.0.0.1", server.getPort(), "/www"), "sftp", root.resolve("www/中文page.html"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFailedDeploymentIsLoggedRetriedAndMailedAsADigest() throws Exception {
		// No server listens on this free port, so the FTP send fails.
		DeployTask task = task("down", "ftp", "127.0.0.1", freePort(), "/www");
		new SiteFolder().CreateFile("/site" + site.ID + "/down", "page.html").SetContent("<html>页面</html>");
		deploy(task);
		// count returns the row's status here: a single row left at 2, failed once and no longer
		// pending.
		assertEquals(2, count("select status from dep_execution where taskid=" + task.ID));
		GreenMail smtp = smtp();
		try {
			// MailTask gathers the failures into one message, so exactly one mail arrives.
			new MailTask().run();
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
			assertTrue(mails[0].getSubject().startsWith("部署失败信息"));
			assertTrue(mails[0].getContent().toString().contains("FTP上传文件失败"));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void aStrayConnectionLeavesTheServicesRunningUntilShutdown() throws Exception {
		Thread deploy = new Thread(() -> new DeployService().await());
		Thread dbDeploy = new Thread(() -> new DbDeployService().await());
		deploy.start();
		dbDeploy.start();
		for (int port : new int[] { 10091, 10092 }) {
			for (int i = 0; i < 50; i++) {
				// Connects and closes without sending anything; the loop also waits until the
				// service is accepting.
				try (Socket stray = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
					break;
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			Thread.sleep(300);
			// Only this request should end the service's await, letting its thread finish.
			try (Socket shutdown = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
				OutputStream out = shutdown.getOutputStream();
				out.write("GET /SHUTDOWN HTTP/1.0\r\n\r\n".getBytes());
				out.flush();
			}
		}
		deploy.join(10000);
		dbDeploy.join(10000);
		assertFalse(deploy.isAlive() || dbDeploy.isAlive());
	}

	@Test
	public void theAdminClassesKeepTasksQueuesAndLogs() throws Exception {
		Site own = site("部署管理");
		DeployTask task = new DeployTask();
		task.Directory = Config.URIMap("/site" + own.ID + "/");
		task.Method = "ntfs";
		task.Target = Files.createTempDirectory("mirror").toString();
		task.SiteID = own.ID;
		// A task with no BeginTime still saves and loads as active.
		task.BeginTime = null;
		task.SetActive(true);
		task.Save();
		DeployTask loaded = new DeployTask();
		loaded.Load(task.ID);
		assertTrue(loaded.GetActive());
		assertEquals(1, new DeployTask().ListAll(own.ID).size());
		// Search takes a raw SQL condition; this one matches tasks whose directory is a prefix of
		// the file's mapped path.
		Vector found = new DeployTask().Search("'" + Config.URIMap("/site" + own.ID + "/a.html") + "' LIKE directory || '%'");
		assertEquals(1, found.size());
		assertEquals(task.ID, ((DeployTask) found.get(0)).ID);
		task.Scan();
		task.Scan();
		// Scanning twice leaves a single dep_scan row.
		assertEquals(1, count("select count(*) from dep_scan where taskid=" + task.ID));

		// The task watches the site root, so this file in news is queued for it.
		new SiteFolder().CreateFile("/site" + own.ID + "/news", "a.html").SetContent("<p>a</p>");
		EasyDeploy easy = new EasyDeploy();
		assertEquals(1, easy.ListAllProcess(own.ID).size());
		assertEquals(1, easy.TotalCountProcess(own.ID));
		deploy(task);
		// The ntfs method copies into Target and keeps the news/ subpath.
		assertEquals("<p>a</p>", new String(Files.readAllBytes(new File(task.Target, "news/a.html").toPath()), Config.Charset).trim());
		assertEquals(1, easy.TotalCountLog(own.ID));
		assertEquals(1, easy.ListAllLog(own.ID, 1, 10).size());
		easy.ClearLog(own.ID);
		assertEquals(0, easy.ListAllLog(own.ID).size());

		task.Del(task.ID);
		assertEquals(0, new DeployTask().ListAll(own.ID).size());
		// Del also removes the task's dep_scan rows.
		assertEquals(0, count("select count(*) from dep_scan where taskid=" + task.ID));
	}
}
