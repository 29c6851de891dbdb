/*
 * Wraps one JDBC connection taken from a DataSource that is looked up by the name in the CONFIG
 * bundle, and runs SQL strings over it. The connection starts in manual-commit mode, so updates
 * made through execCommand stay pending until commitTrans, and close rolls back whatever is still
 * uncommitted. DoSelect and execCommand share the stmt and sErrMsg fields. In debug mode they also
 * print each statement with its elapsed time.
 */
package PribeVio.db.websphere;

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
	private Connection	con			= null;
	private Statement	stmt		= null;
	private boolean		bDebug		= true;
	/**
	 * Public, so callers may read it directly as well as through getErrMsg; each query or update
	 * resets it to empty first.
	 */
	public String		sErrMsg		= "";
	private boolean		bClosed		= false;
	private static String CONFIG = "CONFIG";
	
	private static Properties sProps = new Properties();
	private Context ctx = null;
	private Hashtable ht=new Hashtable();
	DataSource ds;

	public comDAL() throws Exception
	{
				
		ResourceBundle rb=ResourceBundle.getBundle(CONFIG);
		String sDataSource = rb.getString("WEBSPHERE_DATASOURCE"); 
		
		ht.put(Context.INITIAL_CONTEXT_FACTORY, "com.ibm.websphere.naming.WsnInitialContextFactory");
		ctx= new InitialContext();
		ds = (DataSource)ctx.lookup(sDataSource);
		con = ds.getConnection();
		// From here on every change stays uncommitted until commitTrans; once commitTrans or
		// rollbackTrans has run, auto-commit is on and later updates save immediately.
		con.setAutoCommit(false);
		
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
		// Taken before validation, so the logged time covers statement creation, execution and
		// fetching the first row.
		long sqltime=System.currentTimeMillis();
		sErrMsg = "";
		if ((sSql == null) || (sSql.length() == 0))
		{
			if (bDebug)
				sErrMsg = "参数错误: SQL 语句为空";
			else
				sErrMsg = "数据库错误";
			return null;
		}

		try
		{
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			ResultSet rs = stmt.executeQuery(sSql);
			// An empty result returns null and logs nothing, the same outcome as an error; only
			// sErrMsg tells the two apart.
			if (!rs.next())
			{
				if (bDebug)
					sErrMsg = "查询错误:返回的结果集为空";
				else
					sErrMsg = "数据库错误:无数据";
				rs.close();
				return null;
			}
			if(bDebug)
			{
				// Example: a start at 1000 ms and an end at 1042 ms print "42ms" followed by the
				// SQL text.
				sqltime=System.currentTimeMillis()-sqltime;
				System.out.println(Config.GetDateString(Config.Now())+"  "+sqltime+"ms  "+sSql);
			}
			return rs;
		}
		catch (Exception e)
		{
			if (bDebug)
				sErrMsg = "查询语句执行出错:" + e.getMessage();
			else
				sErrMsg = "数据库错误";
            e.printStackTrace();
			return null;
		}
	}

	/***********************************************************************
	 * 执行UPDATE,INSERT,DELETE等类型SQL语句，返回更新的记录数；出错时返回 -1 或 0，错误信息由 getErrMsg 获取
	 * 
	 ***********************************************************************/
	public int execCommand(String sSql)
	{
		long sqltime=System.currentTimeMillis();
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
			// Starts at 0 so that it has a value if executeUpdate throws; in that case the outer
			// catch still returns -1.
			int rs=0;
			try
			{
				// An exception from the update, from createStatement or from close reaches the
				// outer -1 branch, which sets sErrMsg.
				rs = stmt.executeUpdate(sSql);
				if (rs < 1)
				{
					if (bDebug)
						sErrMsg = "数据库更新:没有更新数据";
					else
						sErrMsg = "数据库错误";
				}
			}
			finally
			{
				// Runs even when executeUpdate throws, so the statement is closed and the timing
				// printed before the exception reaches the outer catch; if close itself throws,
				// its message replaces the first one in sErrMsg.
				stmt.close();
				if(bDebug)
				{
					sqltime=System.currentTimeMillis()-sqltime;
					System.out.println(Config.GetDateString(Config.Now())+"  "+sqltime+"ms  "+sSql);
				}
			}			
			return rs;
		}
		catch (Exception e)
		{
			if (bDebug)
				sErrMsg = "更新语句执行出错:" + e.getMessage();
			else
				sErrMsg = "数据库错误";
			e.printStackTrace();
			return -1;
		}
	}

	/***********************
	 * method public static int getRecordCount(ResultSet rs) purpose 获得滚动结果集的记录个数
	 * return 返回记录个数
	 ************************/
	public static int getRecordCount(ResultSet rs)
	{
		// Example: with 3 rows and the cursor on row 1, last moves to row 3 and absolute(1)
		// restores the cursor before 3 is returned; any driver exception yields 0.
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
			// If commit throws, auto-commit stays off and false is returned, leaving the work for
			// close to roll back.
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
			// Unless the last transaction step was commitTrans or rollbackTrans, this branch
			// discards all pending updates.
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
		}
		catch (Exception e)
		{
		}
		stmt = null;
		con = null;
		bClosed = true;
	}

	/**
	 * Runs close only if the caller never did; its timing depends on the garbage collector.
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
