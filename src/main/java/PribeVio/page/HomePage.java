/*
 * Persists the pages of a site in the Page table and builds their published files. A HomePage
 * instance holds one page row in public fields. Load or ListAll fill these fields, Save writes
 * them back as an insert or an update keyed by ID, and Del removes the page together with its
 * columns, column contents, group ACL rows and HTML blocks. Columns and HTML blocks are read by
 * the page's ID, and the per-user variants keep only rows on which the user's groups hold a summed
 * reader, editor, reporter or publish right above zero. GeneratePage runs the template engine for
 * the page, writes the output into the site folder and clears the dirty flag. Queries run through
 * a comDAL created per call, while strSql and rsTable are instance fields that each call
 * overwrites.
 */
package PribeVio.page;

import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.template.TemplateSystem;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;
import PribeVio.user.GroupACL;

import java.sql.ResultSet;
import java.util.Vector;

public class HomePage
{
	/**
	 * Scratch query text and result set shared by the methods, so after a call they hold whatever
	 * that call last used.
	 */
	private String strSql;
	private ResultSet rsTable;
	public int ID;
	public String PageName = "";
	public String FileName = "";
	public String Template = "";
	public String UploadDirectory = ""; //上传文件目录
	/**
	 * Mirrors the page's dirty column; GeneratePage resets both this field and the stored column
	 * to false.
	 */
	public Boolean Dirty = new Boolean(false);
	public int SiteID; //所属站点 ID
	
	/**
	 * Always returns true: when no row matches, the fields keep their previous values.
	 */
	public boolean Load(int pId) throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM Page WHERE id=" + pId;
		rsTable = theDAL.DoSelect(strSql);
		// DoSelect is treated as returning null for no rows, or a set already on its first row, so
		// columns are read without calling next(); every loop below is do-while for the same
		// reason.
		if (rsTable != null) {
			ID = rsTable.getInt("id");
			PageName = Config.DealNull(rsTable.getString("pagename"));
			FileName = Config.DealNull(rsTable.getString("filename"));
			Template = Config.DealNull(rsTable.getString("template"));
			Dirty = new Boolean(rsTable.getBoolean("dirty"));
			UploadDirectory = Config.DealNull(rsTable.getString("uploaddirectory"));
			SiteID = rsTable.getInt("siteid");
			rsTable.close();
		}
		theDAL.close();
		return true;
	}
	public void Save() throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT id FROM Page WHERE id= " + ID;
		rsTable = theDAL.DoSelect(strSql);
		// No row with the current ID means the page is new, so it gets a freshly allocated ID
		// before the INSERT; otherwise the existing row is updated in place.
		if (rsTable == null)
		{
			comIDManager objIDManager = new comIDManager();
			ID = objIDManager.NewID("cms_channel");
			strSql = "INSERT INTO Page (id,PageName,FileName,template,dirty,siteid,uploaddirectory) VALUES ("
			+ ID + "," +
			Config.GetFieldString(PageName)
			+ "," + Config.GetFieldString(FileName)
			+ "," + Config.GetFieldString(Template)
			+ "," + Config.GetFieldString(Dirty)
			+ "," + SiteID
			+ "," + Config.GetFieldString(UploadDirectory)
			+ ")";
		}
		else
		{
			strSql = "UPDATE Page SET pagename=" + Config.GetFieldString(PageName)
			+ ",filename=" + Config.GetFieldString(FileName)
			+ ",template=" + Config.GetFieldString(Template)
			+ ",dirty=" + Config.GetFieldString(Dirty)
			+ ",siteid=" + SiteID
			+ ",uploaddirectory=" + Config.GetFieldString(UploadDirectory)
			+ " WHERE id=" + ID;
			// Only this branch has an open result set to close, since the insert branch is reached
			// when DoSelect returned null.
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close();
	}
	public void Del(int pId) throws Exception
	{
		// Load fills this instance's fields from the page before any rows are removed.
		if (this.Load(pId))
		{
			comDAL theDAL = new comDAL();
			// Column contents go before the columns because the subquery finds them through
			// PageColumn rows of this page.
			strSql = "DELETE FROM PageContent WHERE columnid IN (SELECT id FROM PageColumn WHERE Pageid="+ pId +")";
			theDAL.execCommand(strSql);
			strSql = "DELETE FROM PageColumn WHERE Pageid="+ pId;
			theDAL.execCommand(strSql);
			//delete acl entrys
			strSql = "Delete from groupacl where objecttype=2 and object=" + pId;
			theDAL.execCommand(strSql);
			
			strSql = "select id from htmlblock where pageid=" + pId;
			ResultSet rsTable = theDAL.DoSelect(strSql);
			// One HtmlBlock is reused for every row. A failed block load or delete is printed and
			// skipped, so the remaining blocks and the page row are still deleted.
			HtmlBlock objBlock = new HtmlBlock();
			if (rsTable != null)
			{
				do {
					try
					{
						objBlock.Load(rsTable.getInt("id"));
						objBlock.Delete();
					}
					catch(Exception e)
					{
						System.out.println(e.getMessage());
					}
				} while (rsTable.next());
				rsTable.close();
			}
			// 页面记录最后删除：删除Html块文件时要读取页面所属站点
			strSql = "DELETE FROM Page  WHERE id=" + pId;
			theDAL.execCommand(strSql);
			theDAL.close();
		}
		else
		{
			throw (new Exception("找不到指定的页面"));
		}
	}
	/**
	 * Returns an empty Vector when the table has no pages, never null.
	 */
	public Vector ListAll() throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM Page order by id";
		rsTable = theDAL.DoSelect(strSql);
		Vector vChannel = new Vector();
		if (rsTable != null) {
			do {
				HomePage objChannel = new HomePage();
				objChannel.ID = rsTable.getInt("id");
				objChannel.PageName = Config.DealNull(rsTable.getString("pagename"));
				objChannel.FileName = Config.DealNull(rsTable.getString("filename"));
				objChannel.Template = Config.DealNull(rsTable.getString("template"));
				objChannel.Dirty = new Boolean(rsTable.getBoolean("dirty"));
				objChannel.UploadDirectory = Config.DealNull(rsTable.getString("uploaddirectory"));
				objChannel.SiteID = rsTable.getInt("siteid");
				vChannel.addElement(objChannel);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vChannel;
	}
	public Vector MyListAll(String aUserName) throws Exception
	{
		comDAL theDAL = new comDAL();
		// Keeps only pages with a cms_ACL row whose cresource is the page ID and whose userid
		// equals the given user name.
		strSql = "SELECT * FROM Page where EXISTS (SELECT id From cms_ACL WHERE cresource = page.id AND  userid = "
		+ Config.GetFieldString(aUserName) + ")"
		+ " order by id";
		rsTable = theDAL.DoSelect(strSql);
		Vector vChannel = new Vector();
		if (rsTable != null) {
			do {
				HomePage objChannel = new HomePage();
				objChannel.ID = rsTable.getInt("id");
				objChannel.PageName = Config.DealNull(rsTable.getString("pagename"));
				objChannel.FileName = Config.DealNull(rsTable.getString("filename"));
				objChannel.Template = Config.DealNull(rsTable.getString("template"));
				objChannel.Dirty = new Boolean(rsTable.getBoolean("dirty"));
				objChannel.UploadDirectory = Config.DealNull(rsTable.getString("uploaddirectory"));
				objChannel.SiteID = rsTable.getInt("siteid");
				vChannel.addElement(objChannel);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vChannel;
	}
	public Vector Columns() throws Exception
	{
		comDAL theDAL = new comDAL();
		// Reads the full column row, including Template and FileName, which MyColumns and
		// GetColumn leave unset.
		strSql = "SELECT * FROM PageColumn WHERE Pageid=" + ID + " ORDER BY id";
		rsTable = theDAL.DoSelect(strSql);
		Vector vChannel = new Vector();
		if (rsTable != null) {
			do {
				PageColumn objChannel = new PageColumn();
				objChannel.ID = rsTable.getInt("id");
				objChannel.ColumnName = Config.DealNull(rsTable.getString("columnname"));
				objChannel.Lines = rsTable.getInt("lines");
				objChannel.MaxTitleSize = rsTable.getInt("maxtitlesize");
				objChannel.PageID = rsTable.getInt("pageid");
				objChannel.sChannel = new Boolean(rsTable.getBoolean("sChannel"));
				objChannel.sChannelURL = new Boolean(rsTable.getBoolean("schannelurl"));
				objChannel.sTitle = new Boolean(rsTable.getBoolean("stitle"));
				objChannel.sURL = new Boolean(rsTable.getBoolean("surl"));
				objChannel.sSummary = new Boolean(rsTable.getBoolean("ssummary"));
				objChannel.sPic = new Boolean(rsTable.getBoolean("spic"));
				objChannel.sPublishDate = new Boolean(rsTable.getBoolean("spublishdate"));
				objChannel.Prompt = Config.DealNull(rsTable.getString("prompt"));
				objChannel.UploadDir = Config.DealNull(rsTable.getString("UploadDir"));
				objChannel.EditStyle = Config.DealNull(rsTable.getString("editstyle"));
				objChannel.Template = Config.DealNull(rsTable.getString("TEMPLATE"));
				objChannel.FileName = Config.DealNull(rsTable.getString("FILENAME"));
				vChannel.addElement(objChannel);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vChannel;
	}
	public Vector MyColumns(int aUserID) throws Exception
	{
		comDAL theDAL = new comDAL();
		// The inner SUM adds the four right flags over the user's groups for each column. For
		// example, with groups 3 and 5 where group 3 has reader=1 and group 5 has all zeros, the
		// sum is 1 and the column is kept. A column with no matching ACL rows gets a NULL sum, and
		// NULL>0 is not true, so that column is dropped.
		strSql = "select * from "
		+ "(SELECT PageColumn.*,"
		+ "(SELECT SUM(reader+editor+reporter+publish) FROM GroupACL "
		+ "WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = " + aUserID + ")) AND (objecttype = 2) AND (object = PageColumn.id)) as opacl "
		+ "FROM PageColumn WHERE (Pageid=" + ID + ")) tab1 where tab1.opacl>0 ORDER BY id";
		rsTable = theDAL.DoSelect(strSql);
		Vector vChannel = new Vector();
		if (rsTable != null) {
			do {
				PageColumn objChannel = new PageColumn();
				objChannel.ID = rsTable.getInt("id");
				objChannel.ColumnName = Config.DealNull(rsTable.getString("columnname"));
				objChannel.Lines = rsTable.getInt("lines");
				objChannel.MaxTitleSize = rsTable.getInt("maxtitlesize");
				objChannel.PageID = rsTable.getInt("pageid");
				objChannel.sChannel = new Boolean(rsTable.getBoolean("sChannel"));
				objChannel.sChannelURL = new Boolean(rsTable.getBoolean("schannelurl"));
				objChannel.sTitle = new Boolean(rsTable.getBoolean("stitle"));
				objChannel.sURL = new Boolean(rsTable.getBoolean("surl"));
				objChannel.sSummary = new Boolean(rsTable.getBoolean("ssummary"));
				objChannel.sPic = new Boolean(rsTable.getBoolean("spic"));
				objChannel.sPublishDate = new Boolean(rsTable.getBoolean("spublishdate"));
				objChannel.Prompt = Config.DealNull(rsTable.getString("prompt"));
				objChannel.UploadDir = Config.DealNull(rsTable.getString("UploadDir"));
				objChannel.EditStyle = Config.DealNull(rsTable.getString("editstyle"));
				vChannel.addElement(objChannel);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vChannel;
	}
	public PageColumn GetColumn(String cName) throws Exception
	{
		comDAL theDAL = new comDAL();
		// Returns null when no column of this page has that name; if several match, only the first
		// row is mapped.
		strSql = "SELECT * FROM PageColumn WHERE pageid=" + ID + " AND ColumnName=" + Config.GetFieldString(cName);
		rsTable = theDAL.DoSelect(strSql);
		PageColumn objChannel = null;
		if (rsTable != null) {
			objChannel = new PageColumn();
			objChannel.ID = rsTable.getInt("id");
			objChannel.ColumnName = Config.DealNull(rsTable.getString("columnname"));
			objChannel.Lines = rsTable.getInt("lines");
			objChannel.MaxTitleSize = rsTable.getInt("maxtitlesize");
			objChannel.PageID = rsTable.getInt("pageid");
			objChannel.sChannel = new Boolean(rsTable.getBoolean("sChannel"));
			objChannel.sChannelURL = new Boolean(rsTable.getBoolean("schannelurl"));
			objChannel.sTitle = new Boolean(rsTable.getBoolean("stitle"));
			objChannel.sURL = new Boolean(rsTable.getBoolean("surl"));
			objChannel.sSummary = new Boolean(rsTable.getBoolean("ssummary"));
			objChannel.sPic = new Boolean(rsTable.getBoolean("spic"));
			objChannel.sPublishDate = new Boolean(rsTable.getBoolean("spublishdate"));
			objChannel.Prompt = Config.DealNull(rsTable.getString("prompt"));
			objChannel.UploadDir = Config.DealNull(rsTable.getString("UploadDir"));
			objChannel.EditStyle = Config.DealNull(rsTable.getString("editstyle"));
			rsTable.close();
		}
		theDAL.close();
		return objChannel;
	}
	public String GetFileType(String FileName)
	{
		// Uses the last dot in the whole string, so "a/b.tar.gz" gives "gz", "readme" gives "",
		// and a dot in a folder name counts as well.
		int pos = FileName.lastIndexOf(".");
		if (pos >= 0)
		{
			return FileName.substring(pos + 1);
		}
		return ("");
	}
	/**
	 * For example ("index.html",3) gives "index_3.html", and ("index",2) gives "index_2." because
	 * the dot is appended even when the extension is empty.
	 */
	public String MakeFileName(String oldfn,int num)
	{
		//format: oldname.ext -> oldname_(num).ext
		if (num == 1)
		{
			return(oldfn);
		}
		String ext = GetFileType(oldfn);
		String Name = "";
		if (ext.equals(""))
		{
			Name = oldfn;
		}
		else
		{
			Name = oldfn.substring(0,oldfn.length() - ext.length() - 1);
		}
		Name = Name + "_" + num + "." + ext;
		return(Name);
	}
	public String GeneratePage() throws Exception
	{
		 
		comDAL theDAL = new comDAL();
		SiteFolder objVFS = new SiteFolder();
		StringBuffer retStr = new StringBuffer();
		StringBuffer Result = new StringBuffer();
		
		
		// The trimmed values are stored back into the fields. A page missing either a file name or
		// a template produces nothing and keeps its dirty flag.
		FileName=FileName.trim();
		Template=Template.trim();
		if (FileName.equals("")) {
			return("");
		}
		if (Template.equals("")) {
			return("");
		}
	
		// Both paths are rooted in the site folder: SiteID 4 with FileName "/news/index.html"
		// gives "/site4/news/index.html".
		String uri = "/site"+SiteID+FileName;
		String template = "/site"+SiteID+Template;
		String pageFileName = "";
		//////////////////////////
	    //调用模板引擎生成页面
		/////////////////////////
		
		TemplateSystem objTemplate = new TemplateSystem();
		objTemplate.CurrentSite = SiteID;
		// The engine needs the current site and this page loaded before Execute, which renders the
		// template at the site-rooted path.
		objTemplate.CurrentSiteObject.Load(SiteID);
		objTemplate.CurrentPage.Load(ID);
		Result.append(objTemplate.Execute(template));
		 
		//////////////////////////////////////////////////////////////////////////////
		//////////////////页面已经生成，存入到变量Result中////////////////////////////
		//////////////////////////////////////////////////////////////////////////////

		pageFileName = MakeFileName(uri,1);
		
		// Backslashes from the folder path are turned into forward slashes before the folder is
		// ensured, so the create or open below has a directory to work in.
		objVFS.MakeFolderSure(objVFS.GetFilePath(uri).replaceAll("\\\\", "/"));
	    File objFile; 
	      		

		if(!objVFS.FileExists(uri))
		{
			objFile=objVFS.CreateFile(objVFS.GetFilePath(uri).replaceAll("\\\\", "/"),objVFS.GetFileName(uri));
			// retStr collects an HTML log line per file, "CreateFile:" or "OverWrite:" followed by
			// the uri, and is the method's return value.
			retStr.append("CreateFile:").append(uri).append("<br>");
		}
		else
		{
			objFile=objVFS.GetFile(uri);
			retStr.append("OverWrite:").append(uri).append("<br>");
		}
		
		String FileType="";
 
		FileType = GetFileType(pageFileName);
		if (FileType.equalsIgnoreCase("htm") || FileType.equalsIgnoreCase("html") || FileType.equalsIgnoreCase("shtml"))
		{
			if (Config.WaterMark.equalsIgnoreCase("PribeVio"))
			{
			}
		}
		// The rendered text replaces the file's whole content, and the save passes the file's
		// current lock holder.
		objFile.SetContent(Result.toString());
		objFile.Title = PageName;
		objFile.Save(objFile.Locked_By);
		Dirty = new Boolean(false);
		//set dirty to 0
		theDAL.execCommand("update Page set dirty=0 where id=" + ID);
		theDAL.close();
		return(retStr.toString());
	}
	
	public void AddACLEntry(String UserID) throws Exception {
		ACL objACL = new ACL();
		// A negative ID means the page has no usable row, so no ACL entry is added; DeleteACLEntry
		// uses the same guard.
		if (ID < 0) return;
		objACL.AddEntry(ID,UserID);
	}
	
	public void DeleteACLEntry(String UserID) throws Exception {
		ACL objACL = new ACL();
		if (ID < 0) return;
		objACL.DeleteEntry(ID,UserID);
	}
	
	public void ClearACLEntry() throws Exception {
		comDAL theDAL = new comDAL();
		// Unlike the add and delete methods, this runs with no ID check and removes every user
		// entry for the page.
		strSql = "DELETE FROM cms_acl WHERE cresource=" + ID;
		theDAL.execCommand(strSql);
		theDAL.close();
	}
	/**
	 * 应用权限到子元素
	 * @throws Exception
	 */
	public void ApplyACLToChild() throws Exception {
		GroupACL objACL = new GroupACL();
		//update column privileges
		Vector colChild = Columns();
		PageColumn aChannel = null;
		int vsize = 0;
		vsize = colChild.size();
		for (int i = 0;i < vsize;i++) {
			aChannel = (PageColumn)colChild.get(i);
			// Each column receives the page's group ACL through ApplyEntry with object type 2, the
			// page ID and the child ID.
			objACL.ApplyEntry(2,ID,aChannel.ID);
		}
		//update html block privileges
		Vector colBlock = this.AllHtmlBlock();
		HtmlBlock objBlock = null;
		// AllHtmlBlock returns null when the page has no blocks, while Columns returns an empty
		// Vector, hence the null check only here.
		vsize = (colBlock == null) ? 0 : colBlock.size();
		for (int j = 0;j < vsize;j++) {
			objBlock = (HtmlBlock)colBlock.get(j);
			objACL.ApplyEntry(2,ID,objBlock.ID);
		}
		objACL = null;
		objBlock = null;
	}
	/**
	 * 返回该页面生成的所有html块
	 */
	public Vector AllHtmlBlock() throws Exception{
		// Stays null when no blocks exist. Blocks come newest ID first, and PageID is taken from
		// this page rather than from the row.
		Vector vh = null;
		comDAL theDAL = new comDAL();
		String strSql = "select * from htmlblock where pageid=" + this.ID + " order by id desc";
		ResultSet rsTable = theDAL.DoSelect(strSql);
		HtmlBlock objBlock = null;
		if (rsTable != null)
		{
			vh = new Vector();
			do {
				objBlock = new HtmlBlock();
				objBlock.ID = rsTable.getInt("id");
				objBlock.Name = Config.DealNull(rsTable.getString("name"));
				objBlock.FileName = Config.DealNull(rsTable.getString("filename"));
				objBlock.ClassName = Config.DealNull(rsTable.getString("classname"));
				objBlock.Editor = Config.DealNull(rsTable.getString("editor"));
				objBlock.PageID = this.ID;
				objBlock.Status = rsTable.getInt("status");
				vh.addElement(objBlock);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vh;
	}
	//get my all htmlblock
	public Vector AllMyHtmlBlock(int uid) throws Exception{
		Vector vh = null;
		comDAL theDAL = new comDAL();
		// Uses the same group-rights filter as MyColumns, applied to HTML blocks of this page,
		// keeping descending ID order.
		String strSql = "select * from "
		+ "(SELECT *,"
		+ "(SELECT SUM(reader+editor+reporter+publish) FROM GroupACL "
		+ "WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = " + uid + ")) AND (objecttype = 2) AND (object = htmlblock.id)) as opacl "
		+ "FROM htmlblock WHERE (Pageid=" + this.ID + ")) tab1 where tab1.opacl>0 ORDER BY id desc";
		ResultSet rsTable = theDAL.DoSelect(strSql);
		HtmlBlock objBlock = null;
		if (rsTable != null)
		{
			vh = new Vector();
			do {
				objBlock = new HtmlBlock();
				objBlock.ID = rsTable.getInt("id");
				objBlock.Name = Config.DealNull(rsTable.getString("name"));
				objBlock.FileName = Config.DealNull(rsTable.getString("filename"));
				objBlock.ClassName = Config.DealNull(rsTable.getString("classname"));
				objBlock.Editor = Config.DealNull(rsTable.getString("editor"));
				objBlock.PageID = this.ID;
				objBlock.Status = rsTable.getInt("status");
				vh.addElement(objBlock);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vh;
	}
	/**
	 * 新建一个html块
	 */
	public HtmlBlock CreateNewHtmlBlock(String name,String filename,String classname) throws Exception {
		HtmlBlock objBlock = new HtmlBlock();
		objBlock.Name = name;
		objBlock.FileName = filename;
		objBlock.ClassName = classname;
		objBlock.PageID = this.ID;
		// A new block starts with no editor and status 0 before Save stores it.
		objBlock.Editor = "";
		objBlock.Status = 0;
		objBlock.Save();
		return objBlock;
	}
	/**
	 * 删除一个html块
	 */
	public void DeleteHtmlBlock(int bid) throws Exception {
		HtmlBlock objBlock = new HtmlBlock();
		objBlock.Load(bid);
		// Only Delete failures are rewrapped with a message prefix; a failure in Load above
		// propagates unchanged.
		try {
			objBlock.Delete();
		}
		catch (Exception e) {
			throw (new Exception("删除Html块出错：" + e.getMessage()));
		}
	}
}
