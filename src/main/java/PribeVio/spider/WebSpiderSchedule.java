/*
 * Holds the run schedule of one crawl task as a WebSpiderSchedule row linked to the task through
 * spiderid. The constructor fills defaults from the current time. GetSchedule loads the task's row
 * or stores those defaults as a new one, and Save inserts or updates depending on whether a row
 * with ID exists. The time parts tYear to tMinute, seven weekday flags and three time strings map
 * one to one onto columns, and ListAll reads every row into new objects.
 */
package PribeVio.spider;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

public class WebSpiderSchedule {
	public int ID,SpiderID;
	public int ScheduleType;
	public int TimeLength;
	public int tYear, tMonth, tDay, tHour, tMinute;
	/**
	 * Boolean objects, set to false by the constructor and replaced on load; each goes through
	 * Config.GetFieldString when saved.
	 */
	public Boolean Weekday1, Weekday2, Weekday3, Weekday4;
	public Boolean Weekday5, Weekday6, Weekday7;
	/**
	 * BeginTime's text also seeds the t-fields in the constructor, and EndTime defaults to a
	 * far-future value.
	 */
	public String BeginTime, EndTime, NextTime;
	private String strSql;
	private ResultSet rsTable;
	
	public WebSpiderSchedule(){
		// Any exception is swallowed, so fields set before the failure keep their values and later
		// ones stay at Java defaults (0 or null).
		try{
			ID = -1;
			SpiderID = -1;
			ScheduleType = 0;
			TimeLength = 12;
			Weekday1 = new Boolean(false);
			Weekday2 = new Boolean(false);
			Weekday3 = new Boolean(false);
			Weekday4 = new Boolean(false);
			Weekday5 = new Boolean(false);
			Weekday6 = new Boolean(false);
			Weekday7 = new Boolean(false);
			BeginTime = Config.GetDateString(Config.Now());
			EndTime="2099-12-31 23:59:59";
			// The fixed offsets assume a layout like yyyy-MM-dd HH:mm:ss. For 2099-12-31 23:59:59
			// they give year 2099, month 12, day 31, hour 23 and minute 59. A shorter or
			// differently shaped string throws, and the exception is swallowed above.
			tYear = Integer.parseInt(BeginTime.substring(0, 4));
			tMonth = Integer.parseInt(BeginTime.substring(5, 7));
			tDay = Integer.parseInt(BeginTime.substring(8, 10));
			tHour = Integer.parseInt(BeginTime.substring(11, 13));
			tMinute = Integer.parseInt(BeginTime.substring(14, 16));
			NextTime = Config.GetDateString(Config.DateAdd(Config.Now(), 300));
		} catch (Exception e) {}
	}
	
	/**
	 * Looks up by spiderid, not by ID. With no stored schedule, the constructor defaults are kept,
	 * SpiderID is set and Save is called. Because ID is still -1 on a fresh object, Save inserts
	 * unless a row with id -1 exists.
	 */
	public boolean GetSchedule(int pId)throws Exception{
		comDAL theDAL=new comDAL();
		strSql="SELECT * FROM WebSpiderSchedule WHERE spiderid = "+pId;
		rsTable=theDAL.DoSelect(strSql);
		if (rsTable==null){
			this.SpiderID=pId;
			this.Save();
		}
		else{
			// Read without next(), as in the other loaders, relying on DoSelect to return the set
			// on its first row.
			this.ID=rsTable.getInt("id");
			this.SpiderID=rsTable.getInt("spiderid");
			this.ScheduleType=rsTable.getInt("scheduletype");
			this.TimeLength=rsTable.getInt("timelength");
			this.tYear=rsTable.getInt("tyear");
			this.tMonth=rsTable.getInt("tmonth");
			this.tDay=rsTable.getInt("tday");
			this.tHour=rsTable.getInt("thour");
			this.tMinute=rsTable.getInt("tminute");
			this.Weekday1=new Boolean(rsTable.getBoolean("Weekday1"));
			this.Weekday2=new Boolean(rsTable.getBoolean("Weekday2"));
			this.Weekday3=new Boolean(rsTable.getBoolean("Weekday3"));
			this.Weekday4=new Boolean(rsTable.getBoolean("Weekday4"));
			this.Weekday5=new Boolean(rsTable.getBoolean("Weekday5"));
			this.Weekday6=new Boolean(rsTable.getBoolean("Weekday6"));
			this.Weekday7=new Boolean(rsTable.getBoolean("Weekday7"));
			this.BeginTime=Config.DealNull(rsTable.getString("begintime"));
			this.EndTime=Config.DealNull(rsTable.getString("endtime"));
			this.NextTime=Config.DealNull(rsTable.getString("nexttime"));
			rsTable.close();
		}
		theDAL.close();
		return true;
	}

	public boolean Save()throws Exception{
		comDAL theDAL=new comDAL();
		// Insert or update depends on whether a row with this ID exists. An insert takes a new id
		// from comIDManager and keeps it in ID, so later saves update that row.
		strSql="SELECT id FROM WebSpiderSchedule WHERE id= "+this.ID;
		rsTable=theDAL.DoSelect(strSql);
		if (rsTable==null){
			//create object
			comIDManager objIDManager=new comIDManager();
			ID=objIDManager.NewID("WebSpiderSchedule");
			strSql="INSERT INTO WebSpiderSchedule (id,spiderid,scheduletype,timelength,tyear,tmonth,tday,thour,tminute,Weekday1,Weekday2,Weekday3,Weekday4,Weekday5,Weekday6,Weekday7,begintime,endtime,nexttime) VALUES ("+this.ID+","+this.SpiderID+","+this.ScheduleType+","+this.TimeLength+","+this.tYear+","+this.tMonth+","+this.tDay+","+this.tHour+","+this.tMinute+","+Config.GetFieldString(this.Weekday1)+","+Config.GetFieldString(this.Weekday2)+","+Config.GetFieldString(this.Weekday3)+","+Config.GetFieldString(this.Weekday4)+","+Config.GetFieldString(this.Weekday5)+","+Config.GetFieldString(this.Weekday6)+","+Config.GetFieldString(this.Weekday7)+","+Config.GetFieldString(this.BeginTime)+","+Config.GetFieldString(this.EndTime)+","+Config.GetFieldString(this.NextTime)+")";
		}
		else{
			//update object
			strSql="UPDATE WebSpiderSchedule SET spiderid="+this.SpiderID+",scheduletype="+this.ScheduleType+",timelength="+this.TimeLength+",tyear="+this.tYear+",tmonth="+this.tMonth+",tday="+this.tDay+",thour="+this.tHour+",tminute="+this.tMinute+",Weekday1="+Config.GetFieldString(this.Weekday1)+",Weekday2="+Config.GetFieldString(this.Weekday2)+",Weekday3="+Config.GetFieldString(this.Weekday3)+",Weekday4="+Config.GetFieldString(this.Weekday4)+",Weekday5="+Config.GetFieldString(this.Weekday5)+",Weekday6="+Config.GetFieldString(this.Weekday6)+",Weekday7="+Config.GetFieldString(this.Weekday7)+",begintime="+Config.GetFieldString(this.BeginTime)+",endtime="+Config.GetFieldString(this.EndTime)+",nexttime="+Config.GetFieldString(this.NextTime)+" WHERE id="+this.ID;
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close(); 
		return true;
	}
	
	/**
	 * Removes one schedule by its own id; WebSpider.Delete removes schedules by spiderid instead.
	 */
	public boolean Delete(int pId)throws Exception {
		comDAL theDAL=new comDAL();
		strSql="DELETE FROM WebSpiderSchedule  WHERE id="+pId;
		theDAL.execCommand(strSql);
		theDAL.close();
		return true;
	}
	
	public Vector ListAll()throws Exception{
		Vector vc=new Vector();
		comDAL theDAL=new comDAL();
		strSql="SELECT * FROM WebSpiderSchedule";
		rsTable=theDAL.DoSelect(strSql);
		if(rsTable==null){}
		else{
			do{
				// The constructor's defaults are overwritten column by column; no rows gives an
				// empty Vector.
				WebSpiderSchedule objWSS=new WebSpiderSchedule();
				objWSS.ID=rsTable.getInt("id");
				objWSS.SpiderID=rsTable.getInt("spiderid");
				objWSS.ScheduleType=rsTable.getInt("scheduletype");
				objWSS.TimeLength=rsTable.getInt("timelength");
				objWSS.tYear=rsTable.getInt("tyear");
				objWSS.tMonth=rsTable.getInt("tmonth");
				objWSS.tDay=rsTable.getInt("tday");
				objWSS.tHour=rsTable.getInt("thour");
				objWSS.tMinute=rsTable.getInt("tminute");
				objWSS.Weekday1=new Boolean(rsTable.getBoolean("Weekday1"));
				objWSS.Weekday2=new Boolean(rsTable.getBoolean("Weekday2"));
				objWSS.Weekday3=new Boolean(rsTable.getBoolean("Weekday3"));
				objWSS.Weekday4=new Boolean(rsTable.getBoolean("Weekday4"));
				objWSS.Weekday5=new Boolean(rsTable.getBoolean("Weekday5"));
				objWSS.Weekday6=new Boolean(rsTable.getBoolean("Weekday6"));
				objWSS.Weekday7=new Boolean(rsTable.getBoolean("Weekday7"));
				objWSS.BeginTime=Config.DealNull(rsTable.getString("begintime"));
				objWSS.EndTime=Config.DealNull(rsTable.getString("endtime"));
				objWSS.NextTime=Config.DealNull(rsTable.getString("nexttime"));
				vc.addElement(objWSS);
			}
			while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vc;
	}
}
