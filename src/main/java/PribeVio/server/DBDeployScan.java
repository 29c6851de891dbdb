/*
 * Processes queued deploy tasks on each timer tick. For each distinct taskid in dbdep_scan it
 * loads the DbDeployTask and selects doctype-1 content from the task's channel, or from the
 * channel and all its descendants when IncludeChild is Y. Each selected item is passed to
 * CheckContentCreate, and the processed task IDs are then deleted from the queue. IsBusyScan makes
 * a tick that starts during a scan return at once.
 */
package PribeVio.server;

import PribeVio.cache.CacheOperation;
import PribeVio.db.comDAL;
import PribeVio.deploy.DbDeployTask;

import java.sql.ResultSet;
import java.util.TimerTask;

class DBDeployScan extends TimerTask {

	boolean IsBusyScan = false; //同时是否正在处理
	String strSql = "";
	//内部临时变量
	ResultSet rsTable = null;
	//获取子频道ID列表
	private String getChannelIDS(int cid)throws Exception {
		// Builds the descendant channel IDs of cid as a string with a comma before each, e.g.
		// ",5,9", and caches it under SUBCOLUMNS plus cid. The ID filter drops cid itself. An
		// empty result is cached as "", so the query is not repeated.
		String retV = null;
		CacheOperation objcache = CacheOperation.getInstance(); //缓存中找
		retV = (String)objcache.getCacheData("SUBCOLUMNS" + cid, 0L, 0);
		if (retV == null) {
			retV = "";
			comDAL theDAL = new comDAL();
			String strSql = "select id from cms_channel t where (t.ID>"+cid+
			" or t.ID<"+cid+") start with  t.ID= "+cid+" connect by t.PARENT = prior t.ID";
			ResultSet rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null) {
				do {
					retV = retV + "," + rsTable.getString("id");
				} while (rsTable.next());
				rsTable.close();
			}
			theDAL.close();
			theDAL = null;
			objcache.addCacheData("SUBCOLUMNS" + cid, retV); //放入缓存
		}
		return retV;
	}

	public void run() {
		ResultSet rs=null;
		comDAL theDAL=null;
		if (IsBusyScan) {
			return;
		}
		IsBusyScan = true;
		try {
			theDAL = new comDAL();
			DbDeployTask objTask = new DbDeployTask();
			String strSql = "select distinct taskid from dbdep_scan";
			ResultSet rsTable = theDAL.DoSelect(strSql);
			String doneIds = "";
			if (rsTable != null) {
				do {
					objTask.Load(rsTable.getInt("taskid"));
					// Builds the list for the final delete: tasks 4 and 7 give "4,7".
					doneIds = doneIds + (doneIds.length() > 0 ? "," : "") + rsTable.getInt("taskid");
					strSql = "select * from cms_content WHERE doctype="
							+ 1 + " and columnid = "
							+ objTask.Columnid;
					if (objTask.IncludeChild.equals("Y")) {
						// The recursive query starts from the task's channel and adds each channel
						// whose PARENT is already in the set, so content in the channel and every
						// descendant matches.
						strSql = "select * from cms_content c where doctype="
								+ 1 + " and exists(select id from (with recursive t(id) as (select "+objTask.Columnid+
                                " union all select c2.id from cms_channel c2 join t on c2.PARENT = t.ID) select id from t) m where c.COLUMNID=m.id)";
					}

					rs = theDAL.DoSelect(strSql);
					if (rs != null) {
						do {
							objTask.CheckContentCreate(rs.getInt("ID"),
									rs.getInt("columnid"));
						} while (rs.next());
						rs.close();
					}
				} while (rsTable.next());
				rsTable.close();
			}
			// The processed tasks are cleared from the queue after processing; an exception
			// skips the delete, so the queue is retried next time.
			if (doneIds.length() > 0) {
				strSql = "Delete from dbdep_scan where taskid in (" + doneIds + ")";
				theDAL.execCommand(strSql);
			}
			objTask = null;
		} catch (Exception e) {
			System.out.print(e.toString());
		}
		// Reset after the try, so a failed scan does not block later ticks.
		IsBusyScan = false;
		if (theDAL != null) {
			theDAL.close();
		}
	}

}
