/*
 * Holds one JDBC connection opened from the TurboData2 resource bundle and exposes string-SQL
 * queries, updates and manual transactions. Failures never escape these calls. They come back as
 * null or -1 results plus a message kept in sErrMsg, which each query or update clears first and
 * getErrMsg returns. startTrans disables auto-commit until commitTrans or rollbackTrans re-enables
 * it. close rolls back anything uncommitted, releases the statement and connection, and sets a
 * flag that stops finalize from repeating the work.
 */
package dbtools.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

public class comDAL2 {

    private Connection con = null;

    private Statement stmt = null;

    /**
     * Private and never assigned here, so callers always get the generic error texts rather than
     * the detailed ones.
     */
    private boolean bDebug = false;

    private String sErrMsg = "";

    private boolean bClosed = false;

    private static String CONFIG = "TurboData2";

    /**
     * Shared by all instances because it is static; each constructor rewrites user and password
     * just before connecting.
     */
    private static Properties sProps = new Properties();

    /**
     * Throws on a missing bundle key, an unloadable driver class or a failed connection.
     */
    public comDAL2() throws Exception {
        // 配置文件连接串信息
        ResourceBundle rb = ResourceBundle.getBundle(CONFIG);
        String sDriver = rb.getString("DRIVER");
        String sURL = rb.getString("URL");
        String sUser = rb.getString("user");
        String sPassword = rb.getString("password");

        sProps.setProperty("user", sUser);
        sProps.setProperty("password", sPassword);
        // 载入驱动程序
        Class.forName(sDriver);
        // 获取数据库连接
        con = DriverManager.getConnection(sURL, sProps);
    }

    public Connection getConnection() throws Exception {
        return con;
    }

    /*******************************************************************************
     ** Name: DoSelect Desc: 执行查询语句,返回结果集ResultSet
     *******************************************************************************/
    public ResultSet DoSelect(String sSql) {
        // A null result can mean empty SQL, an empty result or an exception; sErrMsg tells these
        // apart.
        sErrMsg = "";
        if (sSql == null || sSql.length() == 0) {
            if (bDebug) {
                sErrMsg = "参数错误: SQL 语句为空";
            } else {
                sErrMsg = "数据库错误";
            }
            return null;
        }
        ResultSet rs;

        try {
            // 根据查询语句创建一个 Statement 对象
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // 执行查询语句
            rs = stmt.executeQuery(sSql);
            // A non-null result is already positioned on its first row, so reading must start with
            // the current row before next(). The statement is kept in stmt so that close() can
            // release it.
            if (rs.next()) {
                return rs;
            } else {
                if (bDebug) {
                    sErrMsg = "查询错误:返回的结果集为空";
                } else {
                    sErrMsg = "数据库错误:无数据";
                }
                return null;

            }

        } catch (Exception e) {
            if (bDebug) {
                sErrMsg = "查询语句执行出错:" + e.getMessage();
            } else {
                sErrMsg = "数据库错误";
            }
            return null;
        }
    }

    /*******************************************************************************
     ** Name: execCommand Desc: 执行非查询语句(INSERT,DELETE,UPDATE)
     *******************************************************************************/
    public int execCommand(String sSql) {

        // Returns the update count, or -1 for empty SQL or any exception; 0 therefore means
        // success with no rows touched.
        sErrMsg = "";
        if (sSql == null || sSql.length() == 0) {
            if (bDebug) {
                sErrMsg = "参数错误: SQL 语句为空";
            } else {
                sErrMsg = "数据库错误";
            }
            return -1;
        }
        int rs;

        try {
            // 根据查询语句创建一个 Statement 对象
            stmt = con.createStatement();
            // 执行查询语句
            rs = stmt.executeUpdate(sSql);
            // Zero affected rows still returns 0, but a message is stored for getErrMsg.
            if (rs < 1) {
                if (bDebug) {
                    sErrMsg = "数据库更新:没有更新数据";
                } else {
                    sErrMsg = "数据库错误";
                }
            }
            stmt.close();
            return rs;
        } catch (Exception e) {
            if (bDebug) {
                sErrMsg = "更新语句执行出错:" + e.getMessage();
            } else {
                sErrMsg = "数据库错误";
            }

            return -1;
        }
    }

    /*******************************************************************************
     ** Name: getRecordCount Desc: 得到查询语句的返回记录数目
     *******************************************************************************/
    public static int getRecordCount(ResultSet rs) {
        // Works only on a scrollable result, such as DoSelect's; otherwise last() throws and 0
        // comes back. Example: on row 3 of 7, last() gives 7 and absolute(3) restores the cursor,
        // so the result is 7. From before the first row, getRow() is 0 and absolute(0) returns the
        // cursor there.
        int RecordCnt;

        if (rs == null) {
            return 0;
        }

        try {
            // 记录当前记录指针
            int CurrentRow = rs.getRow();
            // 将查询指针移到结果集底部
            rs.last();
            // 获取记录指针数
            RecordCnt = rs.getRow();
            // 将查询指针移到原始位置
            rs.absolute(CurrentRow);
        } catch (Exception e) {

            return 0;
        }

        return RecordCnt;
    }

    /*******************************************************************************
     ** Name: startTrans Desc: 开始一个数据库事务。如果有多个事务请加锁 Return: true:事务开始成功 false:事务开始失败
     *******************************************************************************/
    public boolean startTrans() {
        try {
            // Repeated calls leave an already open transaction as it is.
            if (con.getAutoCommit())
                con.setAutoCommit(false);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /*******************************************************************************
     ** Name: commitTrans Desc: 提交当前数据库的更新。 Return: true:提交成功 false:提交失败
     *******************************************************************************/
    public boolean commitTrans() {
        try {
            // If commit throws, auto-commit is not restored and false is returned, so the
            // transaction stays open.
            con.commit();
            con.setAutoCommit(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /*******************************************************************************
     ** Name: rollbackTrans Desc: 回滚当前数据库的更新。 Return: true:回滚成功 false:回滚失败
     *******************************************************************************/
    public boolean rollbackTrans() {
        try {
            // A failed rollback likewise leaves auto-commit off and returns false.
            con.rollback();
            con.setAutoCommit(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /*******************************************************************************
     ** Name: getErrMsg Desc: 取得错误信息。 Return: 错误信息
     *******************************************************************************/
    public String getErrMsg() {
        return sErrMsg;
    }

    /*******************************************************************************
     ** Name: close Desc: 销毁当前Connection Return: None
     *******************************************************************************/
    public void close() {
        try {
            if (stmt != null)
                stmt.close();
            // Pending changes from startTrans are discarded before the connection is closed.
            if (!con.getAutoCommit()) {
                con.rollback();
                con.setAutoCommit(true);
            }
            con.close();
        } catch (Exception e) {
        }

        // Reached even when closing threw, so calling close again only hits a swallowed
        // NullPointerException.
        stmt = null;
        con = null;
        bClosed = true;
    }

    /*******************************************************************************
     ** Name: finalize Desc: 释放对象 Return: None
     *******************************************************************************/
    protected void finalize() {
        // Only objects that were never closed explicitly are closed here.
        if (bClosed == false)
            close();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

}
