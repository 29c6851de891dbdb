/*
 * Offers the same API as the pooled DAL, but each instance opens its own connection through
 * DriverManager. The driver class, URL, user and password come from the CONFIG resource bundle.
 * The class never prints timing lines or stack traces. bDebug is never changed from false, so
 * sErrMsg only ever holds the short generic messages. close rolls back any open transaction and
 * closes the connection, and finalize calls it if the caller did not.
 */
package PribeVio.db.nopool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * DAL层的封装类
 */
public class comDAL {

  private Connection con = null; //数据库连接
  private Statement stmt = null; //表达式
  private boolean bDebug = false; //调试模式,输出异常信息
  private String sErrMsg = ""; //操作后的错误信息
  private boolean bClosed = false;

  private static String CONFIG = "CONFIG";
  /**
   * One Properties object is shared by every instance. Each constructor overwrites user and
   * password in it just before connecting.
   */
  private static Properties sProps = new Properties(); //跳过连接池时的连接属性

  /**
   * 构造函数,获取连接
   */
  public comDAL() throws Exception {
    //获取配置文件
    ResourceBundle rb = ResourceBundle.getBundle(CONFIG);
    String sDriver = rb.getString("DRIVER");
    String sURL = rb.getString("URL");
    String sUser = rb.getString("user");
    String sPassword = rb.getString("password");
    sProps.setProperty("user",sUser);
    sProps.setProperty("password",sPassword);

    // Loading the driver class by name lets DriverManager find a driver for the URL.
    Class.forName(sDriver);

    //连接数据库
    con = DriverManager.getConnection(sURL,sProps);

  }

  /**
   * 返回获取的连接
   * @return  Connection
   */
  public Connection getConnection() throws Exception {
    return con;
  }

  /**
   * DoSelect 执行查询语句(Select),并返回查询后的结果集(requery级)
   * 如果发生异常或无数据则返回null,否则返回记录集
   * @param  sSql  Select 查询语句
   * @return ResultSet
   */
  public ResultSet DoSelect(String sSql) {
    sErrMsg = "";
    if (sSql == null || sSql.length() == 0) {
      if (bDebug)
        sErrMsg = "参数错误: SQL 语句为空";
      else
        sErrMsg =  "数据库错误";
      return null;
    }
    try {

      stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                 ResultSet.CONCUR_READ_ONLY);
      ResultSet rs = stmt.executeQuery(sSql);
      // As in the pooled version, the cursor stays on row 1, and an empty result returns null.
      if (!rs.next()) {
        if (bDebug)
          sErrMsg =  "查询错误:返回的结果集为空";
        else
          sErrMsg =  "数据库错误:无数据";
        return null;
      }
      return rs;
    }
    catch (Exception e) {
      if (bDebug)
        sErrMsg =  "查询语句执行出错:" + e.getMessage();
      else
        sErrMsg =  "数据库错误";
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
        // Failures in executeUpdate are passed to the outer handler, so the method returns -1
        // with a message.
        rs = stmt.executeUpdate(sSql);
        // An update count of 0 is still returned to the caller, but it is flagged in sErrMsg.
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
        stmt.close();
      }

      return rs;
    }
    catch (Exception e)
    {
      if (bDebug)
        sErrMsg =  "更新语句执行出错:" + e.getMessage();
      else
        sErrMsg = "数据库错误";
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
      // Counts by jumping to the last row and then returning to the saved row. For example, from
      // row 2 of 7 it returns 7 and leaves the cursor on row 2. Any failure is silent and yields
      // 0.
      int CurrentRow = rs.getRow(); //保存当前行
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
   *  开始数据库事务
   * @return  boolean    成功失败
   */
  public boolean startTrans() {
    try {
      // Auto-commit is switched off only if it is on, so repeated calls are harmless.
      if (con.getAutoCommit()) {
        con.setAutoCommit(false);
      }
      return true;
    }
    catch (Exception e) {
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
      con.setAutoCommit(true);
      return true;
    }
    catch (Exception e) {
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
        catch (Exception e) {}
      }
      // An unfinished transaction is rolled back before closing. All exceptions here are
      // swallowed, so close itself never throws.
      if (!con.getAutoCommit()) {
        try {
          con.rollback(); //滚回事务
          con.setAutoCommit(true);
        }
        catch (Exception e) {}
      }
      con.close();
    }
    catch (Exception e) {}
    stmt = null;
    con = null;
    bClosed = true;
  }

  /**
   * 在垃圾回收前执行。释放连接。
   */
  @Override
  protected void finalize() {
    // Avoids a second close when close has already run.
    if (!bClosed) {
      close();
    }
    try {
      super.finalize();
    }
    catch (Throwable e) {}
  }


}
