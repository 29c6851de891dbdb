/*
 * Loads a set of site-wide settings once from the "CONFIG" resource bundle into public static
 * fields, and offers static helpers that read them. The helpers do date arithmetic and formatting,
 * build SQL literal text, and parse "/siteN/..." paths into site ids, names and URLs, loading Site
 * records as needed. Database helpers open a comDAL, run one query and close it. Other helpers
 * escape HTML into JavaScript, strip tags, map request URIs under SiteDirectory, and convert
 * between percent-escaped and plain text. The static block runs before any member is first used,
 * and URIMap may rewrite the shared SiteDirectory value.
 */
package PribeVio.tools;

import PribeVio.cache.CacheOperation;
import PribeVio.channel.ChannelManager;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.db.comDAL;

import java.io.File;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//读取配置文件类
public class Config {
   /**
    * 调试模式
    */
   public        static String Debug;
   /**
    * 系统管理员email
    */
   public        static String MasterEmail; 
   /**
    * 自动相对路径
    */
   public        static String AutoRelative;
   /**
    * 默认扩展名
    */
   public        static String DefaultExt;
   /**
    * 系统图库目录
    */
   public        static String ImageLibrary;
   /**
    * 上传目录
    */
   public        static String UploadFile;
   /**
    * 站点根目录
    */
   public        static String SiteDirectory;
   /**
    * 是否自动水印
    */
   public        static String WaterMark;
   /**
    * 工作目录
    */
   public        static String WorkDirectory;
   /**
    * 临时目录
    */
   public        static String TempPath;
   
   
   /**
    * 授权号码
    */
   public        static String Licence;   
   /**
    * 客户名称
    */
   public        static String Customer; 
   
   /**
    * 网页编码
    */
   public        static String Charset; 
   /**
    * 是否自动发布
    */
   public        static String AutoPublish; 
   
   /**
    * 是否自动同步文件
    */
   public        static String AutoDeploy;      
   /**
    * 最大线程数
    */
   public        static int           MaxThread; 
   
   
   /**
    * 线程池大小
    */
   public        static int           PoolSize; 
   

   /**
    * 授权方式
    */
   public        static String AUTHMETHOD; 
   
   /**
    * PROXY
    */
   public        static String ProxyServer; 
   
   /**
    * PROXY
    */
   public        static String ProxyPort; 
   
   public        static String ProxyUserName; 
   
   public        static String ProxyPassword; 
   /**
    * 驱动类型
    */
   public        static String          DRIVER; 
   
   
   /**
    * 自动发布时间
    */
   public        static int           PublishTimer; 
   
   
   /**
    * 缓存域名
    */
   public        static String          SiteCache;
   
   public        static String          PASSMETHOD; 
   
   
   public        static String          OtherAppRoot;
   
   public        static String          UseCache; 
   
   public        static String ValidationCode;
   
   
   /**
    * 初始化属性值
    */
   static {   
     // All keys load inside one try block. If a key is missing or a numeric value does not parse,
     // loading stops at that key: later fields keep their defaults (null or 0), and the class
     // still initializes because the exception is only printed.
     try {
         // ResourceBundle looks up a bundle named CONFIG on the classpath for the default locale,
         // typically CONFIG.properties. getString throws MissingResourceException for an absent
         // key.
         ResourceBundle rb = ResourceBundle.getBundle("CONFIG"); //读取资源文件
         Debug                = rb.getString("DEBUG");
         MasterEmail          = rb.getString("MasterEmail");
         AutoRelative         = rb.getString("AutoRelative");
         DefaultExt           = rb.getString("DefaultExt");
         
         DRIVER               = rb.getString("DRIVER"); 
         // Integer.parseInt throws NumberFormatException for empty or non-numeric text, which
         // skips every assignment after this one.
         PublishTimer         = Integer.parseInt(rb.getString("PublishTimer"));
         ImageLibrary         = rb.getString("ImageLibrary");
         UploadFile           = rb.getString("UploadFile");
         AutoPublish          = rb.getString("AutoPublish");
         AutoDeploy           = rb.getString("AutoDeploy");
         SiteDirectory        = rb.getString("SiteDirectory");
         WaterMark            = rb.getString("WaterMark");
         WorkDirectory        = rb.getString("WorkDirectory");
         TempPath             = rb.getString("TempPath");
         Licence              = rb.getString("LICENCE");
         Customer             = rb.getString("Customer");
         Charset              = rb.getString("CHARSET"); 
         // MaxThread and PoolSize must be plain decimal integers in the bundle, for the same
         // reason as PublishTimer.
         MaxThread            = Integer.parseInt(rb.getString("MaxThread"));
         PoolSize             = Integer.parseInt(rb.getString("PoolSize"));       
         AUTHMETHOD           = rb.getString("AUTHMETHOD");   
         
         //服务器代理
         ProxyServer          = rb.getString("ProxyServer");
         
         ProxyPort          = rb.getString("ProxyPort");
         ProxyUserName          = rb.getString("ProxyUserName");
         ProxyPassword          = rb.getString("ProxyPassword");

         SiteCache            = rb.getString("SiteCache");
         PASSMETHOD           = rb.getString("PASSMETHOD");         
         OtherAppRoot         = rb.getString("SMTPHost");                  
         UseCache             = rb.getString("UseCache");
         ValidationCode           = rb.getString("ValidationCode");
     } catch ( Exception e ) {
        // Failures are only printed, so callers must be ready for null string settings and zero
        // integer settings.
        e.printStackTrace();
     }
   }
   
   /**
    * 计算日期间隔s秒的时间
    * $dtBegin 起始时间
    * $s 时间间隔 s 秒 
    */
   public static Date DateAdd(Date dtBegin,int s) throws Exception {
     // The date is loaded into a calendar in the default time zone and shifted by s seconds.
     // Calendar.add carries into larger fields, so 23:59:30 plus 45 gives 00:00:15 on the next
     // day, and a negative s moves backwards.
     Date dBefore     = dtBegin;
     GregorianCalendar gc = (GregorianCalendar)Calendar.getInstance(); 
     gc.setTime(dBefore);
     gc.add(Calendar.SECOND,s);      
     dBefore = gc.getTime();  
     return dBefore;
   }
   
   /**
    * 计算日期间隔
    * $dtBegin 起始时间
    * $num 时间间隔
    * $flag 计算对象，s=second, m=minute,h=hour,y=year,d=day,M=month,w=week
    */
   public static Date DateAdd(String flag,int num,Date dtBegin) throws Exception {
     Date dBefore     = dtBegin;
     GregorianCalendar gc = (GregorianCalendar)Calendar.getInstance(); 
     gc.setTime(dBefore); 
     // Seconds are the default, so any flag not listed below, such as "x", is applied as seconds.
     // The flags are case-sensitive: "m" is minutes and "M" is months. A null flag throws
     // NullPointerException at the first equals call.
     int field = Calendar.SECOND;
     if (flag.equals("s")) field = Calendar.SECOND;
     if (flag.equals("m")) field = Calendar.MINUTE;
     // With add, Calendar.HOUR shifts by whole hours just as HOUR_OF_DAY would. "d" uses
     // DAY_OF_YEAR, and add still rolls over into the next year.
     if (flag.equals("h")) field = Calendar.HOUR;
     if (flag.equals("d")) field = Calendar.DAY_OF_YEAR;
     if (flag.equals("M")) field = Calendar.MONTH;
     if (flag.equals("w")) field = Calendar.WEEK_OF_YEAR;
     if (flag.equals("y")) field = Calendar.YEAR;
     gc.add(field,num);      
     dBefore = gc.getTime();  
     return dBefore;
   }   
   
   /**
    * 计算时间间隔 单位秒
    */
   public static long DateDiff(Date dtBegin,Date dtEnd)throws Exception
   {
     // The result is positive when dtBegin is later than dtEnd. Dividing by 1000 truncates toward
     // zero, so 2500 ms gives 2 and -2500 ms gives -2.
     long diff = dtBegin.getTime() - dtEnd.getTime();
     return diff/1000;
   }
   
   /**
    * 获得格式化日期字符串
    */   
   public static String GetDateString(Date FieldValue) throws Exception {
        // Builds "yyyy-MM-dd HH:mm:ss" by hand in the default time zone. Each part below 10 gets a
        // leading zero. The year is written unpadded.
        String sDate = "";
        Calendar cNow = Calendar.getInstance();
        Date aFieldValue = FieldValue;
        cNow.setTime(aFieldValue);
		sDate = sDate + cNow.get(Calendar.YEAR) + "-";
		// Calendar.MONTH is zero-based, so 1 is added first: a month index of 2 is written as
		// "03".
		if (1+cNow.get(Calendar.MONTH) < 10)  
		     sDate = sDate + "0"+(1+cNow.get(Calendar.MONTH)) + "-";	
		else
             sDate = sDate + (1+cNow.get(Calendar.MONTH)) + "-";		
        if (cNow.get(Calendar.DAY_OF_MONTH) < 10)  
             sDate = sDate + "0"+cNow.get(Calendar.DAY_OF_MONTH);
        else
             sDate = sDate + cNow.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY runs from 0 to 23, so the time is in 24-hour form and fits the hh24 mask
        // used in GetFieldString2.
        if (cNow.get(Calendar.HOUR_OF_DAY) < 10)  
             sDate = sDate + " 0"+cNow.get(Calendar.HOUR_OF_DAY);
        else
             sDate = sDate + " " +cNow.get(Calendar.HOUR_OF_DAY);
        if (cNow.get(Calendar.MINUTE) < 10)  
             sDate = sDate + ":0"+cNow.get(Calendar.MINUTE);
        else
             sDate = sDate + ":"+cNow.get(Calendar.MINUTE);
        if (cNow.get(Calendar.SECOND) < 10)  
             sDate = sDate + ":0"+cNow.get(Calendar.SECOND);
        else
             sDate = sDate + ":"+cNow.get(Calendar.SECOND);     
        return sDate;
   }
   
   /**
    * 获得格式化日期字符串
    */   
   public static String GetDateString2(Date FieldValue) throws Exception {
        // Same fields as GetDateString, but only the date, with no separators. The result has the
        // form yyyyMMdd, eight digits for a four-digit year.
        String sDate = "";
        Calendar cNow = Calendar.getInstance();
        Date aFieldValue = FieldValue;
        cNow.setTime(aFieldValue);
		sDate = sDate + cNow.get(Calendar.YEAR);
		if (1+cNow.get(Calendar.MONTH) < 10)  
		     sDate = sDate + "0"+(1+cNow.get(Calendar.MONTH));	
		else
             sDate = sDate + (1+cNow.get(Calendar.MONTH));		
        if (cNow.get(Calendar.DAY_OF_MONTH) < 10)  
             sDate = sDate + "0"+cNow.get(Calendar.DAY_OF_MONTH);
        else
             sDate = sDate + cNow.get(Calendar.DAY_OF_MONTH);
        return sDate;
   }   
   
   
   /**
    * 获得数据库字段字符串
    */   
   public static String GetFieldString(Object FieldValue) throws Exception {
         // Turns a Java value into SQL literal text. A null becomes the empty string literal ''
         // and not SQL NULL. Any type not handled below, such as Integer, also yields an empty
         // result.
         String retStr = "";
         if (FieldValue == null)
         {
         	retStr = "''";
         } else if (FieldValue.getClass().toString().equals("class java.lang.String"))
         {
         	String aFieldValue = (String)FieldValue;
         	retStr = "'" + aFieldValue.replaceAll("'","''") + "'";
         }else if (FieldValue instanceof Date)
         {
         	String sDate = "";
			Calendar cNow = Calendar.getInstance();
        	Date aFieldValue = (Date)FieldValue;
            cNow.setTime(aFieldValue);
			sDate = sDate + cNow.get(Calendar.YEAR) + "-";
			if (1+cNow.get(Calendar.MONTH) < 10)  
			      sDate = sDate + "0"+(1+cNow.get(Calendar.MONTH)) + "-";	
			else
             	  sDate = sDate + (1+cNow.get(Calendar.MONTH)) + "-";		
        	if (cNow.get(Calendar.DAY_OF_MONTH) < 10)  
             	  sDate = sDate + "0"+cNow.get(Calendar.DAY_OF_MONTH);
            else
             	   sDate = sDate + cNow.get(Calendar.DAY_OF_MONTH);
        	if (cNow.get(Calendar.HOUR_OF_DAY) < 10)  
             	   sDate = sDate + " 0"+cNow.get(Calendar.HOUR_OF_DAY);
        	else
             	   sDate = sDate + " " +cNow.get(Calendar.HOUR_OF_DAY);
        	if (cNow.get(Calendar.MINUTE) < 10)  
              	   sDate = sDate + ":0"+cNow.get(Calendar.MINUTE);
        	else
              	   sDate = sDate + ":"+cNow.get(Calendar.MINUTE);
        	if (cNow.get(Calendar.SECOND) < 10)  
    	           sDate = sDate + ":0"+cNow.get(Calendar.SECOND);
        	else
             	   sDate = sDate + ":"+cNow.get(Calendar.SECOND);
         	retStr = "'" + sDate + "'";
         }else if (FieldValue.getClass().toString().equals("class java.lang.Boolean"))
         {
         	Boolean aFieldValue = (Boolean)FieldValue;  
         	if (aFieldValue.toString().equals("true"))
            {
         	  retStr = "1";
            } else
            {
         	  retStr = "0";
            }
         }
         return retStr;
   }   


   /**
    * 获得数据库字段字符串
    *   字段类型：FieldType
    *   字段值  ：FieldValue
    *   数据库类型 ：MSSQL,Oracle,DB2,MySQL
    */   
   public static String GetFieldString2(String FieldType,Object FieldValue, String DBType) throws Exception {
         // The branch is chosen by the declared column type, matched case-insensitively, and not
         // by the value's runtime class. A value that does not match its type, such as an Integer
         // for "varchar", throws ClassCastException at the cast. FieldType is only read when
         // FieldValue is non-null.
         String retStr = "";
         if (FieldValue == null)
         {
         	retStr = "''";
         } else if (FieldType.equalsIgnoreCase("char")||FieldType.equalsIgnoreCase("nchar")||FieldType.equalsIgnoreCase("varchar")||FieldType.equalsIgnoreCase("nvarchar")||FieldType.equalsIgnoreCase("varchar2"))
         {
         	String aFieldValue = (String)FieldValue;
         	retStr = "'" + aFieldValue.replaceAll("'","''") + "'";
         }else if (FieldType.equalsIgnoreCase("datetime")||FieldType.equalsIgnoreCase("date")||FieldType.equalsIgnoreCase("timestamp"))
         {
         	String sDate = "";
			Calendar cNow = Calendar.getInstance();
        	Date aFieldValue = (Date)FieldValue;
            cNow.setTime(aFieldValue);           
			sDate = sDate + cNow.get(Calendar.YEAR) + "-";
			if (1+cNow.get(Calendar.MONTH) < 10)  
			      sDate = sDate + "0"+(1+cNow.get(Calendar.MONTH)) + "-";	
			else
             	  sDate = sDate + (1+cNow.get(Calendar.MONTH)) + "-";		
        	if (cNow.get(Calendar.DAY_OF_MONTH) < 10)  
             	  sDate = sDate + "0"+cNow.get(Calendar.DAY_OF_MONTH);
            else
             	   sDate = sDate + cNow.get(Calendar.DAY_OF_MONTH);
        	if (cNow.get(Calendar.HOUR_OF_DAY) < 10)  
             	   sDate = sDate + " 0"+cNow.get(Calendar.HOUR_OF_DAY);
        	else
             	   sDate = sDate + " " +cNow.get(Calendar.HOUR_OF_DAY);
        	if (cNow.get(Calendar.MINUTE) < 10)  
              	   sDate = sDate + ":0"+cNow.get(Calendar.MINUTE);
        	else
              	   sDate = sDate + ":"+cNow.get(Calendar.MINUTE);
        	if (cNow.get(Calendar.SECOND) < 10)  
    	           sDate = sDate + ":0"+cNow.get(Calendar.SECOND);
        	else
             	   sDate = sDate + ":"+cNow.get(Calendar.SECOND);
         	// The date syntax depends on DBType. For any DBType other than MSSQL, Oracle, DB2 or
         	// MySQL, retStr stays empty.
         	if (DBType.equalsIgnoreCase("MSSQL"))
         	{
         		retStr = "CONVERT(DATETIME,'" + sDate + "')";
         	}else if (DBType.equalsIgnoreCase("Oracle")||DBType.equalsIgnoreCase("DB2"))
         	{
         		// The mask 'yyyy-mm-dd hh24:mi:ss' matches the 24-hour text built above.
         		retStr = "TO_DATE('" + sDate + "','yyyy-mm-dd hh24:mi:ss')";
         	}else if (DBType.equalsIgnoreCase("MySQL"))
         	{
         		retStr = "'" + sDate + "'";
         	}
         }else if (FieldType.equalsIgnoreCase("Boolean"))
         {
         	Boolean aFieldValue = (Boolean)FieldValue;  
         	if (aFieldValue.toString().equals("true"))
            {
         	  retStr = "1";
            } else
            {
         	  retStr = "0";
            }         	
         } else if (FieldType.equalsIgnoreCase("int")||FieldType.equalsIgnoreCase("number")||FieldType.equalsIgnoreCase("integer"))
            {
         	  // Numeric types are written with String.valueOf and no quotes, so 42 becomes 42.
         	  retStr = String.valueOf(FieldValue);
            }else
            {
         	  // Any unlisted column type falls back to the empty string literal.
         	  retStr = "''";
            }
         return retStr;
   }      

   /**
    * 字符串处理：空值处理
    */ 
   public static String DealNull(Object FieldValue) {
   	   // A non-null argument is cast to String, so a value of any other type throws
   	   // ClassCastException.
   	   if (FieldValue ==null)
   	   return "";
   	   else
   	   return (String)FieldValue;
   }
   
   
   public static Date Now() throws Exception 
   {
     return new Date(System.currentTimeMillis());
   }
   
   public static String getGUID() throws Exception {
   	    TurboGUID myGUID = new TurboGUID();
   	    String guid = myGUID.toString();
		return guid;
   }
   
   /**
    * Removes a leading "/siteN" segment. For "/site12/news/a.html", the segment is "site12" and
    * the id is "12", so the cut is at 5+2=7, leaving "/news/a.html". The parse assumes the path
    * starts with that segment, although the check finds "/site" anywhere.
    */
   public static String getFileName(String fname) throws Exception
   {
   	   String retV = fname;
   	   if (fname.indexOf("/site")!= -1)
       {
   	        String tmp = fname.substring(1);
   	        String[] tmps = tmp.split("/");
   	        String sitename = tmps[0];
   	        String siteid = sitename.substring(4);
   	        retV = retV.substring(5+siteid.length());
   	   }   
   	   return retV;
   }
   
   public static int getSiteIDByContent(int contentid) throws Exception
   {
   	  // Returns -1 when nothing matches. The query finds the channel either through the content's
   	  // live column (columnid>0) or through the recycle bin entry's oldplace for objecttype 1, so
   	  // deleted content still resolves to its site.
   	  int retV = -1;
   	  comDAL theDAL = new comDAL();
   	  ResultSet rsTable = null;   
   	  //同时查找回收站中的内容
   	  String strSql = "select siteid from cms_channel where id = (select columnid from cms_content where id="+contentid+" and columnid>0) or id = (select oldplace from recyle where object="+contentid+" and objecttype=1)";
   	  rsTable=theDAL.DoSelect(strSql);             
      if (rsTable != null)
      {
           // siteid is read without calling next(), so a non-null result is treated as already
           // positioned on its first row.
           retV = rsTable.getInt("siteid");
           rsTable.close();
      }
      theDAL.close();	   	  
      return retV;
   }
   
   //通过栏目id获得站点id
   public static int getSiteIDByChannel(int columnid) throws Exception
   {
       int retV = -1;
   	   comDAL theDAL = new comDAL();
   	   // Returns -1 when no channel row comes back. Like getSiteIDByContent, it reads the first
   	   // row directly.
   	   ResultSet rsTable=theDAL.DoSelect("select siteid from cms_channel where id="+columnid);             
       if (rsTable != null)
       {
           retV = rsTable.getInt("siteid");
           rsTable.close();
       }   	   
       theDAL.close();	 
       return 	retV;
   }
   
   /**
    * Returns the numeric part of the first path segment shaped like "siteN" (digits only). With
    * flag 1 it returns that site's SiteUrl instead. A path with "/site" must also contain such a
    * segment: otherwise retV stays "" and substring(4) throws.
    */
   public static String getSiteFromPath(String fname,int flag) throws Exception
   {
   	   String retV = "";
   	   if (fname.indexOf("/")==-1) 
   	   {
   	   	  // Backslashes are changed to forward slashes only when the path has no forward slash at
   	   	  // all. So "C:\\web\\site3\\a.htm" becomes "C:/web/site3/a.htm", which yields "3".
   	   	  fname = fname.replaceAll("\\\\","/");   
   	   }
   	   if (fname.indexOf("/site")!=-1) //是指定目录
   	   {
   	   	   String []tmps = fname.split("/");
   	   	   for (int i=0;i<tmps.length;i++)
   	   	   {
   	   	   	   if (tmps[i].matches("site\\d+")) 
   	   	   	   {
   	   	   	   	   retV = tmps[i];
   	   	   	   	   break;
   	   	   	   }
   	   	   }
   	   	   retV = retV.substring(4);
   	   	   if (flag == 1)
   	   	   {
   	   	   	   Site objSite = new Site();
   	   	   	   objSite.Load(Integer.parseInt(retV));
   	   	       retV = objSite.SiteUrl;
   	   	       objSite = null;
   	   	   }
   	   } else 
   	   {
   	   	   // A path without "/site" returns an empty string, whatever the flag.
   	   	   return retV;
   	   }
       return retV;
   	   
   }
   
   /**
    * Parses the site id like getFileName, then loads the Site and returns its SiteUrl. If the path
    * has no "/site", it returns "" without touching the database.
    */
   public static String getSiteUrl(String fname) throws Exception
   {
   	   String retV = "";
   	   if (fname.indexOf("/site")!= -1)
       {
   	        String tmp = fname.substring(1);
   	        String[] tmps = tmp.split("/");
   	        String sitename = tmps[0];
   	        String siteid = sitename.substring(4);
        	Site objSite = new Site();
            objSite.Load(Integer.parseInt(siteid));
   	        retV = objSite.SiteUrl;            
            objSite = null;
   	   }   
   	   return retV;   	
   }
   
   /**
    * The root path "/" maps to the label "站点". A "/siteN" path becomes the site's name plus the
    * rest of the path, so "/site5/img/x.gif" becomes SiteName + "/img/x.gif".
    */
   public static String getSiteFileName(String fname) throws Exception
   {
   	   String retV = "";
   	   if (fname.equalsIgnoreCase("/"))
   	   {
   	   	   retV = "站点";
   	   } 
   	   if (fname.indexOf("/site")!= -1)
       {   
   	        String tmp = fname.substring(1);
   	        String[] tmps = tmp.split("/");
   	        String sitename = tmps[0];
   	        String siteid = sitename.substring(4);
        	Site objSite = new Site();
            objSite.Load(Integer.parseInt(siteid));
   	        retV = objSite.SiteName + fname.substring(1+sitename.length()); 
            objSite = null;
   	   }   
   	   return retV;   	
   }
   
   /**
    * Returns the number after "site" in the first segment, or -1 when "/site" is absent. A segment
    * such as "sitex" makes parseInt throw.
    */
   public static int getSiteID(String fname) throws Exception
   {
   	   int retV = -1;
   	   if (fname.indexOf("/site")!= -1)
       {
   	        String tmp = fname.substring(1);
   	        String[] tmps = tmp.split("/");
   	        String sitename = tmps[0];
   	        String siteid = sitename.substring(4);
   	        retV = Integer.parseInt(siteid);
   	   }   
   	   return retV;   	
   }
   
   /**
    * Returns only the loaded Site's SiteName, or "" when the path has no "/site" part.
    */
   public static String getSiteName(String fname) throws Exception
   {
   	   String retV = "";
   	   if (fname.indexOf("/site")!= -1)
       {
   	        String tmp = fname.substring(1);
   	        String[] tmps = tmp.split("/");
   	        String sitename = tmps[0];
   	        String siteid = sitename.substring(4);
        	Site objSite = new Site();
            objSite.Load(Integer.parseInt(siteid));
   	        retV = objSite.SiteName;            
            objSite = null;   	        
   	   }   
   	   return retV;   	   	   	
   }
   
   /**
    * Returns the latest publish or submit time of any content. The value is kept in the shared
    * cache under the key "getRecentDate", so the query runs only while no cached value exists.
    */
   public static String getRecentDate()throws Exception
   {
   	    String retV = null;
   	    //使用缓存     
   	    CacheOperation  objcache = CacheOperation.getInstance();
		retV = (String)objcache.getCacheData("getRecentDate",0L,100);
   		if (retV==null)
   		{
		   retV = "";
		   comDAL theDAL = new comDAL();
		   ResultSet rsTable=null;
		   try {
		   String strSql = "select max(publishdate) as publishdate,max(submitdate) as submitdate from cms_content";
           rsTable=theDAL.DoSelect(strSql);
           if (rsTable!=null)
           {
           	  String pd = rsTable.getString("publishdate");
           	  String sd = rsTable.getString("submitdate");
           	  // If either maximum is null (for example an empty table), the current time formatted
           	  // by GetDateString is used instead.
           	  if (pd ==null || sd ==null)
           	  {
           	  	retV = Config.GetDateString(Config.Now());
           	  } else
           	  {
           	  	retV = pd;
           	  	// The two values are compared as text. This picks the later time only while both
           	  	// use the same zero-padded year-first format.
           	  	if (pd.compareTo(sd)<0)
           	  	{
           	  		retV = sd;
           	  	}
           	  }
           	  rsTable.close();
           } else
           {
           		retV = Config.GetDateString(Config.Now());
           }
           theDAL.close();
           }catch (Exception e)
           {
           	// After a failure the DAL is closed and the exception printed. retV then holds "" or a
           	// partial value, and that value is still cached below.
           	theDAL.close();
           	e.printStackTrace();
           }
         objcache.addCacheData("getRecentDate",retV);
     }
	return retV;   	   	   	    	
   }
   
	/**
	 * 字符串中的HTML标签转化为JS，返回结果
	 * 
	 * @param String
	 *            str 待转化的HTML字符串
	 * @return String 转化后的JS字符串
	 */
	public static String Html2JS(String str) {
		// Wraps HTML in JavaScript document.writeln calls, one per line. An empty string splits
		// into one empty element and produces document.writeln("");.
		String retV = "";
		if (str.equals("")) retV = "";
		StringBuffer jsstr = new StringBuffer();
		String cstr = str;
		// 转义反斜杠
		cstr = cstr.replaceAll("\\\\", "\\\\\\\\");
		// 转义正斜杠
		cstr = cstr.replaceAll("\\/", "\\\\/");
		// 转义双引号
		cstr = cstr.replaceAll("\\\"", "\\\\\"");
		// 转义单引号
		cstr = cstr.replaceAll("\\'", "\\\\'");
		// split drops trailing empty strings, so newlines at the end of the input produce no extra
		// writeln calls. A line a"b becomes document.writeln("a\"b");.
		String[] tmpstr = cstr.split("\\n");
		for (int i = 0; i < (tmpstr.length); i++) {
			jsstr.append("document.writeln(\"" + tmpstr[i] + "\");\n");
		}
		retV = jsstr.toString();
		return retV;
	}

	/**
	 * 字符串中的HTML标签转化为JS，返回结果
	 * 
	 * @param String
	 *            str 待转化的HTML字符串
	 * @return String 转化后的JS字符串
	 */
	public static String Html2JS(String str, String obj) {
		// Produces one assignment obj.innerHTML="...". It uses the same escaping order as Html2JS,
		// so backslashes come first.
		String retV = "";
		if (str.equals("")) retV = "";
		String cstr = str;
		// 转义反斜杠
		cstr = cstr.replaceAll("\\\\", "\\\\\\\\");
		// 转义正斜杠
		cstr = cstr.replaceAll("\\/", "\\\\/");
		// 转义双引号
		cstr = cstr.replaceAll("\\\"", "\\\\\"");
		// 转义单引号
		cstr = cstr.replaceAll("\\'", "\\\\'");
		// 转义换行回车
		cstr = cstr.replaceAll("\\n", "\\\\\\\n");
		// Each newline has been replaced by a backslash followed by the newline, which is a line
		// continuation inside a JavaScript string. For obj "box" and text a, newline, b, the
		// output is box.innerHTML="a\ then a newline, then b";.
		cstr = obj + ".innerHTML=\"" + cstr + "\";";
		retV = cstr;
		return retV;
	}
	
	/**
	 * 去除HTML标签
	 * 
	 * @param msg
	 *            String
	 * @return String
	 */

	public static String NoHtml(String msg) throws Exception {
		// Strips markup and whitespace in a fixed order. Script blocks go first with their
		// content, then all tags, then entities. Spaces and any < or > are removed last, including
		// those decoded from &lt; and &gt;. For "<p>a &amp; b</p>" the result is "a&b". Any
		// exception returns msg unchanged.
		String retv = "";
		try {
			Pattern pattern = Pattern.compile("<script[^>]*?>.*?</script>",
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(msg);

			retv = matcher.replaceAll("");
			pattern = Pattern.compile("<(.[^>]*)>", Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll("");
			// Removes a line break together with the whitespace that follows it, joining indented
			// lines.
			pattern = Pattern.compile("([\\r\\n])[\\s]+",
					Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll("");
			pattern = Pattern.compile("-->", Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll("");
			pattern = Pattern.compile("<!--.*", Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll("");
			pattern = Pattern.compile("&(quot|#34);",
					Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll("\"");
			pattern = Pattern.compile("&(amp|#38);", Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll("&");
			pattern = Pattern.compile("&(lt|#60);", Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll("<");
			pattern = Pattern.compile("&(gt|#62);", Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll(">");
			pattern = Pattern.compile("&(nbsp|#160);",
					Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll("");
			// Entities are decoded only after tags are removed, so decoded angle brackets cannot
			// form new tags at that step. Numeric entities other than the ones listed are dropped.
			pattern = Pattern.compile("&#(\\d+);", Pattern.CASE_INSENSITIVE);
			retv = pattern.matcher(retv).replaceAll("");
			retv = retv.replaceAll(" ", "");
			retv = retv.replaceAll("<", "");
			retv = retv.replaceAll(">", "");
			retv = retv.replaceAll("/r", "");
			retv = retv.replaceAll("/n", "");

		} catch (Exception e) {
			retv = msg;
		}

		return retv;
	}

	/**
     *  uri 映射到SiteRoot目录
     */
	public static synchronized String URIMap(String uri) throws Exception {
		// Synchronized because it may rewrite the shared static SiteDirectory. The URI is
		// normalized first: trimmed, empty becomes "/", and a leading "/" is added if missing.
		uri = uri.trim();
		if (uri.equals("")) uri = "/";
		if (!uri.startsWith("/")) uri = "/" + uri;
		// isWithinRoot rejects URIs whose ".." segments climb above the top, so the joined path
		// stays under SiteDirectory. The check runs on the URI before the separators are
		// converted.
		if (!isWithinRoot(uri)) {
			throw new Exception("Invalid path: " + uri);
		}
		// A trailing separator is removed once and stored, so adding a URI that starts with a
		// separator does not double it. A root of "root/" with "news/a.html" gives
		// "root/news/a.html".
		if (SiteDirectory.endsWith(File.separator)) {
			SiteDirectory = SiteDirectory.substring(0, SiteDirectory.length()-1);
		}
		// 替换目录
		if (File.separator.equals("\\")) {
			// On Windows, forward slashes become backslashes so the whole path uses one separator
			// style.
			uri = uri.replaceAll("/", "\\\\");
		}
		return SiteDirectory + uri;
	}

	/**
	 * Walks the segments, split on runs of / or \. Each normal segment adds 1 to the depth, each
	 * ".." subtracts 1, and empty or "." segments are ignored. "/a/../../b" reaches depth -1 at
	 * the second "..", so it returns false. "/a/./b/.." returns true.
	 */
	private static boolean isWithinRoot(String uri) {
		int depth = 0;
		String[] parts = uri.split("[/\\\\]+");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (part.equals("..")) {
				depth--;
				if (depth < 0) return false;
			} else if (!part.equals("") && !part.equals(".")) {
				depth++;
			}
		}
		return true;
	}
	
	/**
     *  检查标题是否重复
     *  status=1: 已经存在相同
     *  status=0: 不重复 
     *  title: 文档的标题
     *  sid: 站点ID
     */
    public static int CheckDuplicateTitle(String title,int sid) throws Exception
    {
   	    // Returns 1 if any content in the site's channels already has this title, else 0.
   	    // GetFieldString quotes the title and doubles its single quotes.
   	    int retV = 0; 
        comDAL theDAL = new comDAL();   	    	
        ResultSet rsTable=null;
        String strSql = "select id from cms_content where title=" + GetFieldString(title) + " and columnid in (select id from cms_channel where siteid=" + sid+")";
        // The full SQL text is printed to standard output on every call.
        System.out.println(strSql);
        rsTable=theDAL.DoSelect(strSql);
        if (rsTable!=null)
        {
           retV = 1;
  	       rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    
    /**
     *  检查标题是否重复
     *  status=1: 已经存在相同
     *  status=0: 不重复 
     *  title: 文档的标题
     *  flag=0: 站点ID sid 传入的是站点ID sid：站点ID
     *  flag=1: 栏目ID sid 传入的是栏目ID sid：栏目ID
     *  flag=2: 所有子栏目 sid 传入的是栏目ID ids：子栏目ID
     */    
    public static int CheckDuplicateTitle(String title,int sid,int flag) throws Exception
    {
    	// Same result codes as the two-argument form. flag chooses the scope: 0 is the whole site,
    	// 1 is one column, and 2 is a column with its sub-columns. For any other flag the query
    	// string stays empty.
    	int retV = 0; 
        comDAL theDAL = new comDAL();   
		
		String strSql = "";
		if (flag ==0)
		{
		  strSql = "select id from cms_content where title=" + GetFieldString(title) + " and columnid in (select id from cms_channel where siteid=" + sid+")";
		}else
		if (flag ==1)
		{
		  strSql = "select id from cms_content where title=" + GetFieldString(title) + " and columnid="+ sid;
		}else	
		if (flag ==2)
		{   
			//如果是栏目id则标识该栏目下所有cms_content中所有内容
			ChannelManager objCM = new ChannelManager();
			String ids = "";
			// The sub-column ids are appended directly after sid. So getChannelIDS must return
			// either nothing or text starting with a comma, such as ",7,9", to form a valid list
			// like "4,7,9".
			ids = sid + objCM.getChannelIDS(sid);
			strSql = "select id from cms_content where title=" + GetFieldString(title) + " and columnid in ("+ ids+")";
		}						
        ResultSet rsTable=theDAL.DoSelect(strSql);
        if (rsTable!=null)
        {
           retV = 1;
  	       rsTable.close();
        }
        theDAL.close();
        return retV;
    }   
    
    
	/**
	 * 获得站点id得的出所有标题相同的内容，用于重复检测
	 */
	public static Vector GetDuplicate(String title, int sid) throws Exception {
		// Collects every content row in the site whose title matches, joined with its channel. An
		// empty Vector means no duplicates.
		Vector vc = new Vector();
		comDAL theDAL = new comDAL();
		ResultSet rsTable = null;
		String strSql = "select cms_content.*,cms_channel.name from cms_content,cms_channel where cms_content.title="
				+ GetFieldString(title)
				+ " and cms_content.columnid in (select id from cms_channel where siteid="
				+ sid + ") and cms_channel.id=cms_content.columnid";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			// do-while is used because the first row is already current when DoSelect returns, so
			// a plain while(next()) would skip it.
			do {
				Content objContent = new Content();
				objContent.ID = rsTable.getInt("id");
				objContent.Title = Config.DealNull(rsTable.getString("title"));
				objContent.Author = Config.DealNull(rsTable
						.getString("author"));
				objContent.Url = Config.DealNull(rsTable.getString("url"));
				// Keyword holds the channel's name from the join, not the content's own keywords.
				objContent.Keyword = Config.DealNull(rsTable.getString("Name"));				
				// publishdate must be text in "yyyy-MM-dd HH:mm:ss". A null or differently
				// formatted value makes the parse throw, which ends the whole call.
				objContent.PublishDate = (new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss")).parse(rsTable
						.getString("publishdate"));
				vc.addElement(objContent);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vc;
	}            
	
    /**
     * Characters in the range 0–255 are copied unchanged. Every other character is encoded as
     * UTF-8, and each byte is written as %XX in uppercase hex. So U+0100 becomes "%C4%80".
     */
    public static String GBK2Unicode(String s)  
    {  
        StringBuffer sb = new StringBuffer();  
   
        for(int i=0; i<s.length(); i++)  
        {  
            char c = s.charAt(i);  

            if(c < 0 || c > 255)  
            {  
                byte[] b ;
                 
                try  
                {   
                	   b = Character.toString(c).getBytes("utf-8");   
                }  
                catch(Exception ex)  
                {
                    System.out.println(ex);  
                     b = new byte[0];  
                }  
                  
                // Bytes of a multi-byte UTF-8 sequence are all at least 0x80. After the +256
                // correction, each one therefore prints as exactly two hex digits.
                for(int j=0; j<b.length; j++)  
                {  
                    // Join the hex values with a %  
                    int k = (int)b[j];
                    // If the byte is negative, make it positive again  
                    if (k < 0) k += 256;  
          
                    sb.append("%" + Integer.toHexString(k).toUpperCase());  
                }  
            }  
            else    
            {  
               sb.append(c);  
            }   
        }  
   
        return sb.toString();          
    }    
    
    /**
     * Reverses %uXXXX escapes. The input is split on "%u", and for each later piece its first four
     * characters are read as a hex code unit, with the rest kept. So "x%u0041y" becomes "xAy".
     */
    public static String Unicode2GBK(String input)
    {
    StringBuffer sb = new StringBuffer();  
    String[] Sinput=input.split("%u");
    // An input made only of "%u" separators splits to an empty array and returns "".
    if (Sinput.length<=0) return "";
    String noUnicode = "";
    String Unicode = "";
    String onestr ="";
    for(int i=0; i<Sinput.length; i++) 
    {
    	onestr = Sinput[i];
    	// The leading piece is copied unchanged when it contains a double quote. Otherwise it gets
    	// the same four-hex-digit treatment as the other pieces.
    	if ((i==0) && (onestr.indexOf("\"")>=0))
    	{
    		sb.append(onestr);
    		//不处理 
    	} else
    	{
    		if (onestr.length()>=4)
    		{
    		  Unicode = onestr.substring(0,4);
    		  if (onestr.length()>4)
    		  {
    		      noUnicode = onestr.substring(4,onestr.length());
    		  }else
    		  {
    		      noUnicode = "";
    		  }
    		  try
    		  { 
    	   				 int cha = Integer.parseInt(Unicode,16);
   				  	     short mp = (short)cha;
  				  		 char tm = (char)mp;
   		  				 sb.append(tm);
              			 sb.append(noUnicode);
    		  	}
    	   		catch(Exception e)
    	   		{
    					// If the four characters are not valid hex, the piece is copied as it is,
    					// without its "%u" prefix.
    					sb.append(onestr);
    	   		}
    		}else
    		{
    		  // Pieces shorter than four characters are copied unchanged.
    		  sb.append(onestr);	
    		}
    	}
    }
    return sb.toString();
    }
    
	/**
	 * Decodes 1–3 byte UTF-8 sequences into chars. Other lead bytes throw, and so do continuation
	 * bytes that lack the 10xxxxxx mark. The high nibble of each lead byte selects the case: 0–7
	 * is one byte, 12–13 two bytes, 14 three bytes. Continuation bytes (8–11) and four-byte leads
	 * (15) throw.
	 */
	public final static String readUTF(byte[] data) throws Exception {
		int utflen = data.length;
		StringBuffer str = new StringBuffer(utflen);
		byte[] bytearr = data;			
        int count = 0;
		while (count<utflen) {
		// Masking with 0xff turns the signed byte into 0–255, so the shift by 4 gives a nibble
		// from 0 to 15.
		int c =  (int) (bytearr[count] & 0xff);
		switch (c >> 4) {
		    case 0:
		    case 1:
		    case 2:
		    case 3:
		    case 4:
		    case 5:
		    case 6:
		    case 7:
			// 0xxxxxxx
				count++;
				str.append((char) c);
				break;
		    case 12:
		    case 13:
			// 110x xxxx   10xx xxxx
				count += 2;
				if (count > utflen)
				    throw new Exception(
					    "UTF Data Format Exception");
				int char2 = (int) bytearr[count - 1];
				if ((char2 & 0xC0) != 0x80)
					throw new Exception();
				// Five bits from the lead byte and six from the continuation byte are combined.
				// For C4 80: (0x04<<6)|0x00 = 0x100.
				str.append((char) (((c & 0x1F) << 6) | (char2 & 0x3F)));
				break;
		    case 14:
			// 1110 xxxx  10xx xxxx 10xx xxxx
				count += 3;
				if (count > utflen)
				    throw new Exception(
					    "UTF Data Format Exception");
				char2 = (int) bytearr[count - 2];
				int char3 = (int) bytearr[count - 1];
				if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
					throw new Exception();
				// Four bits from the lead byte and six from each of two continuation bytes form
				// one 16-bit char.
				str.append((char) (((c & 0x0F) << 12)|((char2 & 0x3F) << 6) | (( char3 & 0x3F) << 0)));
				break;
		    default:
			// 10xx xxxx,  1111 xxxx
				throw new Exception("UTF Data Format Exception");
		}
	}	
	return new String(str);
	}

	
}
