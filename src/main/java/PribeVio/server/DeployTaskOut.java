/*
 * Timer task for the external deployment that runs the same query as DeployTask and passes each
 * matching dep_execution id to the DeployQueue. After queuing, it prints how many items are still
 * pending and what each worker thread is running. A busy flag makes a run return at once while an
 * earlier one has not finished.
 */
package PribeVio.server;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;

/**
 * 外网发布
 */
class DeployTaskOut extends java.util.TimerTask {
	
	private boolean IsBusyDeploy = false;


	String strSql;

	ResultSet rsTable;
	String errStr = "";


	DeployQueue theQueue;
	
	public DeployTaskOut(DeployQueue aqueue) {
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
    		
        	System.out.println(new java.util.Date() + "："+"开始处理。");
    		
        	strSql="SELECT id FROM dep_execution  WHERE status<6 and exists(select id from dep_task where active='Y' and id=dep_execution.taskid)";
			rsTable = theDAL.DoSelect(strSql);

			if (rsTable != null) {

				// The row is read before next(), so this depends on DoSelect returning a set
				// already on its first row, or null when there are none.
				do {
					
					// 放入任务队列
					Integer aThread = new Integer(rsTable.getInt("id"));
					
					// 加入线程池
					theQueue.execute(aThread);
					
				} while (rsTable.next());

				rsTable.close();
			}
			
			// These lines only report queue state and do not wait for the queued work.
			System.out.print("当前队列里还有"+theQueue.getQueueSize()+ "项未完成。" + "各线程当前任务:");
			theQueue.printStatus();
			System.out.println("");
        	System.out.println(new java.util.Date() + "："+"结束处理。");
        	
			IsBusyDeploy = false;
			theDAL.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
		
		// The id is max(id)+1, or 2 on an empty table. Here the description passes through
		// GetFieldString unchanged.
		strSql = "INSERT INTO dep_log (id,edesc,edate,siteid) VALUES ((select IFNULL(max(id),1)+1 from dep_log),"
				+ Config.GetFieldString(desc)
				+ ","
				+ Config.GetFieldString(Config.Now())
				+ ","
				+ siteid
				+ ")";

		theDAL.execCommand(strSql);
		
		theDAL.close();
	}
}
