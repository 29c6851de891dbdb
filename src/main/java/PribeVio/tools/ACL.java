/*
 * Keeps a per-resource list of user ids in table cms_acl. AddEntry inserts a (cresource, userid)
 * row only if none exists, DeleteEntry removes it, and HasEntry tests for it. ListAllEntry returns
 * ACLEntry objects carrying each user's name and department. Every call opens its own comDAL and
 * closes it before returning.
 */
package PribeVio.tools;

import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Vector;

public class ACL {
	private String strSql;
	private ResultSet rsTable;
	public void AddEntry(int cresource,String UserID)
	throws Exception
	{
		comDAL theDAL=new comDAL();
	   comIDManager objIDManager = new comIDManager();
	   
		// Doubling single quotes lets the id sit inside a quoted SQL literal, so O'Brien becomes
		// O''Brien; a null id throws here.
		UserID=UserID.replaceAll("'", "''");
			strSql = "SELECT ID FROM cms_acl WHERE cresource=" + cresource + " AND userid='" + UserID +"'";
   			rsTable=theDAL.DoSelect(strSql);
			// A null result means no row matched, so a fresh id is drawn for cms_acl and the row
			// is inserted; otherwise the found set is only closed.
			if (rsTable==null)
			{
				long newID=objIDManager.NewID("cms_acl");
				strSql = "INSERT INTO cms_acl (id,cresource,userid) VALUES ("+newID+","+cresource+",'" + UserID +"')";
   				theDAL.execCommand(strSql);
			}else{
				rsTable.close();
			}
			theDAL.close();
	}
	public void DeleteEntry(int cresource,String UserID)
	throws Exception
	{
		comDAL theDAL=new comDAL();
		
		UserID=UserID.replaceAll("'", "''");
			strSql = "DELETE FROM cms_acl WHERE cresource=" +cresource+" AND userid='" + UserID +"'";
   			theDAL.execCommand(strSql);
			theDAL.close();
	}
	public boolean HasEntry(int cresource,String UserID)
	throws Exception
	{
		comDAL theDAL=new comDAL();
		
		UserID=UserID.replaceAll("'", "''");
		boolean retValue=false;
		strSql = "SELECT id FROM cms_acl WHERE cresource=" + cresource + " AND userid='" + UserID +"'";
   		rsTable=theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{	retValue=true;
			rsTable.close();
		}
		theDAL.close();
		return retValue;
	}
	public Vector ListAllEntry(int cresource)
	throws Exception
	{
		comDAL theDAL=new comDAL();
		// This is an inner join on UserID = UserName, so entries with no user_users row are left
		// out.
		strSql = "SELECT cms_acl.*, user_users.department AS department, user_users.trueName AS trueName FROM cms_acl,user_users WHERE cms_acl.UserID = user_users.UserName AND cms_acl.cresource=" + cresource; 
		rsTable=theDAL.DoSelect(strSql);
		Vector vEntry=new Vector();
		if (rsTable!=null)
		{
			// The row is read before next() is called, so DoSelect must return a set already on
			// its first row, or null when nothing matched; null yields an empty Vector.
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
