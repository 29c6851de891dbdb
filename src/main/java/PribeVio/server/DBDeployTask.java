/*
 * Drains a queue of pending content changes held in Dbdep_execution and mirrors each one into an
 * external database that a deployment task describes. Each timer run groups the pending rows by
 * task, opens a JDBC connection for that task with connDB, and applies every row through
 * UpdateRecord or DeleteRecord. On success it deletes the queue row; on failure it raises the
 * row's Status and resets its Opertime, and it closes the connection with closeDB after each task.
 * The connection, statement, loaded task and detected ID mapping live in fields, so the per-row
 * helpers must run only between connDB and closeDB for the same task.
 */
package PribeVio.server;

import PribeVio.channel.Content;
import PribeVio.channel.Page;
import PribeVio.db.comDAL;
import PribeVio.deploy.DbDeployTask;
import PribeVio.deploy.DbDeployTaskField;
import PribeVio.tdl.Document;
import PribeVio.tools.Config;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimerTask;
import java.util.Vector;

class DBDeployTask extends TimerTask {
	/**
	 * Guard against overlapping runs: run returns at once while this is true, and clears it again
	 * on its way out, even after an exception.
	 */
	boolean IsBusyDeploy = false;

	String strSql;

	String LogStr = "";

	Connection conn = null;

	Statement mstmt = null;

	int curTask = -1;

	/**
	 * Set by DetectField or DBInsert when the task maps a source field named ID. Together with
	 * targetIDField it decides whether target rows can be found, updated or deleted by content id.
	 */
	boolean haveIDField = false;

	String targetIDField = null;

	DbDeployTask objTask = null;

	String DBType = null;

	/**
	 * Site of the queue row being handled. After the loop it still holds the last row's site,
	 * which the success summary log uses.
	 */
	int SiteID = -1;

	public void run() {
		if (IsBusyDeploy)
			return;
		IsBusyDeploy = true;

		LogStr = "";
		int SucessCount = 0;

		comDAL theDAL = null;
		try {
			theDAL = new comDAL();
			System.out.println(new Date() + "：开始处理。");
			String tids = "";
			// Only rows with Status below 6 are pending, so a row stops being retried once its
			// Status reaches 6.
			strSql = "SELECT distinct taskid FROM Dbdep_execution  WHERE status<6 ORDER BY taskid";
			ResultSet rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null) {
				int num = 1;
				// The do/while reads the current row before calling next. It therefore relies on
				// DoSelect returning null for no rows and otherwise a result set already placed on
				// its first row. For task ids 3 and 7 this builds "3,7".
				do {
					if (num > 1) {
						tids = tids + ",";
					}
					tids = tids + rsTable.getString("taskid");
					num++;
				} while (rsTable.next());
				rsTable.close();

			}
			// With no pending rows tids is empty and becomes "-1", which the >= 0 check below
			// skips. A single id needs no split.
			String[] taskid = new String[1];
			if (tids.indexOf(",") == -1) {
				taskid[0] = tids;
				if (tids.equals("")) {
					taskid[0] = "-1";
				}
			} else {
				taskid = tids.split(",");
			}
			for (int i = 0; i < taskid.length; i++) {
				if (Integer.parseInt(taskid[i]) >= 0) {
					strSql = "SELECT * FROM Dbdep_execution  WHERE status<6 and taskid="
							+ taskid[i] + " ORDER BY id";
					rsTable = theDAL.DoSelect(strSql);

					// A failed connection skips the whole task and leaves its queue rows untouched
					// for the next run. The site of the task's first row is used for the failure
					// log.
					try {
						connDB(Integer.parseInt(taskid[i]));
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(" 失败!" + e.getMessage());
						if (rsTable != null) {
							SiteID = rsTable.getInt("siteid");
							rsTable.close();
						}
						closeDB();
						WriteLog("失败：" + e + "：" + taskid[i], SiteID);
						continue;
					}

					if (rsTable != null) {
						do {
							SiteID = rsTable.getInt("siteid");
							java.util.Date Opertime = new java.text.SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss").parse(rsTable
									.getString("opertime"));
							// Retry back-off: a row is handled only once the time since Opertime,
							// as Config.DateDiff measures it, exceeds (Status - 1) * 300. Status 1
							// gives 0, so any elapsed time passes; Status 3 needs more than 600.
							if (Config.DateDiff(Config.Now(), Opertime) > (rsTable
									.getInt("Status") - 1) * 300) {

								// Loads the content only to print its title. A load failure is
								// reported as a deleted article and processing goes on, since
								// deletes must still sync without content.
								try {
									Content objContent = new Content();
									objContent.Load(rsTable
											.getInt("ContentID"));
									System.out.print("处理 文章："
											+ rsTable.getString("ContentID")
											+ "，标题："
											+ objContent.Title);
									objContent = null;
								} catch (Exception e) {
									System.out.print("处理已经删除文章同步");
								}
								LogStr = "";
								try {
									// Operation 1 upserts the target row and operation 2 deletes
									// it. Any other value changes nothing, yet the queue row is
									// still removed and counted as a success.
									if (rsTable.getInt("operation") == 1) {
										LogStr += "创建记录";
										UpdateRecord(
												rsTable.getInt("TaskID"),
												rsTable.getInt("ContentID"));
									} else if (rsTable.getInt("operation") == 2) {
										LogStr += "删除记录";
										DeleteRecord(
												rsTable.getInt("TaskID"),
												rsTable.getInt("ContentID"));
									}
									strSql = "DELETE FROM dbdep_execution WHERE id="
											+ rsTable.getString("id");
									theDAL.execCommand(strSql);
									System.out.println(" 成功！");
									SucessCount++;
								} catch (Exception e) {
									// On failure the queue row is kept, its Status raised by one
									// and its Opertime reset to now. This lengthens the wait
									// before the next try and moves the row toward the Status 6
									// cutoff.
									e.printStackTrace();
									LogStr += "失败：" + e + "："
											+ rsTable.getString("ContentID");
									System.out.println(" 失败!" + e.getMessage());
									WriteLog(LogStr, SiteID);
									
									strSql = "update dbdep_execution  set Status = Status + 1,Opertime="
											+ Config.GetFieldString(Config
													.Now())
											+ " WHERE id="
											+ rsTable.getInt("id");
									theDAL.execCommand(strSql);
								}
							}
						} while (rsTable.next());
						rsTable.close();
					}
					// Closed per task so that the next task's connDB gets a fresh conn and mstmt.
					closeDB();
				}
			}
			if (SucessCount > 0) {
				LogStr = "成功操作了" + SucessCount + "条记录！";
				WriteLog(LogStr, SiteID);
			}

			System.out.println(new Date() + "：结束处理。");

			IsBusyDeploy = false;
		} catch (Exception e) {
			System.out.print(e.toString());
		}
		if (theDAL != null) theDAL.close();

		// Reached after the catch too, so an exception never leaves the guard set for later runs.
		IsBusyDeploy = false;
	}

	/**
	 * Builds one INSERT from the task's field mappings in their listed order, formatting each
	 * value with Config.GetFieldString2 by the target column's type from getFieldType. Source
	 * fields ID, COLUMNID and STATUS take the content's own properties, and CONTENT joins the
	 * bodies of all pages. Any other name is read from the content's Fields document.
	 */
	private void DBInsert(int tid, int cid) throws Exception {
		Content objContent = new Content();
		objContent.Load(cid);
		Document objFields = objContent.Fields();
		StringBuffer fieldList = new StringBuffer();
		StringBuffer valueList = new StringBuffer();
		boolean haveContent = false;
		StringBuffer strBody = new StringBuffer();
		String targetContentField = "";
		Vector aPage = null;

		objTask.Load(tid);
		Vector rsFields = objTask.ListField();
		for (int i = 0; i < rsFields.size(); i++) {
			DbDeployTaskField objTaskField = (DbDeployTaskField) rsFields
					.get(i);
			String sourceField = objTaskField.SourceField;
			String targetField = objTaskField.TargetField;
			fieldList.append(targetField);
			// Also sets the shared ID fields, so the body update below can locate the new row.
			if (sourceField.equalsIgnoreCase("id")) {
				haveIDField = true;
				targetIDField = targetField;
				valueList.append(Config.GetFieldString2(
						getFieldType(targetField, objTask.Tablename), objContent.ID
								+ "", objTask.dbType));
			} else if (sourceField.equalsIgnoreCase("COLUMNID")) {
				valueList.append(Config.GetFieldString2(
						getFieldType(targetField, objTask.Tablename),
						objContent.columnid + "", objTask.dbType));
			} else if (sourceField.equalsIgnoreCase("STATUS")) {
				valueList.append(Config.GetFieldString2(
						getFieldType(targetField, objTask.Tablename),
						objContent.Status + "", objTask.dbType));
			} else if (sourceField.equalsIgnoreCase("CONTENT")) {
				haveContent = true;
				targetContentField = targetField;
				aPage = objContent.Pages();
				Page np = null;
				for (int j = 0; j < aPage.size(); j++) {
					np = (Page) aPage.get(j);
					strBody.append(np.Content);
					np = null;
				}
				// MySQL gets the whole body inline as a varchar literal. Other databases get an
				// empty placeholder, which the streamed update below fills in.
				if (objTask.dbType.equalsIgnoreCase("MySQL")) {
					valueList.append(Config.GetFieldString2("varchar", strBody.toString(),
							objTask.dbType));
				} else {
					valueList.append(Config.GetFieldString2(
							getFieldType(targetField, objTask.Tablename), "",
							objTask.dbType));
				}
			} else {
				valueList.append(Config.GetFieldString2(
						getFieldType(targetField, objTask.Tablename),
						objFields.Item(sourceField), objTask.dbType));
			}
			// Separators go only between entries, so columns A, B and C give "A,B,C".
			if (i < (rsFields.size() - 1)) {
				fieldList.append(",");
				valueList.append(",");
			}
		}
		strSql = "Insert into " + objTask.Tablename + "(" + fieldList.toString() + ") values (" + valueList.toString() + ")";
		mstmt.executeUpdate(strSql);
		// Mysql不需要
		if (haveContent && haveIDField && !objTask.dbType.equalsIgnoreCase("MySQL")) {
			// For targets other than MySQL, the joined body is streamed through a prepared
			// statement bound to the content id, because the INSERT left it empty. Without an ID
			// mapping the body stays empty.
			StringReader reader = new StringReader(strBody
					.toString());
			strSql = "Update " + objTask.Tablename + " set "
					+ targetContentField + "=? where " + targetIDField
					+ "=?";
			PreparedStatement pmstmt = mstmt.getConnection()
					.prepareStatement(strSql);
			pmstmt.setCharacterStream(1, reader, strBody
					.toString().length());
			pmstmt.setInt(2, cid);
			pmstmt.executeUpdate();
			reader.close();
			pmstmt.close();
			pmstmt = null;
		}
		objFields = null;
		objContent = null;
	}

	/**
	 * Mirrors DBInsert but builds SET assignments for an existing row, keyed by the content id in
	 * the WHERE clause.
	 */
	private void DBUpdate(int tid, int cid) throws Exception {
		Content objContent = new Content();
		objContent.Load(cid);
		Document objFields = objContent.Fields();
		StringBuffer fieldList = new StringBuffer();
		boolean haveContent = false;
		// This local shadows the field of the same name, while targetIDField below is still the
		// shared field. DetectField has already set that field before UpdateRecord calls this
		// method.
		boolean haveIDField = false;
		StringBuffer strBody = new StringBuffer();
		String targetContentField = "";
		Vector aPage = null;

		objTask.Load(tid);
		Vector rsFields = objTask.ListField();
		for (int i = 0; i < rsFields.size(); i++) {
			DbDeployTaskField objTaskField = (DbDeployTaskField) rsFields
					.get(i);
			String sourceField = objTaskField.SourceField;
			String targetField = objTaskField.TargetField;
			// The ID mapping is never assigned, only used in the WHERE clause. For example,
			// mappings id→ART_ID and title→TITLE give "Update T set TITLE=... where ART_ID=...".
			if (!sourceField.equalsIgnoreCase("id")) {
				if (fieldList.length() > 0)
					fieldList.append(",");
				if (sourceField.equalsIgnoreCase("COLUMNID")) {
					fieldList.append(targetField
							+ "="
							+ Config
									.GetFieldString2(getFieldType(targetField,
											objTask.Tablename), objContent.columnid
											+ "", objTask.dbType));
				} else if (sourceField.equalsIgnoreCase("STATUS")) {
					fieldList.append(targetField
							+ "="
							+ Config
									.GetFieldString2(getFieldType(targetField,
											objTask.Tablename), objContent.Status
											+ "", objTask.dbType));
				} else if (sourceField.equalsIgnoreCase("CONTENT")) {
					haveContent = true;
					targetContentField = targetField;
					aPage = objContent.Pages();
					Page np = null;
					for (int j = 0; j < aPage.size(); j++) {
						np = (Page) aPage.get(j);
						strBody.append(np.Content);
					}
					// Mysql不需要
					if (objTask.dbType.equalsIgnoreCase("MySQL")) {
						fieldList
								.append(targetField
										+ "="
										+ Config.GetFieldString2("varchar",
												strBody.toString(),
												objTask.dbType));
					} else {
						fieldList.append(targetField
								+ "="
								+ Config.GetFieldString2(getFieldType(
										targetField, objTask.Tablename), "",
										objTask.dbType));
					}
				} else {
					fieldList.append(targetField
							+ "="
							+ Config.GetFieldString2(getFieldType(targetField,
									objTask.Tablename), objFields
									.Item(sourceField), objTask.dbType));
				}
			} else {
				// 取ID字段,不写入，只做Where语句！
				haveIDField = true;
				targetIDField = targetField;
			}
		}
		strSql = "Update " + objTask.Tablename + " set " + fieldList.toString()
				+ " where " + targetIDField
				+ "="
				+ Config.GetFieldString2(getFieldType(targetIDField,
						objTask.Tablename), objContent.ID + "", objTask.dbType);
		mstmt.executeUpdate(strSql);
		// Mysql不需要
		if (haveContent && haveIDField && !objTask.dbType.equalsIgnoreCase("MySQL")) {
			// Same two-step body write as in DBInsert, for databases other than MySQL.
			StringReader reader = new StringReader(strBody
					.toString());
			strSql = "Update " + objTask.Tablename + " set "
					+ targetContentField + "=? where " + targetIDField
					+ "=?";
			PreparedStatement pmstmt = mstmt.getConnection()
					.prepareStatement(strSql);
			pmstmt.setCharacterStream(1, reader, strBody
					.toString().length());
			pmstmt.setInt(2, cid);
			pmstmt.executeUpdate();
			reader.close();
			pmstmt.close();
			pmstmt = null;
		}
		objFields = null;
		objContent = null;
	}

	private void DBDelete(int tid, int cid) throws Exception {

		// Needs targetIDField, which DeleteRecord provides only after DetectField has found an ID
		// mapping.
		strSql = "Delete from " + objTask.Tablename + " where " + targetIDField + "=" + Config.GetFieldString2(getFieldType(targetIDField,
				objTask.Tablename), cid + "", objTask.dbType);
		mstmt.executeUpdate(strSql);
	}

	private void connDB(int tid) throws Exception {
		String DRIVER = "";
		String URL = "", HostName = "";
		objTask = new DbDeployTask();
		objTask.Load(tid);

		DBType = objTask.dbType;
		// For MSSQL the jTDS URL and driver assigned last are the ones used.
		if (DBType.equalsIgnoreCase("MSSQL")) {
			HostName = objTask.Hostname;
			if (HostName.equals("")) {
				HostName = "127.0.0.1";
			}
			URL = "jdbc:microsoft:sqlserver://" + HostName + ":1433;DatabaseName="
					+ objTask.dbName;
			DRIVER = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
			URL = "jdbc:jtds:sqlserver://" + HostName + ":1433;DatabaseName="
					+ objTask.dbName;
			DRIVER = "net.sourceforge.jtds.jdbc.Driver";
		} else if (DBType.equalsIgnoreCase("Oracle")) {
			HostName = objTask.Hostname;
			if (HostName.equals("")) {
				HostName = "127.0.0.1";
			}
			URL = "jdbc:oracle:thin:@" + HostName + ":1521:" + objTask.dbName;
			DRIVER = "oracle.jdbc.driver.OracleDriver";
		} else if (DBType.equalsIgnoreCase("MySql")) {
			HostName = objTask.Hostname;
			if (HostName.equals("")) {
				HostName = "127.0.0.1";
			}
			URL = "jdbc:mysql://" + HostName + ":3306/" + objTask.dbName;
			DRIVER = "com.mysql.jdbc.Driver";
		} else if (DBType.equalsIgnoreCase("DB2")) {
			// DB2 with no host uses the local app driver and a bare database name. With a host it
			// uses the net driver.
			if (objTask.Hostname.equals("")) {
				URL = "jdbc:db2:" + objTask.dbName;
				DRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";
			} else {
				URL = "jdbc:db2://" + objTask.Hostname + "/" + objTask.dbName;
				DRIVER = "COM.ibm.db2.jdbc.net.DB2Driver";
			}
		}

		Properties sProps = new Properties();
		sProps.setProperty("user", objTask.Username);
		sProps.setProperty("password", objTask.Password);
		Class.forName(DRIVER);
		conn = DriverManager.getConnection(URL, sProps);
		mstmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Errors while closing are printed and swallowed, so a bad close never stops the run. The
	 * fields keep their old objects until the next connDB replaces them.
	 */
	private void closeDB() throws Exception {
		try {
			if (mstmt != null)
				mstmt.close();
			if (conn != null)
				conn.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	
	/**
	 * Upserts by content id. With an ID mapping it looks up the target row and updates it if
	 * found, otherwise inserts it; without a mapping it can only insert.
	 */
	private void UpdateRecord(int tid, int cid) throws Exception {
		ResultSet rs = null;

		DetectField();
		if (haveIDField) {
			String strSql = "select * from " + objTask.Tablename + " where "
					+ targetIDField + "="
					+ Config.GetFieldString2(getFieldType(targetIDField,
							objTask.Tablename), cid + "", objTask.dbType);
			rs = mstmt.executeQuery(strSql);
			if (rs.next()) {
				DBUpdate(tid, cid);
			} else {
				DBInsert(tid, cid);
			}
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else {
			DBInsert(tid, cid);
		}
	}

	/**
	 * Resets haveIDField, then finds the first mapping whose source is ID, case-insensitively, and
	 * stores its target column. If none is found, targetIDField keeps its last value.
	 */
	private void DetectField() throws Exception {
		String sourceField = "";
		String targetField = "";
		haveIDField = false;

		Vector rsFields = objTask.ListField();
		for (int i = 0; i < rsFields.size(); i++) {
			DbDeployTaskField objTaskField = (DbDeployTaskField) rsFields
					.get(i);
			sourceField = objTaskField.SourceField;
			targetField = objTaskField.TargetField;
			if (sourceField.equalsIgnoreCase("ID")) {
				haveIDField = true;
				targetIDField = targetField;
				break;
			}
		}
	}

	/**
	 * Without an ID mapping there is no way to find the target row, so nothing is deleted, yet run
	 * still treats the queue row as done.
	 */
	private void DeleteRecord(int tid, int cid) throws Exception {
		DetectField();
		curTask = tid;
		if (haveIDField) {
			DBDelete(tid, cid);
		}
	}

	private void WriteLog(String desc) throws Exception {
		comDAL theDAL = new comDAL();
		// The new id is max(id) + 1, with IFNULL giving 2 on an empty table; a max of 7 yields 8.
		strSql = "INSERT INTO dbdep_log (id,edesc,edate) VALUES ((select IFNULL(max(id),1)+1 from dbdep_log),"
				+ Config.GetFieldString(desc)
				+ ","
				+ Config.GetFieldString(Config.Now()) + ")";
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	private void WriteLog(String desc, int siteid) throws Exception {
		comDAL theDAL = new comDAL();
		// Same id rule as the other overload, plus the site the entry belongs to.
		strSql = "INSERT INTO dbdep_log (id,edesc,edate,siteid) VALUES ((select IFNULL(max(id),1)+1 from dbdep_log),"
				+ Config.GetFieldString(desc)
				+ ","
				+ Config.GetFieldString(Config.Now())
				+ ","
				+ siteid
				+ ")";
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	/**
	 * Returns the database's type name for the named column, matched case-insensitively, or null
	 * if the table has no such column.
	 */
	private String getFieldType(String FieldName, String TbName)
			throws Exception {
		String retV = null;
		ResultSet prs = null;

		// Selects the whole table only to read its result-set metadata. The insert and update
		// builders call this for most mapped fields of every record.
		prs = mstmt.executeQuery("select * from " + TbName);
		ResultSetMetaData rsmd = prs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++)
			if (rsmd.getColumnName(i).equalsIgnoreCase(FieldName)) {
				retV = rsmd.getColumnTypeName(i);
				break;
			}
		rsmd = null;
		try {
			if (prs != null)
				prs.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return retV;
	}

}
