/*
 * Keeps one process-wide Oracle connection cache and hands out connections that have passed a
 * probe query. getInstance creates the single manager on its first call. The constructor builds a
 * pool data source from the TurboData resource bundle and wraps it in a cache with a maximum of
 * Config.PoolSize connections and a minimum of five. getConnection takes a cached connection and
 * probes it; if the probe fails it closes that connection and tries again with one fewer attempt
 * left. closeConnCache shuts the cache down.
 */
package dbtools.db;

import dbtools.tools.Config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;

public class OraDBConnectionManager {
   
  private OracleConnectionCacheImpl   ocacheimpl =  null; 
  private  OracleConnectionPoolDataSource  cpds =  null;
  /**
   * Created by getInstance on its first call and returned to every later caller.
   */
  private static OraDBConnectionManager thisInstance = null;

private OraDBConnectionManager() throws Exception {
    if (ocacheimpl == null) initializeConnectionCache();
}

public static OraDBConnectionManager getInstance()  throws Exception
    {
        if (thisInstance == null)
            thisInstance = new OraDBConnectionManager();
        return thisInstance;
    }


/**
 * Every failure, including the one already wrapped by the data source setup, is rethrown as a
 * plain Exception whose text names the failure type. A wrapped exception lands in the generic
 * branch, so its message carries both prefixes.
 */
private void   initializeConnectionCache()  throws Exception  {
      if (ocacheimpl == null) {
      try {
      initializeConnectionCacheDataSrc();  //初始化连接池的数据源
      ocacheimpl =  new OracleConnectionCacheImpl(cpds);
      ocacheimpl.setMaxLimit(Config.PoolSize);
      ocacheimpl.setMinLimit(5);
      ocacheimpl.setCacheScheme(1);
    }  catch (SQLException ex) {
         throw new Exception("连接池初始化SQL错误: \n" + ex.toString()); 
     }  catch (NamingException ex) {
         throw new Exception("连接池初始化Naming错误: \n" + ex.toString()); 
     }  catch (Exception ex) {
         throw new Exception("连接池初始化错误 : \n" + ex.toString()); 
     } 
   }
}

public int  getActiveSize()   {
    return  ocacheimpl.getActiveSize();
}   

public int  getCacheSize()   {
    return   ocacheimpl.getCacheSize();
}    
     
private void initializeConnectionCacheDataSrc()  throws Exception  {
     try  {
         cpds  = new OracleConnectionPoolDataSource();
         configureDataSource(cpds);
     }  catch (SQLException sqlEx)  {
         throw new Exception("SQL Errors = "+ sqlEx.toString()); }
     catch (Exception ex) {
         throw new Exception("Generic Errors = "+ ex.toString()); } 
     }
    
    private void configureDataSource( OracleConnectionPoolDataSource ods) {
        // Reads URL, user and password from the TurboData bundle. A missing key throws
        // MissingResourceException, which the caller's generic catch wraps.
        ResourceBundle rb = ResourceBundle.getBundle("TurboData");
        String sURL = rb.getString("URL");
        String sUser = rb.getString("user");        
        String sPassword =rb.getString("password");   
        ods.setNetworkProtocol("tcp");
        ods.setURL(sURL);
        ods.setUser(sUser);
        ods.setPassword(sPassword);
    }
    
     public Connection  getConnection() throws SQLException {
        return getConnection(Config.PoolSize);
    }

     /**
      * The recursion is bounded by attemptsLeft. With Config.PoolSize of 10, at most ten
      * connections are taken and probed before the last failure is rethrown as an SQLException.
      */
     private Connection  getConnection(int attemptsLeft) throws SQLException {
        Connection conn = ocacheimpl.getConnection();
        // A null from the cache is treated as the pool being full and fails at once, without any
        // retry.
        if (conn == null) throw new SQLException("连接池超出最大连接数！");
        // 校验连接是否可用，不可用则重新获取
        Statement stmt = null;
        try {
        stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        // Probe query that needs a table named book; if the table is missing every probe fails,
        // and the retry below gives up after as many attempts as the pool size.
        ResultSet rs = stmt.executeQuery("select 1 from book");    
        rs.close();
        stmt.close();
        }
        catch (Exception e) {
          // Any probe failure closes the failed connection and asks for another one, up to the
          // pool size in attempts.
          try { if (stmt != null) stmt.close(); } catch (SQLException ignore) { }
          try { conn.close(); } catch (SQLException ignore) { }
          // A count of 1 or less ends the retries, so a starting value of 0 still allows exactly
          // one attempt.
          if (attemptsLeft <= 1) throw new SQLException("Connection check failed: " + e.toString());
          return  getConnection(attemptsLeft - 1);   
        }
        return conn;
    }
    
    
    /**
     * Only the cache is closed; the singleton and its cache field stay in place.
     */
    public void closeConnCache()  throws SQLException {
        if (ocacheimpl != null)
            ocacheimpl.close();
    }
  
}
