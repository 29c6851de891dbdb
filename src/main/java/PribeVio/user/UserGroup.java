/*
 * Manages the usergroup table the same way SysUserGroup manages sysusergroup, but member links are
 * kept in user_group and each member is loaded as a VisitUser. Each method opens and closes its
 * own comDAL and writes its SQL to the shared strSql field. Delete, ListAllUser, TotalPage and
 * Total act on the ID field, so a group must be loaded or saved before they are called.
 */
package PribeVio.user;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

//用户组
public class UserGroup
{
	/**
	 * Read by Load and replaced by Save on insert with a new id from comIDManager.
	 */
	public int ID;
	public String GroupName;

	/**
	 * Overwritten by every method call; nothing in it is meant to outlast a call.
	 */
	private ResultSet rsTable;
	private String strSql;

	//读取
	public void Load(int bid) throws Exception
	{
		comDAL theDAL = new comDAL();

		strSql = "select * from usergroup where id=" + bid;
		rsTable = theDAL.DoSelect(strSql);
		// A null result means no row has this id; columns are then read from the first row without
		// calling next.
		if (rsTable == null)
		{
			theDAL.close();
			throw new Exception("can't find usergroup!");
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

		strSql = "DELETE FROM usergroup where id=" + ID;
		theDAL.execCommand(strSql);
		
		// Deleting a group also removes its rows in visitacl and its members' links.
		strSql = "DELETE FROM visitacl WHERE groupid="+ID;
		theDAL.execCommand(strSql);
		strSql = "DELETE FROM user_group WHERE groupid="+ID;
		theDAL.execCommand(strSql);

		theDAL.close();
	}

	//写入
	public void Save() throws Exception
	{
		comDAL theDAL = new comDAL();
		//判断记录是否已存在
		strSql = "SELECT id FROM usergroup WHERE id= " + ID;
		rsTable = theDAL.DoSelect(strSql);
		// A missing row means the group is new, so any group already holding the name blocks the
		// insert.
		if (rsTable == null)
		{
			//判断组名重复否
			strSql = "SELECT id FROM usergroup WHERE groupname=" + Config.GetFieldString(GroupName);
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null)
			{
				rsTable.close();
				theDAL.close();
				throw new Exception("usergroup have exists:" + GroupName);
			}
			comIDManager objIDM = new comIDManager();
			ID = objIDM.NewID("usergroup");
			strSql = "INSERT INTO usergroup (id,groupname) VALUES ( " + ID + "," + Config.GetFieldString(GroupName) + ")";
		} else
		{
			// The result set from the existence check is closed before rsTable is given to the
			// name query.
			rsTable.close();
			//判断组名重复否
			strSql = "SELECT id FROM usergroup WHERE groupname=" + Config.GetFieldString(GroupName) + " AND id<>" + ID;
			// The name check leaves out the group's own row, so an unchanged name can be saved
			// again.
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null)
			{
				rsTable.close();
				theDAL.close();
				throw new Exception("usergroup have exists:" + GroupName);
			}
			strSql = "UPDATE usergroup SET groupname=" + Config.GetFieldString(GroupName) + " WHERE id=" + ID;
		}
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	//列表
	public Vector ListAll(String Conv) throws Exception
	{
		comDAL theDAL = new comDAL();

		// An empty Conv lists every group; any other value must appear inside groupname.
		if (Conv.equals(""))
		{
			strSql = "SELECT * FROM usergroup ORDER BY id";
		} else
		{
			strSql = "SELECT * FROM usergroup WHERE groupname like '%" + escapeLiteral(Conv) + "%' ORDER BY id";
		}
		ResultSet rsTmp = theDAL.DoSelect(strSql);
		Vector vUser = new Vector();

		if (rsTmp != null)
		{
			do
			{
				UserGroup aUser = new UserGroup();

				// Each row is reloaded through Load, which costs one query per group.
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
		// Backslashes and single quotes are doubled, e.g. a'b becomes a''b, so the LIKE literal
		// stays closed.
		return s.replace("\\", "\\\\").replace("'", "''");
	}
	
	public Vector ListAllUser(int pageSize, int page) throws Exception
	{
		comDAL theDAL = new comDAL();
		// The offset is (page - 1) * pageSize: page 2 with size 20 gives limit 20,20, which is
		// rows 21 to 40.
		strSql = "select userid from user_group where groupid=" + ID + " order by userid limit " + ((page - 1) * pageSize) + "," + pageSize;
		ResultSet rsTmp = theDAL.DoSelect(strSql);
		Vector vUser = new Vector();

		if (rsTmp != null)
		{
			do
			{
				VisitUser aUser = new VisitUser();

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
		strSql = "SELECT count(id) as ct FROM user_group WHERE groupid=" + ID;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null)
		{
			theDAL.close();
			return 0;
		}
		;
		int retV;
		// A page size of zero or less gives 0 and prevents division by zero.
		if (pagesize <= 0)
			retV = 0;
		else
		{
			// Ceiling division: 41 members at pagesize 20 give 2 full pages plus a remainder of 1,
			// so 3.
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
		// Counts user_group links for ID, the same count that TotalPage divides into pages.
		strSql = "SELECT count(id) as ct FROM user_group WHERE groupid=" + ID;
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
