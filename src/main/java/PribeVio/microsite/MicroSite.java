/*
 * Keeps one row of the microsite table in public fields and in step with both the database and the
 * site's folder. Load fills the fields from a row by id. Save trims the text fields, makes sure
 * the folder exists, then inserts or updates the row. Delete removes the row and empties the
 * folder. Publish hands each file under the folder to matching deploy tasks, then sets status to
 * 5.
 */
package PribeVio.microsite;

import PribeVio.db.comDAL;
import PribeVio.deploy.DeployTask;
import PribeVio.explorer.File;
import PribeVio.explorer.Folder;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MicroSite {
	
	private String strSql;
	private ResultSet rsTable;
	
	public int ID;
	public int ClusterID;
	public String SiteName;
	public String Directory;
	public String Author;
	public java.util.Date SubmitDate;
	public int Status;
	public java.util.Date PublishDate;
	public String URL;
	
	/**
	 * -1 marks an unsaved site; Save normally finds no row for id -1 and so inserts under a new
	 * id.
	 */
	public MicroSite(){
		ID = -1;
		ClusterID = -1;
		SiteName = "";
		Directory = "";
		Author = "";
		SubmitDate = new Date();
		Status = -1;
		PublishDate = new Date();
		URL = "";
	}
	
	public boolean Load(int pId) throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM microsite WHERE (id = " + pId + ")";
		rsTable = theDAL.DoSelect(strSql);
		// A null result is taken as no row. The DAL is closed before throwing so the connection is
		// released. The fields below are read without calling next(), so the result must already
		// stand on its first row.
		if (rsTable == null)
		{
			theDAL.close();
			throw new Exception("找不到指定的站点");
		}
		ID = rsTable.getInt("id");
		ClusterID = rsTable.getInt("clusterid");
		SiteName = Config.DealNull(rsTable.getString("sitename"));
		Directory = Config.DealNull(rsTable.getString("directory"));
		Author = Config.DealNull(rsTable.getString("author"));
		// Dates are stored as text and parsed with this pattern; text in any other shape makes
		// parse throw, leaving the earlier fields already overwritten.
		SubmitDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("submitdate"));
		Status = rsTable.getInt("status");
		PublishDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("publishdate"));
		URL = Config.DealNull(rsTable.getString("url"));
		rsTable.close();
		theDAL.close();
		return true;
	}

	public boolean Save() throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT id FROM microsite WHERE id= " + ID;
		// This lookup only chooses between INSERT and UPDATE; no row for the current ID means the
		// site is new.
		rsTable = theDAL.DoSelect(strSql);
		SiteName = SiteName.trim();
		Directory = Directory.trim();
		Author = Author.trim();
		URL = URL.trim();
		
		// The folder is made before the row is written, so a failure here leaves the database
		// unchanged.
		SiteFolder objVFS = new SiteFolder();
		if (!objVFS.FolderExists(this.Directory))
			objVFS.MakeFolderSure(this.Directory);
		
		if (rsTable == null)
		{
			comIDManager objIDManager = new comIDManager();
			// The new id is kept in ID, so later Delete or Publish calls reach the inserted row.
			ID = objIDManager.NewID("microsite");
			strSql = "INSERT INTO microsite (id,clusterid,sitename,directory,author,submitdate,status,publishdate,url) VALUES (" 
			+ ID + "," 
			+ ClusterID + "," 
			+ Config.GetFieldString(SiteName) + "," 
			+ Config.GetFieldString(Directory) + ","
			+ Config.GetFieldString(Author) + ","
			+ Config.GetFieldString(SubmitDate) + ","
			+ Status + ","
			+ Config.GetFieldString(PublishDate) + ","
			+ Config.GetFieldString(URL) + ")";
		}
		else
		{
			strSql = "UPDATE microsite SET sitename=" + Config.GetFieldString(SiteName)
			+ ",directory=" + Config.GetFieldString(Directory)
			+ ",author=" + Config.GetFieldString(Author)
			+ ",SubmitDate=" + Config.GetFieldString(SubmitDate)
			+ ",Status=" + Status
			+ ",publishdate=" + Config.GetFieldString(PublishDate)
			+ ",url=" + Config.GetFieldString(URL)
			+ " WHERE id=" + ID;
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close();
		
		return true;
	}
	
	public void Delete() throws Exception
	{
		comDAL theDAL = new comDAL();
		// The row goes first; after that only the subfolders and files inside Directory are
		// deleted, and Directory itself remains.
		strSql = "DELETE FROM microsite  WHERE id=" + this.ID;
		theDAL.execCommand(strSql);
		theDAL.close();

		//删除站点空间
		SiteFolder objSF = new SiteFolder();
		Folder objFolder = objSF.GetFolder(this.Directory);
		
		java.util.Vector subFolders = objFolder.SubFolder();
		Folder aFolder;
		int i;
		for (i = 0;i<subFolders.size();i++){
			aFolder = (Folder)(subFolders.get(i));
			aFolder.Delete();
		}
		java.util.Vector subFiles = objFolder.ListFile();
		File aFile;
		for (i = 0;i<subFiles.size();i++){
			aFile = (File)(subFiles.get(i));
			aFile.Delete();
		}
		
	}

	public void Publish() throws Exception
	{
		SiteFolder objSF = new SiteFolder();
		Folder objFolder = objSF.GetFolder(this.Directory);
		// Files are handed to deploy tasks before the status changes, so an exception there leaves
		// the status as it was.
		PublishThread(objFolder);

		//更新状态
		comDAL theDAL = new comDAL();
		strSql = "update microsite set status=5 WHERE id=" + this.ID;
		Status = 5;
		theDAL.execCommand(strSql);
		theDAL.close();
		
	}
	/**
	 * Walks depth first: every subfolder is handled before the files of this folder.
	 */
	public void PublishThread(Folder objFolder) throws Exception
	{
		java.util.Vector subFolders = objFolder.SubFolder();
		Folder aFolder;
		int i;

		for (i = 0;i<subFolders.size();i++){
			aFolder = (Folder)(subFolders.get(i));
			PublishThread(aFolder);
		}

		SiteFolder objVFS = new SiteFolder();
		DeployTask objDep = new DeployTask();
		
		java.util.Vector subFiles = objFolder.ListFile();
		File aFile;
		for (i = 0;i<subFiles.size();i++){
			aFile = (File)(subFiles.get(i));
			String phisicalpath = objVFS.URIMap(aFile.Name);
			// Every deploy task whose directory is a prefix of the file's physical path gets the
			// file; for /sites/a/x.html a task with directory /sites/ matches, since the test
			// becomes '/sites/a/x.html' LIKE '/sites/%'. Single quotes are doubled so the path
			// stays one SQL literal.
			java.util.Vector rsDep = objDep.Search("'" + phisicalpath.replaceAll("'","''") + "' LIKE directory || '%'");
			for (int j=0;j<rsDep.size();j++){
				objDep = (DeployTask)(rsDep.get(j));
				objDep.AddFileToUpdate(phisicalpath);
			}
		}
		
	}

}
