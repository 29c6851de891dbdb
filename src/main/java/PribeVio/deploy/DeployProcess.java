/*
 * Holds the fields of one server deployment entry: source and target, method, server login
 * details, operation, status, time and site.
 */
package PribeVio.deploy;

import java.util.Date;

/**
 * <p>Description: 服务器部署任务信息类 </p>
 */

public class DeployProcess {
  public int ID;
  public String Source;
  public String Target;
  public String SourceType;
  public String Method;
  public String Server;
  public int Port;
  public String Username;
  public String Password;
  public String Operation;
  public int Status;
  public Date OperTime;
  public int SiteID;
}
