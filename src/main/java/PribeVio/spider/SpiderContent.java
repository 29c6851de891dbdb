/*
 * Reads and writes crawled article rows in the SpiderContent table, pages through them for
 * listing, and publishes a crawled row into the CMS as a Content item. Each method opens its own
 * comDAL and closes it before returning, while the strSql and rsTable fields are reused as scratch
 * by most methods, so concurrent calls on one instance would overwrite each other's query and
 * result set. Publishing runs Load, then SpiderSite.Load for the author, Channel.Load for the
 * upload path, DealRemoteImage, one AddPage per page marker, Save2, Generate and finally
 * UpdateCMSID. UpdateCMSID keeps a comma-wrapped list of CMS ids that getIDbyCMSID searches.
 */
package PribeVio.spider;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.HttpDownload;
import PribeVio.tools.comIDManager;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class SpiderContent {

    public int ID = -1;
    public int SpiderID = -1;
    public String Title = "";
    public String Author = "";
    public String Source = "";
    public String Keyword = "";
    public String PubDate = "";
    public String SpiderDate = "";
    public String URL = "";
    public String Content = "";
    public String CMSIDS="";
    public int Flag = -1;

    private String strSql;
    private ResultSet rsTable;
    /**
     * Fills this object from row cid and throws if the select gives no result set; the column
     * reads assume a non-null result is already on its row, since next() is never called. The
     * locals here shadow the strSql and rsTable fields.
     */
    public boolean Load(int cid)  throws Exception
    {
        comDAL theDAL = new comDAL();
        String strSql = "select * from SpiderContent where id=" + cid;
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null) {
            theDAL.close();
            throw new Exception("找不到指定的稿件");
        }
        // The text is rebuilt line by line with CRLF after each line, so every line ending becomes
        // \r\n and a trailing \r\n is always added, e.g. "a\nb" becomes "a\r\nb\r\n".
        if (rsTable.getCharacterStream("content") != null) {
            Reader is = rsTable.getCharacterStream("content");
            BufferedReader br = new BufferedReader(is);
            StringBuffer strBuf = new StringBuffer();
            String s = br.readLine();
            while (s != null) {
                strBuf.append(s);
                strBuf.append("\r\n");
                s = br.readLine();
            }
            this.Content = strBuf.toString();
            br.close();
        } else {
            this.Content = "";
        }
        this.ID = rsTable.getInt("id");
        this.SpiderID = rsTable.getInt("spiderid");
        this.Title = Config.DealNull(rsTable.getString("title"));
        this.Source = Config.DealNull(rsTable.getString("source"));
        this.Author = Config.DealNull(rsTable.getString("author"));
        this.Keyword = Config.DealNull(rsTable.getString("keyword"));
        this.SpiderDate = Config.DealNull(rsTable.getString("spiderdate"));
        this.PubDate = Config.DealNull(rsTable.getString("pubdate"));
        this.URL = Config.DealNull(rsTable.getString("url"));
        this.CMSIDS = Config.DealNull(rsTable.getString("cmsIDS"));
        this.Flag = rsTable.getInt("flag");
        rsTable.close();
        theDAL.close();
        return true;
    }

    /**
     * Inserts when no row has this ID, which includes the default -1, taking a fresh ID from
     * comIDManager; otherwise updates. The Content column is written afterwards by a separate
     * statement on both paths.
     */
    public boolean Save() throws Exception
    {
        comDAL theDAL = new comDAL();
        strSql = "SELECT id FROM SpiderContent WHERE id= " + ID;
        rsTable = theDAL.DoSelect(strSql);
        PreparedStatement pstmt;
        if (rsTable == null)
        {
            comIDManager objIDManager = new comIDManager();
            ID = objIDManager.NewID("SpiderContent");
            strSql = "INSERT INTO SpiderContent(id,spiderid,url,author,source,pubdate,title,spiderdate,cmsids,flag,keyword) "
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            pstmt = theDAL.getConnection().prepareStatement(strSql);
            pstmt.setInt(1, ID);
            pstmt.setInt(2, SpiderID);
            pstmt.setString(3, URL);
            pstmt.setString(4, Author);
            pstmt.setString(5, Source);
            pstmt.setString(6, PubDate);
            pstmt.setString(7, Title);
            pstmt.setString(8, SpiderDate);
            pstmt.setString(9, CMSIDS);
            pstmt.setInt(10, Flag);
            pstmt.setString(11, Keyword);
        } else
        {
            // The update never changes url, spiderid or pubdate, and matches on all of id,
            // spiderid and url, so no metadata row is changed unless URL and SpiderID still equal
            // the stored values.
            strSql = "Update SpiderContent set cmsids = ?,Title=?,Author = ?,Source = ?,SpiderDate=?,flag=?,keyword=? where id=? and spiderid =? and url = ?";
            pstmt = theDAL.getConnection().prepareStatement(strSql);
            pstmt.setString(1, CMSIDS);
            pstmt.setString(2, Title);
            pstmt.setString(3, Author);
            pstmt.setString(4, Source);
            pstmt.setString(5, SpiderDate);
            pstmt.setInt(6, Flag);
            pstmt.setString(7, Keyword);
            pstmt.setInt(8, ID);
            pstmt.setInt(9, SpiderID);
            pstmt.setString(10, URL);
            rsTable.close();            
        }
        pstmt.executeUpdate();
        pstmt.close();
        // Runs after the insert so the row already exists; it matches on id only, so the content
        // is written even when the metadata update matched nothing.
        StringReader reader = new StringReader(Content);
        pstmt = theDAL.getConnection().prepareStatement("update SpiderContent set content=? where id=?");
        pstmt.setCharacterStream(1, reader, Content.length());
        pstmt.setInt(2, ID);
        pstmt.executeUpdate();
        reader.close();
        pstmt.close();
        pstmt=null;
        theDAL.close();
        return true;
    }

    /**
     * With flag 0, pId is one content id; with any other flag, pId is a spider id and every row of
     * that spider is deleted.
     */
    public boolean Delete(int pId,int flag) throws Exception
    {
        comDAL theDAL = new comDAL();
        if (flag == 0) {
            // 先删除以本条内容地址为关键字的附属记录（flag=1）
            strSql ="DELETE FROM SpiderContent where keyword=(select url from spidercontent where id="+pId+") and flag=1";
            theDAL.execCommand(strSql);
            // Must come after the delete above, whose subquery reads this row's url to find the
            // rows to remove.
            strSql ="DELETE FROM SpiderContent  WHERE id=" + pId;
            theDAL.execCommand(strSql);
        } else
        {
            strSql = "DELETE FROM SpiderContent  WHERE spiderid=" + pId;
            theDAL.execCommand(strSql);
        }
        theDAL.close();
        return true;
    }

    /**
     * Counts only flag=0 rows; spiderid 0 switches to all spiders of site siteid. Returns 0 when
     * the select yields no result set.
     */
    public int getTotalCount(int siteid,int spiderid)
        throws Exception
    {
        int retv = 0;
        comDAL theDAL = new comDAL();
        strSql = "select count(*) as ct from SpiderContent where flag=0";
        if (spiderid != 0)
        {
            strSql += " and spiderid=" + spiderid;
        }
        else
        {
            strSql += " and spiderid in( select id from spidersite where siteid=" + siteid + ")";
        }
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            retv = rsTable.getInt("ct");
            rsTable.close();
        }
        theDAL.close();
        return retv;
    }

    /**
     * Returns the page count by ceiling division of the same flag=0 count, and 0 for a
     * non-positive pageSize, which also keeps the division below from dividing by zero.
     */
    public int getTotalPage(int siteid,int spiderid, int pageSize)
        throws Exception
    {
        comDAL theDAL = new comDAL();
        int retv = 0;
        if (pageSize <= 0) return 0;
        strSql = "select count(*) as ct from SpiderContent where flag=0";
        if (spiderid != 0) {
            strSql += " and spiderid=" + spiderid;
        } else {
            strSql += " and spiderid in( select id from spidersite where siteid=" + siteid + ")";
        }
        rsTable =
                theDAL.DoSelect(strSql);
        if (rsTable != null) {
            // E.g. ct 25 with pageSize 10 gives 2 here, and the remainder 5 raises it to 3.
            retv = rsTable.getInt("ct") / pageSize;
            if (rsTable.getInt("ct") % pageSize > 0) {
                retv++;
            }
            rsTable.close();
        }
        theDAL.close();
        return retv;
    }

    /**
     * Returns one page of flag=0 rows, newest spiderdate first, with the same spider/site filter
     * as the counts. Returns null rather than an empty Vector when there are no rows.
     */
    public Vector List(int siteid, int spiderid, int page, int pageSize)
        throws Exception
    {
        Vector vs = null;
        comDAL theDAL = new comDAL();
        SpiderContent objContent = null;
        String content = "";
        if (page < 1) {
            page = 1;
        }
        if (pageSize < 1) {
            pageSize = 1;
        }
        strSql = "select * from SpiderContent where flag=0 ";
        if (spiderid != 0) {
            strSql += " and spiderid=" + spiderid;
        } else {
            strSql += " and spiderid in( select id from spidersite where siteid=" + siteid + ")";
        }
        // limit 偏移量,条数
        strSql += " order by spiderdate desc limit " + ((page - 1) * pageSize) + "," + pageSize;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            vs = new Vector();
            // A do-while handles the row the result set is already on before calling next(); a
            // plain while(next()) would skip the first row.
            do {
                objContent = new SpiderContent();
                objContent.ID = rsTable.getInt("id");
                objContent.Title = Config.DealNull(rsTable.getString("title"));
                objContent.Author = Config.DealNull(rsTable.getString("author"));
                objContent.Keyword = Config.DealNull(rsTable.getString("keyword"));
                objContent.Flag = rsTable.getInt("flag");
                objContent.SpiderID = rsTable.getInt("spiderid");
                objContent.URL = Config.DealNull(rsTable.getString("url"));
                objContent.SpiderDate = Config.DealNull(rsTable.getString("spiderdate"));
                objContent.CMSIDS = Config.DealNull(rsTable.getString("cmsids"));
                // Same CRLF rebuild as in Load, so listed content also gains a trailing \r\n.
                if (rsTable.getCharacterStream("content") != null) {
                    Reader is = rsTable.getCharacterStream("content");
                    BufferedReader br = new BufferedReader(is);
                    StringBuffer strBuf = new StringBuffer();
                    String s = br.readLine();
                    while (s != null) {
                        strBuf.append(s);
                        strBuf.append("\r\n");
                        s = br.readLine();
                    }
                    content = strBuf.toString();
                    br.close();
                } else {
                    content = "";
                }
                objContent.Content = content;
                objContent.Source = Config.DealNull(rsTable.getString("source"));
                objContent.PubDate = Config.DealNull(rsTable.getString("Pubdate"));
                objContent.SpiderDate = Config.DealNull(rsTable.getString("spiderdate"));
                vs.addElement(objContent);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vs;
    }


    /**
     * Publishes crawled row sid into channel cid with status statu. Unlike the five-argument
     * overload it passes 0 to DealRemoteImage and does no duplicate-title check.
     */
    public void addToCMS(int sid, int cid, int statu) throws Exception
    {
        SpiderContent objSContent = new SpiderContent();
        Content objContent = new Content();
        objSContent.Load(sid);
        SpiderSite objSpiderSite = new SpiderSite();
        objSpiderSite.Load(objSContent.SpiderID);
        String Author = "";
        Author = objSpiderSite.SpiderAuthor;
        // A site with an empty SpiderAuthor is credited to "TurboSpider".
        if (Author.equals("")) Author="TurboSpider";
        objContent.columnid = cid;
        objContent.Title = objSContent.Title;
        objContent.LongTitle = objSContent.Title;
        objContent.Status = statu;
        objContent.ObjectType = 1;
        objContent.IsImageNews="N";
        objContent.PutInTopx="Y";
        objContent.Author = Author;
        objContent.PSN=50;
        try
        {
            // A PubDate not in "yyyy-MM-dd HH:mm:ss" form, including an empty one, falls back to
            // the current time.
            objContent.PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(objSContent.PubDate);
        } catch (Exception ex)
        {
            objContent.PublishDate = Config.Now();
        }
        // A failure to set COMEFROM is swallowed so publishing continues without the source.
        try
        {
            objContent.SetItem2("COMEFROM", objSContent.Source);
        } catch(Exception ex)
        {
        }
        String content = objSContent.Content;
        HttpDownload objHttp = new HttpDownload();
        String curPath = "";
        Channel objChannel = new Channel();
        objChannel.Load(cid);
        // Built as "/site", then SiteID, UploadDir, the current date string and a trailing slash,
        // and passed to DealRemoteImage as the folder for images.
        curPath = "/site" +objChannel.SiteID + objChannel.UploadDir;
        curPath = curPath + Config.GetDateString2(Config.Now()) + "/";
        content = objHttp.DealRemoteImage(content, curPath,0);
        if (content.indexOf("<!-TurboSpiderPage->")>-1)
        {
            // String.split drops trailing empty pieces, so a marker at the very end adds no empty
            // page, while a marker at the very start still yields an empty first page.
            String[] tmpStr = content.split("<!-TurboSpiderPage->");
            for(int k=0;k<tmpStr.length;k++)
            {
                objContent.AddPage(-1,tmpStr[k]);
            }
        } else
        {
            objContent.AddPage(-1,content);
        }
        // Save2 comes before UpdateCMSID so that objContent.ID holds the saved item's id when it
        // is recorded.
        objContent.Save2();
        objContent.Generate();
        UpdateCMSID(sid,objContent.ID);
        objContent = null;
        objSContent = null;
        objSpiderSite = null;
    }

    /**
     * Same publishing flow, but returns false without writing anything when CheckDuplicateTitle
     * returns 1 for the title in cid and allowTitleDup is 0; otherwise returns true.
     */
    public boolean addToCMS(int sid, int cid, int statu,int iscopy,int allowTitleDup) throws Exception
    {
        // Any iscopy value other than 1 becomes 0 before it reaches DealRemoteImage.
        if (iscopy!=1)
            iscopy=0;
        SpiderContent objSContent = new SpiderContent();
        Content objContent = new Content();
        objSContent.Load(sid);
        SpiderSite objSpiderSite = new SpiderSite();
        objSpiderSite.Load(objSContent.SpiderID);
        String Author = "";
        Author = objSpiderSite.SpiderAuthor;
        if (Author.equals("")) Author="TurboSpider";
        int titleDup=0;
        titleDup=Config.CheckDuplicateTitle(objSContent.Title,cid,1);
        if(allowTitleDup==0 && titleDup==1)
        {
            return false;
        }

        objContent.columnid = cid;
        objContent.Title = objSContent.Title;
        objContent.LongTitle = objSContent.Title;
        objContent.Status = statu;
        objContent.ObjectType = 1;
        objContent.IsImageNews="N";
        objContent.PutInTopx="Y";
        objContent.Author = Author;
        objContent.PSN=50;
        String content = objSContent.Content;
        try
        {
            objContent.PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(objSContent.PubDate);
        } catch (Exception ex)
        {
            objContent.PublishDate = Config.Now();
        }
        try
        {
            objContent.SetItem2("COMEFROM", objSContent.Source);
        } catch(Exception ex)
        {
        }
        HttpDownload objHttp = new HttpDownload();
        String curPath = "";
        Channel objChannel = new Channel();
        objChannel.Load(cid);
        curPath = "/site" +objChannel.SiteID + objChannel.UploadDir;
        curPath = curPath + Config.GetDateString2(Config.Now()) + "/";
        content = objHttp.DealRemoteImage(content, curPath,iscopy);
        if (content.indexOf("<!-TurboSpiderPage->")>-1)
        {
            String[] tmpStr = content.split("<!-TurboSpiderPage->");
            for(int k=0;k<tmpStr.length;k++)
            {
                objContent.AddPage(-1,tmpStr[k]);
            }
        } else
        {
            objContent.AddPage(-1,content);
        }
        objContent.Save2();
        objContent.Generate();
        UpdateCMSID(sid,objContent.ID);
        objContent = null;
        objSContent = null;
        objSpiderSite = null;
        return true;
    }

    /**
     * cid here is the SpiderContent id, not a channel. Adds contentid to that row's cmsids list
     * unless it is already there.
     */
    public void UpdateCMSID(int cid, int contentid) throws Exception
    {
        String ids="";
        comDAL theDAL = new comDAL();
        strSql = "select cmsids from SpiderContent where id=" + cid;
        rsTable = theDAL.DoSelect(strSql);
        if(rsTable!=null)
        {
            ids=Config.DealNull(rsTable.getString("cmsids"));
            rsTable.close();
        }
        if (!ids.equals("")) {
            // Wrapping both sides in commas matches whole ids only, e.g. ids "-1,7," becomes
            // ",-1,7,," and contains ",7," but not ",17,".
            if (("," + ids + ",").indexOf("," + contentid + ",") == -1) {
                ids = ids + contentid + ",";
            }
        } else
        {
            // The "-1," prefix gives the first real id a leading comma, so getIDbyCMSID's '%,id,%'
            // pattern finds it; a later call turns "-1,7," into "-1,7,9,".
            ids = "-1," + contentid + ",";
        }
        strSql = "update SpiderContent set cmsids=? where id=?";
        PreparedStatement pstmt = theDAL.getConnection().prepareStatement(strSql);
        pstmt.setString(1, ids);
        pstmt.setInt(2, cid);
        pstmt.executeUpdate();
        pstmt.close();
        theDAL.close();
    }

    /**
     * Returns the id of a row whose cmsids list holds contentid as a whole comma-bounded entry, or
     * -1 when none does; when several match, only the row the result set is on is read.
     */
    public int getIDbyCMSID(int contentid) throws Exception
    {
        comDAL theDAL = new comDAL();
        int cid = -1;
        strSql = "select id from SpiderContent where cmsids like '%," + contentid + ",%'";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            cid = rsTable.getInt("id");
            rsTable.close();
        }
        theDAL.close();
        return cid;
    }

    /**
     * sid is a site id, so the check covers the URL under every spider of that site. This method
     * uses its own PreparedStatement and calls next() itself rather than going through DoSelect.
     */
    public boolean isExist(String curl,int sid) throws Exception
    {
        boolean retv = false;
        comDAL theDAL = new comDAL();
        strSql = "select * from SpiderContent where url=? and spiderid in (select id from SpiderSite where siteid=?)";
        PreparedStatement pstmt = theDAL.getConnection().prepareStatement(strSql);
        // String.valueOf turns a null curl into the text "null", so a null URL is searched as that
        // string.
        pstmt.setString(1, String.valueOf(curl));
        pstmt.setInt(2, sid);
        rsTable = pstmt.executeQuery();
        if (rsTable.next()) {
            retv = true;
        } else
        {
            retv = false;
        }
        rsTable.close();
        pstmt.close();
        theDAL.close();
        return retv;
    }
}
