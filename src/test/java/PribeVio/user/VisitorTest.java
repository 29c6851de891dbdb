/*
 * Tests public-site visitors: accounts and sessions through VisitUserManager, visitor groups and
 * channel rights through VisitACL, and contributions stored in contributelib. Sessions live as
 * usermanager rows keyed by session id, and the tests check those rows directly with count and
 * exec from Fixtures. The visitor helper saves an account with a nanoTime-suffixed name and the
 * given password.
 */
package PribeVio.user;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import PribeVio.channel.Channel;
import PribeVio.channel.Contribute;
import PribeVio.channel.Site;

/** Visitors of the public site: accounts, sessions, groups, channel rights and contributions. */
public class VisitorTest {

	static VisitUser visitor(String name, String password) throws Exception {
		VisitUser user = new VisitUser();
		user.UserName = name + System.nanoTime();
		user.TrueName = "访客";
		user.SetPassword(password);
		user.Save();
		return user;
	}

	@Test
	public void aVisitorRegistersLogsInChangesHisPasswordAndLogsOut() throws Exception {
		VisitUser user = visitor("访客", "旧密码");
		VisitUserManager manager = new VisitUserManager();
		assertTrue(manager.CheckUser(user.UserName, "旧密码"));
		// A wrong password makes CheckUser return false, and makes Login throw with 用户密码错误!.
		assertFalse(manager.CheckUser(user.UserName, "错"));
		try {
			manager.Login(user.UserName, "错", "s1", "127.0.0.1");
			fail("wrong password");
		} catch (Exception e) {
			assertEquals("用户密码错误!", e.getMessage());
		}
		String session = "session" + System.nanoTime();
		// Spaces around the password are ignored, so " 旧密码 " logs in.
		assertTrue(manager.Login(user.UserName, " 旧密码 ", session, "127.0.0.1"));
		// Logging in again with the same session id leaves a single usermanager row.
		manager.Login(user.UserName, "旧密码", session, "127.0.0.1");
		assertEquals(1, count("select count(*) from usermanager where sessionid='" + session + "'"));
		assertTrue(manager.UserValid(session));
		// GetCurrentUser finds the account through the session row.
		assertEquals(user.UserID, manager.GetCurrentUser(session).UserID);
		manager.ChangePassword(user.UserName, "新密码");
		assertTrue(manager.CheckUser(user.UserName, "新密码"));
		// After Logout the session is no longer valid.
		manager.Logout(session);
		assertFalse(manager.UserValid(session));
		manager.Login(user.UserName, "新密码", session, "127.0.0.1");
		// Moving lastupdated far back makes UserValid false, so a session expires by the time of
		// its last update.
		exec("update usermanager set lastupdated='2000-01-01 00:00:00' where sessionid='" + session + "'");
		assertFalse(manager.UserValid(session));
		// SetPassword followed by Save also changes the password CheckUser compares.
		user.SetPassword("第三个密码");
		user.Save();
		assertTrue(manager.CheckUser(user.UserName, "第三个密码"));
		assertEquals(1, new VisitUser().Total(user.UserName));
		assertEquals(1, new VisitUser().Search(user.UserName, 10, 1).size());
	}

	@Test
	public void visitorGroupsAndRightsOnAChannelReachItsSubChannels() throws Exception {
		Site site = site("访客权限");
		Channel parent = channel(site, 0, "members");
		Channel child = channel(site, parent.ID, "membersonly");
		UserGroup group = new UserGroup();
		group.GroupName = "会员" + System.nanoTime();
		group.Save();
		UserGroup gone = new UserGroup();
		gone.GroupName = "旧会员" + System.nanoTime();
		gone.Save();
		VisitUser member = visitor("会员", "口令");
		member.JoinGroup(group.ID);
		member.JoinGroup(gone.ID);
		visitor("路人", "口令").JoinGroup(group.ID);
		visitor("过客", "口令").JoinGroup(group.ID);
		assertEquals(3, group.Total());
		// Three members at size 1, page 2 give a single row.
		assertEquals(1, group.ListAllUser(1, 2).size());
		// Deleting a group removes the member's link to it, leaving one group in ListGroup.
		gone.Delete();
		assertEquals(1, member.ListGroup().size());

		VisitACL acl = new VisitACL();
		// A group entry, with user id 0, on the parent channel; ApplyVisitACL passes it down, so
		// the member may enter the child.
		acl.AddEntry(1, parent.ID, 0, group.ID, 2);
		acl.ApplyVisitACL(parent.ID);
		assertTrue(member.hasACLEntry(1, child.ID));
		// Leaving the group takes that right away; a direct user entry on the child, with group 0,
		// gives it back.
		member.LeaveGroup(group.ID);
		assertFalse(member.hasACLEntry(1, child.ID));
		acl.AddEntry(1, child.ID, member.UserID, 0, 1);
		assertTrue(member.hasACLEntry(1, child.ID));
	}

	@Test
	public void contributionsAreSavedListedChangedAndEmptied() throws Exception {
		VisitUserManager manager = new VisitUserManager();
		String who = "投稿人" + System.nanoTime();
		// An id of -1 inserts a new contribution and returns its id, and passing that id to the
		// second call updates the same row.
		int id = manager.saveContent(who, "来稿", "<p>来稿正文</p>", "作者", "7", "新闻", "", "", "", "", "", "1", -1);
		assertTrue(id > 0);
		manager.saveContent(who, "改过的来稿", "<p>改过</p>", "作者", "7", "新闻", "", "", "", "", "", "1", id);
		// The "7" given on save is the type the listing and TotalCount filter by; updateContent
		// then changes it in the doctype column.
		Vector list = manager.ListAll(7, 1, 100);
		Contribute saved = null;
		// Other contributions of type 7 may exist, so the saved one is picked out by id.
		for (Object o : list)
			if (((Contribute) o).ID == id) saved = (Contribute) o;
		assertEquals("改过的来稿", saved.Title);
		assertEquals("<p>改过</p>", saved.Content.trim());
		assertTrue(manager.TotalCount(7) >= 1);
		manager.updateContent(id, 6);
		assertEquals(6, count("select doctype from contributelib where id=" + id));
		// delContent removes the row with this id.
		manager.delContent(who, "", "", "", "6", "", "", "", "", "", "", "", id);
		assertEquals(0, count("select count(*) from contributelib where id=" + id));
		manager.saveContent(who, "待清空", "x", "作者", "5", "新闻", "", "", "", "", "", "1", -1);
		// emptyContent clears every contribution of type 5, so the count drops to 0.
		manager.emptyContent(5, "");
		assertEquals(0, manager.TotalCount(5));
	}
}
