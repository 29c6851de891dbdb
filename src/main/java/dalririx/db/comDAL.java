/*
 * Wraps one pooled connection per instance, taken in the constructor and held until close, and
 * runs SQL text on it. DoSelect and execCommand report failure through their return value (null or
 * -1) and leave a message for getErrMsg. startTrans, commitTrans and rollbackTrans switch
 * auto-commit off and back on around a transaction.
 */
package dalririx.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 	数据库访问类对象
*/

public class comDAL
{
	private OraDBConnectionManager DBM;
	private Connection con = null;
	private Statement stmt = null;
	/**
	 * While true, stored messages include the SQL error text; when false they are a generic
	 * database error.
	 */
	private boolean bDebug = true;
	private String sErrMsg = "";
	private boolean bClosed =false;
	private static String CONFIG = "CMSCONFIG";
	private static Properties sProps = new Properties();

	public comDAL() throws Exception {
		DBM = OraDBConnectionManager.getInstance();
		try {
			con = DBM.getConnection();
		} catch (SQLException se) {
			throw new Exception("获取连接时失败。");
		}
	}
	
	public Connection getConnection() throws Exception {
		return con;
	}
	
	/**
	 *执行SELECT语句的查询
	 *@param sSql SELECT SQL语句
	 *@return 返回查询结果对象或者错误信息
	 */

	public ResultSet DoSelect(String sSql)
	{
		sErrMsg = "";

		if( sSql == null || sSql.length() == 0 ) {
		   if( bDebug )
		      sErrMsg = "参数错误: SQL 语句为空";
		   else
		      sErrMsg = "数据库错误";
		   return null;
		}

		try {
			// The statement stays open because the returned ResultSet depends on it, and close
			// releases it. Scroll-insensitive sets let getRecordCount jump to the last row and
			// back.
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
	   	    ResultSet rs=stmt.executeQuery(sSql);

	   	    // The result is returned already on its first row, so callers read it at once and use
	   	    // do-while with next for the rest.
	   	    if( rs.next() ) return rs;
	   	    else {
				if( bDebug )
					sErrMsg = "查询错误:返回的结果集为空";
				else
					sErrMsg = "数据库错误:无数据";
				rs.close();
				return null;
	   	    }
			
		}
		catch (Exception e) {
		   if( bDebug )
		      sErrMsg = "查询语句执行出错:" + e.getMessage();
		   else
		      sErrMsg = "数据库错误";
		   return null;
		}
	}

	/**
	 *执行非SELECT语句
	 *@param sSql INSERT/DELETE/UPDATE或其他SQL语句
	 *@return 返回影响记录数，或者返回错误信息
	 */

	public int execCommand(String sSql)
	{
		sErrMsg = "";
		if( sSql == null || sSql.length() == 0 ) {
		   if( bDebug )
		      sErrMsg = "参数错误: SQL 语句为空";
		   else
		      sErrMsg = "数据库错误";
		   return -1;
		}

		try {
			stmt = con.createStatement();
	   	    int rs=stmt.executeUpdate(sSql);
			
	   	    // Zero rows affected still returns 0 but sets a message, so only -1 marks failure.
	   	    if (rs < 1) {
				if( bDebug )
					sErrMsg = "数据库更新:没有更新数据";
				else
					sErrMsg = "数据库错误";
			}
			stmt.close();
	   	    return rs;
		}
		catch (Exception e) {
		   if( bDebug )
		      sErrMsg = "更新语句执行出错:" + e.getMessage();
		   else
		      sErrMsg = "数据库错误";
		   return -1;
		}
	}

	/**
	 *取得查询结果的记录数
	 *
	 *@param rs 查询结果ResultSet
	 *@return 结果的记录数
	 */

    public static int getRecordCount(ResultSet rs)
	{
       if( rs == null )
          return 0;

       try {
           // For a set on row 1 of 7, last gives 7 and absolute(1) moves back, returning 7 with
           // the cursor unchanged; any exception yields 0.
           int CurrentRow = rs.getRow();
           rs.last();
           int RecordCnt = rs.getRow();
           rs.absolute(CurrentRow);
           return RecordCnt;
       }
       catch (Exception e) {
           return 0;
       }
    }

	/**
	 *开始事务处理
	 *如果成功返回true，否则返回false
	 */

 	public boolean startTrans() {
		try {
			if (con.getAutoCommit())
				con.setAutoCommit(false);
 			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 *提交事务处理
	 *如果成功返回true，否则返回false
	 */
	public boolean commitTrans() {
		try {
			con.commit();
			con.setAutoCommit(true);
 			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 *回滚事务处理
	 *如果成功返回true，否则返回false
	 */
	public boolean rollbackTrans() {
		try {
			con.rollback();
			con.setAutoCommit(true);
 			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 *取得错误信息
	 *@return 错误信息字符串
	 *注意: 在执行完查询或更新语句后, 判断结果是否正确可配合该方法使用
	 */

    public String getErrMsg()
    {
       return sErrMsg;
    }

	/**
	 *关闭连接
	 *注意: 使用完该对象后必须调用该方法，释放连接
	 */
	 
    public void close()
    {
		try {
		  if (stmt != null) stmt.close();
		  // Auto-commit off means startTrans ran without commitTrans or rollbackTrans, so that
		  // work is rolled back before the connection is closed.
		  if (con.getAutoCommit() == false ) {
			  con.rollback();
			  con.setAutoCommit(true);
		  }
		  con.close();
		}
		catch (Exception e) { }
		stmt = null;
		con = null;
		bClosed = true;
    }

	/**
	 *释放对象
	 *注意: 由虚机进行调用
	 */

	@Override
	protected void finalize()
	{
		if (!bClosed) close();
    	try { 
    	super.finalize(); 
	    } catch (Throwable ignore) {}
	}
}
