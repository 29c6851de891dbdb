/*
 * Lazily creates one holder of the JDBC settings taken from the CONFIG resource bundle, loading
 * the driver class once; every getConnection call then opens a new DriverManager connection with
 * those settings.
 */
package PribeVio.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * 单例，按CONFIG中的DRIVER、URL、user、password取得数据库连接
 */
public class ConnectionManager {

  /**
   * 唯一实例
   */
  private static ConnectionManager thisInstance = null;

  /**
   * Holds the user and password passed with every connection request.
   */
  private String sURL;
  private Properties props = new Properties();

  private ConnectionManager() throws Exception {
    ResourceBundle rb = ResourceBundle.getBundle("CONFIG");
    Class.forName(rb.getString("DRIVER"));
    sURL = rb.getString("URL");
    props.setProperty("user", rb.getString("user"));
    props.setProperty("password", rb.getString("password"));
  }

  /**
   * Synchronized so concurrent first calls build only one instance; if the constructor throws, the
   * field stays null and the next call tries again.
   */
  public static synchronized ConnectionManager getInstance() throws Exception {
    if (thisInstance == null) {
      thisInstance = new ConnectionManager();
    }
    return thisInstance;
  }

  /**
   * 取得一个新连接，由调用者关闭
   */
  public Connection getConnection() throws Exception {
    return DriverManager.getConnection(sURL, props);
  }
}
