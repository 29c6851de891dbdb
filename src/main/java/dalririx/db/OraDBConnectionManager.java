/*
 * Keeps one process-wide Oracle connection cache and hands out connections that have just passed a
 * test query. getInstance builds the single instance on its first call and returns it afterwards.
 * The constructor reads the URL, user and password from the CMSCONFIG resource bundle and wraps
 * the resulting pool data source in a cache bounded by Config.PoolSize above and 5 below; it
 * throws if any step fails. getConnection tests each connection it takes, and if the test fails it
 * closes that connection and tries one more.
 */
package dalririx.db;

import dalririx.tools.Config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;

public class OraDBConnectionManager {
    private OracleConnectionCacheImpl ocacheimpl = null; // 连接池
    private OracleConnectionPoolDataSource cpds = null; // 数据源
    private static OraDBConnectionManager thisInstance = null;

    /**
     * Construction either leaves ocacheimpl set or throws, so every instance that exists has a
     * cache for the size getters to use.
     */
    private OraDBConnectionManager() throws Exception {
        if (ocacheimpl == null)
            initializeConnectionCache();
    }

    public static OraDBConnectionManager getInstance() throws Exception {
        if (thisInstance == null)
            thisInstance = new OraDBConnectionManager();
        return thisInstance;
    }

    private void initializeConnectionCache() throws Exception {
        if (ocacheimpl == null) {
            // SQLException and NamingException are caught before the general Exception so each
            // gets its own message prefix; all three are rethrown as plain Exception.
            try {
                initializeConnectionCacheDataSrc();
                ocacheimpl = new OracleConnectionCacheImpl(cpds);
                //从配置文档中取得最大连接数
                ocacheimpl.setMaxLimit(Config.PoolSize);
                ocacheimpl.setMinLimit(5);
                
                ocacheimpl.setCacheScheme(1);
            } catch (SQLException ex) {
                throw new Exception("连接池初始化SQL错误: \n" + ex.toString());
            } catch (NamingException ex) {
                throw new Exception("连接池初始化Naming错误: \n" + ex.toString());
            } catch (Exception ex) {
                throw new Exception("连接池初始化错误 : \n" + ex.toString());
            }
        }
    }

    public int getActiveSize() {
        return ocacheimpl.getActiveSize();
    }

    public int getCacheSize() {
        return ocacheimpl.getCacheSize();

    }

    private void initializeConnectionCacheDataSrc() throws Exception {
        try {
            cpds = new OracleConnectionPoolDataSource();
            configureDataSource(cpds);
        } catch (SQLException sqlEx) {
            throw new Exception("SQL Errors = " + sqlEx.toString());
        } catch (Exception ex) {
            throw new Exception("Generic Errors = " + ex.toString());
        }
    }

    private void configureDataSource(OracleConnectionPoolDataSource ods) {
        // A missing bundle or key raises MissingResourceException, which
        // initializeConnectionCacheDataSrc wraps as a generic error.
        ResourceBundle rb = ResourceBundle.getBundle("CMSCONFIG");
        String sURL = rb.getString("URL");
        String sUser = rb.getString("user");
        String sPassword = rb.getString("password");

        ods.setNetworkProtocol("tcp");
        ods.setURL(sURL);
        ods.setUser(sUser);
        ods.setPassword(sPassword);
    }

    /**
     * Get JDBC connection from connection pool
     *
     * @return Connection
     * @throws SQLException
     *             if can not get Connection
     */
    public Connection getConnection() throws SQLException {
        return getConnection(true);
    }

    /**
     * retry caps the work at two connections in total. The public overload passes true, and the
     * recursive call passes false, so a second failure throws instead of recursing again.
     */
    private Connection getConnection(boolean retry) throws SQLException {
        Connection conn = ocacheimpl.getConnection();   
        
        // A null from the cache is reported as the pool having reached its upper limit.
        if (conn == null) {
            throw new SQLException("连接池超出最大连接数！");            
        }

        // 检查物理连接是否仍然可用，不可用则重新获取
        Statement stmt = null;
        try
		 {
        	stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
       	    // The test query reads the sysconfig table, so that table must exist and be readable
       	    // for any connection to be returned.
       	    ResultSet rs=stmt.executeQuery("select 1 from sysconfig");
       	    rs.close();
       	    stmt.close();
		   return conn;
		 }
		 catch (Exception e) {
		    System.out.println("物理连接超时不可用。dalririx.db");
		    // The failed connection is closed and one more connection is tried. If that one fails
		    // too, an error is reported.
		    try { if (stmt != null) stmt.close(); } catch (SQLException ignored) { }
		    try { conn.close(); } catch (SQLException ignored) { }
		    if (!retry) {
		        throw new SQLException("物理连接不可用: " + e.toString());
		    }
		    return this.getConnection(false);
		 }
    }

    public void closeConnCache() throws SQLException {
		if (ocacheimpl != null) {
			ocacheimpl.close();
		}
    }
    
}
