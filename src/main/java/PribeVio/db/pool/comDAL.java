/*
 * Wraps a single connection borrowed from the shared Oracle cache for the life of one object. The
 * constructor borrows it, DoSelect and execCommand run SQL strings on it, the transaction methods
 * switch its auto-commit mode, and close hands it back. The query methods do not throw. Instead
 * they return null or -1 and leave a message in sErrMsg, which is detailed only when Config.Debug
 * is "true". Callers are expected to call close when done; finalize calls it otherwise.
 */
package PribeVio.db.pool;

import PribeVio.tools.Config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class comDAL {
	/**
	 * 数据库连接池管理器
	 */
	private OraDBConnectionManager DBM;

	/**
	 * 数据库连接对象
	 */
	private Connection con = null;
	/**
	 * 执行sql语句对象
	 */
	private Statement stmt = null;
	/**
	 * 查询时打开的statement对象
	 */
	private List<Statement> openStmts = new ArrayList<Statement>();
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

	/**
	 * The connection is borrowed here, so each comDAL object occupies one cache slot until close
	 * runs.
	 */
	public comDAL() throws Exception {

		DBM = OraDBConnectionManager.getInstance();
		// 从连接池获取连接对象
		try {
			con = DBM.getConnection();
		} catch (SQLException se) {
			se.printStackTrace();
			throw new Exception("获取连接时失败。");
		}

		// 读取调试模式设置
		if (Config.Debug.equals("true")) {
			bDebug = true;
		} else {
			bDebug = false;
		}		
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
		long sqltime = System.currentTimeMillis();
		
		// Cleared on every call so that getErrMsg reports only the most recent statement.
		sErrMsg = "";

		if (sSql == null || sSql.length() == 0) {
			if (bDebug)
				sErrMsg = "参数错误: SQL 语句为空";
			else
				sErrMsg = "数据库错误";

			return null;
		}

		try { // 创建statement对象
			// A scroll-insensitive result set is needed so getRecordCount can call last() and
			// absolute(). The statement stays open because the returned ResultSet reads from it.
			// close() closes all of them.
			this.stmt = null;
			this.stmt = con.createStatement(
					java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
					java.sql.ResultSet.CONCUR_READ_ONLY);
			openStmts.add(this.stmt);

			ResultSet rs = stmt.executeQuery(sSql); // 执行SQL语句
			// This first next() doubles as the emptiness check, so a returned ResultSet is already
			// on its first row. Callers must read that row before calling next, or they skip it.
			if (!rs.next()) {
				if (bDebug) {
					sErrMsg = "查询错误:返回的结果集为空";
				} else {
					sErrMsg = "数据库错误:无数据";
				}
				// The closed statement stays in openStmts, and close() closes it again; closing an
				// already closed JDBC Statement has no effect.
				rs.close();
				stmt.close();
				return null;
			}
			if (bDebug) { // 显示执行时间，以供调整
				
				// The elapsed milliseconds cover statement creation, execution and the first fetch
				// only.
				sqltime = System.currentTimeMillis() - sqltime;
				System.out.println(new StringBuilder().append(Config.GetDateString(Config.Now())).append("  ").append(sqltime).append("  ").append(sSql).toString());
			}
			
			return rs;
		} catch (Exception e) {
			if (bDebug)
				sErrMsg = new StringBuilder().append("查询语句执行出错:").append(e.getMessage()).toString();
			else
				sErrMsg = "数据库错误";
			
			e.printStackTrace();
			// stmt was nulled before creation, so it is non-null here only when createStatement
			// succeeded.
			if (this.stmt != null) {
				try {
					this.stmt.close();
				} catch (Exception ce) {
					ce.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * 执行数据库更新操作
	 * 
	 * @param sSql
	 *            sql语句
	 * @return int 数据库中实际受到影响的记录条数
	 */
	public int execCommand(String sSql) {
		long sqltime = System.currentTimeMillis();
		
		int rs = 0;
		sErrMsg = "";

		if (sSql == null || sSql.length() == 0) {
			if (bDebug)
				sErrMsg = "参数错误: SQL 语句为空";
			else
				sErrMsg = "数据库错误";

			return -1;
		}

		try { // 创建statement对象
			this.stmt = con.createStatement();
			try {
				rs = stmt.executeUpdate(sSql);
				// Zero affected rows still returns 0, with a message set. -1 means only empty SQL
				// or an exception.
				if (rs < 1) {
					if (bDebug) {
						sErrMsg = "数据库更新:没有更新数据";
					} else {
						sErrMsg = "数据库错误";
					}
				}
			}finally {
				// The statement is closed even when executeUpdate throws, and the timing line is
				// printed before the exception reaches the outer catch.
				this.stmt.close();
				if (bDebug) { // 显示执行时间，以供调整
					
					sqltime = System.currentTimeMillis() - sqltime;
					System.out.println(new StringBuilder().append(Config.GetDateString(Config.Now())).append("  ").append(sqltime).append("  ").append(sSql).toString());
				}
			}
			return rs;
		} catch (Exception e) {
			if (bDebug)
				sErrMsg = new StringBuilder().append("更新语句执行出错:").append(e.getMessage()).toString();
			else
				sErrMsg = "数据库错误";
			
			e.printStackTrace();
			return -1;
		}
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

			// Example: with the cursor on row 1 of a 5-row set, last() makes getRow return 5 and
			// absolute(1) puts the cursor back, so the caller's reading position is kept. A
			// forward-only set throws here, and the method returns 0.
			int CurrentRow = rs.getRow(); // Get current row

			rs.last();
			int RecordCnt = rs.getRow();
			rs.absolute(CurrentRow);
			return RecordCnt;

		} catch (Exception e) {
			e.printStackTrace();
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
			// Calling this twice is harmless. The transaction stays open until commitTrans or
			// rollbackTrans turns auto-commit back on.
			if (con.getAutoCommit()) {
				con.setAutoCommit(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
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
			// Auto-commit is restored so later execCommand calls commit immediately again.
			con.setAutoCommit(true);
		} catch (Exception e) {
			e.printStackTrace();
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
			e.printStackTrace();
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
		try {
			if (this.stmt != null) {
				try {
					this.stmt.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (Statement s : openStmts) {
				try {
					s.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			openStmts.clear();

			// An unfinished transaction is rolled back before the connection returns to the cache,
			// so the next borrower does not inherit uncommitted changes or manual-commit mode.
			if (!con.getAutoCommit()) {
				try {
					con.rollback();
					con.setAutoCommit(true);
				} catch (Exception e) {
				}
			}
			
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These are cleared even if closing failed, and bClosed keeps finalize from closing again;
		// the object cannot be reused afterwards.
		stmt = null;
		con = null;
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
			e.printStackTrace();
		}
	}

}
