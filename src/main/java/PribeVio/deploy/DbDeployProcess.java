package PribeVio.deploy;

/**
 * <p>Title: 复制进程设置类 </p>
 * <p>Description: 主要用于完成内容的处理过程提交 </p>
 */

public class DbDeployProcess {
  /**
   * One queued row of dbdep_execution joined with its content title. ListAllProcess fills ID,
   * Title, Operation and SiteID, but leaves ContentID unset.
   */
  public int ID;
  public int ContentID;
  public String Title;
  public String Operation;
  public int SiteID;
}
