package PribeVio.deploy;

import java.util.Date;

/**
 * <p>Title: 部署日志类 </p>
 * <p>Description: 主要用于保存部署日志信息 </p>
 */

public class DeployLog
{
     /**
      * One dbdep_log row. Edate is parsed from "yyyy-MM-dd HH:mm:ss" text.
      */
     public int ID;
     public String Edesc;
     public Date Edate;
     public int SiteID;
}
