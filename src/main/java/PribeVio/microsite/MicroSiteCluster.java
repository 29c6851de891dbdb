/*
 * Maps rows of the micrositecluster table onto public fields and links each cluster to its
 * microsite rows and its cms_acl entries. Load and Save follow the same find-then-insert-or-update
 * pattern as a single site. ListAll returns every cluster. MyListAll returns only clusters the
 * given user has an ACL entry for. ListSite builds a MicroSite for each row whose clusterid equals
 * this ID. Delete cascades to the ACL rows and to every listed site.
 */
package PribeVio.microsite;

import PribeVio.db.comDAL;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;

public class MicroSiteCluster {
	/**
	 * Scratch query and result reused by each method; every call overwrites them, so nothing
	 * carries over between calls.
	 */
	private String strSql;
	private ResultSet rsTable;

	public int ID;
	public String ClusterName;
	public String Directory;

	/**
	 * -1 marks an unsaved cluster; the AddACLEntry and DeleteACLEntry helpers do nothing while it
	 * holds.
	 */
	public MicroSiteCluster()
	{
		ID = -1;
		ClusterName = "";
		Directory = "";
	}
	
	public boolean Load(int pId) throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM micrositecluster WHERE id = " + pId;
		rsTable = theDAL.DoSelect(strSql);
		// Null means no row; the DAL is closed before throwing so the connection is released.
		if (rsTable == null)
		{
			theDAL.close();
			throw new Exception("找不到指定的群");
		}
		ID = rsTable.getInt("id");
		ClusterName = Config.DealNull(rsTable.getString("clustername"));
		Directory = Config.DealNull(rsTable.getString("directory"));
		rsTable.close();
		theDAL.close();
		return true;
	}

	public boolean Save() throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT id FROM micrositecluster WHERE id= " + ID;
		rsTable = theDAL.DoSelect(strSql);
		ClusterName = ClusterName.trim();
		Directory = Directory.trim();
		
		// No row for the current ID means a new cluster: an id is drawn and kept in ID before the
		// INSERT.
		if (rsTable == null)
		{
			comIDManager objIDManager = new comIDManager();
			ID = objIDManager.NewID("cms_channel");
			strSql = "INSERT INTO micrositecluster (id,clustername,directory) VALUES (" + ID + "," + Config.GetFieldString(ClusterName) + "," + Config.GetFieldString(Directory) + ")";
		}
		else
		{
			strSql = "UPDATE micrositecluster SET clustername=" + Config.GetFieldString(ClusterName)+",directory="+Config.GetFieldString(Directory)+" WHERE id=" + ID;
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close();
		return true;
	}
	
	public void Delete() throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "DELETE FROM micrositecluster  WHERE id=" + this.ID;
		theDAL.execCommand(strSql);
		// ACL rows use cresource for the cluster id, so this removes every user's access to the
		// cluster.
		strSql = "DELETE FROM cms_acl WHERE cresource=" + ID;
		theDAL.execCommand(strSql);
		
		//删除所属的站点
		java.util.Vector vSite = ListSite();
		for (int i=0;i<vSite.size();i++){
			MicroSite aSite = (MicroSite)vSite.get(i);
			aSite.Delete();
		}
		
		theDAL.close();
	}
	
	public java.util.Vector ListAll() throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM micrositecluster order by id";
		rsTable = theDAL.DoSelect(strSql);
		java.util.Vector vChannel = new java.util.Vector();
		if (rsTable != null)
		{
			// do-while because a non-null result already stands on its first row; a null result
			// leaves the Vector empty.
			do
			{
				MicroSiteCluster objChannel = new MicroSiteCluster();
				objChannel.ID = rsTable.getInt("id");
				objChannel.ClusterName = Config.DealNull(rsTable.getString("clustername"));
				objChannel.Directory = Config.DealNull(rsTable.getString("directory"));
				vChannel.addElement(objChannel);
			}while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vChannel;
	}

	public java.util.Vector MyListAll(String aUserID) throws Exception
	{
		comDAL theDAL = new comDAL();
		// EXISTS keeps a cluster only if some cms_ACL row has cresource equal to its id and userid
		// equal to the given user; a user with one entry for cresource 3 gets just cluster 3.
		strSql = "SELECT * FROM micrositecluster WHERE EXISTS (SELECT id From cms_ACL WHERE cresource = micrositecluster.id AND userid =" + Config.GetFieldString(aUserID) + ") order by id";
		rsTable = theDAL.DoSelect(strSql);
		java.util.Vector vChannel = new java.util.Vector();
		if (rsTable != null)
		{
			do
			{
				MicroSiteCluster objChannel = new MicroSiteCluster();
				objChannel.ID = rsTable.getInt("id");
				objChannel.ClusterName = Config.DealNull(rsTable.getString("clustername"));
				objChannel.Directory = Config.DealNull(rsTable.getString("directory"));
				vChannel.addElement(objChannel);
			}while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vChannel;
	}
	
	
	public java.util.Vector ListSite() throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM microsite where clusterid=" + ID + " order by id";
		rsTable = theDAL.DoSelect(strSql);
		java.util.Vector vChannel = new java.util.Vector();
		if (rsTable != null)
		{
			do
			{
				MicroSite objChannel = new MicroSite();
				objChannel.ID = rsTable.getInt("id");
				objChannel.SiteName = Config.DealNull(rsTable.getString("sitename"));
				objChannel.Directory = Config.DealNull(rsTable.getString("directory"));
				objChannel.Author = Config.DealNull(rsTable.getString("author"));
				// Dates are parsed from text as in MicroSite.Load; one badly formed value makes
				// the whole listing throw.
				objChannel.SubmitDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("submitdate"));
				objChannel.Status = rsTable.getInt("status");
				objChannel.PublishDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("publishdate"));
				objChannel.URL = Config.DealNull(rsTable.getString("url"));
				vChannel.addElement(objChannel);
			}while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vChannel;
	}
	
	public void AddACLEntry(String UserID) throws Exception
	{
		ACL objACL = new ACL();
		// Without a saved id there is no resource to grant, so nothing is added.
		if (ID < 0)
			return;
		objACL.AddEntry(ID,UserID);
	}
	
	public void DeleteACLEntry(String UserID) throws Exception
	{
		ACL objACL = new ACL();
		if (ID < 0)
			return;
		objACL.DeleteEntry(ID,UserID);
	}
	
	public void ClearACLEntry() throws Exception
	{
		comDAL theDAL = new comDAL();
		// Removes the entries of all users for this cluster at once, whereas DeleteACLEntry
		// removes a single user's entry.
		strSql = "DELETE FROM cms_acl WHERE cresource=" + ID;
		theDAL.execCommand(strSql);
		theDAL.close();
	}
	
}
