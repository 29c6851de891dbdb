/*
 * Stores, loads and maintains one column of a subject in the subjectcolumn table, and renders that
 * column's index page for a given subject. Every database method opens its own comDAL and closes
 * it before returning, but all of them share the strSql and rsTable fields as scratch space, so
 * those fields only hold the last query run. Save decides between INSERT and UPDATE by looking up
 * the current ID. GenerateIndex reads the subject, its subject type and its channel, fills the
 * TemplateSystem context, runs the index template and writes the output into the site's virtual
 * file system.
 */
package PribeVio.subject;

import PribeVio.channel.Channel;
import PribeVio.channel.ChannelManager;
import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.tdl.Document;
import PribeVio.tdl.Link;
import PribeVio.tdl.comTOC;
import PribeVio.template.TemplateSystem;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.Schema;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Pattern;

public class SubjectColumn {
	private String strSql;
	private java.sql.ResultSet rsTable;
	/**
	 * -1 until Load or Save assigns a real id; the ACL methods use a negative ID to mean the
	 * column has not been stored yet and do nothing.
	 */
	public int ID = -1;
	public String ColumnName = "";
	public String ColumnAlias = "";
	public String Directory = "";
	public String ContentTemplate = "";
	public String ContentNameMethod = "";
	public String IndexTemplate = "";
	public String IndexNameMethod = "";
	public String UploadDir = "";
	public int OrderNum = 0;
	public int SubjectTypeID = 0;
	
	/**
	 * Created lazily by GenerateIndex if unset, so a caller can inject a preconfigured
	 * TemplateSystem before generating.
	 */
	public TemplateSystem objTemplate;
	
	public Schema ColumnSchema() throws Exception{
		Schema objSchema = new Schema();
		objSchema.Load(this.ID);
		return objSchema;
	}
	
	public boolean Load(int pId) throws Exception{
		comDAL theDAL = new comDAL();
		// Like every query here, the row is read without calling next(), and null is treated as
		// "no row", so DoSelect is relied on to return a result set already on its first row, or
		// null when empty.
		this.strSql = "SELECT * FROM subjectcolumn WHERE id = " + pId;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null) {
			theDAL.close();
			throw new Exception("找不到指定的栏目");
		}

		this.ID = rsTable.getInt("id");
		// DealNull is applied to every string column so the public fields stay non-null, which the
		// equals("") checks in Save and GenerateIndex depend on.
		this.ColumnName = Config.DealNull(rsTable.getString("columnname"));
		this.ColumnAlias = Config.DealNull(rsTable.getString("columnalias"));
		this.Directory = Config.DealNull(rsTable.getString("directory"));
		this.ContentTemplate = Config.DealNull(rsTable.getString("contenttemplate"));
		this.ContentNameMethod = Config.DealNull(rsTable.getString("contentnamemethod"));
		this.IndexTemplate = Config.DealNull(rsTable.getString("indexTemplate"));
		this.IndexNameMethod = Config.DealNull(rsTable.getString("indexnamemethod"));
		this.UploadDir = Config.DealNull(rsTable.getString("uploaddir"));
		this.SubjectTypeID = rsTable.getInt("subjecttypeid");
		this.OrderNum = rsTable.getInt("ordernum");

		rsTable.close();
		theDAL.close();
		return true;
	}

	public boolean Save() throws Exception {
		comDAL theDAL = new comDAL();
		this.strSql = "SELECT id FROM subjectcolumn WHERE id= " + this.ID;
		rsTable = theDAL.DoSelect(strSql);
		// An empty alias falls back to the column name before either statement is built, so both
		// INSERT and UPDATE store a non-empty alias when a name is set.
		if (this.ColumnAlias.equals(""))
			this.ColumnAlias = this.ColumnName;
		if (rsTable == null) {
			comIDManager objIDManager = new comIDManager();
			// New ids come from the shared "cms_channel" sequence of comIDManager, and the chosen
			// id is written back to this.ID so later calls act on the new row.
			this.ID = objIDManager.NewID("cms_channel");
			this.strSql = "INSERT INTO subjectcolumn (id,columnname,columnalias,directory,contenttemplate,contentnamemethod,indextemplate,indexnamemethod,uploaddir,subjecttypeid,ordernum) VALUES ("
					+ this.ID + "," + Config.GetFieldString(this.ColumnName)
					+ "," + Config.GetFieldString(this.ColumnAlias) + ","
					+ Config.GetFieldString(this.Directory) + ","
					+ Config.GetFieldString(this.ContentTemplate) + ","
					+ Config.GetFieldString(this.ContentNameMethod) + ","
					+ Config.GetFieldString(this.IndexTemplate) + ","
					+ Config.GetFieldString(this.IndexNameMethod) + ","
					+ Config.GetFieldString(this.UploadDir) + "," 
					+ this.SubjectTypeID + "," 
					+ this.OrderNum 
					+ ")";
		} else {
			// OrderNum is not part of the UPDATE; after insertion it changes only through MoveUp
			// and MoveDown.
			this.strSql = "UPDATE subjectcolumn SET columnname="
					+ Config.GetFieldString(this.ColumnName) + ","
					+ "columnalias=" + Config.GetFieldString(this.ColumnAlias)
					+ "," + "Directory=" + Config.GetFieldString(this.Directory)
					+ "," + "contenttemplate="
					+ Config.GetFieldString(this.ContentTemplate) + ","
					+ "contentnamemethod="
					+ Config.GetFieldString(this.ContentNameMethod) + ","
					+ "indextemplate="
					+ Config.GetFieldString(this.IndexTemplate) + ","
					+ "indexnamemethod="
					+ Config.GetFieldString(this.IndexNameMethod) + ","
					+ "uploaddir=" 
					+ Config.GetFieldString(this.UploadDir) + ","
					+ "subjecttypeid="
					+ this.SubjectTypeID + " WHERE id="
					+ this.ID;
			// Only this branch closes the result set, because in the INSERT branch rsTable is
			// null.
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close();
		return true;
	}
	
	public void Del(int pId) throws Exception {
		// Load throws when the id does not exist, and on success it overwrites this object's
		// fields with the row about to be deleted.
		if (Load(pId)) {
			comDAL theDAL = new comDAL();
			strSql = "DELETE FROM subjectcolumn  WHERE id=" + pId;
			theDAL.execCommand(strSql);
			// Rows that depend on the column's content are removed first, because their subqueries
			// select from cms_content, which is emptied only afterwards.
			strSql = "DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM cms_content WHERE columnid="
					+ pId + ")";
			theDAL.execCommand(strSql);
			strSql = "DELETE FROM contentProperty WHERE contentid IN (SELECT ID from cms_content WHERE columnid="
					+ pId + ")";
			theDAL.execCommand(strSql);
			strSql = "DELETE FROM SearchMetadata WHERE contentid IN (SELECT ID from cms_content WHERE columnid="
					+ pId + ")";
			theDAL.execCommand(strSql);
			strSql = "DELETE FROM cms_content WHERE columnid=" + pId;
			theDAL.execCommand(strSql);
			strSql = "DELETE FROM ChannelSchema WHERE Channelid=" + pId;
			theDAL.execCommand(strSql);
			strSql = "DELETE FROM cms_attach WHERE columnid=" + pId;
			theDAL.execCommand(strSql);
			strSql = "DELETE FROM cms_acl WHERE cresource=" + pId;
			theDAL.execCommand(strSql);
			strSql = "DELETE FROM delegate WHERE cresource=" + pId;
			theDAL.execCommand(strSql);
			theDAL.close();
		} else {
			throw new Exception("找不到指定的频道");
		}
		return;
	}
	
	public int ContentCount(int clid) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT count(id) as contentcount FROM cms_content WHERE issueid="
				+ clid + " AND columnid=" + this.ID;
		rsTable = theDAL.DoSelect(strSql);
		int retValue=rsTable.getInt("contentcount");
		rsTable.close();
		theDAL.close();
		return retValue;
	}
	
	public int NewContentCount(int clid) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT count(id) as contentcount FROM cms_content WHERE issueid="
				+ clid + " AND columnid=" + this.ID + " AND status<3";
		rsTable = theDAL.DoSelect(strSql);
		int retValue=rsTable.getInt("contentcount");
		rsTable.close();
		theDAL.close();
		return retValue;
	}
	
	public String GenerateIndex(int sid) throws Exception{
		if (objTemplate == null)
			objTemplate = new TemplateSystem();
		comDAL theDAL = new comDAL();
		String uri = "";
		File objFile;
		SiteFolder objVFS = new SiteFolder();
		String pageFileName = "";
		String Result = "";
		
		Subject objSubject = new Subject();
		objSubject.Load(sid);
		int siteid = -1;
		SubjectType objST = new SubjectType();
		// The site id comes from the subject's type, not from the column, and prefixes every path
		// built below as "/site" + siteid.
		objST.Load(objSubject.SubjectTypeID);
		siteid = objST.SiteID;
		
		StringBuffer buf =new  StringBuffer();
		String retValue = "";
		buf.append("Subject:").append(objSubject.Title).append("，ColumnName:")
			.append(this.ColumnName).append("<br>");
		
		//检查是否可以生成首页
		if (this.IndexTemplate.equals("")) {
			theDAL.close();
			return "尚未设置目录页模板！";
		}
		if (this.IndexNameMethod.equals("")) {
			theDAL.close();
			return "尚未设置目录页文件！";
		}
		if (this.Directory.equals("")) {
			theDAL.close();
			return "尚未设置存放路径！";
		}
		
		Calendar cNow=Calendar.getInstance();
		cNow.setTime(objSubject.PublishDate);

		String strRule = this.IndexNameMethod;
		Pattern strReg = Pattern.compile("\\{@sid\\}",Pattern.CASE_INSENSITIVE);
		// Case-insensitive replacement of {@sid} by the subject id: with IndexNameMethod
		// "index_{@SID}.html", sid 12, siteid 3 and Directory "/topic/", uri becomes
		// "/site3/topic/index_12.html".
		strRule = strReg.matcher(strRule).replaceAll(sid+"");

		uri = "/site" + siteid + this.Directory + strRule;
		pageFileName = uri;
		
		//获取栏目结构+名称
		String ChannelPath;
		Channel objColumn;
		ChannelManager objChannelManager = new ChannelManager();
		objColumn = new Channel();
		objColumn.Load(objSubject.columnid);
		ChannelPath = objChannelManager.GetPath(objSubject.columnid);
		
		objTemplate.CurrentSite = siteid;
		objTemplate.CurrentColumn.Init(objSubject.columnid);
		objTemplate.CurrentColumn.Name = objColumn.Name;
		objTemplate.CurrentColumn.Path = ChannelPath;
		objTemplate.CurrentColumn.Alias = objColumn.Alias;
		objTemplate.CurrentColumn.CoverPage = "/site" + siteid
				+ objColumn.HomePage;
		objTemplate.CurrentColumn.ListPage = "/site" + siteid
				+ objColumn.IndexPath;
		objTemplate.CurrentSubject = objSubject.Fields();
		objTemplate.CurrentSiteObject.Load(objST.SiteID);
		// Only content with status 4 or 5 for this column and subject is listed, pinned items
		// first and then by descending usn.
		strSql = "SELECT id,url, title,author, submitdate,publishdate FROM  cms_content WHERE  (cms_content.Columnid = "
				+ this.ID
				+ ") AND cms_content.issueid="
				+ sid
				+ " AND (cms_content.status in (4,5))"
				+ " ORDER BY cms_content.puttop DESC,cms_content.usn DESC";
		rsTable = theDAL.DoSelect(strSql);
		
		Link objLink;
		objTemplate.CurrentSubjectColumn.TOC = new comTOC();
		// The index is always produced as a single page whose only TOC page entry points back at
		// uri.
		objTemplate.CurrentSubjectColumn.TOC.Pages = 1; // 一页
		objLink = new Link();
		objLink.Title = ColumnName;
		objLink.Url = uri;
		objTemplate.CurrentSubjectColumn.TOC.AllPages.addElement(objLink);
		
		objTemplate.CurrentSubjectColumn.Init(this.ID);
		objTemplate.CurrentDocument = new Document();
		objTemplate.CurrentDocument.Add("title", ColumnName);
		objTemplate.CurrentSubjectColumn.Name = this.ColumnName;
		objTemplate.CurrentSubjectColumn.Alias = this.ColumnAlias;
		objTemplate.CurrentSubjectColumn.IndexPage = uri;
		objTemplate.CurrentColumn.TOC.AllLinks = new Vector();
		if (rsTable != null) {
			do {
				objLink = new Link();
				// Rows with an empty url are skipped, so they never appear as links in the
				// rendered index.
				if (!Config.DealNull(rsTable.getString("url")).equals("")) {
					objLink.Contentid= rsTable.getInt("id");
					objLink.Url = Config.DealNull(rsTable.getString("url"));
					objLink.Title = Config.DealNull(rsTable.getString("title"));
					objLink.Author = Config
							.DealNull(rsTable.getString("author"));
					// Dates must be stored as text in yyyy-MM-dd HH:mm:ss form; any other format
					// makes parse throw and aborts the whole generation.
					objLink.SubmitDate = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").parse(rsTable
							.getString("submitdate"));
					objLink.PublishDate = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").parse(rsTable
							.getString("publishdate"));
					objTemplate.CurrentSubjectColumn.TOC.AllLinks
							.addElement(objLink);
				}
			} while (rsTable.next());
		}
		objTemplate.CurrentColumn.TOC.PrevPage = "";
		objTemplate.CurrentColumn.TOC.NextPage = "";
		objTemplate.CurrentColumn.TOC.PageNum = 1;
		pageFileName = uri;
		
		//解析模板-获得目录页文件
		String TemplateFile = "/site" + siteid + this.IndexTemplate;
		if (!this.IndexTemplate.equals("")
				&& !this.IndexNameMethod.equals("")) {
			Result = objTemplate.Execute(TemplateFile);
			// The target folder is created first so that CreateFile has a parent directory; an
			// existing page is opened and overwritten rather than recreated.
			objVFS.MakeFolderSure(objVFS.GetFilePath(uri));
			if (objVFS.FileExists(pageFileName) == false) {
				objFile = objVFS.CreateFile(objVFS.GetFilePath(uri), objVFS
						.GetFileName(pageFileName));
				buf.append("CreateFile:").append(pageFileName).append("<br>");
			} else {
				objFile = objVFS.GetFile(pageFileName);
				buf.append("OverWrite:").append(pageFileName).append("<br>");
			}
			
			objFile.SetContent(Result);
			objFile.Title = this.ColumnName;
			// Saves under whatever user currently holds the file's lock, as read from Locked_By.
			objFile.Save(objFile.Locked_By);
		} 
		
		if (rsTable != null)
			rsTable.close();
		theDAL.close();
		// Returns an HTML-style log that lists the subject, the column and the file that was
		// created or overwritten.
		retValue = buf.toString();
		return retValue;
	}

	public void AddACLEntry(String UserID) throws Exception {
		ACL objACL = new ACL();
		if (this.ID < 0)
			return;
		// ACL entries are keyed by this column's id as the resource and the given user id.
		objACL.AddEntry(this.ID, UserID);
	}
	
	public void DeleteACLEntry(String UserID) throws Exception {
		ACL objACL = new ACL();
		if (this.ID < 0)
			return;
		objACL.DeleteEntry(this.ID, UserID);
	}

	public void ClearACLEntry() throws Exception {
		comDAL theDAL = new comDAL();
		// Unlike AddACLEntry and DeleteACLEntry, this runs even when ID is -1.
		strSql = "DELETE FROM cms_acl WHERE cresource=" + this.ID;
		theDAL.execCommand(strSql);
		theDAL.close();
		return;
	}

	public void MoveUp() throws Exception {
		comDAL theDAL = new comDAL();
		// Only columns of the same subject type are considered, and the nearest lower OrderNum
		// comes first.
		strSql = "SELECT id,OrderNum FROM subjectcolumn WHERE OrderNum<"
				+ this.OrderNum +" AND subjecttypeid=" + this.SubjectTypeID
				+" ORDER BY OrderNum DESC";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			// Swaps positions with that neighbour: if this column has OrderNum 5 and the others
			// have 3 and 1, the neighbour with 3 is set to 5 and this column to 3. Nothing happens
			// when no lower value exists, and equal values are never swapped because the
			// comparison is strict.
			strSql = "UPDATE subjectcolumn SET OrderNum=" + this.OrderNum
					+ " WHERE id=" + rsTable.getInt("id");
			theDAL.execCommand(strSql);
			this.OrderNum = rsTable.getInt("OrderNum");
			strSql = "UPDATE subjectcolumn SET OrderNum=" + this.OrderNum
					+ " WHERE id=" + this.ID;
			theDAL.execCommand(strSql);
			rsTable.close();
		}
		theDAL.close();
	}

	public void MoveDown() throws Exception {
		comDAL theDAL = new comDAL();
		// Mirror of MoveUp, using the nearest higher OrderNum within the same subject type.
		strSql = "SELECT id,OrderNum FROM subjectcolumn WHERE OrderNum>"
				+ this.OrderNum + " AND subjecttypeid=" + this.SubjectTypeID 
				+ " ORDER BY OrderNum";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			strSql = "UPDATE subjectcolumn SET OrderNum=" + this.OrderNum
					+ " WHERE id=" + rsTable.getInt("id");
			theDAL.execCommand(strSql);
			this.OrderNum = rsTable.getInt("OrderNum");
			strSql = "UPDATE subjectcolumn SET OrderNum=" + this.OrderNum
					+ " WHERE id=" + this.ID;
			theDAL.execCommand(strSql);
			rsTable.close();
		}
		theDAL.close();
	}

	public String MakeFileName(String oldfn, int num) {
		// Page 1 keeps the base name; later pages get a numbered suffix before the extension, so
		// "list.html" with num 3 gives "list_3.html".
		if (num == 1)
			return oldfn;
		String ext = GetFileType(oldfn);
		String Name;
		if (ext.equals("")) {
			Name = oldfn;
		} else if (ext.equals("UNKNOWN")) {
			Name = oldfn;
		} else {
			Name = oldfn.substring(0, oldfn.length() - ext.length() - 1);
		}
		return Name + "_" + num + "." + ext;
	}

	public String GetFileType(String FileName) {
		// Uses the last dot anywhere in the string, so "a.tar.gz" yields "gz", and a dot in a
		// folder name is also matched.
		int pos = FileName.lastIndexOf(".");
		if (pos >= 0) {
			return FileName.substring(pos + 1);
		} else {
			return "UNKNOWN";
		}
	}

	public String ListAllSubject() throws Exception {
		// Starts from "-1" so the result is never empty and can serve directly as an SQL IN list:
		// for subjects 9 and 4 it returns "-1,9,4".
		String retV = "-1";

		comDAL theDAL = new comDAL();
		// Lists every subject whose type matches this column's subject type, newest id first.
		strSql = "select id from subject where subjecttypeid=(select subjecttypeid from subjectcolumn where id="
				+ this.ID + ") order by id desc";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			do{
				retV = retV + "," + rsTable.getString("id");
			}while (rsTable.next());

			rsTable.close();
		}
		theDAL.close();
		return retV;
	}
}
