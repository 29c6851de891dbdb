/*
 * Maps one row of the site table onto public fields and manages everything hung off a site:
 * groups, channels, pages, magazines, subject types, its folder tree and its content. Load or
 * LoadByChannelID fills the fields, and every list, count, copy and delete method then filters its
 * queries by this.ID, so one of them, or Save, must run before the rest. Save, Rename, Delete and
 * MoveBefore each remove the "LISTALLSITE" cache entry, so the next ListAll call re-reads the
 * table. The strSql and rsTable fields are overwritten by most methods, so calls on one instance
 * share them.
 */
package PribeVio.channel;

import PribeVio.cache.CacheOperation;
import PribeVio.db.comDAL;
import PribeVio.explorer.Folder;
import PribeVio.explorer.SiteFolder;
import PribeVio.magazine.Column;
import PribeVio.magazine.Magazine;
import PribeVio.page.HomePage;
import PribeVio.page.PageColumn;
import PribeVio.subject.SubjectColumn;
import PribeVio.subject.SubjectType;
import PribeVio.tools.Config;
import PribeVio.tools.Keyword;
import PribeVio.tools.comIDManager;
import PribeVio.user.Groups;
import PribeVio.user.User;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class Site {
	
	/**
	 * Primary key of the site row. Load sets it, Save assigns it from the "site" sequence, Delete
	 * sets it through Load, and every per-site query filters on it.
	 */
	public int ID;
	public String SiteName;
	public String IP;
	public int Port;
	public String HostName;
	public String Directory;
	/**
	 * Kept as text and written to the INSERT exactly as the caller set it. Save does not fill it
	 * in.
	 */
	public String CreateDate;
	public String CreateOwner;
	public String SiteUrl;
	/**
	 * Rename stores any nonzero value here as 1, so callers should compare against 0 rather than
	 * 1.
	 */
	public int Big5Site;
	public int Big5SiteID;
	/**
	 * Sort position used by ListAll (ordernum, then id). Save ignores this field and takes the
	 * value from the "siteorder" sequence. MoveBefore rewrites it in both the database and this
	 * object.
	 */
	public int OrderNum;
	
	/**
	 * Scratch query text and result set, reused by nearly every method on this instance.
	 */
	private String strSql;
	private ResultSet rsTable;

	/**
	 * jbInit is empty, so construction only prints a stack trace and never fails.
	 */
	public Site() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fills every field from the row whose id is bid. The columns are read straight away without
	 * next(), so a non-null result from DoSelect is treated as already positioned on its first
	 * row. A null result means there is no such row and raises an exception.
	 */
	public void Load(int bid) throws Exception {
		comDAL theDAL=new comDAL();
		strSql="select * from site where id="+String.valueOf(bid);
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable==null) {
			theDAL.close();
			throw new Exception("找不到指定的站点！");
		}
		// The id column is read as a long and narrowed to int, which is the same pattern ListAll
		// uses.
		this.ID=(int)rsTable.getLong("ID");
		this.SiteName=Config.DealNull(rsTable.getString("SiteName"));
		this.IP=Config.DealNull(rsTable.getString("IP"));
		this.Port=rsTable.getInt("Port");
		this.HostName=Config.DealNull(rsTable.getString("HostName"));
		this.Directory=Config.DealNull(rsTable.getString("Directory"));
		this.CreateDate=Config.DealNull(rsTable.getString("CreateDate"));
		this.CreateOwner=Config.DealNull(rsTable.getString("CreateOwner"));
		this.SiteUrl=Config.DealNull(rsTable.getString("SiteUrl"));
		this.Big5Site=rsTable.getInt("big5site");
		this.Big5SiteID=rsTable.getInt("big5siteid");
		this.OrderNum=rsTable.getInt("ordernum");
		rsTable.close();
		theDAL.close();
	}

	/**
	 * Finds the site through the siteid column of the channel row with id cid, then fills the
	 * fields exactly as Load does. A missing channel and a missing site both produce a null result
	 * and the same exception.
	 */
	public void LoadByChannelID(int cid) throws Exception {
		comDAL theDAL=new comDAL();
		strSql="select * from site where id =(select siteid from cms_channel where id="+String.valueOf(cid)+")";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable==null) {
			theDAL.close();
			throw new Exception("找不到指定频道所属的站点！");
		}
		this.ID=(int)rsTable.getLong("ID");
		this.SiteName=Config.DealNull(rsTable.getString("SiteName"));
		this.IP=Config.DealNull(rsTable.getString("IP"));
		this.Port=rsTable.getInt("Port");
		this.HostName=Config.DealNull(rsTable.getString("HostName"));
		this.Directory=Config.DealNull(rsTable.getString("Directory"));
		this.CreateDate=Config.DealNull(rsTable.getString("CreateDate"));
		this.CreateOwner=Config.DealNull(rsTable.getString("CreateOwner"));
		this.SiteUrl=Config.DealNull(rsTable.getString("SiteUrl"));
		this.Big5Site=rsTable.getInt("big5site");
		this.Big5SiteID=rsTable.getInt("big5siteid");
		this.OrderNum=rsTable.getInt("ordernum");
		rsTable.close();
		theDAL.close();
	}

	/**
	 * Creates a new site and returns true, or throws; it never returns false. Both IDs are drawn
	 * first because the folder names and Directory are derived from nID. For example, if
	 * NewID("site") returns 7, folders "/site7" and "/site7/templates" are created, Directory
	 * becomes Config.URIMap("/site7"), and ID becomes 7. Any incoming ID, Directory or OrderNum is
	 * overwritten.
	 */
	public boolean Save() throws Exception {
		comDAL theDAL=new comDAL();
		comIDManager objIDM=new comIDManager();
		boolean retV=false;
		String uri="";
		SiteFolder objVFS=new SiteFolder();
		try {
			int nID=objIDM.NewID("site"); //返回ID
			// The sort position comes from its own "siteorder" sequence, independent of the site
			// id.
			int sorder=objIDM.NewID("siteorder"); //返回ID
			uri=Config.URIMap("/site"+String.valueOf(nID));
			this.Directory=uri;
			// The root folder has to exist before "templates" can be created inside it, so this
			// call must stay first.
			objVFS.CreateFolder("/","site"+String.valueOf(nID));
			objVFS.CreateFolder("/site"+String.valueOf(nID),"templates");
			this.ID=nID;
			strSql="INSERT INTO site (id,sitename,ip,port,hostname,directory,createdate,createowner,siteurl,big5site,big5siteid,ordernum) VALUES (";
			strSql+=String.valueOf(this.ID)+",";
			strSql+=Config.GetFieldString(this.SiteName)+",";
			strSql+=Config.GetFieldString(this.IP)+",";
			strSql+=String.valueOf(this.Port)+",";
			strSql+=Config.GetFieldString(this.HostName)+",";
			strSql+=Config.GetFieldString(this.Directory)+",";
			strSql+=Config.GetFieldString(this.CreateDate)+",";
			strSql+=Config.GetFieldString(this.CreateOwner)+",";
			strSql+=Config.GetFieldString(this.SiteUrl)+",";
			strSql+=String.valueOf(this.Big5Site)+",";
			strSql+=String.valueOf(this.Big5SiteID)+",";
			// The value from the "siteorder" sequence goes into ordernum. this.OrderNum is not set
			// to it.
			strSql+=String.valueOf(sorder)+")";
			theDAL.execCommand(strSql); //保存基本信息
			// After the row is stored, every new site gets a group of type 2 with this name and
			// one default keyword category, both tied to nID.
			Groups objGroup=new Groups();
			objGroup.SiteID=nID;
			objGroup.GroupName="站点管理员";
			objGroup.GroupType=2;
			objGroup.Save(); //创建缺省的管理员组
			Keyword objKeyword=new Keyword();
			objKeyword.AddKeywordType("缺省类别",nID); //创建缺省关键词类别
			//清空缓存
			CacheOperation objcache=CacheOperation.getInstance();
			// Removing the cached list makes the next ListAll call include the new site.
			objcache.removeCacheData("LISTALLSITE");
			theDAL.close();
			retV=true;
			return retV;
		}
		catch (Exception e) {
			objIDM=null;
			theDAL.close();
			retV=false;
			// Every failure, from ID allocation to the keyword step, surfaces as one exception
			// with a prefix added to the original message.
			throw new Exception("创建站点失败："+e.getMessage());
		}
	}

	/**
	 * Updates name, URL and the two Big5 columns of the row with this.ID, so ID must already be
	 * set. Only SiteName and Big5SiteID are refreshed in memory; SiteUrl and Big5Site keep their
	 * old values. For example, havebig5 = 5 is stored as 1.
	 */
	public void Rename(String newSiteName,String aSiteUrl,int havebig5,int intbig5siteid) throws Exception {
		comDAL theDAL=new comDAL();
		if(havebig5!=0) havebig5=1;
		SiteName=newSiteName;
		this.Big5SiteID=intbig5siteid;
		strSql="UPDATE site SET sitename="+Config.GetFieldString(SiteName)+",siteurl="+Config.GetFieldString(aSiteUrl)+",big5site="+String.valueOf(havebig5)+",big5siteid="+String.valueOf(this.Big5SiteID)+" WHERE id="+String.valueOf(this.ID);
		theDAL.execCommand(strSql);
		theDAL.close();
		//清空缓存
		CacheOperation objcache=CacheOperation.getInstance();
		objcache.removeCacheData("LISTALLSITE");
	}

	/**
	 * Copies the structure of site templateSite into the site whose id is this.ID, so this object
	 * must already hold the target id, for example after Save. Only loading the source can throw.
	 * Each of the six stages has its own catch that prints a message and moves on, so a failed
	 * stage leaves partial data and later stages still run.
	 */
	public void CopySite(int templateSite) throws Exception {
		int siteid = this.ID;
		Site oldSite = new Site();
		oldSite.Load(templateSite);

		Folder objFolder=new Folder();
		// Virtual paths of the two site folders. For templateSite 3 and ID 7, these are "/site3"
		// and "/site7".
		String oldSiteName = "/site" + String.valueOf(templateSite);
		String newSiteName = "/site" + String.valueOf(siteid);

		int psize=0;

		//1. 拷贝用户组
		try {
			Vector vg = oldSite.ListUserGroup();
			Groups ag = null;
			Groups nag = null;
			psize = vg.size();
			for (int i = 0; i < psize; i++) {
				ag = (Groups)vg.get(i);
				// Only groups of type 3 are copied. Other types, including the type 2 group that
				// Save creates for every new site, are skipped.
				if (ag.GroupType == 3) {
					nag = new Groups();
					nag.GroupName = ag.GroupName;
					nag.GroupType = 3;
					nag.SiteID = siteid;
					nag.Save();
				}
			}
			ag = null;
			nag = null;
		}
		catch (Exception eg) {
			System.out.println("拷贝用户组错误：" + eg.getMessage());
		}

		//2. 拷贝频道结构
		try {
			Vector vc = oldSite.RootChannels();
			Channel oldC = null;
			psize = vc.size();
			for (int j = 0; j < psize; j++) {
				oldC = (Channel)vc.get(j);
				// RootChannels fills only some channel fields, so each root channel is reloaded by
				// its ID before it is passed to CopyTo with 0, the target site id and true.
				oldC.Load(oldC.ID);
				oldC.CopyTo(0, siteid, true);
			}
			oldC = null;
		}
		catch (Exception ec) {
			System.out.println("拷贝频道结构错误：" + ec.getMessage());
		}

		//3. 拷贝页面
		try {
			Vector vp = oldSite.RootPages();
			HomePage oldHP = null;
			HomePage newHP = null;
			PageColumn oldPC = null;
			PageColumn newPC = null;
			psize = vp.size();
			for (int k = 0; k < psize; k++) {
				oldHP = (HomePage)vp.get(k);
				// The list entry is reloaded by ID before its fields are read. The new page is
				// saved before its columns so that newHP.ID can be used as their PageID.
				oldHP.Load(oldHP.ID);
				newHP = new HomePage();
				newHP.SiteID = this.ID;
				newHP.PageName = oldHP.PageName;
				newHP.FileName = oldHP.FileName;
				newHP.Template = oldHP.Template;
				newHP.Save();
				// Columns are read from the source page, and each copy points at the new page. All
				// other settings, including the template and file names, are copied unchanged.
				Vector vpc = oldHP.Columns();
				int vsize = 0;
				vsize = vpc.size();
				for (int m = 0; m < vsize; m++) {
					oldPC = (PageColumn)vpc.get(m);
					oldPC.Load(oldPC.ID);
					newPC = new PageColumn();
					newPC.ColumnName = oldPC.ColumnName;
					newPC.Lines = oldPC.Lines;
					newPC.MaxTitleSize = oldPC.MaxTitleSize;
					newPC.PageID = newHP.ID;
					newPC.EditStyle = oldPC.EditStyle;
					newPC.Prompt = oldPC.Prompt;
					newPC.UploadDir = oldPC.UploadDir;
					newPC.Template = oldPC.Template;
					newPC.FileName = oldPC.FileName;
					newPC.Editor = oldPC.Editor;
					newPC.sChannel = oldPC.sChannel;
					newPC.sChannelURL = oldPC.sChannelURL;
					newPC.sTitle = oldPC.sTitle;
					newPC.sURL = oldPC.sURL;
					newPC.sSummary = oldPC.sSummary;
					newPC.sPic = oldPC.sPic;
					newPC.sPublishDate = oldPC.sPublishDate;
					newPC.Save();
				}
			}
			oldPC = null;
			newPC = null;
		}
		catch (Exception ep) {
			System.out.println("拷贝页面错误：" + ep.getMessage());
		}

		//4. 拷贝期刊
		try {
			Vector vm = oldSite.RootMagazine();
			Magazine oldMG = null;
			Magazine newMG = null;
			Column oldMC = null;
			Column newMC = null;
			psize = vm.size();
			for (int t = 0; t < psize; t++) {
				oldMG = (Magazine)vm.get(t);
				// Same pattern as pages: reload, save the new magazine, then copy its columns with
				// MagazineID set to newMG.ID. CurrentIssue, CurrentIssueId and CurrentYear are
				// copied as they stand in the source.
				oldMG.Load(oldMG.ID);
				newMG = new Magazine();
				newMG.SiteID = siteid;
				newMG.Name = oldMG.Name;
				newMG.Alias = oldMG.Alias;
				newMG.CoverPage = oldMG.CoverPage;
				newMG.CoverPicture = oldMG.CoverPicture;
				newMG.CoverTemplate = oldMG.CoverTemplate;
				newMG.CurrentIssue = oldMG.CurrentIssue;
				newMG.CurrentIssueId = oldMG.CurrentIssueId;
				newMG.CurrentYear = oldMG.CurrentYear;
				newMG.Directory = oldMG.Directory;
				newMG.ExtProperty = oldMG.ExtProperty;
				newMG.IndexPage = oldMG.IndexPage;
				newMG.IndexTemplate = oldMG.IndexTemplate;
				newMG.IsOpen = oldMG.IsOpen;
				newMG.Save();
				Vector vmc = oldMG.Columns();
				int vsize = 0;
				vsize = vmc.size();
				for (int q = 0; q < vsize; q++) {
					oldMC = (Column)vmc.get(q);
					oldMC.Load(oldMC.ID);
					newMC = new Column();
					newMC.MagazineID = newMG.ID;
					newMC.Name = oldMC.Name;
					newMC.Alias = oldMC.Alias;
					newMC.Directory = oldMC.Directory;
					newMC.IndexPage = oldMC.IndexPage;
					newMC.IndexTemplate = oldMC.IndexTemplate;
					newMC.IsOpen = oldMC.IsOpen;
					newMC.NameMethod = oldMC.NameMethod;
					newMC.Template = oldMC.Template;
					newMC.UploadDir = oldMC.UploadDir;
					newMC.Save();
				}
			}
		}
		catch (Exception em) {
			System.out.println("拷贝期刊错误：" + em.getMessage());
		}

		//5. 拷贝专题
		try {
			Vector vs = oldSite.AllSubjectType();
			SubjectType oldST = null;
			SubjectType newST = null;
			SubjectColumn oldSTC = null;
			SubjectColumn newSTC = null;
			psize = vs.size();
			for (int s = 0; s < psize; s++) {
				oldST = (SubjectType)vs.get(s);
				// Each subject type is reloaded, saved under the target site, and its columns are
				// re-pointed at newST.ID with their OrderNum kept.
				oldST.Load(oldST.ID);
				newST = new SubjectType();
				newST.SiteID = siteid;
				newST.TypeName = oldST.TypeName;
				newST.Directory = oldST.Directory;
				newST.NameMethod = oldST.NameMethod;
				newST.Preview = oldST.Preview;
				newST.UploadDir = oldST.UploadDir;
				newST.Save();
				Vector vsc = oldST.Columns();
				int vsize = 0;
				vsize = vsc.size();
				for (int l = 0; l < vsize; l++) {
					oldSTC = (SubjectColumn)vsc.get(l);
					oldSTC.Load(oldSTC.ID);
					newSTC = new SubjectColumn();
					newSTC.SubjectTypeID = newST.ID;
					newSTC.ColumnAlias = oldSTC.ColumnAlias;
					newSTC.ColumnName = oldSTC.ColumnName;
					newSTC.ContentNameMethod = oldSTC.ContentNameMethod;
					newSTC.ContentTemplate = oldSTC.ContentTemplate;
					newSTC.Directory = oldSTC.Directory;
					newSTC.IndexTemplate = oldSTC.IndexTemplate;
					newSTC.IndexNameMethod = oldSTC.IndexNameMethod;
					newSTC.OrderNum = oldSTC.OrderNum;
					newSTC.UploadDir = oldSTC.UploadDir;
					newSTC.Save();
				}
			}
			oldST = null;
			newST = null;
			oldSTC = null;
			newSTC = null;
		}
		catch (Exception es) {
			System.out.println("拷贝专题错误：" + es.getMessage());
		}

		//6. 拷贝文件和模板目录
		try {
			SiteFolder objVFS=new SiteFolder();
			// Both virtual paths are mapped to real directories before the copy. The third
			// argument to CopyFolder is passed through as 3.
			File sf = new File(objVFS.URIMap(oldSiteName));
			File tf = new File(objVFS.URIMap(newSiteName));
			objFolder.CopyFolder(sf,tf,3);
			objFolder = null;
			objVFS = null;
		}
		catch (Exception ef) {
			System.out.println("拷贝文件错误：" + ef.getMessage());
		}

	}

	/**
	 * Loads bid into this object first, so ID and every later list call refer to bid, and a
	 * missing site stops the method before anything is removed. The stages that follow catch and
	 * print their own errors. The site row is still deleted and the cache cleared even if earlier
	 * stages failed.
	 */
	public void Delete(int bid) throws Exception {
		try {
			this.Load(bid);
		}
		catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		comDAL theDAL=new comDAL();
		int psize=0;

		//1. 删除用户组
		try {
			// Unlike CopySite, groups of every type are deleted here.
			Vector vg = this.ListUserGroup();
			Groups ug = null;
			psize = vg.size();
			for (int i = 0; i < psize; i++) {
				ug = (Groups)vg.get(i);
				ug.Delete();
			}
			ug = null;
		}
		catch (Exception eg) {
			System.out.println("删除用户组错误：" + eg.getMessage());
		}

		//2. 删除频道结构
		try {
			// Only root channels are listed. Each one is removed through ChannelManager.DelChannel
			// by its id.
			Vector vc = this.RootChannels();
			Channel oldC = null;
			ChannelManager objCM = new ChannelManager();
			psize = vc.size();
			for (int j = 0; j < psize; j++) {
				oldC = (Channel)vc.get(j);
				objCM.DelChannel(oldC.ID);
			}
			oldC = null;
			objCM = null;
		}
		catch (Exception ec) {
			System.out.println("删除频道结构错误：" + ec.getMessage());
		}

		//3. 删除页面
		try {
			Vector vp = this.RootPages();
			HomePage oldHP = null;
			PageColumn oldPC = null;
			psize = vp.size();
			for (int k = 0; k < psize; k++) {
				oldHP = (HomePage)vp.get(k);
				// Each page's columns are deleted before the page itself. The page is reloaded
				// first so that Columns() works from a fully loaded object.
				oldHP.Load(oldHP.ID);
				Vector vpc = oldHP.Columns();
				int vsize = 0;
				vsize = vpc.size();
				for (int m = 0; m < vsize; m++) {
					oldPC = (PageColumn)vpc.get(m);
					oldPC.Del(oldPC.ID);
				}
				oldHP.Del(oldHP.ID);
			}
			oldPC = null;
		}
		catch (Exception ep) {
			System.out.println("删除页面错误：" + ep.getMessage());
		}

		//4. 删除期刊
		try {
			Vector vm = this.RootMagazine();
			Magazine oldMG = null;
			Column oldMC = null;
			psize = vm.size();
			// Magazine columns go before their magazine, the same order as pages.
			for (int t = 0; t < vm.size(); t++) {
				oldMG = (Magazine)vm.get(t);
				oldMG.Load(oldMG.ID);
				Vector vmc = oldMG.Columns();
				int vsize = 0;
				vsize = vmc.size();
				for (int q = 0; q < vsize; q++) {
					oldMC = (Column)vmc.get(q);
					oldMC.Del(oldMC.ID);
				}
				oldMG.Del(oldMG.ID);
			}
		}
		catch (Exception em) {
			System.out.println("删除期刊错误：" + em.getMessage());
		}

		//5. 删除专题
		try {
			Vector vs = this.AllSubjectType();
			SubjectType oldST = null;
			SubjectColumn oldSTC = null;
			psize = vs.size();
			for (int s = 0; s < vs.size(); s++) {
				oldST = (SubjectType)vs.get(s);
				// Subject columns go before their subject type.
				oldST.Load(oldST.ID);
				Vector vsc = oldST.Columns();
				int vsize = 0;
				vsize = vsc.size();
				for (int l = 0; l < vsize; l++) {
					oldSTC = (SubjectColumn)vsc.get(l);
					oldSTC.Del(oldSTC.ID);
				}
				oldST.Del(oldST.ID);
			}
			oldST = null;
			oldSTC = null;
		}
		catch (Exception es) {
			System.out.println("删除专题错误：" + es.getMessage());
		}

		//6. 删除文件和模板目录
		try {
			SiteFolder objVFS=new SiteFolder();
			// The folder is located by the "/site<bid>" virtual path built in Save and deleted
			// with its contents.
			Folder objFolder=objVFS.GetFolder("/site"+String.valueOf(bid));
			objFolder.Delete();
			objVFS=null;
			objFolder=null;
		}
		catch(Exception e) {
			System.out.println(e.getMessage()) ;
		}

		//7. 删除站点
		theDAL.execCommand("delete from site where id="+String.valueOf(bid));
		theDAL.close();
		//清空缓存
		CacheOperation objcache=CacheOperation.getInstance();
		objcache.removeCacheData("LISTALLSITE");
	}

	/**
	 * Returns every site from the cache when present. Otherwise it reads the table ordered by
	 * ordernum then id and caches the result under "LISTALLSITE". An empty table yields an empty
	 * Vector, and that is cached too. If reading a row throws, the finally block closes the
	 * connection and nothing is cached.
	 */
	public Vector ListAll() throws Exception {
		Vector vSite=null;
		//检查缓存中是否存在
		CacheOperation objcache=CacheOperation.getInstance();
		vSite=(Vector)objcache.getCacheData("LISTALLSITE",0L,0);
		if(vSite==null) {
			//直接读取数据库
			comDAL theDAL=new comDAL();
			vSite=new Vector();
			Site aSite;
			strSql="SELECT * FROM site  ORDER BY ordernum,id";
			try {
				rsTable=theDAL.DoSelect(strSql);
				if(rsTable!=null) {
					// A do-while is used because a non-null result is already on its first row.
					// Calling next() first would skip that row.
					do {
						aSite=new Site();
						aSite.ID=(int)rsTable.getLong("ID");
						aSite.SiteName=Config.DealNull(rsTable.getString("SiteName"));
						aSite.IP=Config.DealNull(rsTable.getString("IP"));
						aSite.Port=rsTable.getInt("Port");
						aSite.HostName=Config.DealNull(rsTable.getString("HostName"));
						aSite.Directory=Config.DealNull(rsTable.getString("Directory"));
						aSite.CreateDate=Config.DealNull(rsTable.getString("CreateDate"));
						aSite.CreateOwner=Config.DealNull(rsTable.getString("CreateOwner"));
						aSite.SiteUrl=Config.DealNull(rsTable.getString("SiteUrl"));
						aSite.Big5Site=rsTable.getInt("big5site");
						aSite.Big5SiteID=rsTable.getInt("big5siteid");
						aSite.OrderNum=rsTable.getInt("ordernum");
						vSite.addElement(aSite);
					} while(rsTable.next());
					rsTable.close();
				}
			}
			finally {
				theDAL.close();
			}
			objcache.addCacheData("LISTALLSITE",vSite);
		}
		return vSite;
	}

	/**
	 * Groups belong to a site through their siteid column. They are returned in id order with only
	 * four fields filled.
	 */
	public Vector ListUserGroup() throws Exception {
		comDAL theDAL=new comDAL();
		Vector vGroup=new Vector();
		Groups aGroup;
		strSql="SELECT * FROM Groups where siteid="+String.valueOf(this.ID)+" ORDER BY id";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			do {
				aGroup=new Groups();
				aGroup.ID=(int)rsTable.getLong("id");
				aGroup.GroupName=Config.DealNull(rsTable.getString("GroupName"));
				aGroup.GroupType=rsTable.getInt("GroupType");
				aGroup.SiteID=(int)rsTable.getLong("SiteID");
				vGroup.addElement(aGroup);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vGroup;
	}

	public Vector ListUser() throws Exception {
		comDAL theDAL=new comDAL();
		Vector vUser=new Vector();
		User aUser;
		strSql="SELECT * FROM Groups where siteid="+String.valueOf(this.ID)+" ORDER BY id";
		// Users who belong to at least one group of this site. The subquery uses distinct, so a
		// user in several of the site's groups appears once. Results are ordered by userid and
		// only the id and the two name fields are filled.
		strSql="select * from user_users where userid in (select distinct userid from user_groups where groupid in (select id from groups where siteid="+String.valueOf(this.ID)+")) order by userid";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			do {
				aUser=new User();
				aUser.UserID=rsTable.getInt("userid");
				aUser.UserName=Config.DealNull(rsTable.getString("username"));
				aUser.TrueName=Config.DealNull(rsTable.getString("truename"));
				vUser.addElement(aUser);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vUser;
	}

	public int TotalChannel() throws Exception {
		comDAL theDAL=new comDAL();
		int retV=0;
		// Counts channels of this site whose parent is greater than -1. When no row comes back,
		// the count stays 0.
		strSql="select count(id) as ct from cms_channel where parent>-1 and siteid="+String.valueOf(this.ID);
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			retV=(int)rsTable.getLong("ct");
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	public int TotalContent() throws Exception {
		comDAL theDAL=new comDAL();
		int retV=0;
		// Content is counted through its columnid, which must match a channel of this site whose
		// parent is greater than -1.
		strSql="select count(id) as ct from cms_content where exists(select id from cms_channel where siteid="+String.valueOf(this.ID)+" and id=cms_content.columnid and parent>-1)";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			retV=(int)rsTable.getLong("ct");
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	public int TotalGroups() throws Exception {
		comDAL theDAL=new comDAL();
		int retV=0;
		strSql="select count(id) as ct from groups where siteid="+String.valueOf(this.ID);
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			retV=(int)rsTable.getLong("ct");
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	public int TotalUsers() throws Exception {
		comDAL theDAL=new comDAL();
		int retV=0;
		// Distinct users across all groups of this site. The outer count runs over derived table
		// f, so a user in two of the site's groups counts once.
		strSql="select count(*) as ct from (select distinct userid from user_groups where exists(select id from groups where siteid="+String.valueOf(this.ID)+" and user_groups.GROUPID=id)) f";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			retV=(int)rsTable.getLong("ct");
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	public int TotalWorkflow() throws Exception {
		comDAL theDAL=new comDAL();
		int retV=0;
		strSql="select count(*) as ct from workflow where siteid="+String.valueOf(this.ID);
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			// Unlike the other counters, this one reads ct with getInt.
			retV=rsTable.getInt("ct");
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	/**
	 * Root channels are those with parent 0 in this site, ordered by ordernum. subchannelcount
	 * comes from a correlated subquery that counts rows whose parent is each root's id.
	 */
	public Vector RootChannels() throws Exception {
		comDAL theDAL=new comDAL();
		Vector vChannel=new Vector();
		Channel aChannel;
		strSql = "SELECT id, name,alias,indexpath,homepage,isopen, showinnavigate,description,channeltype,application,";
		strSql += "(SELECT COUNT(id) FROM cms_channel cms_channel_2 WHERE cms_channel_2.parent = cms_channel_1.id) AS subchannelcount ";
		strSql += "FROM cms_channel cms_channel_1 ";
		strSql += "WHERE (cms_channel_1.parent = 0 and cms_channel_1.siteid="+String.valueOf(this.ID)+")";
		strSql += " ORDER BY ordernum";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			do {
				aChannel=new Channel();
				aChannel.ID=(int)rsTable.getLong("ID");
				aChannel.Name=Config.DealNull(rsTable.getString("Name"));
				aChannel.Alias=Config.DealNull(rsTable.getString("Alias"));
				aChannel.IndexPath=Config.DealNull(rsTable.getString("IndexPath"));
				aChannel.HomePage=Config.DealNull(rsTable.getString("HomePage"));
				aChannel.IsOpen=new Boolean(rsTable.getBoolean("isopen"));
				aChannel.ShowInNavigate=new Boolean(rsTable.getBoolean("ShowInNavigate"));
				aChannel.Description=Config.DealNull(rsTable.getString("Description"));
				aChannel.SubChannelCount=rsTable.getInt("SubChannelCount");
				aChannel.channeltype=rsTable.getInt("channeltype");
				aChannel.application=Config.DealNull(rsTable.getString("application"));
				vChannel.addElement(aChannel);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vChannel;
	}

	/**
	 * Root channels of this site for which the user's groups hold ACL rows with objecttype 1.
	 * opacl sums reader, editor, reporter and publish over those rows. A channel with no such rows
	 * gets a NULL sum, which fails opacl>0 and is left out. For example, one group with reader 1
	 * and the rest 0 gives opacl 1, so the channel is kept.
	 */
	public Vector MyRootChannels(int aUserID) throws Exception {
		Vector vChannel=null;
		// NewCC counts the channel's content rows with status below 3.
		strSql = "select * from (SELECT id,Name,isopen,OrderNum,channeltype,(select count(id) from cms_content where cms_content.columnid=tab3.id and cms_content.status<3) as NewCC, ";
		// SubChannelCount here is not a child count. It is the same ACL sum taken over rows on
		// child channels of each root.
		strSql += "(SELECT SUM(reader+editor+reporter+publish) FROM GroupACL,cms_channel WHERE  ";
		strSql += "groupid IN (SELECT groupid FROM user_groups WHERE userid = "+String.valueOf(aUserID);
		strSql += ") AND objecttype = 1 AND object = cms_channel.id and cms_channel.PARENT =tab3.id) as SubChannelCount,";
		strSql += " (SELECT SUM(reader+editor+reporter+publish) FROM GroupACL WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = "+String.valueOf(aUserID);
		strSql += ")) AND (objecttype = 1) AND (object = tab3.id)) AS opacl ";
		strSql += "FROM cms_channel tab3 WHERE (tab3.PARENT =0) and tab3.siteid="+String.valueOf(this.ID)+") tab1 where tab1.opacl>0 order by ordernum";
		try{
			comDAL theDAL=new comDAL();
			vChannel=new Vector();
			ChannelList aChannel;
			rsTable=theDAL.DoSelect(strSql);
			if (rsTable!=null){
				do{
					aChannel=new ChannelList();
                    aChannel.ID=(int)rsTable.getLong("ID");
					aChannel.Name=Config.DealNull(rsTable.getString("Name"));
					aChannel.IsOpen=new Boolean(rsTable.getBoolean("isopen"));
					aChannel.NewCC=rsTable.getInt("NewCC");
					aChannel.SubChannelCount=rsTable.getInt("SubChannelCount");
                    aChannel.channeltype=rsTable.getInt("channeltype");
                    // The computed opacl is used only to filter rows; every returned entry carries
                    // 0 here.
                    aChannel.opACL=0;
					vChannel.addElement(aChannel);
				}while(rsTable.next());
				rsTable.close();
			}
			theDAL.close();
			return vChannel;
        }catch(Exception e){
            System.out.println(e.getMessage());
            throw new Exception("查询根频道信息出错："+e.getMessage());
		}
	}

	public Vector RootPages() throws Exception {
		comDAL theDAL=new comDAL();
		Vector vPage=new Vector();
		HomePage aPage;
		// Every page of this site in id order, with only five fields filled. CopySite and Delete
		// reload each entry before using it.
		strSql="select *  from Page where siteid="+String.valueOf(this.ID)+" order by id";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			do {
				aPage=new HomePage();
				aPage.ID=rsTable.getInt("ID");
				aPage.FileName=Config.DealNull(rsTable.getString("FileName"));
				aPage.PageName=Config.DealNull(rsTable.getString("PageName"));
				aPage.Template=Config.DealNull(rsTable.getString("Template"));
				aPage.SiteID=rsTable.getInt("siteid");
				vPage.addElement(aPage);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vPage;
	}

	public Vector MyRootPages(int aUserID,int sID) throws Exception {
		comDAL theDAL=new comDAL();
		Vector vPage=new Vector();
		strSql = "SELECT *  FROM Page  WHERE (siteid=" + String.valueOf(this.ID) + ") AND EXISTS  (SELECT opacl FROM (SELECT SUM(reader)+SUM(editor)+sum(reporter)+sum(publish) AS opacl FROM GroupACL WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = " +String.valueOf(aUserID) + ")) AND (objecttype = 2) AND (object = Page.id)) DERIVEDTBL WHERE (opacl > 0)) ORDER BY id";
		// This assignment replaces the previous one, so only this query runs. The site filter uses
		// the sID argument, not this.ID. The ACL sum is taken over objecttype 2 rows for the
		// user's groups, and pages whose sum is NULL or 0 are dropped.
		strSql="select * from (SELECT tab1.*,(SELECT SUM(reader+editor+reporter+publish) FROM GroupACL  WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = " +String.valueOf(aUserID) + ")) AND (objecttype = 2) AND (object = tab1.id))";
		strSql+=" as opacl FROM Page tab1 WHERE (tab1.siteid="+String.valueOf(sID)+")) tab2 WHERE (tab2.opacl>0) ORDER BY id";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			do {
				HomePage aPage=new HomePage();
				aPage.ID=rsTable.getInt("ID");
				aPage.FileName=Config.DealNull(rsTable.getString("FileName"));
				aPage.PageName=Config.DealNull(rsTable.getString("PageName"));
				aPage.Template=Config.DealNull(rsTable.getString("Template"));
				aPage.SiteID=rsTable.getInt("siteid");
				vPage.addElement(aPage);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vPage;
	}

	public Vector AllSubjectType() throws Exception {
		comDAL theDAL=new comDAL();
		Vector vSubjectType=new Vector();
		SubjectType aSubjectType;
		// Every subject type of this site in id order. SiteID is not read into the objects.
		strSql="select *  from subjecttype where siteid="+String.valueOf(this.ID)+" order by id";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			do {
				aSubjectType=new SubjectType();
				aSubjectType.ID=rsTable.getInt("ID");
				aSubjectType.Directory=Config.DealNull(rsTable.getString("Directory"));
				aSubjectType.NameMethod=Config.DealNull(rsTable.getString("NameMethod"));
				aSubjectType.Preview=Config.DealNull(rsTable.getString("Preview"));
				aSubjectType.Template=Config.DealNull(rsTable.getString("Template"));
				aSubjectType.TypeName=Config.DealNull(rsTable.getString("TypeName"));
				aSubjectType.UploadDir=Config.DealNull(rsTable.getString("UploadDir"));
				vSubjectType.addElement(aSubjectType);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vSubjectType;
	}

	public Vector RootMagazine() throws Exception {
		comDAL theDAL=new comDAL();
		Vector vMagazine=new Vector();
		Magazine aMagazine;
		// Every magazine of this site in id order. The filled fields match MyRootMagazine.
		strSql="select *  from Magazine where siteid="+String.valueOf(this.ID)+" order by id";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			do {
				aMagazine=new Magazine();
				aMagazine.ID=rsTable.getInt("ID");
				aMagazine.Alias=Config.DealNull(rsTable.getString("Alias"));
				aMagazine.CoverPage=Config.DealNull(rsTable.getString("CoverPage"));
				aMagazine.CoverPicture=Config.DealNull(rsTable.getString("CoverPicture"));
				aMagazine.CoverTemplate=Config.DealNull(rsTable.getString("CoverTemplate"));
				aMagazine.CurrentIssue=Config.DealNull(rsTable.getString("CurrentIssue"));
				aMagazine.CurrentIssueId=rsTable.getInt("CurrentIssueId");
				aMagazine.CurrentYear=Config.DealNull(rsTable.getString("CurrentYear"));
				aMagazine.Directory=Config.DealNull(rsTable.getString("Directory"));
				aMagazine.ExtProperty=Config.DealNull(rsTable.getString("ExtProperty"));
				aMagazine.IndexPage=Config.DealNull(rsTable.getString("IndexPage"));
				aMagazine.IndexTemplate=Config.DealNull(rsTable.getString("IndexTemplate"));
				aMagazine.IsOpen=new Boolean(rsTable.getBoolean("IsOpen"));
				aMagazine.Name=Config.DealNull(rsTable.getString("Name"));
				vMagazine.addElement(aMagazine);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vMagazine;
	}

	public Vector MyRootMagazine(int aUserID) throws Exception {
		comDAL theDAL=new comDAL();
		Vector vMagazine=new Vector();
		Magazine aMagazine;
		// The same columns as RootMagazine, restricted to magazines of this.ID where the user's
		// groups have a positive ACL sum on objecttype 5.
		strSql="select * from (SELECT Magazine.*,(SELECT SUM(reader+editor+reporter+publish) FROM GroupACL WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = "+String.valueOf(aUserID)+")) AND (objecttype = 5) AND (object = Magazine.id)) as opacl FROM Magazine  WHERE (siteid="+String.valueOf(this.ID)+")) tab1 where tab1.opacl>0 ORDER BY id";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			do {
				aMagazine=new Magazine();
				aMagazine.ID=rsTable.getInt("ID");
				aMagazine.Alias=Config.DealNull(rsTable.getString("Alias"));
				aMagazine.CoverPage=Config.DealNull(rsTable.getString("CoverPage"));
				aMagazine.CoverPicture=Config.DealNull(rsTable.getString("CoverPicture"));
				aMagazine.CoverTemplate=Config.DealNull(rsTable.getString("CoverTemplate"));
				aMagazine.CurrentIssue=Config.DealNull(rsTable.getString("CurrentIssue"));
				aMagazine.CurrentIssueId=rsTable.getInt("CurrentIssueId");
				aMagazine.CurrentYear=Config.DealNull(rsTable.getString("CurrentYear"));
				aMagazine.Directory=Config.DealNull(rsTable.getString("Directory"));
				aMagazine.ExtProperty=Config.DealNull(rsTable.getString("ExtProperty"));
				aMagazine.IndexPage=Config.DealNull(rsTable.getString("IndexPage"));
				aMagazine.IndexTemplate=Config.DealNull(rsTable.getString("IndexTemplate"));
				aMagazine.IsOpen=new Boolean(rsTable.getBoolean("IsOpen"));
				aMagazine.Name=Config.DealNull(rsTable.getString("Name"));
				vMagazine.addElement(aMagazine);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vMagazine;
	}

	/**
	 * Deletes all content in the channels of this site as one JDBC batch, leaving the channels
	 * themselves in place. The order matters: the first four statements find rows through
	 * ContentVersion and cms_content, so version-level tables must go before ContentVersion, and
	 * every other table before cms_content. Any failure is rethrown with a prefix.
	 */
	public void CleanContent() throws Exception {
		comDAL theDAL = null;
		try {
			theDAL = new comDAL();
			Statement stmt = theDAL.getConnection().createStatement();
			// Rows tied to versions are found through ContentVersion.oid, which links each version
			// to a cms_content id.
			strSql = "DELETE FROM ContentProperty WHERE contentid in (SELECT id from ContentVersion where oid in (select id from cms_content where columnid in (select id from cms_channel where siteid="+String.valueOf(this.ID)+ ")))";
			stmt.addBatch(strSql);
			strSql = "DELETE FROM RelativeArticles WHERE ContentID in (SELECT id from ContentVersion where oid in (select id from cms_content where columnid in (select id from cms_channel where siteid="+String.valueOf(this.ID)+ ")))";
			stmt.addBatch(strSql);
			strSql = "DELETE FROM cms_pages WHERE ContentID in (SELECT id from ContentVersion where oid in (select id from cms_content where columnid in (select id from cms_channel where siteid="+String.valueOf(this.ID)+ ")))";
			stmt.addBatch(strSql);
			// Versions are removed only after the three tables that reference them.
			strSql = "DELETE FROM ContentVersion  WHERE id in (SELECT id from ContentVersion where oid in (select id from cms_content where columnid in (select id from cms_channel where siteid="+String.valueOf(this.ID)+ ")))";
			stmt.addBatch(strSql);
			// Tables keyed by content id come next, while cms_content still exists for the
			// subqueries.
			strSql = "DELETE FROM SearchMetaData WHERE ContentID in (select id from cms_content where columnid in (select id from cms_channel where siteid="+String.valueOf(this.ID)+ "))";
			stmt.addBatch(strSql);
			strSql = "DELETE FROM RelativeArticles WHERE ContentID in (select id from cms_content where columnid in (select id from cms_channel where siteid="+String.valueOf(this.ID)+ "))";
			stmt.addBatch(strSql);
			strSql = "DELETE FROM ContentCategory WHERE ContentID in (select id from cms_content where columnid in (select id from cms_channel where siteid="+String.valueOf(this.ID)+ "))";
			stmt.addBatch(strSql);
			strSql = "DELETE FROM contentlog where cid in (select id from cms_content where columnid in (select id from cms_channel where siteid="+String.valueOf(this.ID)+"))";
			stmt.addBatch(strSql);
			// The content rows go last because every earlier subquery selects from cms_content.
			strSql = "DELETE FROM cms_content  WHERE id in (select id from cms_content where columnid in (select id from cms_channel where siteid="+String.valueOf(this.ID)+ "))";
			stmt.addBatch(strSql);
			stmt.executeBatch();
			theDAL.close();
		}
		catch (Exception e) {
			throw new Exception("清除站点中所有内容出错："+e.getMessage());
		}
	}

	private void jbInit() throws Exception {
	}

	/**
	 * Removes every run of digits and semicolons and reports whether anything is left. For
	 * example, "12" and "3;4" give true, while "12a" gives false. The argument must not be null.
	 */
	private boolean IsNum(String s) {
		String ss;
		ss = s.replaceAll("[0-9;]+","");
		if (ss.equals("")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Splits query on ASCII commas, full-width commas and "|". Numeric tokens become id matches,
	 * and other tokens become name or alias LIKE matches, all joined with "or". Every channel of
	 * site sid on which the user's groups hold a positive ACL sum with objecttype 1 is kept. Each
	 * hit is then fully loaded through Channel.Load, one query per result.
	 */
	public Vector SearchMyChannel(int uid,int sid,String query) throws Exception {
		Vector vc = new Vector();
		query = query.replaceAll(",","|");
		query = query.replaceAll("，","|");
		// StringTokenizer skips empty pieces, so ",,news" yields the single token "news".
		java.util.StringTokenizer st = new java.util.StringTokenizer(query,"|");
		String itemKey;
		Channel objChannel = null;

		StringBuffer Conv = new StringBuffer();
		while(st.hasMoreTokens()) {
			itemKey = st.nextToken();
			if (IsNum(itemKey)) {
				Conv.append(" id=" + itemKey + " or ");
			}
			else {
				// Backslashes are doubled before single quotes, so "o'k" becomes "o''k" inside the
				// LIKE pattern.
				Conv.append(" name like '%" + itemKey.replace("\\","\\\\").replaceAll("'","''") + "%' or alias like '%" + itemKey.replace("\\","\\\\").replaceAll("'","''") + "%' or ");
			}
		}
		if (Conv.toString().equals("")){
			strSql = "";
		}else{
			// Every clause ends in " or ", so dropping the last three characters removes "or" and
			// leaves a trailing space. For example, " id=12 or " becomes " id=12 ".
			strSql = Conv.toString().substring(0,Conv.toString().length()-3);
		}

		if(strSql.equals("")) {
			// No tokens means no name or id filter, so every channel the user can reach in site
			// sid is returned.
			strSql="select * from (SELECT id,Name,isopen,OrderNum,channeltype, (SELECT SUM(reader+editor+reporter+publish) FROM GroupACL WHERE exists(select * from user_groups where userid="+String.valueOf(uid)+" and groupid=groupacl.GROUPID) AND (objecttype = 1) AND (object = tab3.id)) AS opacl FROM cms_channel tab3 WHERE tab3.siteid="+String.valueOf(sid)+") tab1 where tab1.opacl>0 order by ordernum";
		} else {
			strSql="select * from (SELECT id,Name,isopen,OrderNum,channeltype, (SELECT SUM(reader+editor+reporter+publish) FROM GroupACL WHERE exists(select * from user_groups where userid="+String.valueOf(uid)+" and groupid=groupacl.GROUPID) AND (objecttype = 1) AND (object = tab3.id)) AS opacl FROM cms_channel tab3 WHERE ("+strSql+") and tab3.siteid="+String.valueOf(sid)+") tab1 where tab1.opacl>0 order by ordernum";
		}

		comDAL theDAL = new comDAL();
		// This local result set hides the rsTable field, so Channel.Load inside the loop works on
		// its own data.
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			do {
				objChannel = new Channel();
				objChannel.Load(rsTable.getInt("id"));
				vc.addElement(objChannel);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vc;
	}

	/**
	 * Separators are normalised the other way here: "|" and full-width commas become ASCII commas.
	 * Tokens are matched on id or columnname. There is no user ACL filter; a column qualifies when
	 * its page belongs to site sid. Each hit is fully loaded through PageColumn.Load.
	 */
	public Vector SearchMyPageColumn(int sid,String query) throws Exception {
		Vector vc = new Vector();
		query = query.replace("|",",");
		query = query.replaceAll("，",",");
		java.util.StringTokenizer st = new java.util.StringTokenizer(query,",");
		String itemKey;
		PageColumn objPageColumn = null;

		String Conv = "";
		while(st.hasMoreTokens()) {
			itemKey = st.nextToken();
			if (IsNum(itemKey)) {
				Conv += " id=" + itemKey + " or ";
			}else {
				Conv += " columnname like '%" + itemKey.replace("\\","\\\\").replaceAll("'","''") + "%' or ";
			}
		}
		if (!Conv.equals("")){
			Conv = Conv.substring(0,Conv.length()-3);
		}

		// With no tokens, every column on every page of site sid is returned in id order.
		if(Conv.equals("")) {
			strSql="select * from pagecolumn WHERE exists(select id from page where siteid="+String.valueOf(sid)+" and id=pagecolumn.pageid) order by id";
		} else {
			strSql="select * from pagecolumn WHERE ("+Conv+") and exists(select id from page where siteid="+String.valueOf(sid)+" and id=pagecolumn.pageid) order by id";
		}

		comDAL theDAL = new comDAL();
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			do {
				objPageColumn = new PageColumn();
				objPageColumn.Load(rsTable.getInt("id"));
				vc.addElement(objPageColumn);
			} while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vc;
	}

	/**
	 * 站点移动
	 * @param sid int
	 * @throws Exception
	 */
	public void MoveBefore(int sid) throws Exception {
		// Reads the ordernum of site sid as the target. It uses this.OrderNum and this.ID, so the
		// object must be loaded first. Both branches leave this site immediately after the target.
		// For example, with orders 1 to 4, this at 4 and target at 2, the old 3 becomes 4 and this
		// takes 3. With this at 1 and target at 3, the rows at 2 and 3 drop by one and this takes
		// 3.
		comDAL theDAL=new comDAL();
		String strSql="SELECT ordernum FROM site WHERE id="+String.valueOf(sid);
		ResultSet rsTable=theDAL.DoSelect(strSql);
		if(rsTable==null) {
			theDAL.close();
			return;
		}
		int tarUsn=rsTable.getInt("ordernum");
		// Early returns change nothing, so the cache is left as it is.
		if(this.OrderNum==tarUsn) {
			theDAL.close();
			return;
		}
		if(this.OrderNum-tarUsn>0) {			//上移
			// In ascending order the first row is the smallest ordernum above the target. That
			// value is read before the shift below and becomes this site's new position.
			strSql="SELECT ordernum FROM site WHERE ordernum>"+String.valueOf(tarUsn)+" ORDER BY ordernum";
			rsTable=theDAL.DoSelect(strSql);
			if(rsTable==null) {
				theDAL.close();
				return;
			}
			int tarUsnbefore=rsTable.getInt("ordernum");
			// Only rows strictly between the target and this site move up by one, which frees the
			// slot directly after the target.
			strSql="UPDATE site SET ordernum=ordernum+1 WHERE ordernum<"+String.valueOf(this.OrderNum)+" AND OrderNum>"+String.valueOf(tarUsn);
			theDAL.execCommand(strSql);
			this.OrderNum=tarUsnbefore;
			theDAL.execCommand("update site set ordernum="+String.valueOf(this.OrderNum)+" WHERE id="+String.valueOf(this.ID));
		}
		// When the first branch ran, OrderNum is now above tarUsn, so this test fails and only one
		// branch ever applies.
		if(this.OrderNum-tarUsn<0) {
			// Rows after this site, up to and including the target, move down by one, and this
			// site takes the target's old number.
			strSql="UPDATE site set OrderNum=OrderNum-1 WHERE OrderNum>"+String.valueOf(this.OrderNum)+" AND OrderNum<="+String.valueOf(tarUsn);
			theDAL.execCommand(strSql);
			this.OrderNum=tarUsn;
			theDAL.execCommand("update site set OrderNum="+String.valueOf(this.OrderNum)+" WHERE id="+String.valueOf(this.ID));
		}
		rsTable.close();
		theDAL.close();
		//清空缓存
		CacheOperation objcache=CacheOperation.getInstance();
		// Clearing the cache makes ListAll show the new order.
		objcache.removeCacheData("LISTALLSITE");
	}

}
