/*
 * Checks what a reader may see in a portal channel. One article is open to all. Another is limited
 * to one group by setting its useacl flag and adding a contentacl row. The reader in that group
 * reaches both and the stranger reaches only the open one. Counts, page totals and listings follow
 * from that.
 */
package PribeVio.Portal;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import org.junit.Test;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.user.AdminTest;
import PribeVio.user.Groups;
import PribeVio.user.User;

/** Portal lists show a reader what his groups may read and what is open to all. */
public class ACLTest {

	@Test
	public void aReaderSeesOpenArticlesAndThoseOfHisGroups() throws Exception {
		Site site = site("门户");
		Channel ch = channel(site, 0, "portal");
		Groups staff = AdminTest.group(site, "员工");
		User reader = AdminTest.user("读者"), stranger = AdminTest.user("外人");
		reader.JoinGroup(staff.ID);
		Content open = article(ch.ID, "公开", 5, "正文");
		Content closed = article(ch.ID, "内部", 5, "正文");
		article(ch.ID, "归档", 4, "正文");
		// Setting useacl and pairing the article with the staff group in contentacl limits it to
		// that group. The row's id is simply the article id.
		exec("update cms_content set useacl=1 where id=" + closed.ID);
		exec("insert into contentacl (id,cid,gid) values (" + closed.ID + "," + closed.ID + "," + staff.ID + ")");
		// HasRight is called with a user id here and a user name just below, and it answers for
		// either.
		assertTrue(ACL.HasRight(reader.UserID, closed.ID));
		assertTrue(ACL.HasRight(stranger.UserName, open.ID));
		assertFalse(ACL.HasRight(stranger.UserID, closed.ID));
		// The third article, saved with status 4 instead of 5, is not counted. So the reader has 2
		// (the open and the limited one) and the stranger 1.
		assertEquals(2, ACL.MyTotalCount(ch.ID, reader.UserName));
		assertEquals(1, ACL.MyTotalCount(ch.ID, stranger.UserID));
		// A page size of 1 over the reader's two articles gives 2 pages.
		assertEquals(2, ACL.MyTotalPage(ch.ID, reader.UserID, 1));
		assertEquals(1, ACL.MyContent(ch.ID, reader.UserName, 1, 2).size());
		assertEquals("公开", ((PribeVio.Portal.Content) ACL.MyContent(ch.ID, stranger.UserID, 10, 1).get(0)).Title);
	}
}
