package dbtools.tools;

import dbtools.db.comDAL;

import java.sql.ResultSet;

public class comIDManager {
	public comIDManager() {
	}

	/**
	 * Returns the next id for the table and advances the stored counter. The read and the update
	 * are separate statements, serialized within this process by a lock.
	 */
	public int NewID(String tablename) throws Exception {
		comDAL dbopt = new comDAL();

		// escape quotes so the table name cannot break out of the SQL literal
		String safeName = tablename == null ? null : tablename.replace("'", "''");

		String sql_command = "SELECT * FROM IDMANAGER WHERE tablename='" + safeName + "'";
		int newid = 0;
		synchronized (comIDManager.class) {
			ResultSet rs = dbopt.DoSelect(sql_command);
			// With no row, this returns 1 and stores 2 as the next id to hand out.
			if (rs == null) {
				newid = 1;
				sql_command = "INSERT INTO IDMANAGER(id,tablename) VALUES (2,'" + safeName + "')";
				dbopt.execCommand(sql_command);
			} else {
				newid = (int) rs.getLong("ID");
				sql_command = "UPDATE IDManager set id=id+1 WHERE tablename='" + safeName + "'";
				dbopt.execCommand(sql_command);
				rs.close();
			}
		}

		dbopt.close();
		dbopt = null;

		return newid;
	}
}
