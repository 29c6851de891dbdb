/*
 * Offers the same query, update and transaction interface as the pool version, but takes its
 * connection from a container-managed DataSource. That DataSource is found through JNDI under the
 * name stored as TOMCAT_DATASOURCE in the CONFIG bundle. bDebug is never changed from true, so
 * error messages are always the detailed ones, and failures are recorded in sErrMsg without being
 * printed.
 */
package PribeVio.db.tomcat;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class comDAL {
	/**
	 * 数据库连接对象
	 */
	private Connection con = null;
	/**
	 * 执行sql语句对象
	 */
	private Statement stmt = null;
	/**
	 * 是否显示详细错误信息
	 */
	private boolean bDebug = true;
	/**
	 * 错误信息内容
	 */
	private String sErrMsg = "";
	/**
	 * 标记是否已经关闭
	 */
	private boolean bClosed = false;

	/**
	 * 属性配置文件对象名称
	 */
	private static String CONFIG = "CONFIG";
	private static Properties sProps = new Properties();
	private Context ctx = null;
	DataSource ds;

	/**
	 * Failures in the bundle lookup, the JNDI lookup or getConnection propagate to the caller
	 * unchanged.
	 */
	public comDAL() throws Exception {

		ResourceBundle rb = ResourceBundle.getBundle(CONFIG);
		String sDataSource = rb.getString("TOMCAT_DATASOURCE");

		// The context is kept until close, which closes it along with the connection.
		ctx = new InitialContext();
		ds = (DataSource) ctx.lookup(sDataSource);

		// 从连接池获取连接对象
		con = ds.getConnection();
	}

	/**
	 * 获取底层连接对象
	 * 
	 * @return Connection 底层连接对象
	 */
	public Connection getConnection() throws Exception {
		return con;
	}

	/**
	 * 执行sql查询语句
	 * 
	 * @param sSql
	 *            sql语句
	 * @return ResultSet 结果集。若出错或无数据，返回null
	 */
	public ResultSet DoSelect(String sSql) {
		sErrMsg = "";

		if (sSql == null || sSql.length() == 0) {
			if (bDebug)
				sErrMsg = "参数错误: SQL 语句为空";
			else
				sErrMsg = "数据库错误";

			return null;
		}
		
		ResultSet retV = null;

		try { // 创建statement对象
			// Only the latest statement is kept in stmt, so statements from earlier DoSelect calls
			// are not closed by this class. An empty result also leaves its statement and result
			// set open.
			this.stmt = con.createStatement(
					java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);

			ResultSet rs = stmt.executeQuery(sSql); // 执行SQL语句
			if (!rs.next()) {
				if (bDebug) {
					sErrMsg = "查询错误:返回的结果集为空";
				} else {
					sErrMsg = "数据库错误:无数据";
				}
			} else {
				// As in the pool version, the returned set is already positioned on its first row.
				retV = rs;
			}
		} catch (Exception e) {
			if (bDebug)
				sErrMsg = new StringBuilder().append("查询语句执行出错:").append(e.getMessage()).toString();
			else
				sErrMsg = "数据库错误";
		}
		
		return retV;
	}

	/**
	 * 执行数据库更新操作
	 * 
	 * @param sSql
	 *            sql语句
	 * @return int 数据库中实际受到影响的记录条数
	 */
	public int execCommand(String sSql) {
		int retV = -1;
		sErrMsg = "";

		if (sSql == null || sSql.length() == 0) {
			if (bDebug)
				sErrMsg = "参数错误: SQL 语句为空";
			else
				sErrMsg = "数据库错误";

			return -1;
		}
		
		try { // 创建statement对象
			// A local statement closed in finally, so execCommand never replaces the stmt that
			// close() will shut.
			Statement cmd = con.createStatement();
			int rs;
			try {
				rs = cmd.executeUpdate(sSql); // 执行SQL语句
			} finally {
				cmd.close();
			}
			// Zero affected rows returns 0 with a message set; -1 comes only from empty SQL or an
			// exception.
			if (rs < 1) {
				if (bDebug) {
					sErrMsg = "数据库更新:没有更新数据";
				} else {
					sErrMsg = "数据库错误";
				}
			}
			retV = rs;
		} catch (Exception e) {
			if (bDebug)
				sErrMsg = new StringBuilder().append("更新语句执行出错:").append(e.getMessage()).toString();
			else
				sErrMsg = "数据库错误";
		}
		return retV;
	}

	/**
	 * 返回结果集的记录数
	 * 
	 * @param rs
	 *            记录集对象
	 * @return int 记录集的记录数
	 */
	public static int getRecordCount(ResultSet rs) {
		if (rs == null)
			return 0;

		try {

			// The cursor is restored after counting. Any failure, including a forward-only set,
			// yields 0 with nothing printed.
			int CurrentRow = rs.getRow(); // Get current row

			rs.last();
			int RecordCnt = rs.getRow();

			rs.absolute(CurrentRow); // Return to current row

			return RecordCnt;
		} catch (Exception e) {
		}

		return 0;
	}

	/**
	 * 开始事务处理
	 * 
	 * @return boolean 成功返回 true, 否则返回 false
	 */
	public boolean startTrans() {
		try {
			if (con.getAutoCommit()) {
				con.setAutoCommit(false);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 提交事务处理
	 * 
	 * @return boolean 成功返回 true, 否则返回 false
	 */
	public boolean commitTrans() {
		try {
			con.commit();
			con.setAutoCommit(true);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 撤销事务处理
	 * 
	 * @return boolean 成功返回 true, 否则返回 false
	 */
	public boolean rollbackTrans() {
		try {
			con.rollback();
			con.setAutoCommit(true);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 取得数据库执行时的出错信息
	 * 
	 * @return String 出错信息内容
	 */
	public String getErrMsg() {
		return this.sErrMsg;
	}

	/**
	 * 关闭数据库对象
	 */
	public void close() {
		// A single try covers every step, so the first exception skips the remaining ones. The
		// fields below are cleared whether or not the closes succeeded.
		try {
			if (this.stmt != null) {
				this.stmt.close();
			}

			// An open transaction is rolled back so the connection goes back to the container's
			// pool in auto-commit mode.
			if (!con.getAutoCommit()) {
				con.rollback();
				con.setAutoCommit(true);
			}
			con.close();
			con = null;

			ctx.close();
			ctx = null;
		} catch (Exception e) {
		}

		stmt = null;
		con = null;
		ctx = null;
		bClosed = true;
	}

	/**
	 * 自动清除对象
	 */
	protected void finalize() {
		if (!bClosed)
			close();

		try {
			super.finalize();
		} catch (Throwable e) {
		}
	}

}
