/*
 * Holds one channel row from cms_channel in public fields and runs every per-channel task on it:
 * loading and saving the row, cascading deletes, recycle and restore, tree moves, copies and
 * reordering, pushing ACL, delegate, upload settings and field schema down to sub-channels, and
 * rendering the static list and attach pages. Each task opens its own comDAL, builds SQL by string
 * concatenation, reads results and closes the DAL. Most methods read this instance's fields (ID,
 * PARENT, SiteID, OrderNum, IndexPath and so on), so Load normally has to run first. Page
 * generation runs TemplateSystem over content rows and writes the output through SiteFolder. The
 * recursive Apply and CopyTo methods walk the tree through ChannelManager.SubChannels.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.tdl.Document;
import PribeVio.tdl.Link;
import PribeVio.tdl.comTOC;
import PribeVio.template.TemplateSystem;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.Delegate;
import PribeVio.tools.DelegateEntry;
import PribeVio.tools.Recyle;
import PribeVio.tools.Schema;
import PribeVio.tools.Schema2;
import PribeVio.tools.comIDManager;
import PribeVio.user.GroupACL;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class Channel
{
	/**
	 * Scratch fields that every querying method overwrites. After a call they hold whatever that
	 * call last built or read.
	 */
	private String strSql;
	/**
	 * comDAL.DoSelect returns null when no row matches. Otherwise the set is already on its first
	 * row: the code reads columns at once and loops with do/while and next().
	 */
	private ResultSet rsTable;
	
	/**
	 * -1 means the channel is not stored yet. Save inserts with a fresh ID whenever no row has
	 * this ID, and the ACL and delegate entry methods do nothing while ID is below zero.
	 */
	public int ID = -1;
	public String Name = "";
	public String Alias = "";
	public String Template = "";
	public String NameMethod = ""; 
	public String IndexTemplate = "";
	public String IndexPath = "";
	public String HomePage = "";
	public String TodayTemplate = ""; 
	public String TodayNameMethod = "";
	public String UploadDir = "";
	/**
	 * IndexPagesize and Maxpage together cap list generation at Maxpage*IndexPagesize content
	 * rows. With the defaults that is 20*20 = 400 rows over at most 20 pages.
	 */
	public int IndexPagesize = 20;
	public int ReserveDays =  365;
	public Boolean IsOpen = new Boolean(true);
	public int Maxpage = 20; //需生成的最大页数，默认20页
	/**
	 * GenerateIndex writes dirty=0 to the row when it finishes, but it leaves this field as it is.
	 */
	public Boolean Dirty = new Boolean(false);
	/**
	 * -1 is also the value MovetoRecyle writes to detach a channel. MoveUp and MoveDown compare
	 * siblings by PARENT together with SiteID.
	 */
	public int  PARENT = -1;
	public int OrderNum = 0;
    /**
     * Load parses this from the column's text form, and ListAll reads it with getDate. Save writes
     * the current time only when inserting, and an update never changes it.
     */
    public Date LastTodayListDate = new Date();
	public Boolean ShowInNavigate = new Boolean(true);
	public String Description = "";
	/**
	 * Only Load fills this. It counts the content rows in this channel whose status is below 3.
	 */
	public int NewContentCount = 0; //新信息数
	public int Workflow = -1;  // 工作流ID
	public String PublishBeginTime = "00:00:00";
	public String PublishEndTime = "23:59:59";
	public int  SiteID =-1;
	/**
	 * Picks the ORDER BY clause in GenerateIndex and GenerateAttach. An empty or unmatched value
	 * falls back to puttop DESC, usn desc.
	 */
	public String OrderField = "";
	public int  channeltype = 1;
	public String application = "";
	public Boolean SpecialFlow = new Boolean(false);
	public int UpPicSize = 1024;
	public int UpFileSize = 1024;
	public String  UpPicType = "jpg,gif,png";
	public String  UpFileType = "doc,xls,ppt,pps,pdf,rar,zip,exe,txt";
	public String MyListForm = "";
	public String MyNewForm = "";
	public String MyEditForm = "";
	public String ImageTemplate = "";
	public int SubChannelCount = 0;
	
    /**
     * Created on first use by the Generate methods. A caller may set it beforehand. Each
     * generation run overwrites its CurrentSite, CurrentColumn, TOC and CurrentDocument.
     */
    public TemplateSystem objTemplate;
	//***********************************************
	//功能: 返回本频道的字段定义
	public Schema ChannelSchema() throws Exception    {
		// Each call makes and loads a new Schema for the current ID. Two calls therefore give two
		// separate objects, which the schema-copying methods below rely on when they call it once
		// per field.
		Schema objSchema = new Schema();
		objSchema.Load(ID);
		return objSchema;
	}
	//***********************************************
	//功能: 读入Channel的基本属性
	//参数: pid : Channel的ID
	//返回: 布尔表示是否加载成功
	public boolean Load(int pId) throws Exception {
		comDAL theDAL =  new comDAL();
		// The derived table tab2 is a single row holding the count of this channel's content with
		// status below 3. Joining it puts that count on the channel row as NewCC.
		strSql="SELECT cms_channel.*,tab2.NewCC AS NewCC FROM cms_channel,(SELECT COUNT(id)  as NewCC FROM cms_content WHERE columnid =" + pId + " AND status <3)  tab2 WHERE (id = " + pId + ")";

		rsTable = theDAL.DoSelect(strSql);
		// A missing channel throws instead of returning false, so Load returns true whenever it
		// returns at all.
		if (rsTable == null) {
			theDAL.close();
			throw( new Exception("找不到指定的频道"));
		}else{
			//成功读出,赋值      
			ID = rsTable.getInt("id");
			SiteID = rsTable.getInt("SiteID");
			Name =Config.DealNull(rsTable.getString("name"));
			Alias =Config.DealNull(rsTable.getString("alias"));
			Template = Config.DealNull(rsTable.getString("template"));
			NameMethod = Config.DealNull(rsTable.getString("namemethod"));
			IndexTemplate = Config.DealNull(rsTable.getString("indextemplate"));
			IndexPath = Config.DealNull(rsTable.getString("indexpath"));
			HomePage = Config.DealNull(rsTable.getString("homepage"));
			TodayTemplate = Config.DealNull(rsTable.getString("TodayTemplate"));
			TodayNameMethod = Config.DealNull(rsTable.getString("todaynamemethod"));
			UploadDir = Config.DealNull(rsTable.getString("uploaddir"));
			IndexPagesize = rsTable.getInt("indexpagesize");
			Maxpage = rsTable.getInt("maxpage");
			ReserveDays = rsTable.getInt("reservedays");
			IsOpen = new Boolean(rsTable.getBoolean("isopen"));
			Dirty = new Boolean(rsTable.getBoolean("dirty"));
			PARENT = rsTable.getInt("PARENT");
			OrderNum = rsTable.getInt("ORDERNUM"); 
			// The column must hold text in exactly this pattern or parse throws. By then the
			// fields above have already been overwritten from the new row.
			LastTodayListDate =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("LastTodayListDate"));
			NewContentCount = rsTable.getInt("NewCC");
			ShowInNavigate =new Boolean( rsTable.getBoolean("showinnavigate"));
			Description = Config.DealNull(rsTable.getString("description"));
			Workflow = rsTable.getInt("workflow");
			PublishBeginTime = Config.DealNull(rsTable.getString("publishbegintime"));
			PublishEndTime = Config.DealNull(rsTable.getString("publishendtime"));
			OrderField = Config.DealNull(rsTable.getString("OrderField"));
			channeltype = rsTable.getInt("channeltype");
			application = Config.DealNull(rsTable.getString("application"));
			SpecialFlow = new Boolean(rsTable.getBoolean("specialflow"));
			UpPicSize = rsTable.getInt("picsize");
			UpFileSize = rsTable.getInt("filesize");
			UpPicType = Config.DealNull(rsTable.getString("pictype"));
			UpFileType = Config.DealNull(rsTable.getString("filetype"));
			MyListForm = Config.DealNull(rsTable.getString("mylistform"));
			MyNewForm = Config.DealNull(rsTable.getString("mynewform"));
			MyEditForm = Config.DealNull(rsTable.getString("myeditform"));
			ImageTemplate = Config.DealNull(rsTable.getString("imagetemplate"));
 			
			rsTable.close();
			theDAL.close();
			return true;
		}
	}
	//***********************************************
	//功能: 保存Channel
	public boolean Save() throws Exception{
		comDAL theDAL =  new comDAL();  
		
		// This query only tells insert from update. An ID of -1, or any ID with no row, takes the
		// insert path.
		strSql="SELECT id FROM cms_channel WHERE id= " + ID;
		rsTable = theDAL.DoSelect(strSql);
		// Only these string fields are trimmed, and they are trimmed in place, so this instance
		// keeps the trimmed values after saving. HomePage, TodayNameMethod, Description and the
		// publish times are written untrimmed.
		Name = Name.trim();
		Alias = Alias.trim();
		Template = Template.trim();
		NameMethod = NameMethod.trim();
		IndexTemplate = IndexTemplate.trim();
		IndexPath = IndexPath.trim();
		TodayTemplate = TodayTemplate.trim();
		UploadDir = UploadDir.trim();
		MyListForm = MyListForm.trim();
		MyNewForm = MyNewForm.trim();
		MyEditForm = MyEditForm.trim();
		ImageTemplate = ImageTemplate.trim();
		if(rsTable==null){
			comIDManager objIDManager = new comIDManager();
			// The new ID replaces whatever ID held. The caller can read the stored ID from this
			// field after Save returns.
			ID=objIDManager.NewID("cms_channel");
			objIDManager=null;
			// Strings, Booleans and Config.Now() go through Config.GetFieldString to form their
			// SQL literals, while int fields are concatenated bare. The column list and the value
			// list must stay in the same order.
			strSql ="INSERT INTO cms_channel (id,specialflow,channeltype," +
					"application," +
					"siteid,name," +
					"alias,template," +
					"namemethod,indextemplate," +
					"indexpath,homepage," +
					"todaytemplate,todaynamemethod," +
					"uploaddir,indexpagesize," +
					"isopen,reservedays,maxpage," +
					"dirty," +
					"parent,ordernum,lasttodaylistdate," +
					"showinnavigate,description," +
					"workflow,publishbegintime,publishendtime,orderfield," +
					"picsize,filesize,pictype,filetype," +
					"mylistform,mynewform,myeditform," +
					"imagetemplate) VALUES ("+
					ID+ ","+
					Config.GetFieldString(SpecialFlow)+","+
					channeltype+","+
					Config.GetFieldString(application)+","+
					SiteID+","+
					Config.GetFieldString(Name)+","+
					Config.GetFieldString(Alias)+","+
					Config.GetFieldString(Template)+","+
					Config.GetFieldString(NameMethod)+","+
					Config.GetFieldString(IndexTemplate)+","+
					Config.GetFieldString(IndexPath)+","+
					Config.GetFieldString(HomePage)+","+
					Config.GetFieldString(TodayTemplate)+","+
					Config.GetFieldString(TodayNameMethod)+","+
					Config.GetFieldString(UploadDir)+","+
					IndexPagesize+","+
					Config.GetFieldString(IsOpen)+","+
					ReserveDays+","+
					Maxpage+","+
					Config.GetFieldString(Dirty)+","+
					PARENT+","+
					OrderNum+","+
					Config.GetFieldString(Config.Now())+","+
					Config.GetFieldString(ShowInNavigate)+","+
					Config.GetFieldString(Description)+","+
					Workflow+","+
					Config.GetFieldString(PublishBeginTime)+","+
					Config.GetFieldString(PublishEndTime)+","+
					Config.GetFieldString(OrderField)+","+
					UpPicSize+","+
					UpFileSize+","+
					Config.GetFieldString(UpPicType)+","+
					Config.GetFieldString(UpFileType)+","+
					Config.GetFieldString(MyListForm)+","+
					Config.GetFieldString(MyNewForm)+","+
					Config.GetFieldString(MyEditForm)+","+
					Config.GetFieldString(ImageTemplate)+
					")";
		}else{
			// The update writes every column the insert writes, except id and lasttodaylistdate.
			strSql="UPDATE cms_channel SET "+
					"siteid="+SiteID+","+
					"channeltype="+channeltype+","+
					"name="+Config.GetFieldString(Name)+","+
					"application="+Config.GetFieldString(application)+","+
					"specialflow="+Config.GetFieldString(SpecialFlow)+","+
					"alias="+Config.GetFieldString(Alias)+","+
					"template="+Config.GetFieldString(Template)+","+
					"namemethod="+Config.GetFieldString(NameMethod)+","+
					"indextemplate="+Config.GetFieldString(IndexTemplate)+","+
					"indexpath="+Config.GetFieldString(IndexPath)+","+
					"homepage="+Config.GetFieldString(HomePage)+","+
					"todaytemplate="+Config.GetFieldString(TodayTemplate)+","+
					"todaynamemethod="+Config.GetFieldString(TodayNameMethod)+","+
					"uploaddir="+Config.GetFieldString(UploadDir)+","+
					"indexpagesize="+IndexPagesize+","+
					"reservedays="+ReserveDays+","+
					"isopen="+Config.GetFieldString(IsOpen)+","+
					"maxpage="+Maxpage+","+
					"dirty="+Config.GetFieldString(Dirty)+","+
					"parent="+PARENT+","+
					"ordernum="+OrderNum+","+
					"showinnavigate="+Config.GetFieldString(ShowInNavigate)+","+
					"Description="+Config.GetFieldString(Description)+","+
					"Workflow="+Workflow+","+
					"PublishBeginTime="+Config.GetFieldString(PublishBeginTime)+","+
					"PublishEndTime="+Config.GetFieldString(PublishEndTime)+","+
					"OrderField="+Config.GetFieldString(OrderField)+","+
					"picsize="+UpPicSize+","+
					"filesize="+UpFileSize+","+
					"pictype="+Config.GetFieldString(UpPicType)+","+
					"filetype="+Config.GetFieldString(UpFileType)+","+
					"mylistform="+Config.GetFieldString(MyListForm)+","+
					"mynewform="+Config.GetFieldString(MyNewForm)+","+
					"myeditform="+Config.GetFieldString(MyEditForm)+","+
					"imagetemplate="+Config.GetFieldString(ImageTemplate)+
					" WHERE id="+ID;
			// Only the update path has an open result set to close, since on the insert path
			// rsTable was null.
			rsTable.close();
		
		}
		// One statement runs in either case. Save reports true whenever no exception is thrown.
		theDAL.execCommand(strSql);
		theDAL.close();
		return true;
	}
	//***********************************************
	//功能: 删除Channel
	//参数: pid 欲删的Channel的ID
	public void Del(int pId) throws Exception {
		// Load confirms the channel exists and fills this instance from pId. A missing channel
		// throws from Load itself.
		if (Load(pId)) {
			comDAL theDAL =  new comDAL();  
			
			// All statements go into a single batch on the DAL's connection and run in the order
			// they are added.
			Statement stmt = theDAL.getConnection().createStatement();
			// Page, property and search-metadata rows are found through subqueries on cms_content,
			// so they must be deleted before the content rows. Deleting the content first would
			// leave them unmatched.
			stmt.addBatch("DELETE FROM cms_channel  WHERE id=" + pId);
			stmt.addBatch("DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM cms_content WHERE columnid="+ pId +")");
			stmt.addBatch("DELETE FROM contentProperty WHERE contentid IN (SELECT ID from cms_content WHERE columnid="+ pId +")");
			stmt.addBatch("DELETE FROM SearchMetadata WHERE contentid IN (SELECT ID from cms_content WHERE columnid="+ pId +")");
			stmt.addBatch("DELETE FROM cms_content WHERE columnid="+ pId );
			stmt.addBatch("DELETE FROM ChannelSchema WHERE Channelid="+ pId );
			stmt.addBatch("DELETE FROM cms_attach WHERE columnid="+ pId );
			// The second group covers content whose issueid points at a subject of this channel.
			// It runs before the subjects are deleted, for the same reason.
			stmt.addBatch("DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM cms_content WHERE issueid in (select id from subject where columnid="+ pId +"))");
			stmt.addBatch("DELETE FROM contentProperty WHERE contentid IN (SELECT ID from cms_content WHERE issueid in (select id from subject where columnid="+ pId +"))");
			stmt.addBatch("DELETE FROM SearchMetadata WHERE contentid IN (SELECT ID from cms_content WHERE issueid in (select id from subject where columnid="+ pId +"))");
			stmt.addBatch("DELETE FROM cms_content WHERE issueid in (select id from subject where columnid="+ pId +")");
			// The third group removes rows keyed directly by subject ids, and then the subjects
			// themselves.
			stmt.addBatch("DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM subject WHERE columnid="+ pId +")");
			stmt.addBatch("DELETE FROM contentProperty WHERE contentid IN (SELECT ID from subject WHERE columnid="+ pId +")");
			stmt.addBatch("DELETE FROM SearchMetadata WHERE contentid IN (SELECT ID from subject WHERE columnid="+ pId +")");
			stmt.addBatch("DELETE FROM subject WHERE columnid="+ pId );
			// objecttype 1 is the same value ApplyACLToChild passes to GroupACL.ApplyEntry.
			stmt.addBatch("DELETE FROM groupacl WHERE objecttype=1 and object=" + pId);
			stmt.addBatch("DELETE FROM delegate WHERE cresource=" + pId);
			// Execution rows are found through their task ids, so they go before the tasks.
			stmt.addBatch("Delete from DBDep_execution where taskid in(select id from dbdep_task where columnid=" + pId + ")");
			stmt.addBatch("delete from dbdep_task where columnid=" + pId); 
			
			// On failure the DAL is closed and the driver's message is added to the thrown
			// exception.
			try{
				stmt.executeBatch();
				theDAL.close();
			}catch(Exception e){
				theDAL.close();
				throw (new Exception("删除频道出错："+e.getMessage()));
			}

		
		}else {
        throw( new Exception("找不到指定的频道"));
		}

	}
	//***********************************************
	//功能: 把Channel移到回收站
	//参数: pid 欲移动的Channel的ID
	//返回: 布尔表示是否移动成功
	 public boolean MovetoRecyle(int pId ,String Operator) throws Exception {

		 // The channel is loaded first so its Name and PARENT are known. They are recorded in the
		 // recycle entry before the parent is cleared, which keeps the old position for
		 // RestoreFromRecyle.
		 Recyle objRecyle = new Recyle();
		 ChannelManager objCM = new ChannelManager();
		 
		 Load(pId);
         objRecyle.PutObjectIntoRecyle(Operator,pId, 2, Name, PARENT,  objCM.GetPath(pId), Operator);
         //把目标移到回收站：父频道置为-1
         comDAL theDAL = new comDAL();
         // Detaching only sets parent to -1. Content, sub-channels and all other columns are left
         // as they are.
         theDAL.execCommand("update cms_channel set parent=-1 where id="+pId);
		 theDAL.close();
         return true;
	 }
	//***********************************************
	//功能: 把Channel从回收站恢复
	//参数: oldplace 移动前的父频道
	//返回: 布尔表示是否恢复成功
	 public boolean RestoreFromRecyle(int oldplace) throws Exception {

		 comDAL theDAL = new comDAL();
		 // Uses this instance's ID, so the channel must already be loaded. oldplace is the parent
		 // to reattach under.
		 theDAL.execCommand("update cms_channel set parent="+oldplace+" where id="+ID);
		 theDAL.close();
		 return true;
	 }
	//***********************************************
	//功能:返回Channel的集合 
	//返回:返回Channel的基本信息的Vector
	public Vector ListAll() throws Exception{
		comDAL theDAL =  new comDAL();  
		
		// Returns every channel of every site, ordered by id.
		strSql="SELECT * FROM cms_channel order by id";
		rsTable = theDAL.DoSelect(strSql);
		Vector vChannel = new Vector();
		//成功读出,压入栈      

		if(rsTable!=null){
			// do/while is used because DoSelect hands back a set already on its first row.
			do{
				Channel objChannel = new Channel(); 
				objChannel.ID = rsTable.getInt("id"); 
				objChannel.SiteID = rsTable.getInt("siteid"); 
				objChannel.Name =Config.DealNull(rsTable.getString("name")); 
				objChannel.Alias =Config.DealNull(rsTable.getString("alias")); 
				objChannel.Template = Config.DealNull(rsTable.getString("template")); 
				objChannel.NameMethod = Config.DealNull(rsTable.getString("namemethod")); 
				objChannel.IndexTemplate = Config.DealNull(rsTable.getString("indextemplate")); 
				objChannel.IndexPath = Config.DealNull(rsTable.getString("indexpath")); 
				objChannel.HomePage = Config.DealNull(rsTable.getString("homepage")); 
				objChannel.TodayTemplate = Config.DealNull(rsTable.getString("TodayTemplate")); 
				objChannel.TodayNameMethod = Config.DealNull(rsTable.getString("todaynamemethod")); 
				objChannel.UploadDir = Config.DealNull(rsTable.getString("uploaddir")); 
				objChannel. IndexPagesize = rsTable.getInt("indexpagesize"); 
				objChannel.Maxpage = rsTable.getInt("maxpage"); 
				objChannel.ReserveDays = rsTable.getInt("reservedays"); 
				objChannel.IsOpen = new Boolean( rsTable.getBoolean("isopen")); 
				objChannel.Dirty =new Boolean( rsTable.getBoolean("dirty")); 
				objChannel.PARENT = rsTable.getInt("PARENT"); 
				objChannel.OrderNum = rsTable.getInt("ORDERNUM"); 
				// ListAll does not fill channeltype, application, SpecialFlow or NewContentCount,
				// so those keep their defaults in the listed objects. getDate here yields only the
				// date part, while Load keeps the time as well.
				objChannel.LastTodayListDate =  rsTable.getDate("LastTodayListDate");
				objChannel.ShowInNavigate = new Boolean(rsTable.getBoolean("showinnavigate")); 
				objChannel.Description = Config.DealNull(rsTable.getString("description")); 
				objChannel.Workflow = rsTable.getInt("workflow"); 
				objChannel.PublishBeginTime = Config.DealNull(rsTable.getString("publishbegintime")); 
				objChannel.PublishEndTime = Config.DealNull(rsTable.getString("publishendtime")); 
				objChannel.OrderField =Config.DealNull( rsTable.getString("OrderField")); 
				objChannel.UpPicSize = rsTable.getInt("picsize"); 
				objChannel.UpFileSize = rsTable.getInt("filesize"); 
				objChannel.UpPicType = Config.DealNull(rsTable.getString("pictype")); 
				objChannel.UpFileType = Config.DealNull(rsTable.getString("filetype")); 
				objChannel.MyListForm = Config.DealNull(rsTable.getString("mylistform")); 
				objChannel.MyNewForm = Config.DealNull(rsTable.getString("mynewform")); 
				objChannel.MyEditForm = Config.DealNull(rsTable.getString("myeditform")); 
				objChannel.ImageTemplate = Config.DealNull(rsTable.getString("imagetemplate")); 
				vChannel.addElement(objChannel);
	
			}while(rsTable.next());
			rsTable.close();
		}//if(rsTable!=null)
		theDAL.close();
		return vChannel;
	}
	//***********************************************
	//功能:返回Channel拥有的Content的个数 
	//参数: clid:频道的id
	public int ContentCount(int clid) throws Exception {
		comDAL theDAL =  new comDAL();
		int retValue = 0;
		// Counts every content row in the given channel, whatever its status. If no row comes back
		// the result stays 0.
		strSql="SELECT count(id) as contentcount FROM cms_content WHERE columnid="+clid;		
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null) {
			retValue =rsTable.getInt("contentcount");
			rsTable.close();
		}
		theDAL.close();
		return retValue;
	}	
	//***********************************************
	//功能: 返回父频道的对象
    //返回: 返回Channel对象
	 public Channel parent() {
		ChannelManager objChannelManager;
		objChannelManager = new ChannelManager();
		// Any exception from ChannelManager is printed and turned into a null return, so callers
		// must check for null.
		try { 
			Channel objColumn = objChannelManager.parentChannel(ID);
			return objColumn;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	//***********************************************
	//功能: GetOpenStatus频道是否开放
	//参数: clid：频道的id
   //返回:布尔，表示频道是否开放。
   public boolean GetOpenStatus(int clid) throws Exception {
	   comDAL theDAL =  new comDAL();
	   
	   boolean retValue = false;
	   // Returns false both for a closed channel and for an id with no row.
	   strSql="SELECT isopen FROM cms_channel WHERE id="+clid;
	   rsTable = theDAL.DoSelect(strSql);
	   if(rsTable!=null){
		   retValue= rsTable.getBoolean("isopen");
		   rsTable.close();
	   }
	   theDAL.close();
	   return retValue;
   }
	//***********************************************
	//功能: 返回子频道的数组
	public Vector SubChannels()throws Exception {
		ChannelManager objCE;
		objCE = new ChannelManager();
		// Returns the direct children of this channel, with ChannelManager doing the lookup.
		return objCE.SubChannels(ID);
	}
	//***********************************************
	//功能: 返回带权限验证的子频道的数组
	public Vector MySubChannels(String aUserName)throws Exception {
		ChannelManager objCE;
		objCE = new ChannelManager();
		// Same as SubChannels, but ChannelManager also filters by the given user name.
		return objCE.MySubChannels(ID,aUserName);
	}	  

	/**
	 * Renders only the channel's attach items. It first builds the same TOC page list as
	 * GenerateIndex, so attach templates can link to the list pages. It returns an HTML log of
	 * created, overwritten and failed files.
	 */
	public String GenerateAttach() throws Exception
	{
		if (objTemplate == null)  objTemplate = new TemplateSystem();
		
		StringBuffer retValue= new StringBuffer();
		comDAL theDAL =  new comDAL(); 
		String uri ="";
		SiteFolder objVFS;
		objVFS = new SiteFolder();
		StringBuffer Result = null;
		StringBuffer strSqlBuf = new StringBuffer();
		ChannelManager objChannelManager;
		objChannelManager = new ChannelManager();

		retValue.append("ColumnName:"+Name+" 的附带发布页：<br>");
		uri = IndexPath;

		// Only content with status 4 or 5 is listed, the same filter GenerateIndex uses.
		strSqlBuf.append("SELECT id,url, title,longtitle,pic,summary,wlink,author, submitdate,publishdate FROM ");
		strSqlBuf.append(" cms_content WHERE  (Columnid = "+ID+") AND (status =4 or status = 5)");

		// puttop DESC always leads, so pinned content comes first. PSN and CLICKS orders break
		// ties with usn desc.
		if (OrderField.equalsIgnoreCase("SUBMITDATE")) {
			strSqlBuf.append(" ORDER BY puttop DESC,submitdate");
		}else if (OrderField.equalsIgnoreCase("SUBMITDATEDESC")) {
			strSqlBuf.append(" ORDER BY puttop DESC,submitdate desc");
		}else if (OrderField.equalsIgnoreCase("PUBLISHDATE")) {
			strSqlBuf.append(" ORDER BY puttop DESC,publishdate");
		}else if (OrderField.equalsIgnoreCase("PUBLISHDATEDESC")) {
			strSqlBuf.append(" ORDER BY puttop DESC,publishdate desc");
		}else if (OrderField.equalsIgnoreCase("AUTHOR")) {
			strSqlBuf.append(" ORDER BY puttop DESC,author");
		}else if (OrderField.equalsIgnoreCase("PSN")) {
			strSqlBuf.append(" ORDER BY puttop DESC,psn,usn desc");
		}else if (OrderField.equalsIgnoreCase("PSNDESC")) {
			strSqlBuf.append(" ORDER BY puttop DESC,psn desc,usn desc");
		}else if (OrderField.equalsIgnoreCase("CLICKS")) {
			strSqlBuf.append(" ORDER BY puttop DESC,clicks,usn desc");
		}else if (OrderField.equalsIgnoreCase("CLICKSDESC")) {
			strSqlBuf.append(" ORDER BY puttop DESC,clicks desc,usn desc");
		}else {
			strSqlBuf.append(" ORDER BY puttop DESC,usn desc");
		}

		// limit 0,N skips nothing and keeps N = Maxpage*IndexPagesize rows. For example, 20 pages
		// of 20 keeps at most 400 rows.
		strSql="select * from ("+strSqlBuf.toString()+") row_ limit 0,"+(Maxpage*IndexPagesize);
        rsTable = theDAL.DoSelect("select count(*) as ct from ("+strSql+") tmp");
        int total = 0;
        if (rsTable!=null ) {
		   total=rsTable.getInt("ct");   
		   rsTable.close();
		   }else{
		   total=0;   
		   }
		
		// Ceiling division. With 45 rows and a page size of 20, 45/20 = 2 and 2*20 = 40 < 45, so
		// there are 3 pages. IndexPagesize must be above zero whenever rows exist, or the division
		// throws.
		int totalpage  =0 ;
		if (total>0){
		 totalpage =(total/IndexPagesize);
		}
		if(totalpage*IndexPagesize < total){
			totalpage++;
		}
		objTemplate.CurrentSite=SiteID;
		objTemplate.CurrentColumn.TOC = new comTOC(); 
		if(Maxpage<totalpage )totalpage=Maxpage;
		objTemplate.CurrentColumn.TOC.Pages= totalpage;
		// Page 1 uses IndexPath unchanged and later pages get a _n suffix from MakeFileName. Every
		// URL is prefixed with /site plus the site id.
		for (int i = 1; i <= totalpage; i++) {
			Link objLink =  new Link();
			objLink.Title = Name + "(" +  i +")";
			objLink.Url = "/site"+SiteID+MakeFileName(uri,i);
			objTemplate.CurrentColumn.TOC.AllPages.addElement(objLink);
		}
		// Init runs before the assignments below, so those assignments from this instance take
		// effect over what Init sets.
		objTemplate.CurrentColumn.Init(ID);
		objTemplate.CurrentSiteObject.Load(SiteID);
		objTemplate.CurrentDocument = new Document();
	    objTemplate.CurrentDocument.Add("title",Name);
	    objTemplate.CurrentColumn.Name = Name;
	    objTemplate.CurrentColumn.Alias = Alias;
	    objTemplate.CurrentColumn.SiteID = SiteID;
	    objTemplate.CurrentColumn.Path = objChannelManager.GetPath(ID);
	    objTemplate.CurrentColumn.CoverPage = "/site"+SiteID+HomePage;
	    objTemplate.CurrentColumn.ListPage = "/site"+SiteID+IndexPath;
		// AllPages stays filled, while links and paging are reset so each attach template sees a
		// single page with no neighbours.
		objTemplate.CurrentColumn.TOC.AllLinks.clear();
		objTemplate.CurrentColumn.TOC.Pages= 1;
		objTemplate.CurrentColumn.TOC.PrevPage= "";
		objTemplate.CurrentColumn.TOC.NextPage = "";
		Attach objAttach = new Attach();
        Vector va = objAttach.ListAll( ID );
		int vsize =0;
		vsize=va.size();
		String attcontent="";
		for (int i = 0; i < vsize; i++) {
			AttachItem ai = (AttachItem)va.get(i);
			Result = new StringBuffer();
			String fileName = ai.filename;
			String thistemplate=ai.template;
			fileName = "/site"+SiteID+fileName;
			thistemplate = "/site"+SiteID+thistemplate;
			Result.append(objTemplate.Execute(thistemplate));
			attcontent="";
			attcontent=Result.toString();
			// Rejected output is not written. It is reported on the console and in the returned
			// log only when Config.Debug is "true", and is skipped silently otherwise.
			if(checkContentOK(attcontent)){
			String attachfilename="";
			attachfilename = fileName;
			// The folder is created before the file is created or fetched.
			objVFS.MakeFolderSure(objVFS.GetFilePath(attachfilename));
			File objFile;
			if (!objVFS.FileExists(attachfilename)) {
				objFile = objVFS.CreateFile(objVFS.GetFilePath(attachfilename),objVFS.GetFileName(attachfilename));
				retValue.append("CreateFile:"+attachfilename+"<br>");

			}else{
				objFile=objVFS.GetFile(attachfilename);
				retValue.append("OverWrite:"+attachfilename+"<br>");

			}
			objFile.SetContent(attcontent);
			objFile.Title = Name;
			// Saves under the file's current lock holder.
			objFile.Save(objFile.Locked_By);
			}else{
				if(Config.Debug.equalsIgnoreCase("true")){
					System.out.println("附带发布模板有错误，请检查，具体错误信息如下：");
					System.out.println(attcontent);
					retValue.append("Error:"+fileName+"，附带发布模板有错误，请检查"+"<br>");	
					
				}
			}

		}

		theDAL.close();
		return retValue.toString();

	}
	   /**
	    * Three checks reject the output: the compiler's error marker, both "Exception:" and
	    * "java." appearing anywhere, or blank text. A page containing "Exception: see java.util"
	    * would also be rejected.
	    */
	   private boolean checkContentOK(String content) throws Exception{
		boolean retv=true;   
		if(content.indexOf("PribeVio encounted some error when compile the template,see error info above")>-1){
			retv=false;
		}
		if (content.indexOf("Exception:")>-1 && content.indexOf("java.")>-1) {
			retv=false;
		}
		
		if(content.trim().equals("")){
			retv=false;
		}
		return retv;
	}
	/**
	 * Writes the paged list files from this channel's published content and then runs the attach
	 * items. Finally it clears the dirty flag in the row. It returns an HTML log of the files
	 * created, overwritten or rejected.
	 */
	public String GenerateIndex() throws Exception
	{
		if (objTemplate == null)  objTemplate = new TemplateSystem();
		
		StringBuffer retValue= new StringBuffer();
		comDAL theDAL =  new comDAL(); 
		String uri ="";
		SiteFolder objVFS;
		objVFS = new SiteFolder();
		String pageFileName = "";
		StringBuffer Result = new StringBuffer();
		StringBuffer strSqlBuf = new StringBuffer();
		ChannelManager objChannelManager;
		objChannelManager = new ChannelManager();

		retValue.append("ColumnName:"+Name+"<br>");
		uri = IndexPath;
		pageFileName = MakeFileName(uri,1);

		strSqlBuf.append("SELECT id,url, title,longtitle,pic,summary,wlink,author, submitdate,publishdate  FROM  cms_content WHERE ");
		strSqlBuf.append(" (Columnid = "+ID+") AND (status =4 or status = 5)");

		if (OrderField.equalsIgnoreCase("SUBMITDATE")) {
			strSqlBuf.append(" ORDER BY puttop DESC,submitdate");
		}else if (OrderField.equalsIgnoreCase("SUBMITDATEDESC")) {
			strSqlBuf.append(" ORDER BY puttop DESC,submitdate desc");
		}else if (OrderField.equalsIgnoreCase("PUBLISHDATE")) {
			strSqlBuf.append(" ORDER BY puttop DESC,publishdate");
		}else if (OrderField.equalsIgnoreCase("PUBLISHDATEDESC")) {
			strSqlBuf.append(" ORDER BY puttop DESC,publishdate desc");
		}else if (OrderField.equalsIgnoreCase("AUTHOR")) {
			strSqlBuf.append(" ORDER BY puttop DESC,author");
		}else if (OrderField.equalsIgnoreCase("PSN")) {
			strSqlBuf.append(" ORDER BY puttop DESC,psn,usn desc");
		}else if (OrderField.equalsIgnoreCase("PSNDESC")) {
			strSqlBuf.append(" ORDER BY puttop DESC,psn desc,usn desc");
		}else if (OrderField.equalsIgnoreCase("CLICKS")) {
			strSqlBuf.append(" ORDER BY puttop DESC,clicks,usn desc");
		}else if (OrderField.equalsIgnoreCase("CLICKSDESC")) {
			strSqlBuf.append(" ORDER BY puttop DESC,clicks desc,usn desc");
		}else {
			strSqlBuf.append(" ORDER BY puttop DESC,usn desc");
		}
		

		rsTable = theDAL.DoSelect("select count(*) as ct from ("+strSqlBuf.toString()+") tmp");
        int totallink = 0;
        if (rsTable!=null ) {
		   totallink=rsTable.getInt("ct");   
		   rsTable.close();
		   }else{
		   totallink=0;   
		   }

		// The capped count drives the number of pages, and the capped query itself supplies the
		// rows.
		strSql="select * from ("+strSqlBuf.toString()+") row_ limit 0,"+(Maxpage*IndexPagesize);
        rsTable = theDAL.DoSelect("select count(*) as ct from ("+strSql+") tmp");
        int total = 0;
        if (rsTable!=null ) {
		   total=rsTable.getInt("ct");   
		   rsTable.close();
		   }else{
		   total=0;   
		   }
		// This set stays open through the page loop below, and each page consumes the next rows
		// from it.
		rsTable=theDAL.DoSelect(strSql);
		boolean haverecord=false;
		if(rsTable!=null){
			haverecord=true;
		}
		
		int totalpage  =0 ;
		if (total>0){
		 totalpage =(total/IndexPagesize);
		}
		if(totalpage*IndexPagesize < total){
			totalpage++;
		}
		objTemplate.CurrentSite=SiteID;
		objTemplate.CurrentColumn.TOC = new comTOC(); 
		if(Maxpage<totalpage )totalpage=Maxpage;
		objTemplate.CurrentColumn.TOC.Pages= totalpage;
		for (int i = 1; i <= totalpage; i++) {
			Link objLink =  new Link();
			objLink.Title = Name + "(" +  i +")";
			objLink.Url = "/site"+SiteID+MakeFileName(uri,i);
			objTemplate.CurrentColumn.TOC.AllPages.addElement(objLink);
		}
		objTemplate.CurrentColumn.Init(ID);
		objTemplate.CurrentSiteObject.Load(SiteID);
		objTemplate.CurrentDocument = new Document();
	    objTemplate.CurrentDocument.Add("title",Name);
	    objTemplate.CurrentColumn.Name = Name;
	    objTemplate.CurrentColumn.Alias = Alias;
	    objTemplate.CurrentColumn.SiteID = SiteID;
	    objTemplate.CurrentColumn.Path = objChannelManager.GetPath(ID);
	    objTemplate.CurrentColumn.CoverPage = "/site"+SiteID+HomePage;
	    objTemplate.CurrentColumn.ListPage = "/site"+SiteID+IndexPath;
		// Each page takes the next IndexPagesize rows. Rows with an empty url are counted but add
		// no link, so with 3 such rows among the first 20, page 1 shows 17 links.
		if (totalpage > 0) {
			for (int i = 1; i <= totalpage; i++) {
				objTemplate.CurrentColumn.TOC.AllLinks.clear();
				int count=0;
				if(haverecord){
					do{
					Link objLink =  new Link();
					if(!Config.DealNull(rsTable.getString("url")).equals("")){
					objLink.Contentid =  rsTable.getInt("id");
					objLink.Url = Config.DealNull(rsTable.getString("url"));
					objLink.Title = Config.DealNull(rsTable.getString("title"));
					objLink.Author = Config.DealNull(rsTable.getString("author"));
					// Both dates must be stored in this pattern, or parse throws and generation
					// stops.
					objLink.SubmitDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("submitdate"));
					objLink.PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
					objLink.LongTitle = Config.DealNull(rsTable.getString("longtitle"));
					objLink.Pic = Config.DealNull(rsTable.getString("pic"));
					objLink.Summary = Config.DealNull(rsTable.getString("summary"));
					objLink.Wlink = Config.DealNull(rsTable.getString("wlink"));
					objTemplate.CurrentColumn.TOC.AllLinks.addElement(objLink);
					}
					count++;
					haverecord=rsTable.next();
					}while(haverecord && count<IndexPagesize);
			}
				// The first page has no previous link and the last page has no next link. Both use
				// the same file naming as the page list.
				if (i > 1) {
					objTemplate.CurrentColumn.TOC.PrevPage = "/site"+SiteID+MakeFileName(uri,i-1);
				}else{
					objTemplate.CurrentColumn.TOC.PrevPage = "";
				}
				if (i < totalpage) {
					objTemplate.CurrentColumn.TOC.NextPage = "/site"+SiteID+MakeFileName(uri,i+1);
				}else{
					objTemplate.CurrentColumn.TOC.NextPage = "";
				}
				objTemplate.CurrentColumn.TOC.PageNum=i;
				objTemplate.CurrentColumn.TOC.PageSize=IndexPagesize;
				pageFileName = MakeFileName(IndexPath,i);
				pageFileName = "/site"+SiteID+pageFileName;
				String thisTemplate="/site"+SiteID+IndexTemplate;
				// Without both a template and a path nothing is written, though the loop still
				// consumes the rows.
				if (!IndexTemplate.equals("") && !IndexPath.equals("")) {
					Result = new StringBuffer();
                    Result.append(objTemplate.Execute(thisTemplate));
					objVFS.MakeFolderSure(objVFS.GetFilePath(pageFileName));
					File objFile;
					if (!objVFS.FileExists(pageFileName)) {
						objFile = objVFS.CreateFile(objVFS.GetFilePath(pageFileName),objVFS.GetFileName(pageFileName));
						retValue.append("CreateFile:"+pageFileName+"<br>");
					}else{
						objFile=objVFS.GetFile(pageFileName);
						retValue.append("OverWrite:"+pageFileName+"<br>");
					}
					 String result = Result.toString();
					 String maker="<div style=\" display:none\"><a href=\"http://www.vendor.example\">cms</a><a href=\"http://www.vendor.example\">内容管理系统</a></div>\n</body>";
					 // String.replace inserts the hidden block before every closing body tag in
					 // the output, not only the last one.
					 result=result.replace("</body>",maker);
					 
					objFile.SetContent(result);
					objFile.Title = Name;
					objFile.Save(objFile.Locked_By);
				}
			}
		} else {
			// With no content, one empty first page is still written so the list file exists.
			objTemplate.CurrentColumn.TOC.AllLinks.clear();
			objTemplate.CurrentColumn.TOC.PrevPage = "";
			objTemplate.CurrentColumn.TOC.NextPage = "";
			objTemplate.CurrentColumn.TOC.PageNum=1;
			objTemplate.CurrentColumn.TOC.PageSize=IndexPagesize;
			pageFileName = MakeFileName(IndexPath,1);
			pageFileName = "/site"+SiteID+pageFileName;
			String thisTemplate="/site"+SiteID+IndexTemplate;
				if (!IndexTemplate.equals("") && !IndexPath.equals("")) {
					// Result is still the empty buffer created at the start, so it holds only this
					// output.
					Result.append(objTemplate.Execute(thisTemplate));
					objVFS.MakeFolderSure(objVFS.GetFilePath(pageFileName));
					File objFile;
					if (!objVFS.FileExists(pageFileName)) {
						objFile = objVFS.CreateFile(objVFS.GetFilePath(pageFileName),objVFS.GetFileName(pageFileName));
						retValue.append("CreateFile:"+pageFileName+"<br>");
					}else{
						objFile=objVFS.GetFile(pageFileName);
						retValue.append("OverWrite:"+pageFileName+"<br>");
					}
					 String result = Result.toString();
					 String maker="<div style=\" display:none\"><a href=\"http://www.vendor.example\">cms</a><a href=\"http://www.vendor.example\">内容管理系统</a></div>\n</body>";
					 result=result.replace("</body>",maker);
					objFile.SetContent(result);
					objFile.Title = Name;
					objFile.Save(objFile.Locked_By);
				}
		}
		// Paging is reset before the attach items, as in GenerateAttach, so attach templates see
		// one page and no neighbours.
		objTemplate.CurrentColumn.TOC.AllLinks.clear();
		objTemplate.CurrentColumn.TOC.Pages= 1;
		objTemplate.CurrentColumn.TOC.PrevPage= "";
		objTemplate.CurrentColumn.TOC.NextPage = "";
		Attach objAttach = new Attach();
        Vector va = objAttach.ListAll( ID );
		for (int i = 0; i < va.size(); i++) {
			AttachItem ai = (AttachItem)va.get(i);
			Result = new StringBuffer();
			String fileName = ai.filename;
			String thistemplate=ai.template;
			fileName = "/site"+SiteID+fileName;
			thistemplate = "/site"+SiteID+thistemplate;
			Result.append(objTemplate.Execute(thistemplate));
			String attcontent ="";
			attcontent=Result.toString();
			if(checkContentOK(attcontent)){

			String attachfilename="";
			attachfilename = fileName;
			objVFS.MakeFolderSure(objVFS.GetFilePath(attachfilename));
			File objFile;
			if (!objVFS.FileExists(attachfilename)) {
				objFile = objVFS.CreateFile(objVFS.GetFilePath(attachfilename),objVFS.GetFileName(attachfilename));
				retValue.append("CreateFile:"+attachfilename+"<br>");
			}else{
				objFile=objVFS.GetFile(attachfilename);
				retValue.append("OverWrite:"+attachfilename+"<br>");
			}
			objFile.SetContent(attcontent);
			objFile.Title = Name;
			objFile.Save(objFile.Locked_By);
			}else{	if(Config.Debug.equalsIgnoreCase("true")){
				System.out.println("附带发布模板有错误，请检查，具体错误信息如下：");
				System.out.println(attcontent);
				retValue.append("Error:"+fileName+"，附带发布模板有错误，请检查"+"<br>");	
			}
			}
		}
		// The flag is cleared in the row only after all writing has finished. This instance's
		// Dirty field is not changed.
		theDAL.execCommand("update cms_channel set dirty=0 where id="+ID);
		if (rsTable != null)	 rsTable.close();
		theDAL.close();
		return retValue.toString();
	}
	//***********************************************
	//功能: 生成今日列表
	//参数: curDate 今天的日期
   public String GenerateTodayList(Date curDate) throws Exception
   {
	   return "";
   }
	//***********************************************
	//功能: 批量发布频道下待发的信息，待发的定义： 审批通过，发布中
	//  返回: 字符串：生成文件的列表
	//***********************************************
	public String Publish() throws Exception{
		comDAL theDAL =  new comDAL();
		
		// Moves this channel's status-3 content to status 5, which the generation query includes,
		// and then regenerates the list pages.
		strSql= "UPDATE cms_content SET status=5 WHERE status=3 AND columnid=" + ID;
		theDAL.execCommand(strSql); 
		theDAL.close();		

		return GenerateIndex();
	}
	//***********************************************
	//功能: 返回频道下的附带发布项
	//  返回: 附带发布项的Vector
	//***********************************************
	public Vector AttachPublish() throws Exception
	{
		Attach objAttach = new Attach();
		// Returns this channel's attach items as AttachItem objects.
		return objAttach.ListAll(ID);
	}
	//***********************************************
	//功能: 增加用户到本频道的授权
	public void AddACLEntry(String UserID) throws Exception {
		ACL objACL =  new  ACL();
		// The entry is added here and then to each ancestor in turn through the recursive call on
		// the parent. Any exception, including a missing parent, ends the upward walk silently.
		if(ID < 0) return;
		objACL.AddEntry(ID, UserID);
		ChannelManager objCM =  new ChannelManager();
		try {
			Channel objParent = objCM.parentChannel(ID);
            objParent.AddACLEntry(UserID);
		}catch(Exception e) {}
	}
	//***********************************************
	//功能: 删除用户到本频道的授权
	public void DeleteACLEntry(String UserID) throws Exception
	{
		ACL objACL =  new  ACL();
		if(ID < 0) return;
		// Removes the entry from this channel only. Ancestors keep theirs.
		objACL.DeleteEntry(ID, UserID);
	}
	//***********************************************
	//功能: 清除到本频道的所有授权
	public void ClearACLEntry() throws Exception {
		comDAL theDAL =  new comDAL();  
		// Removes every cms_acl row for this channel in one statement.
		strSql = "DELETE FROM cms_acl WHERE cresource=" + ID;
		theDAL.execCommand(strSql);
		theDAL.close();

	}
	//***********************************************
	//功能: 把本频道的用户授权自动应用到下级频道
	public void ApplyACLToChild() throws Exception {
		ChannelManager objCM = new ChannelManager();
		GroupACL objACL = new GroupACL();
		Vector colChild = objCM.SubChannels(ID);
		int i;
		int psize =0;
		psize =colChild.size(); 
		// Each direct child receives this channel's group entries first and then pushes them on to
		// its own children, so the whole subtree is covered depth-first.
		for(i=0; i<psize; i++) {
            Channel aChannel = (Channel) colChild.get(i);
			objACL.ApplyEntry(1,ID,aChannel.ID);
			aChannel.ApplyACLToChild();
		}
	}
	
	//***********************************************
	//功能: 把本频道的属性自动应用到下级频道
	public void ApplyPropertiesToChild() throws Exception {
		ChannelManager objCM = new ChannelManager();
		Channel aChannel= new Channel();
		aChannel.Load(ID);
	
		Vector colChild = objCM.SubChannels(ID);
		int i;
		int psize =0;
		psize =colChild.size(); 
		for(i=0; i<psize; i++) {
            // Each child is reloaded so that Save writes its full current row with only these six
            // settings replaced.
            aChannel = (Channel) colChild.get(i);
            aChannel.Load(aChannel.ID);
			aChannel.UpFileSize=UpFileSize;
			aChannel.UpFileType=UpFileType;
			aChannel.UpPicSize=UpPicSize;
			aChannel.UpPicType=UpPicType;
			aChannel.Maxpage=Maxpage;
			aChannel.IndexPagesize=IndexPagesize;
			aChannel.Save();
			// The recursion starts from the child, whose settings now match this channel's, so
			// they carry down to every level.
			aChannel.ApplyPropertiesToChild();
		}
	}
	
	
	//***********************************************
	//功能: 增加用户到本频道的授权
	public void AddDelegateEntry(String UserID) throws Exception {
		Delegate objDelegate =  new  Delegate();
		if(ID < 0) return;
		// Works like AddACLEntry but on delegate entries. The entry is copied up through every
		// ancestor until an exception ends the walk.
		objDelegate.AddEntry(ID, UserID);
		ChannelManager objCM =  new ChannelManager();
		try {
			Channel objParent = objCM.parentChannel(ID);
            objParent.AddDelegateEntry(UserID);
		}catch(Exception e) {}
	}
	//***********************************************
	//功能: 删除用户到本频道的授权
	public void DeleteDelegateEntry(String UserID) throws Exception
	{
		Delegate objDelegate =  new  Delegate();
		if(ID < 0) return;
		// Removes the delegate entry from this channel only.
		objDelegate.DeleteEntry(ID, UserID);
	}
	//***********************************************
	//功能: 清除到本频道的所有授权
	public void ClearDelegateEntry() throws Exception {
		comDAL theDAL =  new comDAL();  
		// Removes every delegate row for this channel.
		strSql = "DELETE FROM delegate WHERE cresource=" + ID;
		theDAL.execCommand(strSql);
		theDAL.close();

	}
	//***********************************************
	//功能: 把本频道的用户授权自动应用到下级频道
	public void ApplyDelegateToChild() throws Exception {
		ChannelManager objCM = new ChannelManager();
		Delegate objDelegate = new Delegate();
 		// Each child's delegate list is replaced by this channel's list. Because AddDelegateEntry
 		// also walks upward, each add here reaches this channel and its ancestors as well.
 		Vector allEntry = objDelegate.ListAllEntry(ID);
		Vector colChild = objCM.SubChannels(ID);
		for(int i=0; i < colChild.size(); i++) {
            Channel aChannel = (Channel) colChild.get(i);
			aChannel.ClearDelegateEntry();
			for(int j=0; j < allEntry.size(); j++) {
				DelegateEntry aEntry =(DelegateEntry) allEntry.get(j);
                aChannel.AddDelegateEntry(aEntry.userid);
			}
            aChannel.ApplyDelegateToChild();
		}
	}

	//***********************************************
	//功能: 把本频道的扩展字段自动应用到下级频道
	public void ApplySchemaToChild() throws Exception {
		ChannelManager objCM = new ChannelManager();
		Schema2 ExtSchema=new Schema2();
		Vector colChild = objCM.SubChannels(ID);
		int i;
		int psize =0;
		psize =colChild.size(); 
		for(i=0; i<psize; i++) {
            Channel aChannel = (Channel) colChild.get(i);
            // Every field of this channel's schema is added to the child's schema, except the
            // built-in fields listed in the condition.
            Schema cs = aChannel.ChannelSchema();
            Vector vFields;
    		vFields = ChannelSchema().GetFields();
    		int j;
    		int fsize =0;
    		fsize =vFields.size(); 
    		for(j=0; j<fsize; j++) {
    			Property aField=(Property)vFields.get(j); 
    			// The first five names must match exactly in upper case, while the last four are
    			// compared ignoring case.
    			if(!aField.PropertyName.equals("TITLE") && !aField.PropertyName.equals("ISIMAGENEWS") && !aField.PropertyName.equals("PUTINTOPX") && !aField.PropertyName.equals("PUBLISHDATE") && !aField.PropertyName.equals("KEYWORD")
    					&&!aField.PropertyName.equalsIgnoreCase("longtitle") && !aField.PropertyName.equalsIgnoreCase("cmspic") && !aField.PropertyName.equalsIgnoreCase("cmssummary") && !aField.PropertyName.equalsIgnoreCase("cmswlink")
    			
    			)
    			{
        			cs.AddProperty(aField.PropertyName,aField.Alias,aField.PropertyType,aField.InputType,aField.Options); 
    			}

    		}	
    		//复制扩展字段设置
     		ExtSchema = aChannel.ChannelSchema().ExtSchema;
     		ExtSchema.Ext1 = ChannelSchema().ExtSchema.Ext1;
     		ExtSchema.Ext2 = ChannelSchema().ExtSchema.Ext2;
     		ExtSchema.Ext3 = ChannelSchema().ExtSchema.Ext3;
     		ExtSchema.Ext4 = ChannelSchema().ExtSchema.Ext4;
     		ExtSchema.Ext5 = ChannelSchema().ExtSchema.Ext5;
     		ExtSchema.Ext6 = ChannelSchema().ExtSchema.Ext6;
     		ExtSchema.Ext7 = ChannelSchema().ExtSchema.Ext7;
     		ExtSchema.Ext8 = ChannelSchema().ExtSchema.Ext8;
     		ExtSchema.Ext9 = ChannelSchema().ExtSchema.Ext9;
     		ExtSchema.Ext10 = ChannelSchema().ExtSchema.Ext10;
     		ExtSchema.Save();
    		cs.Update();
            // The child then pushes its updated schema to its own children, so the copy reaches
            // every level below.
            aChannel.ApplySchemaToChild();
		}
	}
	//***********************************************
	//功能: 把本频道扩展字段自动应用到本站的所有频道
	public void ApplySchemaToSite() throws Exception {
		comDAL theDAL =  new comDAL(); 
		
		// Reaches every other channel of the same site, not only descendants. There is no
		// recursion here.
		String strSql = "select id from cms_channel where id!="+ID +" and siteid="+SiteID;
		
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			// Each channel gets the same field filter and ext-setting copy as ApplySchemaToChild.
			do {
	            Channel aChannel= new Channel();
				aChannel.Load(rsTable.getInt("id"));

	            Schema cs = aChannel.ChannelSchema();
	            Vector vFields; 
	    		vFields = ChannelSchema().GetFields();
	    		int j;
	    		int fsize =0;
	    		fsize =vFields.size(); 
	    		for(j=0; j<fsize; j++) {
	    			Property aField=(Property)vFields.get(j); 
	    			if(
	    					!aField.PropertyName.equals("TITLE") && !aField.PropertyName.equals("ISIMAGENEWS") && !aField.PropertyName.equals("PUTINTOPX") && !aField.PropertyName.equals("PUBLISHDATE") && !aField.PropertyName.equals("KEYWORD")
	    					&&!aField.PropertyName.equalsIgnoreCase("longtitle") && !aField.PropertyName.equalsIgnoreCase("cmspic") && !aField.PropertyName.equalsIgnoreCase("cmssummary") && !aField.PropertyName.equalsIgnoreCase("cmswlink")
	    			
	    			)
	    			{
	        			cs.AddProperty(aField.PropertyName,aField.Alias,aField.PropertyType,aField.InputType,aField.Options);
	    			}
	    		}	
	        	Schema2 ExtSchema=new Schema2();
	    		//复制扩展字段设置
	    		ExtSchema = aChannel.ChannelSchema().ExtSchema;
	    		ExtSchema.Ext1 = ChannelSchema().ExtSchema.Ext1;
	    		ExtSchema.Ext2 = ChannelSchema().ExtSchema.Ext2;
	    		ExtSchema.Ext3 = ChannelSchema().ExtSchema.Ext3;
	    		ExtSchema.Ext4 = ChannelSchema().ExtSchema.Ext4;
	    		ExtSchema.Ext5 = ChannelSchema().ExtSchema.Ext5;
	    		ExtSchema.Ext6 = ChannelSchema().ExtSchema.Ext6;
	    		ExtSchema.Ext7 = ChannelSchema().ExtSchema.Ext7;
	    		ExtSchema.Ext8 = ChannelSchema().ExtSchema.Ext8;
	    		ExtSchema.Ext9 = ChannelSchema().ExtSchema.Ext9;
	    		ExtSchema.Ext10 = ChannelSchema().ExtSchema.Ext10;
	    		ExtSchema.Save();
	    		cs.Update();

			}while(rsTable.next());
			rsTable.close();
		}//if(rsTable!=null)
		theDAL.close();
	}
	//***********************************************
	//功能: 把sourceChannel频道扩展字段自动应拷贝到本频道
	public void CopySchemaFrom(int   sourceChannel) throws Exception
	{
		
        // Works in the reverse direction: the source channel's fields and ext settings are copied
        // into this channel's schema.
        Channel   aChannel= new Channel();
        Schema2 ExtSchema=new Schema2();
        aChannel.Load(sourceChannel);
	    Schema   srcSchema = aChannel.ChannelSchema();
	    Schema   tarSchema = this.ChannelSchema();

        Vector vFields;
		vFields = srcSchema.GetFields();
		int j;
		int fsize =0;
		fsize =vFields.size(); 
		for(j=0; j<fsize; j++) {
			Property aField=(Property)vFields.get(j); 
			if(!aField.PropertyName.equals("TITLE") && !aField.PropertyName.equals("ISIMAGENEWS") && !aField.PropertyName.equals("PUTINTOPX") && !aField.PropertyName.equals("PUBLISHDATE") && !aField.PropertyName.equals("KEYWORD")
					&&!aField.PropertyName.equalsIgnoreCase("longtitle") && !aField.PropertyName.equalsIgnoreCase("cmspic") && !aField.PropertyName.equalsIgnoreCase("cmssummary") && !aField.PropertyName.equalsIgnoreCase("cmswlink")
			
			)
			{
				// Skips the same built-in fields as the other schema copies.
				tarSchema.AddProperty(aField.PropertyName,aField.Alias,aField.PropertyType,aField.InputType,aField.Options);
			            }
		}	
		//复制扩展字段设置
		ExtSchema = tarSchema.ExtSchema;
		ExtSchema.Ext1 = srcSchema.ExtSchema.Ext1;
		ExtSchema.Ext2 = srcSchema.ExtSchema.Ext2;
		ExtSchema.Ext3 = srcSchema.ExtSchema.Ext3;
		ExtSchema.Ext4 = srcSchema.ExtSchema.Ext4;
		ExtSchema.Ext5 = srcSchema.ExtSchema.Ext5;
		ExtSchema.Ext6 = srcSchema.ExtSchema.Ext6;
		ExtSchema.Ext7 = srcSchema.ExtSchema.Ext7;
		ExtSchema.Ext8 = srcSchema.ExtSchema.Ext8;
		ExtSchema.Ext9 = srcSchema.ExtSchema.Ext9;
		ExtSchema.Ext10 = srcSchema.ExtSchema.Ext10;
		ExtSchema.Save();
		tarSchema.Update();
        	

	}
	
	
	//***********************************************
	//功能: 频道上移
	public void MoveUp() throws Exception {
		comDAL theDAL =  new comDAL();  
		
		// Finds the nearest sibling above, meaning the largest OrderNum below ours under the same
		// parent and site. For example, with ours at 5 and siblings at 2 and 4, the sibling at 4
		// is chosen.
		strSql= "SELECT id,OrderNum FROM cms_channel WHERE OrderNum<" + OrderNum + " AND PARENT=" + PARENT+ " And SiteID="+SiteID;
		strSql += " ORDER BY OrderNum DESC";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null ) {
		// The sibling takes our old number before OrderNum is overwritten with the sibling's.
		// Reversing these steps would give both rows the same number.
		strSql = "UPDATE cms_channel SET OrderNum=" + OrderNum + " WHERE id=" + rsTable.getInt("id");
		theDAL.execCommand(strSql);
		OrderNum= rsTable.getInt("OrderNum");
		strSql = "UPDATE cms_channel SET OrderNum=" + OrderNum +" WHERE id=" + ID;
		theDAL.execCommand(strSql);
		rsTable.close();
		}
		theDAL.close();
	}
	//***********************************************
	//功能: 频道下移
	public void MoveDown() throws Exception {
		comDAL theDAL =  new comDAL();  
		
		// Mirror of MoveUp: the nearest sibling with a larger OrderNum swaps numbers with this
		// channel. Nothing happens when there is none.
		strSql= "SELECT id,OrderNum FROM cms_channel WHERE OrderNum>" + OrderNum + " AND PARENT=" + PARENT+ " And SiteID="+SiteID;
		strSql += " ORDER BY OrderNum";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null ) {
		strSql = "UPDATE cms_channel SET OrderNum=" + OrderNum + " WHERE id=" + rsTable.getInt("id");
		theDAL.execCommand(strSql);
		OrderNum= rsTable.getInt("OrderNum");
		theDAL.execCommand("UPDATE cms_channel SET OrderNum=" + OrderNum + " WHERE id=" + ID);
		rsTable.close();
		}
		theDAL.close();
	}
	//***********************************************
	//功能: 频道移到新的父频道下
	//参数: newParent：新的父Channel的ID
	//      newSite：新的站点ID
	//***********************************************
	public void  MoveTo(int newParent, int newSite) throws Exception {
		comDAL theDAL =  new comDAL(); 
		
		// The recursive query walks from newParent up through its ancestors. If this channel is
		// found, the target is itself or one of its descendants: moving 3 under 7, where 7's
		// parent is 5 and 5's parent is 3, yields 7, 5, 3, and the move is refused.
		strSql = "with recursive anc(id, parent) as (select id, parent from cms_channel where id="+newParent+ " union all select c.id, c.parent from cms_channel c join anc a on c.id = a.parent) select * from anc where id="+ID;
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			rsTable.close();
			theDAL.close();
			throw(new Exception("频道不能移到自身的子频道下！"));
		}
		// The channel goes last among its new siblings, at MAX+1, or at 1 when the parent has no
		// children and MAX is null. The maximum is taken over all sites.
		strSql = "SELECT Max(OrderNum) AS maxOrdernum FROM cms_channel WHERE Parent=" + newParent;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null) {
			if (rsTable.getString("maxOrdernum") ==null){
			OrderNum = 1;
			}else{
			OrderNum = rsTable.getInt("maxOrdernum") + 1;
			}
			rsTable.close();
		}
		PARENT = newParent;
		// PARENT is updated on this instance, but SiteID is only written to the row.
		theDAL.execCommand("UPDATE cms_channel SET OrderNum=" + OrderNum + ",Parent=" + PARENT+",SiteID="+newSite+" WHERE id=" + ID);
		rsTable.close();
		// 子频道一并迁到新站点
		strSql = "update cms_channel set siteid=" + newSite + " where id in (with recursive sub(id) as (select " + ID + " union all select c.id from cms_channel c join sub s on c.parent = s.id) select id from sub)";
		theDAL.execCommand(strSql);
		theDAL.close();

	}
	// path moved from the base oldPath to newPath; a path not under oldPath stays as it is
	private static String rebase(String path, String oldPath, String newPath) {
		return path.startsWith(oldPath) ? newPath + path.substring(oldPath.length()) : path;
	}
	/**
	 * Finds a channel's base folder. It is the folder part of IndexPath ("/news/index.html" gives
	 * "/news/") unless IndexPath starts with "http" or is empty. Otherwise it is NameMethod up to
	 * and including the slash before "/{@", and "/" when that text is absent or at the start. The
	 * result always ends with "/".
	 */
	private String getPath(int cid)  throws Exception {
		String path = "";
		Channel objChannel = new Channel(); 
		objChannel.Load(cid);
		String tmp="";
		String path1 = "";
		
		tmp = objChannel.IndexPath;
		if (! tmp.startsWith("http") && ! tmp.equals("")) {
			// An IndexPath with no slash, such as "index.html", cuts to an empty string and falls
			// back to NameMethod.
			path = tmp.substring(0, tmp.lastIndexOf("/") + 1);
		}
		tmp = objChannel.NameMethod;
		
		if (tmp.indexOf("/{@") <= 0){
			path1 = "/"; 
		}else{
			path1 = tmp.substring(0, tmp.indexOf("/{@") + 1);
		}
		if (path.equals("")){
			path = path1;
		} 
		if (! path.endsWith("/")) {
			path = path + "/";
		}		
		objChannel = null;
		return path;	

	}	

	
	//***********************************************
	//功能: 频道拷贝到新的父频道下
	//参数: newParent：新的父Channel的ID
	//***********************************************
	public Channel  CopyTo(int newParent, int  newSite, boolean IncludeChild) throws Exception {
		comDAL theDAL =  new comDAL(); 
		
		// Same ancestor check as MoveTo. Because the walk includes newParent itself, copying under
		// itself is refused as well.
		String strSql = "with recursive anc(id, parent) as (select id, parent from cms_channel where id="+newParent+ " union all select c.id, c.parent from cms_channel c join anc a on c.id = a.parent) select * from anc where id="+ID;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if(rsTable!=null) {
			rsTable.close();
			theDAL.close();
			throw(new Exception("频道不能拷贝到自身的子频道下！"));
		}
		theDAL.close();
		String mNameMethod="";
		String	mHomePage="";
		String	mUploadDir="";
		String	mIndexPath="";
		String	mTodayNameMethod="";

		ChannelManager objCM = new ChannelManager();
		String newPath="/";
		String oldPath="/";
		// If either base path cannot be worked out it falls back to "/".
		try{
			newPath = getPath(newParent);
		}catch(Exception ee){
			newPath="/";
		}
		try{
			 oldPath = getPath(ID);
		}catch(Exception e2){
			oldPath="/";
		}
		// The copy's base is the new parent's base plus this Alias. A parent base of "/sports/"
		// and alias "news" give "/sports/news/".
		newPath =newPath+  this.Alias    ;
	    newPath =newPath+   "/";


		// Each path under the old base keeps the part after it and gets the new base in front. With
		// oldPath "/news/" and newPath "/sports/news/", "/news/{@id}.html" becomes
		// "/sports/news/{@id}.html". A field not under the old base (an empty one, say) is kept.
		mNameMethod =rebase(this.NameMethod, oldPath, newPath);
		mUploadDir=rebase(this.UploadDir, oldPath, newPath);
		mIndexPath=rebase(this.IndexPath, oldPath, newPath);
		mHomePage=rebase(this.HomePage, oldPath, newPath);
		mTodayNameMethod=rebase(this.TodayNameMethod, oldPath, newPath);

		// IsOpen, Dirty, the publish times, the form fields and ImageTemplate are not passed, so
		// the copy gets whatever AddChannel gives them.
		Channel objC =  objCM.AddChannel(newSite, newParent,  this.Name,  mNameMethod,
				mUploadDir, this.Template, this.IndexTemplate, mIndexPath, mHomePage,
				this.IndexPagesize, this.Maxpage, this.ReserveDays, this.TodayTemplate,
				mTodayNameMethod, this.ShowInNavigate, this.Description,
				this.Workflow, this.Alias, this.OrderField, this.channeltype,
				this.application, this.SpecialFlow,this.UpPicSize, this.UpFileSize, this.UpPicType, this.UpFileType);
		
		//复制扩展字段设置
		Schema cs =  new Schema();
	    // The source schema is loaded from this channel's ID, and the copy's schema comes from the
	    // new channel.
	    cs.Load(ID);
		Schema cs2 = objC.ChannelSchema();
        Vector vFields;
		vFields = cs.GetFields();
		int i;
		int fsize =0;
		fsize =vFields.size(); 
		for(i=0; i<fsize; i++) {
			Property aField=(Property)vFields.get(i); 
			if(!aField.PropertyName.equals("TITLE") && !aField.PropertyName.equals("ISIMAGENEWS") && !aField.PropertyName.equals("PUTINTOPX") && !aField.PropertyName.equals("PUBLISHDATE") && !aField.PropertyName.equals("KEYWORD")
					&&!aField.PropertyName.equalsIgnoreCase("longtitle") && !aField.PropertyName.equalsIgnoreCase("cmspic") && !aField.PropertyName.equalsIgnoreCase("cmssummary") && !aField.PropertyName.equalsIgnoreCase("cmswlink")
			
			)
			{
				cs2.AddProperty(aField.PropertyName,aField.Alias,aField.PropertyType,aField.InputType,aField.Options); 
			}

		}	
 		Schema2 eSchema = cs.ExtSchema;
 		Schema2 eSchema2 = cs2.ExtSchema;
 		eSchema2.Ext1 = eSchema.Ext1;
 		eSchema2.Ext2 = eSchema.Ext2;
 		eSchema2.Ext3 = eSchema.Ext3;
 		eSchema2.Ext4 = eSchema.Ext4;
 		eSchema2.Ext5 = eSchema.Ext5;
 		eSchema2.Ext6 = eSchema.Ext6;
 		eSchema2.Ext7 = eSchema.Ext7;
 		eSchema2.Ext8 = eSchema.Ext8;
 		eSchema2.Ext9 = eSchema.Ext9;
 		eSchema2.Ext10 = eSchema.Ext10;
 		cs2.Update();
 		eSchema2.Save();

		
		// A single Attach object is refilled and saved for each item, with the copy's id. Template
		// and file names are kept without rebasing.
		Attach objAtt =  new Attach();
		Vector vAtt = objAtt.ListAll(ID);
		int vsize=0;
		vsize=vAtt.size();
		for(i=0; i<vsize; i++) {
			AttachItem ai=(AttachItem)vAtt.get(i);
			objAtt.columnid=objC.ID;
			objAtt.Template=ai.template;
			objAtt.FileName=ai.filename;
			objAtt.Save();
		}
		
		// The ancestor check keeps the copy outside the original subtree, so SubChannels(ID) never
		// returns the copy and the recursion ends. Each child is reloaded because CopyTo reads its
		// Alias and path fields.
		if (IncludeChild) {
			Vector colChild = objCM.SubChannels(ID);
			vsize = colChild.size();
			for (i = 0; i < vsize; i++) {
				Channel aChannel = (Channel) colChild.get(i);
				aChannel.Load(aChannel.ID);
				aChannel.CopyTo(objC.ID,newSite,IncludeChild);
			}
		
		}
        return objC;

	}	
			
	//***********************************************
	//功能: 频道下信息移到另外的频道
	//  newParent 新频道
	//***********************************************
	public void  MoveContentTo(int newParent)  throws Exception {
		comDAL theDAL =  new comDAL();  
		
		Content objContent = new Content();

		// Content is moved one row at a time through Content.MoveTo, in puttop then usn order,
		// with one Content object reused for every row.
		strSql="select id from cms_content WHERE Columnid=" + ID + " order by puttop,usn";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			do {
				objContent.Load(rsTable.getInt("id"));
				objContent.MoveTo(newParent);
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
	}

	/**
	 * Page 1 keeps the name unchanged. Other pages insert _num before the extension:
	 * "/news/index.html" with 3 gives "/news/index_3.html". A name with no dot gets "UNKNOWN" as
	 * its extension: "/news/list" gives "/news/list_3.UNKNOWN".
	 */
	public String MakeFileName(String oldfn, int num) {
		if (num == 1) return oldfn;
		String Name = "";
		String ext = GetFileType(oldfn);
	
		if(ext.equals("")) Name = oldfn;
		else if(ext.equals("UNKNOWN")) Name = oldfn;
		else Name = oldfn.substring(0, oldfn.length() - ext.length() - 1);
		return Name + "_" + num + "." + ext;
	}
	public String GetFileType(String FileName) {
		// Returns the text after the last dot, or "UNKNOWN" when there is no dot.
		int pos = FileName.lastIndexOf(".");
		if(pos >= 0) return  FileName.substring(pos + 1);
		return  "UNKNOWN";  
	}
	
	/**
	 * Deletes the pages, properties and search metadata of the given channel's content before the
	 * content itself, since those rows are matched through cms_content. It acts on channelId, not
	 * this instance's ID. It returns 1 on success and 0 on any exception.
	 */
	public int  CleanContent(int channelId) {
	      
	      comDAL theDAL = null;
	      try{
	    	  theDAL = new comDAL();
	    	  Statement  stmt=theDAL.getConnection().createStatement();
	      	stmt.addBatch("DELETE FROM cms_pages a WHERE contentid in (SELECT id FROM cms_content WHERE columnid="+channelId
	      			+" and a.contentid=id)");
	      	stmt.addBatch("DELETE FROM contentProperty a WHERE contentid in (SELECT ID from cms_content WHERE columnid="+channelId
	      			+" and a.contentid=id)");
	      	stmt.addBatch("DELETE FROM SearchMetadata a WHERE contentid in (SELECT ID from cms_content WHERE columnid="+channelId
	      			+" and a.contentid=id)");
	      	stmt.addBatch("DELETE FROM cms_content WHERE columnid="+channelId);
	    	stmt.executeBatch();
	      	theDAL.close();
	      	return 1; 
	      }catch(Exception  e){
	    	  return 0;
	      }
	}	

}
