/*
 * Persists one magazine issue as a row of the issue table and renders its index pages through the
 * template system. Load fills the public fields from a row, Save inserts or updates that row after
 * checking for a duplicate year and number, and Del removes the row along with the content, pages
 * and properties tied to it. Publish marks the issue published, saves it, calls Generate to write
 * the issue page and the magazine index page, then points the magazine at this issue and
 * regenerates it. The rsTable and strSql fields are shared scratch state reused across these
 * methods.
 */
package PribeVio.magazine;

import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.tdl.Document;
import PribeVio.tdl.Link;
import PribeVio.tdl.TDLColumn;
import PribeVio.tdl.TDLIssue;
import PribeVio.tdl.TDLMagazine;
import PribeVio.template.TemplateSystem;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

/**
 * Field values stay in memory until Save writes them, so callers set fields before calling Save or
 * Publish.
 */
public class Issue {
    private ResultSet rsTable;

    /**
     * With the default -1, Save's first lookup finds no row, so a fresh object is inserted and
     * given a new ID.
     */
    public int ID = -1;
    public String IssueYear = "";
    public String IssueNumber = "";
    public String CoverPicture = "";
    public Date PublishDate;
    public Date CreateDate;
    /**
     * Publish sets this to 2, and PrepareMagazineObject lists only issues whose status is at least
     * 2, so the default 1 keeps an issue off the generated issue list.
     */
    public int Status = 1; //信息状态
    public int MagazineID = -1;
    public String Description = "";
    public String ExtProperty = "";
    public String TotalIssueNumber = "";
    public TemplateSystem objTemplate = new TemplateSystem();
    private String strSql;

    /**
     * Both dates start at the current time, so a new issue saved unchanged passes Save's date
     * check without adjustment.
     */
    public Issue() throws Exception {
	PublishDate = Config.Now();
	CreateDate = Config.Now();
    }

    /**
     * Load treats a null result as no such issue and otherwise reads columns without calling
     * next(), relying on DoSelect returning the set already on its row; both dates are parsed in
     * the yyyy-MM-dd HH:mm:ss form.
     */
    public boolean Load(int pId) throws Exception {
	comDAL theDAL = new comDAL();
	strSql = "SELECT * FROM Issue WHERE id = " + pId;
	rsTable = theDAL.DoSelect(strSql);
	if (rsTable == null) {
	    theDAL.close();
	    throw (new Exception("找不到指定的期！"));
	}
	ID = rsTable.getInt("id");
	IssueYear = Config.DealNull(rsTable.getString("issueyear"));
	IssueNumber = Config.DealNull(rsTable.getString("issuenumber"));
	CoverPicture = Config.DealNull(rsTable.getString("coverpicture"));
	PublishDate = (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).
		parse(rsTable.getString("publishDate"));
	CreateDate = (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).
		parse(rsTable.getString("createDate"));
	Status = rsTable.getInt("status");
	MagazineID = rsTable.getInt("magazineid");
	ExtProperty = Config.DealNull(rsTable.getString("extproperty"));
	Description = Config.DealNull(rsTable.getString("description"));
	TotalIssueNumber = Config.DealNull(rsTable.getString("totalissuenumber"));
	rsTable.close();
	theDAL.close();
	return true;
    }

    /**
     * A null result from the id lookup selects the insert branch; otherwise the row is updated.
     */
    public boolean Save() throws Exception {
	comDAL theDAL = new comDAL();
	strSql = "SELECT id FROM Issue WHERE id= " + ID;
	rsTable = theDAL.DoSelect(strSql); //先判断数据库中是否已经有该期
	//防止调整的发布时间在创建时间前
	String pdate = Config.GetFieldString(PublishDate), cdate = Config.
		GetFieldString(CreateDate);
	// The dates are compared as the strings GetFieldString produces, so a publish date earlier
	// than the creation date is replaced by the creation date before either SQL statement is
	// built.
	if (pdate.compareTo(cdate) < 0) {
	    PublishDate = CreateDate;
	}

	if (rsTable == null) {
	    // An issue counts as a duplicate when year, total number, issue number and magazine all
	    // match; a match stops the insert with an exception before any ID is taken.
	    strSql = "SELECT id FROM Issue WHERE IssueYear=" +
		    Config.GetFieldString(IssueYear) +
		    " and totalissuenumber=" +
		    Config.GetFieldString(TotalIssueNumber) + " AND issuenumber=" +
		    Config.GetFieldString(IssueNumber) + " AND magazineid=" +
		    MagazineID;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
		   rsTable.close();
		   theDAL.close();
		   throw (new Exception("已经有同年同期的期号存在!"));
		}
	    //是新的纪录，那么插入
	    comIDManager objIDManager = new comIDManager();
	    // The new ID comes from comIDManager for the issue key, so the ID field is known before
	    // the INSERT runs.
	    ID = objIDManager.NewID("issue");
	    strSql = "INSERT INTO issue (id,issueyear,issuenumber,totalissuenumber,coverpicture,publishdate,createdate,status,magazineid,extproperty,description) VALUES (" +
		    ID + "," +
		    Config.GetFieldString(IssueYear) + "," +
		    Config.GetFieldString(IssueNumber) + "," +
		    Config.GetFieldString(TotalIssueNumber) + "," +
		    Config.GetFieldString(CoverPicture) + "," +
		    Config.GetFieldString(PublishDate) + "," +
		    Config.GetFieldString(CreateDate) + "," +
		    Status + "," +
		    MagazineID + "," +
		    Config.GetFieldString(ExtProperty) + "," +
		    Config.GetFieldString(Description) +
		    ")";
	} else {
	    if (rsTable != null) {
	       rsTable.close();
	    }
	    // The same duplicate test as for inserts, but id>ID or id<ID leaves out this row itself,
	    // so resaving an issue unchanged does not conflict with its own record.
	    strSql = "SELECT id FROM Issue WHERE IssueYear=" +
		    Config.GetFieldString(IssueYear) +
		    " and totalissuenumber=" +
		    Config.GetFieldString(TotalIssueNumber) + " AND issuenumber=" +
		    Config.GetFieldString(IssueNumber) + " AND magazineid=" +
		    MagazineID + " AND (id>" + ID + " or id<" +
		    ID + ")";
		rsTable = theDAL.DoSelect(strSql);
		//判断是否有相同的期存在
		if (rsTable != null) {
		   rsTable.close();
		   theDAL.close();
		   throw (new Exception("已经有同年同期的期号存在!"));
		}
	    //是旧的记录，更新
	    strSql = "UPDATE issue SET" +
		    " issueyear=" + Config.GetFieldString(IssueYear) +
		    ",issuenumber=" + Config.GetFieldString(IssueNumber) +
		    ",totalissuenumber=" + Config.GetFieldString(TotalIssueNumber) +
		    ",coverpicture=" + Config.GetFieldString(CoverPicture) +
		    ",publishdate=" + Config.GetFieldString(PublishDate) +
		    ",createdate=" + Config.GetFieldString(CreateDate) +
		    ",extproperty=" + Config.GetFieldString(ExtProperty) +
		    ",description=" + Config.GetFieldString(Description) +
		    ",status=" + Status +
		    ",MagazineID=" + MagazineID +
		    " WHERE id=" + ID;
	}
	// Both branches end here with a single statement, so a successful Save writes exactly one
	// insert or update.
	theDAL.execCommand(strSql);
	theDAL.close();
	return true;
    }

    /**
     * Load runs first so a missing issue raises its exception before anything is deleted; it also
     * fills this object's fields from the row.
     */
    public boolean Del(int pId) throws Exception {
	if (this.Load(pId)) {
	    comDAL theDAL = new comDAL();
	    strSql = "DELETE FROM issue  WHERE id=" + pId;
	    theDAL.execCommand(strSql);
	    //删除过程页面
	    strSql =
		    "DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM cms_content WHERE issueid=" +
		    pId + ")";
	    theDAL.execCommand(strSql);
	    //删除过程Property
	    strSql =
		    "DELETE FROM contentProperty WHERE contentid IN (SELECT ID from cms_content WHERE issueid=" +
		    pId + ")";
	    theDAL.execCommand(strSql);
	    //删除过程内容
	    strSql = "DELETE FROM cms_content WHERE issueid=" + pId;
	    theDAL.execCommand(strSql);
	    theDAL.close();
	    return true;
	} else {
	    throw (new Exception("找不到指定的期"));
	}
    }

    /**
     * Status and publish date are set before Save so that the stored row, and the Status >= 2
     * filter used during generation, see this issue as published.
     */
    public String Publish() throws Exception {
	Status = 2;
	PublishDate = Config.Now();

	StringBuffer retValue = new StringBuffer();
	this.Save();
	retValue.append(this.Generate());

	// The magazine is reloaded and its current issue, year, id and cover are pointed at this issue
	// before it is saved and regenerated; the returned text joins both generation logs.
	Magazine objMagazine = new Magazine();
	objMagazine.Load(MagazineID);
	objMagazine.CoverPicture = this.CoverPicture;
	objMagazine.CurrentIssue = this.IssueNumber;
	objMagazine.CurrentYear = this.IssueYear;
	objMagazine.CurrentIssueId = this.ID;
	objMagazine.Save();
	retValue.append(objMagazine.Generate());

	return retValue.toString();
    }

    /**
     * Fills the template context with this issue and its magazine, runs the magazine's index
     * template once, and writes that single result to two files; the returned string logs each
     * file as created or overwritten, separated by br tags.
     */
    public String Generate() throws Exception {
	String Result;
	String uri;
	String pageFileName;
	StringBuffer retValue = new StringBuffer();
	SiteFolder objVFS = new SiteFolder();
	File objFile; //生成过程中的虚拟文件
	Magazine objMagazine; //当前期所属的杂志对象

	objMagazine = new Magazine();
	objMagazine.Load(MagazineID);
	this.objTemplate.CurrentDocument = new Document();
	this.objTemplate.CurrentDocument.Add("title",
		objMagazine.Name + " " + IssueYear + "年第" +
		IssueNumber + "期");
	objTemplate.CurrentIssue.CoverPicture = CoverPicture;
	objTemplate.CurrentIssue.Description = Description;
	objTemplate.CurrentIssue.PublishDate = PublishDate;
	// For example, with SiteID 3, Directory /mag/, ID 7 and IndexPage index.html, this path is
	// /site3/mag/issue7.html.
	objTemplate.CurrentIssue.IndexPage = "/site" + objMagazine.SiteID +
		objMagazine.Directory + "issue" +
		this.ID + "." + this.GetFileType(objMagazine.IndexPage);
	objTemplate.CurrentIssue.IssueNumber = this.IssueNumber;
	objTemplate.CurrentIssue.IssueYear = this.IssueYear;
	objTemplate.CurrentIssue.ExtProperty = this.ExtProperty;
	objTemplate.CurrentIssue.TotalIssueNumber = this.TotalIssueNumber;
	objTemplate.CurrentSite = objMagazine.SiteID;

	this.PrepareMagazineObject(objTemplate.CurrentMagazine, objMagazine);

	// The template path is the magazine's IndexTemplate under the /siteN prefix for its site.
	Result = objTemplate.Execute("/site" + objMagazine.SiteID +
		objMagazine.IndexTemplate); //生成过程
	//发布第一次 issueX.xxx
	uri = objMagazine.Directory + "issue" + this.ID + "." +
		GetFileType(objMagazine.IndexPage);
	pageFileName = "/site" + objMagazine.SiteID + uri;
	//确认发布过程中的目录是否存在，不存在则创建
	objVFS.MakeFolderSure(objVFS.GetFilePath(pageFileName).replaceAll(
		"\\\\", "/"));
	//如果文件不存在则创建文件，已经存在则仅更新内容
	if (!objVFS.FileExists(pageFileName)) {
	    objFile = objVFS.CreateFile(objVFS.GetFilePath(pageFileName).
		    replaceAll("\\\\", "/"),
		    objVFS.GetFileName(pageFileName));
	    retValue.append("CreateFile:" + pageFileName + "<br>");
	} else {
	    objFile = objVFS.GetFile(pageFileName);
	    retValue.append("OverWrite:" + pageFileName + "<br>");
	}

        objFile.SetContent(Result);
	objFile.Title = objMagazine.Name + " " + IssueYear + "年第" +
		IssueNumber + "期";
	// Saving with the file's own Locked_By value passes the current lock holder back unchanged.
	objFile.Save(objFile.Locked_By);

	//发布第二次 index.xxx
	uri = objMagazine.Directory + objMagazine.IndexPage;
	pageFileName = "/site" + objMagazine.SiteID + uri;
	//确认发布过程中的目录是否存在，不存在则创建
	objVFS.MakeFolderSure(objVFS.GetFilePath(pageFileName).replaceAll(
		"\\\\", "/"));
	//如果文件不存在则创建文件，已经存在则仅更新内容
	if (!objVFS.FileExists(pageFileName)) {
	    objFile = objVFS.CreateFile(objVFS.GetFilePath(pageFileName).
		    replaceAll("\\\\", "/"),
		    objVFS.GetFileName(pageFileName));
	    retValue.append("CreateFile:" + pageFileName + "<br>");
	} else {
	    objFile = objVFS.GetFile(pageFileName);
	    retValue.append("OverWrite:" + pageFileName + "<br>");
	}
	objFile.SetContent(Result);
	objFile.Title = objMagazine.Name + " " + IssueYear + "年第" +
		IssueNumber + "期";
	objFile.Save(objFile.Locked_By);
	//清除本次发布过程中的对象并退出
	objFile = null;
	objMagazine = null;
	return retValue.toString();
    }

    /**
     * Builds the template's magazine view: all published issues, then for each column the links to
     * this issue's content, all read through one database connection closed at the end.
     */
    private void PrepareMagazineObject(TDLMagazine objTMagazine,
			Magazine objMagazine) throws Exception {
	objTMagazine.Init(objMagazine.ID);
	objTMagazine.Name = objMagazine.Name;
	objTMagazine.Alias = objMagazine.Alias;
	objTMagazine.CoverPage = "/site" + objMagazine.SiteID +
		objMagazine.CoverPage;
	objTMagazine.IndexPage = "/site" + objMagazine.SiteID +
		objMagazine.IndexPage;
	objTMagazine.ExtProperty = objMagazine.ExtProperty;
	objTMagazine.CoverPicture = this.CoverPicture;
	objTMagazine.CurrentYear = this.IssueYear;
	objTMagazine.CurrentIssue = this.IssueNumber;

	//准备Issues对象结构
	Vector colIssue = objMagazine.Issues();
	objTMagazine.Issues = new Vector();
	for (int i = 0; i < colIssue.size(); i++) {
	    Issue aIssue = (Issue) colIssue.get(i);
	    // Only issues with status 2 or more are listed, which includes this issue after Publish
	    // has saved it.
	    if (aIssue.Status >= 2) {
		TDLIssue tIssue = new TDLIssue();
		tIssue.IssueYear = aIssue.IssueYear;
		tIssue.IssueNumber = aIssue.IssueNumber;
		tIssue.CoverPicture = aIssue.CoverPicture;
		tIssue.IndexPage = "/site" + objMagazine.SiteID +
			objMagazine.Directory + "issue" + aIssue.ID + "." +
			this.GetFileType(objMagazine.IndexPage);
		tIssue.ExtProperty = aIssue.ExtProperty;
		tIssue.PublishDate = aIssue.PublishDate;
		tIssue.TotalIssueNumber = aIssue.TotalIssueNumber;
		objTMagazine.Issues.addElement(tIssue);
	    }
	}
	//准备Column对象结构
	Vector colColumn = objMagazine.Columns();
	objTMagazine.Columns = new Vector();
	comDAL theDAL = new comDAL();
	for (int i = 0; i < colColumn.size(); i++) {
	    Column aColumn = (Column) colColumn.get(i);
	    TDLColumn tColumn = new TDLColumn();
	    tColumn.Init(aColumn.ID);
	    tColumn.Name = aColumn.Name;
	    tColumn.Alias = aColumn.Alias;
	    tColumn.IndexPage = "/site" + objMagazine.SiteID +
		    aColumn.IndexPage;
	    tColumn.IssueID = this.ID;

	    //准备单个文章对象
	      strSql = "SELECT id,url, title,author, submitdate";
	      strSql +=" FROM ";
	      strSql +=" cms_content WHERE ";
	      strSql += " (cms_content.issueid =" + this.ID + ")";
	      // Only content with status 3 or more in this issue and column is linked, newest USN
	      // first.
	      strSql += " AND (cms_content.status>=3)";
	      strSql += " AND (cms_content.columnid=" + aColumn.ID + ")";
	      strSql += " ORDER BY USN DESC";

	    rsTable = theDAL.DoSelect(strSql);
	    if (rsTable != null) {
		// A do-while is used because the non-null result is read before next() is first called, as
		// in Load; rows with a null url are skipped.
		do {
		    Link objLink = new Link();
		    if (rsTable.getString("url") != null) {
			objLink.Contentid = rsTable.getInt("id");
			objLink.Url = rsTable.getString("url");
			objLink.Title = rsTable.getString("title");
			objLink.Author = rsTable.getString("author");
			objLink.SubmitDate = (new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString(
				"submitDate"));
			tColumn.TOC.AllLinks.addElement(objLink);
		    }
		} while (rsTable.next());
		rsTable.close();
	    }

	    objTMagazine.Columns.addElement(tColumn);
	}
	theDAL.close(); //切记释放数据库连接
    }

    /**
     * Returns the text after the last dot, e.g. index.html gives html; a name with no dot, or
     * whose only dot is its first character such as .htaccess, gives an empty string.
     */
    public String GetFileType(String FileName) throws Exception {
    int pos = FileName.lastIndexOf(".");
    if (pos > 0)
      return FileName.substring(pos + 1);
     else
    return "";
    }
}
