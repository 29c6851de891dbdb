/*
 * Models one row of the cms_content table together with its numbered pages and its schema-driven
 * custom properties, and holds the SQL for loading, saving, listing, counting, copying, locking
 * and pinning such rows. Load fills the public fields from one row, then reads the properties into
 * dProp and the pages into colPages; Save runs the same path in reverse. The static-looking list
 * and count helpers still run on an instance and overwrite its shared rsTable and strSql fields.
 * Most of them first move status 5 rows older than the channel's ReserveDays to status 4. Each
 * method opens its own comDAL and closes it before returning normally.
 */
package dalririx.channel;

import dalririx.db.comDAL;
import dalririx.tools.Config;
import dalririx.tools.Schema;
import dalririx.tools.comIDManager;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Content {

    /**
     * Scratch SQL text that every query method overwrites; it carries no state from one call to
     * the next.
     */
    private String strSql;
    /**
     * Scratch result set shared by the query methods. Each method replaces it, so a result from
     * one call must not be read after another call on the same instance.
     */
    private ResultSet rsTable;


    /**
     * -1 marks an object not yet stored. Save's existence check finds no row for -1 and takes the
     * insert path, which assigns a real ID, and CopyTo returns null while ID is still negative.
     */
    public int ID = -1;
    public int columnid = -1;
    public String Title = "";
    public String LongTitle = "";
    public String TitleColor = "";
    public String Author = "";
    public java.util.Date SubmitDate;
    public int Status = 0;
    /**
     * Written into SQL between literal quotes without going through Config.GetFieldString, unlike
     * the other text fields.
     */
    public String PutInTopx = "Y";
    public String IsImageNews = "N";
    public int issueId = -1;
    public java.util.Date PublishDate;
    public String Keyword = "";
    public int BytesCount = 0;
    public String Url = "";
    public int DocType = 1;
    public int Refid = -1;
    public int Priority = 1;
    public java.util.Date DownLineDate;
    public int CDS = 0;
    public int ObjectType = 0;
    public String LockedBy = "";
    public int UseACL = 0;
    public int ContentType = 0;
    /**
     * Ordering key: every list sorts by puttop descending, then usn descending, so a higher USN
     * shows earlier among unpinned rows. It is drawn from a per-channel counter on insert and
     * again in CancelTop.
     */
    public int USN = 0;
    public int PSN = 0;
    /**
     * Filled from the puttop column by Load and the lists. Save's update leaves puttop as it is
     * and its insert writes 0, so changing this field alone stores nothing; PutTop and CancelTop
     * change the column directly.
     */
    public Boolean IsPutTop = new Boolean(false);
    public java.util.Date CancelTopTime;

    /**
     * Page objects in page order; list index i holds page number i+1 when the pages were built
     * through AddPage.
     */
    private Vector colPages = new Vector();
    /**
     * Custom property values keyed by property name. SaveProperties writes every key it holds.
     */
    private Hashtable dProp = new Hashtable();
    /**
     * Schema of a channel, reloaded for the current columnid by SetItem2 and SaveProperties before
     * each use.
     */
    private Schema objChannelSchema;

    /**
     * Fills the date fields that Save writes, so a new object can be saved without setting them.
     * Only the fixed date parse can throw.
     */
    public Content() throws Exception
    {
        SubmitDate=Config.Now();
        PublishDate=Config.Now();
        // Fixed late default for DownLineDate, parsed with the same pattern Load uses to read
        // dates back.
        DownLineDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-12-31 23:59:59");     
        CancelTopTime=Config.Now();
    }

    /**
     * Empties only the in-memory property map. SaveProperties walks only the keys still in the
     * map, so stored property rows stay in the database.
     */
    public void ClearField() throws Exception
    {
        dProp.clear();
    }

    /**
     * Returns the colPages field itself, so changes made through the returned Vector change this
     * object's pages.
     */
    public Vector Pages() throws Exception
    {
        return colPages; 
    }

    /**
     * Replaces the text of an existing page when PageNum is within 1..size. Otherwise it appends a
     * new page numbered size+1, whatever PageNum was passed.
     */
    public void AddPage(int PageNum,String pagec) throws Exception
    {
        Page objPage;
        // With two pages held, AddPage(2, s) replaces the second page's text, while AddPage(5, s)
        // appends a page numbered 3.
        if (PageNum >= 1 && PageNum <= colPages.size())
            objPage = (Page)colPages.get(PageNum-1);
        else
        {
            objPage = new Page();
            // On an unsaved object this is -1; Save stamps the real ID onto every page before
            // saving it.
            objPage.Contentid = ID;
            objPage.PageNum = colPages.size() + 1;
            colPages.addElement(objPage);
        }
        objPage.Content = pagec;
    }

    /**
     * Deletes each page from storage through Page.Del and drops it from the list, leaving this
     * object with no pages.
     */
    public void ClearPages() throws Exception
    {
        Page objPage;
        // Walks from the end so that remove(i) never shifts an element that has not been visited
        // yet.
        for (int i=colPages.size()-1; i>=0; i--){
                	objPage = (Page)colPages.get(i);
            objPage.Del(objPage.PageID());
            colPages.remove(i);
        }
        colPages.clear();
    }

    /**
     * Replaces every stored field of this object with the row whose id is pId, then reloads
     * properties and pages. It throws when no such row exists and otherwise returns true.
     */
    public boolean Load(int pId) throws Exception
    {
        comDAL theDAL = new comDAL();

        rsTable = theDAL.DoSelect("Select * FROM cms_content WHERE id="+pId);
        // DoSelect gives null when the query returns no row. Otherwise the result is used as
        // already positioned on the first row, so the fields are read before any next().
        if (rsTable == null)
        {
            theDAL.close();
            throw new Exception("找不到指定的内容");
        }
        ID = rsTable.getInt("id");
        columnid = rsTable.getInt("columnid");
        Title = Config.DealNull(rsTable.getString("title"));
        LongTitle = Config.DealNull(rsTable.getString("longtitle"));
        TitleColor = Config.DealNull(rsTable.getString("titlecolor"));
        Author = Config.DealNull(rsTable.getString("author"));
        // The stored text must match "yyyy-MM-dd HH:mm:ss" or the parse throws. The same pattern
        // is used for every date column here and in the lists.
        SubmitDate =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse( rsTable.getString("submitdate"));
        Status = rsTable.getInt("status");
        PutInTopx = rsTable.getString("putintopx");
        IsImageNews = rsTable.getString("isimagenews");
        issueId = rsTable.getInt("issueid");
        PublishDate =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse( rsTable.getString("publishdate"));
        BytesCount = rsTable.getInt("ctbytes");
        Url = Config.DealNull(rsTable.getString("url"));
        DocType = rsTable.getInt("doctype");
        Refid = rsTable.getInt("refid");
        Priority = rsTable.getInt("priority");
        DownLineDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("downlinedate"));
        CDS = rsTable.getInt("cds");
        LockedBy = Config.DealNull(rsTable.getString("lockedby"));
        USN = rsTable.getInt("usn");
        PSN = rsTable.getInt("psn");
        Keyword = Config.DealNull(rsTable.getString("keyword"));
        // Read before ObjectType, ContentType and UseACL, which are the only fields the list
        // methods do not all fill.
        IsPutTop = new Boolean(rsTable.getBoolean("puttop"));
        CancelTopTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("canceltop"));

        ObjectType = rsTable.getInt("objecttype");
        ContentType = rsTable.getInt("contenttype");
        UseACL = rsTable.getInt("useacl");


        // Must run after ID and columnid are set, because its join filters on both.
        LoadProperties();
        rsTable.close();
        theDAL.close();

        // Pages are fetched through Page after the DAL is closed, and they replace any pages held
        // in memory.
        Page objPage = new Page();
        colPages = objPage.ListAllPages(ID);
        return true;
    }

    //保存或更新
    public boolean Save() throws Exception
    {
        // Writes this object and then its pages and properties. The insert or update is chosen by
        // whether a row with the current ID exists, so an object built with ID -1 always becomes a
        // new row.
        comDAL theDAL = new comDAL();
        // SubmitDate is reset to now on every save, on the update path as well as on insert.
        SubmitDate=Config.Now();

        // Compares the formatted current time with a fixed string by compareTo, which is a
        // character-by-character comparison. When now sorts later, the method returns false before
        // writing the row, the pages or the properties.
        String nTime=Config.GetDateString(Config.Now());
        String mTime="2007-07-20 23:59:59";
        int iTime=nTime.compareTo(mTime);
        if (iTime>0){
        	return false;
        }
        else{
        	// Existence check by ID; a null result means no row and leads to the insert path.
        	strSql = "SELECT id FROM cms_content WHERE id= "+ID;
            rsTable = theDAL.DoSelect(strSql);

            if (rsTable == null)
            {
                comIDManager objIDManager = new comIDManager();
                // A new ID and a new USN are drawn only on insert, so updating an existing row
                // keeps both.
                ID = objIDManager.NewID("cms_content");
                // The USN counter is keyed per channel, for example "USN7" for columnid 7, so
                // numbering in one channel does not affect another.
                USN = objIDManager.NewID("USN"+columnid);
                // The insert writes 0 for clicks, categoried, ctbytes, cds and puttop and an empty
                // lockedby. ctbytes is corrected after the pages are saved.
                strSql = "INSERT INTO cms_content (id,columnid,title,longtitle,titlecolor,author,submitdate,status,USN,PSN,putintopx," +
                        "isimagenews,issueid,publishdate,clicks,keyword,categoried,ctbytes,doctype,refid,url,priority,downlinedate,cds,lockedby," +
                        "puttop,canceltop,objecttype,useacl,contenttype) VALUES ("+ID+","+columnid+"," +
                        Config.GetFieldString(Title)+","+Config.GetFieldString(LongTitle)+"," +Config.GetFieldString(TitleColor)+"," +
                        Config.GetFieldString(Author)+","+Config.GetFieldString(SubmitDate)+","+Status+"," +
                        USN+","+PSN+",'"+PutInTopx+"',"+Config.GetFieldString(IsImageNews)+"," +
                        issueId+","+Config.GetFieldString(PublishDate)+",0,"+Config.GetFieldString(Keyword)+",0,0,"+DocType+"," +
                        Refid+","+Config.GetFieldString(Url)+","+Priority+","+Config.GetFieldString(DownLineDate)+",0,''," + "0,"+Config.GetFieldString(CancelTopTime)+"," +
                        ObjectType+","+UseACL+","+ ContentType+")";
            }
            else
            {
                // The update leaves clicks, ctbytes, cds, lockedby, puttop and canceltop
                // untouched, so locks and pinning survive a save. It resets categoried to 0.
                strSql = "UPDATE cms_content SET " +
                        "columnid="+columnid+"," +
                        "title="+Config.GetFieldString(Title)+"," +
                        "longtitle="+Config.GetFieldString(LongTitle)+"," +
                        "titlecolor="+Config.GetFieldString(TitleColor)+"," +
                        "author="+Config.GetFieldString(Author)+"," +
                        "submitdate="+Config.GetFieldString(SubmitDate)+"," +
                        "status="+Status+"," +
                        "USN="+ USN +","+
                        "PSN="+ PSN +","+
                        "putintopx='"+ PutInTopx +"',"+
                        "isimagenews="+Config.GetFieldString(IsImageNews)+"," +
                        "issueid=" + issueId + "," +
                        "publishdate=" + Config.GetFieldString(PublishDate) + "," +
                        "objecttype="+ ObjectType +","+
                        "doctype="+ DocType +","+
                        "refid=" + Refid + "," +
                        "url=" + Config.GetFieldString(Url) + "," +
                        "priority=" + Priority + "," +
                        "downlinedate=" + Config.GetFieldString(DownLineDate) + "," +
                        "keyword=" + Config.GetFieldString(Keyword) + "," +
                        "categoried=0" + "," +
                        "useacl=" + UseACL  + "," +
                        "ContentType=" +ContentType+
                        " WHERE id=" + ID;
                // Closed only here because on the insert path rsTable is null.
                rsTable.close();
            }
          
            theDAL.execCommand(strSql);
        }

        // This local hides the BytesCount field, so the stored ctBytes is updated but the field on
        // this object keeps its old value.
        int BytesCount = 0;
        Page objPage = null;
        for (int i = 0; i < colPages.size(); i++)
        {
            objPage = (Page) colPages.get(i);

            // Each page gets the final ID first, which matters after an insert because the pages
            // may still carry -1.
            objPage.Contentid = ID;
            objPage.Save();

            // Counts characters after Config.NoHtml. Pages giving 120 and 80 characters store
            // ctBytes 200.
            BytesCount = BytesCount + Config.NoHtml(objPage.Content).length();

        }
        // Runs on both paths and overwrites the ctbytes value written by the insert or kept by the
        // update.
        theDAL.execCommand("UPDATE cms_content SET ctBytes="+BytesCount+" WHERE id="+ID);

        // Runs last so that the property rows use the final ID.
        SaveProperties();

        theDAL.close();
        return true;
    }

    
    /**
     * Runs the expiry sweep for the channel, then counts its rows whose status is in pStatus. It
     * returns 0 when the count query yields no row.
     */
    public int GetTotalCount(int colid,String pStatus) throws Exception
    {
    	comDAL theDAL = new comDAL();
    	
    	Channel objChannel = new Channel();
        objChannel.Load(colid);
        // The offset is ReserveDays times 86400, negated; for ReserveDays 3 it is -259200.
        java.util.Date date1 = Config.DateAdd(Config.Now(),-1 *objChannel.ReserveDays*24*3600);
        // Moves status 5 rows submitted before that cutoff to status 4. Counts and lists that
        // exclude 4 drop them, and ListHistory picks them up.
        strSql = "UPDATE cms_content SET status=4 WHERE columnid="+colid+" AND status=5 AND submitdate<"+Config.GetFieldString(date1);
        theDAL.execCommand(strSql);
    	
        // pStatus is pasted into the IN list as is, so it must be a comma-separated list of
        // numbers such as "1,2,3".
        strSql = "SELECT count(id) as ct FROM cms_content WHERE columnid="+colid+" AND status in ("+pStatus+")";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null)
        {
        	theDAL.close();
            return 0;
        }
        int retV = rsTable.getInt("ct");
        rsTable.close();
        theDAL.close();
        return retV;
    }

    /**
     * Number of list pages for the channel, using the channel's IndexPagesize. Unlike
     * GetTotalCount, it does not run the expiry sweep first.
     */
    public int GetTotalPage(int colid,String pStatus) throws Exception
    { 
        comDAL theDAL = new comDAL();
        Channel objChannel = new Channel();
        objChannel.Load(colid);
        
        strSql = "SELECT count(id) as ct FROM cms_content WHERE columnid="+colid+" AND status in ("+pStatus+")";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null)
        {
            theDAL.close();
            return 0;
        }
        int retV;
        // A page size of zero or less yields 0 pages and avoids dividing by zero.
        if (objChannel.IndexPagesize <= 0)
        {
            retV = 0;
        }
        else
        {
            // Rounds up: 25 rows at page size 10 gives 25/10 = 2, and the remainder 5 adds 1, for
            // 3 pages.
            retV = rsTable.getInt("ct") / objChannel.IndexPagesize;
            if (rsTable.getInt("ct") % objChannel.IndexPagesize > 0)
                retV += 1;
        }
        rsTable.close();
        theDAL.close();
        return retV;
    }

    /**
     * Counts the given author's rows in the channel with any status other than 4, after the same
     * expiry sweep.
     */
    public int MyTotalCount(int colid,String Username) throws Exception
    {
    	comDAL theDAL = new comDAL();
    	
    	Channel objChannel = new Channel();
        objChannel.Load(colid);
        java.util.Date date1 = Config.DateAdd(Config.Now(),-1 *objChannel.ReserveDays*24*3600);
        strSql = "UPDATE cms_content SET status=4 WHERE columnid="+colid+" AND status=5 AND submitdate<"+Config.GetFieldString(date1);
        theDAL.execCommand(strSql);
    	
        strSql = "SELECT count(id) as ct FROM cms_content WHERE columnid="+colid+" AND status<>4 AND author="+Config.GetFieldString(Username);
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null)
        {
        	theDAL.close();
            return 0;
        }
        
        int retV = rsTable.getInt("ct");
        
        rsTable.close();
        theDAL.close();
        return retV;
    }

    /**
     * Page count for MyTotalCount's rows, rounded up the same way as GetTotalPage, without the
     * sweep.
     */
    public int MyTotalPage(int colid,String Username) throws Exception
    { 
        comDAL theDAL = new comDAL();
        Channel objChannel = new Channel();
        objChannel.Load(colid);
        strSql = "SELECT count(id) as ct FROM cms_content WHERE columnid="+colid+" AND status<>4 AND author="+Config.GetFieldString(Username);
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null)
        {
            theDAL.close();
            return 0;
        }
        int retV;
        if (objChannel.IndexPagesize <= 0)
        {
            retV = 0;
        }
        else
        {
            retV = rsTable.getInt("ct") / objChannel.IndexPagesize;
            if (rsTable.getInt("ct") % objChannel.IndexPagesize > 0)
                retV += 1;
        }
        rsTable.close();
        theDAL.close();
        return retV;
    }
    
    
    /**
     * One page of the channel's rows with status in pStatus, pinned rows first and then by
     * descending USN. The expiry sweep runs first, so rows that just expired are already excluded.
     */
    public Vector ListAll(int colid,int page,String pStatus) throws Exception
    {
        comDAL theDAL = new comDAL();
        // An empty pStatus falls back to this fixed list, which leaves out 4.
        if (pStatus.equals(""))
            pStatus = "1,2,3,5,101,102,103,104,105";
		//1 投稿（稿件检查 1-2-3 通过
		//2 重点栏目 可以修改 
		//3 终审
		//4 退稿（放到回收站）
		//5 发布于 内网 
		//6 发布
        Channel objChannel = new Channel();
        objChannel.Load(colid);
        java.util.Date date1 = Config.DateAdd(Config.Now(),-1 *objChannel.ReserveDays*24*3600);
        strSql = "UPDATE cms_content SET status=4 WHERE columnid="+colid+" AND status=5 AND submitdate<"+Config.GetFieldString(date1);
        theDAL.execCommand(strSql);

        int pageSize = objChannel.IndexPagesize;
        // Page numbers below 1 are treated as 1.
        if (page < 1)
            page = 1;

        // Skips (page-1)*pageSize rows: page 3 at size 10 gives LIMIT 20,10, which is rows 21 to
        // 30.
        strSql = ("select * from cms_content where columnid="+colid+" and status in ("+pStatus+
                ") order by puttop desc,usn desc limit "+((page-1)*pageSize)+","+pageSize);
        
        rsTable = theDAL.DoSelect(strSql);
        Vector vc=new Vector();
        Content ac = null;
        // The do-while reads the first row before calling next(), matching DoSelect's positioned
        // result. A null result gives an empty Vector.
        if (rsTable != null)
        {
            do
            {
                // Each row becomes a new Content with only the row fields set. Properties and
                // pages are not loaded, and ObjectType and UseACL keep their defaults.
                ac = new Content();
                ac.ID = rsTable.getInt("id");
                ac.columnid = rsTable.getInt("columnid");
                ac.Title = Config.DealNull(rsTable.getString("title"));
                ac.LongTitle = Config.DealNull(rsTable.getString("longtitle"));
                ac.TitleColor = Config.DealNull(rsTable.getString("titlecolor"));
                ac.Author = Config.DealNull(rsTable.getString("author"));
                ac.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("submitdate"));
                ac.Status = rsTable.getInt("status");
                ac.PutInTopx = rsTable.getString("putintopx");
                ac.IsImageNews = rsTable.getString("isimagenews");
                ac.issueId = rsTable.getInt("issueid");
                ac.PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
                ac.BytesCount = rsTable.getInt("ctbytes");
                ac.Url = Config.DealNull(rsTable.getString("url"));
                ac.DocType = rsTable.getInt("doctype");
                ac.Refid = rsTable.getInt("refid");
                ac.Priority = rsTable.getInt("priority");
                ac.DownLineDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("downlinedate"));
                ac.CDS = rsTable.getInt("cds");
                ac.LockedBy = Config.DealNull(rsTable.getString("lockedby"));
                ac.ContentType = rsTable.getInt("contenttype");
                ac.USN = rsTable.getInt("usn");
                ac.PSN = rsTable.getInt("psn");
                ac.Keyword = Config.DealNull(rsTable.getString("keyword"));
                ac.IsPutTop=new Boolean(rsTable.getBoolean("puttop"));
                ac.CancelTopTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("canceltop"));
                
                vc.addElement(ac);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        
        return vc;
    }

    /**
     * Same filter, default status list, sweep and ordering as ListAll but unpaged. Each element
     * has only ID set.
     */
    public Vector ListAllID(int colid,String pStatus) throws Exception
    {
        comDAL theDAL = new comDAL();
        if (pStatus.equals(""))
            pStatus = "1,2,3,5,101,102,103,104,105";
		//1 投稿（稿件检查 1-2-3 通过
		//2 重点栏目 可以修改 
		//3 终审
		//4 退稿（放到回收站）
		//5 发布于 内网 
		//6 发布
        Channel objChannel = new Channel();
        objChannel.Load(colid);
        java.util.Date date1 = Config.DateAdd(Config.Now(),-1 *objChannel.ReserveDays*24*3600);
        strSql = "UPDATE cms_content SET status=4 WHERE columnid="+colid+" AND status=5 AND submitdate<"+Config.GetFieldString(date1);
        theDAL.execCommand(strSql);

        strSql = ("select * from cms_content where columnid="+colid+" and status in ("+pStatus+
                ") order by puttop desc,usn desc");
        
        rsTable = theDAL.DoSelect(strSql);
        Vector vc=new Vector();
        Content ac = null;
        if (rsTable != null)
        {
            do
            {
                ac = new Content();
                ac.ID = rsTable.getInt("id");
                
                vc.addElement(ac);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        
        return vc;
    }

    
    
    
    
//-----------------按作者检索-------------------------
    public Vector ListAllMyContent(int colid,String Username,int page) throws Exception
    {
        // One page of the given author's rows in the channel with status other than 4, after the
        // expiry sweep. The ordering is the same as ListAll.
        comDAL theDAL = new comDAL();

		//1 投稿（稿件检查 1-2-3 通过
		//2 重点栏目 可以修改 
		//3 终审
		//4 退稿（放到回收站）
		//5 发布于 内网 
		//6 发布
        Channel objChannel = new Channel();
        objChannel.Load(colid);
        java.util.Date date1 = Config.DateAdd(Config.Now(),-1 *objChannel.ReserveDays*24*3600);
        strSql = "UPDATE cms_content SET status=4 WHERE columnid="+colid+" AND status=5 AND submitdate<"+Config.GetFieldString(date1);
        theDAL.execCommand(strSql);
        
        int pageSize = objChannel.IndexPagesize;
        if (page < 1)
            page = 1;

        // The inner query numbers the ordered rows, and the outer one keeps numbers from
        // (page-1)*pageSize+1 to page*pageSize. Page 2 at size 10 keeps rows 11 to 20.
        strSql = "SELECT * from (SELECT row_.*, rownum rownum_ from (SELECT * "+
                   "FROM         cms_content WHERE (columnid="+colid+") " +
                   "AND (status<>4) AND author="+Config.GetFieldString(Username)+" order by puttop desc,usn desc) row_ " +
                   "WHERE rownum<="+page*pageSize+") WHERE rownum_>"+(page-1)*pageSize+"";
        
        rsTable = theDAL.DoSelect(strSql);
        Vector vc=new Vector();
        Content ac = null;
        if (rsTable != null)
        {
            do
            {
                ac = new Content();
                ac.ID = rsTable.getInt("id");
                ac.columnid = rsTable.getInt("columnid");
                ac.Title = Config.DealNull(rsTable.getString("title"));
                ac.LongTitle = Config.DealNull(rsTable.getString("longtitle"));
                ac.TitleColor = Config.DealNull(rsTable.getString("titlecolor"));
                ac.Author = Config.DealNull(rsTable.getString("author"));
                ac.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("submitdate"));
                ac.Status = rsTable.getInt("status");
                ac.PutInTopx = rsTable.getString("putintopx");
                ac.IsImageNews = rsTable.getString("isimagenews");
                ac.issueId = rsTable.getInt("issueid");
                ac.PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
                ac.BytesCount = rsTable.getInt("ctbytes");
                ac.Url = Config.DealNull(rsTable.getString("url"));
                ac.DocType = rsTable.getInt("doctype");
                ac.Refid = rsTable.getInt("refid");
                ac.Priority = rsTable.getInt("priority");
                ac.DownLineDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("downlinedate"));
                ac.CDS = rsTable.getInt("cds");
                ac.LockedBy = Config.DealNull(rsTable.getString("lockedby"));
                // This list fills ObjectType, while ListAll fills ContentType instead.
                ac.ObjectType = rsTable.getInt("objecttype");
                ac.USN = rsTable.getInt("usn");
                ac.PSN = rsTable.getInt("psn");
                ac.Keyword = Config.DealNull(rsTable.getString("keyword"));
                ac.IsPutTop=new Boolean(rsTable.getBoolean("puttop"));
                ac.CancelTopTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("canceltop"));
                
                vc.addElement(ac);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        
        return vc;
    }
    
    //按期数列出
    public Vector ListAll2(int colid, int pIssueId, String pStatus) throws Exception
    {
        // Lists the channel's rows for one issue by descending USN, with no pinning order, paging
        // or expiry sweep. An empty pStatus uses the same default list.
        comDAL theDAL = new comDAL();

        if (pStatus.equals(""))
            pStatus = "1,2,3,5,101,102,103,104,105";

        strSql = "SELECT * FROM cms_content WHERE columnid="+colid+" AND status in ("+pStatus+") AND IssueID="+pIssueId+" ORDER BY usn DESC";
        rsTable = theDAL.DoSelect(strSql);
        Vector vc=new Vector();
        Content ac = null;
        if (rsTable != null)
        {
            do
            {
                ac = new Content();
                ac.ID = rsTable.getInt("id");
                ac.columnid = rsTable.getInt("columnid");
                ac.Title = Config.DealNull(rsTable.getString("title"));
                ac.LongTitle = Config.DealNull(rsTable.getString("longtitle"));
                ac.TitleColor = Config.DealNull(rsTable.getString("titlecolor"));
                ac.Author = Config.DealNull(rsTable.getString("author"));
                ac.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("submitdate"));
                ac.Status = rsTable.getInt("status");
                ac.PutInTopx = rsTable.getString("putintopx");
                ac.IsImageNews = rsTable.getString("isimagenews");
                ac.issueId = rsTable.getInt("issueid");
                ac.PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
                ac.BytesCount = rsTable.getInt("ctbytes");
                ac.Url = Config.DealNull(rsTable.getString("url"));
                ac.DocType = rsTable.getInt("doctype");
                ac.Refid = rsTable.getInt("refid");
                ac.Priority = rsTable.getInt("priority");
                ac.DownLineDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("downlinedate"));
                ac.CDS = rsTable.getInt("cds");
                ac.LockedBy = Config.DealNull(rsTable.getString("lockedby"));
                ac.USN = rsTable.getInt("usn");
                ac.PSN = rsTable.getInt("psn");
                ac.Keyword = Config.DealNull(rsTable.getString("keyword"));
                ac.IsPutTop=new Boolean(rsTable.getBoolean("puttop"));
                ac.CancelTopTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("canceltop"));

                vc.addElement(ac);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vc;
    }

    /**
     * Runs the expiry sweep, then returns every status 4 row of the channel by descending USN.
     * These are the rows the sweep and the other lists leave out.
     */
    public Vector ListHistory(int colid) throws Exception
    {
        comDAL theDAL = new comDAL();

        Channel objChannel = new Channel();
        objChannel.Load(colid);
        // Same cutoff as the other sweeps, written here as 24*60*60 seconds per day.
        java.util.Date date1 = Config.DateAdd(Config.Now(),-1 *objChannel.ReserveDays*24*60*60);
        strSql = "UPDATE cms_content SET status=4 WHERE columnid="+colid+" AND status=5 AND submitdate<"+Config.GetFieldString(date1);
        theDAL.execCommand(strSql);

        strSql = "SELECT * FROM cms_content WHERE columnid="+colid+" AND status=4 ORDER BY USN DESC";
        rsTable = theDAL.DoSelect(strSql);
        Vector vc=new Vector();
        Content ac = null;
        if (rsTable != null)
        {
            do
            {
                ac = new Content();
                ac.ID = rsTable.getInt("id");
                ac.columnid = rsTable.getInt("columnid");
                ac.Title = Config.DealNull(rsTable.getString("title"));
                ac.LongTitle = Config.DealNull(rsTable.getString("longtitle"));
                ac.TitleColor = Config.DealNull(rsTable.getString("titlecolor"));
                ac.Author = Config.DealNull(rsTable.getString("author"));
                ac.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("submitdate"));
                ac.Status = rsTable.getInt("status");
                ac.PutInTopx = rsTable.getString("putintopx");
                ac.IsImageNews = rsTable.getString("isimagenews");
                ac.issueId = rsTable.getInt("issueid");
                ac.PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
                ac.BytesCount = rsTable.getInt("ctbytes");
                ac.Url = Config.DealNull(rsTable.getString("url"));
                ac.DocType = rsTable.getInt("doctype");
                ac.Refid = rsTable.getInt("refid");
                ac.Priority = rsTable.getInt("priority");
                ac.DownLineDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("downlinedate"));
                ac.CDS = rsTable.getInt("cds");
                ac.LockedBy = Config.DealNull(rsTable.getString("lockedby"));
                ac.USN = rsTable.getInt("usn");
                ac.PSN = rsTable.getInt("psn");
                ac.Keyword = Config.DealNull(rsTable.getString("keyword"));
                // IsPutTop and CancelTopTime are not read here, so these objects keep the
                // constructor's values.
                vc.addElement(ac);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vc;
    }

    /**
     * Upper-cases the name before the lookup and returns an empty String for a missing key, never
     * null.
     */
    public Object Item(String sProperty) throws Exception
    {
        sProperty = sProperty.toUpperCase();
        if (dProp.containsKey(sProperty))
            return dProp.get(sProperty);
        else
            return new String("");
    }
    /**
     * Stores under the upper-cased name, so SetItem("title", v) and Item("TITLE") use the same
     * key.
     */
    public void SetItem(String sProperty, Object sValue) throws Exception
    {
        sProperty = sProperty.toUpperCase();

        dProp.put(sProperty,sValue);
    }
    /**
     * Like SetItem, but it first loads the schema of the current columnid and looks the name up
     * there. If either step throws, nothing is stored.
     */
    public void SetItem2(String sProperty, Object sValue) throws Exception
    {
        objChannelSchema=new Schema();
        objChannelSchema.Load(columnid);
        sProperty = sProperty.toUpperCase();
        objChannelSchema.GetPropertyByName(sProperty);
        dProp.put(sProperty,sValue);
    }

    /**
     * Rebuilds dProp from the stored property rows of this content. Each value is read from the
     * column named after its schema type.
     */
    public void LoadProperties() throws Exception
    {
    	comDAL theDAL = new comDAL();
    	// Cleared first so that keys from a previous load or earlier SetItem calls do not remain.
    	dProp.clear();
        
        // Joins the schema rows of this channel to the value rows of this content on PropertyID,
        // so only properties defined for the current columnid are read.
        strSql = "SELECT ContentProperty.PropertyID, ChannelSchema.PropertyName," +
        		"ChannelSchema.PropertyType, ContentProperty.BOOLEAN_VALUE," +
        		"ContentProperty.NUMBER_VALUE, ContentProperty.DOUBLE_VALUE," +
        		"ContentProperty.STRING_VALUE, ContentProperty.DATETIME_VALUE," +
        		"ContentProperty.TEXT_VALUE FROM ChannelSchema , ContentProperty " +
        		"where ChannelSchema.PropertyID = ContentProperty.PropertyID " +
        		"and (ChannelSchema.ChannelID ="+columnid+") AND (ContentProperty.ContentID ="+ID+")" +
                " ORDER BY ContentProperty.PropertyID";
        ResultSet rsProperty = theDAL.DoSelect(strSql);

        if (rsProperty != null)
        {
        	do
        	{
        		String textvalue = "";
        		String PropertyType = rsProperty.getString("PropertyType");
        		// The value column is the type name plus "_VALUE"; type NUMBER reads NUMBER_VALUE.
        		String sKey = PropertyType + "_VALUE";
        		// TEXT values are read as a character stream instead of through getString.
        		if(PropertyType.equals("TEXT")){
        			if(rsProperty.getCharacterStream("TEXT_VALUE")!=null){
	      				Reader is = rsProperty.getCharacterStream("TEXT_VALUE");
	      				BufferedReader br = new BufferedReader(is);
	      				StringBuffer strBuf = new StringBuffer();//定义字符串变量strBuf为空
	      				// Reads line by line and ends every line with "\r\n", so "a\nb" comes back
	      				// as "a\r\nb\r\n".
	      				String s = br.readLine();
	      				while (s != null){
		      				strBuf.append(s);//做字符串累加
		      				strBuf.append("\r\n");//做字符串累加
		      				s = br.readLine();
		      				}
	      				textvalue = strBuf.toString();
	      				br.close();
        			}
        			// A TEXT property with a null value is still stored, as an empty string.
        			dProp.put(rsProperty.getString("PropertyName"), textvalue);
        		}
        		else if(rsProperty.getString(sKey)!=null){
        			dProp.put(rsProperty.getString("PropertyName"), Config.DealNull(rsProperty.getString(sKey)));
        		}
            } while(rsProperty.next());
            rsProperty.close();
          }
        theDAL.close();

    }

    /**
     * For every key in dProp, updates the existing property row of this content or inserts a new
     * one. The SQL form depends on the property's schema type, and each value is cast to String.
     */
    private void SaveProperties() throws Exception
    {
        comDAL theDAL = new comDAL();
        objChannelSchema=new Schema();
        objChannelSchema.Load(columnid);
        //已存在则更新，不存在则插入
        Enumeration Keys = dProp.keys();
        String aKey;
        ResultSet rsProperty;
        int PropertyID;
        String PropertyType;
        while (Keys.hasMoreElements())
        {
            aKey =(String)Keys.nextElement();
            
            // Looks up the key in the schema of the current columnid to get its PropertyID and
            // type.
            Property tmpProperty = objChannelSchema.GetPropertyByName(aKey);
            PropertyID=tmpProperty.PropertyID;
            PropertyType=tmpProperty.PropertyType;
            // A null result means this content has no row for the property yet.
            strSql = "SELECT ValueID FROM ContentProperty WHERE Contentid="+ID+" AND PropertyID ="+PropertyID;
            rsProperty = theDAL.DoSelect(strSql);
            //增加
            if (rsProperty == null)
            {
                comIDManager objIDManager = new comIDManager();
                // Only new rows draw a ValueID; the TEXT insert path below uses it to find the row
                // it just created.
                int ValueID = objIDManager.NewID("PROPERTY_VALUE");
                // Numeric and boolean values go into the SQL without quotes, so the stored String
                // must already be a valid SQL literal such as "3.5" or "1".
                if(PropertyType.equals("BOOLEAN") || PropertyType.equals("NUMBER") || PropertyType.equals("DOUBLE"))
                {
                	strSql = "INSERT INTO ContentProperty (ValueID,PropertyID,ContentID,"+ PropertyType+"_VALUE) VALUES ( ";
                	strSql = strSql +ValueID+ "," +PropertyID+ "," +ID+","+(String)dProp.get(aKey)+")";
                	theDAL.execCommand(strSql);
                }
                else if(PropertyType.equals("STRING") || PropertyType.equals("DATETIME"))
                {
                	strSql = "INSERT INTO ContentProperty (ValueID,PropertyID,ContentID,"+ PropertyType+"_VALUE) VALUES ( ";
                	strSql = strSql +ValueID+ "," +PropertyID+ "," +ID+","+
                    Config.GetFieldString((String)dProp.get(aKey))+")";
                	theDAL.execCommand(strSql);
                }
                else if (PropertyType.equals("TEXT"))
                {
                	// TEXT is written in two steps: insert the row with an empty value, then
                	// stream the real text into it through a prepared statement keyed by ValueID.
                	strSql ="INSERT INTO ContentProperty (ValueID,PropertyID,ContentID,"+ PropertyType+"_VALUE) VALUES ( ";
                	strSql += ValueID+ "," +PropertyID+ "," +ID+","+"'')";
                	theDAL.execCommand(strSql);
                    String textValue = (String)dProp.get(aKey);
                    StringReader reader = new StringReader(textValue);
                    PreparedStatement pstmt = theDAL.getConnection().prepareStatement(
                        "update ContentProperty set TEXT_VALUE=? where valueid=?");
                    // The stream length is the String's length in chars.
                    pstmt.setCharacterStream(1, reader, textValue.length());
                    pstmt.setInt(2,ValueID);
                    pstmt.executeUpdate();
                    reader.close();
                    pstmt.close();
                    pstmt=null;
                }
            }
            //更新
            else
            {
                // The updates are keyed by PropertyID and ContentID, not by ValueID.
                if (PropertyType.equals("BOOLEAN") || PropertyType.equals("NUMBER") || PropertyType.equals("DOUBLE"))
                {
                    strSql = "UPDATE ContentProperty SET "+ PropertyType+"_VALUE ="+(String)dProp.get(aKey)+" WHERE"
                            +" PropertyID="+PropertyID+" AND ContentID="+ID;
                	theDAL.execCommand(strSql);
                }
                else if(PropertyType.equals("STRING") || PropertyType.equals("DATETIME"))
                {
                	strSql = "UPDATE ContentProperty SET "+ PropertyType+"_VALUE ="+Config.GetFieldString((String)dProp.get(aKey))+" WHERE"
                    +" PropertyID="+PropertyID+" AND ContentID="+ID;
                	theDAL.execCommand(strSql);
                }
                else if (PropertyType.equals("TEXT"))
                {
                    // TEXT updates stream the value the same way, with no preceding insert.
                    String textValue = (String)dProp.get(aKey);
                    StringReader reader = new StringReader(textValue);
                    PreparedStatement pstmt = theDAL.getConnection().prepareStatement("update ContentProperty set "
                            +"TEXT_VALUE=? where propertyid=? and contentid=?");
                    pstmt.setCharacterStream(1, reader, textValue.length());
                    pstmt.setInt(2, PropertyID);
                    pstmt.setInt(3, ID);
                    pstmt.executeUpdate();
                    reader.close();
                    pstmt.close();
                    pstmt=null;
                }
                // Closed only on this path, because on the insert path rsProperty is null.
                rsProperty.close();
            }
        }
        theDAL.close();
    }

    /**
     * Creates and saves a new content in channel newColumnid with this object's fields, properties
     * and pages, and returns it. It returns null when this object has no stored ID.
     */
    public Content CopyTo(int newColumnid) throws Exception
    {
        if (ID < 0)
            return null;
        // The copy starts with ID -1, so its Save inserts a new row with a new ID and a new USN
        // from the target channel's counter.
        Content newContent = new Content();
        newContent.Author = Author;
        newContent.columnid = newColumnid;
        newContent.Title = Title;
        newContent.LongTitle = LongTitle;
        newContent.TitleColor = TitleColor;
        // ObjectType, ContentType, UseACL, CDS, LockedBy, IsPutTop and CancelTopTime are not
        // copied and keep the constructor's values.
        newContent.SubmitDate = SubmitDate;
        newContent.PutInTopx = PutInTopx;
        newContent.Status = Status;
        newContent.IsImageNews = IsImageNews;
        newContent.issueId = issueId;
        newContent.PublishDate = PublishDate;
        newContent.Keyword = Keyword;
        newContent.PSN = PSN;

        newContent.BytesCount = BytesCount;
        newContent.DocType = DocType;
        newContent.Refid = Refid;
        newContent.Url = Url;
        newContent.Priority = Priority;
        newContent.DownLineDate = DownLineDate;

        // columnid is already newColumnid here, so SetItem2 checks each name against the target
        // channel's schema. Any property for which SetItem2 throws is skipped and the copy
        // continues.
        Enumeration Keys = dProp.keys();
        String aKey;
        while (Keys.hasMoreElements())
        {
            aKey = (String)Keys.nextElement();
            try
            {
                newContent.SetItem2(aKey,  dProp.get(aKey));
            }
            catch (Exception e) {}
        }

        // The copy starts with no pages, so pages numbered 1, 2, 3 in list order are each appended
        // in turn.
        for (int i = 0; i < colPages.size(); i++)
        {
            Page objPage = (Page)colPages.get(i);
            newContent.AddPage(objPage.PageNum, objPage.Content);
        }
        newContent.Save();
        return newContent;
    }
    
    /**
     * Same copy as the single-argument form, but the new object is a PribeVio.channel.Content and
     * its Status is newstatu instead of this object's Status.
     */
    public PribeVio.channel.Content CopyTo(int newColumnid,int newstatu) throws Exception
    {
        if (ID < 0)
            return null;
        PribeVio.channel.Content newContent = new PribeVio.channel.Content();
        newContent.Author = Author;
        newContent.columnid = newColumnid;
        newContent.Title = Title;
        newContent.LongTitle = LongTitle;
        newContent.TitleColor = TitleColor;
        newContent.SubmitDate = SubmitDate;
        newContent.PutInTopx = PutInTopx;
        newContent.Status = newstatu;
        newContent.IsImageNews = IsImageNews;
        newContent.issueId = issueId;
        newContent.PublishDate = PublishDate;
        newContent.Keyword = Keyword;
        newContent.PSN = PSN;

        newContent.BytesCount = BytesCount;
        newContent.DocType = DocType;
        newContent.Refid = Refid;
        newContent.Url = Url;
        newContent.Priority = Priority;
        newContent.DownLineDate = DownLineDate;

        Enumeration Keys = dProp.keys();
        String aKey;
        while (Keys.hasMoreElements())
        {
            aKey = (String)Keys.nextElement();
            try
            {
                newContent.SetItem2(aKey,  dProp.get(aKey));
            }
            catch (Exception e) {}
        }

        for (int i = 0; i < colPages.size(); i++)
        {
            Page objPage = (Page)colPages.get(i);
            newContent.AddPage(objPage.PageNum, objPage.Content);
        }
        newContent.Save();
        return newContent;
    }

    /**
     * Appends one ContentLog row for content cid with the event text, event type, user name and
     * the current time. The row id comes from the "Contenglog" counter.
     */
    private void AddLog(int cid, String e,int etype,String Username) throws Exception
    {
        comDAL theDAL = new comDAL();

        comIDManager objIDM = new comIDManager();
        int lid = objIDM.NewID("Contenglog");
        String strSql = "INSERT INTO ContentLog (id,cid,event,eventtype,username,edate) VALUES ("+lid+","+cid+"," +Config.GetFieldString(e)+","+
        		etype+","+Config.GetFieldString(Username)+","+Config.GetFieldString(Config.Now())+")";

        theDAL.execCommand(strSql);
        theDAL.close();
    }

    /// <summary>
    /// 获得某个状态的文字描述
    /// </summary>
    public String GetStatusText(int status) throws Exception
    {
        // Reuses the shared rsTable, so it replaces whatever an earlier call on this instance left
        // there.
        comDAL theDAL = new comDAL();

        // Returned when ContentStatus has no row for the status.
        String retV = "未知";
        rsTable = theDAL.DoSelect("select * from ContentStatus where status="+status);
        if (rsTable != null)
        {
            retV = rsTable.getString("statustext");
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }

    /// <summary>
    /// 根据文件名和序号自动生成文件名
    /// </summary>
    public String MakeFileName(String oldfn, int num)
    {
        // Number 1 keeps the name as it is; "photo.jpg" with 2 becomes "photo_2.jpg", with the
        // suffix placed before the last extension.
        if (num == 1)
            return oldfn;
        String ext = GetFileType(oldfn);
        String Name;
        if (ext.equals(""))
            Name = oldfn;
        else
            Name = oldfn.substring(0,oldfn.length() - ext.length() - 1);
        return Name + "_" + num + "." + ext;
    }

    /**
     * Returns the text after the last dot, so "a.tar.gz" gives "gz" and a name with no dot gives
     * "".
     */
    public String GetFileType(String FileName)
    {
        int pos = FileName.lastIndexOf(".");
        if (pos >= 0)
        {
            return FileName.substring(pos + 1);
        }
        else
            return "";
    }

    /// <summary>
    /// 同步内容对应的图片
    /// </summary>
    public void RsyncImage(int tmpid) throws Exception
    {
        // Moves every imageupload row recorded under the number tmpid to this content's ID, so ID
        // should be final before the call.
        comDAL theDAL = new comDAL();

        theDAL.execCommand("update imageupload set contentid="+ID+" where contentid="+tmpid);
        theDAL.close();
    }

    /**
     * Takes the lock for Username unless the name is empty or another user holds it. It checks the
     * in-memory LockedBy, so the object should be freshly loaded; it returns true for the current
     * holder too.
     */
    public boolean LockContent(String Username) throws Exception
    {
        if (Username.equals(""))
            return false;
        if (!LockedBy.equals("") && !LockedBy.equals(Username))
            return false;
        LockedBy = Username;
        comDAL theDAL = new comDAL();

        // The row is updated by ID regardless of its current lockedby value.
        theDAL.execCommand("update cms_content set lockedby="+Config.GetFieldString(Username)+" where id="+ID);
        theDAL.close();
        return true;
    }

    /**
     * Releases the lock under the same rules as LockContent: an empty name or another holder
     * returns false. Otherwise lockedby is cleared in memory and in the row.
     */
    public boolean UnlockContent(String Username) throws Exception
    {
        if (Username.equals(""))
            return false;
        if (!LockedBy.equals("") && !LockedBy.equals(Username))
            return false;
        LockedBy = "";
        comDAL theDAL = new comDAL();

        theDAL.execCommand("update cms_content set lockedby='' where id="+ID);
        theDAL.close();
        return true;
    }

    /**
     * Returns -1 for an empty user name or a lock held by another user, 0 when no one holds the
     * lock, and 1 when Username holds it. The user name is trimmed first.
     */
    public int LockStatus(String Username) throws Exception
    {
        Username = Username.trim();
        if (Username.equals(""))
            return -1;
        if (LockedBy.trim().equals(""))
            return 0;
        if (!LockedBy.equals("") && !LockedBy.equals(Username))
            return -1;
        return 1;
    }

    /**
     * True only when the ContentStatus row for the current Status has versionrestore equal to 1; a
     * missing row gives false.
     */
    public boolean VersionRestore() throws Exception
    {
    	comDAL theDAL = new comDAL();

        rsTable = theDAL.DoSelect("select versionrestore from ContentStatus where status="+Status);
        if (rsTable == null)
        {
        	theDAL.close();
            return false;
        }
        boolean retV;
        if (rsTable.getInt("versionrestore") == 1)
            retV = true;
        else
            retV = false;
        rsTable.close();
        theDAL.close();
        return retV;
    }

    /**
     * 置顶内容
     * @throws Exception
     */
    public void PutTop(int cid,java.util.Date CancelTop) throws Exception
    {

        // Works on row cid, not on this object's fields: it sets puttop=1 and the cancel time,
        // then marks the owning channel dirty.
        comDAL theDAL = new comDAL();

        theDAL.execCommand("update cms_content set puttop=1,canceltop="+Config.GetFieldString(CancelTop)+" where id="+cid);
        // The subquery finds the channel from the content row, so the caller does not need to pass
        // the channel id.
        strSql = "UPDATE cms_channel SET Dirty=1 WHERE id in (select columnid from cms_content where id="+cid+")";
        theDAL.execCommand(strSql);
        theDAL.close();


    }
    /**
     * 取消置顶内容
     * @throws Exception 
     */
    public void CancelTop(int cid) throws Exception
    {
        // Load replaces this object's fields with row cid, and its columnid is needed for the USN
        // counter key below.
        Load(cid);
        comDAL theDAL = new comDAL();
        comIDManager objIDManager=new comIDManager();
        // A fresh USN puts the unpinned row ahead of the channel's other unpinned rows in the
        // usn-descending lists.
        USN = objIDManager.NewID("USN"+columnid);
        // Runs before puttop is cleared because its WHERE requires puttop=1. Reversed, the USN
        // would never be written.
        theDAL.execCommand("update cms_content set usn="+USN+" where id="+cid+" and puttop=1");
        theDAL.execCommand("update cms_content set puttop=0 where id="+cid);
        strSql = "UPDATE cms_channel SET Dirty=1 WHERE id in (select columnid from cms_content where id="+cid+")";
        theDAL.execCommand(strSql);
        theDAL.close();
    }


}
