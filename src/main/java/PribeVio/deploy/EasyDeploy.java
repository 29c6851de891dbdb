/*
 * Reads deploy-execution rows and deploy-log rows for one site from the database into
 * DeployProcess and DeployLog objects, and deletes them. Each method opens its own comDAL, runs
 * one SQL string built by concatenating the site ID (and paging numbers), copies columns into
 * objects collected in a Vector, then closes the result set and the DAL. The count and page
 * methods pair with the paged list methods: the page count comes from the matching row count
 * divided by the page size.
 */
package PribeVio.deploy;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * 镜像发布进度与日志访问类
 *
 */

public class EasyDeploy
{
  /**
   * Shared by every method and overwritten on each call, so these hold only the most recent query
   * and its result set.
   */
  String strSql;
  ResultSet rsTable;

  public EasyDeploy()
  {
  }

   /**
    * 获取全部正在发布的镜像信息列表
    */
  public Vector ListAllProcess(int SiteID) throws Exception{
    comDAL theDAL=new comDAL();
    Vector retV=new Vector();
    // Unlike the count and paged variant, this query does not require an active dep_task, so it
    // can return rows that TotalCountProcess does not count.
    strSql="SELECT * FROM dep_execution where siteid="+SiteID+" ORDER BY id";
    rsTable=theDAL.DoSelect(strSql);
    if(rsTable!=null){
    // The row is read before next() is called, so this loop relies on DoSelect returning null when
    // there are no rows, or a result set already on its first row.
    do{
        DeployProcess adp=new DeployProcess();
        adp.Source= Config.DealNull(rsTable.getString("source"));
        adp.Target= Config.DealNull(rsTable.getString("target"));
        adp.SourceType= Config.DealNull(rsTable.getString("sourcetype"));
        adp.Method= Config.DealNull(rsTable.getString("method"));
        adp.Server= Config.DealNull(rsTable.getString("server"));
        adp.Port=rsTable.getInt("port");
        adp.Username= Config.DealNull(rsTable.getString("username"));
        adp.Password= Config.DealNull(rsTable.getString("password"));
        adp.Operation= Config.DealNull(rsTable.getString("operation"));
        adp.Status=rsTable.getInt("status");
        // A null opertime or one not matching yyyy-MM-dd HH:mm:ss makes this call throw, and the
        // whole list is lost.
        adp.OperTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("opertime"));
        adp.ID=rsTable.getInt("id");
        adp.SiteID=rsTable.getInt("siteid");
        retV.addElement(adp);
    }while(rsTable.next());
    rsTable.close();
    }
    theDAL.close();
    return retV;
  }

  /**
   * 获取所有镜像进度信息数目
   */
  public int TotalCountProcess(int SiteID) throws Exception{
      int retv=0;
      comDAL theDAL=new comDAL();
      // Only executions whose taskid matches a dep_task with active='Y' are counted, the same
      // filter the paged list uses.
      strSql="SELECT count(*) as rcont FROM dep_execution where siteid="+SiteID+" and exists(select id from dep_task where active='Y' and id=dep_execution.taskid)";
      rsTable=theDAL.DoSelect(strSql);
      if(rsTable!=null){
          retv=rsTable.getInt("rcont");
          rsTable.close();
      }
      theDAL.close();
      return retv;
  }

  /**
   * 获取所有镜像进度信息页数
   */
  public int TotalPageProcess(int SiteID,int pagesize) throws Exception{
      int pc=0;
      // The division is integer division, so the ceiling is already done before Math.ceil sees it:
      // 25 rows at page size 10 give (25+9)/10 = 3. Zero rows give 0 pages, and a page size of 0
      // throws ArithmeticException.
      pc=(int)Math.ceil((TotalCountProcess(SiteID)+pagesize-1)/pagesize);
      return pc;
  }

  /**
    * 获取全部正在发布的镜像信息列表
    */
  public Vector ListAllProcess(int SiteID,int page,int pageSize) throws Exception{
    comDAL theDAL=new comDAL();
    Vector retV=new Vector();
    // Pages start at 1: page 3 with pageSize 10 gives "limit 20,10", rows 21 to 30 in id order.
    strSql="SELECT * FROM dep_execution where siteid="+SiteID+" and exists(select id from dep_task where active='Y' and id=dep_execution.taskid) ORDER BY id limit "+(page-1)*pageSize+","+pageSize;
    rsTable=theDAL.DoSelect(strSql);
    if(rsTable!=null){
    do{
        DeployProcess adp=new DeployProcess();
        adp.Source= Config.DealNull(rsTable.getString("source"));
        adp.Target= Config.DealNull(rsTable.getString("target"));
        adp.SourceType= Config.DealNull(rsTable.getString("sourcetype"));
        adp.Method= Config.DealNull(rsTable.getString("method"));
        adp.Server= Config.DealNull(rsTable.getString("server"));
        adp.Port=rsTable.getInt("port");
        adp.Username= Config.DealNull(rsTable.getString("username"));
        adp.Password= Config.DealNull(rsTable.getString("password"));
        adp.Operation= Config.DealNull(rsTable.getString("operation"));
        adp.Status=rsTable.getInt("status");
        adp.OperTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("opertime"));
        adp.ID=rsTable.getInt("id");
        adp.SiteID=rsTable.getInt("siteid");
        retV.addElement(adp);
    }while(rsTable.next());
    rsTable.close();
    }
    theDAL.close();
    return retV;
  }

  /**
    * 获取全部镜像日志
    */

  public Vector ListAllLog(int SiteID) throws Exception{
    comDAL theDAL=new comDAL();
    Vector retV=new Vector();
    // The inner query orders by edate descending and the outer one keeps the first 200 rows, so
    // this unpaged list is capped at 200 entries.
    strSql="select * from (SELECT * FROM dep_log where siteid="+SiteID+" ORDER BY edate DESC) k limit 0,200";
    rsTable=theDAL.DoSelect(strSql);
    if(rsTable!=null){
    do{
        DeployLog adl=new DeployLog();
        adl.ID=rsTable.getInt("id");
        adl.Edesc= Config.DealNull(rsTable.getString("edesc"));
        adl.Edate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("edate"));
        adl.SiteID=rsTable.getInt("siteid");
        retV.addElement(adl);
    }while(rsTable.next());
    rsTable.close();
    }
    theDAL.close();
    return retV;
  }

  /**
   * 获取所有镜像日志数目
   */
  public int TotalCountLog(int SiteID) throws Exception{
      int retv=0;
      comDAL theDAL=new comDAL();
      strSql="SELECT count(*) as rcont FROM dep_log where siteid="+SiteID;
      rsTable=theDAL.DoSelect(strSql);
      if(rsTable!=null){
          retv=rsTable.getInt("rcont");
          rsTable.close();
      }
      theDAL.close();
      return retv;
  }

  /**
   * 获取所有镜像日志页数
   */
  public int TotalPageLog(int SiteID,int pagesize) throws Exception{
      int pc=0;
      // Uses the same integer ceiling as TotalPageProcess, here over every dep_log row of the
      // site.
      pc=(int)Math.ceil((TotalCountLog(SiteID)+pagesize-1)/pagesize);
      return pc;
  }

  /**
    * 获取全部镜像日志
    */
  public Vector ListAllLog(int SiteID,int page,int pageSize) throws Exception{
    comDAL theDAL=new comDAL();
    Vector retV=new Vector();
    // Newest edate first; the offset is (page-1)*pageSize, as in the paged process list.
    strSql="SELECT * FROM dep_log where siteid="+SiteID+" ORDER BY edate DESC limit "+(page-1)*pageSize+","+pageSize;
    rsTable=theDAL.DoSelect(strSql);
    if(rsTable!=null){
    do{
        DeployLog adl=new DeployLog();
        adl.ID=rsTable.getInt("id");
        adl.Edesc= Config.DealNull(rsTable.getString("edesc"));
        adl.Edate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("edate"));
        adl.SiteID=rsTable.getInt("siteid");
        retV.addElement(adl);
    }while(rsTable.next());
    rsTable.close();
    }
    theDAL.close();
    return retV;
  }

  /**
   * 清除日志
   */
  public void ClearLog(int SiteID) throws Exception{
    comDAL theDAL=new comDAL();
    strSql="DELETE FROM dep_log where siteid="+SiteID;
    theDAL.execCommand(strSql);
    theDAL.close();
  }

  /**
   * 清除已发布记录
   */
  public void ClearRecord(int SiteID) throws Exception{
    comDAL theDAL=new comDAL();
    // Only rows with status greater than 2 are deleted. Rows with status 2 or lower stay.
    strSql="DELETE FROM dep_execution WHERE status>2 and siteid="+SiteID;
    theDAL.execCommand(strSql);
    theDAL.close();
  }



}
