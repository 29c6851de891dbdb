/*
 * Hands out sequential integers for each counter name from the IDMANAGER table, where each row
 * holds the next value to return.
 */
package dalririx.tools;

import dalririx.db.comDAL;

import java.sql.ResultSet;

public class comIDManager {
	public comIDManager() {
	}

	/**
	 * The first call for a name returns 1 and stores 2; later calls return the stored value and
	 * add one to it. The class lock serializes callers only within this JVM.
	 */
	public int NewID(String tablename) throws Exception {
		int iNextid=0;
		comDAL theDAL;
		theDAL = new comDAL();
		// 加锁
		synchronized (dalririx.tools.comIDManager.class) {
			String strSql="SELECT * FROM IDMANAGER WHERE tablename='"+tablename+"'";
			ResultSet rsTable = theDAL.DoSelect(strSql);
			if (rsTable==null){
				iNextid=1;
				theDAL.execCommand("INSERT INTO IDMANAGER(id,tablename) VALUES (2,'"+tablename+"')");
			}else{
				iNextid=(int)rsTable.getLong("ID");
				theDAL.execCommand("UPDATE IDManager set id=id+1 WHERE tablename='"+tablename+"'");
				rsTable.close();
			}
		}
		theDAL.close();
		theDAL = null;
		return iNextid;
	}

}
