/*
 * Exercises articles against the database and the site's files. It covers channel-schema
 * properties, saving and loading several pages, writing article and list HTML, copying,
 * referencing and moving, the recycle bin, and deleting a channel along with everything under it.
 * One site is made for the whole class. Each test builds its own channel with a distinct alias,
 * and the helpers fill in that site and status 5.
 */
package PribeVio.channel;

import static PribeVio.Fixtures.count;
import static PribeVio.Fixtures.read;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import PribeVio.Fixtures;
import PribeVio.tools.Recyle;
import PribeVio.tools.Schema;

public class ContentTest {

	/**
	 * Made once in makeSite and shared, so every channel alias used across the tests must differ
	 * to keep their folders apart.
	 */
	static Site site;

	@BeforeClass
	public static void makeSite() throws Exception {
		site = Fixtures.site("测试站点");
	}

	static Channel channel(int parent, String alias) throws Exception {
		return Fixtures.channel(site, parent, alias);
	}

	/**
	 * Pages are stored in the order given, and every article gets status 5.
	 */
	static Content article(int columnid, String title, String... pages) throws Exception {
		return Fixtures.article(columnid, title, 5, pages);
	}

	@Test
	public void savesAndLoadsPagesPropertiesAndListColumns() throws Exception {
		Channel ch = channel(0, "props");
		Schema schema = ch.ChannelSchema();
		// The property has to exist on the channel schema first. SetItem2 on a name the schema
		// lacks throws an exception whose message contains 属性未定义.
		schema.AddProperty("comefrom", "来源", "STRING", "TEXT", "");
		Content content = new Content();
		content.columnid = ch.ID;
		content.Title = "带属性的文章";
		content.AddPage(-1, "第一页");
		content.AddPage(-1, "第二页");
		// Property names match regardless of case: set as COMEFROM, read back as both comefrom and
		// COMEFROM. SetItem2 with pic fills Pic and SetItem with WLINK fills Wlink.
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
		// Url is /site<site id>/<alias>/<article id>.html. Later pages add _n, so page 2 of
		// article 42 in site 7 is /site7/news/42_2.html.
		assertEquals("/site" + site.ID + "/news/" + first.ID + ".html", first.Url);
		assertTrue(read(first.Url).contains("<h1>第一篇</h1><div>正文一"));
		assertTrue(read("/site" + site.ID + "/news/" + first.ID + "_2.html").contains("续页"));
		Content loaded = new Content();
		loaded.Load(second.ID);
		assertEquals(second.Url, loaded.Url);

		// The list pages hold the newer article on index.html and the older one on index_2.html,
		// and each page repeats the channel heading.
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

		// CopyTo makes a new article with its own id in the target channel. It carries the status
		// given (3) and the original's pages.
		Content copy = original.CopyTo(to.ID, 3);
		Content loaded = new Content();
		loaded.Load(copy.ID);
		assertEquals(to.ID, loaded.columnid);
		assertEquals(3, loaded.Status);
		assertEquals("内容", ((Page) loaded.Pages().get(0)).Content.trim());

		// A copy by reference is saved as DocType 2. Refid points at the original and the field
		// url holds the original's Url.
		Content reference = original.CopyToByReference(to.ID, 5);
		loaded.Load(reference.ID);
		assertEquals(2, loaded.DocType);
		assertEquals(original.ID, loaded.Refid);
		assertEquals(original.Url, loaded.Fields().Item("url"));

		original.MoveTo(to.ID);
		loaded.Load(original.ID);
		assertEquals(to.ID, loaded.columnid);
		// Moving an article out of a channel marks the source channel dirty.
		assertEquals(1, count("select count(*) from cms_channel where dirty=1 and id=" + from.ID));
	}

	@Test
	public void anArticleMovedToTheRecycleBinIsListedAndRestored() throws Exception {
		Channel ch = channel(0, "bin");
		Content content = article(ch.ID, "回收的文章", "内容");
		// dirty is cleared first so the later check proves MovetoRecyle sets it again.
		Fixtures.exec("update cms_channel set dirty=0 where id=" + ch.ID);
		new Content().MovetoRecyle(content.ID, "回收者");
		assertEquals(0, new Content().ListAllID(ch.ID, "").size());
		assertEquals(1, count("select dirty from cms_channel where id=" + ch.ID));
		// The bin entry records type 1, the article title, the old channel id and that channel's
		// path text.
		Recyle entry = (Recyle) new Recyle().ListMyRecyle("回收者").get(0);
		assertEquals(1, entry.ObjectType);
		assertEquals("回收的文章", entry.ObjectName);
		assertEquals(ch.ID, entry.Oldplace);
		assertEquals("/bin", entry.OldplaceText);

		// Restoring puts the article back in the channel list and removes the entry from that
		// user's bin.
		new Recyle().RestoreObject(entry.ID);
		assertEquals(1, new Content().ListAllID(ch.ID, "").size());
		assertEquals(0, new Recyle().ListMyRecyle("回收者").size());
	}

	@Test
	public void deletesAChannelWithItsSubChannelsAndArticles() throws Exception {
		Channel parent = channel(0, "parent");
		Channel child = channel(parent.ID, "child");
		Content content = article(child.ID, "子频道的文章", "内容");
		// Deleting the parent also removes the child channel, the child's article and that
		// article's cms_pages rows.
		new ChannelManager().DelChannel(parent.ID);
		assertEquals(0, count("select count(*) from cms_channel where id in (" + parent.ID + "," + child.ID + ")"));
		assertEquals(0, count("select count(*) from cms_content where id=" + content.ID));
		assertEquals(0, count("select count(*) from cms_pages where contentid=" + content.ID));
	}
}
