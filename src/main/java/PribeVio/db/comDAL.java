/*
 * Wraps one connection taken from ConnectionManager when the object is built and runs raw SQL text
 * through it. DoSelect returns a scrollable, read-only ResultSet, execCommand returns an update
 * count, and the three transaction methods switch auto-commit around a unit of work. None of these
 * methods throw: they return null, -1 or false and leave a message in sErrMsg, which is detailed
 * only when Config.Debug is "true". close rolls back any open transaction and closes the
 * connection, and finalize calls close if the caller never did.
 */
package PribeVio.db;

import PribeVio.tools.Config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * DAL层的封装类
 */
public class comDAL {

  private ConnectionManager DBM; //连接池管理器
  private Connection con = null; //连接池连接
  /**
   * Holds only the statement from the most recent DoSelect or execCommand, and close closes it. A
   * ResultSet from DoSelect therefore stays readable only until close.
   */
  private Statement stmt = null; //表达式
  private boolean bDebug = true; //调试模式,输出异常信息
  private String sErrMsg = ""; //操作后的错误信息
  /**
   * Set by close so that finalize does not close the connection a second time.
   */
  private boolean bClosed = false;

  /**
   * 构造函数,获取连接
   */
  public comDAL() throws Exception {
    //获取连接池管理器
    DBM = ConnectionManager.getInstance();
    try {
      //得到连接
      con = DBM.getConnection();
    }
    catch (Exception se) {
      se.printStackTrace();
      throw new Exception("获取连接时失败。");
    }
    // This is an exact, case-sensitive match, so any other value, such as "TRUE", turns off
    // detailed messages and timing output.
    if (Config.Debug.equals("true"))
      bDebug = true;
    else
      bDebug = false;

  }

  /**
   * 返回获取的连接池连接
   * @return  Connection
   */
  public Connection getConnection() throws Exception {
    return con;
  }

  /**
   * DoSelect 执行查询语句(Select),并返回查询后的结果集(requery级)
   * 如果发生异常或无数据则返回null,否则返回结果集
   * @param  sSql  Select 查询语句
   * @return ResultSet
   */
  public ResultSet DoSelect(String sSql) {
    long sqltime = System.currentTimeMillis();
    sErrMsg = "";
    if (sSql == null || sSql.length() == 0) {
      if (bDebug)
        sErrMsg = "参数错误: SQL 语句为空";
      else
        sErrMsg =  "数据库错误";
      return null;
    }
    Statement st = null;
    try {
      st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                 ResultSet.CONCUR_READ_ONLY);
      stmt = st;
      ResultSet rs = st.executeQuery(sSql);
      // The cursor is left on row 1, so callers read the first row without calling next. An empty
      // result returns null just as an error does, and only sErrMsg tells the two cases apart.
      if (!rs.next()) {
        if (bDebug)
          sErrMsg =  "查询错误:返回的结果集为空";
        else
          sErrMsg =  "数据库错误:无数据";
        rs.close();
        st.close();
        return null;
      }
      if (bDebug) {
        sqltime =  System.currentTimeMillis() - sqltime;
        System.out.println(Config.GetDateString(Config.Now()) + "  " +
                           sqltime + "ms  " + sSql);
      }
      // The statement is left open because the returned ResultSet depends on it.
      return rs;
    }
    catch (Exception e) {
      if (bDebug)
        sErrMsg =  "查询语句执行出错:" + e.getMessage();
      else
        sErrMsg =  "数据库错误";
      e.printStackTrace();
      if (st != null) {
        try {
          st.close();
        }
        catch (Exception ce) {}
      }
      return null;
    }
  }

  /**
   * execCommand 执行更新语句(Insert,Update,Delete 等),并返回更新的记录数
   * 如果发生异常则返回-1,否则返回更新的记录数
   * @param  sSql  更新语句
   * @return int
   */
  public int execCommand(String sSql) {
    long sqltime = System.currentTimeMillis();
    sErrMsg = "";
    if (sSql == null || sSql.length() == 0) {
      if (bDebug)
        sErrMsg =  "参数错误: SQL 语句为空";
      else
        sErrMsg =  "数据库错误";
      return -1;
    }
    try
    {
      stmt = con.createStatement();
      int rs = 0;
      try
      {
        // A failure in executeUpdate reaches the outer handler, which returns -1 with a message.
        rs = stmt.executeUpdate(sSql);
        // Zero affected rows is not treated as a failure: 0 is still returned, but sErrMsg is set.
        if (rs < 1) 
        {
          if (bDebug)
            sErrMsg =  "数据库更新:没有更新数据";
          else
            sErrMsg =  "数据库错误";
        }
      }
      finally
      {
        // This runs whether or not the update threw, so the statement is always closed and the
        // time is logged before the outer handler runs.
        stmt.close();
        if (bDebug)
        {
          sqltime =  System.currentTimeMillis() - sqltime;
          System.out.println(Config.GetDateString(Config.Now()) + "  " +
                             sqltime + "ms  " + sSql);
        }
      }
      
      return rs;
    }
    catch (Exception e)
    {
      if (bDebug)
        sErrMsg =  "更新语句执行出错:" + e.getMessage();
      else
        sErrMsg = "数据库错误";
      e.printStackTrace();
      return -1;
    }
  }





  /**
   * 返回结果集的记录数
   * @param  rs   结果集
   * @return int    返回记录数
   */
  static public int getRecordCount(ResultSet rs) {
    if (rs == null) {
      return 0;
    }
    try {
      // The caller's position is restored after counting. For example, on row 1 of 5: last gives
      // getRow 5, absolute(1) returns to row 1, and 5 is returned. This needs a scrollable
      // ResultSet, such as the one DoSelect creates.
      int CurrentRow = rs.getRow(); //保存当前行
      rs.last();
      int RecordCnt = rs.getRow();
      rs.absolute(CurrentRow);
      return RecordCnt;
    }
    catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   *  开始数据库事务
   * @return  boolean    成功失败
   */
  public boolean startTrans() {
    try {
      // Auto-commit is turned off only when it is on, so a repeated call keeps the same
      // transaction open.
      if (con.getAutoCommit()) {
        con.setAutoCommit(false);
      }
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   *  提交数据库事务
   * @return  boolean    成功失败
   */
  public boolean commitTrans() {
    try {
      con.commit();
      // Restoring auto-commit makes later execCommand calls commit on their own again.
      con.setAutoCommit(true);
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   *  滚回数据库事务
   * @return  boolean    成功失败
   */
  public boolean rollbackTrans() {
    try {
      con.rollback();
      con.setAutoCommit(true);
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   *  提取错误信息
   * @return  String    错误信息
   */
  public String getErrMsg() {
    return  sErrMsg;
  }



  /**
   * 关闭连接
   */
  public void close() {
    try {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Uncommitted work is rolled back, never committed, before the connection is closed.
      if (!con.getAutoCommit()) {
        try {
          con.rollback(); //滚回事务
          con.setAutoCommit(true);
        }
        catch (Exception e) {}
      }
      con.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    stmt = null;
    con = null;
    bClosed = true;
  }

  /**
   * 在垃圾回收前执行。释放连接到连接池。
   */
  @Override
  protected void finalize() {
    // Runs close only when the caller never did, so the connection is not left open.
    if (!bClosed) {
      close();
    }
    try {
      super.finalize();
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }


}
