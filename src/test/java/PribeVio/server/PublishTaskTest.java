/*
 * Runs single passes of PublishTask over a shared WorkQueue and checks one kind of work per test:
 * a monthly schedule, articles due to go online or offline, dirty subjects and home pages, expired
 * top marks, workflow inboxes and distribution rules. The site and queue are created once for the
 * class, and the queue is stopped after all tests. Rebuilds that go through the queue are awaited
 * with waitFor rather than read at once. The last test drives ServiceTask and StopTask instead,
 * first with port 9001 free and then with it taken.
 */
package PribeVio.server;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import PribeVio.channel.CDS;
import PribeVio.channel.Channel;
import PribeVio.channel.ChannelSchedule;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.explorer.SiteFolder;
import PribeVio.page.HomePage;
import PribeVio.subject.Subject;
import PribeVio.subject.SubjectType;
import PribeVio.tools.Config;
import PribeVio.user.Groups;
import PribeVio.user.User;
import PribeVio.workflow.Workflow;

/** Each step of one publishing pass, run as PublishService runs it. */
public class PublishTaskTest {

	static Site site;
	static WorkQueue queue;

	@BeforeClass
	public static void start() throws Exception {
		site = site("发布服务");
		// Shared by every pass and stopped once, in stop, after the last test.
		queue = new WorkQueue(2);
	}

	@AfterClass
	public static void stop() {
		queue.stop();
	}

	static void pass() {
		new PublishTask(queue).run();
	}

	static Date minutesFromNow(int minutes) throws Exception {
		// Config.DateAdd takes seconds here, so minutes are multiplied by 60; for example, -1
		// gives a time one minute ago.
		return Config.DateAdd(Config.Now(), minutes * 60);
	}

	@Test
	public void aDueMonthlyScheduleMarksItsChannelAndAdvancesToNextMonth() throws Exception {
		Channel ch = channel(site, 0, "monthly");
		article(ch.ID, "月刊", 5, "正文").Generate();
		ChannelSchedule schedule = new ChannelSchedule();
		schedule.ChannelID = ch.ID;
		// Type 3 with tDay 1 at 00:00 fires on the 1st of each month, and a NextTime far in the
		// past makes it due at once.
		schedule.ScheduleType = 3;
		schedule.tDay = 1;
		schedule.tHour = 0;
		schedule.tMinute = 0;
		schedule.NextTime = "2000-01-01 00:00:00";
		schedule.Save();
		pass();
		// The expected next time is midnight on the 1st of the month after the current one,
		// whatever day the test runs.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM").format(next.getTime()) + "-01 00:00:00",
				value("select nexttime from channelschedule where channelid=" + ch.ID));
		// Waits for the queued rebuild to clear the dirty mark before reading the index page.
		assertEquals(0, waitFor("select dirty from cms_channel where id=" + ch.ID, 0));
		assertTrue(read("/site" + site.ID + "/monthly/index.html").contains(">月刊</a>"));
	}

	/** A signed-off article (status 3) whose publish time has come, with its page made. */
	static Content timed(Channel ch, String title) throws Exception {
		Content content = new Content();
		content.columnid = ch.ID;
		content.Title = title;
		// Status 3 with a publish date one minute past is what the pass turns into status 5.
		content.Status = 3;
		content.PublishDate = minutesFromNow(-1);
		content.AddPage(-1, "正文");
		content.Save();
		content.Generate();
		return content;
	}

	@Test
	public void anArticleWhosePublishDateHasComeIsPublishedAndListed() throws Exception {
		Channel ch = channel(site, 0, "timed");
		Content content = timed(ch, "到时发布");
		// Counts the log lines that name the channel as timed(ID=n), before and after the pass, to
		// show exactly one line is added.
		String logged = "select count(*) from dep_log where edesc like '%timed(ID=" + ch.ID + ")%'";
		int lines = count(logged);
		pass();
		assertEquals(5, count("select status from cms_content where id=" + content.ID));
		assertEquals(0, waitFor("select dirty from cms_channel where id=" + ch.ID, 0));
		assertTrue(read("/site" + site.ID + "/timed/index.html").contains(">到时发布</a>"));
		assertEquals(lines + 1, count(logged));
	}

	@Test
	public void anExpiredArticleGoesOffline() throws Exception {
		Channel ch = channel(site, 0, "expired");
		Content content = new Content();
		content.columnid = ch.ID;
		content.Title = "过期";
		content.Status = 5;
		// A live article (status 5) whose offline date has passed; the pass sets its status to
		// 106.
		content.DownLineDate = minutesFromNow(-1);
		content.AddPage(-1, "正文");
		content.Save();
		pass();
		assertEquals(106, count("select status from cms_content where id=" + content.ID));
	}

	@Test
	public void aDirtySubjectAndADirtyHomePageAreRegenerated() throws Exception {
		Channel ch = channel(site, 0, "subjects");
		SiteFolder vfs = new SiteFolder();
		vfs.CreateFile("/site" + site.ID + "/templates", "subject.html")
				.SetContent("<h2><!--%= templateSystem.CurrentSubject.Item(\"title\") %--></h2>");
		vfs.CreateFile("/site" + site.ID + "/templates", "home.html")
				.SetContent("<title><!--%= templateSystem.CurrentPage.PageName %--></title>");
		SubjectType type = new SubjectType();
		type.TypeName = "专题类型";
		type.Directory = "/subjects/";
		type.Template = "/templates/subject.html";
		// {@sid} becomes the subject id, so the page lands at /subjects/<id>.html under the site.
		type.NameMethod = "/{@sid}.html";
		type.SiteID = site.ID;
		type.Save();
		Subject subject = new Subject();
		subject.SubjectTypeID = type.ID;
		subject.columnid = ch.ID;
		subject.Title = "专题一";
		subject.PublishDate = Config.Now();
		subject.Dirty = Boolean.TRUE;
		subject.Save();
		HomePage page = new HomePage();
		page.PageName = "首页";
		page.FileName = "/home.html";
		page.Template = "/templates/home.html";
		page.SiteID = site.ID;
		page.Dirty = Boolean.TRUE;
		page.Save();
		pass();
		assertEquals("<h2>专题一</h2>", read("/site" + site.ID + "/subjects/" + subject.ID + ".html"));
		assertEquals(0, count("select dirty from subject where id=" + subject.ID));
		assertEquals("<title>首页</title>", read("/site" + site.ID + "/home.html"));
		assertEquals(0, count("select dirty from page where id=" + page.ID));
	}

	@Test
	public void anExpiredTopMarkIsCancelled() throws Exception {
		Channel ch = channel(site, 0, "top");
		Content content = article(ch.ID, "置顶", 5, "正文");
		// Marks the article as top with a cancel time long past, which the pass must reset to 0.
		exec("update cms_content set puttop=1, canceltop='2000-01-01 00:00:00' where id=" + content.ID);
		pass();
		assertEquals(0, count("select puttop from cms_content where id=" + content.ID));
	}

	@Test
	public void aNewArticleInAWorkflowChannelGoesToTheFirstGroupsInbox() throws Exception {
		Groups group = new Groups();
		group.GroupName = "审核组" + System.nanoTime();
		group.SiteID = site.ID;
		group.Save();
		User editor = new User();
		editor.UserName = "editor" + System.nanoTime();
		editor.Save();
		editor.JoinGroup(group.ID);
		Workflow workflow = new Workflow();
		workflow.WfName = "审核";
		workflow.SiteID = site.ID;
		workflow.Save();
		// One step is assigned to the group, and editor is its only member, so the inbox row goes
		// to that user.
		workflow.AddStep(group.ID, group.GroupName, 1, -1);
		Channel ch = channel(site, 0, "flow");
		exec("update cms_channel set workflow=" + workflow.ID + " where id=" + ch.ID);
		Content content = article(ch.ID, "待审", 2, "正文");
		pass();
		assertEquals(1, count("select count(*) from inbox where cid=" + content.ID + " and userid=" + editor.UserID));
		// Status 2 enters the workflow and becomes 102 once the article is routed.
		assertEquals(102, count("select status from cms_content where id=" + content.ID));
	}

	@Test
	public void distributionRulesCopyAndReferenceAnArticleIntoTheirTargets() throws Exception {
		Channel source = channel(site, 0, "cdsfrom");
		Channel copies = channel(site, 0, "cdscopy");
		Channel references = channel(site, 0, "cdsref");
		CDS cds = new CDS();
		// Both rules are valid for an hour either side of now. The rule with the flag false yields
		// a copy (doctype 1), and the rule with true yields a reference (doctype 2, refid set).
		cds.AddRule(source.ID, minutesFromNow(-60), minutesFromNow(60), "5", "", "", "", copies.ID, "cdscopy", false, "-1");
		cds.AddRule(source.ID, minutesFromNow(-60), minutesFromNow(60), "5", "", "", "", references.ID, "cdsref", true, "5");
		Content content = article(source.ID, "分发的文章", 1, "正文");
		// Signing off the article queues it for the rules; after the pass its queue row is gone
		// and its cds mark is 1.
		content.SetStatus(content.ID, 3, "editor");
		pass();
		assertEquals(1, count("select count(*) from cms_content where doctype=1 and title='分发的文章' and columnid=" + copies.ID));
		assertEquals(1, count("select count(*) from cms_content where doctype=2 and refid=" + content.ID + " and columnid=" + references.ID));
		assertEquals(1, count("select cds from cms_content where id=" + content.ID));
		assertEquals(0, count("select count(*) from cds_execution where contentid=" + content.ID));
	}

	@Test
	public void theMonitorRunsTheServiceWhilePort9001IsFreeAndStopsItWhileSomethingListens() throws Exception {
		Channel ch = channel(site, 0, "standby");
		Content first = timed(ch, "第一篇");
		new ServiceTask().run();
		try {
			assertEquals(5, waitFor("select status from cms_content where id=" + first.ID, 5));
			Content second;
			try (ServerSocket other = new ServerSocket(9001, 50, InetAddress.getByName("127.0.0.1"))) {
				new StopTask().run();
				second = timed(ch, "第二篇");
				new ServiceTask().run();
				Thread.sleep(1000);
				assertEquals(3, count("select status from cms_content where id=" + second.ID));
			}
			// Once the port is free, ServiceTask starts the service again and the waiting article
			// goes online.
			new ServiceTask().run();
			assertEquals(5, waitFor("select status from cms_content where id=" + second.ID, 5));
		} finally {
			// Stops the service whatever the outcome, so later tests do not share a running one.
			new PublishService().stop();
		}
	}
}
