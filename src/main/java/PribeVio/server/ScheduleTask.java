/*
 * Launches due web spiders on each timer tick. Each webspiderschedule row is checked against its
 * scheduletype and stored NextTime; when due, that spider's Load and Scan run and a new NextTime
 * is written back. Pending webspiderexecution requests are then moved into WebSpiderQueue, the
 * spider is set to status 2 and the request is deleted. One comDAL serves both passes and is
 * closed in the finally block. Due checks compare date strings lexicographically, so they follow
 * time order only while every string shares the zero-padded layout of Config.GetDateString.
 */
package PribeVio.server;

import PribeVio.db.comDAL;
import PribeVio.spider.WebSpider;
import PribeVio.spider.WebSpiderSchedule;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

class ScheduleTask extends TimerTask {
	/**
	 * Skips a tick while the previous run is still marked busy; it is cleared at the end even
	 * after a caught exception.
	 */
	private boolean IsBusySchedule = false;

	comDAL theDAL;
	String strSql;
	ResultSet rs;

	/**
	 * Left-pads to two digits so built times match the date string layout: 7 gives "07", 12 gives
	 * "12".
	 */
	private String ts(int num) {
		String retV = "";
		if (num < 10)
			retV = "0";
		retV = retV + num;
		return retV;
	}

	public void run() {
		if (IsBusySchedule)
			return;
		IsBusySchedule = true;
		try {
			Date nDate = Config.Now();
			String NowTime = Config.GetDateString(nDate);
			String theTime = "";
			String NextTime = "";
			boolean dothisSpider = false;//是否执行这个采集
			WebSpider objSpider = null;
			WebSpiderSchedule objSchedule = null;
			strSql = "select * from webspiderschedule";
			theDAL = new comDAL();
			// The do-while reads the current row before calling next, so DoSelect is expected to
			// return a set positioned on its first row, or null when there is none.
			rs = theDAL.DoSelect(strSql);
			if (rs != null) {
				do {
					dothisSpider = false;
					switch (rs.getInt("scheduletype")) {
					case 0:
						// Interval type: due as soon as now is past the stored NextTime.
						if (NowTime
								.compareTo(rs.getString("NextTime")) > 0)
							dothisSpider = true;
						break;
					case 1:
						//每天采集
						theTime = NowTime.substring(0, 10) + " "
								+ ts(rs.getInt("thour")) + ":"
								+ ts(rs.getInt("tminute"));
						// Daily type: due once now is past both NextTime and today's slot; thour 8
						// and tminute 5 give today's date plus 08:05.
						if (NowTime
								.compareTo(rs.getString("NextTime")) > 0 && NowTime
								.compareTo(theTime) > 0)
							dothisSpider = true;
						break;
					case 2:
						//工作日采集
						theTime = NowTime.substring(0, 10) + " "
								+ ts(rs.getInt("thour")) + ":"
								+ ts(rs.getInt("tminute"));
						Calendar wCal = Calendar.getInstance();
						wCal.setTime(nDate);
						int wd = wCal.get(Calendar.DAY_OF_WEEK);
						// Same test as daily, but Saturday and Sunday never fire; NextTime is
						// advanced exactly as for the daily type.
						if (NowTime
								.compareTo(rs.getString("NextTime")) > 0 && NowTime
								.compareTo(theTime) > 0
								&& wd != Calendar.SATURDAY && wd != Calendar.SUNDAY)
							dothisSpider = true;
						break;
					case 3:
						// 每月采集
						theTime = NowTime.substring(0, 7)
								+ "-"
								+ ts(rs.getInt("tday"))
								+ " "
								+ ts(rs.getInt("thour")) + ":"
								+ ts(rs.getInt("tminute"));
						// Monthly type: the slot is day tday of the current month at
						// thour:tminute.
						if (NowTime
								.compareTo(rs.getString("NextTime")) > 0 && NowTime
								.compareTo(theTime) > 0)
							dothisSpider = true;
						break;
					case 4:
						// 定期采集
						theTime = ts(rs.getInt("tyear")) + "-"
								+ ts(rs.getInt("tmonth")) + "-"
								+ ts(rs.getInt("tday")) + " "
								+ ts(rs.getInt("thour")) + ":"
								+ ts(rs.getInt("tminute"));
						// Fixed type: the slot is the full date and time built from tyear through
						// tminute.
						if (NowTime
								.compareTo(rs.getString("NextTime")) > 0 && NowTime
								.compareTo(theTime) > 0)
							dothisSpider = true;
						break;
					}
					if (dothisSpider) {
						objSpider = new WebSpider();
						objSpider.Load(rs.getInt("spiderid"));
						// Scan runs before NextTime is updated; if Load or Scan throws, the catch
						// skips the update and the rest of this tick, so the row is still due next
						// tick.
						objSpider.Scan();
						switch (rs.getInt("scheduletype")) {
						case 0://间隔执行
							// timelength is scaled by 300 before DateAdd, so 3 becomes 900.
							NextTime = Config.GetDateString(Config
									.DateAdd(nDate, rs.getInt("timelength")
											* 5 * 60));
							break;
						case 1://每天执行
							NextTime = Config.GetDateString(Config.DateAdd(
									"d", 1, nDate));
							NextTime = NextTime.substring(0, 10) + " "
									+ ts(rs.getInt("thour")) + ":"
									+ ts(rs.getInt("tminute"));
							break;
						case 2://工作日执行
							NextTime = Config.GetDateString(Config.DateAdd(
									"d", 1, nDate));
							NextTime = NextTime.substring(0, 10) + " "
									+ ts(rs.getInt("thour")) + ":"
									+ ts(rs.getInt("tminute"));
							break;
						case 3:
							// 每月执行
							NextTime = Config.GetDateString(Config.DateAdd(
									"M", 1, nDate));
							NextTime = NextTime.substring(0, 7) + "-"
									+ ts(rs.getInt("tday")) + " "
									+ ts(rs.getInt("thour")) + ":"
									+ ts(rs.getInt("tminute"));
							break;
						case 4:
							// 一次性执行
							NextTime = "2099-12-31 23:59:59";
							break;
						}
						// The update is keyed by channelid, so every schedule row sharing that
						// channelid receives this NextTime.
						theDAL
								.execCommand("update webspiderschedule set nexttime='"
										+ NextTime
										+ "' where channelid="
										+ rs.getInt("channelid"));
					}
				} while (rs.next());
				rs.close();
			}
			/*
			 * 从webspiderexecution表中检索出所有要执行的任务，并且将其放入等待队列中
			 * 再将webspider表中的执行状态设为2，并从webspiderexecution表中删除该记录
			 */
			int qid = -1;
			strSql = "select * from webspiderexecution";
			rs = theDAL.DoSelect(strSql);
			if (rs != null) {
				comIDManager objIDM = new comIDManager();
				do {
					// Each queue row gets a fresh id from comIDManager; startpoint passes through
					// Config.GetFieldString while linktext is written as an empty literal.
					qid = objIDM.NewID("WebSpiderQueue");
					theDAL
							.execCommand("insert into WebSpiderQueue(id,spiderid,uri,linktext) values ("
									+ qid
									+ ","
									+ rs.getInt("spiderid")
									+ ","
									+ Config.GetFieldString(rs
											.getString("startpoint")) + ",'')");
					theDAL
							.execCommand("update webspider set status=2 where id="
									+ rs.getInt("spiderid"));
					// The request is deleted last, so a failure before this point leaves it in
					// webspiderexecution for the next tick.
					theDAL
							.execCommand("delete from webspiderexecution where id="
									+ rs.getInt("id"));
				} while (rs.next());
				rs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (theDAL != null)
				theDAL.close();
			theDAL = null;
		}
		IsBusySchedule = false;
	}
}
