/*
 * Runs each importer end to end. Setup loads two H2 source databases from scripts and builds the
 * target channels from channels.sql, tying them to a new template channel through @template. It
 * then empties those channels and starts a local HTTP server that answers every path with FILE.
 * The tests call each importer's main or Deal and check the articles, fields, written pages and
 * downloaded files.
 */
package PribeVio.impdata;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.h2.tools.RunScript;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;

/**
 * The importers run through their main on the source rows of src/test/resources/impdata (H2 as
 * TurboData and TurboData2) into the channels with the ids their code names.
 */
public class ImportTest {

	/**
	 * The body of every HTTP reply. Downloaded images and files are compared to it byte for byte.
	 */
	static final byte[] FILE = { (byte) 0xFF, (byte) 0xD8, 1, 2, (byte) 0xFF, (byte) 0xD9 };
	static HttpServer oldSite;

	@BeforeClass
	public static void sources() throws Exception {
		for (String[] source : new String[][] { { "TurboData", "oracle-source.sql" }, { "TurboData2", "mssql-source.sql" } }) {
			// Each bundle supplies URL, user and password for one source. RunScript's final false
			// stops at the first failing statement.
			ResourceBundle rb = ResourceBundle.getBundle(source[0]);
			RunScript.execute(rb.getString("URL"), rb.getString("user"), rb.getString("password"),
					"src/test/resources/impdata/" + source[1], StandardCharsets.UTF_8, false);
		}
		Channel template = channel(site("导入站点"), 0, "imported");
		comDAL dal = new comDAL();
		Connection con = dal.getConnection();
		try (Statement st = con.createStatement()) {
			// @template is an H2 session variable, so the channel script must run on this same
			// connection to see it.
			st.execute("SET @template=" + template.ID);
			String script = new String(Files.readAllBytes(Paths.get("src/test/resources/impdata/channels.sql")), StandardCharsets.UTF_8);
			// Comment lines are blanked, then the text is split at a semicolon ending a line. For
			// example a;\n-- x\nb;\n becomes a and b, and blank pieces are skipped.
			for (String sql : script.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
				if (!sql.trim().isEmpty()) st.execute(sql);
			}
		}
		dal.close();
		// Clears every channel the importers write into, so each per-channel count starts from
		// zero.
		exec("delete from cms_content where columnid in (13,15,16,18,37,67,78,85,88,107,166,249,300)");
		oldSite = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
		oldSite.createContext("/", exchange -> {
			// Replies 200 with a fixed length equal to FILE.
			exchange.sendResponseHeaders(200, FILE.length);
			exchange.getResponseBody().write(FILE);
			exchange.close();
		});
		oldSite.start();
	}

	@AfterClass
	public static void stop() {
		oldSite.stop(0);
	}

	static Content article(int columnid, String title) throws Exception {
		Content content = new Content();
		// count is used to fetch the id of the one article with that title in that channel, and
		// the article is loaded by that id.
		content.Load(count("select id from cms_content where columnid=" + columnid + " and title='" + title + "'"));
		return content;
	}

	static byte[] file(String uri) throws Exception {
		return Files.readAllBytes(new File(Config.URIMap(uri)).toPath());
	}

	@Test
	public void theCcgpImportersFillTheirChannelsWithArticlesAndFields() throws Exception {
		ccgpbx.main(null);
		ccgpllsj.main(null);
		ccgpother.main(null);
		ccgpzhxx.main(null);
		ccgpzcfg.main(null);
		// Channel 107 gets two tender articles, told apart by their bxqy field.
		assertEquals(2, count("select count(*) from cms_content where columnid=107"));
		Content local = article(107, "济南市政府采购招标公告");
		assertEquals("地方", local.Item("bxqy"));
		assertEquals("济南", local.Item("dqmc"));
		assertEquals("ZB-001", local.Item("zbbh"));
		assertEquals("2007-03-10 00:00:00", local.Item("kszb"));
		assertEquals("张三", local.Author);
		assertEquals("2007-03-01 09:30:00", Config.GetDateString(local.PublishDate));
		assertTrue(read(local.Url).contains("<p>招标公告正文</p>"));
		assertEquals("中央", article(107, "中央单位采购中标公告").Item("bxqy"));
		// Each of the other channels is filled with exactly one article.
		for (int channel : new int[] { 18, 37, 85, 13, 15, 16 })
			assertEquals("channel " + channel, 1, count("select count(*) from cms_content where columnid=" + channel));
		assertEquals("是", article(13, "政府采购法").Item("sfht"));
		assertEquals("否", article(15, "地方采购办法").Item("sfht"));
	}

	@Test
	public void ccgpqcitImportsEveryCategoryThatHasAChannelAndFinishes() throws Exception {
		ccgpqcit.main(null);
		Content laptop = article(78, "笔记本中标案例一");
		assertEquals("采购中心", laptop.Item("LAIYUAN"));
		assertEquals(1, count("select count(*) from cms_content where columnid=67"));
		// Nothing with this title may reach cms_content.
		assertEquals(0, count("select count(*) from cms_content where title='笔记本中直品牌'"));
	}

	@Test
	public void jrcjGivesAnArticleWithoutBodyAnEmptyPage() throws Exception {
		jrcj.main(null);
		Content first = article(166, "财经要闻一");
		assertTrue(read(first.Url).contains("财经要闻的正文"));
		assertEquals("2007-05-01 08:00:00", Config.GetDateString(first.PublishDate));
		// An article without a body still gets a page, and that page does not borrow the other
		// article's text.
		assertFalse(read(article(166, "没有正文的要闻").Url).contains("财经要闻的正文"));
	}

	@Test
	public void jncncDecodesTheTextJoinsThePagesAndDownloadsTheImagesFromTheOldSite() throws Exception {
		new jncnc().Deal();
		assertEquals(1, count("select count(*) from cms_content where columnid=88"));
		Content news = article(88, "通信公司的新闻");
		assertEquals("王五", news.Author);
		assertEquals("新闻摘要", news.Summary);
		assertEquals("山东通信报", news.Item("laiyuan"));
		// Pic points at a local copy fetched from the HTTP server.
		assertArrayEquals(FILE, file(news.Pic));
		String first = read(news.Url);
		assertTrue(first, first.contains("<p>第一页</p>"));
		// The greedy .* before <img picks the src of the last image on the page.
		String image = first.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1");
		assertArrayEquals(FILE, file(image));
		assertTrue(read(news.Url.replace(".html", "_2.html")).contains("<p>第二页</p>"));
	}

	@Test
	public void sxdlDecodesTheBodyAndPrefixesEachImageOnce() throws Exception {
		new sxdl().Deal();
		Content news = article(249, "电力图片新闻");
		String page = read(news.Url);
		assertTrue(page, page.contains("<p>图片新闻正文</p>"));
		// Keeps Url up to its second slash, so /site7/news/1.html gives /site7.
		String site = news.Url.substring(0, news.Url.indexOf('/', 1));
		// Splitting on the full prefixed src and subtracting one counts its occurrences. Two means
		// both images carry the site prefix once, not doubled.
		assertEquals(2, page.split("src=\"" + site + "/upload/a.jpg\"").length - 1);
	}

	@Test
	public void trs3ImportsDocumentsPicturesAttachmentsAndLinkedFilesFromItsSource() throws Exception {
		trs3.main(null);
		// Five documents land in channel 300, and their statuses differ: 5 with pictures, 3 when
		// linked, 2 with only an attachment.
		assertEquals(5, count("select count(*) from cms_content where columnid=300"));
		Content pictured = article(300, "带图片和附件的文档");
		assertEquals(5, pictured.Status);
		String page = read(pictured.Url);
		String image = page.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1");
		// These bytes differ from FILE, so this image came from the source database, not the HTTP
		// server.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 }, file(image));
		assertTrue(page, page.contains(">说明.doc</a>"));
		Content linked = article(300, "链接到站内的文档");
		assertEquals(3, linked.Status);
		assertTrue(read(linked.Url).contains("被链接文档的正文"));
		Content remote = article(300, "链接到站内文件");
		// A link to a site file is copied locally, while a link off the site keeps its address.
		assertArrayEquals(FILE, file(remote.Wlink));
		assertEquals("http://www.example.com/page.html", article(300, "链接到站外").Wlink);
		Content attached = article(300, "只有附件的文档");
		assertEquals(2, attached.Status);
		assertTrue(attached.Wlink.endsWith("/d6.pdf"));
	}
}
