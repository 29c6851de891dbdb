/*
 * Covers a site's life in the database and on disk. Saving creates the templates folder and a site
 * admin group. Rename changes the name and URL, and the totals count channels at every depth.
 * CopySite fills an existing site with the source's groups, channel tree, pages, magazines,
 * subject types and template files. CleanContent removes articles with their versions, version
 * pages and search rows, and Delete removes the site row, channels, subject types and folder.
 */
package PribeVio.channel;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import PribeVio.Fixtures;
import PribeVio.explorer.SiteFolder;
import PribeVio.magazine.Magazine;
import PribeVio.page.HomePage;
import PribeVio.subject.SubjectType;
import PribeVio.tools.Config;
import PribeVio.user.Groups;

/** Sites: made with their folders and group, listed, renamed, counted, copied, cleaned and deleted. */
public class SiteTest {

	@Test
	public void aNewSiteHasItsFoldersAndAdminGroupAndIsListedRenamedAndCounted() throws Exception {
		Site site = new Site();
		site.SiteName = "新站点";
		assertTrue(site.Save());
		assertTrue(new SiteFolder().FolderExists("/site" + site.ID + "/templates"));
		// The admin group made by Save is the first group listed.
		assertEquals("站点管理员", ((Groups) site.ListUserGroup().get(0)).GroupName);
		site.Rename("改名站点", "http://127.0.0.1/new", 0, 0);
		Site loaded = new Site();
		loaded.Load(site.ID);
		assertEquals("改名站点", loaded.SiteName);
		assertEquals("http://127.0.0.1/new", loaded.SiteUrl);
		boolean listed = false;
		// The shared database may hold other sites, so membership is checked by id.
		for (Object o : new Site().ListAll()) listed |= ((Site) o).ID == site.ID;
		assertTrue(listed);
		Channel parent = Fixtures.channel(site, 0, "stat");
		Channel child = Fixtures.channel(site, parent.ID, "statchild");
		article(child.ID, "统计", 5, "正文");
		// TotalChannel counts the child as well (2), while RootChannels lists only the parent (1).
		// GetPath joins aliases from the root: /stat/statchild.
		assertEquals(2, loaded.TotalChannel());
		assertEquals(1, loaded.TotalContent());
		// The admin group is the only group, since no other was added.
		assertEquals(1, loaded.TotalGroups());
		assertEquals(1, loaded.RootChannels().size());
		assertEquals("/stat/statchild", new ChannelManager().GetPath(child.ID));
		java.io.File root = new SiteFolder().getTemplateRoot(site.ID);
		assertEquals(Config.URIMap("/site" + site.ID + "/templates"), root.getPath());
		assertTrue(new ChannelManager().RootChannels().size() >= 1);
	}

	@Test
	public void aSiteIsCopiedWithItsGroupsChannelsPagesMagazinesSubjectTypesAndFiles() throws Exception {
		Site from = site("模板站点");
		Groups editors = new Groups();
		editors.GroupName = "编辑组";
		editors.SiteID = from.ID;
		editors.GroupType = 3;
		editors.Save();
		Channel news = Fixtures.channel(from, 0, "cnews");
		Fixtures.channel(from, news.ID, "cnewschild");
		HomePage page = new HomePage();
		page.PageName = "首页";
		page.SiteID = from.ID;
		page.Save();
		Magazine magazine = new Magazine();
		magazine.Name = "月刊";
		magazine.SiteID = from.ID;
		magazine.Save();
		SubjectType type = new SubjectType();
		type.TypeName = "专题类";
		type.SiteID = from.ID;
		type.Save();

		Site to = new Site();
		to.SiteName = "复制的站点";
		to.Save();
		to.CopySite(from.ID);
		// Both the target and the source already have groups of their own, yet the copy leaves the
		// target with two in all.
		assertEquals(2, to.ListUserGroup().size());
		assertEquals(2, to.TotalChannel());
		assertEquals("cnews", ((Channel) to.RootChannels().get(0)).Name);
		assertEquals(1, to.RootPages().size());
		assertEquals(1, to.RootMagazine().size());
		assertEquals(1, to.AllSubjectType().size());
		// Template files are copied as files, not only as database rows.
		assertTrue(new SiteFolder().FileExists("/site" + to.ID + "/templates/index.html"));
		Channel copied = new Channel();
		copied.Load(((Channel) to.RootChannels().get(0)).ID);
		// The copied channel's naming rule is its alias path followed by {@UID}.html.
		assertEquals("/cnews/{@UID}.html", copied.NameMethod);
	}

	@Test
	public void cleaningASiteRemovesItsArticlesWithTheirVersionsAndDeletingItRemovesEverything() throws Exception {
		Site site = site("待删站点");
		Channel ch = Fixtures.channel(site, 0, "gone");
		Content content = article(ch.ID, "待清除", 5, "正文");
		ContentVersion version = new ContentVersion();
		version.columnid = ch.ID;
		version.Title = "版本";
		version.AddPage(-1, "版本正文");
		version.Save();
		// oid is set directly so the version belongs to the article and CleanContent reaches it
		// through the article.
		exec("update contentversion set oid=" + content.ID + " where id=" + version.ID);
		exec("insert into searchmetadata (contentid) values (" + content.ID + ")");
		site.CleanContent();
		assertEquals(0, count("select count(*) from cms_content where id=" + content.ID));
		assertEquals(0, count("select count(*) from contentversion where oid=" + content.ID));
		// The version's own pages go as well, keyed by the version id.
		assertEquals(0, count("select count(*) from cms_pages where contentid=" + version.ID));
		assertEquals(0, count("select count(*) from searchmetadata where contentid=" + content.ID));

		// A subject type is added just before Delete so the check on subjecttype proves Delete
		// clears that table too.
		SubjectType type = new SubjectType();
		type.SiteID = site.ID;
		type.Save();
		site.Delete(site.ID);
		assertEquals(0, count("select count(*) from site where id=" + site.ID));
		assertEquals(0, count("select count(*) from cms_channel where siteid=" + site.ID));
		assertEquals(0, count("select count(*) from subjecttype where siteid=" + site.ID));
		assertFalse(new SiteFolder().FolderExists("/site" + site.ID));
	}
}
