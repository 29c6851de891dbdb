/*
 * Builds one home page and its templates in the site's templates folder, plus a page column that
 * publishes to /inc/news.html, all shared as statics from @BeforeClass. The tests then work on
 * column lines, links, entries and HTML blocks. Templates mix <!--% %--> script blocks and <!--%=
 * %--> expressions on templateSystem with #include virtual directives that pull in the column
 * fragment and the nav block. Because every test adds rows to the same column, titles that are
 * counted carry column.ID to keep them distinct.
 */
package PribeVio.page;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import PribeVio.channel.Channel;
import PribeVio.channel.Site;
import PribeVio.explorer.SiteFolder;

/** A home page made of a page column (hand-edited link lines) and an HTML block. */
public class HomePageTest {

	static Site site;
	static HomePage page;
	static PageColumn column;

	@BeforeClass
	public static void makePage() throws Exception {
		site = site("首页站点");
		channel(site, 0, "pnews");
		SiteFolder vfs = new SiteFolder();
		String t = "/site" + site.ID + "/templates";
		// Renders the page name, the channel name and up to five top column lines as <li> items,
		// then includes the column and nav fragments.
		vfs.CreateFile(t, "home.html").SetContent("<h1><!--%= templateSystem.CurrentPage.PageName %--></h1>"
				+ "<p><!--%= templateSystem.GetChannel(\"/pnews\").Name %--></p>"
				+ "<!--% java.util.Vector top = templateSystem.CurrentPage.GetColumn(\"要闻\").TopLine(5);"
				+ " for (int i = 0; i < top.size(); i++) { %--><li><!--%= ((PribeVio.page.PageColumnLine) top.get(i)).Content %--></li><!--% } %-->"
				+ "<!--#include virtual=\"/site" + site.ID + "/inc/news.html\" --><!--#include virtual=\"/site" + site.ID + "/inc/nav.html\" -->");
		// Writes one anchor per line from Link1; the null check covers a column with no lines.
		vfs.CreateFile(t, "column.html").SetContent("<!--% java.util.Vector lines = templateSystem.CurrentPageColumn.Lines();"
				+ " for (int i = 0; lines != null && i < lines.size(); i++) { PribeVio.tdl.TDLPageLine line = (PribeVio.tdl.TDLPageLine) lines.get(i); %-->"
				+ "<a href=\"<!--%= line.Link1.URL %-->\"><!--%= line.Link1.Title %--></a><!--% } %-->");
		page = new HomePage();
		page.PageName = "门户首页";
		page.FileName = "/index.shtml";
		page.Template = "/templates/home.html";
		page.SiteID = site.ID;
		page.Save();
		column = new PageColumn();
		column.ColumnName = "要闻";
		column.Lines = 2;
		column.MaxTitleSize = 20;
		column.PageID = page.ID;
		column.FileName = "/inc/news.html";
		column.Template = "/templates/column.html";
		column.Save();
	}

	static PageLink link(String title, String url) throws Exception {
		PageLink link = new PageLink();
		link.ColumnID = column.ID;
		link.Title = title;
		link.URL = url;
		link.ContentID = -999;
		link.Save();
		return link;
	}

	@Test
	public void aPageColumnPublishesItsLinesAndPreviewsInsideItsHomePage() throws Exception {
		int first = column.NewLine();
		int second = column.NewLine();
		column.UpdateLine(first, "第一行");
		column.UpdateLine(second, "第二行");
		// Links are attached through SQL, and each line gets its own PageLink row.
		exec("update pagecolumnline set link1=" + link("新闻一", "/n/1.html").ID + " where id=" + first);
		exec("update pagecolumnline set link1=" + link("新闻二", "/n/2.html").ID + " where id=" + second);
		// second is already the last line, so the published order below stays first, second; the
		// call still marks the page dirty, as the check shows.
		column.MoveDown(second);
		assertEquals(1, count("select dirty from page where id=" + page.ID));

		// Active gives a column to one editor; a second editor is refused while the first holds
		// it.
		assertTrue(column.Active(column.ID, "编辑甲"));
		assertFalse(new PageColumn().Active(column.ID, "编辑乙"));
		// Freeze by the holder returns an empty string and writes the column fragment to its file.
		assertEquals("", column.Freeze("编辑甲"));
		String fragment = read("/site" + site.ID + "/inc/news.html");
		assertEquals("<a href=\"/n/1.html\">新闻一</a><a href=\"/n/2.html\">新闻二</a>", fragment);
		assertEquals(fragment, column.GetPreview());
		column.Generate();
		assertEquals(fragment, read("/site" + site.ID + "/inc/news.html"));

		// GeneratePage fills the <li> items from the line texts set by UpdateLine and clears the
		// dirty flag.
		page.GeneratePage();
		String home = read("/site" + site.ID + "/index.shtml");
		assertTrue(home, home.startsWith("<h1>门户首页</h1><p>pnews</p><li>第一行</li><li>第二行</li>"));
		// GetPreviewContent places the fragment between the given markers within the page preview.
		assertTrue(column.GetPreviewContent("[", "]").contains("[" + fragment + "]"));
		assertEquals(0, count("select dirty from page where id=" + page.ID));
	}

	@Test
	public void anEditedColumnEntryKeepsItsCreationDate() throws Exception {
		PageContent entry = new PageContent();
		entry.ColumnID = column.ID;
		entry.Title = "栏目条目";
		entry.Save();
		// Backdates createdate so the next check can tell whether Save rewrites it.
		exec("update pagecontent set createdate='2001-02-03 04:05:06' where id=" + entry.ID);
		PageContent edited = new PageContent();
		edited.Load(entry.ID);
		edited.Title = "改过的栏目条目";
		edited.Save();
		assertEquals("2001-02-03 04:05:06", value("select createdate from pagecontent where id=" + entry.ID));
	}

	@Test
	public void linksAreSavedOncePerArticleAndFoundByTheirTitle() throws Exception {
		PageLink one = new PageLink();
		one.ColumnID = column.ID;
		one.Title = "文章链接";
		one.ContentID = 424242;
		one.Save();
		PageLink again = new PageLink();
		again.ColumnID = column.ID;
		again.Title = "改过的文章链接";
		again.ContentID = 424242;
		again.Save();
		// Same column and ContentID, so the second Save updated the first row and reused its ID.
		assertEquals(one.ID, again.ID);
		assertEquals("改过的文章链接", value("select title from pagelink where id=" + one.ID));
		link("频道链接" + column.ID, "/pnews/");
		// The column.ID suffix keeps this title distinct from links made by other tests.
		assertEquals(1, column.SearchTotalCount("频道链接" + column.ID));
		assertEquals(1, column.Search("频道链接" + column.ID, 1, 10).size());
	}

	@Test
	public void anHtmlBlockKeepsVersionsPublishesItsFileAndPreviewsInItsPage() throws Exception {
		HtmlBlock block = page.CreateNewHtmlBlock("导航", "/inc/nav.html", "nav");
		assertTrue(block.Active(block.ID, "编辑甲"));
		block.Load(block.ID);
		// Refused because another editor holds the block through Active.
		assertFalse(block.SaveContent("<ul>别人</ul>", "编辑乙"));
		assertTrue(block.SaveContent("<ul>旧导航</ul>", "编辑甲"));
		assertTrue(block.SaveContent("<ul>新导航</ul>", "编辑甲"));
		HtmlBlock loaded = new HtmlBlock();
		loaded.Load(block.ID);
		assertEquals("<ul>新导航</ul>", loaded.Content.trim());
		// Each save of the holder kept a version; index 0 is the older one.
		assertEquals(2, loaded.ListVersion().size());
		assertEquals("<ul>旧导航</ul>", ((HtmlVersion) loaded.ListVersion().get(0)).Content.trim());
		// Unlike the column, a block's Freeze returns a message starting "CreateFile:"; it also
		// writes the file and resets status to 0.
		assertTrue(loaded.Freeze("编辑甲").startsWith("CreateFile:"));
		assertEquals("<ul>新导航</ul>", read("/site" + site.ID + "/inc/nav.html").trim());
		assertEquals(0, count("select status from htmlblock where id=" + block.ID));

		page.GeneratePage();
		// The preview puts the given HTML between the markers inside the page.
		assertTrue(loaded.GetPreviewContent("<ul>预览</ul>", "{", "}").contains("{<ul>预览</ul>}"));

		HomePage other = new HomePage();
		other.PageName = "待删页面";
		other.SiteID = site.ID;
		other.Save();
		other.CreateNewHtmlBlock("块", "", "");
		other.Del(other.ID);
		// Deleting a page also removes its HTML blocks.
		assertEquals(0, count("select count(*) from htmlblock where pageid=" + other.ID));
	}
}
