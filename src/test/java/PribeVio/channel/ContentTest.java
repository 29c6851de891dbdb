package PribeVio.channel;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import PribeVio.db.comDAL;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import PribeVio.tools.Schema;

public class ContentTest {

	static Site site;

	@BeforeClass
	public static void makeSite() throws Exception {
		site = new Site();
		site.SiteName = "测试站点";
		site.Save();
		SiteFolder vfs = new SiteFolder();
		String templates = "/site" + site.ID + "/templates";
		vfs.CreateFile(templates, "index.html").SetContent("<h1><!--%= templateSystem.CurrentDocument.Item(\"title\") %--></h1>"
				+ "<!--% for (int i = 0; i < templateSystem.CurrentColumn.TOC.AllLinks.size(); i++) { %-->"
				+ "<a href=\"<!--%= ((PribeVio.tdl.Link) templateSystem.CurrentColumn.TOC.AllLinks.get(i)).Url %-->\">"
				+ "<!--%= ((PribeVio.tdl.Link) templateSystem.CurrentColumn.TOC.AllLinks.get(i)).Title %--></a><!--% } %-->");
		vfs.CreateFile(templates, "article.html").SetContent("<h1><!--%= templateSystem.CurrentDocument.Item(\"title\") %--></h1>"
				+ "<div><!--%= templateSystem.CurrentDocument.Item(\"content\") %--></div>");
	}

	static Channel channel(int parent, String alias) throws Exception {
		return new ChannelManager().AddChannel(site.ID, parent, alias, "/" + alias + "/{@UID}.html", "/" + alias + "/images/",
				"/templates/article.html", "/templates/index.html", "/" + alias + "/index.html", "", 1, 20, 365, "", "",
				true, "", -1, alias, "", 1, "", false, 1024, 1024, "jpg", "doc");
	}

	static Content article(int columnid, String title, String... pages) throws Exception {
		Content content = new Content();
		content.columnid = columnid;
		content.Title = title;
		content.Status = 5;
		for (String page : pages) content.AddPage(-1, page);
		content.Save();
		return content;
	}

	static String read(String uri) throws Exception {
		return new String(Files.readAllBytes(new File(Config.URIMap(uri)).toPath()), StandardCharsets.UTF_8);
	}

	static int count(String sql) throws Exception {
		comDAL dal = new comDAL();
		ResultSet rs = dal.DoSelect(sql);
		int n = rs.getInt(1);
		dal.close();
		return n;
	}

	@Test
	public void savesAndLoadsPagesPropertiesAndListColumns() throws Exception {
		Channel ch = channel(0, "props");
		Schema schema = ch.ChannelSchema();
		schema.AddProperty("comefrom", "来源", "STRING", "TEXT", "");
		Content content = new Content();
		content.columnid = ch.ID;
		content.Title = "带属性的文章";
		content.AddPage(-1, "第一页");
		content.AddPage(-1, "第二页");
		content.SetItem2("COMEFROM", "新华社");
		content.SetItem2("pic", "/images/a.jpg");
		content.SetItem("WLINK", "http://127.0.0.1/");
		content.Save();

		Content loaded = new Content();
		loaded.Load(content.ID);
		assertEquals("带属性的文章", loaded.Title);
		assertEquals(2, loaded.Pages().size());
		assertEquals("第二页", ((Page) loaded.Pages().get(1)).Content.trim());
		assertEquals("新华社", loaded.Item("comefrom"));
		assertEquals("新华社", loaded.Fields().Item("COMEFROM"));
		assertEquals("/images/a.jpg", loaded.Pic);
		assertEquals("http://127.0.0.1/", loaded.Wlink);
		try {
			loaded.SetItem2("undefined", "x");
			fail("a property the channel does not define");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("属性未定义"));
		}
	}

	@Test
	public void generatesArticlePagesAndChannelListPages() throws Exception {
		Channel ch = channel(0, "news");
		Content first = article(ch.ID, "第一篇", "正文一", "续页");
		Content second = article(ch.ID, "第二篇", "正文二");
		first.Generate();
		second.Generate();
		assertEquals("/site" + site.ID + "/news/" + first.ID + ".html", first.Url);
		assertTrue(read(first.Url).contains("<h1>第一篇</h1><div>正文一"));
		assertTrue(read("/site" + site.ID + "/news/" + first.ID + "_2.html").contains("续页"));
		Content loaded = new Content();
		loaded.Load(second.ID);
		assertEquals(second.Url, loaded.Url);

		ch.Load(ch.ID);
		ch.GenerateIndex();
		String page1 = read("/site" + site.ID + "/news/index.html");
		String page2 = read("/site" + site.ID + "/news/index_2.html");
		assertTrue(page1, page1.contains("<h1>news</h1>") && page1.contains(">第二篇</a>"));
		assertTrue(page2, page2.contains("<h1>news</h1>") && page2.contains("<a href=\"" + first.Url + "\">第一篇</a>"));
	}

	@Test
	public void copiesAndMovesArticles() throws Exception {
		Channel from = channel(0, "from");
		Channel to = channel(0, "to");
		Content original = article(from.ID, "原文", "内容");
		original.Load(original.ID);

		Content copy = original.CopyTo(to.ID, 3);
		Content loaded = new Content();
		loaded.Load(copy.ID);
		assertEquals(to.ID, loaded.columnid);
		assertEquals(3, loaded.Status);
		assertEquals("内容", ((Page) loaded.Pages().get(0)).Content.trim());

		Content reference = original.CopyToByReference(to.ID, 5);
		loaded.Load(reference.ID);
		assertEquals(2, loaded.DocType);
		assertEquals(original.ID, loaded.Refid);
		assertEquals(original.Url, loaded.Fields().Item("url"));

		original.MoveTo(to.ID);
		loaded.Load(original.ID);
		assertEquals(to.ID, loaded.columnid);
		assertEquals(1, count("select count(*) from cms_channel where dirty=1 and id=" + from.ID));
	}

	@Test
	public void deletesAChannelWithItsSubChannelsAndArticles() throws Exception {
		Channel parent = channel(0, "parent");
		Channel child = channel(parent.ID, "child");
		Content content = article(child.ID, "子频道的文章", "内容");
		new ChannelManager().DelChannel(parent.ID);
		assertEquals(0, count("select count(*) from cms_channel where id in (" + parent.ID + "," + child.ID + ")"));
		assertEquals(0, count("select count(*) from cms_content where id=" + content.ID));
		assertEquals(0, count("select count(*) from cms_pages where contentid=" + content.ID));
	}

	@Test
	public void thePublishServiceRegeneratesDirtyChannels() throws Exception {
		Channel ch = channel(0, "scheduled");
		Content content = article(ch.ID, "定时发布", "内容");
		content.Generate();
		PribeVio.server.PublishService service = new PribeVio.server.PublishService();
		service.start();
		service.start();
		try {
			for (int i = 0; i < 100 && count("select dirty from cms_channel where id=" + ch.ID) != 0; i++) Thread.sleep(200);
		} finally {
			service.stop();
		}
		assertEquals(0, count("select dirty from cms_channel where id=" + ch.ID));
		assertTrue(read("/site" + site.ID + "/scheduled/index.html").contains(">定时发布</a>"));
	}
}
