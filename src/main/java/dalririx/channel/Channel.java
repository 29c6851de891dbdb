/*
 * Represents one channel as public fields and maps it to the cms_channel table through comDAL.
 * Load fills the fields from one row by id plus a count of that channel's content with status
 * below 3. Save inserts with a fresh id when no row has the current ID, or updates that row
 * otherwise. Del and CleanContent remove rows in dependency order, and CopyTo recreates the
 * channel, its schema, attachments and optionally its subtree through the PribeVio.channel
 * classes. Query methods reuse the strSql and rsTable fields and open and close their own comDAL,
 * so methods acting on ID expect Load or Save to have set it.
 */
package dalririx.channel;

import dalririx.db.comDAL;
import dalririx.tools.Config;
import dalririx.tools.Schema;
import dalririx.tools.Schema2;
import dalririx.tools.comIDManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 基本栏目类,它有如下特性：
 * <p>1．每个栏目是一个虚拟发布相关信息的专栏</p>
 * <p>2．一栏目可以有一些子栏目</p>
 * <p>3．一栏目可以有多种形式的相关内容信息,比如:文章,产品,问答等</p>
*/
public class Channel {
  /**
   * 栏目ID
   */
  public int ID;
  /**
  	 * 网站ID
  	 */
  public int SiteID;
  /**
   * 栏目名称
  	 */
  public String Name;
  /**
   * 目录别名
  	 */
  public String Alias;  
  /**
   * 显示模板，用于显示栏目内容信息列表或搜索结果
  	 */
  public String Template;
  /**
   * 静态文件名命名规则
   */
  public String NameMethod;
  /**
   * 索引模板
   */
  public String IndexTemplate;
  /**
   * 索引目录
   */
  public String IndexPath;
  /**
   * 首页名
   */
  public String HomePage;
    /**
     * 当日新闻发布模版
     */
  public String TodayTemplate;
  /**
   * 当日新闻发似版文件名例
   */
  public String TodayNameMethod;
  /**
   * 上传文件存放目录
   */
  public String UploadDir;
  /**
  	 * 内容索引显示时的每页文章条数
  	 */
  public int IndexPagesize;
  /**
  	 * 内容信息保存天数
  	 */
  public int ReserveDays;
  /**
  	 * 栏目是否打开
  	 */
  public Boolean IsOpen;
  /**
  	 * 内容列表每页最大显示条数
  	 */
  public int Maxpage;
  /**
  	 * 栏目索引是否是最新，否则应更新
  	 */
  public Boolean Dirty;
  /**
  	 * 上级栏目
  	 */
  public int PARENT;
  /**
  	 *  栏目排序号
  	 */
  public int OrderNum;
  /**
   * 最后一次更新
   */
  public Date LastTodayListDate;
  /**
  	 * 新增内容数
  	 */
  public int NewContentCount;
  /**
  	 * 是否显示在导航菜单中
  	 */
  public Boolean ShowInNavigate;
  /**
   * 简要描述
   */
  public String Description;
  /**
   * 子栏目数
   */
public int SubChannelCount;
  /**
  	 * 工作流ID,指定了栏目内容发布时的工作流
  	 */
  public int Workflow;
  /**
	 * 发布开始时间
	 */
	public String PublishBeginTime;
  /**
  	 * 发布结束时间
  	 */
  public String PublishEndTime;
  /**
   * 排序字符串
   */
  public String OrderField;
  /**
  	 * 栏目模型
  	 */
  public int channeltype;
  /**
  	 * 应用程序文件名
  	 */
  public String application;
  /**
    * 是否专题栏目
    */
  public Boolean SpecialFlow;
 /**
  * 专题图片限制 大小(K)
  */
 public int UpPicSize ;
 /**
  * 专题文件限制大小(K)
  */
 public int UpFileSize;
 /**
  * 允许上传图片类型
  */
 public String  UpPicType ;
 /**
  * 允许上传文件类型
  */
 public String  UpFileType;

  /**
   * 加载本栏目的Schema对象
   * @return Schema对象
   * @throws Exception 如果加载时出现错误
   */
  public Schema ChannelSchema() throws Exception{
    // Builds a new Schema on every call and loads it by the current ID, so it reflects the stored
    // schema only after Load or Save has set ID; on a fresh object it passes -1.
    Schema objSchema = new Schema();
    objSchema.Load(ID);
    return objSchema;
  }

  /**
   * Scratch state reused by every query method: each call overwrites both with its own SQL and
   * result, so they carry nothing meaningful from one call to the next.
   */
  private String strSql;
  private ResultSet rsTable;

  /**
   * 缺省构造函数
   */
  public Channel() {
    // -1 marks an object not yet stored: Save looks up id -1, normally finds no row and takes the
    // INSERT path, which assigns a real ID.
    ID =-1;
    Name = "";
    Alias = "";
    Template="";
    NameMethod="";
    IndexTemplate="";
    IndexPath = "";
    HomePage = "";
    TodayTemplate = "";
    TodayNameMethod="";
    UploadDir = "";
    IndexPagesize=20;
    ReserveDays=365;
    IsOpen=new Boolean(true);
    Maxpage=20;
    Dirty=new Boolean(false);
    PARENT=-1;
    OrderNum=0;
    LastTodayListDate=new Date();
    ShowInNavigate=new Boolean(true);
    Description="";
    NewContentCount=0;
    Workflow=-1;
    // The publish window defaults to the whole day, 00:00:00 to 23:59:59, held as plain strings
    // rather than times.
    PublishBeginTime="00:00:00";
    PublishEndTime="23:59:59";
    SiteID=-1;
    OrderField="";
    channeltype=1;
    application="";
    // SpecialFlow, the four upload settings and SubChannelCount are never read by Load or ListAll
    // and never written by Save; CopyTo only passes the first five on to AddChannel, so they keep
    // these defaults unless a caller sets them.
    SpecialFlow=new Boolean(false);
    UpPicSize = 1024;
    UpFileSize = 1024;
    UpPicType = "jpg,gif,bmp,png"; 
    UpFileType ="doc,xls,ppt,pps,pdf,rar,zip,exe,txt";
    SubChannelCount=0;
  }
  /**
   * 根据栏目ID初始化栏目信息
   * @param pID 栏目ID
   * @return 返回是否成功
   * @throws Exception 如果调用出现问题则抛出异常
   */
  public boolean Load(int pID) throws Exception{
    comDAL theDAL = new comDAL();
    // Comma-joins the channel row with a one-row derived table counting content in this channel
    // with status below 3, so the result is either the single channel row with its count in NewCC
    // or nothing; for pID 7 both filters read columnid =7 and id = 7.
    strSql = new StringBuilder().append("SELECT cms_channel.*,tab2.NewCC AS NewCC FROM cms_channel,(SELECT COUNT(id)  as NewCC FROM cms_content WHERE columnid =").append(pID).append(" AND status <3)  tab2 WHERE (id = ").append(pID).append(")").toString();
    rsTable = theDAL.DoSelect(strSql);
    // A null result is the only not-found case handled, so Load never returns false: it returns
    // true or throws.
    if (rsTable == null){
      theDAL.close();
      throw new Exception("找不到指定的频道");
     }else{
      // Columns are read without calling next(), treating a non-null result as already positioned
      // on its row.
      ID=rsTable.getInt("id");
      SiteID=rsTable.getInt("SiteID");
      Name=Config.DealNull(rsTable.getString("name"));
      Alias=Config.DealNull(rsTable.getString("alias"));
      Template=Config.DealNull(rsTable.getString("template"));
      NameMethod=Config.DealNull(rsTable.getString("namemethod"));
      IndexTemplate=Config.DealNull(rsTable.getString("indextemplate"));
      IndexPath=Config.DealNull(rsTable.getString("indexpath"));
      HomePage=Config.DealNull(rsTable.getString("homepage"));
      TodayTemplate=Config.DealNull(rsTable.getString("TodayTemplate"));
      TodayNameMethod=Config.DealNull(rsTable.getString("todaynamemethod"));
      UploadDir=Config.DealNull(rsTable.getString("uploaddir"));
      IndexPagesize=rsTable.getInt("indexpagesize");
      Maxpage=rsTable.getInt("maxpage");
      ReserveDays=rsTable.getInt("reservedays");
      IsOpen=new Boolean(rsTable.getBoolean("isopen"));
      Dirty=new Boolean(rsTable.getBoolean("dirty"));
      PARENT=rsTable.getInt("PARENT");
      OrderNum=rsTable.getInt("ORDERNUM");
      // Unlike ListAll, the date is read as text and parsed with yyyy-MM-dd HH:mm:ss; text in any
      // other shape makes parse throw ParseException, which Load passes on.
      LastTodayListDate=new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("LastTodayListDate"));
      // NewCC comes from the derived-table count, not from a cms_channel column.
      NewContentCount = rsTable.getInt("NewCC");
      ShowInNavigate = new Boolean(rsTable.getBoolean("showinnavigate"));
      Description=Config.DealNull(rsTable.getString("description"));
      Workflow=rsTable.getInt("workflow");
      PublishBeginTime=Config.DealNull(rsTable.getString("publishbegintime"));
      PublishEndTime=Config.DealNull(rsTable.getString("publishendtime"));
      OrderField=Config.DealNull(rsTable.getString("OrderField"));
      channeltype=rsTable.getInt("channeltype");
      application=Config.DealNull(rsTable.getString("application"));
      rsTable.close();
      theDAL.close();
      return true;
    }

  }
  /**
   * 保存该栏目对象
   * @return 返回是否成功
   * @throws Exception 如果存在异常则抛出
   */
  public boolean Save() throws Exception{
    comDAL theDAL = new comDAL();
    // The existence check uses the current ID and decides between INSERT and UPDATE; changing ID
    // before Save therefore redirects the write to another row or to a new one.
    strSql="SELECT id FROM cms_channel WHERE id= "+ID;
    rsTable=theDAL.DoSelect(strSql);
    // Only these eight text fields are trimmed; HomePage, TodayNameMethod, Description and the
    // rest are written as they stand, and a null in any trimmed field throws NullPointerException
    // before anything is written.
    Name=Name.trim();
    Alias=Alias.trim();
    Template=Template.trim();
    NameMethod=NameMethod.trim();
    IndexTemplate=IndexTemplate.trim();
    IndexPath=IndexPath.trim();
    TodayTemplate=TodayTemplate.trim();
    UploadDir=UploadDir.trim();
    if (rsTable == null){
      // ID is replaced with a fresh value from comIDManager before the INSERT, so after Save the
      // object carries the id of the stored row.
      comIDManager objIDManager = new comIDManager();
      ID=objIDManager.NewID("cms_channel");
      // lasttodaylistdate is stamped with Config.Now() instead of the field's value; text and
      // Boolean fields pass through Config.GetFieldString while int fields are concatenated
      // directly.
      strSql="INSERT INTO cms_channel (id,channeltype,application,siteid,name,alias,template,namemethod,indextemplate,indexpath,homepage,todaytemplate,todaynamemethod,uploaddir,indexpagesize,isopen,reservedays,maxpage,dirty,parent,ordernum,lasttodaylistdate,showinnavigate,description,workflow,publishbegintime,publishendtime,orderfield) VALUES ("+ID+","+channeltype+","+Config.GetFieldString(application)+","+SiteID+","+Config.GetFieldString(Name)+","+Config.GetFieldString(Alias)+","+Config.GetFieldString(Template)+","+Config.GetFieldString(NameMethod)+","+Config.GetFieldString(IndexTemplate)+","+Config.GetFieldString(IndexPath)+","+Config.GetFieldString(HomePage)+","+Config.GetFieldString(TodayTemplate)+","+Config.GetFieldString(TodayNameMethod)+","+Config.GetFieldString(UploadDir)+","+IndexPagesize+","+Config.GetFieldString(IsOpen)+","+ReserveDays+","+Maxpage+","+Config.GetFieldString(Dirty)+","+PARENT+","+OrderNum+","+Config.GetFieldString(Config.Now())+","+Config.GetFieldString(ShowInNavigate)+","+Config.GetFieldString(Description)+","+Workflow+","+Config.GetFieldString(PublishBeginTime)+","+Config.GetFieldString(PublishEndTime)+","+Config.GetFieldString(OrderField)+")";
    }else{
      // The UPDATE rewrites only the listed columns, leaving id, channeltype and lasttodaylistdate
      // as stored.
      strSql = "UPDATE cms_channel SET siteid=" + SiteID + ",name=" + Config.GetFieldString(Name) + ",application=" +
          Config.GetFieldString(application) + ",alias=" +
          Config.GetFieldString(Alias) + ",template=" + Config.GetFieldString(Template) +
          ",namemethod=" + Config.GetFieldString(NameMethod) + ",indextemplate=" +
          Config.GetFieldString(IndexTemplate) + ",indexpath=" + Config.GetFieldString(IndexPath) +
          ",homepage=" + Config.GetFieldString(HomePage) + ",todaytemplate=" +
          Config.GetFieldString(TodayTemplate) + ",todaynamemethod=" +
          Config.GetFieldString(TodayNameMethod) + ",uploaddir=" +
          Config.GetFieldString(UploadDir) + ",indexpagesize=" + IndexPagesize +
          ",reservedays=" + ReserveDays + ",isopen=" + Config.GetFieldString(IsOpen) + ",maxpage=" +
          Maxpage + ",dirty=" + Config.GetFieldString(Dirty) + ",parent=" + PARENT + ",ordernum=" +
          OrderNum + ",showinnavigate=" + Config.GetFieldString(ShowInNavigate) +
          ",Description=" + Config.GetFieldString(Description) + ",Workflow=" + Workflow + ",PublishBeginTime=" +
          Config.GetFieldString(PublishBeginTime) + ",PublishEndTime=" + Config.GetFieldString(PublishEndTime) +
          ",OrderField=" + Config.GetFieldString(OrderField) + " WHERE id=" + ID;
      // The existence-check result is closed only on this branch, since on the INSERT branch it
      // was null.
      rsTable.close();
    }

    // Save reports true whenever execCommand returns without throwing.
    theDAL.execCommand(strSql);
    theDAL.close();
    return true;
  }
  /**
   * 根据栏目ID删除指定的栏目及其内容
   * @param pID 指定的栏目ID
   * @throws Exception 如果找不到栏目或删除出错则抛出异常
   */
  public void Del(int pID) throws Exception{
    // Load doubles as the existence check and overwrites this object's fields with the channel
    // being deleted.
    if (Load(pID)){
      comDAL theDAL= new comDAL();
      // All deletes go into one JDBC batch on a single statement; pages, properties and search
      // metadata are removed before cms_content because their subqueries select ids from
      // cms_content.
      Statement stmt=theDAL.getConnection().createStatement();
      stmt.addBatch("DELETE FROM cms_channel  WHERE id="+pID);
      stmt.addBatch("DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM cms_content WHERE columnid="+pID+")");
      stmt.addBatch("DELETE FROM contentProperty WHERE contentid IN (SELECT ID from cms_content WHERE columnid="+pID+")");
      stmt.addBatch("DELETE FROM SearchMetadata WHERE contentid IN (SELECT ID from cms_content WHERE columnid="+pID+")");
      stmt.addBatch("DELETE FROM cms_content WHERE columnid="+pID);
      stmt.addBatch("DELETE FROM ChannelSchema WHERE Channelid="+pID);
      stmt.addBatch("DELETE FROM cms_attach WHERE columnid="+pID);
      //delete subjects
      stmt.addBatch("DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM cms_content WHERE issueid in (select id from subject where columnid="+pID+"))");
      stmt.addBatch("DELETE FROM contentProperty WHERE contentid IN (SELECT ID from cms_content WHERE issueid in (select id from subject where columnid="+pID+"))");
      stmt.addBatch("DELETE FROM SearchMetadata WHERE contentid IN (SELECT ID from cms_content WHERE issueid in (select id from subject where columnid="+pID+"))");
      stmt.addBatch("DELETE FROM cms_content WHERE issueid in (select id from subject where columnid="+pID+")");
      stmt.addBatch("DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM subject WHERE columnid="+pID+")");
      stmt.addBatch("DELETE FROM contentProperty WHERE contentid IN (SELECT ID from subject WHERE columnid="+pID+")");
      stmt.addBatch("DELETE FROM SearchMetadata WHERE contentid IN (SELECT ID from subject WHERE columnid="+pID+")");
      stmt.addBatch("DELETE FROM subject WHERE columnid="+pID);
     // ACL rows with objecttype 1 and delegate rows keyed by this channel id are removed last.
     stmt.addBatch("DELETE FROM groupacl WHERE objecttype=1 and object="+pID);
     stmt.addBatch("DELETE FROM delegate WHERE cresource="+pID);
      // A failing batch is rethrown as a new Exception with the driver message appended; this
      // method sets no commit mode itself.
      try{
        stmt.executeBatch();
       }catch(Exception e){
        throw new Exception("删除频道出错："+e.getMessage());
       }
      theDAL.close();
    }else{
      throw new Exception("找不到指定的频道");
     }
  }
  /**
   * 列出所有栏目
   * @return 返回所有栏目列表,它是一个Vector对象
   * @throws Exception 调用出现问题则抛出异常
   */
  public Vector ListAll() throws Exception{
    // Unlike Load, each row here gets no NewContentCount, reads LastTodayListDate with getDate,
    // and keeps the default channeltype and application.
    comDAL theDAL = new comDAL();

    strSql = "SELECT * FROM cms_channel order by id";
    rsTable = theDAL.DoSelect(strSql);

    Vector vChannel = new Vector();
    // A null result means no channels and yields an empty Vector; otherwise the do-while takes the
    // current row before advancing.
    if (rsTable != null){
      do{
        // Elements are PribeVio.channel.Channel instances, so callers must cast to that type.
        PribeVio.channel.Channel objChannel = new PribeVio.channel.Channel();
        objChannel.ID=rsTable.getInt("id");
        objChannel.SiteID=rsTable.getInt("siteid");
        objChannel.Name=Config.DealNull(rsTable.getString("name"));
        objChannel.Alias=Config.DealNull(rsTable.getString("alias"));
        objChannel.Template=Config.DealNull(rsTable.getString("template"));
        objChannel.NameMethod=Config.DealNull(rsTable.getString("namemethod"));
        objChannel.IndexTemplate=Config.DealNull(rsTable.getString("indextemplate"));
        objChannel.IndexPath=Config.DealNull(rsTable.getString("indexpath"));
        objChannel.HomePage=Config.DealNull(rsTable.getString("homepage"));
        objChannel.TodayTemplate=Config.DealNull(rsTable.getString("TodayTemplate"));
        objChannel.TodayNameMethod=Config.DealNull(rsTable.getString("todaynamemethod"));
        objChannel.UploadDir=Config.DealNull(rsTable.getString("uploaddir"));
        objChannel.IndexPagesize=rsTable.getInt("indexpagesize");
        objChannel.Maxpage=rsTable.getInt("maxpage");
        objChannel.ReserveDays=rsTable.getInt("reservedays");
        objChannel.IsOpen=new Boolean(rsTable.getBoolean("isopen"));
        objChannel.Dirty=new Boolean(rsTable.getBoolean("dirty"));
        objChannel.PARENT=rsTable.getInt("PARENT");
        objChannel.OrderNum=rsTable.getInt("ORDERNUM");
        objChannel.LastTodayListDate=rsTable.getDate("LastTodayListDate");
        objChannel.ShowInNavigate = new Boolean(rsTable.getBoolean("showinnavigate"));
        objChannel.Description=Config.DealNull(rsTable.getString("description"));
        objChannel.Workflow=rsTable.getInt("workflow");
        objChannel.PublishBeginTime=Config.DealNull(rsTable.getString("publishbegintime"));
        objChannel.PublishEndTime=Config.DealNull(rsTable.getString("publishendtime"));
        objChannel.OrderField=Config.DealNull(rsTable.getString("OrderField"));
        vChannel.addElement(objChannel);
      }while(rsTable.next());
      rsTable.close();
    }
    theDAL.close();
    return vChannel;
  }
  /**
   *  获取指定栏目的打开状态
   * @param clid int 栏目ID
   * @throws Exception 调用出现问题则抛出异常
   * @return 返回是否打开
   */
  public boolean GetOpenStatus(int clid) throws Exception{
    // Queries isopen for the given id directly instead of using this object's IsOpen field.
    comDAL theDAL= new comDAL();
    strSql = "SELECT isopen FROM cms_channel WHERE id="+clid;
    rsTable = theDAL.DoSelect(strSql);
    boolean retValue = rsTable.getBoolean("isopen");
    rsTable.close();
    theDAL.close();
    return retValue;
  }
  /**
   * 返回当前栏目的所有子栏目
   * @return 返回子栏目列表，是一个Vector对象
   * @throws Exception 调用出现问题则抛出异常
   */
  public Vector SubChannels() throws Exception{
    // Delegates to ChannelManager with this object's ID, so Load or Save should have set it first.
    ChannelManager objCE = new ChannelManager();
    return objCE.SubChannels(ID);
  }
  /**
   * 返回当前栏目的所有用户可读的子栏目
   * @return 返回用户可读的子栏目列表，是一个Vector对象
   * @throws Exception 调用出现问题则抛出异常
   */
  public Vector MySubChannels(String aUserName) throws Exception{
    // Same delegation as SubChannels, with the user name passed along for ChannelManager to filter
    // by.
    ChannelManager objCE = new ChannelManager();
    return objCE.MySubChannels(ID,aUserName);
  }
  /**
   * 找出指定栏目ID的所有子栏目
   * @param pID 指定栏目ID
   * @return 返回子栏目ID列表，以","分隔
   * @throws Exception 调用出现问题则抛出异常
   */
  private String FindSubColumns(int pID) throws Exception{
    comDAL theDAL = new comDAL();
    // Each descendant id is appended with a leading comma, with a recursive call per child, each
    // level opening its own comDAL; a channel with no children yields an empty string.
    String retV="";
    strSql="SELECT id FROM cms_channel WHERE PARENT="+pID;
    rsTable = theDAL.DoSelect(strSql);
    if (rsTable != null){
      do{
        retV+=","+rsTable.getString("id");
        retV+=FindSubColumns(rsTable.getInt("id"));
      }while(rsTable.next());
      rsTable.close();
    }
    theDAL.close();
    theDAL = null;
    return retV;
  }
  /**
   * 复制栏目到指定的父栏目中
   * @param newParent 新的父栏目
   * @param newSite 新的站点ID
   * @param IncludeChild 是否包括子栏目同时复制
   * @return 返回新复制成功后的栏目对象
   * @throws Exception 复制出错时抛出异常
   */
  public PribeVio.channel.Channel CopyTo(int newParent,int newSite,boolean IncludeChild) throws Exception{   
      // AddChannel is fed this object's current field values, so they must be loaded first; the
      // child loop below does that for each child before recursing.
      comDAL theDAL = new comDAL();
      ChannelManager objCM = new ChannelManager();
      PribeVio.channel.ChannelManager objNewCM = new PribeVio.channel.ChannelManager();
      PribeVio.channel.Channel objC = objNewCM.AddChannel(newSite,newParent, Name,  NameMethod,
                                         UploadDir,  Template, IndexTemplate,  IndexPath,  HomePage,
                                         IndexPagesize,  Maxpage,  ReserveDays,  TodayTemplate, 
                                         TodayNameMethod,  ShowInNavigate,  Description, Workflow,
                                         Alias,  OrderField,  channeltype,  application, SpecialFlow,
                                  UpPicSize, UpFileSize, UpPicType,  UpFileType);
      Schema cs = new Schema();
      cs.Load(ID);
      PribeVio.tools.Schema cs2 = objC.ChannelSchema();
      Vector vFields = cs.GetFields();
      for (int i=0;i<vFields.size() ;i++){
        Property aField = (Property)vFields.get(i);
        // Every schema property except TITLE, ISIMAGENEWS, PUTINTOPX, PUBLISHDATE and KEYWORD is
        // re-added to the new channel's schema.
        if (!aField.PropertyName.equals("TITLE") && !aField.PropertyName.equals("ISIMAGENEWS")
           && !aField.PropertyName.equals("PUTINTOPX") && !aField.PropertyName.equals("PUBLISHDATE")
           && !aField.PropertyName.equals("KEYWORD")){
          cs2.AddProperty(aField.PropertyName,aField.Alias,aField.PropertyType,aField.InputType,aField.Options);
         }
      }
       // The ten extension slots are assigned one by one, then cs2.Update stores the properties
       // before eSchema2.Save stores the extensions.
       Schema2 eSchema = cs.ExtSchema;
       PribeVio.tools.Schema2 eSchema2 = cs2.ExtSchema;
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
       Attach objAtt = new Attach();
       PribeVio.channel.Attach objNewAtt = new PribeVio.channel.Attach();
       Vector vAtt = objAtt.ListAll(ID);
       // Each attachment becomes a new Attach bound to the new channel id, keeping the source
       // template and file name.
       for (int i=0;i<vAtt.size() ;i++){
       AttachItem  ai =(AttachItem)vAtt.get(i);
       objNewAtt = new PribeVio.channel.Attach();
       objNewAtt.columnid = objC.ID;
       objNewAtt.Template = ai.template;
       objNewAtt.FileName = ai.filename;
       objNewAtt.Save();
       }
       // With IncludeChild, each child is reloaded by its id and copied under the new channel with
       // the same site and flag, so the whole subtree is copied depth-first.
       if (IncludeChild) {
         Vector colChild = objCM.SubChannels(ID);
         for (int i=0;i<colChild.size();i++){
           Channel aChannel = (Channel)colChild.get(i);
           aChannel.Load(aChannel.ID);
           aChannel.CopyTo(objC.ID,newSite,IncludeChild);
         }
      }
      theDAL.close();
      return objC;
  }
  
  /**
   * 清除指定栏目ID内容
   * @param channelId 指定的栏目ID
   * @return 成功返回1，失败返回0
   */
  public int CleanContent(int channelId){
    // Any exception is swallowed and reported only as 0; 1 means the batch ran without throwing.
    comDAL theDAL = null;
    int success=1;
    try {
      theDAL = new comDAL();
      Statement stmt = theDAL.getConnection().createStatement();
      
      // Dependent rows go first, correlated on a.contentid, and cms_content last; unlike Del, the
      // channel row, schema, attachments and subjects are kept.
      stmt.addBatch("DELETE FROM cms_pages a WHERE contentid in (SELECT id FROM cms_content WHERE columnid="+channelId+" and a.contentid=id)");
      stmt.addBatch("DELETE FROM contentProperty a WHERE contentid in (SELECT ID from cms_content WHERE columnid="+channelId+" and a.contentid=id)");
      stmt.addBatch("DELETE FROM SearchMetadata a WHERE contentid in (SELECT ID from cms_content WHERE columnid="+channelId+" and a.contentid=id)");
      stmt.addBatch(" DELETE FROM cms_content WHERE columnid="+channelId);
      stmt.executeBatch();

      theDAL.close();
    
    }catch (Exception e){
      success=0;
    }

    return success;
  }

}
