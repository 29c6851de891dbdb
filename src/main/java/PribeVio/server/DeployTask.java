/*
 * Timer task that queues pending deployment runs: it selects the ids of dep_execution rows with
 * status below 6 whose dep_task is active, and passes each id to the shared DeployQueue. A busy
 * flag makes a run return at once while an earlier run has not finished.
 */
package PribeVio.server;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;

class DeployTask extends java.util.TimerTask {
	
	private boolean IsBusyDeploy = false;


	String strSql;

	ResultSet rsTable;
	String errStr = "";

	DeployQueue theQueue;

	public DeployTask(DeployQueue aqueue) {
		theQueue = aqueue;
	}
	
	public void run() {

        if (IsBusyDeploy) {
        	System.out.println("Timertask busy this time,will return.");
            return;
        }
        IsBusyDeploy = true;

        try {
    		comDAL theDAL = new comDAL();
    		
        	System.out.println(new java.util.Date() + "："+"部署服务开始处理。");
    		
        	strSql="SELECT id FROM dep_execution  WHERE status<6 and exists(select id from dep_task where active='Y' and id=dep_execution.taskid)";
			rsTable = theDAL.DoSelect(strSql);

			if (rsTable != null) {

				// The current row is read before next() is called, so the loop relies on DoSelect
				// returning a set already on its first row; a null result queues nothing.
				do {
					
					// 放入任务队列
					Integer aThread = new Integer(rsTable.getInt("id"));
					
					// 加入线程池
					theQueue.execute(aThread);
					
				} while (rsTable.next());

				rsTable.close();
			}
        	
			IsBusyDeploy = false;
			theDAL.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is reset here as well, so a run that threw does not block every later run.
        IsBusyDeploy = false;
	}

	/**
	 * 记录错误信息
	 * 
	 * @param desc
	 *            错误描述
	 * @throws Exception
	 */
	private void WriteLog(String desc,int siteid) throws Exception {
		
		comDAL theDAL = new comDAL();
		
		// The new id is max(id)+1, or 2 when dep_log is empty, because IFNULL supplies 1.
		// Backslashes in the description are doubled before the text is inserted.
		strSql = "INSERT INTO dep_log (id,edesc,edate,siteid) VALUES ((select IFNULL(max(id),1)+1 from dep_log temp),"
				+ Config.GetFieldString(desc).replace("\\", "\\\\")
				+ ","
				+ Config.GetFieldString(Config.Now())
				+ ","
				+ siteid
				+ ")";

		theDAL.execCommand(strSql);
		
		theDAL.close();
	}
}
