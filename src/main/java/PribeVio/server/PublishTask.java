/*
 * Runs one publishing pass each time the timer fires, doing its stages in a fixed order over one
 * comDAL connection opened for the pass. It checks the channel schedule and marks channels dirty
 * when their time has passed, then moves content by publish and offline dates. It queues dirty
 * channel ids on the WorkQueue, regenerates dirty subjects and pages, and starts workflows for
 * submitted content. Last, it cancels expired top flags and carries out pending distribution (CDS)
 * executions. The stages share strSql, rsTable and errStr, and a busy flag stops a new pass from
 * starting while one is still running.
 */
package PribeVio.server;

import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Date;
import java.util.TimerTask;

//处理所有需要发布和处理的内容
class PublishTask extends TimerTask
{
/**
 * Set at the start of run and cleared at its end on both the normal and the exception path, so a
 * timer tick that arrives mid-pass does nothing.
 */
private boolean IsBusyPublish = false;
/**
 * A fresh connection object is made for each pass and closed when the pass ends.
 */
comDAL theDAL;
/**
 * Scratch SQL text, plus the name of the subject or page being processed so error messages can say
 * which one failed.
 */
String strSql, errStr;
java.sql.ResultSet rsTable;
WorkQueue theQueue;
/**
 * The queue receives the id of each dirty, non-root channel so other code can rebuild it.
 */
public PublishTask(WorkQueue aqueue){
  errStr = "";
  theQueue = aqueue;
}
/**
 * Pads to two digits so built times sort like real times: 7 gives "07", 12 gives "12", and a year
 * such as 2024 is left unchanged.
 */
private String ts(int num){
  String retV="";
  if(num<10){retV = "0";}
  retV = retV +num;
  return retV;
}

public void run()
{
  if(IsBusyPublish){return;}
  IsBusyPublish=true;
  try{
  theDAL = new comDAL();
  
  
  System.out.println(new Date() + "：发布服务开始处理。");

   //生成下期栏目
   java.util.Date nDate = PribeVio.tools.Config.Now();  
   // Every schedule check below compares fixed-width date strings lexically, which matches time
   // order only because fields are zero-padded, so "09:30" sorts before "10:00".
   String NowTime =PribeVio.tools.Config.GetDateString(nDate);
   String theTime="";
   String NextTime="";
   boolean dothisSpider=false;
   strSql ="select * from channelschedule";
   ResultSet rs=theDAL.DoSelect(strSql); 
   if(rs!=null)
   {
   // The loop reads a row before calling next(), so it expects DoSelect to return a set already on
   // its first row, or null when there are no rows.
   do
   {               
      dothisSpider = false;
      switch(rs.getInt("scheduletype"))
      {
             case 0:
                   // Interval schedules fire as soon as the stored NextTime has passed, whatever
                   // the time of day.
                   if (NowTime.compareTo(rs.getString("NextTime"))>0)
                   {     dothisSpider = true;
                   } 
                 break;
             case 1:
                   // Today's date plus the slot time; thour=8, tminute=5 gives "... 08:05". A row
                   // fires only when both its NextTime and today's slot have passed.
                   theTime=NowTime.substring(0, 10)+" "+ts(rs.getInt("thour"))+":"+ts(rs.getInt("tminute"));
                   if(NowTime.compareTo(rs.getString("NextTime"))>0 && NowTime.compareTo(theTime) > 0 )
                   {     dothisSpider = true;
                   } 
                 break;
             case 2:
                   theTime=NowTime.substring(0, 10)+" "+ts(rs.getInt("thour"))+":"+ts(rs.getInt("tminute"));
                   if(NowTime.compareTo(rs.getString("NextTime"))>0 && NowTime.compareTo(theTime) > 0 )
                   {     dothisSpider = true;
                   } 
                 break;
             case 3:
                   // The first 7 characters keep "yyyy-MM", and the configured day is added. For
                   // example, tday=3 gives "2024-03-03 hh:mm".
                   theTime=NowTime.substring(0,7)+"-"+ts(rs.getInt("tday"))+" "+ts(rs.getInt("thour"))+":"+ts(rs.getInt("tminute"));
                   if(NowTime.compareTo(rs.getString("NextTime"))>0 && NowTime.compareTo(theTime) > 0 )
                   {     dothisSpider = true;
                   } 
                 break; 
              case 4:
                   // One-off schedules use a full fixed date, so they fire once that moment and
                   // the stored NextTime are both in the past.
                   theTime=ts(rs.getInt("tyear"))+"-"+ts(rs.getInt("tmonth"))+"-"+ts(rs.getInt("tday"))+" "+ts(rs.getInt("thour"))+":"+ts(rs.getInt("tminute"));
                   if(NowTime.compareTo(rs.getString("NextTime"))>0 && NowTime.compareTo(theTime) > 0 )
                   {     dothisSpider = true;
                   } 
                 break;
         }//swtich
				
				if(dothisSpider)
				{  
				   // Marking the channel dirty is enough to trigger a rebuild, because the
				   // dirty-channel scan later in this pass queues it.
				   theDAL.execCommand("update cms_channel set dirty=1 where id="+rs.getInt("channelid"));
                    
                    switch(rs.getInt("scheduletype"))
                      {
                             case 0:
                                   // The next run is 5*timelength*60 in DateAdd's unit after now;
                                   // timelength=3 gives an offset of 900.
                                   NextTime=PribeVio.tools.Config.GetDateString(PribeVio.tools.Config.DateAdd(nDate,5*rs.getInt("timelength")*60));
                                 break;
                             case 1:
                                   // Tomorrow's date keeps only its "yyyy-MM-dd" part, and the
                                   // configured slot is added so the next run is tomorrow at
                                   // thour:tminute.
                                   NextTime=PribeVio.tools.Config.GetDateString(PribeVio.tools.Config.DateAdd("d", 1, nDate));
                                   NextTime=NextTime.substring(0,10);
                                   NextTime=NextTime+" "+ts(rs.getInt("thour"))+":"+ts(rs.getInt("tminute"));
                                 break;
                             case 2:
                                   NextTime=PribeVio.tools.Config.GetDateString(PribeVio.tools.Config.DateAdd("d", 1, nDate));
                                   NextTime=NextTime.substring(0,10);
                                   NextTime=NextTime+" "+ts(rs.getInt("thour"))+":"+ts(rs.getInt("tminute"));
                                 break;
                             case 3:
                                   // One month ahead, keeping "yyyy-MM" and putting back the
                                   // configured day and time.
                                   NextTime=PribeVio.tools.Config.GetDateString(PribeVio.tools.Config.DateAdd("M", 1, nDate));
                                   NextTime=NextTime.substring(0,7)+"-"+ts(rs.getInt("tday"))+" "+ts(rs.getInt("thour"))+":"+ts(rs.getInt("tminute"));
                                 break;
                             case 4:
                                   // A far-future value means that no later string comparison will
                                   // find a one-off schedule due again.
                                   NextTime="2099-12-31 23:59:59";
                                 break;
                        }
                         // The update is keyed by channel id, so every schedule row of that
                         // channel gets this NextTime.
                         theDAL.execCommand("update channelschedule set nexttime='"+NextTime+"' where channelid="+rs.getString("channelid"));
				} 
                
        } while (rs.next());
        rs.close();
      }

  
  //自动把过期的置为未发布状态
  java.sql.Statement stmt = theDAL.getConnection().createStatement();
  // The dirty marks are batched before the two status updates because their exists subqueries look
  // for rows still at status 3, 4 or 5, which the later updates change to 5 and 106.
  strSql="UPDATE cms_channel SET Dirty=1 WHERE exists (SELECT columnid FROM cms_content WHERE status=3 AND publishdate<" + PribeVio.tools.Config.GetFieldString(PribeVio.tools.Config.Now()) + " and columnid=cms_channel.id)";
  stmt.addBatch(strSql);
  // Subject rows waiting at status 3 also mark the channel they belong to.
  strSql="UpDate cms_channel set dirty=1 where exists (select columnid from subject where status=3 and publishdate<" + PribeVio.tools.Config.GetFieldString(PribeVio.tools.Config.Now()) + " and columnid=cms_channel.id)";
  stmt.addBatch(strSql);
  strSql="UPDATE cms_channel SET Dirty=1 WHERE exists (SELECT columnid FROM cms_content WHERE (status=4 or status=5) AND downlinedate<" + PribeVio.tools.Config.GetFieldString(PribeVio.tools.Config.Now()) + " and columnid=cms_channel.id)";
  stmt.addBatch(strSql);
  // A subject becomes dirty when content issued under it reaches its publish date.
  strSql="UPDATE Subject SET Dirty=1 WHERE exists (SELECT issueid FROM cms_content WHERE status=3 AND publishdate<" + PribeVio.tools.Config.GetFieldString(PribeVio.tools.Config.Now()) + " and issueid=subject.id)";
  stmt.addBatch(strSql);
  strSql="UPDATE cms_content SET status=5 WHERE status=3 AND publishdate<" + PribeVio.tools.Config.GetFieldString(PribeVio.tools.Config.Now());
  stmt.addBatch(strSql);
  
  strSql="UPDATE cms_content SET status=106 WHERE (status =4 or status=5) AND downlinedate<" + PribeVio.tools.Config.GetFieldString(PribeVio.tools.Config.Now());
  stmt.addBatch(strSql);
  // Each statement read Now() separately, so the cut-off time can differ slightly from one
  // statement to the next.
  stmt.executeBatch();
  stmt.close();
  
   //需要重新生成的栏目
   ResultSet allColumns = theDAL.DoSelect("SELECT id FROM cms_channel WHERE Dirty=1 and parent>-1");//排除根栏目
   if (allColumns != null) {
          do {
		Integer aThread = new Integer(allColumns.getInt("id"));
		theQueue.execute(aThread);
	  } while (allColumns.next());
	  allColumns.close();
	}
	//需要重新生成的专题
	allColumns = theDAL.DoSelect("SELECT id FROM Subject WHERE Dirty=1");
        // One Subject instance is reused, and Load replaces its data for each id.
        PribeVio.subject.Subject oneSubject = new PribeVio.subject.Subject();
	if (allColumns != null) {
	  do {
		oneSubject.Load(allColumns.getInt("id"));
                // Set before Generate so the catch below can name the subject that failed.
                errStr = oneSubject.Title;
		System.out.println("专题『" + oneSubject.Title + "』有内容需要发布。");
                WriteLog("专题『" + oneSubject.Title + "』有内容需要发布。");          
                try{
                    // Dirty is cleared only after Generate returns, so a subject that throws stays
                    // dirty and is tried again on the next pass.
                    oneSubject.Generate();
                    //设置专题不需要再发布
                    theDAL.execCommand("UPDATE Subject SET Dirty=0 WHERE id=" + oneSubject.ID);          
                }catch(Exception e){
                    WriteLog("内容发布服务：" + e + ",专题 " + errStr);
                    System.out.println("内容发布服务：" + e + ",专题 " + errStr);
                }
	  } while (allColumns.next());
	  allColumns.close();
	}        
        oneSubject = null;

		
	//需要重新生成的页面
  java.sql.ResultSet rsPage = theDAL.DoSelect("select id,pagename from Page");
  if (rsPage != null) {
    do{
        PribeVio.page.HomePage objPage = new PribeVio.page.HomePage();
        objPage.Load(rsPage.getInt("id"));
        errStr=objPage.PageName;
        String pendingIds="";
        // Any status-3 item in one of this page's columns means the page must be rebuilt.
        strSql = "SELECT id FROM PageContent WHERE status=3 AND exists(SELECT id FROM PageColumn WHERE Pageid=" + objPage.ID + " and id=PageContent.columnid)";
        rsTable = theDAL.DoSelect(strSql);
        // Any pending status-3 item in this page's columns forces a rebuild. Those items are moved
        // to status 5 before generation and moved back if it fails, so only a failure triggers it again.
        if (rsTable != null) { 
            WriteLog("内容发布服务：页面" + objPage.PageName + "需要重新生成.");
            System.out.println(new Date() + "：内容发布服务：页面『" + objPage.PageName + "』需要重新生成.");
            strSql="UPDATE PageContent SET status=5 WHERE status=3 AND columnid in (SELECT id FROM PageColumn WHERE Pageid=" + objPage.ID + ")";
            theDAL.execCommand(strSql);              
            objPage.Dirty = new Boolean(true); 
            // Builds a list such as ",12,15"; substring(1) later turns it into "12,15" for the SQL
            // in-list.
            do{ pendingIds=pendingIds+","+rsTable.getInt("id"); }while(rsTable.next());
            rsTable.close();
        }
        // Dirty may also have been set by Load, so a page can be generated even when it has no
        // pending items.
        if (objPage.Dirty.equals(new Boolean(true))) {
            try{  
                objPage.GeneratePage();
                System.out.println(new Date() + "：内容发布服务：页面『" + objPage.PageName + "』已经重新生成.");
            }catch(Exception e){
                // Only the ids collected above are moved back from 5 to 3, and only when there
                // were any.
                if(!pendingIds.equals("")){theDAL.execCommand("UPDATE PageContent SET status=3 WHERE status=5 AND id in (" + pendingIds.substring(1) + ")");}
                WriteLog("内容发布服务：" + e + "," + objPage.PageName);
                System.out.println(new Date() + "：内容发布服务：" + e + "," + objPage.PageName);
            }
         }
        
    } while(rsPage.next());
    rsPage.close();
  }
  PribeVio.page.HomePage objPage=null;

   //自动转换为待审核状态
   errStr ="工作流";
   // In channels with no workflow (-1), submitted status-2 content skips review and goes straight
   // to status 102.
   strSql = "UPDATE cms_content SET status = 102 where exists(select id from cms_channel where id=cms_content.columnid and  workflow = - 1) and status=2";
   theDAL.execCommand(strSql);
    
   //自动工作流处理
  strSql = "select id,(select workflow from cms_channel where id=cms_content.columnid) as workflow from cms_content where status=2 and exists(select workflow from cms_channel where id=cms_content.columnid and workflow>-1)";
  rsTable = theDAL.DoSelect(strSql);
  PribeVio.workflow.Workflow objWorkflow = new PribeVio.workflow.Workflow();
  if (rsTable != null) {
    do{
         //创建工作流
         objWorkflow.Load(rsTable.getInt("workflow"));
         objWorkflow.CreateInstance(rsTable.getInt("id"));
    }while(rsTable.next());
    rsTable.close();
   }
  objWorkflow = null;
  
  //自动转换为待审核状态
   strSql = "UPDATE cms_content SET status = 102 where exists(select * from cms_channel where id=cms_content.columnid and  workflow > - 1 ) and status=2";
   theDAL.execCommand(strSql);
    
 //自动取消置顶处理
 PribeVio.channel.Content objContent = new PribeVio.channel.Content();
      // Each item with puttop=1 whose canceltop time has passed is cancelled on its own, and an
      // exception on one item is ignored so the rest still run.
      rsTable = theDAL.DoSelect("select id from cms_content where puttop=1 and canceltop<" + PribeVio.tools.Config.GetFieldString(PribeVio.tools.Config.Now()));
      if (rsTable != null) {
        do{
          try{
             objContent.CancelTop(rsTable.getInt("id"));
          }catch(Exception ep){
          }
        }while(rsTable.next());
       rsTable.close();
     }
 
 //数据分发交换
  PribeVio.channel.CDS objCDS = new PribeVio.channel.CDS();
  PribeVio.channel.Content objNewContent = new PribeVio.channel.Content();
  int targetStatu=-1;
  java.util.Vector ve=objCDS.ListExecution();
  boolean flag=true;
  boolean unmatchedPublished=true;
  int velen=0;
  velen = ve.size();
  for(int i=0;i<velen;i++){
      PribeVio.channel.CDSExecution cde=(PribeVio.channel.CDSExecution)ve.get(i);
      objContent.Load(cde.contentid);
      // A target status of -1 means the copy keeps the source content's current status.
      targetStatu = Integer.parseInt(cde.targetstatu);
      if(targetStatu==-1){
        targetStatu=objContent.Status;
      }
      System.out.println("CDS:处理文章ID:" + objContent.ID + ",Title:" + objContent.Title);
      // Wrapping both sides in commas makes the match exact: status 3 matches ",2,3," but not
      // ",13,".
      if(("," + cde.status + ",").indexOf("," + objContent.Status + ",")>=0){
       // An empty keyword matches every title, because indexOf("") is 0.
       if(objContent.Title.indexOf(cde.keyword)>=0){
        // With no field filter the content is sent directly; otherwise the named field must
        // contain fieldvalue.
        if(cde.field.equals("")||cde.fieldvalue.equals("")){
                WriteLog("CDS,ID:" + objContent.ID + ",Title:" + objContent.Title + ",channel:" + cde.targetchannelname);
                System.out.println("CDS,ID:" + objContent.ID + ",Title:" + objContent.Title + ",channel:" + cde.targetchannelname);
                // A reference entry links the item into the target channel. Otherwise a full copy
                // is made and generated at once.
                if(cde.isreference){
                  objContent.CopyToByReference(cde.targetchannel,targetStatu);
                }else{
                    objNewContent = objContent.CopyTo(cde.targetchannel,targetStatu);
                    objNewContent.Generate();
                }
              // The target channel is rebuilt by the dirty-channel scan of a later pass, and cds=1
              // marks the source as distributed.
              theDAL.execCommand("update cms_channel set dirty=1 where id=" + cde.targetchannel );
              theDAL.execCommand("update cms_content set cds=1 where id=" + cde.contentid );
        }else{
            PribeVio.tdl.Document objFields = objContent.Fields();   
            if(((String)objFields.Item(cde.field)).indexOf(cde.fieldvalue)>=0){
                WriteLog("CDS,ID:" + objContent.ID + ",Title:" + objContent.Title + ",channel:" + cde.targetchannelname);
                System.out.println("CDS,ID:" + objContent.ID + ",Title:" + objContent.Title + ",channel:" + cde.targetchannelname);
                if(cde.isreference){
                  objContent.CopyToByReference(cde.targetchannel,targetStatu);
                }else{
                    objNewContent = objContent.CopyTo(cde.targetchannel,targetStatu);
                    objNewContent.Generate();
                }
                theDAL.execCommand("update cms_channel set dirty=1 where id=" + cde.targetchannel );
                theDAL.execCommand("update cms_content set cds=1 where id=" + cde.contentid );
              }else{
                System.out.println("字段不匹配，放弃分发。");
                // Any mismatch clears flag, and a mismatched item whose status is not 5 also
                // clears unmatchedPublished. Together they decide whether the execution list is
                // deleted below.
                flag=false;
                if(objContent.Status!=5){unmatchedPublished=false;}
              }
          }
        }else{
          System.out.println("标题关键字不匹配，放弃分发。");
          flag=false;
          if(objContent.Status!=5){unmatchedPublished=false;}
        }
      }else{
        System.out.println("状态不匹配，放弃分发。");
        flag=false;
        if(objContent.Status!=5){unmatchedPublished=false;}
      }
    }
    // The execution list is cleared only if every entry matched. It is also cleared when something
    // failed to match but every unmatched entry's content is in status 5; otherwise the entries are kept
    // and retried next pass.
    if(flag==true){
       //分发成功的执行分发记录删除
      objCDS.DeleteExecution();
    }
    if(flag==false&&unmatchedPublished){
      objCDS.DeleteExecution();
    }
    
    // An exception in any stage skips every stage after it until the next timer run, and the catch
    // still closes the DAL.
    IsBusyPublish=false;
    theDAL.close();
  } 
    catch(Exception e)
    {
        e.printStackTrace();
	if(theDAL!=null){theDAL.close();}
    }
	IsBusyPublish=false; 
}

private void WriteLog(String desc) throws Exception{
    
}

  
}
