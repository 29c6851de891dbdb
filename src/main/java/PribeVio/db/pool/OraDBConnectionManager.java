/*
 * Manages one process-wide Oracle connection cache. The first getInstance call builds an
 * OracleDataSource from the CONFIG resource bundle, turns on implicit caching under a fixed cache
 * name, and registers that cache with the Oracle cache manager, sized by Config.PoolSize. All
 * state is static, so every caller shares the same data source, cache manager and recorded
 * maximum. getConnection hands out cached connections after a one-query liveness probe, while the
 * size and property methods query or reconfigure the same named cache through the manager.
 */
package PribeVio.db.pool;

import PribeVio.tools.Config;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

public class OraDBConnectionManager {
	/**
	 * The data source and every manager call refer to the cache by this name, so the two uses must
	 * stay identical.
	 */
	private final static String CACHE_NAME = "SinoWCMSDBCache";
	
	private static OraDBConnectionManager thisInstance = null;
	
	private static OracleConnectionCacheManager connMgr = null;
	private static OracleDataSource ods = null;
	
	/**
	 * Mirrors the cache's MaxLimit. The initial 15 is overwritten with Config.PoolSize while the
	 * first instance is built, and later by setCacheProperties.
	 */
	private static int MAX_LIMIT = 15;

	// 私有构造函数
	private OraDBConnectionManager() throws Exception {
		// ods is static, so a later construction would reuse the existing cache rather than
		// register the same name a second time.
		if (ods == null)
			initializeConnectionCache();
	}
	
	/**
	 * 单例方法
	 * 
	 * @return
	 * @throws Exception
	 */
	public static synchronized OraDBConnectionManager getInstance() throws Exception {
		// Synchronized so that two first callers cannot both build the cache. If construction
		// throws, thisInstance stays null and the next call tries again.
		if (thisInstance == null)
			thisInstance = new OraDBConnectionManager();
		return thisInstance;
	}

	/**
	 * 初始化连接池缓存
	 * 
	 * @throws Exception
	 */
	private void initializeConnectionCache() throws Exception {
		if (ods == null) {
			try {// 首先初始化连接池数据源
					// The data source must exist with caching enabled before createCache is handed
					// it.
					initializeConnectionCacheDataSrc();
					
					// 实例化连接池管理器
					connMgr = OracleConnectionCacheManager.getConnectionCacheManagerInstance();
	
					// 创建连接池缓存
					// Set the properties of the connection cache
					Properties properties = new Properties();
					// With MinLimit and InitialLimit at 0, the cache opens physical connections
					// only on demand, up to MaxLimit. For example, a PoolSize of 20 allows at most
					// 20 at once.
					properties.setProperty("MinLimit", "0");
					
					properties.setProperty("MaxLimit",
							new StringBuilder().append(Config.PoolSize).toString());
					MAX_LIMIT = Config.PoolSize;
					properties.setProperty("InitialLimit", "0");
	
					connMgr.createCache(CACHE_NAME, ods, properties);
			} catch (SQLException ex) {
				throw new Exception(new StringBuilder().append("SQL Error while Instantiating Connection Cache : \n")
						.append(ex.toString()).toString());
			} catch (Exception ex) {
				throw new Exception(new StringBuilder().append("Exception : \n")
						.append(ex.toString()).toString());
			}
		}
	}

	/**
	 * 返回缓存中获得的原始物理连接的数目
	 * 
	 * @return
	 * @throws Exception
	 */
	public int getActiveSize() throws Exception {
		int activeSize = 0;
		
		try {
			activeSize = connMgr.getNumberOfActiveConnections(CACHE_NAME);
			return activeSize;
		} catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			throw new Exception("SQL Error while getting the no of active "
					+ " connections");
		}
	}

	/**
	 * 得到连接池缓存的大小
	 * 
	 * @return
	 * @throws Exception
	 */
	public int getCacheSize() throws Exception {
		// Total physical connections held by the cache: for example, 3 handed out plus 2 idle
		// gives 5.
		return connMgr.getNumberOfActiveConnections(CACHE_NAME)
				+ connMgr.getNumberOfAvailableConnections(CACHE_NAME);
	}

	/**
	 * 取得可用的连接数
	 * 
	 * @return
	 * @throws Exception
	 */
	public int getAvailableConnections() throws Exception {
		return connMgr.getNumberOfAvailableConnections(CACHE_NAME);
	}

	/**
	 * 返回ods
	 * 
	 * @return
	 */
	public OracleDataSource getDataSource() {
		return ods;
	}

	public int getCacheMaxLimit() {
		return MAX_LIMIT;
		
		
	}

	/**
	 * 设置有关连接池的属性
	 * 
	 * @param properties
	 */
	public void setCacheProperties(Properties properties) throws SQLException {
		// The cache is reinitialized first. If MaxLimit is then absent or blank, MAX_LIMIT keeps
		// its old value. A non-numeric value throws NumberFormatException after the cache has
		// already changed.
		connMgr.reinitializeCache(CACHE_NAME, properties);
		
		String maxLimit = properties.getProperty("MaxLimit");
		if (maxLimit != null && maxLimit.trim().length() > 0) {
			MAX_LIMIT = new Integer(maxLimit);
		}
	}

	/**
	 * 取得有关连接池的属性
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Properties getCacheProperties() throws SQLException {
		return ods.getConnectionCacheProperties();
	}

	/**
	 * 关闭连接缓存
	 * 
	 * @throws SQLException
	 */
	public void closeConnCache() throws SQLException {
		// Neither ods nor thisInstance is cleared, so getInstance keeps returning this manager
		// after the close.
		if (ods != null) {
			ods.close();
		}
	}

	/**
	 * 初始化连接的数据源，创建ODS
	 * 
	 * @throws Exception
	 */
	private void initializeConnectionCacheDataSrc() throws Exception {
		try {
			ods = new OracleDataSource();// 初始化OracleDataSource对象
			configureDataSource();
			// 启用缓存
			ods.setConnectionCachingEnabled(true);
			ods.setConnectionCacheName(CACHE_NAME);

		} catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
			throw new Exception(new StringBuilder().append("SQL Errors = ").append(sqlEx.toString()).toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(new StringBuilder().append("Generic Errors = ").append(ex.toString()).toString());
		}
	}

	/**
	 * 对连接字符串的处理
	 */
	private void configureDataSource() {
		String sURL;
		String sUser;
		String sPassword;
		try {
			// Any failure here, such as a missing bundle or key, is only printed. That leaves ods
			// without a URL or credentials, and the error surfaces when the cache or a connection
			// is first used.
			ResourceBundle rb = ResourceBundle.getBundle("CONFIG");
			
			sURL = rb.getString("URL");
			sUser = rb.getString("user");
			sPassword = rb.getString("password");

			ods.setNetworkProtocol("tcp");
			ods.setURL(sURL);
			ods.setUser(sUser);
			ods.setPassword(sPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 建立数据库连接，可以手工关闭
	 * 
	 * @return
	 * @throws SQLException
	 */
	public synchronized Connection getConnection() throws SQLException {
		// A null result is taken to mean the cache has reached MaxLimit.
		Connection conn = ods.getConnection();
		
		if (conn==null) {
			throw new SQLException("连接池超出最大连接数！");
		} else {
			try {
				// A trivial query against Oracle's DUAL table confirms the physical link still
				// works before the connection is handed out.
				Statement stat = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = stat.executeQuery("select 1 from dual");
				rs.close();
				stat.close();
				return conn;
			} catch (Exception e) {
				// The failed connection is closed so it is not left checked out, and the caller
				// still gets a SQLException.
				conn.close();
				throw new SQLException("物理连接超时不可用。");
			}			
		}
	}

}
