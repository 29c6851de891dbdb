/*
 * Tests the back-office user model against the test database: users, roles with allowed status
 * changes, groups with channel rights, system groups, resource and folder rights, and the system
 * log. The static user and group helpers build uniquely named rows and are reused by ReviewTest.
 * Results are checked both through the classes' own queries and by reading tables directly with
 * value, count and exec from Fixtures.
 */
package PribeVio.user;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import PribeVio.channel.Channel;
import PribeVio.channel.ContentStatus;
import PribeVio.channel.Site;
import PribeVio.log.SysLog;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.Delegate;
import PribeVio.tools.DirDelegate;
import PribeVio.tools.GroupACLEntry;
import PribeVio.tools.MD5;

/** The back office's administrators, their roles, groups and rights, as the pages call them. */
public class AdminTest {

	/**
	 * The nanoTime suffix keeps names unique across runs, so Save never trips the same-name check;
	 * the password is set before the first Save.
	 */
	public static User user(String name) throws Exception {
		User user = new User();
		user.UserName = name + System.nanoTime();
		user.TrueName = "真名" + name;
		user.Department = "编辑部";
		user.SetPassword("密码1");
		user.Save();
		return user;
	}

	public static Groups group(Site site, String name) throws Exception {
		Groups group = new Groups();
		group.GroupName = name + System.nanoTime();
		group.SiteID = site.ID;
		// Groups are created with type 3, including the workflow groups in ReviewTest.
		group.GroupType = 3;
		group.Save();
		return group;
	}

	@Test
	public void administratorsAreCreatedFoundSearchedAndDeleted() throws Exception {
		User user = user("管理员");
		User loaded = new User();
		loaded.LoadByUserName(user.UserName);
		assertEquals(user.UserID, loaded.UserID);
		assertEquals("真名管理员", loaded.TrueName);
		// With PASSMETHOD set to "PribeVio", the password column holds the upper-case MD5 hex of
		// the clear text.
		assertEquals("PribeVio", Config.PASSMETHOD);
		assertEquals(new MD5().getMD5ofStr("密码1"), value("select password from user_users where userid=" + user.UserID));
		// GetPassword never returns the stored value, only this fixed refusal text.
		assertEquals("对不起，不能查看密码", loaded.GetPassword());
		loaded.SetPassword("密码2");
		loaded.Save();
		assertEquals(new MD5().getMD5ofStr("密码2"), value("select password from user_users where userid=" + user.UserID));
		assertEquals(1, new User().ListAll("userid=" + user.UserID).size());
		assertEquals(1, new User().ListAll(10, 1, user.UserName).size());
		assertEquals(1, new User().Total(user.UserName));
		assertEquals(1, new User().TotalPage(10, user.UserName));
		// A second user with an existing name must fail on Save with a message containing
		// 已经存在同名的用户.
		try {
			User twin = new User();
			twin.UserName = user.UserName;
			twin.Save();
			fail("two users of one name");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("已经存在同名的用户"));
		}
		loaded.Delete();
		assertEquals(0, new User().Total(user.UserName));
	}

	@Test
	public void rolesGiveTheStatusesAUserMayChooseAndTheChangesHeMayMake() throws Exception {
		// nanoTime mod 100000 plus 100 gives a role id from 100 to 100099, above role id 3, which
		// the group test below uses.
		int role = (int) (System.nanoTime() % 100000) + 100;
		exec("insert into roles (id,rolename,channel) values (" + role + ",'编辑角色',1)");
		// The role allows two changes: 0 to 2, and 2 to 3 with autoversion 1 and the comment 签发版.
		exec("insert into allow (roleid,oldstatus,newstatus,newstatustext,autoversion,versioncomment) values (" + role + ",0,2,'编辑中',0,''),("
				+ role + ",2,3,'签发',1,'签发版')");
		User user = user("角色");
		user.AddRole(role);
		// Adding the same role twice must not fail.
		user.AddRole(role);
		assertTrue(user.HasRole(role));
		assertEquals("编辑角色", ((Role) user.ListAllRole().get(0)).RoleName);
		// The role has rows for 0 to 2 and 2 to 3, yet only one status, 2, is offered.
		Vector statuses = user.AllNewStatus();
		assertEquals(1, statuses.size());
		assertEquals(2, ((ContentStatus) statuses.get(0)).status);
		assertTrue(user.isAllow(2, 3));
		// There is no allow row from 3 to 5, so that change is refused.
		assertFalse(user.isAllow(3, 5));
		// AutoVersion returns the version comment of the row 2 to 3, the one whose autoversion is
		// 1.
		assertEquals("签发版", user.AutoVersion(2, 3));
		user.DeleteRole(role);
		assertFalse(user.HasRole(role));
	}

	@Test
	public void groupRightsOnAChannelGrantReadingUpTheTreeAndGiveTheGroupsRoles() throws Exception {
		Site site = site("权限");
		Channel parent = channel(site, 0, "acl");
		Channel child = channel(site, parent.ID, "aclchild");
		Groups editors = group(site, "编辑组");
		User user = user("组员");
		user.JoinGroup(editors.ID);
		user.JoinGroup(editors.ID);
		// Joining twice still lists the user id once, and the group counts one member.
		assertEquals("" + user.UserID, editors.ListAllUserID(editors.ID));
		assertEquals(1, editors.Total());
		assertEquals(1, editors.ListAllUser(10, 1).size());

		GroupACL acl = new GroupACL();
		// Gives the group the editor right on the child channel, with 1 as the first argument, and
		// only that right.
		acl.UpdateEntry(1, child.ID, editors.ID, "editor", 1);
		assertTrue(acl.HasEntry(1, child.ID, user.UserID, "editor"));
		assertFalse(acl.HasEntry(1, child.ID, user.UserID, "publish"));
		// The editor right on the child also grants reader up the tree: on the parent channel, and
		// with first argument 0 on the site itself.
		assertTrue(acl.HasEntry(1, parent.ID, user.UserID, "reader"));
		assertTrue(acl.HasEntry(0, site.ID, user.UserID, "reader"));
		acl.UpdateEntry(1, child.ID, editors.ID, "ext10", 1);
		// ApplyEntry copies the child's entry, including the ext10 extension, onto the parent;
		// Publish was never granted and stays 0.
		acl.ApplyEntry(1, child.ID, parent.ID);
		GroupACLEntry copied = acl.ListAllEntry(1, parent.ID, editors.ID);
		assertEquals(1, copied.Editor);
		assertEquals(1, copied.ext10);
		assertEquals(0, copied.Publish);

		// Adds status changes for role id 3, which the channel-based status checks that follow
		// depend on.
		exec("insert into allow (roleid,oldstatus,newstatus,newstatustext) values (3,0,3,'待签发'),(3,2,3,'待签发')");
		Vector statuses = user.AllNewStatus(1, child.ID);
		assertTrue(statuses.size() > 0);
		assertTrue(user.isAllow(1, child.ID, 2, 3));
		assertFalse(user.isAllow(1, child.ID, 2, 5));
		assertEquals("1,104,108", user.ListAllStatus());

		user.LeaveGroup(editors.ID);
		// After LeaveGroup the group counts no members.
		assertEquals(0, editors.Total());
	}

	@Test
	public void systemGroupsAreKeptAndListed() throws Exception {
		SysUserGroup group = new SysUserGroup();
		group.GroupName = "系统组" + System.nanoTime();
		group.Save();
		SysUserGroup loaded = new SysUserGroup();
		loaded.Load(group.ID);
		assertEquals(group.GroupName, loaded.GroupName);
		User a = user("系统一"), b = user("系统二"), c = user("系统三");
		for (User u : new User[] { a, b, c })
			exec("insert into sysuser_group (id,userid,groupid) values (" + u.UserID + "," + u.UserID + "," + group.ID + ")");
		assertEquals(3, loaded.Total());
		// Three members at 2 per page give 2 pages; the size-then-page arguments give 2 rows on
		// page 1 and 1 row on page 2 at size 1.
		assertEquals(2, loaded.TotalPage(2));
		assertEquals(2, loaded.ListAllUser(2, 1).size());
		assertEquals(1, loaded.ListAllUser(1, 2).size());
		loaded.Delete();
		// Delete removes the group, so a search by its unique name finds nothing.
		assertEquals(0, new SysUserGroup().ListAll(group.GroupName).size());
	}

	@Test
	public void userRightsAndDelegatesOnResourcesAndFolders() throws Exception {
		User user = user("授权");
		// A resource id taken from nanoTime, below 1,000,000, so repeated runs rarely reuse the
		// same entries.
		int resource = (int) (System.nanoTime() % 1000000);
		ACL acl = new ACL();
		acl.AddEntry(resource, user.UserName);
		assertTrue(acl.HasEntry(resource, user.UserName));
		assertEquals(1, acl.ListAllEntry(resource).size());
		acl.DeleteEntry(resource, user.UserName);
		assertFalse(acl.HasEntry(resource, user.UserName));
		Delegate delegate = new Delegate();
		delegate.AddEntry(resource, user.UserName);
		assertTrue(delegate.HasEntry(resource, user.UserName));
		assertEquals(1, delegate.ListAllEntry(resource).size());
		DirDelegate folders = new DirDelegate();
		// DirDelegate works like Delegate but keys its entries on a folder path instead of a
		// resource id.
		folders.AddEntry("/site1/news/" + resource, user.UserName);
		assertTrue(folders.HasEntry("/site1/news/" + resource, user.UserName));
		assertEquals(1, folders.ListAllEntry("/site1/news/" + resource).size());
		folders.DeleteEntry("/site1/news/" + resource, user.UserName);
		assertFalse(folders.HasEntry("/site1/news/" + resource, user.UserName));
	}

	@Test
	public void theSystemLogKeepsWhoDidWhat() throws Exception {
		String what = "删除了频道" + System.nanoTime();
		SysLog.Log("admin", "127.0.0.1", what);
		// SysLog.Log stores the user name, IP and description; the unique description finds the
		// row.
		assertEquals("admin", value("select username from syslog where description='" + what + "'"));
	}
}
