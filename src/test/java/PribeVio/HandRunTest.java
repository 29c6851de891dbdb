/*
 * Runs the hand-run programs through their main methods against a real database, site files and
 * local servers made by Fixtures, then checks what they produced: articles, published pages,
 * copied files, a proxy request, a zip, deleted templates, a pushed table row and a sent mail.
 * Tests that need fixed ids move rows to those ids and raise idmanager, so later inserts do not
 * collide with them.
 */
package PribeVio;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.deploy.DbDeployTask;
import PribeVio.explorer.SiteFolder;
import PribeVio.magazine.Magazine;
import PribeVio.page.HomePage;
import PribeVio.subject.SubjectType;
import PribeVio.mail.sendMail;
import PribeVio.spider.DBOper;
import PribeVio.tools.Config;
import PribeVio.tools.TurboZip;

/** The programs an operator runs by hand, each through its main. */
public class HandRunTest {

	/**
	 * Captures what a program prints: System.out goes to an autoflushing buffer and is restored in
	 * finally even if the program throws, so later tests print normally. The bytes are decoded
	 * with the default charset, the same one the PrintStream encoded with.
	 */
	static String printed(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return new String(buffer.toByteArray());
	}

	@Test
	public void addCMSDocAddsAnArticleToChannel6AndCopycontentCopiesChannel79IntoChannel4() throws Exception {
		Site site = site("手工工具");
		// Channels 6, 79 and 4 get those exact ids because the programs name them; channel 6 also
		// needs the laiyuan field that the imported article fills.
		Channel six = channelWithId(site, 6);
		six.ChannelSchema().AddProperty("laiyuan", "来源", "STRING", "TEXT", "");
		channelWithId(site, 79);
		channelWithId(site, 4);
		AddCMSDoc.main(null);
		Content added = new Content();
		// The newest article in channel 6 is the imported one, and count returns its max id as an
		// int.
		added.Load(count("select max(id) from cms_content where columnid=6"));
		assertEquals("从程序导入到cms的文章标题", added.Title);
		assertEquals("自定义字段文章来源", added.Item("laiyuan"));
		// The article's page being on disk shows it was published as well as saved.
		assertTrue(read(added.Url).contains("这里是文章的正文内容"));

		article(79, "待复制一", 5, "正文一");
		article(79, "待复制二", 5, "正文二");
		// Two published articles (status 5) and one with status 2; only the first two may reach
		// channel 4.
		article(79, "未发布", 2, "正文三");
		copycontent.main(null);
		assertEquals(2, count("select count(*) from cms_content where columnid=4 and title like '待复制%'"));
		assertEquals(0, count("select count(*) from cms_content where columnid=4 and title='未发布'"));
	}

	@Test
	public void batchDealCopiesTheShtmlFilesOfAFolderWithSiteLinksMadeAbsolute() throws Exception {
		Site site = site("批处理");
		site.SiteUrl = "http://www.site.example";
		// Rename saves the site URL that replaces /siteN in the copied links.
		site.Rename(site.SiteName, site.SiteUrl, 0, 0);
		String folder = "/site" + site.ID + "/cgtt";
		new SiteFolder().CreateFile(folder, "a.shtml").SetContent("<a href=\"/site" + site.ID + "/news/1.html\">一</a>");
		new SiteFolder().CreateFile(folder + "/sub", "b.shtml").SetContent("<img src=\"/site" + site.ID + "/images/b.gif\">");
		// b.shtml in sub checks that the copy recurses into subfolders, while c.txt is not .shtml
		// and must not be copied.
		new SiteFolder().CreateFile(folder, "c.txt").SetContent("文本");
		Path target = Files.createTempDirectory("cgtt");
		BatchDeal.main(new String[] { Config.URIMap(folder), target.toString() });
		// The copy ends its line with a carriage return, so the expected text includes one.
		assertEquals("<a href=\"http://www.site.example/news/1.html\">一</a>\r", new String(Files.readAllBytes(target.resolve("a.shtml")), Config.Charset));
		assertTrue(new String(Files.readAllBytes(target.resolve("sub/b.shtml")), Config.Charset).contains("http://www.site.example/images/b.gif"));
		assertFalse(Files.exists(target.resolve("c.txt")));
	}

	@Test
	public void httpFetchesAPageThroughAProxy() throws Exception {
		Map<String, String> asked = new HashMap<>();
		// Port 0 picks a free port; this server acts as the proxy and records the request URI it
		// is asked for.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			asked.put("uri", exchange.getRequestURI().toString());
			byte[] body = "<p>经过代理的页面</p>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		try {
			// Arguments: target URL, proxy host, proxy port, user, password.
			String out = printed(() -> http.main(new String[] { "http://127.0.0.1:9/news/", "127.0.0.1", "" + proxy.getAddress().getPort(), "u", "p" }));
			assertTrue(out, out.contains("<p>经过代理的页面</p>"));
			// A request sent through a proxy carries the full URL, so seeing it here shows the
			// fetch went through the proxy.
			assertEquals("http://127.0.0.1:9/news/", asked.get("uri"));
		} finally {
			proxy.stop(0);
		}
	}

	@Test
	public void turboZipPacksAFolderTree() throws Exception {
		Path folder = Files.createTempDirectory("tpxw");
		Files.write(folder.resolve("a.html"), "甲".getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(folder.resolve("img"));
		Files.write(folder.resolve("img/b.gif"), new byte[] { 1, 2, 3 });
		File zip = File.createTempFile("tpxw", ".zip");
		TurboZip.main(new String[] { folder.toString(), zip.getPath() });
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			// Entries are keyed by their path relative to the folder, with / between the parts.
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
				entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals("甲", entries.get("a.html"));
		// Both sides decode the same three bytes, so equal strings mean equal bytes.
		assertEquals(new String(new byte[] { 1, 2, 3 }, StandardCharsets.UTF_8), entries.get("img/b.gif"));
	}

	@Test
	public void templateCheckDeletesTheUnusedTemplatesOfSite1AndKeepsThoseOfPagesSubjectsAndMagazines() throws Exception {
		// When no site 1 exists yet, the first site made here must get id 1.
		if (count("select count(*) from site where id=1") == 0) assertEquals(1, site("站点一").ID);
		SiteFolder vfs = new SiteFolder();
		for (String name : new String[] { "unused.html", "home.html", "subject.html", "cover.html", "list.html" })
			vfs.CreateFile("/site1/templates/check", name).SetContent("<p>" + name + "</p>");
		// The home page, the subject type and the magazine's cover and index each reference one
		// kept template; no record references unused.html.
		HomePage page = new HomePage();
		page.SiteID = 1;
		page.Template = "/templates/check/home.html";
		page.Save();
		SubjectType type = new SubjectType();
		type.SiteID = 1;
		type.Template = "/templates/check/subject.html";
		type.Save();
		Magazine magazine = new Magazine();
		magazine.SiteID = 1;
		magazine.CoverTemplate = "/templates/check/cover.html";
		magazine.IndexTemplate = "/templates/check/list.html";
		magazine.Save();
		// TemplateCheck runs in its own JVM on this test's class path, with its output shown here,
		// and must exit with status 0.
		Process check = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "PribeVio.tools.TemplateCheck").inheritIO().start();
		assertEquals(0, check.waitFor());
		assertFalse(vfs.FileExists("/site1/templates/check/unused.html"));
		for (String name : new String[] { "home.html", "subject.html", "cover.html", "list.html" })
			assertTrue(name, vfs.FileExists("/site1/templates/check/" + name));
	}

	@Test
	public void dbOperPushesArticle277IntoTheTableOfTask1() throws Exception {
		// The target database and table are recreated empty on a local MySQL before the push.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", ""); Statement st = c.createStatement()) {
			st.execute("create database if not exists cmssync");
			st.execute("drop table if exists cmssync.pushed");
			st.execute("create table cmssync.pushed (id int, title varchar(255), body text, columnid int, status int)");
		}
		Channel ch = channel(site("推送"), 0, "push");
		Content content = article(ch.ID, "推送的文章", 5, "推送的正文");
		// Moves the article and its pages to id 277 and raises the content idmanager row to at
		// least 277.
		exec("delete from cms_content where id=277");
		exec("update cms_content set id=277 where id=" + content.ID);
		exec("update cms_pages set contentid=277 where contentid=" + content.ID);
		exec("update idmanager set id=greatest(id,277) where tablename='SEQ_CMS_CONTENT'");
		exec("delete from dbdep_task_field where taskid=1");
		exec("delete from dbdep_task where id=1");
		DbDeployTask task = new DbDeployTask();
		task.dbType = "MySql";
		task.Hostname = "127.0.0.1";
		task.dbName = "cmssync";
		task.Username = "root";
		task.Tablename = "pushed";
		task.Save();
		// The task likewise becomes id 1, and setting task.ID to match makes AddField attach the
		// field mappings to that row.
		exec("update dbdep_task set id=1 where id=" + task.ID);
		exec("update idmanager set id=greatest(id,2) where tablename='dbdep_task'");
		task.ID = 1;
		// Maps CMS columns, on the left, to the columns of pushed, on the right.
		task.AddField("id", "id");
		task.AddField("title", "title");
		task.AddField("CONTENT", "body");
		task.AddField("COLUMNID", "columnid");
		task.AddField("STATUS", "status");
		DBOper.main(null);
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/cmssync?useSSL=false", "root", "");
				ResultSet rs = c.createStatement().executeQuery("select * from pushed")) {
			assertTrue(rs.next());
			assertEquals(277, rs.getInt("id"));
			assertEquals("推送的文章", rs.getString("title"));
			assertTrue(rs.getString("body").contains("推送的正文"));
			assertEquals(ch.ID, rs.getInt("columnid"));
			assertEquals(5, rs.getInt("status"));
		}
	}

	@Test
	public void sendMailSendsATestMailToTheReceiverThroughTheConfiguredServer() throws Exception {
		// GreenMail listens on port 25 without authentication, and stopping it in finally frees
		// the port even when an assertion fails.
		GreenMail smtp = smtp();
		try {
			sendMail.main(null);
			MimeMessage[] mails = smtp.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString());
			assertEquals("this is send by jsp中文标题", mails[0].getSubject());
			assertTrue(mails[0].getContent().toString().contains("这是中文"));
		} finally {
			smtp.stop();
		}
	}
}
