/*
 * Wraps one JDBC connection that is taken from a DataSource found through JNDI, with the lookup
 * settings read from the CONFIG resource bundle, and runs SQL strings passed in as text. DoSelect
 * and execCommand share the single stmt field and the sErrMsg field. Each call clears sErrMsg
 * first, so getErrMsg describes only the most recent call. startTrans, commitTrans and
 * rollbackTrans toggle auto-commit around a group of execCommand calls. close, which finalize also
 * runs if it was never called, rolls back any open transaction before releasing the connection and
 * context.
 */
package PribeVio.db.weblogic;

import PribeVio.tools.Config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class comDAL
{
	/**
	 * Opened once in the constructor and used by every method until close sets it to null; calls
	 * made after close end in their error branches.
	 */
	private Connection	con			= null;
	/**
	 * Replaced on each query or update; a DoSelect statement stays open because its ResultSet is
	 * handed to the caller, and only the latest one is closed by close.
	 */
	private Statement	stmt		= null;
	private boolean		bDebug		= true;
	private String		sErrMsg		= "";
	/**
	 * Set by close so that finalize does not close a second time.
	 */
	private boolean		bClosed		= false;
	private static String CONFIG = "CONFIG";
	
	private static Properties sProps = new Properties();
	private Context ctx = null;
	private Hashtable ht=new Hashtable();
	DataSource ds;

	public comDAL() throws Exception
	{
		// getString throws if a key is missing, so construction fails and no object is created.
		ResourceBundle rb = ResourceBundle.getBundle(CONFIG);
		String sJNDI = rb.getString("WEBLOGIC_JNDI");
		String sDataSource = rb.getString("WEBLOGIC_DATASOURCE"); 
		String sUserName = rb.getString("WEBLOGIC_USERNAME");
		String sPassword = rb.getString("WEBLOGIC_PASSWORD");
		
		ht.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
		ht.put(Context.PROVIDER_URL,sJNDI);
		ht.put(Context.SECURITY_PRINCIPAL, sUserName);
		ht.put(Context.SECURITY_CREDENTIALS, sPassword);
		ctx = new InitialContext();
		ds = (DataSource)ctx.lookup(sDataSource);
		// The connection is taken immediately and stays in its default auto-commit mode until
		// startTrans is called.
		con = ds.getConnection();
		
		// Only the exact string "true" selects detailed messages; any other value, such as "TRUE",
		// selects the generic ones.
		if (Config.Debug.equals("true"))
			bDebug = true;
		else
			bDebug = false;
	}

	public Connection getConnection() throws Exception
	{
		return con;
	}

	/***********************************************************************
	 * 执行SELECT类型SQL语句，返回ResultSet；失败或无数据时返回 null，错误信息由 getErrMsg 获取
	 * 
	 ***********************************************************************/
	public ResultSet DoSelect(String sSql)
	{
		System.out.println(sSql);
		
		sErrMsg = "";
		if ((sSql == null) || (sSql.length() == 0))
		{
			if (bDebug)
				sErrMsg = "参数错误: SQL 语句为空";
			else
				sErrMsg = "数据库错误";
			return null;
		}

		ResultSet retV = null;

		try
		{
			// A scrollable cursor is needed so that getRecordCount can call last and absolute on
			// the returned set.
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = stmt.executeQuery(sSql);
			// next() already moves to row 1, so the caller gets a set positioned on its first row
			// and must read that row before calling next again; an empty result returns null just
			// like an error, and only getErrMsg tells the two apart.
			if (rs.next())
			{
				retV = rs;
			}
			else
			{
				if (bDebug)
					sErrMsg = "查询错误:返回的结果集为空";
				else
					sErrMsg = "数据库错误:无数据";
				rs.close();
				System.out.println("查询错误:返回的结果集为空");
				return null;
			}
		}
		catch (Exception e)
		{
			if (bDebug)
				sErrMsg = "查询语句执行出错:" + e.getMessage();
			else
				sErrMsg = "数据库错误";
			System.out.println(e.getMessage());
			return null;
		}
		return retV;
	}

	/***********************************************************************
	 * 执行UPDATE,INSERT,DELETE等类型SQL语句，返回更新的记录数；出错时返回 -1，错误信息由 getErrMsg 获取
	 * 
	 ***********************************************************************/
	public int execCommand(String sSql)
	{
		sErrMsg = "";
		if ((sSql == null) || (sSql.length() == 0))
		{
			if (bDebug)
				sErrMsg = "参数错误: SQL 语句为空";
			else
				sErrMsg = "数据库错误";
			return -1;
		}

		try
		{
			stmt = con.createStatement();
			int rs = stmt.executeUpdate(sSql);
			// Zero affected rows returns 0, not -1, but still sets sErrMsg, so a caller that
			// checks only for -1 treats it as success.
			if (rs < 1)
			{
				if (bDebug)
					sErrMsg = "数据库更新:没有更新数据";
				else
					sErrMsg = "数据库错误";
			}
			stmt.close();
			return rs;
		}
		catch (Exception e)
		{
			if (bDebug)
				sErrMsg = "更新语句执行出错:" + e.getMessage();
			else
				sErrMsg = "数据库错误";
			return -1;
		}
	}

	/***********************
	 * method public static int getRecordCount(ResultSet rs) purpose 获得滚动结果集的记录个数
	 * return 返回记录个数
	 ************************/
	public static int getRecordCount(ResultSet rs)
	{
		// Example: with 5 rows and the cursor on row 1 as DoSelect leaves it, getRow gives 1, last
		// gives 5, and absolute(1) restores the cursor before 5 is returned; a forward-only set
		// throws on last and yields 0.
		if (rs == null)
			return 0;
		try
		{
			// 保存当前的记录指针
			int CurrentRow = rs.getRow();
			// 记录指针移到最后一行
			rs.last();
			// 获取最后一行的行号
			int RecordCnt = rs.getRow();
			// 还原记录指针
			rs.absolute(CurrentRow);
			return RecordCnt;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/***********************
	 * method public boolean startTrans() purpose 开始一个事务，失败返回 false
	 ************************/
	public boolean startTrans()
	{
		try
		{
			// enable transaction features
			if (con.getAutoCommit())
				con.setAutoCommit(false);
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/***********************
	 * method public boolean commitTrans() purpose 提交一个事务，失败返回 false
	 ************************/
	public boolean commitTrans()
	{
		try
		{
			// If commit throws, auto-commit stays off and false is returned; close will later roll
			// the pending work back.
			con.commit();
			// disable transaction features
			con.setAutoCommit(true);
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/***********************
	 * method public boolean rollbackTrans() purpose 撤消一个事务，失败返回 false
	 ************************/
	public boolean rollbackTrans()
	{
		try
		{
			con.rollback();
			// disable transaction features
			con.setAutoCommit(true);
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	public String getErrMsg()
	{
		return sErrMsg;
	}

	public void close()
	{
		try
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{
				}
			}
			// Manual mode at close means an unfinished transaction, which is rolled back, so any
			// work not passed to commitTrans is lost.
			if (!con.getAutoCommit())
			{
				try
				{
					con.rollback();
					con.setAutoCommit(true);
				}
				catch (Exception e)
				{
				}
			}
			con.close();
			con = null;
			ctx.close();
			ctx=null;
		}
		catch (Exception e)
		{
		}
		// An exception above skips the remaining releases, so the fields are cleared again here to
		// leave the object marked closed either way.
		stmt = null;
		con = null;
		ctx = null;
		bClosed = true;
	}

	/**
	 * The collector may run this late or not at all, so callers cannot rely on it to free the
	 * connection.
	 */
	protected void finalize()
	{
		if (!bClosed)
			this.close();

		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{}
	}
}
