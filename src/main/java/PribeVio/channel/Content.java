/*
 * Represents one cms_content row together with its ordered pages and its per-channel extended
 * properties, and moves them between memory and the database. Save inserts a skeleton row with
 * fresh IDs when the ID is not yet in the table, then updates every column, saves each page,
 * recomputes the byte count and upserts the properties; Load reads the same data back. Generate
 * needs a saved ID: it renders each page through the channel's template into the site folder and
 * records the resulting URL. Status changes, copies, moves and deletions update rows directly and
 * mark the affected channels dirty.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.deploy.DbDeployTask;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.subject.Subject;
import PribeVio.tdl.Document;
import PribeVio.template.TemplateSystem;
import PribeVio.tools.Config;
import PribeVio.tools.Recyle;
import PribeVio.tools.Schema;
import PribeVio.tools.comIDManager;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 内容(文章)：cms_content 中的一行，它的页(cms_pages)和扩展属性(ContentProperty)
 */
public class Content {


    /**
     * -1 means not yet saved; while it stays negative, Generate throws and both CopyTo variants
     * return null.
     */
    public int ID = -1;
    public int columnid = -1;
    public String Title = "";
    public String LongTitle = "";
    public String TitleColor = "";
    public String Author = "";
    public Date SubmitDate;
    public int Status = 0;
    public String PutInTopx = "Y";
    public String IsImageNews = "N";
    public int issueId = -1;
    public Date PublishDate;
    public String Keyword = "";
    public int BytesCount = 0;
    public String Url = "";
    /**
     * The value 2 marks a reference copy whose Refid points at the source content; Fields then
     * reads most values from that source.
     */
    public int DocType = 1;
    public int Refid = -1;
    public int Priority = 1;
    public Date DownLineDate;
    public int CDS = 0;
    public int ObjectType = 0;
    public String LockedBy = "";
    public int UseACL = 0;
    public int ContentType = 0;
    /**
     * Ordering number drawn from a sequence named per channel; ListAllID sorts by puttop and then
     * by this number, both descending.
     */
    public int USN = 0;
    public int PSN = 0;
    public Boolean IsPutTop = new Boolean(false);
    public Date CancelTopTime;
    // 列表页读取的图片、摘要和外部链接
    public String Pic = "";
    public String Summary = "";
    public String Wlink = "";

    /**
     * Page objects in page order; a page appended by AddPage gets PageNum equal to its position
     * plus one.
     */
    private Vector colPages = new Vector();
    /**
     * Extended property values keyed by upper-cased name; Item and SetItem upper-case the name
     * before every lookup.
     */
    private Hashtable dProp = new Hashtable();

    public Content() throws Exception
    {
        SubmitDate = Config.Now();
        PublishDate = Config.Now();
        // Defaults the offline date to a fixed far-future time.
        DownLineDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-12-31 23:59:59");
        CancelTopTime = Config.Now();
    }

    public Vector Pages() throws Exception
    {
        return colPages;
    }

    /**
     * 设置指定页的内容，页码超出范围时在结尾增加一页
     */
    public void AddPage(int PageNum, String pagec) throws Exception
    {
        Page objPage;
        // Example: with 2 pages, AddPage(2, x) replaces the text of page 2, while AddPage(5, x) or
        // AddPage(-1, x) appends page 3.
        if (PageNum >= 1 && PageNum <= colPages.size())
            objPage = (Page) colPages.get(PageNum - 1);
        else
        {
            objPage = new Page();
            // This is -1 for unsaved content; Save2 overwrites it with the real ID for every page.
            objPage.Contentid = ID;
            objPage.PageNum = colPages.size() + 1;
            colPages.addElement(objPage);
        }
        objPage.Content = pagec;
    }

    private static Date ParseDate(String s) throws Exception
    {
        // Date columns are read as strings and must match yyyy-MM-dd HH:mm:ss; a null column gives
        // a null date.
        if (s == null) return null;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
    }

    /**
     * 执行带参数的SQL，日期参数按时间戳传入
     */
    private static PreparedStatement Prepare(comDAL theDAL, String sql, Object[] values) throws Exception
    {
        PreparedStatement pstmt = theDAL.getConnection().prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
        {
            Object v = values[i];
            // Converted to java.sql.Timestamp so that the driver receives a JDBC type that keeps
            // the time of day.
            if (v instanceof Date)
                v = new java.sql.Timestamp(((Date) v).getTime());
            pstmt.setObject(i + 1, v);
        }
        return pstmt;
    }

    /**
     * Each call uses its own comDAL, which is closed in finally even when the statement fails. It
     * returns the updated row count, and SaveProperties relies on that count to choose between
     * update and insert.
     */
    private static int Exec(String sql, Object... values) throws Exception
    {
        comDAL theDAL = new comDAL();
        try
        {
            PreparedStatement pstmt = Prepare(theDAL, sql, values);
            int rows = pstmt.executeUpdate();
            pstmt.close();
            return rows;
        }
        finally
        {
            theDAL.close();
        }
    }

    public boolean Load(int pId) throws Exception
    {
        comDAL theDAL = new comDAL();
        PreparedStatement pstmt = Prepare(theDAL, "SELECT * FROM cms_content WHERE id=?", new Object[] {pId});
        ResultSet rsTable = pstmt.executeQuery();
        // A missing ID throws instead of returning false, so a value returned from Load is always
        // true.
        if (!rsTable.next())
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
        SubmitDate = ParseDate(rsTable.getString("submitdate"));
        Status = rsTable.getInt("status");
        PutInTopx = Config.DealNull(rsTable.getString("putintopx"));
        IsImageNews = Config.DealNull(rsTable.getString("isimagenews"));
        issueId = rsTable.getInt("issueid");
        PublishDate = ParseDate(rsTable.getString("publishdate"));
        BytesCount = rsTable.getInt("ctbytes");
        Url = Config.DealNull(rsTable.getString("url"));
        DocType = rsTable.getInt("doctype");
        Refid = rsTable.getInt("refid");
        Priority = rsTable.getInt("priority");
        DownLineDate = ParseDate(rsTable.getString("downlinedate"));
        CDS = rsTable.getInt("cds");
        LockedBy = Config.DealNull(rsTable.getString("lockedby"));
        USN = rsTable.getInt("usn");
        PSN = rsTable.getInt("psn");
        Keyword = Config.DealNull(rsTable.getString("keyword"));
        IsPutTop = new Boolean(rsTable.getBoolean("puttop"));
        CancelTopTime = ParseDate(rsTable.getString("canceltop"));
        ObjectType = rsTable.getInt("objecttype");
        ContentType = rsTable.getInt("contenttype");
        UseACL = rsTable.getInt("useacl");
        Pic = Config.DealNull(rsTable.getString("pic"));
        Summary = Config.DealNull(rsTable.getString("summary"));
        Wlink = Config.DealNull(rsTable.getString("wlink"));
        rsTable.close();
        theDAL.close();

        // Properties are loaded only after the row, because their query filters on the columnid
        // and ID that were just set.
        LoadProperties();
        Page objPage = new Page();
        // Replaces any pages held in memory with the stored ones.
        colPages = objPage.ListAllPages(ID);
        return true;
    }

    /**
     * 保存，提交时间为当前时间
     */
    public boolean Save() throws Exception
    {
        // Always stamps the current time; call Save2 instead to keep a SubmitDate set by the
        // caller.
        SubmitDate = Config.Now();
        return Save2();
    }

    /**
     * 保存，保留调用者设置的提交时间（未设置时为当前时间）
     */
    public boolean Save2() throws Exception
    {
        if (SubmitDate == null)
            SubmitDate = Config.Now();
        comDAL theDAL = new comDAL();
        // Existence is decided by querying the ID, not by its sign, so ID -1 or any ID absent from
        // the table gets a new ID.
        PreparedStatement pstmt = Prepare(theDAL, "SELECT id FROM cms_content WHERE id=?", new Object[] {ID});
        boolean exists = pstmt.executeQuery().next();
        pstmt.close();
        theDAL.close();
        if (!exists)
        {
            comIDManager objIDManager = new comIDManager();
            // USN comes from a sequence named after the channel, for example USN12 for channel 12.
            ID = objIDManager.NewID("cms_content");
            USN = objIDManager.NewID("USN" + columnid);
            // The insert fills only a few fixed columns; the update below writes all the others,
            // so new and existing rows end with the same full update.
            Exec("INSERT INTO cms_content (id,clicks,categoried,lockedby,puttop,canceltop,cds) VALUES (?,0,0,'',0,?,?)",
                    ID, CancelTopTime, CDS);
        }
        Exec("UPDATE cms_content SET columnid=?,title=?,longtitle=?,titlecolor=?,author=?,submitdate=?,status=?,USN=?,PSN=?," +
                "putintopx=?,isimagenews=?,issueid=?,publishdate=?,objecttype=?,doctype=?,refid=?,url=?,priority=?," +
                "downlinedate=?,keyword=?,useacl=?,contenttype=?,pic=?,summary=?,wlink=? WHERE id=?",
                columnid, Title, LongTitle, TitleColor, Author, SubmitDate, Status, USN, PSN,
                PutInTopx, IsImageNews, issueId, PublishDate, ObjectType, DocType, Refid, Url, Priority,
                DownLineDate, Keyword, UseACL, ContentType, Pic, Summary, Wlink, ID);

        // Recomputed as the sum of the lengths of Config.NoHtml applied to each page's text and
        // written separately, so any value set by a caller is replaced.
        BytesCount = 0;
        Page objPage;
        for (int i = 0; i < colPages.size(); i++)
        {
            objPage = (Page) colPages.get(i);
            // Pages receive the ID here because they may have been added while the ID was still
            // -1.
            objPage.Contentid = ID;
            objPage.Save();
            BytesCount = BytesCount + Config.NoHtml(objPage.Content).length();
        }
        Exec("UPDATE cms_content SET ctBytes=? WHERE id=?", BytesCount, ID);

        // Properties and the deploy check run after the row and its pages exist.
        SaveProperties();
        new DbDeployTask().CheckContentCreate(ID, columnid);
        return true;
    }

    /**
     * 取属性值，没有则为空串
     */
    public Object Item(String sProperty) throws Exception
    {
        // Because keys are upper-cased on both set and get, lookups ignore case; a missing key
        // yields an empty string, not null.
        sProperty = sProperty.toUpperCase();
        if (dProp.containsKey(sProperty))
            return dProp.get(sProperty);
        return new String("");
    }

    /**
     * 设置属性值；长标题、图片、摘要和外部链接保存在 cms_content 的列中
     */
    public void SetItem(String sProperty, Object sValue) throws Exception
    {
        sProperty = sProperty.toUpperCase();
        String value = sValue == null ? "" : sValue.toString();
        // These names map to cms_content columns instead of dProp, so they never reach
        // ContentProperty; the CMS-prefixed names set the same fields.
        if (sProperty.equals("LONGTITLE"))
            LongTitle = value;
        else if (sProperty.equals("PIC") || sProperty.equals("CMSPIC"))
            Pic = value;
        else if (sProperty.equals("SUMMARY") || sProperty.equals("CMSSUMMARY"))
            Summary = value;
        else if (sProperty.equals("WLINK") || sProperty.equals("CMSWLINK"))
            Wlink = value;
        else
            dProp.put(sProperty, sValue);
    }

    /**
     * 设置属性值，属性须在频道的扩展字段中定义
     */
    public void SetItem2(String sProperty, Object sValue) throws Exception
    {
        Schema objChannelSchema = new Schema();
        objChannelSchema.Load(columnid);
        String key = sProperty.toUpperCase();
        // The lookup result is discarded. Any exception from it or from loading the schema
        // propagates; CopyTo catches such exceptions per key and skips that property.
        if (!(key.equals("PIC") || key.equals("SUMMARY") || key.equals("WLINK")))
            objChannelSchema.GetPropertyByName(key);
        SetItem(key, sValue);
    }

    private void LoadProperties() throws Exception
    {
        comDAL theDAL = new comDAL();
        // Cleared first so that a reload does not keep keys from an earlier load.
        dProp.clear();
        String strSql = "SELECT ContentProperty.PropertyID, ChannelSchema.PropertyName," +
                "ChannelSchema.PropertyType, ContentProperty.BOOLEAN_VALUE," +
                "ContentProperty.NUMBER_VALUE, ContentProperty.DOUBLE_VALUE," +
                "ContentProperty.STRING_VALUE, ContentProperty.DATETIME_VALUE," +
                "ContentProperty.TEXT_VALUE FROM ChannelSchema , ContentProperty " +
                "where ChannelSchema.PropertyID = ContentProperty.PropertyID " +
                "and (ChannelSchema.ChannelID =?) AND (ContentProperty.ContentID =?)" +
                " ORDER BY ContentProperty.PropertyID";
        ResultSet rsProperty = Prepare(theDAL, strSql, new Object[] {columnid, ID}).executeQuery();
        if (rsProperty.next())
        {
            do
            {
                String PropertyType = rsProperty.getString("PropertyType");
                // The value column is chosen by the property's type; for example, type NUMBER
                // reads NUMBER_VALUE. TEXT values are read instead through the character stream of
                // TEXT_VALUE.
                String value = rsProperty.getString(PropertyType + "_VALUE");
                if (PropertyType.equals("TEXT"))
                    value = ReadText(rsProperty.getCharacterStream("TEXT_VALUE"));
                // Null values are skipped, so Item returns an empty string for them.
                if (value != null)
                    dProp.put(rsProperty.getString("PropertyName").toUpperCase(), value);
            } while (rsProperty.next());
            rsProperty.close();
        }
        theDAL.close();
    }

    private static String ReadText(Reader is) throws Exception
    {
        if (is == null) return "";
        BufferedReader br = new BufferedReader(is);
        StringBuffer strBuf = new StringBuffer();
        String s = br.readLine();
        while (s != null)
        {
            strBuf.append(s);
            // Every line, the last included, ends with CRLF whatever the stored endings were; for
            // example, "a\nb" becomes "a\r\nb\r\n".
            strBuf.append("\r\n");
            s = br.readLine();
        }
        br.close();
        return strBuf.toString();
    }

    private void SaveProperties() throws Exception
    {
        // With no properties, nothing is written. Since SetItem never removes keys, stored
        // properties are only added or changed, never deleted here.
        if (dProp.isEmpty()) return;
        Schema objChannelSchema = new Schema();
        objChannelSchema.Load(columnid);
        //已存在则更新，不存在则插入
        Enumeration Keys = dProp.keys();
        while (Keys.hasMoreElements())
        {
            String aKey = (String) Keys.nextElement();
            Property tmpProperty = objChannelSchema.GetPropertyByName(aKey);
            int PropertyID = tmpProperty.PropertyID;
            // The column name comes from the schema type, and the value is always written in its
            // string form.
            String column = tmpProperty.PropertyType + "_VALUE";
            // The update runs first; zero rows updated means there is no row yet for this property
            // and content, so a new row with a fresh ValueID is inserted.
            if (Exec("UPDATE ContentProperty SET " + column + "=? WHERE PropertyID=? AND ContentID=?",
                    dProp.get(aKey).toString(), PropertyID, ID) == 0)
            {
                comIDManager objIDManager = new comIDManager();
                int ValueID = objIDManager.NewID("PROPERTY_VALUE");
                Exec("INSERT INTO ContentProperty (ValueID,PropertyID,ContentID," + column + ") VALUES (?,?,?,?)",
                        ValueID, PropertyID, ID, dProp.get(aKey).toString());
            }
        }
    }

    /**
     * 频道中指定状态的内容，只设置了ID
     * @param pStatus 逗号分隔的状态，空为全部未归档的状态
     */
    public Vector ListAllID(int colid, String pStatus) throws Exception
    {
        // An empty string selects a default status list; pStatus must not be null.
        if (pStatus.equals(""))
            pStatus = "1,2,3,5,101,102,103,104,105";
        String[] statuses = pStatus.split(",");
        Object[] values = new Object[statuses.length + 1];
        StringBuffer marks = new StringBuffer("?");
        values[0] = new Integer(colid);
        for (int i = 0; i < statuses.length; i++)
        {
            // Each status becomes one bound parameter and one placeholder, so "3,5" gives in
            // (?,?); a non-numeric entry throws NumberFormatException.
            values[i + 1] = Integer.valueOf(statuses[i].trim());
            if (i > 0) marks.append(",?");
        }
        comDAL theDAL = new comDAL();
        ResultSet rsTable = Prepare(theDAL, "select id from cms_content where columnid=? and status in (" + marks +
                ") order by puttop desc,usn desc", values).executeQuery();
        Vector vc = new Vector();
        while (rsTable.next())
        {
            // Only ID is set; callers must Load each entry to get its other fields.
            Content ac = new Content();
            ac.ID = rsTable.getInt("id");
            vc.addElement(ac);
        }
        rsTable.close();
        theDAL.close();
        return vc;
    }

    /**
     * 拷贝到另一频道，状态不变
     */
    public Content CopyTo(int newColumnid) throws Exception
    {
        return CopyTo(newColumnid, Status);
    }

    /**
     * 拷贝到另一频道，并设置新状态
     */
    public Content CopyTo(int newColumnid, int newstatu) throws Exception
    {
        if (ID < 0)
            return null;
        // NewCopy copies the header fields. ID, USN and SubmitDate are assigned anew when the copy
        // is saved.
        Content newContent = NewCopy(newColumnid, newstatu);
        newContent.DocType = DocType;
        newContent.Refid = Refid;
        newContent.Url = Url;
        newContent.BytesCount = BytesCount;
        newContent.Pic = Pic;
        newContent.Summary = Summary;
        newContent.Wlink = Wlink;
        // Properties go through SetItem2 against the target channel's schema; each one that fails
        // is silently dropped while the rest continue.
        Enumeration Keys = dProp.keys();
        while (Keys.hasMoreElements())
        {
            String aKey = (String) Keys.nextElement();
            try
            {
                newContent.SetItem2(aKey, dProp.get(aKey));
            }
            catch (Exception e) {}
        }
        for (int i = 0; i < colPages.size(); i++)
        {
            Page objPage = (Page) colPages.get(i);
            // The new content starts with no pages, so each call appends and the pages keep their
            // order.
            newContent.AddPage(objPage.PageNum, objPage.Content);
        }
        newContent.Save();
        return newContent;
    }

    /**
     * 以引用方式拷贝到另一频道：新内容只引用本内容(DocType 2)
     */
    public Content CopyToByReference(int newColumnid, int newstatu) throws Exception
    {
        if (ID < 0)
            return null;
        Content newContent = NewCopy(newColumnid, newstatu);
        // Only the reference is stored, with no pages or properties; Fields on the copy loads this
        // content through Refid.
        newContent.DocType = 2;
        newContent.Refid = ID;
        newContent.Url = Url;
        newContent.Save();
        return newContent;
    }

    private Content NewCopy(int newColumnid, int newstatu) throws Exception
    {
        Content newContent = new Content();
        newContent.columnid = newColumnid;
        newContent.Status = newstatu;
        newContent.Author = Author;
        newContent.Title = Title;
        newContent.LongTitle = LongTitle;
        newContent.TitleColor = TitleColor;
        newContent.PutInTopx = PutInTopx;
        newContent.IsImageNews = IsImageNews;
        newContent.issueId = issueId;
        newContent.PublishDate = PublishDate;
        newContent.Keyword = Keyword;
        // PSN is copied, but USN is not: Save draws a new one from the target channel's sequence.
        newContent.PSN = PSN;
        newContent.Priority = Priority;
        newContent.DownLineDate = DownLineDate;
        return newContent;
    }

    /**
     * 删除内容、它的页和文件、属性及相关数据
     */
    public boolean Del(int pId) throws Exception
    {
        // Load supplies columnid and the pages needed below, and throws if pId does not exist.
        Load(pId);
        // Pages are deleted from last to first.
        for (int i = colPages.size() - 1; i >= 0; i--)
        {
            Page objPage = (Page) colPages.get(i);
            objPage.Del(objPage.PageID());
        }
        colPages.clear();
        Exec("DELETE FROM cms_content WHERE id=?", pId);
        Exec("DELETE FROM ContentProperty WHERE contentid=?", pId);
        Exec("DELETE FROM SearchMetaData WHERE ContentID=?", pId);
        Exec("DELETE FROM RelativeArticles WHERE ContentID=?", pId);
        Exec("UPDATE cms_channel SET Dirty=1 WHERE id=?", columnid);
        new DbDeployTask().CheckContentDelete(pId, columnid);
        return true;
    }

    /**
     * 移到另一频道，两个频道都需重新生成
     */
    public void MoveTo(int newColumnid) throws Exception
    {
        comIDManager objIDManager = new comIDManager();
        // The old channel is kept before columnid is overwritten, so both channels can be marked
        // dirty.
        int oldColumnid = columnid;
        columnid = newColumnid;
        // The new USN comes from the target channel's sequence.
        USN = objIDManager.NewID("USN" + columnid);
        Exec("UPDATE cms_content SET columnid=?,usn=? WHERE id=?", columnid, USN, ID);
        Exec("UPDATE cms_channel SET Dirty=1 WHERE id=? OR id=?", oldColumnid, columnid);
    }

    /**
     * 移到回收站：频道置为-1，原频道需重新生成
     */
    public boolean MovetoRecyle(int pId, String Operator) throws Exception
    {
        // Load first, so that Title and the original columnid are available. The in-memory
        // columnid stays the original channel, so the later dirty update marks that channel and
        // not -1.
        Load(pId);
        new Recyle().PutObjectIntoRecyle(Operator, pId, 1, Title, columnid, new ChannelManager().GetPath(columnid), Operator);
        Exec("update cms_content set columnid=-1 where id=?", pId);
        Exec("UPDATE cms_channel SET Dirty=1 WHERE id=?", columnid);
        return true;
    }

    public boolean RestoreFromRecyle(int oldplace) throws Exception
    {
        // Only the database column is restored; the in-memory columnid is left unchanged and no
        // channel is marked dirty.
        Exec("update cms_content set columnid=? where id=?", oldplace, this.ID);
        return true;
    }

    private void AddLog(int cid, String e, int etype, String Username) throws Exception
    {
        comIDManager objIDM = new comIDManager();
        int lid = objIDM.NewID("Contenglog");
        Exec("INSERT INTO ContentLog (id,cid,event,eventtype,username,edate) VALUES (?,?,?,?,?,?)",
                lid, cid, e, etype, Username, Config.Now());
    }

    /**
     * 设置内容状态，记录日志；签发、撤回、下线时频道需重新生成，签发的内容排入分发(CDS)队列
     */
    public void SetStatus(int cid, int nstatus, String Username) throws Exception
    {
        // The in-memory Status changes only when this object is the content being updated.
        Exec("UPDATE cms_content set status=? WHERE id=?", nstatus, cid);
        if (this.ID == cid)
            this.Status = nstatus;
        switch (nstatus)
        {
        case 1:
            AddLog(cid, "提交稿件", 1, Username);
            break;
        case 2:
            AddLog(cid, "编辑稿件", 1, Username);
            break;
        case 3:
            AddLog(cid, "签发", 3, Username);
            // Sweeps all contents, not just cid: every status-3 content whose publish date has
            // passed moves to status 5. The channels are marked dirty first, because that query
            // selects on status 3, which the next update removes.
            Exec("UPDATE cms_channel SET Dirty=1 WHERE id in (SELECT columnid FROM cms_content WHERE status=3 AND publishdate<=?)", Config.Now());
            Exec("UPDATE cms_content SET status=5 WHERE status=3 AND publishdate<=?", Config.Now());
            comDAL theDAL = new comDAL();
            // The channel is read from the database because this object may not hold cid.
            ResultSet rsChannel = Prepare(theDAL, "SELECT columnid FROM cms_content WHERE id=?", new Object[] {cid}).executeQuery();
            if (rsChannel.next())
                new CDS().AddExecution(cid, rsChannel.getInt("columnid"));
            theDAL.close();
            break;
        case 103:
            AddLog(cid, "否决", 4, Username);
            break;
        case 104:
            AddLog(cid, "返工", 5, Username);
            break;
        case 105:
            AddLog(cid, "撤回", 8, Username);
            Exec("UPDATE cms_channel SET Dirty=1 WHERE id in (SELECT columnid FROM cms_content WHERE id=?)", cid);
            break;
        case 106:
            AddLog(cid, "下线", 8, Username);
            Exec("UPDATE cms_channel SET Dirty=1 WHERE id in (SELECT columnid FROM cms_content WHERE id=?)", cid);
            break;
        default:
            // Any other status is logged with the text from Subject.GetStatusText and event type
            // 1.
            AddLog(cid, new Subject().GetStatusText(nstatus), 1, Username);
            break;
        }
    }

    /**
     * 取消置顶，重新取得发布顺序号
     */
    public void CancelTop(int cid) throws Exception
    {
        // Load supplies columnid, so the new USN is drawn from this content's channel.
        Load(cid);
        comIDManager objIDManager = new comIDManager();
        USN = objIDManager.NewID("USN" + columnid);
        // The USN update is limited to rows with puttop = 1; clearing puttop first would make it
        // skip the row, so the order matters.
        Exec("update cms_content set usn=? where id=? and puttop=1", USN, cid);
        Exec("update cms_content set puttop=0 where id=?", cid);
        Exec("UPDATE cms_channel SET Dirty=1 WHERE id in (select columnid from cms_content where id=?)", cid);
    }

    /**
     * 模板中使用的字段：扩展属性和内容的各列；引用的内容(DocType 2)取被引用内容的字段
     */
    public Document Fields() throws Exception
    {
        Document colField;
        // For a reference, most fields come from the referenced content, built recursively; the
        // keys added after the branch use this content's own values.
        if (DocType == 2)
        {
            Content refContent = new Content();
            refContent.Load(Refid);
            colField = refContent.Fields();
        }
        else
        {
            colField = new Document();
            colField.Init(columnid);
            Enumeration Keys = dProp.keys();
            while (Keys.hasMoreElements())
            {
                String aKey = (String) Keys.nextElement();
                colField.Add(aKey, dProp.get(aKey));
            }
            colField.Add("author", Author);
            colField.Add("longtitle", LongTitle);
            colField.Add("titlecolor", TitleColor);
            colField.Add("pic", Pic);
            colField.Add("summary", Summary);
            colField.Add("wlink", Wlink);
            colField.Add("cmspic", Pic);
            colField.Add("cmssummary", Summary);
            colField.Add("cmswlink", Wlink);
            colField.Add("url", Url);
        }
        // ID and priority are added as strings; the three dates are added as Date objects.
        colField.Add("id", "" + ID);
        colField.Add("title", Title);
        colField.Add("submitdate", SubmitDate);
        colField.Add("putintopx", PutInTopx);
        colField.Add("isimagenews", IsImageNews);
        colField.Add("publishdate", PublishDate);
        colField.Add("downlinedate", DownLineDate);
        colField.Add("keyword", Keyword);
        colField.Add("priority", "" + Priority);
        return colField;
    }

    /**
     * 用频道的内容模板生成内容页，文件名按频道的命名规则，每页一个文件
     * @return 生成的文件列表
     */
    public String Generate() throws Exception
    {
        // A negative ID means Save has not run, so there is no ID for the URL or the pages.
        if (ID < 0)
            throw new Exception("请先调用Save");
        StringBuffer Result = new StringBuffer();
        Channel objColumn = new Channel();
        objColumn.Load(columnid);
        // Returns a message instead of throwing when the template or the naming rule is empty.
        if (objColumn.Template.equals("") || objColumn.NameMethod.equals(""))
            return "尚未设置模板。";

        Calendar cNow = Calendar.getInstance();
        cNow.setTime(PublishDate);
        // Placeholders match in any case; for example, "/news/{@month}/{@UID}.html" with ID 42 and
        // month 3 gives "/news/03/42.html", with month and day zero-padded to two digits.
        String uri = objColumn.NameMethod.replaceAll("(?i)\\{@UID\\}", "" + ID);
        uri = uri.replaceAll("(?i)\\{@year\\}", "" + cNow.get(Calendar.YEAR));
        uri = uri.replaceAll("(?i)\\{@month\\}", String.format("%02d", cNow.get(Calendar.MONTH) + 1));
        uri = uri.replaceAll("(?i)\\{@day\\}", String.format("%02d", cNow.get(Calendar.DAY_OF_MONTH)));
        String sitePath = "/site" + objColumn.SiteID;
        // Url gets the site prefix; for site 1 this gives /site1/news/03/42.html.
        Url = sitePath + uri;

        TemplateSystem objTemplate = new TemplateSystem();
        ChannelManager objChannelManager = new ChannelManager();
        objTemplate.CurrentSite = objColumn.SiteID;
        objTemplate.CurrentColumn.Init(columnid);
        objTemplate.CurrentSiteObject.Load(objColumn.SiteID);
        objTemplate.CurrentColumn.Name = objColumn.Name;
        objTemplate.CurrentColumn.Alias = objColumn.Alias;
        objTemplate.CurrentColumn.SiteID = objColumn.SiteID;
        objTemplate.CurrentColumn.Path = objChannelManager.GetPath(columnid);
        objTemplate.CurrentColumn.CoverPage = sitePath + objColumn.HomePage;
        objTemplate.CurrentColumn.ListPage = sitePath + objColumn.IndexPath;

        // Content without pages gets one empty page, so at least one file is generated.
        if (colPages.isEmpty())
            AddPage(-1, "");
        SiteFolder objVFS = new SiteFolder();
        for (int i = 1; i <= colPages.size(); i++)
        {
            Page objPage = (Page) colPages.get(i - 1);
            String pageFileName = sitePath + objColumn.MakeFileName(uri, i);
            // A fresh document per page, with that page's text added under content before the
            // template runs.
            objTemplate.CurrentDocument = Fields();
            objTemplate.CurrentDocument.Add("content", objPage.Content);
            String html = objTemplate.Execute(sitePath + objColumn.Template);
            // The parent folder is ensured before the file is created or fetched.
            objVFS.MakeFolderSure(objVFS.GetFilePath(pageFileName));
            File objFile;
            if (!objVFS.FileExists(pageFileName))
            {
                objFile = objVFS.CreateFile(objVFS.GetFilePath(pageFileName), objVFS.GetFileName(pageFileName));
                Result.append("CreateFile:" + pageFileName + "<br>");
            }
            else
            {
                objFile = objVFS.GetFile(pageFileName);
                Result.append("OverWrite:" + pageFileName + "<br>");
            }
            objFile.SetContent(html);
            objFile.Title = Title;
            objFile.Save(objFile.Locked_By);
            objPage.FileName = pageFileName;
            objPage.Contentid = ID;
            objPage.Save();
        }
        // The URL and the channel's dirty flag are written once, after all pages.
        Exec("UPDATE cms_content SET url=? WHERE id=?", Url, ID);
        Exec("UPDATE cms_channel SET Dirty=1 WHERE id=?", columnid);
        return Result.toString();
    }
}
