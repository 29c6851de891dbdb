/*
 * Holds one channel's schedule, stored in the ChannelSchedule table: a cycle type, a time length,
 * a start time split into year to minute, seven weekday flags, and begin, end and next times kept
 * as text. The constructor fills defaults from the current time; GetSchedule loads the row for a
 * channel or saves the defaults as a new row, Save inserts or updates by the string ID, Delete
 * removes by ID, and ListAll returns a ChannelSchedule per row. strSql and rsTable are scratch
 * fields that each method overwrites.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.TurboGUID;

import java.sql.ResultSet;
import java.util.Vector;

//栏目调度对象
public class ChannelSchedule {
	/**
	 * Empty until a row is loaded or inserted; Save decides between insert and update by this
	 * value.
	 */
	public String ID;       //调度规则编号
	public int ChannelID;       //调度所在栏目
	public int ScheduleType;       //调度周期
	public int TimeLength;       //调度时间长度
	public int tYear;       //执行开始时间--年
	public int tMonth;       //执行开始时间--月份
	public int tDay;       //执行开始时间－－日
	public int tHour;       //执行开始时间－－小时
	public int tMinute;        //执行开始时间－－分钟
	public Boolean Weekday1;       //执行周期－－周一
	public Boolean Weekday2;       //执行周期－－周二
	public Boolean Weekday3;       //执行周期－－周三
	public Boolean Weekday4;       //执行周期－－周四
	public Boolean Weekday5;       //执行周期－－周五
	public Boolean Weekday6;       //执行周期－－周六
	public Boolean Weekday7;       //执行周期－－周日
	public String BeginTime;         //有效开始时间
	public String EndTime;         //有效结束时间
	/**
	 * Stored and loaded as text like BeginTime; the constructor sets it from
	 * Config.DateAdd(Config.Now(), 300).
	 */
	public String NextTime;

	private String strSql;
	private ResultSet rsTable;

	public ChannelSchedule() {
		  	// Any exception, such as a date string too short for the substrings, is swallowed,
		  	// leaving the fields assigned before it and the Java defaults after it.
		  	try {
					this.ID = "";
					this.ChannelID = -1;
					this.ScheduleType = 0;
					this.TimeLength = 12;
					this.Weekday1 = new Boolean(false);
					this.Weekday2 = new Boolean(false);
					this.Weekday3 = new Boolean(false);
					this.Weekday4 = new Boolean(false);
					this.Weekday5 = new Boolean(false);
					this.Weekday6 = new Boolean(false);
					this.Weekday7 = new Boolean(false);
					// The start-time fields are cut from this string by position, read as if laid
					// out yyyy-MM-dd HH:mm: chars 0-3 year, 5-6 month, 8-9 day, 11-12 hour, 14-15
					// minute.
					this.BeginTime = Config.GetDateString(Config.Now());
					this.EndTime = "2099-12-31 23:59:59";
					this.tYear = Integer.parseInt(this.BeginTime.substring(0,4));
					this.tMonth = Integer.parseInt(this.BeginTime.substring(5,7));
					this.tDay = Integer.parseInt(this.BeginTime.substring(8,10));
					this.tHour = Integer.parseInt(this.BeginTime.substring(11,13));
					this.tMinute = Integer.parseInt(this.BeginTime.substring(14,16));
					this.NextTime = Config.GetDateString(Config.DateAdd(Config.Now(),300));
				} catch (Exception e) {
		  	}
	}
	/**
	 * 装载栏目pID的调度信息，不存在则建立(Exception)
	 */
	public boolean GetSchedule(int pId) throws Exception {
		comDAL theDAL = new comDAL();
		try {
			strSql = "SELECT * FROM ChannelSchedule WHERE channelid = "+pId;
			rsTable = theDAL.DoSelect(strSql);
			// No row for the channel: the constructor defaults, now tied to pId, are written by
			// Save, which inserts when no row has the current ID.
			if (rsTable == null) {
				//哪儿就没找到定义，那么建立它
				this.ChannelID = pId;
				// Save opens its own comDAL and reassigns rsTable, which is null on this branch,
				// so nothing open is lost.
				this.Save();
			} else {
				this.ID = rsTable.getString("id");
				this.ChannelID = rsTable.getInt("channelid");
				this.ScheduleType = rsTable.getInt("scheduletype");
				this.TimeLength = rsTable.getInt("timelength");
				this.tYear = rsTable.getInt("tyear");
				this.tMonth = rsTable.getInt("tmonth");
				this.tDay = rsTable.getInt("tday");
				this.tHour = rsTable.getInt("thour");
				this.tMinute = rsTable.getInt("tminute");
				this.Weekday1 = new Boolean(rsTable.getBoolean("Weekday1"));
				this.Weekday2 = new Boolean(rsTable.getBoolean("Weekday2"));
				this.Weekday3 = new Boolean(rsTable.getBoolean("Weekday3"));
				this.Weekday4 = new Boolean(rsTable.getBoolean("Weekday4"));
				this.Weekday5 = new Boolean(rsTable.getBoolean("Weekday5"));
				this.Weekday6 = new Boolean(rsTable.getBoolean("Weekday6"));
				this.Weekday7 = new Boolean(rsTable.getBoolean("Weekday7"));
				this.BeginTime = Config.DealNull(rsTable.getString("begintime"));
				this.EndTime = Config.DealNull(rsTable.getString("endtime"));
				this.NextTime = Config.DealNull(rsTable.getString("nexttime"));
				rsTable.close();
			}
		} finally {
			// finally closes the connection even when reading a column throws; true is returned
			// only when no exception escapes.
			theDAL.close();
		}
		return true;
	}

	/**
	 * 保存调度信息(Exception)
	 */
	public boolean Save() throws Exception {
			comDAL theDAL = new comDAL();
			// 判断主键是否存在
			strSql = "SELECT id FROM channelschedule WHERE id= " + Config.GetFieldString(this.ID);
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable == null) {// 不存在
					// The new key is a TurboGUID rendered with toString and replaces whatever ID
					// the object held.
					TurboGUID aguid = new TurboGUID(false);
					this.ID = aguid.toString();
					strSql = ("INSERT INTO ChannelSchedule (id,channelid,scheduletype,timelength,tyear,tmonth,tday,thour,tminute,Weekday1,Weekday2,Weekday3,Weekday4,Weekday5,Weekday6,Weekday7,begintime,endtime,nexttime) VALUES ("+
								(Config.GetFieldString(this.ID)+"," +
								this.ChannelID+"," +
								this.ScheduleType+","+
								this.TimeLength+","+
	              this.tYear+","+
								this.tMonth+","+
								this.tDay+","+
	              this.tHour+","+
								this.tMinute+","+
	              Config.GetFieldString(this.Weekday1)+","+
								Config.GetFieldString(this.Weekday2)+","+
	              Config.GetFieldString(this.Weekday3)+","+
								Config.GetFieldString(this.Weekday4)+","+
	              Config.GetFieldString(this.Weekday5)+","+
								Config.GetFieldString(this.Weekday6)+","+
	              Config.GetFieldString(this.Weekday7)+","+
								Config.GetFieldString(this.BeginTime)+","+
	              Config.GetFieldString(this.EndTime)+","+
								Config.GetFieldString(this.NextTime)+")")
							);
			} else {// 存在 更新语句
					strSql = "UPDATE ChannelSchedule SET "+
							"channelid="+this.ChannelID+","+
							"scheduletype="+this.ScheduleType+","+
							"timelength="+this.TimeLength+","+
							"tyear="+this.tYear+","+
							"tmonth="+this.tMonth+","+
							"tday="+this.tDay+","+
							"thour="+this.tHour+","+
							"tminute="+this.tMinute+","+
							"Weekday1="+Config.GetFieldString(this.Weekday1)+","+
	            "Weekday2="+Config.GetFieldString(this.Weekday2)+","+
							"Weekday3="+Config.GetFieldString(this.Weekday3)+","+
	            "Weekday4="+Config.GetFieldString(this.Weekday4)+","+
							"Weekday5="+Config.GetFieldString(this.Weekday5)+","+
							"Weekday6="+Config.GetFieldString(this.Weekday6)+","+
	            "Weekday7="+Config.GetFieldString(this.Weekday7)+","+
	            "begintime="+Config.GetFieldString(this.BeginTime)+","+
							"endtime="+Config.GetFieldString(this.EndTime)+","+
	            "nexttime="+Config.GetFieldString(this.NextTime)+
							" WHERE id=" + Config.GetFieldString(this.ID);
					// The lookup cursor is closed here; the insert branch has none to close since
					// rsTable is null there.
					rsTable.close();
			}
			// Both branches only build strSql, and this single call runs whichever statement was
			// chosen.
			theDAL.execCommand(strSql);
			theDAL.close();
			return true;
	}

	/**
	 * 删除调度信息(Exception)
	 */
	public boolean Delete(String pID) throws Exception {
			comDAL theDAL = new comDAL();
			// Deletes by schedule ID string, not by channel id.
			strSql = "DELETE FROM ChannelSchedule  WHERE id="+Config.GetFieldString(pID);
			theDAL.execCommand(strSql);
			theDAL.close();
			return true;
	}

	/*
	 * 列出所有的调度规则
	 */
	 public Vector ListAll() throws Exception
	 {
		Vector vc = new Vector();
    comDAL theDAL = new comDAL();
    strSql = "SELECT * FROM ChannelSchedule";
    rsTable = theDAL.DoSelect(strSql);
    // A null result gives an empty Vector; otherwise the first row is read before next().
    if(rsTable != null)
    {
				do{
		        // Each row gets a new ChannelSchedule whose constructor computes current-time
		        // defaults, all of which the row values then overwrite.
		        ChannelSchedule objWSS = new ChannelSchedule();

						objWSS.ID = rsTable.getString("id");
						objWSS.ChannelID = rsTable.getInt("channelid");
						objWSS.ScheduleType = rsTable.getInt("scheduletype");
						objWSS.TimeLength = rsTable.getInt("timelength");
						objWSS.tYear = rsTable.getInt("tyear");
						objWSS.tMonth = rsTable.getInt("tmonth");
						objWSS.tDay = rsTable.getInt("tday");
						objWSS.tHour = rsTable.getInt("thour");
						objWSS.tMinute = rsTable.getInt("tminute");
						objWSS.Weekday1 = new Boolean(rsTable.getBoolean("Weekday1"));
						objWSS.Weekday2 = new Boolean(rsTable.getBoolean("Weekday2"));
						objWSS.Weekday3 = new Boolean(rsTable.getBoolean("Weekday3"));
						objWSS.Weekday4 = new Boolean(rsTable.getBoolean("Weekday4"));
						objWSS.Weekday5 = new Boolean(rsTable.getBoolean("Weekday5"));
						objWSS.Weekday6 = new Boolean(rsTable.getBoolean("Weekday6"));
						objWSS.Weekday7 = new Boolean(rsTable.getBoolean("Weekday7"));
						objWSS.BeginTime = Config.DealNull(rsTable.getString("begintime"));
						objWSS.EndTime = Config.DealNull(rsTable.getString("endtime"));
						objWSS.NextTime = Config.DealNull(rsTable.getString("nexttime"));

            vc.addElement(objWSS);
				} while(rsTable.next());
       	rsTable.close();
    }
    theDAL.close();
    return vc;
	 }
	}
