/*
 * Regenerates one channel's index on its own thread when the channel is marked dirty. The caller
 * sets the channel ID with setCid before starting the thread. Run loads the channel, logs the
 * pending work to dep_log, calls GenerateIndex and then clears dirty in cms_channel.
 */
package PribeVio.server;

import PribeVio.channel.Channel;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.util.Date;

public class ChannelThread extends Thread {
	String errStr = "";

	private int cid; // 频道ID

	public int getCid() {
		return cid;
	}


	public void setCid(int id) {
		this.cid =id;
	}

	public synchronized void run() {
		try {
			Channel oneColumn;
			oneColumn = new Channel();
			oneColumn.Load(getCid());
			System.out.println(new Date() + "：开始处理频道:" + oneColumn.Name
					+ ",(ID=" + oneColumn.ID + ")。");
			// Dirty is cleared only after GenerateIndex returns, so a failure leaves the channel
			// dirty and logs the error with the channel name.
			if (oneColumn.Dirty.equals(new Boolean(true))) {
				errStr = oneColumn.Name;
				WriteLog("频道 " + oneColumn.Name + "(ID=" + oneColumn.ID
						+ ") 有内容需要发布。", oneColumn.SiteID);
				System.out.println("频道 " + oneColumn.Name + "(ID=" + oneColumn.ID
						+ ") 有内容需要发布。");
				oneColumn.GenerateIndex();
				System.out.println(new Date() + "：频道" + oneColumn.Name + "(ID="
						+ oneColumn.ID + ") 完成。");
				
				comDAL theDAL = new comDAL();
				theDAL.execCommand("update cms_channel set dirty=0" + " where id="
						+ oneColumn.ID);
				theDAL.close();
			} else {
				System.out.println(new Date() + "：频道" + oneColumn.Name + "(ID="
						+ oneColumn.ID + ") 无需处理。");
			}
		} catch (Exception e) {
			System.out.println(new Date() + "：处理出错：。" + e.toString() + errStr);
		}
	}
	
	private void WriteLog(String desc, int siteid) throws Exception {
		comDAL theDAL = new comDAL();
		String kk = Config.GetFieldString(desc);
		// Backslashes are doubled after quoting. The new ID is the current maximum plus one, or 2
		// when dep_log is empty.
		kk = kk.replace("\\", "\\\\");
		String strSql = "INSERT INTO dep_log (id,edesc,edate,siteid) VALUES ("
				+ "(select IFNULL(max(id),1)+1 from dep_log temp),"
				+ kk + ","
				+ Config.GetFieldString(Config.Now()) + "," + siteid + ")";
		theDAL.execCommand(strSql);
		theDAL.close();
	}
}
