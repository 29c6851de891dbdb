/*
 * Starts HttpServer instances on free local ports against one temporary site tree and checks their
 * replies over raw sockets. makeSite builds that tree once: a root folder of pages, a file placed
 * beside root rather than in it, and HttpServer.Basic_Root pointed at a sibling webconf folder
 * that every test shares. Each test picks a port, constructs a server, then sends a literal
 * HTTP/1.0 request through get and compares what comes back. get retries refused connections, so a
 * server may begin listening after its constructor returns. The last test drives the manager on
 * port 9898 through ServerManager and ServerStop.
 */
package PribeVio.HttpServer;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpServerTest {
	static File root;

	@BeforeClass
	public static void makeSite() throws Exception {
		File dir = Files.createTempDirectory("site").toFile();
		root = new File(dir, "root");
		// Basic_Root is static, so it is set before any server is built, and
		// theSitesIniSetsItsPort later writes its .ini file into this folder.
		HttpServer.Basic_Root = new File(dir, "webconf").getPath();
		// This file sits one level above root, so a request that climbs out of root with .. would
		// reach it.
		write(new File(dir, "secret.txt"), "secret");
		write(new File(root, "a.txt"), "plain file");
		write(new File(root, "top-nav.html"), "NAV");
		write(new File(root, "page.shtml"), "<p>before</p>\n<!--#include file=\"top-nav.html\" -->\n<p>after</p>\n");
		write(new File(root, "sub/index.html"), "sub index");
	}

	static void write(File f, String text) throws Exception {
		// Creates root and sub before the first write into them; the result is ignored because the
		// folders may already exist.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static int freePort() throws Exception {
		// Port 0 lets the OS choose an unused port, and try-with-resources closes the socket so
		// the server under test can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static String get(int port, String request) throws Exception {
		// Failed attempts sleep 50 ms each, and the ConnectException is rethrown once i passes
		// 100, so a server gets about five seconds to start listening.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				OutputStream out = s.getOutputStream();
				out.write(request.getBytes(StandardCharsets.UTF_8));
				out.flush();
				InputStream in = s.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// transferTo reads until the server closes the socket, so the returned string is
				// everything the server sent. For found files the tests compare it to the bare
				// file text, while 404 replies start with a status line.
				in.transferTo(body);
				return body.toString("UTF-8");
			} catch (java.net.ConnectException e) {
				if (i > 100) throw e;
				Thread.sleep(50);
			}
		}
	}

	/** Binds the port instead of connecting, so the probe is not itself one more connection. */
	static boolean listening(int port) {
		try (ServerSocket s = new ServerSocket(port)) {
			// Binding succeeded, so nothing is listening on the port; any exception, including a
			// bind failure, counts as listening.
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	@Test
	public void servesFilesIncludesAndWelcomeFiles() throws Exception {
		File nested = new File(root.getParentFile(), "new/deeper");
		int port = freePort();
		// The folder new/deeper does not exist yet, so this constructor has to create it along
		// with a default page before serving.
		new HttpServer(port, nested.getPath(), "index.html", "nested");
		assertTrue("missing folders are created with a default page", new File(nested, "index.html").exists());
		assertTrue(get(port, "GET / HTTP/1.0\r\n\r\n").contains("服务器已经成功运行"));

		port = freePort();
		new HttpServer(port, root.getPath(), "index.html", "files");
		assertEquals("plain file", get(port, "GET /a.txt HTTP/1.0\r\n\r\n"));
		assertEquals("<p>before</p>\nNAV<p>after</p>\n", get(port, "GET /page.shtml HTTP/1.0\r\n\r\n"));
		// "/sub/" names a folder, so the reply is the welcome file index.html inside it.
		assertEquals("sub index", get(port, "GET /sub/ HTTP/1.0\r\n\r\n"));
	}

	@Test
	public void theSitesIniSetsItsPort() throws Exception {
		int port = freePort();
		// The .ini leaves WEB_ROOT empty and sets PORT. The server is then reached on the .ini
		// port rather than the port passed to the constructor, and a.txt is still found, so the
		// constructor's root stays in use.
		write(new File(HttpServer.Basic_Root, "configured.ini"), "WEB_ROOT=\nPORT=" + port + "\nWelcomeFile=index.html\n");
		new HttpServer(freePort(), root.getPath(), "index.html", "configured");
		assertEquals("plain file", get(port, "GET /a.txt HTTP/1.0\r\n\r\n"));
	}

	@Test
	public void missingFilesAndPathsOutsideTheRootAre404() throws Exception {
		int port = freePort();
		new HttpServer(port, root.getPath(), "index.html", "refuse");
		assertTrue(get(port, "GET /none.html HTTP/1.0\r\n\r\n").startsWith("HTTP/1.1 404"));
		// Three .. segments from root reach above the temp folder that holds secret.txt.
		String outside = get(port, "GET /../../../secret.txt HTTP/1.0\r\n\r\n");
		assertTrue(outside.startsWith("HTTP/1.1 404"));
	}

	@Test
	public void managerAddsSitesAndSitesStop() throws Exception {
		// The WebServer constructor runs the manager on this thread. The thread is a daemon so
		// that a manager that does not stop cannot keep the JVM alive.
		Thread manager = new Thread(WebServer::new);
		manager.setDaemon(true);
		manager.start();
		int port = freePort();
		// The welcome list is comma-separated. root has no default.shtml, so the request for /sub
		// further down gets index.html.
		Server server = new Server(port, root.getPath(), "default.shtml,index.html", "managed");
		get(9898, "hello"); // a malformed message must not stop the manager
		new ServerManager().startServer(server);
		assertEquals("sub index", get(port, "GET /sub HTTP/1.0\r\n\r\n"));

		new ServerStop(server).stop();
		// Polls for up to about five seconds until the port can be bound again.
		for (int i = 0; i < 100 && listening(port); i++) Thread.sleep(50);
		assertFalse("the site stops without one more connection", listening(port));
		// stopManager ends the WebServer loop started above; join waits up to five seconds before
		// isAlive is checked.
		new ServerManager().stopManager();
		manager.join(5000);
		assertFalse(manager.isAlive());
	}
}
