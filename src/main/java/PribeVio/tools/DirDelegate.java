/*
 * Keeps a directory-keyed delegate list in table dirdelegate, where cresource is a string rather
 * than an int. AddEntry checks before it inserts, so one (cresource, userid) pair gets at most one
 * row. DeleteEntry and HasEntry match on the same pair, and ListAllEntry joins user_users to add
 * name and department.
 */
package PribeVio.tools;

import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Vector;

public class DirDelegate {
	private String strSql;
	private ResultSet rsTable;
	public void AddEntry(String cresource,String UserID)
	throws Exception
	{
		comDAL theDAL=new comDAL();
	   comIDManager objIDManager = new comIDManager();
	   
		UserID=UserID.replaceAll("'", "''");
			// The result of Config.GetFieldString is placed into the SQL with no surrounding
			// quotes, so it must form the whole value, while the user id is quoted here after its
			// quotes are doubled.
			strSql = "SELECT ID FROM dirdelegate WHERE cresource=" + Config.GetFieldString(cresource) + " AND userid='" + UserID +"'";
   			rsTable=theDAL.DoSelect(strSql);
			// With no existing row, a new id is taken for dirdelegate and the pair is inserted;
			// with a match, the set is just closed.
			if (rsTable==null)
			{
				long newID=objIDManager.NewID("dirdelegate");
				strSql = "INSERT INTO dirdelegate (id,cresource,userid) VALUES ("+newID+","+Config.GetFieldString(cresource)+",'" + UserID +"')";
   				theDAL.execCommand(strSql);
			}else
			{
				rsTable.close();
			}
			theDAL.close();

	}
	public void DeleteEntry(String cresource,String UserID)
	throws Exception
	{
		comDAL theDAL=new comDAL();

		UserID=UserID.replaceAll("'", "''");
			strSql = "DELETE FROM dirdelegate WHERE cresource=" +Config.GetFieldString(cresource)+" AND userid='" + UserID +"'";
   			theDAL.execCommand(strSql);
			theDAL.close();
	}
	public boolean HasEntry(String cresource,String UserID)
	throws Exception
	{
		comDAL theDAL=new comDAL();

		UserID=UserID.replaceAll("'", "''");
		boolean retValue=false;
		strSql = "SELECT id FROM dirdelegate WHERE cresource=" + Config.GetFieldString(cresource) + " AND userid='" + UserID +"'";
   		rsTable=theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			retValue=true;
			rsTable.close();
		}
		theDAL.close();
		return retValue;
	}
	/**
	 * The entries come back as ACLEntry objects, not DelegateEntry. Users without a user_users row
	 * are left out by the join.
	 */
	public Vector ListAllEntry(String cresource)
	throws Exception
	{
		comDAL theDAL=new comDAL();
		strSql = "SELECT dirdelegate.*, user_users.department AS department," +
				" user_users.trueName AS trueName FROM dirdelegate,user_users " +
				"WHERE dirdelegate.UserID = user_users.UserName and dirdelegate.cresource=" + Config.GetFieldString(cresource)
				;
		rsTable=theDAL.DoSelect(strSql);
		Vector vEntry=new Vector();
		if (rsTable!=null)
		{
			// The do-while reads the current row first, so DoSelect must return a set already on
			// its first row, or null for none.
			do{
				ACLEntry aEntry=new ACLEntry();
				aEntry.userid=Config.DealNull(rsTable.getString("userid"));
				aEntry.TrueName=Config.DealNull(rsTable.getString("truename"));
				aEntry.Department=Config.DealNull(rsTable.getString("department"));

				vEntry.addElement(aEntry);
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vEntry;
	}

}
