/*
 * Defines a subject type whose pages are named by year, month and id, with a custom property and a
 * subject column that lists the reports filed under a subject. Generating the subject writes its
 * own page and the column page, each from its template, and stores the page url. SetStatus then
 * turns 3 into 5 and marks the channel dirty, leaves 106 as 106, and adds one content log line per
 * change.
 */
package PribeVio.subject;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;

import org.junit.Test;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.explorer.SiteFolder;

/** A subject type with a subject and its subject columns, published as the pages call them. */
public class SubjectTest {

	@Test
	public void aSubjectAndItsColumnPagesArePublishedUnderTheirNamingRules() throws Exception {
		Site site = site("专题站点");
		Channel channel = channel(site, 0, "topics");
		SiteFolder vfs = new SiteFolder();
		String t = "/site" + site.ID + "/templates";
		vfs.CreateFile(t, "subject.html").SetContent("<h1><!--%= templateSystem.CurrentSubject.Item(\"title\") %--></h1>"
				+ "<p><!--%= templateSystem.CurrentSubject.Item(\"content\") %--></p><i><!--%= templateSystem.GetChannel(\"/topics\").Name %--></i>");
		vfs.CreateFile(t, "sublist.html").SetContent("<h2><!--%= templateSystem.CurrentSubjectColumn.Name %--></h2>"
				+ "<!--% for (int i = 0; i < templateSystem.CurrentSubjectColumn.TOC.AllLinks.size(); i++) {"
				+ " PribeVio.tdl.Link l = (PribeVio.tdl.Link) templateSystem.CurrentSubjectColumn.TOC.AllLinks.get(i); %-->"
				+ "<a href=\"<!--%= l.Url %-->\"><!--%= l.Title %--></a><!--% } %-->");
		SubjectType type = new SubjectType();
		type.TypeName = "年度专题";
		type.Directory = "/topics/";
		type.Template = "/templates/subject.html";
		// The month is written without a leading zero, so an August publish date yields
		// /topics/<year>/8/<id>.html.
		type.NameMethod = "/{@year}/{@month}/{@sid}.html";
		type.SiteID = site.ID;
		type.Save();
		type.SubjectTypeSchema().AddProperty("laiyuan", "来源", "STRING", "TEXT", "");
		SubjectColumn column = new SubjectColumn();
		column.ColumnName = "相关报道";
		column.Directory = "/topics/list/";
		column.IndexTemplate = "/templates/sublist.html";
		// There is no leading slash here, yet the page still lands at /topics/list/<id>.html.
		column.IndexNameMethod = "{@sid}.html";
		column.SubjectTypeID = type.ID;
		column.Save();

		Subject subject = new Subject();
		subject.SubjectTypeID = type.ID;
		subject.columnid = channel.ID;
		subject.Title = "奥运专题";
		subject.PublishDate = new SimpleDateFormat("yyyy-MM-dd").parse("2008-08-08");
		subject.AddPage(-1, "专题导语");
		subject.SetItem("laiyuan", "新华社");
		subject.Save();
		Content report = article(channel.ID, "专题报道", 5, "正文");
		// Files the report under the subject column and the subject with a fixed url, so the
		// column page lists exactly one link.
		exec("update cms_content set columnid=" + column.ID + ", issueid=" + subject.ID + ", url='/site" + site.ID + "/r/1.html' where id=" + report.ID);

		subject.Load(subject.ID);
		assertEquals("新华社", subject.Item("laiyuan"));
		subject.Generate();
		String page = read("/site" + site.ID + "/topics/2008/8/" + subject.ID + ".html");
		// All whitespace is removed before comparing, so only the text from the three expressions
		// counts.
		assertEquals("<h1>奥运专题</h1><p>专题导语</p><i>topics</i>", page.replaceAll("\\s", ""));
		assertEquals("/site" + site.ID + "/topics/2008/8/" + subject.ID + ".html", value("select url from subject where id=" + subject.ID));
		assertEquals("<h2>相关报道</h2><a href=\"/site" + site.ID + "/r/1.html\">专题报道</a>",
				read("/site" + site.ID + "/topics/list/" + subject.ID + ".html").trim());

		subject.SetStatus(subject.ID, 3, "编辑");
		assertEquals(5, count("select status from subject where id=" + subject.ID));
		// Publishing the subject marks its channel dirty.
		assertEquals(1, count("select dirty from cms_channel where id=" + channel.ID));
		subject.SetStatus(subject.ID, 106, "编辑");
		assertEquals(106, count("select status from subject where id=" + subject.ID));
		// Two status changes produce two log lines.
		assertEquals(2, count("select count(*) from contentlog where cid=" + subject.ID));
	}
}
