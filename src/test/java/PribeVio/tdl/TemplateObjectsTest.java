/*
 * Builds a parent channel with one article, a child channel with two articles (one of them an
 * image article), an article on another site, and a live subject. One template then prints the
 * sizes and values of the channel and site lists. Each number in the expected line is the result
 * of one call: here the plain calls count only the channel itself, while the Ex calls add its
 * child channel.
 */
package PribeVio.tdl;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import org.junit.Test;

import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.explorer.SiteFolder;
import PribeVio.subject.Subject;
import PribeVio.subject.SubjectType;
import PribeVio.template.TemplateSystem;

/** The lists a template gets from a channel, its sub-channels and its site, through the stored procedures too. */
public class TemplateObjectsTest {

	@Test
	public void aTemplateListsTheArticlesSubChannelsAncestorsSubjectsAndSiteTotals() throws Exception {
		Site site = site("模板对象");
		PribeVio.channel.Channel parent = channel(site, 0, "tdl");
		PribeVio.channel.Channel child = channel(site, parent.ID, "tdlchild");
		// This article lives on another site, so the site totals of 2 channels and 3 articles must
		// leave it out.
		article(channel(site("别的站点"), 0, "other").ID, "别处的文章", 5, "正文");
		parent.ChannelSchema().AddProperty("source", "来源", "STRING", "TEXT", "");
		Content own = article(parent.ID, "父频道文章", 5, "正文");
		article(child.ID, "子频道文章一", 5, "正文");
		Content image = article(child.ID, "子频道文章二", 5, "正文");
		exec("update cms_content set isimagenews='Y' where id=" + image.ID);
		// Sets the schema field that the byfield call names.
		own.SetItem2("source", "新华社");
		own.Save();
		SubjectType type = new SubjectType();
		type.SiteID = site.ID;
		type.Save();
		Subject subject = new Subject();
		subject.SubjectTypeID = type.ID;
		subject.columnid = parent.ID;
		subject.Title = "专题";
		subject.Status = 5;
		subject.PublishDate = PribeVio.tools.Config.Now();
		subject.Save();

		String uri = "/site" + site.ID + "/templates/objects.html";
		new SiteFolder().CreateFile("/site" + site.ID + "/templates", "objects.html").SetContent(
				"<!--% PribeVio.tdl.Channel c = templateSystem.GetChannel(\"/tdl\"); PribeVio.tdl.Channel leaf = templateSystem.GetChannel(\"/tdl/tdlchild\"); %-->"
				+ "top=<!--%= c.Top(10).size() %--> topex=<!--%= c.TopEx(10).size() %--> byfield=<!--%= c.TopEx(10, \"source\", 1).size() %-->"
				+ " images=<!--%= c.ImageNewsEx(10).size() %-->/<!--%= leaf.ImageNews(10).size() %-->"
				+ " query=<!--%= c.Query(\"子频道\", \"\", 1, 10, 3).size() %-->/<!--%= c.QueryCount(\"子频道\", \"\", 1, 10, 3) %-->"
				+ " leaf=<!--%= leaf.Query(\"\", \"\", 1, 10, 3).size() %-->"
				+ " subs=<!--%= c.SubChannels().size() %--> ancestors=<!--%= ((PribeVio.tdl.Channel) leaf.Ancestors().get(0)).Name %-->"
				+ " count=<!--%= c.ContentCount() %-->/<!--%= c.ContentCountEx() %-->"
				+ " subjects=<!--%= c.TopSubject(5).size() %-->/<!--%= c.TopSubjectEx(5).size() %-->"
				+ " first=<!--%= ((PribeVio.tdl.Document) c.Top(1).get(0)).Item(\"title\") %-->"
				+ " site=<!--%= templateSystem.CurrentSiteObject.TotalChannel() %-->/<!--%= templateSystem.CurrentSiteObject.TotalContent() %-->/<!--%= templateSystem.CurrentSiteObject.RootChannels().size() %-->/<!--%= templateSystem.CurrentSiteObject.TopEx(10).size() %-->");
		TemplateSystem templates = new TemplateSystem();
		templates.CurrentSite = site.ID;
		templates.CurrentSiteObject.Load(site.ID);
		// query=2/2 because both child articles contain 子频道 in their titles and the parent's own
		// article does not. ancestors prints tdl, the child's parent, and first is the parent's
		// own article.
		assertEquals("top=1 topex=3 byfield=3 images=1/1 query=2/2 leaf=2 subs=1 ancestors=tdl count=1/3 subjects=1/1 first=父频道文章 site=2/3/1/3",
				templates.Execute(uri));
	}
}
