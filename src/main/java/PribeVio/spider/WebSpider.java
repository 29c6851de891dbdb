/*
 * Manages crawl tasks stored in the WebSpider table, one instance per row: it loads, saves, lists
 * and deletes them, starts a task, and reads or clears the spider_log table. Every method opens
 * its own comDAL, builds SQL in strSql by concatenating field values, and closes the connection
 * before returning. Save and Scan work from the public fields, so Load or direct assignment comes
 * first. Deleting a task also removes its schedule, execution, queue and record rows.
 */
package PribeVio.spider;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

public class WebSpider {
	public int ID=-1,InitStatus,Status,TargetChannel;
	public String WebName="",StartPoint="", Format="",TargetChannelName="";
	/**
	 * Scratch SQL and result set; every method overwrites both, so they carry nothing between
	 * calls.
	 */
	private String strSql;
	private ResultSet rsTable;
	public WebSpider(){
		ID=-1;
		WebName="";
		StartPoint="";
		Format="";
		TargetChannelName="";
		TargetChannel=-1;
		InitStatus=2;
		Status=0;
	}
	
	public boolean Load(int pId)throws Exception{
		comDAL theDAL=new comDAL();
		strSql="SELECT * FROM WebSpider WHERE id = "+pId;
		rsTable=theDAL.DoSelect(strSql);
		// A null result is taken as no matching row. A non-null set is read without next(), so
		// DoSelect is relied on to return it already on its first row.
		if (rsTable==null){
			theDAL.close();
			throw new Exception("找不到指定的采集任务！");
		}
		ID=rsTable.getInt("id");
		WebName=Config.DealNull(rsTable.getString("webname"));
		StartPoint=Config.DealNull(rsTable.getString("startpoint"));
		Format=Config.DealNull(rsTable.getString("format"));
		TargetChannelName=Config.DealNull(rsTable.getString("targetchannelname"));
		TargetChannel=rsTable.getInt("targetchannel");
		InitStatus=rsTable.getInt("initstatus");
		Status=rsTable.getInt("status");
		rsTable.close();
		theDAL.close();
		return true;
	}

	public boolean Save()throws Exception{
		comDAL theDAL=new comDAL();
		strSql="SELECT id FROM WebSpider WHERE id= "+ID;
		rsTable=theDAL.DoSelect(strSql);
		// No row with this ID means a new task. A fresh id from comIDManager replaces ID, so a
		// second Save on the same object updates instead of inserting again.
		if (rsTable==null){
			//create object
			comIDManager objIDManager=new comIDManager();
			ID=objIDManager.NewID("WebSpider");
			strSql="INSERT INTO WebSpider (id,webname,startpoint,format,targetchannel,targetchannelname,initstatus,status) VALUES ("+ID+","+Config.GetFieldString(WebName)+","+Config.GetFieldString(StartPoint)+","+Config.GetFieldString(Format)+","+TargetChannel+","+Config.GetFieldString(TargetChannelName)+","+InitStatus+","+Status+")";
		}
		else{
			//update object
			strSql="UPDATE WebSpider SET webname="+Config.GetFieldString(WebName)+",startpoint="+Config.GetFieldString(StartPoint)+",format="+Config.GetFieldString(Format)+",targetchannel="+TargetChannel+",targetchannelname="+Config.GetFieldString(TargetChannelName)+",InitStatus="+InitStatus+",Status="+Status+" WHERE id="+ID;
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close(); 
		return true;
	}
	
	public boolean Delete(int pId)throws Exception {
		// Load throws when the task is missing, so nothing is deleted in that case. Rows keyed by
		// spiderid go first and the task row goes last.
		if(Load(pId)) {
			comDAL theDAL=new comDAL();
			strSql="DELETE FROM WebSpiderSchedule  WHERE spiderid ="+pId;
			theDAL.execCommand(strSql);
			strSql="DELETE FROM WebSpiderExecution  WHERE spiderid="+pId;
			theDAL.execCommand(strSql);
			strSql="DELETE FROM WebSpiderQueue  WHERE spiderid="+pId;
			theDAL.execCommand(strSql);
			strSql="DELETE FROM WebSpiderRecord  WHERE spiderid="+pId;
			theDAL.execCommand(strSql);
			strSql="DELETE FROM WebSpider  WHERE id="+pId;
			theDAL.execCommand(strSql);
			theDAL.close();
			return true;
		}
		else throw new Exception("找不到指定的采集任务");
	}

	public Vector ListAll()throws Exception{
		comDAL theDAL=new comDAL();
		strSql="SELECT * FROM WebSpider";
		rsTable=theDAL.DoSelect(strSql);
		Vector vc=new Vector();
		if(rsTable==null){}
		else{
			// The current row is read before next() is called, which matches DoSelect's first-row
			// positioning; a null result yields an empty Vector.
			do{
				WebSpider objWS=new WebSpider();
				objWS.ID=rsTable.getInt("id");
				objWS.WebName=Config.DealNull(rsTable.getString("webname"));
				objWS.StartPoint=Config.DealNull(rsTable.getString("startpoint"));
				objWS.Format=Config.DealNull(rsTable.getString("format"));
				objWS.TargetChannelName=Config.DealNull(rsTable.getString("targetchannelname"));
				objWS.TargetChannel=rsTable.getInt("targetchannel");
				objWS.InitStatus=rsTable.getInt("initstatus");
				objWS.Status=rsTable.getInt("status");
				vc.addElement(objWS);
			}
			while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vc;
	}

	/**
	 * An execution row for this task's ID and StartPoint is added only when none exists, so
	 * repeated calls don't duplicate it; status becomes 1 either way.
	 */
	public void Scan()throws Exception{
		comDAL theDAL=new comDAL();
		comIDManager objIDManager=new comIDManager();
		strSql="select * from WebSpiderExecution where spiderid="+ID+" and startpoint="+Config.GetFieldString(StartPoint);
		rsTable=theDAL.DoSelect(strSql);
		int sid=-1;
		if(rsTable==null) {
			sid=objIDManager.NewID("WebSpiderExecution");
			strSql="INSERT INTO WebSpiderExecution (id,spiderid,startpoint) VALUES ("+sid+","+ID+","+Config.GetFieldString(StartPoint)+")";
			theDAL.execCommand(strSql);
		}
		else rsTable.close();
		strSql="update WebSpider set status=1 where id="+ID;
		theDAL.execCommand(strSql);
		theDAL.close();
	}
	
	public Vector ListAllLog()throws Exception{
		comDAL theDAL=new comDAL();
		// Entries come back newest first by edate, each as a SpiderLog.
		strSql="SELECT * FROM spider_log ORDER BY edate DESC";
		rsTable=theDAL.DoSelect(strSql);
		Vector vc=new Vector();
		if(rsTable==null){}
		else{
			do{
				SpiderLog objSL=new SpiderLog();
				objSL.ID=rsTable.getInt("id");
				objSL.EDesc=Config.DealNull(rsTable.getString("edesc"));
				objSL.EDate=Config.DealNull(rsTable.getString("edate"));
				vc.addElement(objSL);
			}
			while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vc;
	}
	
	public void ClearLog()throws Exception{
		comDAL theDAL=new comDAL();
		strSql="DELETE FROM spider_log";
		theDAL.execCommand(strSql);
		theDAL.close();
	}
}
