/*
 * Stores and queries per-group permission values on objects in the GroupACL table, which has one
 * row per object type, object and group, and one integer column per operation. checkOperation maps
 * a caller's operation name onto one of the fixed column names before that name goes into SQL.
 * HasEntry sums a column across every group a user belongs to. UpdateEntry sets one column and
 * climbs the channel tree granting reader. ApplyEntry copies every group's row from one object to
 * another. Each method opens its own comDAL and closes it on its normal path, and each call
 * reassigns the shared strSql and rsTable fields.
 */
package PribeVio.user;

import PribeVio.db.comDAL;
import PribeVio.tools.GroupACLEntry;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class GroupACL {
	private String strSql;
	private ResultSet rsTable;

	// 权限表中可用的操作字段
	private static final String[] OPERATIONS = { "reader", "reporter", "editor", "publish", "ext1", "ext2", "ext3", "ext4", "ext5", "ext6",
			"ext7", "ext8", "ext9", "ext10" };

	/**
	 * Matching ignores case and surrounding spaces and returns the canonical name from OPERATIONS,
	 * so " Editor " gives "editor". A null or unlisted name throws, so only names from the array
	 * are put into the SQL text as column names.
	 */
	private static String checkOperation(String Operation) throws Exception {
		if (Operation != null) {
			for (String op : OPERATIONS) {
				if (op.equalsIgnoreCase(Operation.trim())) {
					return op;
				}
			}
		}
		throw new Exception("无效的权限操作：" + Operation);
	}

	// 判断用户所属的用户组是否对指定对象拥有该操作权限
	public boolean HasEntry(int ObjectType, int Object, int UserID, String Operation) throws Exception {
		String column = checkOperation(Operation);
		comDAL theDAL = new comDAL();
		boolean retV = false;
		// Summing over all of the user's groups means one group with a positive value is enough:
		// groups holding 0 and 1 sum to 1, so the result is true.
		strSql = "SELECT SUM(" + column + ") AS opacl FROM GroupACL WHERE (groupid IN " + 
				" (SELECT groupid " +
				" FROM user_groups " +
				" WHERE user_groups.userid = " + UserID + ")) AND (objecttype = "
				+ ObjectType + ") AND (object = " + Object + ")";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			// With no matching rows, SUM gives SQL NULL, and the getString check turns that into
			// false. A non-null result is read before any call to next, so it is used as already
			// positioned on its first row.
			if (rsTable.getString("opacl") != null && rsTable.getInt("opacl") > 0) {
				retV = true;
			}
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	/**
	 * Returns null when the group has no row for this object. Otherwise it copies every operation
	 * column of the first returned row into a new GroupACLEntry.
	 */
	public GroupACLEntry ListAllEntry(int ObjectType, int Object, int GroupID) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM groupacl WHERE groupacl.objecttype=" + ObjectType + " and groupacl.object=" + Object + " and groupacl.groupid="
				+ GroupID;
		rsTable = theDAL.DoSelect(strSql);
		GroupACLEntry aGroupACL = null;
		if (rsTable != null) {
			aGroupACL = new GroupACLEntry();
			aGroupACL.GroupID = (int) rsTable.getLong("GroupID");
			aGroupACL.ObjectType = rsTable.getInt("ObjectType");
			aGroupACL.Object = rsTable.getInt("Object");
			aGroupACL.Reader = rsTable.getInt("Reader");
			aGroupACL.Reporter = rsTable.getInt("Reporter");
			aGroupACL.Editor = rsTable.getInt("Editor");
			aGroupACL.Publish = rsTable.getInt("Publish");
			aGroupACL.ext1 = rsTable.getInt("ext1");
			aGroupACL.ext2 = rsTable.getInt("ext2");
			aGroupACL.ext3 = rsTable.getInt("ext3");
			aGroupACL.ext4 = rsTable.getInt("ext4");
			aGroupACL.ext5 = rsTable.getInt("ext5");
			aGroupACL.ext6 = rsTable.getInt("ext6");
			aGroupACL.ext7 = rsTable.getInt("ext7");
			aGroupACL.ext8 = rsTable.getInt("ext8");
			aGroupACL.ext9 = rsTable.getInt("ext9");
			aGroupACL.ext10 = rsTable.getInt("ext10");
			rsTable.close();
		}
		theDAL.close();
		return aGroupACL;
	}

	// 更新权限值
	public void UpdateEntry(int ObjectType, int Object, int GroupID, String Operation, int opacl) throws Exception {
		comDAL theDAL = new comDAL();
		try {
			String column = checkOperation(Operation);
			String strSql = "select id from GroupAcl WHERE objecttype=" + ObjectType + " and object=" + Object + " and groupid=" + GroupID;
			ResultSet rsTable = theDAL.DoSelect(strSql);
			// If the group has no row for this object yet, one is created with a fresh id and the
			// four basic operations set to 0, so the update below has a row to change. The ext
			// columns are not named in this insert.
			if (rsTable == null) {
				comIDManager objIDM = new comIDManager();
				int nID = objIDM.NewID("GroupACL");
				strSql = "insert into groupacl (id,objecttype,object,groupid,reader,reporter,editor,publish) values (" + nID + "," + ObjectType + ","
						+ Object + "," + GroupID + ",0,0,0,0)";
				theDAL.execCommand(strSql);
			} else {
				rsTable.close();
			}
			strSql = "update GroupACL set " + column + "=" + opacl + " WHERE objecttype=" + ObjectType + " and object=" + Object + " and groupid="
					+ GroupID;
			theDAL.execCommand(strSql);
			// A non-zero value on a channel (object type 1) recurses to grant reader on its parent
			// channel, or on its site (object type 0) when parent is 0. For channel 7 under
			// channel 3 under site 2, this writes reader=1 on channel 3 and then on site 2. Object
			// type 0 does not recurse, so the chain ends at the site.
			if (ObjectType == 1 && opacl != 0) {
				rsTable = theDAL.DoSelect("select parent,siteid from cms_channel where id=" + Object);
				if (rsTable != null) {
					if (rsTable.getInt("parent") != 0) {
						UpdateEntry(1, rsTable.getInt("parent"), GroupID, "reader", 1);
					} else {
						UpdateEntry(0, rsTable.getInt("siteid"), GroupID, "reader", 1);
					}
					rsTable.close();
				}
			}
			theDAL.close();
		} catch (Exception e) {
			theDAL.close();
			throw new Exception("更新权限值出错：" + e.getMessage());
		}
	}

	// 应用权限值，从Source到Target
	public void ApplyEntry(int ObjectType, int Source, int Target) throws Exception {
		// Replaces the target's rows with copies of the source's rows. First it deletes the
		// target's rows. Then, for each source row, it inserts a new row with a fresh id and the
		// same group, and copies the remaining columns by batched updates.
		comDAL theDAL = new comDAL();
		comIDManager objIDM = new comIDManager();
		Statement stmt = theDAL.getConnection().createStatement();
		strSql = "delete from groupacl where objecttype=" + ObjectType + " and object=" + Target;
		theDAL.execCommand(strSql);
		strSql = "SELECT * FROM groupacl WHERE groupacl.objecttype=" + ObjectType + " and groupacl.object=" + Source;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			ResultSetMetaData rsmd = rsTable.getMetaData();
			// A do-while loop is used because the first row is already current when DoSelect
			// returns non-null.
			do {
				// 插入一条新的权限配置信息
				int nID = objIDM.NewID("GroupACL");
				strSql = "insert into groupacl (id,objecttype,object,groupid) values (" + nID + "," + ObjectType + "," + Target + ","
						+ rsTable.getInt("groupid") + ")";
				theDAL.execCommand(strSql);
				try {
					// 更新数据库
					stmt.clearBatch();
					// Column indexes are 1-based and the loop starts at 5, skipping the first four
					// columns, which the insert above has already set.
					for (int i = 5; i <= rsmd.getColumnCount(); i++) {
						String fieldName = rsmd.getColumnName(i);
						// Columns that are SQL NULL in the source get no update, so they stay as
						// the insert left them.
						if (rsTable.getString(fieldName) != null) {
							stmt.addBatch("Update GroupACL set " + fieldName + "=" + rsTable.getInt(fieldName) + " WHERE id=" + nID);
						}
					}
					stmt.executeBatch();
				} catch (Exception e) {
					rsTable.close();
					stmt.close();
					theDAL.close();
					throw new Exception("处理权限值的时候出错！" + e.getMessage());
				}
			} while (rsTable.next());
			rsTable.close();
		}
		stmt.close();
		theDAL.close();
	}
}
