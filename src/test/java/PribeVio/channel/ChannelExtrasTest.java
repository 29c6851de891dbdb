/*
 * Exercises channel features against the database through the Fixtures helpers site, channel,
 * article, count and exec. It checks how rights, delegates, properties and schemas are copied from
 * a top channel down to its descendants, or across a site. It also covers schema field validation
 * and ordering, attached pages, distribution rules, schedules, content ACLs, content versions,
 * contributions, and channel trees generated from an indented outline. Each test builds its own
 * site and channels, then checks the results either through the domain classes or through raw SQL
 * counts.
 */
package PribeVio.channel;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import PribeVio.Fixtures;
import PribeVio.explorer.SiteFolder;
import PribeVio.subject.SubjectType;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.Delegate;
import PribeVio.tools.RelDefine;
import PribeVio.tools.Schema;
import PribeVio.tools.SubjectSchema;
import PribeVio.user.GroupACL;
import PribeVio.user.AdminTest;
import PribeVio.user.Groups;

/** What the channel pages do beside articles: rights, schemas, attached pages, distribution, schedules, versions. */
public class ChannelExtrasTest {

	@Test
	public void rightsDelegatesPropertiesAndSchemaReachTheSubChannels() throws Exception {
		Site site = site("下推站点");
		Channel top = Fixtures.channel(site, 0, "push");
		Channel child = Fixtures.channel(site, top.ID, "pushchild");
		Channel grandchild = Fixtures.channel(site, child.ID, "pushgrand");
		// A second top-level channel outside the chain, so the test can tell subtree propagation
		// from site-wide propagation.
		Channel elsewhere = Fixtures.channel(site, 0, "pushother");

		grandchild.AddACLEntry("alice");
		// The entry was added on the deepest channel but is found on the top one, so AddACLEntry
		// also reaches the ancestors.
		assertTrue(new ACL().HasEntry(top.ID, "alice"));
		Groups group = AdminTest.group(site, "栏目组");
		new GroupACL().UpdateEntry(1, top.ID, group.ID, "editor", 1);
		top.ApplyACLToChild();
		// ApplyACLToChild copied the group's editor flag from top down two levels to grandchild.
		assertEquals(1, new GroupACL().ListAllEntry(1, grandchild.ID, group.ID).Editor);

		String bob = AdminTest.user("bob").UserName;
		top.AddDelegateEntry(bob);
		top.ApplyDelegateToChild();
		assertTrue(new Delegate().HasEntry(grandchild.ID, bob));

		// Reloads top so that ApplyPropertiesToChild copies the stored values plus the two edits
		// made below.
		top.Load(top.ID);
		top.Maxpage = 7;
		top.UpPicType = "png";
		top.ApplyPropertiesToChild();
		Channel loaded = new Channel();
		loaded.Load(grandchild.ID);
		assertEquals(7, loaded.Maxpage);
		assertEquals("png", loaded.UpPicType);
		top.channeltype = 2;
		// channeltype is checked through a fresh Load, which proves that Save wrote it.
		top.Save();
		loaded.Load(top.ID);
		assertEquals(2, loaded.channeltype);

		Schema schema = top.ChannelSchema();
		schema.AddProperty("source", "来源", "STRING", "TEXT", "");
		schema.ExtSchema.Ext1 = "扩展一";
		schema.ExtSchema.Save();
		top.ApplySchemaToChild();
		assertEquals("来源", grandchild.ChannelSchema().GetPropertyByName("source").Alias);
		assertEquals("扩展一", grandchild.ChannelSchema().ExtSchema.Ext1);
		// ApplySchemaToSite reaches elsewhere, which is not below top, unlike ApplySchemaToChild.
		top.ApplySchemaToSite();
		assertEquals("来源", elsewhere.ChannelSchema().GetPropertyByName("source").Alias);
	}

	@Test
	public void schemaFieldsAreValidatedOrderedAndRelated() throws Exception {
		Site site = site("字段站点");
		Channel ch = Fixtures.channel(site, 0, "fields");
		Schema schema = ch.ChannelSchema();
		// Each of these names must make AddProperty throw: one that clashes with a built-in field,
		// one that starts with a digit, and one that contains a hyphen.
		for (String bad : new String[] { "title", "1st", "a-b" }) {
			try {
				schema.AddProperty(bad, "", "STRING", "TEXT", "");
				fail("accepted the name " + bad);
			} catch (Exception expected) {
			}
		}
		try {
			schema.AddProperty("ok", "", "BLOB", "TEXT", "");
			fail("accepted the type BLOB");
		} catch (Exception expected) {
		}
		schema.AddProperty("first", "", "STRING", "TEXT", "");
		schema.AddProperty("second", "", "NUMBER", "TEXT", "");
		int second = schema.GetPropertyByName("second").PropertyID;
		// Before the move the order ends first, second. After MoveUp it ends second, first, so
		// second sits at size-2.
		schema.MoveUp(second);
		Vector fields = ch.ChannelSchema().GetFields();
		assertEquals("second", ((Property) fields.get(fields.size() - 2)).PropertyName);
		// An empty alias falls back to the property name.
		assertEquals("first", schema.GetPropertyByName("first").Alias);
		schema.DeleteProperty("first");
		// first and second were added and first was deleted, so the count of 10 leaves nine fields
		// besides second.
		assertEquals(10, schema.GetFields().size());
		schema.AddRelDefine("相关");
		// Adding the same relation name twice still leaves one row.
		schema.AddRelDefine("相关");
		Vector rels = schema.ListRelDefine();
		assertEquals(1, rels.size());
		schema.DelRelDefine(((RelDefine) rels.get(0)).ID);
		assertEquals(0, schema.ListRelDefine().size());

		SubjectType type = new SubjectType();
		type.TypeName = "专题字段";
		type.SiteID = site.ID;
		type.Save();
		// Subject types have a schema of their own, with the same AddProperty contract as channel
		// schemas.
		SubjectSchema subjectSchema = type.SubjectTypeSchema();
		subjectSchema.AddProperty("host", "主办", "STRING", "TEXT", "");
		assertEquals("主办", type.SubjectTypeSchema().GetPropertyByName("host").Alias);
	}

	@Test
	public void attachedPagesAreKeptPerChannelAndFoundInTheirOwnSite() throws Exception {
		Site site = site("附带站点");
		Channel ch = Fixtures.channel(site, 0, "attach");
		Attach attach = new Attach();
		attach.columnid = ch.ID;
		attach.Template = "/templates/index.html";
		attach.FileName = "/attach/extra.html";
		attach.Save();
		assertEquals(1, ch.AttachPublish().size());
		// Exists is scoped by site: the same file name is not found in another site.
		assertTrue(new Attach().Exists("/attach/extra.html", site.ID));
		assertFalse(new Attach().Exists("/attach/extra.html", site("别的站点").ID));
		new Attach().Del(attach.ID);
		assertEquals(0, ch.AttachPublish().size());
	}

	@Test
	public void distributionRulesAreAddedUpdatedListedAndDeleted() throws Exception {
		Site site = site("分发站点");
		Channel from = Fixtures.channel(site, 0, "rulefrom");
		Channel to = Fixtures.channel(site, 0, "ruleto");
		CDS cds = new CDS();
		// The rule copies from one channel into another and is made with its reference flag set;
		// UpdateRule replaces the status list and clears that flag.
		cds.AddRule(from.ID, Config.Now(), Config.DateAdd(Config.Now(), 3600), "5", "要闻", "", "", to.ID, "ruleto", true, "5");
		CDSRule rule = (CDSRule) cds.ListRule(from.ID).get(0);
		assertTrue(rule.isreference);
		cds.UpdateRule(from.ID, rule.ID, rule.begintime, rule.endtime, "3,5", "", "", "", to.ID, "ruleto", false, "-1");
		// This ListRule overload narrows the result to the one rule ID.
		rule = (CDSRule) cds.ListRule(from.ID, rule.ID).get(0);
		assertEquals("3,5", rule.status);
		assertFalse(rule.isreference);
		cds.DeleteRule(rule.ID);
		assertEquals(0, cds.ListRule(from.ID).size());
	}

	@Test
	public void aChannelScheduleIsMadeOnFirstReadThenSavedListedAndDeleted() throws Exception {
		Site site = site("调度站点");
		Channel ch = Fixtures.channel(site, 0, "sched");
		ChannelSchedule schedule = new ChannelSchedule();
		// GetSchedule inserts a row the first time a channel without one is read, which the count
		// of 1 confirms.
		schedule.GetSchedule(ch.ID);
		assertEquals(1, count("select count(*) from channelschedule where channelid=" + ch.ID));
		schedule.ScheduleType = 2;
		schedule.Weekday3 = Boolean.TRUE;
		schedule.Save();
		ChannelSchedule loaded = new ChannelSchedule();
		loaded.GetSchedule(ch.ID);
		assertEquals(2, loaded.ScheduleType);
		assertTrue(loaded.Weekday3);
		boolean listed = false;
		// ListAll spans every channel, so the loop only looks for this row's ID; IDs are compared
		// with equals.
		for (Object o : new ChannelSchedule().ListAll()) listed |= ((ChannelSchedule) o).ID.equals(loaded.ID);
		assertTrue(listed);
		loaded.Delete(loaded.ID);
		assertEquals(0, count("select count(*) from channelschedule where channelid=" + ch.ID));
	}

	@Test
	public void contentRightsListTheGroupsOnce() throws Exception {
		Site site = site("内容权限站点");
		Groups group = AdminTest.group(site, "读者组");
		Content content = article(Fixtures.channel(site, 0, "cacl").ID, "受控", 5, "x");
		ContentACL acl = new ContentACL();
		acl.AddEntry(content.ID, group.ID);
		// Adding the same group twice still lists it once, and each entry carries the group's
		// name.
		acl.AddEntry(content.ID, group.ID);
		Vector entries = acl.ListEntry(content.ID);
		assertEquals(1, entries.size());
		assertEquals(group.GroupName, ((ContentACL) entries.get(0)).GroupName);
		acl.ClearEntry(content.ID);
		assertEquals(0, acl.ListEntry(content.ID).size());
	}

	@Test
	public void aVersionKeepsItsPagesSizeAndProperties() throws Exception {
		Site site = site("版本站点");
		Channel ch = Fixtures.channel(site, 0, "version");
		ch.ChannelSchema().AddProperty("SOURCE", "来源", "STRING", "TEXT", "");
		// Properties are added in upper case, while SetItem and Item below use lower-case keys.
		ch.ChannelSchema().AddProperty("HITS", "点击", "NUMBER", "TEXT", "");
		ContentVersion version = new ContentVersion();
		version.columnid = ch.ID;
		version.Title = "第一版";
		version.Comment = "签发版";
		version.AddPage(-1, "第一页");
		version.SetItem("source", "新华社");
		// An empty value for the NUMBER property reads back as "0" after Save and Load.
		version.SetItem("hits", "");
		version.Save();
		ContentVersion loaded = new ContentVersion();
		loaded.Load(version.ID);
		assertEquals("签发版", loaded.Comment);
		// 3 is the character count of the single page text.
		assertEquals(3, loaded.BytesCount);
		assertEquals("新华社", loaded.Item("source"));
		assertEquals("0", loaded.Item("hits"));
		assertEquals(1, loaded.Pages().size());
		// A saved version writes no cms_content row under its own ID.
		assertEquals(0, count("select count(*) from cms_content where id=" + version.ID));
	}

	@Test
	public void aContributionTurnedIntoArticlesRemembersThemOnce() throws Exception {
		// Inserts the contribution row directly with a fixed ID so that Load can read it.
		exec("insert into contributelib (id,title,username,doctype) values (990001,'来稿','visitor',1)");
		Contribute contribution = new Contribute();
		contribution.Load(990001);
		Content article = article(Fixtures.channel(site("来稿站点"), 0, "contrib").ID, contribution.Title, 1, contribution.Content);
		contribution.addToCMS(contribution.ID, article.ID);
		contribution.addToCMS(contribution.ID, article.ID);
		// The second addToCMS did not append the ID again; cmsids starts with "-1," and ends each
		// ID with a comma.
		assertEquals("-1," + article.ID + ",", contribution.Item("cmsids"));
		assertEquals(990001, contribution.getIDbyCMSID(article.ID));
		assertEquals("visitor", contribution.getTrueName("visitor"));
	}

	@Test
	public void anIndentedOutlineBecomesAChannelTree() throws Exception {
		Site site = site("大纲站点");
		Channel root = Fixtures.channel(site, 0, "outline");
		// Two spaces of indentation per level, with an optional alias after the name. The
		// third-level line has no alias, so the generator supplies one.
		new SiteFolder().CreateFile("/site" + site.ID, "outline.txt").SetContent("新闻 news\n  国内 china\n    北京\n  国际 world\n体育 sports\n", 0);
		// generat returns 1 for a valid outline; the path and alias chain show up in NameMethod as
		// /outline/news/china/bj/{@UID}.html.
		assertEquals(1, new GenChannel().generat("/site" + site.ID + "/outline.txt", "/outline", "/templates/article.html",
				"/templates/index.html", root.ID, site.ID, 100, "jpg", 100, "doc"));
		ChannelManager manager = new ChannelManager();
		Channel loaded = manager.GetChannelByPath("/outline/新闻/国内/北京", site.ID);
		assertEquals("bj", loaded.Alias);
		assertEquals("/outline/news/china/bj/{@UID}.html", loaded.NameMethod);
		// root gets the two unindented lines as children.
		assertEquals(2, manager.SubChannels(root.ID).size());
		// The outline file is removed after a successful run.
		assertFalse(new SiteFolder().FileExists("/site" + site.ID + "/outline.txt"));
		new SiteFolder().CreateFile("/site" + site.ID, "bad.txt").SetContent("新闻\n    太深\n", 0);
		// The second line jumps from depth 0 to depth 2, so generat returns 0.
		assertEquals(0, new GenChannel().generat("/site" + site.ID + "/bad.txt", "", "", "", root.ID, site.ID, 100, "jpg", 100, "doc"));
	}
}
