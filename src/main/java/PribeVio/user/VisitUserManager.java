/*
 * Handles visitor logins and the contributions visitors store in a database. Login checks a
 * visituser password, hashed with MD5 when Config.PASSMETHOD selects it, then replaces any
 * UserManager row for the session with a fresh one tagged 'VisitUserManager'. UserValid and
 * GetCurrentUser first purge rows idle for over an hour, and UserValid refreshes the timestamp so
 * active sessions stay alive. The contributelib methods save, remove, reclassify, list and count
 * contributions, using doctype 1 to 7 as the category filter. The code treats a DoSelect result as
 * null when nothing matched, and otherwise as already positioned on the first row.
 */
package PribeVio.user;

import PribeVio.channel.Contribute;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.MD5;
import PribeVio.tools.comIDManager;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class VisitUserManager {
    /**
     * Throws rather than returning false, so callers must catch to learn about an unknown user or
     * a wrong password. Both inputs are trimmed first, so surrounding spaces never count toward
     * the match.
     */
    public boolean Login(String pUserName,String pPassword,String sessionid,String pIP)
        throws Exception
    {
        String strUserName=pUserName.trim();
        String strPassword=pPassword.trim();
        if (!Valid(strUserName))
        {
            throw(new Exception("can't find user!"));
        }
        comDAL theDAL=new comDAL();
        String strSql="SELECT * from visituser where UserName="+Config.GetFieldString(strUserName);
        ResultSet rsTemp=theDAL.DoSelect(strSql);
        if (rsTemp==null)
        {
            theDAL.close();
            throw(new Exception("找不到指定的用户!"));
        }
        // The typed password is hashed only when PASSMETHOD is "PribeVio", matching how
        // ChangePassword stores it. Otherwise the plain text is compared with the stored value.
        String cmspassword=strPassword;
        if(Config.PASSMETHOD.equals("PribeVio"))
        {
            cmspassword=Encrypt(strPassword);
        }
        if (!cmspassword.equals(Config.DealNull(rsTemp.getString("password"))))
        {
            rsTemp.close();
            theDAL.close();
            throw(new Exception("用户密码错误!"));
        }
        // Removing this session's earlier row first means a repeat login under the same session id
        // leaves a single row. Rows of other managers are not touched.
        strSql="DELETE FROM UserManager WHERE SessionID="+Config.GetFieldString(sessionid)+" AND UMName='VisitUserManager'";
        theDAL.execCommand(strSql);
        //登陆成功,,将登陆信息写入User登陆表
        //如果已经登陆,更新最后登陆时间,写入在线用户表
        comIDManager objIDM=new comIDManager();
        long newID =  objIDM.NewID("UserManager");
        // UserID is read from the still-open rsTemp, which is why the result set is closed only
        // after this insert.
        strSql= "INSERT INTO UserManager (id,UMName,SessionID,UserID,UserName," +
            "LastUpdated) VALUES (" +newID+",'VisitUserManager',"+
            Config.GetFieldString(sessionid)+","+rsTemp.getString("UserID")+","+
            Config.GetFieldString(strUserName)+","+Config.GetFieldString(Config.Now())+")";
        theDAL.execCommand(strSql);
        rsTemp.close();
        theDAL.close();
        return true;
    }

    public boolean Valid(String pUsername)  {
        return true;
    }

    /**
     * Login, CheckUser and ChangePassword all hash through this method, so the stored and typed
     * forms are produced the same way.
     */
    public String Encrypt(String pIns)  {
        MD5 objmd5=new MD5();
        return objmd5.getMD5ofStr(pIns);
    }

    /**
     * The UMName filter limits the delete to visitor sessions, so a row with the same SessionID
     * under another manager name survives.
     */
    public void Logout(String pSessionID) throws Exception
    {
        comDAL theDAL=new comDAL();
        theDAL.execCommand("DELETE FROM UserManager WHERE SessionID="+Config.GetFieldString(pSessionID)+
            " AND UMName='VisitUserManager'");
        theDAL.close();
    }

    /**
     * Purges expired rows before the lookup, so a stale session reports false. A hit rewrites
     * LastUpdated, which slides the one-hour window. Example: a session last touched at 10:00 and
     * checked at 10:30 lasts until 11:30, but one left untouched until 11:05 is purged and returns
     * false.
     */
    public boolean UserValid(String sessionid)
        throws Exception
    {
        boolean retValue=false;
        DeleteExpired();
        comDAL theDAL=new comDAL();
        String strSql="SELECT SessionID FROM UserManager WHERE SessionID="+
            Config.GetFieldString(sessionid)+" AND UMName='VisitUserManager'";
        ResultSet rsUser=theDAL.DoSelect(strSql);
        if (rsUser!=null)
        {
            theDAL.execCommand("UPDATE UserManager SET LastUpdated="+Config.GetFieldString(Config.Now())+
                " WHERE UMName='VisitUserManager' AND SessionID="+Config.GetFieldString(sessionid));
            retValue=true;
            rsUser.close();
        }
        theDAL.close();
        return retValue;
    }

    /**
     * Purging first keeps an expired session from being loaded through LoadBySessionID.
     */
    public VisitUser GetCurrentUser(String sessionid)
        throws Exception
    {
        VisitUser objUser= new VisitUser();
        DeleteExpired();
        objUser.LoadBySessionID(sessionid,"VisitUserManager");
        return objUser;
    }
    /**
     * Applies the same hashing rule as Login, so the next login compares like with like. An
     * unknown username simply updates no rows.
     */
    public void ChangePassword(String pUserName,String newPass)
        throws Exception
    {
        if(Config.PASSMETHOD.equals("PribeVio"))
        {
            newPass=this.Encrypt(newPass);
        }
        comDAL theDAL=new comDAL();
        String strSql="UPDATE visituser SET password="+Config.GetFieldString(newPass)+
            " WHERE username="+Config.GetFieldString(pUserName);
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    /**
     * 删除一小时候前的访问用户登录过期信息
     * @throws Exception
     */
    public void DeleteExpired()
        throws Exception{
            // The cutoff is the current time minus 3,600,000 ms; Calendar only turns the
            // millisecond value back into a Date. Example: with Now at 14:20, rows last updated
            // before 13:20 are deleted.
            Date dBefore=Config.Now();
            Calendar dCa = Calendar.getInstance();
            dCa.setTimeInMillis( dBefore.getTime()-(1000l*3600) );
            dBefore=dCa.getTime();
            comDAL theDAL=new comDAL();
            String strSql="DELETE from UserManager WHERE UMName='VisitUserManager" +
                "' AND LastUpdated < "+Config.GetFieldString(dBefore);
            theDAL.execCommand(strSql);
            theDAL.close();
    }
    /**
     * Does the same check as Login but returns false instead of throwing, and records no session
     * row.
     */
    public boolean CheckUser(String uName, String uPass)
        throws Exception
    {
        String username=uName.trim();
        String userpass=uPass.trim();
        comDAL theDAL=new comDAL();
        String strSql="select * from visituser where username="+Config.GetFieldString(username);
        ResultSet rsTable=theDAL.DoSelect(strSql);
        if (rsTable == null) {
            theDAL.close();
            return false;
        }

        if(Config.PASSMETHOD.equals("PribeVio"))
        {
            userpass=this.Encrypt(userpass);
        }
        String rpass=Config.DealNull(rsTable.getString("password"));
        rsTable.close();
        theDAL.close();
        if (!userpass.equals(rpass)) {
            return false;
        }

        return true;
    }
    /**
     * Updates the row only when both cid and username match. Otherwise it inserts a new row with a
     * fresh id and empty content, so passing cid 0 for a new piece yields the new id. doctype and
     * opertype go through Integer.parseInt, so non-numeric text throws before any write.
     */
    public int saveContent(String username,String title,String content,String author, String doctype, String channelname, String fwzh, String fwjg, String zbbh, String zblx, String bxlb, String opertype,int cid) throws Exception {
        comDAL theDAL = new comDAL();
        String strSql = "select * from contributelib where id=" + cid + " and username=" + Config.GetFieldString(username);
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
          strSql = "Update contributelib set title=" + Config.GetFieldString(title) + ",author=" + Config.GetFieldString(author) + ",username=" + Config.GetFieldString(username) + ",submitdate=" + Config.GetFieldString(Config.Now()) + ",doctype=" + Integer.parseInt(doctype.trim()) + ",channelname=" + Config.GetFieldString(channelname)+ ",fwzh=" + Config.GetFieldString(fwzh)+ ",fwjg=" + Config.GetFieldString(fwjg)+ ",zbbh=" + Config.GetFieldString(zbbh)+ ",zblx=" + Config.GetFieldString(zblx)+ ",bxlb=" + Config.GetFieldString(bxlb)+ ",opertype=" + Integer.parseInt(opertype.trim())+" where id=" + cid +" and username="+  Config.GetFieldString(username);
          rsTable.close();
        }else{
          comIDManager objIDM = new comIDManager();
          int id = objIDM.NewID("contributelib");
          strSql = "Insert into contributelib (ID,Author,title,username,doctype,channelname,fwzh,fwjg,zbbh,zblx,bxlb,opertype,submitdate,content) values(" + id + "," + Config.GetFieldString(author) + "," + Config.GetFieldString(title) + "," + Config.GetFieldString(username) + "," + Integer.parseInt(doctype.trim()) + "," + Config.GetFieldString(channelname)+","+ Config.GetFieldString(fwzh) + "," +  Config.GetFieldString(fwjg)+ "," + Config.GetFieldString(zbbh)+ "," + Config.GetFieldString(zblx) + "," + Config.GetFieldString(bxlb) + "," + Integer.parseInt(opertype.trim()) + "," + Config.GetFieldString(Config.Now()) + ",'')";
          cid=id;
        }
        theDAL.execCommand(strSql);
        
        // The content is written in a second statement on the same connection, as a character
        // stream of content.length() characters. If this step fails, a new row keeps its empty
        // content and an updated row keeps its old text. A null content fails when the
        // StringReader is built.
        StringReader reader = new StringReader(content);
        PreparedStatement pstmt = theDAL.getConnection().
            prepareStatement("update contributelib set content=? where id=?");
        pstmt.setCharacterStream(1,reader,content.length ());
        pstmt.setInt(2,cid);
        pstmt.executeUpdate();
        reader.close();
        pstmt.close();
        pstmt=null;
        theDAL.close();
        return cid;
    }

    /**
     * When a row with this cid belongs to the username, it is deleted and 0 is returned. Otherwise
     * a new row is inserted from the arguments, its content is streamed in as in saveContent, and
     * the new id is returned.
     */
    public int delContent(String username,String title,String content,String author, String doctype, String channelname, String fwzh, String fwjg, String zbbh, String zblx, String bxlb, String opertype,int cid) throws Exception
    {
        comDAL theDAL = new comDAL();
        String strSql = "select * from contributelib where id=" + cid + " and username=" + Config.GetFieldString(username);
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
          strSql = "delete from contributelib where id=" + cid + " and username="+Config.GetFieldString(username);
          cid=0;
          theDAL.execCommand(strSql);
        }else{
          comIDManager objIDM = new comIDManager();
          int id = objIDM.NewID("contributelib");
          strSql = "Insert into contributelib (ID,Author,title,username,doctype,channelname,fwzh,fwjg,zbbh,zblx,bxlb,opertype,submitdate,content) values(" + id + "," + Config.GetFieldString(author) + "," + Config.GetFieldString(title) + "," + Config.GetFieldString(username) + "," + Integer.parseInt(doctype.trim()) + "," + Config.GetFieldString(channelname)+","+ Config.GetFieldString(fwzh) + "," +  Config.GetFieldString(fwjg)+ "," + Config.GetFieldString(zbbh)+ "," + Config.GetFieldString(zblx) + "," + Config.GetFieldString(bxlb) + "," + Integer.parseInt(opertype.trim()) + "," + Config.GetFieldString(Config.Now()) + ",'')";
          cid=id;
          theDAL.execCommand(strSql);
          StringReader reader = new StringReader(content);
          PreparedStatement pstmt = theDAL.getConnection().
              prepareStatement("update contributelib set content=? where id=?");
          pstmt.setCharacterStream(1,reader,content.length ());
          pstmt.setInt(2,cid);
          pstmt.executeUpdate();
          reader.close();
          pstmt.close();
          pstmt=null;
        }
        theDAL.close();
        return cid;
    }


    /**
     * Only doctype values 1 to 7 are applied; any other value returns without touching the
     * database. The row is matched on id alone, not on the owner.
     */
    public void updateContent(int cid,int doctype) throws Exception {
        if(doctype>0&&doctype<8){
            comDAL theDAL = new comDAL();
            String strSql = "Update contributelib set doctype=" + doctype + " where id=" + cid;
            theDAL.execCommand(strSql);
            theDAL.close();
        }
    }
    /**
     * The same 1 to 7 range guards the delete. A blank env removes every row of that doctype;
     * otherwise env is appended verbatim after "and" as an extra condition.
     */
    public void emptyContent(int doctype,String env) throws Exception {
        if(doctype>0&&doctype<8){
            comDAL theDAL = new comDAL();
            String strSql = "Delete from contributelib where doctype=" + doctype;
            if(!env.trim().equals("")){
             strSql+=" and "+env;
            }
            theDAL.execCommand(strSql);
            theDAL.close();
        }
    }
    /**
     * Page and pageSize below 1 are raised to 1. A doctype outside 1 to 7 lists all rows. Example:
     * page 3 with pageSize 10 gives "limit 20,10", the 21st to 30th newest rows.
     */
    public Vector ListAll(int doctype, int page, int pageSize) throws Exception {
        Vector vc = new Vector();
        comDAL theDAL = new comDAL();
        String content="";
        if(page<1)page=1;
        if(pageSize<1)pageSize=1;
        String strSql = "select * from contributelib";
        if(doctype>=1&&doctype<=7)
        strSql+=" where doctype="+doctype;
        strSql += " order by submitdate desc";
        strSql += " limit " + (page - 1) * pageSize + "," + pageSize;
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            do {
 Contribute objContribute = new Contribute(); objContribute.ID=rsTable.getInt("id");
 objContribute.Title=Config.DealNull(rsTable.getString("title"));
 objContribute.UserName=Config.DealNull(rsTable.getString("username"));
 objContribute.Author=Config.DealNull(rsTable.getString("author"));
 objContribute.ChannelName=Config.DealNull(rsTable.getString("channelname"));
 objContribute.DocType=rsTable.getInt("doctype");
 objContribute.SubmitDate=Config.DealNull(rsTable.getString("submitdate"));
 objContribute.FWZH=Config.DealNull(rsTable.getString("fwzh"));
 objContribute.FWJG=Config.DealNull(rsTable.getString("fwjg"));
 objContribute.ZBBH=Config.DealNull(rsTable.getString("zbbh"));
 objContribute.ZBLX=Config.DealNull(rsTable.getString("zblx"));
 objContribute.BXLB=Config.DealNull(rsTable.getString("bxlb"));
 objContribute.CmsIDS=Config.DealNull(rsTable.getString("cmsids"));
 // The text is rebuilt line by line with "\r\n" after each line, so "a\nb" comes back as
 // "a\r\nb\r\n". The else branch resets content, which is declared outside the loop and would
 // otherwise carry the previous row's text.
 if(rsTable.getCharacterStream("content")!=null){
   Reader is=rsTable.getCharacterStream("content");
   BufferedReader br=new BufferedReader(is);
   String s=br.readLine();
   StringBuffer strBuf=new StringBuffer();
   while(s!=null){
     strBuf.append(s);
     strBuf.append("\r\n");
     s=br.readLine();
   }
   content=strBuf.toString();
   br.close();
 }else{
   content="";
 }
 objContribute.Content=content;
 objContribute.OperType = rsTable.getInt("opertype");
 vc.addElement(objContribute);

            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vc;
    }
    /**
     * Wraps the same doctype filter as ListAll in a count subquery, so totals agree with the pages
     * listed. It returns 0 when DoSelect yields nothing.
     */
    public int TotalCount(int doctype)  throws Exception  {
        int retV = 0;
         comDAL theDAL = new comDAL();
         String strSql = "select * from contributelib";
         if(doctype>=1&&doctype<=7)
         strSql+=" where doctype="+doctype;
         strSql = "select count(*) as rcont from (" + strSql + ") tmp";
         ResultSet rsTable = theDAL.DoSelect(strSql);
         if (rsTable != null) {
           retV = rsTable.getInt("rcont");
           rsTable.close();
         }
         theDAL.close();
         return retV;
    }
    public int TotalPage(int doctype,int pageSize)  throws Exception{
        int retV = 0;
        comDAL theDAL = new comDAL();
        if(pageSize<1)pageSize=1;
        String strSql = "select * from contributelib";
        if(doctype>=1&&doctype<=7)
        strSql+=" where doctype="+doctype;
        strSql = "select count(*) as rcont from (" + strSql + ") tmp";
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
          retV = rsTable.getInt("rcont");
          rsTable.close();
        }
        theDAL.close();
        // Rounds the count up to whole pages. Example: 25 rows with pageSize 10 gives 25/10 = 2,
        // and the remainder 5 adds a third page. 0 rows give 0 pages.
        int retValue=Integer.parseInt(String.valueOf(retV/pageSize));
        if((retV%pageSize)>0)retValue++;
        return retValue;
    }
}
