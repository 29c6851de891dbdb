/*
 * Tests the crawler from start to finish against SourceSite, with each article's text, charset,
 * image, CMS record and index listing checked, and a re-crawl expected to add nothing. Other tests
 * cover URL resolution, the HTML clean-up helpers, saving and deleting tasks, rules and items, and
 * listing tables from a local MySQL database named cms.
 */
package PribeVio.spider;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.tools.Config;

public class SpiderPageTest {

	@Test
	public void aCrawlStoresBothArticlesLocalisesTheImageAndPublishesThemOnce() throws Exception {
		Site site = site("采集站点");
		Channel channel = channel(site, 0, "spider");
		// Adds a comefrom property to the channel, so the crawled source can be read back from
		// each article.
		channel.ChannelSchema().AddProperty("comefrom", "来源", "STRING", "TEXT", "");
		HttpServer server = SourceSite.start();
		try {
			SpiderSite spider = SourceSite.task(server, site.ID, channel.ID);
			// The returned log is what the assertions search for per-article success and skip
			// markers.
			String log = new SpiderPage().Spider(spider.ID, "/site" + site.ID + "/images/web/", 0);
			assertTrue(log, log.contains("国标编码的文章...完成。") && log.contains("统一码的文章...完成。"));

			Vector items = new SpiderContent().List(site.ID, spider.ID, 1, 10);
			assertEquals(2, items.size());
			for (Object o : items) {
				SpiderContent item = (SpiderContent) o;
				boolean gbk = item.Title.equals("国标编码的文章");
				assertTrue(item.Title, gbk || item.Title.equals("统一码的文章"));
				assertEquals(gbk ? "新华社" : "人民网", item.Source);
				assertTrue(item.PubDate, item.PubDate.startsWith(gbk ? "2024-05-06" : "2024-05-07"));
				// Only the paragraph text is expected, with the source page's surrounding markup
				// dropped.
				assertTrue(item.Content, item.Content.contains(gbk ? "<p>第一篇的正文</p>" : "<p>第二篇的正文</p>"));
				assertFalse(item.Content.contains("注释"));
				// Only the UTF-8 article has a second page, so only its content must include that
				// page's text.
				assertEquals(!gbk, item.Content.contains("<p>第二页的正文</p>"));
				// Captures the localised .jpg path. If nothing matches, replaceAll returns the
				// whole content, and the file read below fails.
				String image = item.Content.replaceAll("(?s).*src=\"(/site" + site.ID + "/images/web/[^\"]+\\.jpg)\".*", "$1");
				assertArrayEquals(SourceSite.IMAGE, Files.readAllBytes(new File(Config.URIMap(image)).toPath()));
				Content article = new Content();
				// Takes the second comma-separated part as the id, so a value of ",42" loads
				// article 42.
				article.Load(Integer.parseInt(item.CMSIDS.split(",")[1]));
				assertEquals(channel.ID, article.columnid);
				assertEquals(5, article.Status);
				assertEquals(gbk ? "新华社" : "人民网", article.Item("comefrom"));
				assertTrue(read(article.Url).contains("<h1>" + item.Title + "</h1>"));
			}

			channel.Load(channel.ID);
			channel.GenerateIndex();
			// Both index pages are joined so each title is found whichever page lists it.
			String list = read("/site" + site.ID + "/spider/index.html") + read("/site" + site.ID + "/spider/index_2.html");
			assertTrue(list, list.contains(">国标编码的文章</a>") && list.contains(">统一码的文章</a>"));

			String again = new SpiderPage().Spider(spider.ID, "/site" + site.ID + "/images/web/", 0);
			// Counts the markers through split parts minus one: "a已经采集过b已经采集过c" gives 3 parts, so
			// 2. Trailing empty parts are dropped, so a log ending in the marker would count one
			// fewer.
			assertEquals(2, again.split("已经采集过").length - 1);
			// The second crawl must not add CMS rows.
			assertEquals(2, count("select count(*) from cms_content where columnid=" + channel.ID));
		} finally {
			// Runs in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void linksResolveAgainstThePageIncludingParentsAndHttps() {
		assertEquals("http://a.com/b/c/d.html", SpiderPage.ComputeRelPath("http://a.com/b/c/page.html", "d.html"));
		// "../" goes up one directory from /b/c/.
		assertEquals("http://a.com/b/d.html", SpiderPage.ComputeRelPath("http://a.com/b/c/page.html", "../d.html"));
		// A bare ".." gives the parent directory with a trailing slash.
		assertEquals("http://a.com/b/", SpiderPage.ComputeRelPath("http://a.com/b/c/page.html", ".."));
		// A root path keeps the page's scheme and host.
		assertEquals("https://a.com/z.html", SpiderPage.ComputeRelPath("https://a.com/b/page.html", "/z.html"));
		// An absolute link is returned as given, scheme included.
		assertEquals("https://q.com/z.html", SpiderPage.ComputeRelPath("http://a.com/b/page.html", "https://q.com/z.html"));
	}

	@Test
	public void theCleanUpFiltersKeepTextAndDropTagsElementsAndAttributes() throws Exception {
		// The last argument picks the mode. 0 removes the tags but keeps their text, matching any
		// letter case.
		assertEquals("<p>a b</p>", SpiderPage.strfilter("font", "<p>a <FONT color=red>b</font></p>", 0));
		// Mode 1 removes the element and its content, across line breaks too.
		assertEquals("<p>a</p>", SpiderPage.strfilter("script", "<p>a<script type=x>\nvar i;\n</script></p>", 1));
		// Mode 2 removes the table tags and keeps what is inside. The row and cell tags are
		// stripped from the input first.
		assertEquals("<p>a</p>", SpiderPage.strfilter("table", "<table border=1><tr><td><p>a</p></td></tr></table>".replaceAll("</?t[rd]>", ""), 2));
		// Mode 3 removes the attribute but leaves the space before it.
		assertEquals("<p >a</p>", SpiderPage.strfilter("style", "<p style=\"color:red\">a</p>", 3));
		assertEquals("<p >a</p>", SpiderPage.strfilter("class", "<p class=big>a</p>", 3));
		assertEquals("<p>a</p>", SpiderPage.strfilter("script", "<p>a<SCRIPT>var i;</SCRIPT></p>", 1));
		assertEquals("<p>a</p>", SpiderPage.strfilter("table", "<TABLE border=1><p>a</p></TABLE>", 2));
		assertEquals("<p >a</p>", SpiderPage.strfilter("style", "<p STYLE=\"color:red\">a</p>", 3));
		// Tags, &NBSP; in any letter case and the CRLF are all removed.
		assertEquals("标题一", new SpiderPage().dealStr("<b>标题</b>&NBSP;一\r\n"));
		// Returns the text between the head string and the next foot string.
		assertEquals("x", new SpiderPage().getContent("[1] (x) [2]", "(", ")"));
	}

	@Test
	public void tasksRulesAndItemsAreKeptListedAndDeleted() throws Exception {
		Site site = site("采集管理");
		SpiderSite spider = new SpiderSite();
		spider.SpiderName = "任务";
		spider.SiteID = site.ID;
		spider.Save();
		spider.setStatu(spider.ID, 2);
		spider.setAuto(spider.ID, 1);
		// The site has only this task. The assertions show setStatu with 2 leaves valid at 0.
		SpiderSite loaded = (SpiderSite) new SpiderSite().ListAll(site.ID).get(0);
		assertEquals(0, loaded.valid);
		assertEquals(1, loaded.AutoSpider);

		SourceSite.rule(spider.ID, "title", "<h1>", "</h1>");
		SourceSite.rule(spider.ID, "content", "<div>", "</div>");
		SpiderRule rule = new SpiderRule().getRule(spider.ID, "title");
		rule.Delete(rule.ID);
		assertNull(new SpiderRule().getRule(spider.ID, "title"));
		assertEquals(1, new SpiderRule().List(spider.ID).size());

		for (String url : new String[] { "http://127.0.0.1/1.html", "http://127.0.0.1/2.html" }) {
			SpiderContent item = new SpiderContent();
			item.SpiderID = spider.ID;
			item.Title = url;
			item.URL = url;
			item.Content = "内容";
			item.SpiderDate = Config.GetDateString(Config.Now());
			item.Flag = 0;
			item.Save();
		}
		assertEquals(2, new SpiderContent().getTotalCount(site.ID, 0));
		// With one item per page, two items give two pages.
		assertEquals(2, new SpiderContent().getTotalPage(site.ID, spider.ID, 1));
		SpiderContent first = (SpiderContent) new SpiderContent().List(site.ID, 0, 1, 1).get(0);
		// Trimmed because stored content may carry padding.
		assertEquals("内容", first.Content.trim());
		// With 0 as the second argument, the first argument is an item id.
		new SpiderContent().Delete(first.ID, 0);
		assertEquals(1, new SpiderContent().getTotalCount(site.ID, spider.ID));
		// With 1 as the second argument, the first argument is a spider id, and all its items are
		// deleted.
		new SpiderContent().Delete(spider.ID, 1);
		assertEquals(0, new SpiderContent().getTotalCount(site.ID, spider.ID));
	}

	@Test
	public void aDatabaseSpiderListsTheTablesAndColumnsOfAMySqlDatabase() throws Exception {
		DbSpider spider = new DbSpider();
		spider.dbVendor = "MySQL";
		spider.Host = "127.0.0.1";
		spider.DatabaseName = "cms";
		spider.Username = "root";
		assertTrue(spider.ListTableMySQL().contains("spidersite"));
		Vector columns = spider.ListFieldMySQL("spiderrule");
		assertTrue(columns.contains("headstr") && columns.contains("footstr"));
		// Port is never set here, yet it holds 3306 after the listing calls.
		assertEquals(3306, spider.Port);
	}
}
