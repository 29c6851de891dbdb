/*
 * Timer job that selects the sites whose crawl schedule is due and queues each site ID on the
 * shared SpiderQueue. For each site it also writes a spider_log row and calls UpdateSchedule.
 * UpdateSchedule rechecks the schedule by type and, when the check passes, saves a later NextTime
 * so the site drops out of the next select. Afterwards the queue size and each worker's current
 * task are printed.
 */
package PribeVio.server;

import PribeVio.db.comDAL;
import PribeVio.spider.SpiderSite;
import PribeVio.spider.WebSpiderSchedule;
import PribeVio.tools.Config;

import java.sql.ResultSet;
import java.util.Date;
import java.util.TimerTask;

/**
 * 定时把到期的采集任务放入采集队列
 */
class SpiderTask extends TimerTask {
	  private boolean IsBusySpider=false;
	  String errStr="";
	  SpiderQueue theQueue;

    public SpiderTask(SpiderQueue aqueue)
    {
        super();
        this.theQueue=aqueue;
    }
    public void run() {
        // Returns at once while a previous run is flagged busy; the flag is cleared both in the
        // try and after finally, so an exception also releases it.
        if (IsBusySpider) return;
        IsBusySpider=true;
        comDAL theDAL=null;
        try
        {
		    theDAL=new comDAL();
		    System.out.println(new Date()+"：开始处理。");
		    //先处理所有站点，为了防止重复，需要先判断是否需要采集
		    String strSql="select * from SpiderSite where valid>0 and autospider>0 and exists(select id from WebSpiderSchedule where spiderid=SpiderSite.ID and nexttime<"+Config.GetFieldString(Config.Now())+")";
		    ResultSet rsTable=theDAL.DoSelect(strSql);
		    if (rsTable!=null)
		    {
		    	do
		        {
		        	Integer aThread=new Integer(rsTable.getInt("id"));
		        	theQueue.execute(aThread);
		        	WriteLog("采集任务『"+rsTable.getString("spidername")+"』开始采集。",rsTable.getInt("siteid"));
		        	// Each selected ID is queued before its schedule is advanced;
		        	// SpiderQueue.execute drops it if it is already queued or running.
		        	UpdateSchedule(rsTable.getInt("id"));
		        }
		        while (rsTable.next());
		        rsTable.close();
		    }
	    	System.out.print("当前队列里有"+theQueue.getQueueSize()+"项未完成。各线程当前任务:");
	    	theQueue.printStatus();
	    	System.out.println("");
		    System.out.println(new Date()+"：结束处理。");
            //结束处理
            IsBusySpider=false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (theDAL!=null)
            {
                theDAL.close();
            }
        }
        IsBusySpider=false;
    }
    /**
     * 更新采集任务的数据
     * @param spiderid int：任务ID
     */
    private void UpdateSchedule(int spiderid) throws Exception
    {
		Date nDate=Config.Now();
		String NowTime=Config.GetDateString(nDate);
		String theTime="";
		String NextTime="";
		boolean dothisSpider=false;
		WebSpiderSchedule objSchedule=new WebSpiderSchedule();
		SpiderSite objSpider=new SpiderSite();
		objSpider.Load(spiderid);	 
        objSchedule.GetSchedule(spiderid);
        //根据任务类别的不同，区分对待
        switch(objSchedule.ScheduleType)
        {
           case 0: //按间隔时间
           		  // Times are compared as strings, which orders them correctly only because both
           		  // sides use the same zero-padded layout built with ts.
           		  if (NowTime.compareTo(objSchedule.NextTime)>0)
           		  {
           		  	dothisSpider=true;
           		  }
           		  break;
           case 1: //每天指定时间
           		  // For tHour 8 and tMinute 5, theTime is today's date part plus "08:05", and the
           		  // site counts as due only once now is past both this and NextTime.
           		  theTime=(NowTime.substring(0,10)+" "+ts(objSchedule.tHour)+":"+ts(objSchedule.tMinute));
           		  if (NowTime.compareTo(objSchedule.NextTime)>0 && NowTime.compareTo(theTime)>0)
           		  {
           		  	dothisSpider=true;
           		  }
           		  break;
           case 2: //每周指定时间
           		  theTime=(NowTime.substring(0,10)+" "+ts(objSchedule.tHour)+":"+ts(objSchedule.tMinute));
           		  if (NowTime.compareTo(objSchedule.NextTime)>0 && NowTime.compareTo(theTime)>0)
           		  {
           		  	dothisSpider=true;
           		  }
           		  break;
           case 3: //每月指定时间
           		  // substring(0,7) keeps "yyyy-MM" and appends the day, for example "2024-05" +
           		  // "-07".
           		  theTime=NowTime.substring(0,7)+"-"+ts(objSchedule.tDay)+" "+ts(objSchedule.tHour)+":"+ts(objSchedule.tMinute);
           		  if (NowTime.compareTo(objSchedule.NextTime)>0 && NowTime.compareTo(theTime)>0)
           		  {
           		  	dothisSpider=true;
           		  }
           		  break;
           case 4: //指定时间只运行一次
                  theTime=ts(objSchedule.tYear)+"-"+ts(objSchedule.tMonth)+"-"+ts(objSchedule.tDay)+" "+ts(objSchedule.tHour)+":"+ts(objSchedule.tMinute);
                  if (NowTime.compareTo(objSchedule.NextTime)>0 && NowTime.compareTo(theTime)>0)
                  {
                    dothisSpider=true;
           		  }
                  break;
        }
        // NextTime is rewritten and saved only when the check above passed, so a site selected
        // before its set time keeps its old NextTime and is selected again on the next run.
        if (dothisSpider)
        {
            switch(objSchedule.ScheduleType)
            {
              case 0: //按间隔时间
                      // The offset is 5*TimeLength*60, so a TimeLength of 2 passes 600 to DateAdd.
                      NextTime=Config.GetDateString(Config.DateAdd(nDate,5*objSchedule.TimeLength*60));
                      break;
              case 1: //每天指定时间
                      NextTime=Config.GetDateString(Config.DateAdd("d",1,nDate));
                        NextTime=NextTime.substring(0,10)+" "+ts(objSchedule.tHour)+":"+ts(objSchedule.tMinute);
                      break;
              case 2: //每周指定时间
   	           		  // The weekly case moves to the same time seven days later.
   	           		  NextTime=Config.GetDateString(Config.DateAdd("d",7,nDate));
                        NextTime=NextTime.substring(0,10)+" "+ts(objSchedule.tHour)+":"+ts(objSchedule.tMinute);
   	           		  break;
               case 3: //每月指定时间
   	           		  NextTime=Config.GetDateString(Config.DateAdd("M",1,nDate));
                      // One month is added to now, then the day is replaced by tDay, keeping the
                      // schedule on the same day of each month.
                      NextTime=NextTime.substring(0,7)+"-"+ts(objSchedule.tDay)+" "+ts(objSchedule.tHour)+":"+ts(objSchedule.tMinute);
   	           		  break;
               case 4: //指定时间只运行一次
                      // A far-future NextTime keeps a one-off schedule out of the select and out
                      // of the checks above.
                      NextTime="2099-12-31 23:59:59";
                      break;
            }
            objSchedule.NextTime=NextTime;
            objSchedule.Save();
        }
    }
    private String ts(int num)
    {
    	String retV="";
    	// Pads values below ten with a leading zero: 7 gives "07", while 45 stays "45".
    	if (num<10) retV="0";
    	retV+=num;
    	return retV;
    }
    /**
     * 写入采集日志
     * @param desc：日志的内容
     * @param siteid：站点标识
     * @throws Exception：异常
     */
    private void WriteLog(String desc,int siteid) throws Exception
    {
       comDAL theDAL=new comDAL();
       // The id is one more than the current maximum, or 2 when spider_log is empty because IFNULL
       // substitutes 1.
       String strSql="INSERT INTO spider_log (id,edesc,edate,siteid) VALUES ((select IFNULL(max(id),1)+1 from spider_log),"+Config.GetFieldString(desc)+","+Config.GetFieldString(Config.Now())+","+siteid+")";
       theDAL.execCommand(strSql);
       theDAL.close();
    }

  }
