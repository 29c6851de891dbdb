package PribeVio.Portal;

import PribeVio.db.comDAL;
import PribeVio.user.User;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class ACL {

	/**
	 * 检查指定的用户是否拥有指向指定稿件的权限
	 * 
	 * @param userid
	 *            用户ID
	 * @param contentid
	 *            稿件ID
	 * @return 如果有权限返回true,否则返回false
	 * @throws Exception
	 */
	public static boolean HasRight(int userid, int contentid) throws Exception {
		// Access is granted either through a contentacl row for one of the user's groups or when
		// the content has useacl=0, which opens it to everyone.
		String strSql = "select id from contentacl where cid=" + contentid
				+ " and gid in (select groupid from user_groups where userid="
				+ userid
				+ ") union select id from cms_content where id="
				+ contentid + " AND useacl=0";
		boolean retv = false;
		try {
			comDAL theDAL = new comDAL();
			ResultSet rs = theDAL.DoSelect(strSql);
			// A non-null result counts as access; the row's contents are never read.
			if (rs != null) {
				retv = true;
				rs.close();
			}
			// Any exception, including a failed query, is swallowed, and the method returns false.
			theDAL.close();
		} catch (Exception e) {
		}

		return retv;
	}

	/**
	 * 检查指定的用户是否拥有指向指定稿件的权限
	 * 
	 * @param logonname
	 *            用户登录名
	 * @param contentid
	 *            稿件ID
	 * @return 如果有权限返回true,否则返回false
	 * @throws Exception
	 */
	public static boolean HasRight(String logonname, int contentid)
			throws Exception {
		// If the user lookup throws, the method denies access instead of passing the error on.
		User objuser = new User();
		try {
			objuser.LoadByUserName(logonname);
			return HasRight(objuser.UserID, contentid);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 取得指定栏目指定用户可访问的稿件总数
	 * 
	 * @param colid
	 *            栏目ID
	 * @param Username
	 *            用户名
	 * @return 稿件总数
	 * @throws Exception
	 */
	public static int MyTotalCount(int colid, String Username) throws Exception {
		// If the lookup fails, userid stays 0, so only content with useacl=0 is counted.
		int userid = 0;
		try {
			User objuser = new User();
			objuser.LoadByUserName(Username);
			userid = objuser.UserID;
		} catch (Exception e) {
		}
		return MyTotalCount(colid, userid);
	}

	/**
	 * 取得指定栏目指定用户可访问的稿件总数
	 * 
	 * @param colid
	 *            栏目ID
	 * @param userid
	 *            用户ID
	 * @return 稿件总数
	 * @throws Exception
	 */
	public static int MyTotalCount(int colid, int userid) throws Exception {
		comDAL theDAL = new comDAL();
		// Status 4 is always excluded, whatever the ACL says. The ACL condition matches the one
		// used by MyContent, so page counts agree with the listed rows.
		String strSql = "SELECT count(id) as ct FROM cms_content WHERE columnid="
				+ colid
				+ " AND status<>4"
				+ " AND (id in (select cid from contentacl where gid in (select groupid from user_groups where userid="
				+ userid + ")) or useacl=0)";
		ResultSet rsTable;
		rsTable = theDAL.DoSelect(strSql);
		// A null result means zero, not an error.
		if (rsTable == null) {
			theDAL.close();
			return 0;
		}
		int retV = rsTable.getInt("ct");
		rsTable.close();
		theDAL.close();
		return retV;
	}

	/**
	 * 取得指定栏目指定用户可访问的稿件页数
	 * 
	 * @param colid
	 *            栏目ID
	 * @param Username
	 *            用户名
	 * @param pagesize
	 *            每页记录数
	 * @return 稿件页数
	 * @throws Exception
	 */
	public static int MyTotalPage(int colid, String Username, int pagesize)
			throws Exception {
		int ct = MyTotalCount(colid, Username);
		// This is ceiling division: ct=41 with pagesize=20 gives 2 full pages plus 1 partial page,
		// so 3. A pagesize of 0 throws ArithmeticException.
		int retV = ct / pagesize;
		if (ct % pagesize > 0)
			retV++;
		return retV;
	}

	/**
	 * 取得指定栏目指定用户可访问的稿件页数
	 * 
	 * @param colid
	 *            栏目ID
	 * @param userid
	 *            用户ID
	 * @param pagesize
	 *            每页记录数
	 * @return 稿件页数
	 * @throws Exception
	 */
	public static int MyTotalPage(int colid, int userid, int pagesize)
			throws Exception {
		int ct = MyTotalCount(colid, userid);
		// This is ceiling division: ct=40 with pagesize=20 gives exactly 2 pages. A pagesize of 0
		// throws ArithmeticException.
		int retV = ct / pagesize;
		if (ct % pagesize > 0)
			retV++;
		return retV;
	}

	/**
	 * 取得指定栏目指定的用户可访问的稿件
	 * 
	 * @param colid
	 *            栏目ID
	 * @param Username
	 *            用户名
	 * @param pagesize
	 *            每页记录数
	 * @param page
	 *            第几页
	 * @return 稿件列表
	 * @throws Exception
	 */
	public static Vector MyContent(int colid, String Username, int pagesize,
			int page) throws Exception {
		// If the lookup fails, userid stays 0, so the list holds only content with useacl=0.
		int userid = 0;
		try {
			User objuser = new User();
			objuser.LoadByUserName(Username);
			userid = objuser.UserID;
		} catch (Exception e) {
		}
		return MyContent(colid, userid, pagesize, page);
	}

	/**
	 * 取得指定栏目指定的用户可访问的稿件
	 * 
	 * @param colid
	 *            栏目ID
	 * @param userid
	 *            用户ID
	 * @param pagesize
	 *            每页记录数
	 * @param page
	 *            第几页
	 * @return 稿件列表
	 * @throws Exception
	 */
	public static Vector MyContent(int colid, int userid, int pagesize, int page)
			throws Exception {
		comDAL theDAL = new comDAL();
		Vector retv = new Vector();
		// Page numbers start at 1. For page=3 and pagesize=20, the clause is "limit 40,20". Page 0
		// gives a negative offset.
		String strSql = "SELECT * FROM cms_content WHERE columnid="
				+ colid
				+ " AND status<>4"
				+ " AND (id in (select cid from contentacl where gid in (select groupid from user_groups where userid="
				+ userid
				+ ")) or useacl=0)"
				+ " order by publishdate desc limit "
				+ ((page - 1) * pagesize) + "," + pagesize;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null)
		{
			theDAL.close();
			return retv;
		}
		// This is a do-while because the result set is read as already positioned on its first
		// row.
		do {
			Content objc = new Content();
			objc.Title = DealNull(rsTable.getString("title"));
			objc.URL = DealNull(rsTable.getString("url"));
			objc.Author = DealNull(rsTable.getString("author"));
			// publishdate must be in "yyyy-MM-dd HH:mm:ss" form. A null value or a different
			// format throws and aborts the whole list.
			objc.PublishDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
					.parse(rsTable.getString("publishdate"));
			retv.addElement(objc);
		} while (rsTable.next());
		rsTable.close();
		theDAL.close();
		return retv;
	}


	public static String DealNull(Object FieldValue) {
		if (FieldValue == null) {
			return "";
		} else {
			// Any non-null value that is not a String throws ClassCastException.
			return (String) FieldValue;
		}
	}

	public static void main(String[] args) throws Exception {
		new ACL();
		Vector va = MyContent(18,  1, 20, 1);
		System.out.println(va.size());
	}

}
