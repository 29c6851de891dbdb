/*
 * Loads, saves, deletes and lists rows of the sysusergroup table, and reads the user ids linked to
 * a group in sysuser_group, either as one comma-joined string or as pages of loaded User objects.
 * Each method opens its own comDAL, keeps its SQL in the shared strSql field and closes the
 * connection before it returns. Delete, the paged ListAllUser, TotalPage and Total filter on the
 * ID field, so Load or Save must set it first.
 */
package PribeVio.user;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

//系统用户组
public class SysUserGroup
{
	/**
	 * Set by Load, and by Save when it inserts a new group.
	 */
	public int ID;
	public String GroupName;
	
	/**
	 * Scratch state that every method overwrites, so nothing in it carries over between calls.
	 */
	private ResultSet rsTable;
	private String strSql;

	//读取
	public void Load(int bid) throws Exception
	{
		comDAL theDAL = new comDAL();

		strSql = "select * from sysusergroup where id=" + bid;
		// A null result is taken as no matching row, and the first row is read without calling
		// next.
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null)
		{
			theDAL.close();
			throw new Exception("can't find sysusergroup!");
		}
		;
		ID = (int) rsTable.getLong("id");
		GroupName = Config.DealNull(rsTable.getString("groupname"));

		rsTable.close();
		theDAL.close();
	}

	//删除
	public void Delete() throws Exception
	{
		comDAL theDAL = new comDAL();

		strSql = "DELETE FROM sysusergroup where id=" + ID;
		theDAL.execCommand(strSql);
		
		// Membership links go too, so no user stays linked to a deleted group id.
		strSql = "DELETE FROM sysuser_group WHERE groupid="+ID;
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	//写入
	public void Save() throws Exception
	{
		comDAL theDAL = new comDAL();
		//判断记录是否已存在
		strSql = "SELECT id FROM sysusergroup WHERE id= " + ID;
		rsTable = theDAL.DoSelect(strSql);
		// No row with this ID means a new group: the name must not be used by any group, then a
		// fresh id from comIDManager is stored in ID before the insert.
		if (rsTable == null)
		{
			//判断组名重复否
			strSql = "SELECT id FROM sysusergroup WHERE groupname=" + Config.GetFieldString(GroupName);
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null)
			{
				theDAL.close();
				throw new Exception("sysusergroup have exists:" + GroupName);
			}
			comIDManager objIDM = new comIDManager();
			ID = objIDM.NewID("sysusergroup");
			strSql = "INSERT INTO sysusergroup (id,groupname) VALUES ( " + ID + "," + Config.GetFieldString(GroupName) + ")";
		} else
		{
			//判断组名重复否
			strSql = "SELECT id FROM sysusergroup WHERE groupname=" + Config.GetFieldString(GroupName) + " AND id<>" + ID;
			// The name check leaves out the group's own row, so saving an unchanged name passes.
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null)
			{
				theDAL.close();
				throw new Exception("sysusergroup have exists:" + GroupName);
			}
			strSql = "UPDATE sysusergroup SET groupname=" + Config.GetFieldString(GroupName) + " WHERE id=" + ID;
		}
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	//列表
	public Vector ListAll(String Conv) throws Exception
	{
		comDAL theDAL = new comDAL();

		// Conv must not be null, because equals is called on it.
		if (Conv.equals(""))
		{
			strSql = "SELECT * FROM sysusergroup ORDER BY id";
		} else
		{
			strSql = "SELECT * FROM sysusergroup WHERE groupname like '%" + escapeLiteral(Conv) + "%' ORDER BY id";
		}
		ResultSet rsTmp = theDAL.DoSelect(strSql);
		Vector vUser = new Vector();

		if (rsTmp != null)
		{
			do
			{
				SysUserGroup aUser = new SysUserGroup();

				// Each row is rebuilt through Load, which runs one more query per group.
				aUser.Load(rsTmp.getInt("id"));
				vUser.addElement(aUser);
			}
			while (rsTmp.next());
			rsTmp.close();
		}
		theDAL.close();
		return vUser;
	}

	private static String escapeLiteral(String s)
	{
		// Doubles backslashes and single quotes so the text stays inside the quoted LIKE literal,
		// e.g. a'b becomes a''b.
		return s.replace("\\", "\\\\").replace("'", "''");
	}

	//根据组ID做条件查用户列表
	public String ListAllUser(int GroupID) throws Exception
	{
		// Uses the GroupID argument, not ID; user ids 7, 5 and 2 give "7,5,2", and no rows give
		// "".
		String retv = "";
		comDAL theDAL = new comDAL();
		strSql = "select * from sysuser_group where groupid=" + GroupID + " order by userid desc";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null)
		{
			int num = 0;
			do
			{
				if (num > 0)
				{
					retv += ",";
				}
				retv += rsTable.getString("userid");
				num = num + 1;
			}
			while (rsTable.next());
		}
		theDAL.close();
		return retv;
	}
	
	public Vector ListAllUser(int pageSize, int page) throws Exception
	{
		comDAL theDAL = new comDAL();
		// Pages start at 1: page 3 with pageSize 10 gives limit 20,10, which is rows 21 to 30.
		strSql = "select userid from sysuser_group where groupid=" + ID + " order by userid limit " + ((page - 1) * pageSize) + "," + pageSize;
		ResultSet rsTmp = theDAL.DoSelect(strSql);
		Vector vUser = new Vector();

		if (rsTmp != null)
		{
			do
			{
				User aUser = new User();

				aUser.Load(rsTmp.getInt("userid"));
				vUser.addElement(aUser);
			}
			while (rsTmp.next());
			rsTmp.close();
		}
		theDAL.close();
		return vUser;
		
	}
	
	public int TotalPage(int pagesize) throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT count(id) as ct FROM sysuser_group WHERE groupid=" + ID;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null)
		{
			theDAL.close();
			return 0;
		}
		;
		int retV;
		// A page size of zero or less gives 0 pages and avoids dividing by zero.
		if (pagesize <= 0)
			retV = 0;
		else
		{
			// Rounds up: 25 members with pagesize 10 give 2 full pages plus a remainder of 5, so
			// 3.
			retV = rsTable.getInt("ct") / pagesize;
			if (rsTable.getInt("ct") % pagesize > 0)
				retV++;
		}
		rsTable.close();
		theDAL.close();
		return retV;
	}
	
	public int Total() throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT count(id) as ct FROM sysuser_group WHERE groupid=" + ID;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null)
		{
			theDAL.close();
			return 0;
		}
		;
		int retV = rsTable.getInt("ct");
		
		rsTable.close();
		theDAL.close();
		
		return retV;
	}
}
