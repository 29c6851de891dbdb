/*
 * Manages database replication tasks stored in dbdep_task, along with their source-to-target field
 * mappings, the dbdep_execution queue of content to update or delete, scan requests and per-site
 * replication logs. Most methods open their own comDAL, build SQL by string concatenation and
 * close the DAL before returning. Load fills this instance's public fields from one row. Save,
 * ListField, AddField, AddContentToUpdate, MarkContentToDelete and Scan then use this instance's
 * ID and SiteID, so the instance must be loaded or saved first. CheckContentCreate and
 * CheckContentDelete find the tasks covering a content item's column and its ancestor columns, and
 * queue work for the tasks that apply.
 */
package PribeVio.deploy;

import PribeVio.cache.CacheOperation;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * <p>Title: 复制任务设置类 </p>
 * <p>Description: 主要用于完成对复制任务进行设置 </p>
 */

public class DbDeployTask {
  /**
   * Scratch query text and cursor, shared by the methods and overwritten by each call, so they
   * carry no meaning between calls.
   */
  String strSql;
  ResultSet rsTable;
  /**
   * The default of -1 marks an unsaved task: Save inserts with a fresh ID whenever no dbdep_task
   * row has the current ID.
   */
  public int ID = -1;
  public int Columnid = -1;
  public String ColumnName = "";
  public String dbType = "Oracle";
  public String Hostname = "";
  public int Port = 1433;
  public String dbName = "";
  public String Username = "";
  public String Password = "";
  public String Tablename = "";
  public Date CreateDate;
  public int SiteID = -1;
  /**
   * Only the exact value "Y" lets this task react to content in columns below its own; any other
   * value limits it to its own column.
   */
  public String IncludeChild = "N";

  /**
   * CreateDate starts at the current time, and Save writes whatever it holds on both insert and
   * update.
   */
  public DbDeployTask() throws Exception {
    CreateDate = Config.Now();
  }

  /**
   * 添加/更新相关复制任务
   *
   * @throws Exception
   * @return boolean
   */
  public boolean Save() throws Exception {
    comDAL theDAL = new comDAL();
    // The existence check decides between insert and update, so Save works as an upsert keyed by
    // ID.
    strSql = "SELECT id FROM dbdep_task WHERE id= " + ID;
    rsTable = theDAL.DoSelect(strSql);
    // Throughout this class, a null from DoSelect means no rows; otherwise the cursor is read at
    // once, so it is used as already sitting on the first row.
    if (rsTable == null) {
      comIDManager objIDManager = new comIDManager();
      // The new ID is assigned to the field before the INSERT, so this instance reflects the
      // stored row afterwards.
      ID = objIDManager.NewID("dbdep_task");
      strSql =
          "INSERT INTO dbdep_task (id,columnid,columnname,dbtype,hostname,port,dbname,username,password,tablename,createdate,siteid,IncludeChild) VALUES (" +
          ID + "," + Columnid + "," + Config.GetFieldString(ColumnName) + "," +
          Config.GetFieldString(dbType) + "," +
          Config.GetFieldString(Hostname) + "," + Port + "," +
          Config.GetFieldString(dbName) + "," +
          Config.GetFieldString(Username) + "," +
          Config.GetFieldString(Password) + "," +
          Config.GetFieldString(Tablename) + "," +
          Config.GetFieldString(CreateDate) + "," + SiteID + "," +
          Config.GetFieldString(IncludeChild) + ")";
    }
    else {
      strSql = "UPDATE dbdep_task SET columnid=" + Columnid + ",columnname=" +
               Config.GetFieldString(ColumnName) + ",dbtype=" + Config.GetFieldString(dbType) +
               ",hostname=" + Config.GetFieldString(Hostname) + ",port=" + Port +
               ",dbname=" + Config.GetFieldString(dbName) + ",username=" +
               Config.GetFieldString(Username) + ",password=" +
               Config.GetFieldString(Password) + ",tablename=" +
               Config.GetFieldString(Tablename) + ",createdate=" +
               Config.GetFieldString(CreateDate) + ",siteid=" + SiteID+",IncludeChild="+Config.GetFieldString(IncludeChild)+" WHERE id=" + ID;
      // The cursor was needed only to confirm the row exists, so it is closed before the UPDATE
      // runs.
      rsTable.close();
    }
    theDAL.execCommand(strSql);
    theDAL.close();
    return true;
  }

  /**
   * 删除指定的复制任务
   *
   * @param pId int
   * @throws Exception
   * @return boolean
   */
  public boolean Del(int pId) throws Exception {
    // Load throws when the task is missing, and on success it also overwrites this instance's
    // fields with that task.
    if (Load(pId)) {
      comDAL theDAL = new comDAL();
      // The execution queue, field mappings and scan rows, all keyed by taskid, are deleted before
      // the task row itself.
      strSql = "DELETE FROM dbdep_execution where taskid=" + pId; //清空执行序列
      theDAL.execCommand(strSql);
      strSql = "DELETE FROM dbdep_task_field where taskid=" + pId; //清除任务字段设置
      theDAL.execCommand(strSql);
      strSql = "DELETE FROM dbdep_scan  WHERE taskid=" + pId; //清除任务扫描器
      theDAL.execCommand(strSql);
      strSql = "DELETE FROM dbdep_task  WHERE id=" + pId; //删除任务本身
      theDAL.execCommand(strSql);
      theDAL.close();
      return true;
    }
    else {
      throw new Exception("找不到指定的服务任务");
    }
  }

  /**
   * 列出指定站点的全部复制任务
   *
   * @param sid int
   * @throws Exception
   * @return Vector
   */
  public Vector ListAll(int sid) throws Exception {
    comDAL theDAL = new comDAL();
    strSql = "SELECT * FROM dbdep_task where siteid="+sid;
    rsTable = theDAL.DoSelect(strSql);
    Vector va = new Vector();
    if (rsTable != null)
    {
      // A do-while is used because the first row is already current; a while(next()) loop would
      // skip it.
      do {
        DbDeployTask objdt = new DbDeployTask();
        objdt.ID = rsTable.getInt("id");
        objdt.Columnid = rsTable.getInt("Columnid");
        objdt.ColumnName = Config.DealNull(rsTable.getString("ColumnName"));
        objdt.dbType = Config.DealNull(rsTable.getString("dbType"));
        objdt.Hostname = Config.DealNull(rsTable.getString("Hostname"));
        objdt.Port = rsTable.getInt("Port");
        objdt.dbName = Config.DealNull(rsTable.getString("dbName"));
        objdt.Password = Config.DealNull(rsTable.getString("Password"));
        objdt.Username = Config.DealNull(rsTable.getString("Username"));
        objdt.Tablename = Config.DealNull(rsTable.getString("TableName"));
        // createdate is read as text and must match yyyy-MM-dd HH:mm:ss, or the ParseException
        // propagates and no list is returned.
        objdt.CreateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("createdate"));
        objdt.SiteID = rsTable.getInt("siteid");
        objdt.IncludeChild = Config.DealNull(rsTable.getString("IncludeChild"));
        va.addElement(objdt);
      } while(rsTable.next());
      rsTable.close();
    }
    theDAL.close();
    return va;
  }


  /**
   * 加载指定的复制任务信息
   *
   * @param pId int 复制任务ID号
   * @throws Exception
   * @return boolean
   */
  public boolean Load(int pId) throws Exception {
    comDAL theDAL = new comDAL();
    strSql = "SELECT * FROM dbdep_task WHERE id = " + pId;
    rsTable = theDAL.DoSelect(strSql);
    if (rsTable == null) {
      theDAL.close();
      throw new Exception("找不到指定的复制任务");
    }
    else {
      // Every field is overwritten, so nothing from an earlier Load or from manual edits survives.
      ID = rsTable.getInt("id");
      Columnid = rsTable.getInt("Columnid");
      ColumnName = Config.DealNull(rsTable.getString("ColumnName"));
      dbType = Config.DealNull(rsTable.getString("dbType"));
      Hostname = Config.DealNull(rsTable.getString("Hostname"));
      Port = rsTable.getInt("Port");
      dbName = Config.DealNull(rsTable.getString("dbName"));
      Password = Config.DealNull(rsTable.getString("Password"));
      Username = Config.DealNull(rsTable.getString("Username"));
      Tablename = Config.DealNull(rsTable.getString("TableName"));
      CreateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.
          getString("createdate"));
      SiteID = rsTable.getInt("siteid");
      // As in ListAll, this is passed through DealNull, so a null column does not leave
      // IncludeChild null.
      IncludeChild = Config.DealNull(rsTable.getString("IncludeChild"));
      rsTable.close();
      theDAL.close();
      return true;
    }
  }


  /**
   * Lists the field mappings of the task whose ID this instance holds. With no rows the result is
   * an empty Vector.
   */
  public Vector ListField() throws Exception {
    comDAL theDAL = new comDAL();
    strSql = "SELECT * FROM dbdep_task_field where taskid="+ID;
    rsTable = theDAL.DoSelect(strSql);
    Vector va = new Vector();
    if (rsTable != null)
    {
      do {
        DbDeployTaskField objdt = new DbDeployTaskField();
        objdt.ID = rsTable.getInt("id");
        objdt.TaskID = rsTable.getInt("taskid");
        objdt.SourceField = Config.DealNull(rsTable.getString("sourcefield"));
        objdt.TargetField = Config.DealNull(rsTable.getString("targetfield"));
        va.addElement(objdt);
      } while(rsTable.next());
      rsTable.close();
    }
    theDAL.close();
    return va;
  }

  /**
   * Upserts a mapping keyed by source field within this task: a second call with the same source
   * field replaces only its target field rather than adding a row.
   */
  public boolean AddField(String sourcefield,String TargetField) throws Exception {
    comDAL theDAL = new comDAL();
    comIDManager objIDM = new comIDManager();
    strSql = "select id from dbdep_task_field where sourcefield="+Config.GetFieldString(sourcefield)+" and taskid="+ID;
    rsTable = theDAL.DoSelect(strSql);
    if(rsTable==null){
      int fid = objIDM.NewID("dbdep_task_field");
      strSql = "insert into dbdep_task_field (id,taskid,sourcefield,targetfield) values ("+fid+","+ID+","+Config.GetFieldString(sourcefield)+","+Config.GetFieldString(TargetField)+")";
    }
    else {
      strSql = "update dbdep_task_field set targetfield="+Config.GetFieldString(TargetField)+" where id="+rsTable.getInt("id");
      rsTable.close();
    }
    theDAL.execCommand(strSql);
    theDAL.close();
    return true;
  }

  /**
   * Deletes by mapping row id alone, without checking which task owns it.
   */
  public boolean DeleteField(int fid) throws Exception {
    comDAL theDAL = new comDAL();
    strSql = "delete from dbdep_task_field where id="+fid;
    theDAL.execCommand(strSql);
    theDAL.close();
    return true;
  }

  /**
   * Queues an update (operation 1, status 1) for this task, unless this task queued the content
   * within the DateAdd("m",-5) window.
   */
  public void AddContentToUpdate(int Contentid) throws Exception {
    comDAL theDAL = new comDAL();
    // The check does not filter on operation, so any queued row for this content and task newer
    // than the cutoff, even a delete, suppresses the insert.
    String strSql = "select * from dbdep_execution where contentid="+Contentid+" and taskid="+ID+" and opertime>"+Config.GetFieldString(Config.GetDateString(Config.DateAdd("m",-5,Config.Now())));
    ResultSet rs = theDAL.DoSelect(strSql);
    if(rs==null){//如果近期没有添加过该内容的复制记录
      comIDManager objIDManager = new comIDManager();
      int deID = objIDManager.NewID("dbdep_execution");
      // Status is written as 1 and the site comes from this task's SiteID, so SiteID must already
      // be loaded.
      strSql = "INSERT INTO dbdep_execution (id,contentid,taskid,operation,status,siteid,opertime) values ("+
          deID + "," + Contentid + "," + ID + ",1,1,"+SiteID+",'"+Config.GetDateString(Config.Now())+"')";
      theDAL.execCommand(strSql);
    }
    else
      rs.close();
    theDAL.close();
  }

  /**
   * Unlike AddContentToUpdate, this has no recent-duplicate check: each call queues another delete
   * (operation 2) row.
   */
  public void MarkContentToDelete(int Contentid) throws Exception {
    comDAL theDAL = new comDAL();
    comIDManager objIDManager = new comIDManager();
    int deID = objIDManager.NewID("dbdep_execution");
    String strSql = "INSERT INTO dbdep_execution (id,contentid,taskid,operation,status,siteid,opertime) values ("+
        deID + "," + Contentid + "," + ID + ",2,1,"+SiteID+",'"+Config.GetDateString(Config.Now())+"')";
    theDAL.execCommand(strSql);
    theDAL.close();
  }

  /**
   * Records a scan request for this task; only the new row id and the task ID are stored.
   */
  public void Scan() throws Exception {
    comDAL theDAL = new comDAL();
    comIDManager objIDManager = new comIDManager();
    int sid = objIDManager.NewID("dbdep_scan");
    strSql = "INSERT INTO dbdep_scan (id,taskid) VALUES (" + sid + "," + ID + ")";
    theDAL.execCommand(strSql);
    theDAL.close();
  }

  public Vector ListAllProcess(int sid) throws Exception {
    comDAL theDAL = new comDAL();
    // The inner join with cms_content leaves out queued rows whose content id has no cms_content
    // row.
    strSql = "SELECT dbdep_execution.id as id,dbdep_execution.contentid as contentid,cms_content.title as title,dbdep_execution.operation as operation FROM dbdep_execution,cms_content where dbdep_execution.contentid = cms_content.id and dbdep_execution.siteid=" +sid+" ORDER BY id";
    rsTable = theDAL.DoSelect(strSql);
    Vector retV = new Vector();
    if (rsTable != null) {
      do {
        DbDeployProcess adp = new DbDeployProcess();
        adp.Title = Config.DealNull(rsTable.getString("title"));
        adp.Operation = Config.DealNull(rsTable.getString("operation"));
        adp.ID = rsTable.getInt("id");
        adp.SiteID = sid;
        retV.addElement(adp);
      }
      while (rsTable.next());
      rsTable.close();
    }
    theDAL.close();
    return retV;
  }

  /**
   * 查询指定站点的复制进程总数
   *
   * @param SiteID int
   * @return int
   */
  public int TotalCountProcess(int SiteID) throws Exception {
    int retv = 0;
    comDAL theDAL = new comDAL();
    strSql = "SELECT count(*) as rcont FROM dbdep_execution where siteid="+SiteID;
    rsTable = theDAL.DoSelect(strSql);
    if (rsTable != null) {
      retv = rsTable.getInt("rcont");
      rsTable.close();
    }
    theDAL.close();
    return retv;
  }

  /***
     * 查询指定站点的复制进程页面数量
     *
     * @param SiteID int
     * @param pagesize int
     * @return int
     * @throws Exception
     */
    public int TotalPageProcess(int SiteID, int pagesize) throws Exception {
        int pc = 0;
        // The integer division already rounds up: for example, 45 rows with pagesize 20 give
        // (45+19)/20 = 64/20 = 3 pages. A pagesize of 0 throws ArithmeticException.
        pc = (int) Math.ceil( (TotalCountProcess(SiteID) + pagesize - 1) / pagesize);
        return pc;
    }
    


  public Vector ListAllProcess(int sid,int page,int pageSize) throws Exception {
    comDAL theDAL = new comDAL();
    // The offset is (page-1)*pageSize, so page 1 starts at row 0, and page 3 with pageSize 20
    // returns rows 40 to 59.
    strSql = "SELECT dbdep_execution.id as id,dbdep_execution.contentid as contentid,cms_content.title as title,dbdep_execution.operation as operation FROM dbdep_execution,cms_content where dbdep_execution.contentid = cms_content.id and dbdep_execution.siteid=" +sid+" ORDER BY id limit "+(page-1)*pageSize+","+pageSize;
    rsTable = theDAL.DoSelect(strSql);
    Vector retV = new Vector();
    if (rsTable != null) {
      do {
        DbDeployProcess adp = new DbDeployProcess();
        adp.Title = Config.DealNull(rsTable.getString("title"));
        adp.Operation = Config.DealNull(rsTable.getString("operation"));
        adp.ID = rsTable.getInt("id");
        adp.SiteID = sid;
        retV.addElement(adp);
      }
      while (rsTable.next());
      rsTable.close();
    }
    theDAL.close();
    return retV;
  }

  public Vector ListAllLog(int sid) throws Exception {
    comDAL theDAL = new comDAL();
    Vector retV = new Vector();
    /**
     * 仅显示最新200条
     */
    strSql = "select * from (SELECT * FROM dbdep_log where siteid="+sid+" ORDER BY edate DESC) k limit 0,200";
    rsTable = theDAL.DoSelect(strSql);
    if (rsTable != null) {
      do {
        DeployLog adl = new DeployLog();
        adl.ID = rsTable.getInt("id");
        adl.Edesc = Config.DealNull(rsTable.getString("edesc"));
        adl.Edate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
            rsTable.getString("edate"));
        adl.SiteID = rsTable.getInt("siteid");
        retV.addElement(adl);
      }
      while (rsTable.next());
      rsTable.close();
    }
    theDAL.close();
    return retV;
  }
  
  /**
   * 查询指定站点的复制日志总数
   *
   * @param SiteID int
   * @return int
   */
  public int TotalCountLog(int SiteID) throws Exception {
    int retv = 0;
    comDAL theDAL = new comDAL();
    strSql = "SELECT count(*) as rcont FROM dbdep_log where siteid="+SiteID;
    rsTable = theDAL.DoSelect(strSql);
    if (rsTable != null) {
      retv = rsTable.getInt("rcont");
      rsTable.close();
    }
    theDAL.close();
    return retv;
  }

  /***
     * 查询指定站点的复制日志页面数量
     *
     * @param SiteID int
     * @param pagesize int
     * @return int
     * @throws Exception
     */
    public int TotalPageLog(int SiteID, int pagesize) throws Exception {
        int pc = 0;
        // Same rounding as TotalPageProcess, applied to the log count.
        pc = (int) Math.ceil( (TotalCountLog(SiteID) + pagesize - 1) / pagesize);
        return pc;
    }
  
  public Vector ListAllLog(int sid,int page,int pageSize) throws Exception {
    comDAL theDAL = new comDAL();
    Vector retV = new Vector();
    // Logs are paged newest first, with the same offset formula as the paged process list.
    strSql = "SELECT * FROM dbdep_log where siteid="+sid+" ORDER BY edate DESC limit "+(page-1)*pageSize+","+pageSize;
    rsTable = theDAL.DoSelect(strSql);
    if (rsTable != null) {
      do {
        DeployLog adl = new DeployLog();
        adl.ID = rsTable.getInt("id");
        adl.Edesc = Config.DealNull(rsTable.getString("edesc"));
        adl.Edate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
            rsTable.getString("edate"));
        adl.SiteID = rsTable.getInt("siteid");
        retV.addElement(adl);
      }
      while (rsTable.next());
      rsTable.close();
    }
    theDAL.close();
    return retV;
  }



  /**
   * Deletes every log row of the site, not just one page.
   */
  public void ClearLog(int sid) throws Exception {
    comDAL theDAL = new comDAL();
    strSql = "DELETE FROM dbdep_log where siteid="+sid;
    theDAL.execCommand(strSql);
    theDAL.close();
  }

  /**
   * Queues an update for content cid on each task bound to column colid, and on each task bound to
   * an ancestor column that has IncludeChild set to "Y".
   */
  public void CheckContentCreate(int cid,int colid) throws Exception
  {
    StringBuffer ids = null;
    //首先从缓存中获取
    CacheOperation objcache = CacheOperation.getInstance();
    // The built WHERE clause is cached per column under the same key that CheckContentDelete uses,
    // so either method can fill the cache for the other.
    ids = (StringBuffer)objcache.getCacheData("CHECKCONTENTCREATE"+colid, 0L, 0);
    if(ids==null)
    {
      comDAL theDAL2 = new comDAL();
      ids = new StringBuffer();
      // The clause starts with the column itself, and each ancestor adds an or term. For example,
      // column 7 with parent 3, whose parent 1 has a parent with no channel row, yields "
      // columnid=7 or columnid=3 or columnid=1".
      ids.append(" columnid="+colid);
      // This local rsTable shadows the field, and the walk stops at the first parent id that has
      // no cms_channel row.
      ResultSet rsTable = theDAL2.DoSelect("SELECT PARENT from CMS_CHANNEL where ID="+colid);
      if(rsTable!=null){
        int curParent = rsTable.getInt("PARENT");
        rsTable.close();
        rsTable = theDAL2.DoSelect("SELECT id,Parent FROM cms_channel WHERE id="+curParent);
        if(rsTable!=null){
          //沿父栏目逐级向上收集栏目条件
          do {
            ids.append(" or columnid="+rsTable.getString("id"));
            curParent = rsTable.getInt("Parent");
            rsTable.close();
            rsTable = theDAL2.DoSelect("SELECT id,Parent FROM cms_channel WHERE id="+curParent);
            } while (rsTable != null);
            if(rsTable!=null)
              rsTable.close();
        }
      }
      theDAL2.close();
      objcache.addCacheData("CHECKCONTENTCREATE"+colid, ids);
    }
    strSql = "SELECT id from dbdep_task where "+ids.toString();
    comDAL theDAL = new comDAL();
    ResultSet rsTable = theDAL.DoSelect(strSql);
    if(rsTable!=null){
      do{
        // Load reuses this instance, so its fields, including ID and SiteID used by
        // AddContentToUpdate, end up holding the last matching task.
        this.Load(rsTable.getInt("id"));
        // Tasks on an ancestor column are picked by the query but act only when IncludeChild is
        // "Y"; a task on colid itself always acts.
        if(colid==Columnid||IncludeChild.equals("Y")){
          AddContentToUpdate(cid);
        }
      }while(rsTable.next());
      rsTable.close();
    }
    theDAL.close();
  }
  
  //内容删除时，为所在栏目及上级栏目的相关任务登记删除记录
  public void CheckContentDelete(int cid,int colid) throws Exception
  {
    StringBuffer ids = null;
    //首先从缓存中获取
    CacheOperation objcache = CacheOperation.getInstance();
    // Shares its cache key with CheckContentCreate, because both build the same ancestor clause
    // for a column.
    ids = (StringBuffer)objcache.getCacheData("CHECKCONTENTCREATE"+colid, 0L, 0);
    if(ids==null)
    {
      comDAL theDAL2 = new comDAL();
      ids = new StringBuffer();
      ids.append(" columnid="+colid);
      ResultSet rsTable = theDAL2.DoSelect("SELECT PARENT from CMS_CHANNEL where ID="+colid);
      if(rsTable!=null){
        int curParent = rsTable.getInt("PARENT");
        rsTable.close();
        rsTable = theDAL2.DoSelect("SELECT id,Parent FROM cms_channel WHERE id="+curParent);
        if(rsTable!=null){
          do {
            ids.append(" or columnid="+rsTable.getString("id"));
            curParent = rsTable.getInt("Parent");
            rsTable.close();
            rsTable = theDAL2.DoSelect("SELECT id,Parent FROM cms_channel WHERE id="+curParent);
            } while (rsTable != null);
            if(rsTable!=null)
              rsTable.close();
        }
      }
      theDAL2.close();
      objcache.addCacheData("CHECKCONTENTCREATE"+colid, ids);
    }
    strSql = "SELECT id from dbdep_task where "+ids.toString();
    comDAL theDAL = new comDAL();
    ResultSet rsTable = theDAL.DoSelect(strSql);
    if(rsTable!=null){
      do{
        this.Load(rsTable.getInt("id"));
        // Same rule as in CheckContentCreate, but the call queues an unconditional delete row
        // rather than a deduplicated update.
        if(Columnid==colid||IncludeChild.equals("Y")){
          this.MarkContentToDelete(cid);
        }
      }while(rsTable.next());
      rsTable.close();
    }
    theDAL.close();
  }
	
}
