/*
 * Publishes a magazine through templates that use <!--% %--> blocks and <!--%= %--> expressions.
 * The magazine has one column and two issues in different years, each with one article. Publishing
 * an issue writes its own page, an identical index page and the cover. The column's GenerateIndex
 * writes list.html for the newest year and list_<year>.html for older years, with links between
 * the years.
 */
package PribeVio.magazine;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import org.junit.Test;

import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.explorer.SiteFolder;

/** A magazine with issues and a column: cover, issue pages and the column's pages per year. */
public class MagazineTest {

	/**
	 * Prints each column as [name:titles of its links], and is shared by the issue and column
	 * templates.
	 */
	static final String COLUMNS = "<!--% for (int i = 0; i < templateSystem.CurrentMagazine.Columns.size(); i++) {"
			+ " PribeVio.tdl.TDLColumn c = (PribeVio.tdl.TDLColumn) templateSystem.CurrentMagazine.Columns.get(i); %-->"
			+ "[<!--%= c.Name %-->:<!--% for (int j = 0; j < c.TOC.AllLinks.size(); j++) { %--><!--%= ((PribeVio.tdl.Link) c.TOC.AllLinks.get(j)).Title %--><!--% } %-->]"
			+ "<!--% } %-->";

	/**
	 * IssueYear and IssueNumber feed the issue title, so 2008 and 1 render as 2008年第1期.
	 */
	static Issue issue(Magazine magazine, String year) throws Exception {
		Issue issue = new Issue();
		issue.MagazineID = magazine.ID;
		issue.IssueYear = year;
		issue.IssueNumber = "1";
		issue.TotalIssueNumber = year;
		issue.PublishDate = PribeVio.tools.Config.Now();
		issue.CreateDate = issue.PublishDate;
		issue.Save();
		return issue;
	}

	static void article(Column column, Issue issue, String title, String url) throws Exception {
		Content content = PribeVio.Fixtures.article(column.ID, title, 5, "正文");
		// issueid and url are set in SQL so the article belongs to the issue with a fixed link.
		exec("update cms_content set issueid=" + issue.ID + ", url='" + url + "' where id=" + content.ID);
	}

	@Test
	public void publishingAnIssueWritesItsPageAndTheCoverAndTheColumnHasAPagePerYear() throws Exception {
		Site site = site("期刊站点");
		SiteFolder vfs = new SiteFolder();
		String t = "/site" + site.ID + "/templates";
		vfs.CreateFile(t, "cover.html").SetContent("<h1><!--%= templateSystem.CurrentMagazine.Name %--> <!--%= templateSystem.CurrentMagazine.CurrentYear %--></h1>"
				+ "<b><!--%= templateSystem.CurrentMagazine.GetColumn(\"头条\", -1).Name %--></b><!--%= templateSystem.CurrentMagazine.Issues.size() %-->");
		vfs.CreateFile(t, "issue.html").SetContent("<h1><!--%= templateSystem.CurrentDocument.Item(\"title\") %--></h1>" + COLUMNS);
		vfs.CreateFile(t, "maglist.html").SetContent("<h2><!--%= templateSystem.CurrentColumn2.Name %--></h2>"
				+ "<!--% for (int i = 0; i < templateSystem.CurrentColumn2.TOC.AllLinks.size(); i++) { %--><i><!--%= ((PribeVio.tdl.Link) templateSystem.CurrentColumn2.TOC.AllLinks.get(i)).Title %--></i><!--% } %-->"
				+ "<!--% for (int i = 0; i < templateSystem.CurrentColumn.TOC.AllPages.size(); i++) { PribeVio.tdl.Link y = (PribeVio.tdl.Link) templateSystem.CurrentColumn.TOC.AllPages.get(i); %-->"
				+ "<a href=\"<!--%= y.Url %-->\"><!--%= y.Title %--></a><!--% } %-->" + COLUMNS);
		Magazine magazine = new Magazine();
		magazine.Name = "科技月刊";
		magazine.Directory = "/mag/";
		magazine.CoverPage = "cover.html";
		magazine.CoverTemplate = "/templates/cover.html";
		magazine.IndexPage = "index.html";
		magazine.IndexTemplate = "/templates/issue.html";
		magazine.SiteID = site.ID;
		magazine.Save();
		Column column = new Column();
		column.Name = "头条";
		column.Directory = "/mag/col/";
		column.IndexPage = "list.html";
		column.IndexTemplate = "/templates/maglist.html";
		column.MagazineID = magazine.ID;
		column.Save();

		Issue old = issue(magazine, "2007");
		article(column, old, "去年的文章", "/a/1.html");
		// Issues are published in year order. After both, the cover shows 2008 and an issue count
		// of 2.
		old.Publish();
		Issue current = issue(magazine, "2008");
		article(column, current, "今年的文章", "/a/2.html");
		current.Publish();

		String page = read("/site" + site.ID + "/mag/issue" + current.ID + ".html");
		// Only the current issue's article appears under the column.
		assertEquals("<h1>科技月刊 2008年第1期</h1>[头条:今年的文章]", page);
		// index.html carries the same content as the latest published issue page.
		assertEquals(page, read("/site" + site.ID + "/mag/index.html"));
		assertEquals("<h1>科技月刊 2008</h1><b>头条</b>2", read("/site" + site.ID + "/mag/cover.html"));

		column.Load(column.ID);
		column.GenerateIndex();
		String site2008 = "/site" + site.ID + "/mag/col/";
		// The current year gets list.html and 2007 gets list_2007.html. The year links run newest
		// first and the column lists only that year's articles.
		assertEquals("<h2>头条</h2><i>今年的文章</i><a href=\"" + site2008 + "list.html\">2008年</a><a href=\"" + site2008 + "list_2007.html\">2007年</a>[头条:今年的文章]",
				read(site2008 + "list.html"));
		assertTrue(read(site2008 + "list_2007.html").startsWith("<h2>头条</h2><i>去年的文章</i>"));
	}
}
