/*
 * Imports articles from one source directory into one PribeVio channel through comDAL, keeping
 * only rows whose pubdate falls inside a fixed window. Deal rebuilds each body line from
 * ISO-8859-1 bytes as GBK text and prefixes relative image paths in the body and in the imgsrc
 * field with the site folder. It then saves and generates a Content carrying the pic, summary and
 * ComeFrom fields. The helpers DealImage and DealRemoteImage form a separate download path: they
 * fetch relative images from a host with GetFileFromRemote under new ID-based names from
 * getNewFilename and return the rewritten paths.
 */
package PribeVio.impdata;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import PribeVio.tools.SimpleAuthenticator;
import PribeVio.tools.comIDManager;

import dbtools.db.comDAL;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.Reader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Clob;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class sxdl {
    public void  Deal() throws Exception {
        String strSql = "";//查询语句

        String[] tips = {"图片新闻"};
        String hostname="localhost";
        // oldid[i] is the source directory id, and cmsid[i] is the channel it goes into; the loop
        // follows oldid's length.
        String[] oldid = {"1326"};
        int[] cmsid = {249};
    
        // 定义读写数据的对象
        ResultSet rsTable = null;
        int succ = 0;
        // One comDAL serves every directory and is closed only after the loop ends.
        comDAL theDAL = new comDAL();
      
        // These are declared outside the loop, so a value not reassigned for a row carries over
        // from the row before; keyword and fromwhere stay empty throughout.
        String title = "", keyword = "", author = "", content = "", publishdate = "", uploadpath = "",fromwhere="",picimg="",dstr="",bdate="",edate="";
        String summary="";
        
        bdate="2000-10-20 00:00:01";
        edate="2007-11-20 23:59:59";
        
        // Both bounds are exclusive, so a row stamped exactly at bdate or edate is left out.
        dstr=" and pubdate>'"+bdate+"' and pubdate<'"+edate+"' ";
        
       for (int i = 0; i < oldid.length; i++) {
            succ = 0;
            Channel objChannel = new Channel();
            objChannel.Load(cmsid[i]);
            // 取得上传到的目录
            uploadpath = "/site" + objChannel.SiteID + objChannel.UploadDir;
            // 显示归档目录信息
            System.out.println("导数据到CMS的频道：" + objChannel.Name + "(ID:" + cmsid[i] + ")中：" + "\r\n" + "=========================");

            strSql = "select * from articles where contentdirid=" + oldid[i] + dstr+" order by pubdate";

            // getInt is read without calling next(), so this relies on DoSelect returning a result
            // already on its first row, or null when there are no rows.
            rsTable = theDAL.DoSelect("select count(*) as rcont from (" + strSql + ") tmp");
            int rsum = 0;
            if (rsTable != null) {
                rsum = rsTable.getInt("rcont");
                rsTable.close();
            }

            // 显示归档目录信息
            System.out.println("从源库导入到 PribeVio，总共记录有" + rsum + "条，图片保存路径：" + uploadpath);

            rsTable = theDAL.DoSelect(strSql);
            if (rsTable != null) {
                do {
                    title = Config.DealNull(rsTable.getString("header"));
                    author = Config.DealNull(rsTable.getString("author"));
                    // Both an empty value and the literal text "null" fall back to admin.
                    if (author.equals("") || author.equals("null")) {
                        author = "admin";
                    }                  
                    summary=Config.DealNull(rsTable.getString("abstract"));
                    if(summary.equals("null")){
                        summary="";
                    }                   
                    publishdate=rsTable.getString("pubdate");
                    String pdate="";
                    // The source date is text such as "10/21/2000 08:30:00"; if parsing fails,
                    // publishdate keeps that raw text, and the later yyyy-MM-dd parse throws, so
                    // the row fails.
                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    Date publish=null;
                    try {
                         publish=df.parse(publishdate);
                         publishdate = Config.GetDateString (publish);
                         pdate=Config.GetDateString2(publish);
                    } catch (Exception e) {                  
                         System.out.print(e.getMessage());
                    }                                      
                    Clob clob =rsTable.getClob("body");
                    if(clob!=null && clob.length()>0){
                        Reader is = clob.getCharacterStream();
                        //得到字符串
                        BufferedReader br = new BufferedReader(is);
                        StringBuffer strBuf = new StringBuffer();
                        String s = br.readLine();
                        while (s != null) {                    
                            // Each line is passed through gStr before being joined with \r\n.
                            strBuf.append( gStr(s));
                            strBuf.append("\r\n");
                            s = br.readLine();
                        }
                        content = strBuf.toString();                    
                        is.close();
                        br.close();                 
                     }else{
                        content ="";
                     }
                    // Runs on every body, including an empty one, where it returns an empty
                    // string.
                    content = DealContentImage(content,objChannel.SiteID);
                    //修改字段值
                    picimg=Config.DealNull(rsTable.getString("imgsrc"));
                    // Only a non-empty, non-"null" imgsrc gets the site prefix.
                    if(!picimg.equals("") && !picimg.equals("null")){
                        picimg = DealFieldImage(picimg,objChannel.SiteID);
                    }
            
                    // Both a positive channel ID and a non-blank body are needed to save the row.
                    if (cmsid[i] > 0 && !content.trim().equals("")) {
                        try {
                            // 建立Content对象
                            Content objContent = new Content();
                            // 设置状态为已经审核通过、可发布
                            objContent.Status = 5;
                            // 设置作者
                            objContent.Author = author;
                            // 设置栏目ID
                            objContent.columnid = cmsid[i];
                            // 设置标题
                            objContent.Title = title;
                            // 设置关键字
                            objContent.Keyword = keyword;
                            // 设置发布日期
                            objContent.PublishDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
                            // 设置提交日期
                            objContent.SubmitDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
                            // 设置是否图片新闻
                            objContent.IsImageNews = "N";
                            // 设置是否置顶
                            objContent.PutInTopx = "Y";
                            // 设置优先级
                            objContent.PSN = (short) 50;
                            // 设置类型
                            objContent.ObjectType = 1;
                            // 设置字段
                            try{
                                // Each field is set inside its own try, so a failure on one field
                                // is ignored and the article is still saved.
                                objContent.SetItem2("pic",picimg);
                            }catch(Exception e){}
                            try{
                                objContent.SetItem2("summary",summary);
                            }catch(Exception e){}
                            
                            try{
                               objContent.SetItem2("ComeFrom",fromwhere);
                            }catch(Exception e){

                            }
                            // 初始化内容
                            objContent.AddPage(-1, content);
                            // 保存到CMS数据库中
                            objContent.Save2();
                            objContent.Generate();

                            // 显示
                            System.out.println("文章 " + title + "已经写入SinoWCMS.ID=" + objContent.ID);
                            succ++;

                        } catch (Exception e) {
                            System.out.println(e.getMessage());
                            System.out.flush();
                        }
                    } else {
                        System.out.println("没找到对应SinoWCMS频道，没有处理.");
                    }
                }
                while(succ<5 && rsTable.next());
                rsTable.close();
            }   

            System.out.println("共成功导入了" + succ + "条记录。\r\n" + "=========================");

        } //for
         theDAL.close();
    }//deal
    

    /**
     * Joins the site folder and the stored path; sid 3 and "/img/a.jpg" give "/site3/img/a.jpg".
     */
    private String DealFieldImage(String oldImage,int sid) throws Exception{
        String newImage = "";       
        newImage = "/site" + sid+ oldImage; 
        return newImage;
    }//sub
    
    private String DealContentImage(String str,int sid) throws Exception{
        // Group 2 lazily takes the text after src= up to the first space, '|', '>' or '#'; for
        // src="/p/a.gif"> it captures "/p/a.gif" with its quotes, which are stripped below.
        String regEx = "<img(.+?)src\\s*\\x3d\\s*(.+?)[ |>|#]";
        Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher m = p.matcher(str);
        StringBuffer sb = new StringBuffer();
        boolean found = m.find();
        while (found) {
            String newImage="";
            String strimg="";
            strimg=m.group(2);
            strimg=strimg.replaceAll("'", "");
            strimg=strimg.replaceAll("\"", "");          
            newImage = strimg.startsWith("http://") ? strimg : "/site" + sid+ strimg; 
            // Each image tag is rewritten where it stands, so an image used twice gets one prefix.
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replace(strimg, newImage)));
            found = m.find();
        }  
        // Copies the text after the last matched tag, which would otherwise be lost.
        m.appendTail(sb);
        return sb.toString();
    }

    private String DealImage(String oldImage,String curPath,String hostname) throws Exception{
        String retV="";
        String newImage="";
        String strimg="";
        strimg=hostname+oldImage;             
        newImage=getNewFilename(oldImage,curPath);
        retV=oldImage;
       if(!oldImage.equals("") && !oldImage.startsWith("http://")){
            try {
                  GetFileFromRemote(strimg, newImage);
                  retV=newImage;
            } catch (Exception e) {                            
                  System.out.println(e);
            } 
        }
    return retV;
    }//sub

    
    /**
     * The do/while keeps the body of the last row it reads, and the result is an empty string when
     * DoSelect returns null.
     */
    private String getContent(String cid) throws Exception{
        String Content="";
        comDAL dao=new comDAL();
        StringBuffer contbuf=new StringBuffer();
        
        String strSql="select * from articles where contentobjectid="+cid;
        ResultSet rset=dao.DoSelect(strSql);
        int pageno=0;
        if(rset!=null){
            do{
                Content=rset.getString("body");
            }while(rset.next());
            rset.close();            
        }else{
            Content="";
        }
        
        dao.close();
      return Content;
    }//sub

    
   /**
    * Turns each character back into its ISO-8859-1 byte and decodes the bytes as GBK, so two
    * mis-decoded bytes become one Chinese character; on an encoding error the input comes back
    * unchanged.
    */
   public String gStr(String str){
     String retv="";
     retv=str;
     try{
        retv=new String(str.getBytes("iso8859-1"), "gbk"); //解决中文字符乱码
     }catch(Exception e){
     }
     return retv;
   }
   
   /**
    * Each relative image is downloaded and every occurrence of its path in str is replaced by the
    * new name; a failed download leaves that path as it was.
    */
   public String DealRemoteImage(String str,String curPath,String hostname) throws Exception{
        String regEx = "<img(.+?)src\\s*\\x3d\\s*(.+?)[ |>|#]";
        Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher m = p.matcher(str);
        boolean found = m.find();
        while (found) {
            String oldImage="";
            String newImage="";
            String strimg="";
            strimg=m.group(2);
            strimg=strimg.replaceAll("'", "");
            strimg=strimg.replaceAll("\"", "");               
            if (!strimg.startsWith("http://")) {
                oldImage=hostname+strimg;             
                newImage=getNewFilename(strimg,curPath);
                try {
                      GetFileFromRemote(oldImage, newImage);
                      str=str.replaceAll(strimg, newImage);
                } catch (Exception e) {                            
                      System.out.println(e);
                } 
            }           
            found = m.find();
        }  
        return str;
    }

     public void GetFileFromRemote(String destUrl, String fileName) throws Exception {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpUrl = null;
        URL url = null;
        byte[] buf = new byte[8096];
        int size = 0;
        // With a proxy configured, this sets JVM-wide proxy properties and, if a user name is
        // given, the default Authenticator; both stay in force for later connections.
        if(!Config.ProxyServer.trim().equals("")){
              System.setProperty("http.proxyHost", Config.ProxyServer);
              System.setProperty("http.proxyPort", Config.ProxyPort);
                if(!Config.ProxyUserName.trim().equals("")){
                   Authenticator.setDefault( new SimpleAuthenticator(Config.ProxyUserName,Config.ProxyPassword) );
                }            
        }
        url = new URL(destUrl);
        httpUrl = (HttpURLConnection) url.openConnection();
        httpUrl.connect();
        bis = new BufferedInputStream(httpUrl.getInputStream());
        SiteFolder objVFS = new SiteFolder();
        // Makes sure the target folder exists, with backslashes turned into forward slashes,
        // before the file is opened.
        objVFS.MakeFolderSure(objVFS.GetFilePath(fileName).replaceAll("\\\\", "/"));

        // The data is copied in 8096-byte chunks until read returns -1.
        fos = new FileOutputStream(Config.URIMap(fileName));

        while ((size = bis.read(buf)) != -1) {
            fos.write(buf, 0, size);
        }
        fos.close();
        bis.close();
        httpUrl.disconnect();
    }
    
    /**
     * A curPath of "/site3/upload/", an ID of 1024 and "a.jpg" give "/site3/upload/1024.jpg"; a
     * name without an extension gives a name ending in ".".
     */
    public String getNewFilename(String Filename,String curPath) throws Exception{
       comIDManager idm = new comIDManager();
       return curPath+idm.NewID("upload_file")+"."+getFileExtName(Filename);   
    }//sub

    /**
     * Uses the last dot, so "a.b.png" gives "png" and a name without a dot gives "".
     */
    public String getFileExtName(String FileName) throws Exception{
       String retv="";
       int pos=FileName.lastIndexOf(".");
       if(pos>=0){
         retv=FileName.substring(pos+1);
       }
      return retv;
    }//sub

    
    public static void main(String[] args) throws Exception {
        sxdl obj=new sxdl();
        obj.Deal();
    }

}
