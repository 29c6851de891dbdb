/*
 * Tests back-office features built on the article tables: the final review, authors and their word
 * counts, web applications given to users, the recycle bin, and step-by-step workflows. Each test
 * calls the classes the way the pages do, then reads the tables with Fixtures' count and value to
 * check status codes and rows. Users and groups come from the AdminTest helpers, and channels and
 * articles from Fixtures. The review test first empties the approval tables, so the reviewers it
 * inserts are the only ones.
 */
package PribeVio.user;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.tools.Recyle;
import PribeVio.workflow.Inbox;
import PribeVio.workflow.InboxItem;
import PribeVio.workflow.Workflow;

/** Final review, authors, web applications, the recycle bin and the workflow, as the pages call them. */
public class ReviewTest {

	@Test
	public void theFinalReviewRotatesDraftsAmongReviewersWhoPublishRedoOrRefuseThem() throws Exception {
		// Both tables are emptied so only the two reviewers inserted below exist and the
		// per-reviewer counts are exact.
		exec("delete from approval");
		exec("delete from approvaler");
		User first = AdminTest.user("终审一"), second = AdminTest.user("终审二");
		exec("insert into approvaler (id,userid) values (1," + first.UserID + "),(2," + second.UserID + ")");
		Channel ch = channel(site("终审"), 0, "review");
		Content[] drafts = new Content[5];
		Approval approval = new Approval();
		for (int i = 0; i < drafts.length; i++) {
			drafts[i] = article(ch.ID, "稿件" + i, 6, "正文");
			// Each draft, created with status 6, is queued for review, and then its approval date
			// is set so the drafts are ordered from first to fifth.
			approval.addApproval(drafts[i].ID, 1);
			exec("update approval set approvaldate='2007-01-0" + (i + 1) + "' where contentid=" + drafts[i].ID);
		}
		// isApproval accepts either a user id or a user name.
		assertTrue(approval.isApproval(first.UserID));
		assertTrue(approval.isApproval(second.UserName));
		// Five drafts shared between two reviewers give 3 to the first and 2 to the second, and 3
		// at 2 per page makes 2 pages.
		assertEquals(3, approval.MyTotalCount(first.UserID));
		assertEquals(2, approval.MyTotalPage(first.UserID, 2));
		assertEquals(2, approval.ListMyContent(first.UserID, 1, 2).size());
		assertEquals(1, approval.ListMyContent(first.UserID, 2, 1).size());
		assertEquals(2, approval.ListMyContent(second.UserID, 1, 10).size());
		assertEquals(5, approval.ListAllID().split(",").length);

		int[] ids = new int[5];
		for (int i = 0; i < 5; i++)
			ids[i] = count("select id from approval where contentid=" + drafts[i].ID);
		// Publishing draft 0 sets its status to 5, records the first reviewer in publishedby,
		// since that draft went to him, and marks the channel dirty.
		approval.Publish(ids[0]);
		assertEquals(5, count("select status from cms_content where id=" + drafts[0].ID));
		assertEquals(first.UserName, value("select publishedby from cms_content where id=" + drafts[0].ID));
		assertEquals(1, count("select dirty from cms_channel where id=" + ch.ID));
		// ReDo and ReFuse leave the draft in place with the status codes 104 and 103.
		approval.ReDo(ids[1]);
		assertEquals(104, count("select status from cms_content where id=" + drafts[1].ID));
		approval.ReFuse(ids[2]);
		assertEquals(103, count("select status from cms_content where id=" + drafts[2].ID));
		// UpdateApproval writes 120 into the word column of the draft's row whose statu is 1.
		approval.UpdateApproval(drafts[3].ID, 120);
		assertEquals(120, count("select word from approval where contentid=" + drafts[3].ID + " and statu=1"));
		// DelApproval deletes the article itself from cms_content.
		approval.DelApproval(drafts[4].ID);
		assertEquals(0, count("select count(*) from cms_content where id=" + drafts[4].ID));
		// After these five actions neither reviewer has any item left.
		assertEquals(0, approval.MyTotalCount(first.UserID) + approval.MyTotalCount(second.UserID));
		// Publish, ReDo and ReFuse each write one contentlog event starting with 终审, three in all
		// for those drafts.
		assertEquals(3, count("select count(*) from contentlog where event like '终审%' and cid in (" + drafts[0].ID + "," + drafts[1].ID + "," + drafts[2].ID + ")"));
	}

	@Test
	public void authorsAndTheirWordCountsAreKept() throws Exception {
		String name = "作者" + System.nanoTime();
		// One name in three departments gives three authors, but the same name and department a
		// second time must fail.
		for (int i = 0; i < 3; i++) {
			AuthorLib author = new AuthorLib();
			author.AuthorName = name;
			author.Department = "部门" + i;
			author.Save();
		}
		AuthorLib author = new AuthorLib();
		author.AuthorName = name;
		author.Department = "部门0";
		try {
			author.Save();
			fail("the same author twice");
		} catch (Exception e) {
		}
		assertEquals(1, new AuthorLib().ListAll(2, 1).size());
		int id = count("select authorid from authorlib where authorname='" + name + "' and department='部门1'");
		// Two entries for content 9001; the author id and level come back as strings, and the
		// words column reads 900 from the second call.
		new AuthorLib().saveContent(9001, id, 800, 2, "2007-01-01 00:00:00");
		new AuthorLib().saveContent(9001, id, 900, 3, "2007-01-02 00:00:00");
		assertEquals("" + id, new AuthorLib().getAuthorID(9001));
		assertEquals("3", new AuthorLib().getContentLevel(9001));
		assertEquals(900, count("select words from contribute where contentid=9001"));
		AuthorLib loaded = new AuthorLib();
		loaded.Load(id);
		// Load then Delete removes the author row.
		loaded.Delete();
		assertEquals(0, count("select count(*) from authorlib where authorid=" + id));
	}

	@Test
	public void webApplicationsAreGivenToUsersPerSitePausedAndRemoved() throws Exception {
		Channel site = channel(site("应用"), 0, "apps");
		User user = AdminTest.user("应用用户");
		WebApps app = new WebApps();
		app.AppName = "邮件" + System.nanoTime();
		app.AppUrl = "http://127.0.0.1/mail";
		app.Save();
		app.AddWebApps(user.UserID, site.ID);
		// Giving the same app to the same user on the same site twice still lists it once.
		app.AddWebApps(user.UserID, site.ID);
		UserApps mine = (UserApps) app.ListMyApp(user.UserID).get(0);
		assertEquals(1, app.ListMyApp(user.UserID).size());
		assertEquals(app.AppName, mine.AppName);
		assertEquals(user.UserName, mine.UserName);
		// SiteName carries the name of the channel passed to AddWebApps, here "apps".
		assertEquals("apps", mine.SiteName);
		// A paused entry drops out of both ListAllApp and ListApp until RestoreWebApps brings it
		// back.
		app.PauseWebApps(mine.ID);
		assertEquals(0, app.ListAllApp(user.UserID).size());
		assertEquals(0, app.ListApp(user.UserID, app.ID).size());
		app.RestoreWebApps(mine.ID);
		assertEquals(1, app.ListAllApp(user.UserID).size());
		app.AppUrl = "http://127.0.0.1/mail2";
		// UpdateWebApps writes the app's current AppUrl, so ListOneApp returns the new address.
		app.UpdateWebApps(mine.ID);
		assertEquals("http://127.0.0.1/mail2", app.ListOneApp(mine.ID).AppUrl);
		app.DelWebApps(mine.ID);
		assertEquals(0, app.ListApp(app.ID).size());
	}

	@Test
	public void theRecycleBinRestoresOrDeletesArticlesAndChannels() throws Exception {
		Site site = site("回收站");
		Channel home = channel(site, 0, "bin");
		Channel gone = channel(site, home.ID, "binchild");
		Content kept = article(home.ID, "恢复的文章", 5, "正文");
		Content dropped = article(home.ID, "删除的文章", 5, "正文");
		String owner = "回收" + System.nanoTime();
		Recyle bin = new Recyle();
		for (Content c : new Content[] { kept, dropped }) {
			// Each article is entered in the bin under owner with its channel and path, and the
			// test itself then sets its columnid to -1.
			bin.PutObjectIntoRecyle(owner, c.ID, 1, c.Title, home.ID, "/bin", owner);
			exec("update cms_content set columnid=-1 where id=" + c.ID);
		}
		// MovetoRecyle sets the channel's parent to -1 and adds a third bin item.
		gone.MovetoRecyle(gone.ID, owner);
		assertEquals(-1, count("select parent from cms_channel where id=" + gone.ID));
		Vector items = bin.ListMyRecyle(owner);
		assertEquals(3, items.size());
		// The first item is the kept article, which returns to home; the second is the dropped
		// one, which DelObject deletes for good.
		bin.RestoreObject(((Recyle) items.get(0)).ID);
		assertEquals(home.ID, count("select columnid from cms_content where id=" + kept.ID));
		bin.DelObject(((Recyle) items.get(1)).ID);
		assertEquals(0, count("select count(*) from cms_content where id=" + dropped.ID));
		// RestoreMyRecyle restores what is left for this owner, putting the channel back under
		// home.
		bin.RestoreMyRecyle(owner);
		assertEquals(home.ID, count("select parent from cms_channel where id=" + gone.ID));
		gone.MovetoRecyle(gone.ID, owner);
		// ClearMyRecyle deletes the channel row itself and leaves the owner's list empty.
		bin.ClearMyRecyle(owner);
		assertEquals(0, count("select count(*) from cms_channel where id=" + gone.ID));
		assertEquals(0, bin.ListMyRecyle(owner).size());
	}

	@Test
	public void aWorkflowSkipsEmptyGroupsSendsTheArticleStepByStepAndEndsAtPending() throws Exception {
		Site site = site("流程");
		Groups empty = AdminTest.group(site, "空组"), second = AdminTest.group(site, "二审"), third = AdminTest.group(site, "三审");
		User two = AdminTest.user("二审员"), three = AdminTest.user("三审员");
		two.JoinGroup(second.ID);
		three.JoinGroup(third.ID);
		Workflow flow = new Workflow();
		flow.WfName = "三级审核";
		flow.SiteID = site.ID;
		flow.Save();
		// Steps are added as empty then 三审; the last argument of the third call is the id of step
		// 1, so 二审 goes in right after it, giving the order empty, 二审, 三审.
		flow.AddStep(empty.ID, empty.GroupName, 1, -1);
		flow.AddStep(third.ID, third.GroupName, 1, -1);
		int firstStep = count("select id from wfstep where wfid=" + flow.ID + " and ordernum=1");
		flow.AddStep(second.ID, second.GroupName, 1, firstStep);
		assertEquals(3, flow.StepList().size());
		assertEquals(1, new Workflow().ListAll(site.ID).size());

		Channel ch = channel(site, 0, "flow");
		Content content = article(ch.ID, "流程中的文章", 2, "正文");
		flow.CreateInstance(content.ID);
		// CreateInstance makes one instance row per step, three here.
		assertEquals(3, count("select count(*) from wfstepinstance where cid=" + content.ID));
		Inbox inbox = new Inbox();
		// SelectUser chooses whose inbox ListMyContent reads.
		inbox.SelectUser(two.UserID);
		Vector todo = inbox.ListMyContent();
		// The empty group is skipped, so the article lands directly in the 二审 member's inbox, and
		// not yet in the 三审 member's.
		assertEquals(1, todo.size());
		assertEquals("流程中的文章", ((InboxItem) todo.get(0)).Title);
		inbox.SelectUser(three.UserID);
		assertEquals(0, inbox.ListMyContent().size());
		// Sending on with 2 brings the article to the 三审 inbox; sending on with 3 ends the flow,
		// deletes the instance rows and sets status 102.
		flow.SendToNextGroup(content.ID, 2);
		assertEquals(1, inbox.ListMyContent().size());
		flow.SendToNextGroup(content.ID, 3);
		assertEquals(0, inbox.ListMyContent().size());
		assertEquals(0, count("select count(*) from wfstepinstance where cid=" + content.ID));
		assertEquals(102, count("select status from cms_content where id=" + content.ID));

		Workflow lastEmpty = new Workflow();
		lastEmpty.WfName = "空组结尾";
		lastEmpty.SiteID = site.ID;
		lastEmpty.Save();
		lastEmpty.AddStep(empty.ID, empty.GroupName, 1, -1);
		Content other = article(ch.ID, "只经过空组的文章", 2, "正文");
		lastEmpty.CreateInstance(other.ID);
		// A flow whose only step is an empty group finishes at once, so the article gets status
		// 102 straight from CreateInstance.
		assertEquals(102, count("select status from cms_content where id=" + other.ID));
	}
}
