/*
 * Wraps one JDBC connection opened from the TurboData resource bundle and offers string-SQL query
 * and update calls. These report failures through return values and a stored error message instead
 * of exceptions. DoSelect and execCommand both clear the message first, then fill it with detail
 * when bDebug is set or with a generic text otherwise; getErrMsg reads it. startTrans turns
 * auto-commit off, and commitTrans or rollbackTrans end the transaction and turn it back on. close
 * rolls back uncommitted work, closes the statement and the connection, and marks the object so
 * finalize does not close it again.
 */
package dbtools.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

public class comDAL {

    private Connection con = null;

    private Statement stmt = null;

    /**
     * Chooses between detailed and generic error texts; it is private and never assigned here, so
     * the generic texts apply.
     */
    private boolean bDebug = false;

    private String sErrMsg = "";

    private boolean bClosed = false;

    private static String CONFIG = "TurboData";

    /**
     * This is static, so every instance shares it, and each constructor overwrites user and
     * password before connecting.
     */
    private static Properties sProps = new Properties();

    /**
     * Throws if a bundle key is missing, the driver class cannot be loaded or the connection
     * cannot be opened.
     */
    public comDAL() throws Exception {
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
        // Returns null in three cases (empty SQL, no rows, or an exception), and each case leaves
        // a different message in sErrMsg.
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
            // The cursor is advanced here, so a non-null result already sits on its first row.
            // Callers must read that row before calling next(), or they skip it. The statement
            // stays in stmt so that close() can close it.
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

        // Returns the update count, or -1 for empty SQL or an exception, so -1 separates failure
        // from an update that touched no rows.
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
            // An update that touches zero rows still returns 0 but leaves a message, so getErrMsg
            // can matter even on a non-negative result.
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
        // Needs a scrollable result such as the one DoSelect creates; a forward-only set throws on
        // last(), and the method then returns 0. Example: with the cursor on row 1 of 12, last()
        // makes getRow() give 12, absolute(1) restores row 1, and the result is 12.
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
            // The setting changes only when auto-commit is on, so calling this twice keeps the
            // same open transaction.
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
            // Auto-commit is turned back on only after a successful commit; if commit throws, the
            // connection stays in manual mode and false is returned.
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
            // As with commit, if rollback throws, auto-commit stays off and the transaction
            // remains open.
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
            // Work begun by startTrans and never committed is rolled back before the connection
            // closes.
            if (!con.getAutoCommit()) {
                con.rollback();
                con.setAutoCommit(true);
            }
            con.close();
        } catch (Exception e) {
        }

        // These run even when closing failed. A second close then finds con null, the
        // NullPointerException is swallowed, and nothing more happens.
        stmt = null;
        con = null;
        bClosed = true;
    }

    /*******************************************************************************
     ** Name: finalize Desc: 释放对象 Return: None
     *******************************************************************************/
    protected void finalize() {
        // bClosed keeps finalize from closing a connection that a caller has already closed.
        if (bClosed == false)
            close();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

}
