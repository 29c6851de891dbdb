package PribeVio.db;

import PribeVio.tools.Config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

/**
 * 该类是一个单例模式，负责构造连接池，并缓存在定义的ConnectionCache中。
 */
public class OraDBConnectionManager {

  /**
   * ConnectionCache的名字
   */
  private final static String CACHE_NAME = "SinoWCMSDBCache";

  /**
   * 唯一实例
   */
  private static OraDBConnectionManager thisInstance = null;

  /**
   * 实例化连接池管理器
   */
  private static OracleConnectionCacheManager connMgr = null;

  /**
   * 实例化 OracleDataSource
   */
  private static OracleDataSource ods = null;

  /**
   * Oracle 连接池的最大连接数
   */
  private static int MAX_LIMIT = 15; //连接池最大连接数

  /**
   * Constructor with the default datasource, defaults and initializes
   * <code>OraDBConnectionManager</code> object
   */
  private OraDBConnectionManager() throws Exception {
    // ods is static, so the data source and cache are set up once per class loader, not once per
    // instance.
    if (ods == null) {
      initializeConnectionCache();
    }

  }

  /**
   * Returns instance of this class. Note that this is a singleton class.
   * @return returns instance of the <code> OraDBConnectionManager</code>
   */
  public static synchronized OraDBConnectionManager getInstance() throws Exception {
    // The first successful call builds the shared cache. If the constructor throws, thisInstance
    // stays null and the next call tries again.
    if (thisInstance == null) {
      thisInstance = new OraDBConnectionManager();
    }
    return thisInstance;
  }

  /**
   * Initializes the Connection Cache
   * @throws java.lang.Exception
   */
  private void initializeConnectionCache() throws Exception {
    if (ods == null) {
      try {
        // The data source has to exist and be named before createCache, because the cache is
        // registered for ods.
        initializeConnectionCacheDataSrc();

        connMgr = OracleConnectionCacheManager.getConnectionCacheManagerInstance();

        Properties pConf = new Properties();
        // With MinLimit and InitialLimit at 0, no physical connection is opened when the cache is
        // created. Connections are made on first demand.
        pConf.setProperty("MinLimit", "0"); //最小连接池个数
        pConf.setProperty("MaxLimit", (new StringBuilder(String.valueOf(Config.PoolSize))).toString()); //最大连接池个数
        // MAX_LIMIT mirrors the value given to the cache, e.g. PoolSize 20 gives MaxLimit "20" and
        // getCacheMaxLimit() returns 20.
        MAX_LIMIT = Config.PoolSize;
        pConf.setProperty("InitialLimit", "0"); //初始连接池个数
        connMgr.createCache(CACHE_NAME, ods, pConf);
      }
      catch (SQLException ex) {
        // Only the message text of the original exception is carried over. The cause is not
        // chained.
        throw new Exception("SQL Error while Instantiating Connection Cache : \n" +
            ex.toString());
      }
      catch (Exception ex) {
        throw new Exception("Exception : \n" + ex.toString());
      }
    }
  }

  /**
   * Returns the number of active connections within the cache
   * @throws java.lang.Exception
   * @return Number of active connections within the cache
     */
    public int getActiveSize() throws Exception {
    int iActiveSize = 0;
    try {
      iActiveSize = connMgr.getNumberOfActiveConnections(CACHE_NAME);
    }
    catch (SQLException sqlEx) {
      sqlEx.printStackTrace();
      throw new Exception(
          "SQL Error while getting the no of active  connections");
    }
    return iActiveSize;
  }

  /**
   * Returns the number of active + available connections within the cache.
   * @throws java.lang.Exception
   * @return Number of active + available connections within the cache
   */
    public int getCacheSize() throws Exception {

    // The total is active plus idle, e.g. 3 in use and 2 idle gives 5.
    return connMgr.getNumberOfActiveConnections(CACHE_NAME) +
        connMgr.getNumberOfAvailableConnections(CACHE_NAME);

  }

  /**
   * Returns the number of available connections within the cache
   * @throws java.lang.Exception
   * @return Number of available connections within the cache
   */
  public int getAvailableConnections() throws Exception {

    return connMgr.getNumberOfAvailableConnections(CACHE_NAME);

  }

  /**
   * Returns the current OracleDataSource in use by the Connection Manager
   */
  public OracleDataSource getDataSource() {
    return ods;
  }

  public int getCacheMaxLimit() {
    return MAX_LIMIT;
  }

  /**
   * Method to set the connection cache properties once the connection cache
   * is created.
   * @param pProps java.util.Properties
   */
  public void setCacheProperties(Properties pProps) throws SQLException {
    // The cache is reinitialized first. A missing or blank MaxLimit leaves MAX_LIMIT as it was,
    // and a non-numeric one throws after the cache has already changed.
    connMgr.reinitializeCache(CACHE_NAME, pProps);
    String sMax = pProps.getProperty("MaxLimit");
    if (sMax != null && sMax.trim().length() > 0) {
      MAX_LIMIT = new Integer(sMax).intValue();
    }
  }

  /**
   * Method to fetch the cache properties
   * @return Properties object
   */
  public Properties getCacheProperties() throws SQLException {
    Properties pProps = null;
    pProps = ods.getConnectionCacheProperties();
    return pProps;
  }

  /**
   * Method to close the OracleDataSource
   * @exception SQLException is thrown if there is an issue closeing the data
   * source.
   */
  public void closeConnCache() throws SQLException {
    if (ods != null) {
      ods.close();
    }
  }

  /**
   * Method to initialize the OracleDataSource
   * @exception Exception is thrown if the data source cannot be set up.
   */
  private void initializeConnectionCacheDataSrc() throws Exception {
    try {
      ods = new OracleDataSource();
      // Errors here are only printed. Missing CONFIG keys surface later, when the first connection
      // is requested.
      configureDataSource();
      // Caching plus the cache name make ods.getConnection() draw from the cache that createCache
      // registers under CACHE_NAME.
      ods.setConnectionCachingEnabled(true);
      ods.setConnectionCacheName(CACHE_NAME);
    }
    catch (SQLException sqlEx) {
      sqlEx.printStackTrace();
      throw new Exception("SQL Errors = " + sqlEx.toString());
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new Exception("Generic Errors = " + ex.toString());
    }

  }

  /**
   * Method to configure the OracleDataSource from the CONFIG bundle.
   * Errors are printed and not rethrown.
   */
  private void configureDataSource() {
    try {
      ResourceBundle rb = ResourceBundle.getBundle("CONFIG");
      String sURL = rb.getString("URL");
      String sUser = rb.getString("user");
      String sPassword = rb.getString("password");
      ods.setNetworkProtocol("tcp");
      ods.setURL(sURL);
      ods.setUser(sUser);
      ods.setPassword(sPassword);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Gives a connection from the Connection Pool. If the connection fails
   * the validation query, the cache is refreshed and another one is fetched.
   */
  public synchronized Connection getConnection() throws SQLException {
    return getConnection(true);
  }

  private Connection getConnection(boolean retry) throws SQLException {
    // A null from the cache is reported as the pool having reached its maximum.
    Connection conn = ods.getConnection();
    if (conn == null)
      throw new SQLException("连接池超出最大连接数！");
    try {
      Statement stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
          ResultSet.CONCUR_READ_ONLY);
      // A trivial query checks that the physical connection still works before it is handed out.
      ResultSet rs = stmt.executeQuery( "select 1 from dual");
      rs.close();
      stmt.close();
      return conn;
    }
    catch (Exception e) {
      try {
        // The failed connection is closed before the refresh so it goes back to the cache and can
        // be dropped as invalid.
        conn.close();
      }
      catch (Exception ee) {}
      connMgr.refreshCache(CACHE_NAME,OracleConnectionCacheManager.REFRESH_INVALID_CONNECTIONS);
      e.printStackTrace();
      System.out.println("物理连接超时不可用，重新刷新连接池中的连接。");
      // One more connection is tried after the refresh; if that one fails too, an error is
      // reported.
      if (!retry)
        throw new SQLException("物理连接不可用: " + e.toString());
      return this.getConnection(false);
    }
  }


}
