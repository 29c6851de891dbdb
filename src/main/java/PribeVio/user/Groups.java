/*
 * Represents one user group (id, name, site, type) backed by the groups table, and lists groups
 * and their members from the groups, user_groups and user_users tables. Load fills the public
 * fields from a row. Save inserts or updates depending on whether ID already exists. Delete
 * removes the group together with its GroupACL and user_groups rows. The paged ListAllUser,
 * TotalPage and Total read this.ID, so ID must be set first, for example by Load.
 */
package PribeVio.user;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class Groups {
	public int ID;
	public String GroupName;
	public int SiteID;
	public int GroupType;
	private String strSql;
	private ResultSet rsTable;

	/**
	 * Throws when no group has this id. Otherwise it fills all four fields, passing the name
	 * through Config.DealNull.
	 */
	public void Load(int bid) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "select * from groups where id=" + bid;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null) {
			theDAL.close();
			throw new Exception("找不到指定的用户组！");
		}
		this.ID = (int) rsTable.getLong("id");
		this.GroupName = Config.DealNull(rsTable.getString("groupname"));
		this.SiteID = (int) rsTable.getLong("SiteID");
		this.GroupType = rsTable.getInt("GroupType");
		rsTable.close();
		theDAL.close();
	}

	/**
	 * The three deletes run as one JDBC batch on a single statement. Any error, including one from
	 * opening the connection, is replaced by a fixed message that does not include the original
	 * exception's message.
	 */
	public void Delete() throws Exception {
		comDAL theDAL = null;
		try {
			theDAL = new comDAL();
			Statement stmt = theDAL.getConnection().createStatement();
			stmt.addBatch("DELETE FROM groups where id=" + this.ID);
			stmt.addBatch("DELETE FROM GroupACL where groupid=" + this.ID);
			stmt.addBatch("DELETE FROM user_groups WHERE groupid=" + this.ID);
			stmt.executeBatch();
			theDAL.close();
		} catch (Exception e) {
			throw new Exception("删除用户组出错！");
		}
	}

	/**
	 * Insert or update is decided by whether a row with this.ID exists, not by whether ID is zero.
	 */
	public void Save() throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT id FROM groups WHERE id= " + this.ID;
		rsTable = theDAL.DoSelect(strSql);
		// For a new group, the name must be unique within its site. A fresh id from comIDManager
		// is stored in this.ID before the insert, so the caller sees the new id afterwards.
		if (rsTable == null) {
			strSql = "SELECT id FROM groups WHERE groupname=" + Config.GetFieldString(this.GroupName) + " And siteid=" + this.SiteID;
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null) {
				theDAL.close();
				throw new Exception("已经存在同名的用户组：" + this.GroupName);
			}
			comIDManager objIDM = new comIDManager();
			this.ID = objIDM.NewID("groups");
			strSql = "INSERT INTO groups (id,groupname,siteid,grouptype) VALUES ( " + this.ID + "," + Config.GetFieldString(this.GroupName) + ","
					+ this.SiteID + "," + this.GroupType + ")";
		} else {
			rsTable.close();
			// For an existing group, the uniqueness check excludes the group's own id, so saving
			// with an unchanged name succeeds.
			strSql = "SELECT id FROM groups WHERE groupname=" + Config.GetFieldString(this.GroupName) + " And siteid=" + this.SiteID + " AND id<>"
					+ this.ID;
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null) {
				rsTable.close();
				theDAL.close();
				throw new Exception("已经存在同名的用户组：" + this.GroupName);
			}
			//更新
			strSql = "UPDATE groups SET groupname=" + Config.GetFieldString(this.GroupName) + ",SiteID=" +
				this.SiteID + ",GroupType=" +
				this.GroupType +
				" WHERE id=" + this.ID;
		}
		// 执行SQL
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	// 搜索用户组信息
	public Vector ListAll(String Conv) throws Exception {
		comDAL theDAL = new comDAL();
		// An empty filter lists every group. Otherwise the text is matched as a substring of
		// groupname, with backslashes and single quotes doubled before it goes inside the quoted
		// literal. A null Conv throws NullPointerException here.
		if (Conv.equals("")) {
			strSql = "SELECT * FROM groups ORDER BY id";
		} else {
			strSql = "SELECT * FROM groups WHERE groupname like '%" + Conv.replace("\\", "\\\\").replaceAll("'", "''") + "%' ORDER BY id";
		}
		rsTable = theDAL.DoSelect(strSql);
		Vector vGroup = new Vector();
		if (rsTable != null) {
			do {
				Groups aGroup = new Groups();
				aGroup.ID = (int) rsTable.getLong("id");
				aGroup.GroupName = Config.DealNull(rsTable.getString("GroupName"));
				aGroup.GroupType = rsTable.getInt("GroupType");
				aGroup.SiteID = (int) rsTable.getLong("SiteID");
				vGroup.addElement(aGroup);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vGroup;
	}

	// 列出用户组中的所有用户ID
	public String ListAllUserID(int GroupID) throws Exception {
		// Builds a comma-separated list of the group's user ids in descending order: members 3, 9
		// and 12 give "12,9,3". An empty group gives the empty string.
		String retv = "";
		comDAL theDAL = new comDAL();
		strSql = "select * from user_groups where groupid=" + GroupID + " order by userid desc";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			int num = 0;
			do {
				// The separator is added before every id except the first.
				if (num > 0)
					retv += ",";
				retv += rsTable.getString("userid");
				num++;
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return retv;
	}

	// 列出用户组中的所有用户详细信息
	public Vector ListAllUser(int GroupID) throws Exception {
		Vector vUser = new Vector();
		comDAL theDAL = new comDAL();
		// Loads full details for every member of GroupID, with the attributes column mapped to
		// Description.
		strSql = "select * from user_users where userid in(select userid from user_groups where groupid=" + GroupID + " order by userid desc)";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			do {
				User aUser = new User();
				aUser.UserID = (int) rsTable.getLong("UserID");
				aUser.UserName = Config.DealNull(rsTable.getString("UserName"));
				aUser.Department = Config.DealNull(rsTable.getString("Department"));
				aUser.Description = Config.DealNull(rsTable.getString("attributes"));
				aUser.TrueName = Config.DealNull(rsTable.getString("TrueName"));
				aUser.Email = Config.DealNull(rsTable.getString("Email"));
				aUser.Telphone = Config.DealNull(rsTable.getString("Telphone"));
				aUser.Mobile = Config.DealNull(rsTable.getString("Mobile"));
				aUser.MSN = Config.DealNull(rsTable.getString("MSN"));
				aUser.nEmail = rsTable.getInt("nEmail");
				aUser.nSMS = rsTable.getInt("nSMS");
				aUser.nMSN = rsTable.getInt("nMSN");
				vUser.addElement(aUser);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vUser;
	}

	public Vector ListAllUser(int pageSize, int page) throws Exception {
		comDAL theDAL = new comDAL();
		// LIMIT 的第二个参数是返回的记录条数
		strSql = "select * from user_users where userid in (select row_.userid from (select userid from user_groups" +
		" where groupid=" + this.ID	+ " order by userid) row_)  limit " + ((page - 1) * pageSize) + "," + pageSize;
		rsTable = theDAL.DoSelect(strSql);
		Vector vUser = new Vector();
		if (rsTable != null) {
			do {
				User aUser = new User();
				aUser.UserID = (int) rsTable.getLong("UserID");
				aUser.UserName = Config.DealNull(rsTable.getString("UserName"));
				aUser.Department = Config.DealNull(rsTable.getString("Department"));
				aUser.Description = Config.DealNull(rsTable.getString("attributes"));
				aUser.TrueName = Config.DealNull(rsTable.getString("TrueName"));
				aUser.Email = Config.DealNull(rsTable.getString("Email"));
				aUser.Telphone = Config.DealNull(rsTable.getString("Telphone"));
				aUser.Mobile = Config.DealNull(rsTable.getString("Mobile"));
				aUser.MSN = Config.DealNull(rsTable.getString("MSN"));
				aUser.nEmail = rsTable.getInt("nEmail");
				aUser.nSMS = rsTable.getInt("nSMS");
				aUser.nMSN = rsTable.getInt("nMSN");
				vUser.addElement(aUser);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vUser;
	}
	//返回用户组中用户的总页数
	public int TotalPage(int pagesize) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT count(id) as ct FROM user_groups WHERE groupid=" + this.ID;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null) {
			theDAL.close();
			return 0;
		}
		int retV = 0;
		// Rounds the member count up to whole pages: 45 members at 20 per page gives 45 / 20 = 2,
		// plus 1 for the remainder of 5, which is 3. A page size of zero or less returns 0 instead
		// of dividing.
		if (pagesize <= 0) {
			retV = 0;
		} else {
			retV = rsTable.getInt("ct") / pagesize;
			if (rsTable.getInt("ct") % pagesize > 0) {
				retV++;
			}
		}
		rsTable.close();
		theDAL.close();
		return retV;
	}
	//返回用户组中用户的总记录数
	public int Total() throws Exception {
		comDAL theDAL = new comDAL();
		// Counts the same user_groups rows that TotalPage divides into pages.
		strSql = "SELECT count(id) as ct FROM user_groups WHERE groupid=" + this.ID;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null) {
			theDAL.close();
			return 0;
		}
		int retV = rsTable.getInt("ct");
		rsTable.close();
		theDAL.close();
		return retV;
	}
}
