/*
 * Loads, edits and saves one version record of a content item in the ContentVersion table, along
 * with its ordered pages and its per-channel custom property values. Load fills the public fields
 * from the row, fills the property map through LoadProperties, and then replaces the page list.
 * Save inserts or updates the row, saves each page, writes the summed page length into ctBytes,
 * and finally writes the property map through SaveProperties. Item, SetItem, LoadProperties and
 * SaveProperties all share one map whose keys are upper-cased property names. Fields builds a flat
 * Document view, and when DocType is 2 it starts from the referenced content item.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.tdl.Document;
import PribeVio.tools.Config;
import PribeVio.tools.Schema;
import PribeVio.tools.comIDManager;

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

public class ContentVersion {

    /**
     * strSql and rsTable are instance fields reused by several methods, so each call overwrites
     * the previous statement and result set.
     */
    private String strSql;
    private ResultSet rsTable;
    /**
     * A new object keeps -1 here until Save finds no row with this id and draws a fresh number.
     */
    public int ID;
    public int columnid;
    public String Title;
    public String Author;
    public Date SubmitDate;
    private Schema objChannelSchema;
    public int Status;
    public String PutInTopx;
    public String IsImageNews;
    public int issueId;
    public Date PublishDate;
    public String Keyword;
    public int BytesCount;
    public String Url;
    public int DocType;
    /**
     * When DocType is 2, Fields loads the Content record with this id and uses it as the base
     * field set.
     */
    public int Refid;
    public int Priority;
    public Date DownLineDate;
    public String Comment;
    public Date versiondate;
    public String versionby;
    /**
     * Save draws a new USN from a per-channel counter only when inserting; PSN is written exactly
     * as set.
     */
    public int USN;
    public int PSN;
    /**
     * Holds Page objects in page order, so index i holds page number i+1, as AddPage keeps.
     */
    private Vector colPages;
    /**
     * Maps upper-cased property names to values. LoadProperties fills it with strings, and
     * SaveProperties casts every value back to String.
     */
    private Hashtable dProp;

    public ContentVersion() throws Exception {
        ID = -1;
        columnid = -1;
        Title = "";
        Author = "";
        Status = 0;
        PutInTopx = "Y";
        IsImageNews = "N";
        issueId = -1;

        Keyword = "";
        BytesCount = 0;
        Url = "";
        DocType = 1;
        Refid = -1;

        Priority = 1;

        Comment = "";
        versionby = "";
        USN = 0;
        PSN = 0;

        dProp = new Hashtable();
        colPages = new Vector();

        SubmitDate = Config.Now();
        PublishDate = Config.Now();
        // A far-future take-down date, so a new version stays online unless the caller sets
        // another date.
        DownLineDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-12-31 23:59:59");

    }

    /**
     * Returns the channel properties plus the fixed record fields as one Document, reading
     * property values straight from the database rather than from the in-memory map.
     */
    public Document Fields() throws Exception {
        // A reference document takes the referenced item's fields and overlays this version's id,
        // title, dates, flags, keyword and priority; author and url are not overlaid in this
        // branch.
        if (DocType == 2) {
            Content newContent = new Content();
            newContent.Load(Refid);
            Document aF = newContent.Fields();
            aF.Add("id", "" + ID);
            aF.Add("title", Title);
            aF.Add("submitdate", SubmitDate);
            aF.Add("putintopx", PutInTopx);
            aF.Add("isimagenews", IsImageNews);
            aF.Add("publishdate", PublishDate);
            aF.Add("downlinedate", DownLineDate);
            aF.Add("keyword", Keyword);
            aF.Add("priority", "" + Priority);
            return aF;
        } else {
            Document colField = new Document();
            colField.Init(columnid);

            comDAL theDAL = new comDAL();

            // Joins the channel schema with the stored values for this content item, giving one
            // row per property ordered by property id.
            strSql = "SELECT ContentProperty.PropertyID, ChannelSchema.PropertyName,ChannelSchema.PropertyType, ContentProperty.BOOLEAN_VALUE,ContentProperty.NUMBER_VALUE, ContentProperty.DOUBLE_VALUE,ContentProperty.STRING_VALUE, ContentProperty.DATETIME_VALUE,ContentProperty.TEXT_VALUE FROM ChannelSchema , ContentProperty where ChannelSchema.PropertyID = ContentProperty.PropertyID and (ChannelSchema.ChannelID =" + columnid
                    + ") AND (ContentProperty.ContentID =" + ID + ")"
                    + " ORDER BY ContentProperty.PropertyID";

            rsTable = theDAL.DoSelect(strSql);
            // A null result is treated as no rows; otherwise the first row is read before next is
            // called, so the set is expected to start on its first row.
            if (rsTable != null) {
                do {
                    // The property type names the value column; for example, a STRING property is
                    // read from STRING_VALUE.
                    String fieldtype = rsTable.getString("PropertyType") + "_VALUE";
                    if (fieldtype.equals("TEXT_VALUE")) {
                        String textvalue = "";
                        // Text is rebuilt line by line with CRLF after each line, so "a\nb" comes
                        // back as "a\r\nb\r\n", including a trailing break.
                        if (rsTable.getCharacterStream(fieldtype) != null) {
                            Reader is = rsTable.getCharacterStream(fieldtype);
                            BufferedReader br = new BufferedReader(is);
                            StringBuffer strBuf = new StringBuffer();
                            String s = br.readLine();
                            while (s != null) {
                                strBuf.append(s);
                                strBuf.append("\r\n");
                                s = br.readLine();
                            }
                            textvalue = strBuf.toString();
                            br.close();
                        }
                        colField.Add(rsTable.getString("PropertyName"), textvalue);
                    } else {
                        // A null non-text value leaves the property out entirely, while a null
                        // text value is added as an empty string.
                        if (rsTable.getString(fieldtype) != null) {
                            colField.Add(rsTable.getString("PropertyName"), rsTable.getString(fieldtype));
                        }
                    }
                } while (rsTable.next());
                rsTable.close();
            }
            theDAL.close();
            // The fixed record fields are added after the channel properties and come from this
            // object's current fields, not from the database.
            colField.Add("id", "" + ID);
            colField.Add("title", Title);
            colField.Add("author", Author);
            colField.Add("submitdate", SubmitDate);
            colField.Add("putintopx", PutInTopx);
            colField.Add("isimagenews", IsImageNews);
            colField.Add("publishdate", PublishDate);
            colField.Add("downlinedate", DownLineDate);
            colField.Add("keyword", Keyword);
            colField.Add("priority", "" + Priority);
            colField.Add("url", Url);
            return colField;
        }
    }

    /**
     * Empties only the in-memory map; SaveProperties writes just the keys present, so stored
     * values are not deleted.
     */
    public void ClearField() throws Exception {
        dProp.clear();
    }

    /**
     * Returns the live vector, so changes the caller makes are what Save writes.
     */
    public Vector Pages() throws Exception {
        return colPages;
    }

    /**
     * 设置指定页的内容，如果页码超出范围，则在结尾增加一页
     * @param PageNum 页码
     * @param pagec 页面内容
     */
    public void AddPage(int PageNum, String pagec) throws Exception {
        Page objPage;
        // With 3 pages, AddPage(2, s) replaces page 2's content, while AddPage(0, s) or AddPage(7,
        // s) appends page 4 whatever number was asked for.
        if (PageNum < 1 || PageNum > colPages.size()) {
            objPage = new Page();
            // Save sets Contentid again, because an insert can change ID after the page was added.
            objPage.Contentid = ID;
            objPage.PageNum = colPages.size() + 1;
            colPages.addElement(objPage);
        } else {
            objPage = (Page) colPages.get(PageNum - 1);
        }
        objPage.Content = pagec;
    }

    /**
     * Deletes each page's stored record through Page.Del before dropping it from the list. Walking
     * from the end keeps removals from shifting indices still to be visited.
     */
    public void ClearPages() throws Exception {
        Page objPage;
        for (int i = colPages.size() - 1; i >= 0; i--) {
            objPage = (Page) colPages.get(i);
            objPage.Del(objPage.PageID());
            colPages.remove(i);
        }
        colPages.clear();
    }

    /**
     * Returns true on success and throws when no row matches, so it never returns false.
     */
    public boolean Load(int pId) throws Exception {

        comDAL theDAL = new comDAL();

        // A null result means no row with this id.
        rsTable = theDAL.DoSelect("Select * FROM ContentVersion WHERE id=" + pId);
        if (rsTable == null) {
            theDAL.close();
            throw new Exception("找不到指定的内容");
        } else {
            this.ID = rsTable.getInt("id");
            this.columnid = rsTable.getInt("columnid");
            this.Title = Config.DealNull(rsTable.getString("title"));
            this.Author = Config.DealNull(rsTable.getString("author"));
            // Dates are parsed from their string form with this pattern, so a value in another
            // layout throws ParseException.
            this.SubmitDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("submitdate"));
            this.Status = rsTable.getInt("status");
            // Unlike the text fields, these two flags are not passed through DealNull and can be
            // null.
            this.PutInTopx = rsTable.getString("putintopx");
            this.IsImageNews = rsTable.getString("isimagenews");
            this.issueId = rsTable.getInt("issueid");
            this.PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
            this.BytesCount = rsTable.getInt("ctbytes");
            this.Url = Config.DealNull(rsTable.getString("url"));
            this.DocType = rsTable.getInt("doctype");
            this.Refid = rsTable.getInt("refid");
            this.Priority = rsTable.getInt("priority");
            this.DownLineDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("downlinedate"));
            this.Comment = Config.DealNull(rsTable.getString("vcomment"));
            this.USN = rsTable.getInt("usn");
            this.PSN = rsTable.getInt("psn");
            this.Keyword = Config.DealNull(rsTable.getString("keyword"));

            // Must run after ID and columnid are set, because it filters on them; it uses its own
            // DAL and result set, so rsTable stays usable afterwards.
            LoadProperties();

            rsTable.close();
            theDAL.close();

			//加载页面数据
            Page objPage = new Page();
            // Replaces the page list with the stored pages for this ID, dropping any pages not yet
            // saved.
            colPages = objPage.ListAllPages(ID);

            return true;
        }
    }
    public boolean Save() throws Exception {
        comDAL theDAL = new comDAL();

		//回写修改日期
        SubmitDate = Config.Now();

        strSql = "SELECT id FROM ContentVersion WHERE id= " + ID;
        rsTable = theDAL.DoSelect(strSql);

        // With no row for the current ID, a fresh id is drawn from the cms_content sequence and
        // the old ID value is discarded.
        if (rsTable == null) {

			//获取内容编号
            comIDManager objIDManager = new comIDManager();
            ID = objIDManager.NewID("cms_content");

			//重新获取发布顺序号
            USN = objIDManager.NewID("USN" + columnid);

            // putintopx is the only placeholder. clicks, categoried and ctbytes start at 0, and
            // ctbytes is filled in after the pages are saved.
            strSql = "INSERT INTO ContentVersion (id,columnid,title,author,submitdate,status,USN,PSN,"
                    + "putintopx,isimagenews,issueid,publishdate,clicks,keyword,categoried,ctbytes,doctype,refid,url,priority,downlinedate,vcomment) VALUES ("
                    + ID + "," + columnid + "," + Config.GetFieldString(Title) + "," + Config.GetFieldString(Author) + "," + Config.GetFieldString(SubmitDate) + ","
                    + Status + "," + USN + "," + PSN + ",?,"
                    + Config.GetFieldString(IsImageNews) + "," + issueId + "," + Config.GetFieldString(PublishDate) + ",0," + Config.GetFieldString(Keyword) + ",0,0,"
                    + DocType + "," + Refid + "," + Config.GetFieldString(Url) + "," + Priority + ","
                    + Config.GetFieldString(DownLineDate) + "," + Config.GetFieldString(Comment) + ")";
        } else {

			//更新已有的版本记录
            strSql = "UPDATE ContentVersion SET columnid=" + columnid
                    + ",title=" + Config.GetFieldString(Title)
                    + ",author=" + Config.GetFieldString(Author)
                    + ",submitdate=" + Config.GetFieldString(SubmitDate)
                    + ",status=" + this.Status + ",USN=" + this.USN + ",PSN=" + this.PSN
                    + ",putintopx=?,isimagenews=" + Config.GetFieldString(IsImageNews)
                    + ",issueid=" + issueId + ",publishdate=" + Config.GetFieldString(PublishDate)
                    + ",doctype=" + this.DocType + ",refid=" + this.Refid + ",url=" + Config.GetFieldString(this.Url)
                    + ",priority=" + this.Priority
                    + ",downlinedate=" + Config.GetFieldString(DownLineDate)
                    + ",keyword=" + Config.GetFieldString(Keyword)
                    + ",categoried=0,vcomment=" + Config.GetFieldString(Comment)
                    + " WHERE id=" + ID;
            rsTable.close();
        }

        // Both branches end in the same single-parameter statement, so PutInTopx is bound here for
        // either the insert or the update.
        PreparedStatement pstmt = theDAL.getConnection().prepareStatement(strSql);
        pstmt.setString(1, PutInTopx);
        pstmt.executeUpdate();
        pstmt.close();

		//保存页面，并修改BytesCount
        Page objPage;
        // A local total, separate from the BytesCount field, counts characters of each page's
        // content. For example, pages of 120 and 80 characters give ctBytes 200.
        int BytesCount = 0;
        for (int i = 0; i < colPages.size(); i++) {
            objPage = (Page) colPages.get(i);
            // Pages are stamped with the final ID so that pages of a newly inserted version point
            // at the new row.
            objPage.Contentid = ID;
            objPage.Save();
            BytesCount += objPage.Content.length();
        }

        // Runs on the same DAL after the pages are saved, so ctBytes reflects the page list as it
        // was saved.
        theDAL.execCommand("UPDATE ContentVersion SET ctBytes=" + BytesCount + " WHERE id=" + ID);

		//保存对应属性
        SaveProperties();

        theDAL.close();
        return true;
    }

    /**
     * Loads first so that ClearPages sees the stored pages. Load throws when no row exists, so the
     * trailing throw is only reached if Load returns false.
     */
    public boolean Del(int pId) throws Exception {
        if (Load(pId)) {

			//删除页数据
            this.ClearPages();

            comDAL theDAL = new comDAL();
            strSql = "DELETE FROM ContentVersion  WHERE id=" + pId;
            // The version row, its property values, search metadata and related-article links are
            // removed as separate commands.
            theDAL.execCommand(strSql);

            strSql = "DELETE FROM ContentProperty WHERE contentid=" + pId;
            theDAL.execCommand(strSql);

            strSql = "DELETE FROM SearchMetaData WHERE ContentID=" + pId;
            theDAL.execCommand(strSql);

            strSql = "DELETE FROM RelativeArticles WHERE ContentID=" + pId;
            theDAL.execCommand(strSql);

            theDAL.close();
            return true;
        }
        throw new Exception("找不到指定的内容");
    }

    /**
     * Lookup ignores case through upper-casing, and a missing property yields an empty string
     * rather than null.
     */
    public Object Item(String sProperty) throws Exception {
        sProperty = sProperty.toUpperCase();
        if (dProp.containsKey(sProperty)) {
            return dProp.get(sProperty);
        } else {
            return new String("");
        }
    }

    /**
     * "Color" and "COLOR" share one key. The value should be a String, because SaveProperties
     * casts it.
     */
    public void SetItem(String sProperty, Object sValue) throws Exception {
        sProperty = sProperty.toUpperCase();
        dProp.put(sProperty, sValue);
    }

    public void LoadProperties() throws Exception {
        comDAL theDAL = new comDAL();
        String sKey;
        String PropertyType;
        ResultSet rsTable2;
        // The map is cleared first so that properties no longer stored do not linger from an
        // earlier load.
        dProp.clear();

        strSql = "SELECT ContentProperty.PropertyID, ChannelSchema.PropertyName,ChannelSchema.PropertyType, ContentProperty.BOOLEAN_VALUE,ContentProperty.NUMBER_VALUE, ContentProperty.DOUBLE_VALUE,ContentProperty.STRING_VALUE, ContentProperty.DATETIME_VALUE,ContentProperty.TEXT_VALUE FROM ChannelSchema , ContentProperty where ChannelSchema.PropertyID = ContentProperty.PropertyID and (ChannelSchema.ChannelID =" + columnid
                + ") AND (ContentProperty.ContentID =" + ID + ")"
                + " ORDER BY ContentProperty.PropertyID";

        rsTable2 = theDAL.DoSelect(strSql);
        if (rsTable2 != null) {
            do {
                String textvalue = "";
                PropertyType = rsTable2.getString("PropertyType");
                sKey = PropertyType + "_VALUE";

                // A stream read failure gives an empty string instead of raising an error, and the
                // reader is closed either way.
                if (PropertyType.equals("TEXT")) {
                    if (rsTable2.getCharacterStream("TEXT_VALUE") != null) {
                        Reader is = rsTable2.getCharacterStream("TEXT_VALUE");
                        BufferedReader br = new BufferedReader(is);
                        StringBuffer strBuf = new StringBuffer();
                        try {
                            String s = br.readLine();
                            while (s != null) {
                                strBuf.append(s);
                                strBuf.append("\r\n");
                                s = br.readLine();
                            }
                            textvalue = strBuf.toString();
                        } catch (Exception e) {
                            textvalue = "";
                        } finally {
                            br.close();
                            is.close();
                        }
                    }
                    // A text property is stored even when its column is null, as an empty string;
                    // other types are skipped when null.
                    dProp.put(rsTable2.getString("PropertyName").toUpperCase(), textvalue);
                } else {
                    if (rsTable2.getString(sKey) != null) {
                        dProp.put(rsTable2.getString("PropertyName").toUpperCase(), rsTable2.getString(sKey));
                    }
                }

            } while (rsTable2.next());
            rsTable2.close();
        }
        theDAL.close();
    }

    /**
     * Writes each map entry to ContentProperty, resolving the key through the channel schema
     * loaded for columnid, so every key must name a property of that schema.
     */
    private void SaveProperties() throws Exception {
        comDAL theDAL = new comDAL();
        objChannelSchema = new Schema();
        objChannelSchema.Load(columnid);
        String aKey;
        String PropertyType;
        int PropertyID;
        int ValueID;
        ResultSet rsTable2;
        Enumeration Keys;
        Property tmpProperty;

        Keys = dProp.keys();
        while (Keys.hasMoreElements()) {
            aKey = (String) Keys.nextElement();

            tmpProperty = objChannelSchema.GetPropertyByName(aKey);
            PropertyID = tmpProperty.PropertyID;
            PropertyType = tmpProperty.PropertyType;

            // An existing value row for this content item and property decides between insert and
            // update.
            strSql = "SELECT ValueID FROM ContentProperty WHERE Contentid=" + ID + " AND PropertyID =" + PropertyID;
            rsTable2 = theDAL.DoSelect(strSql);
            if (rsTable2 == null) //insert
            {
                comIDManager objIDManager = new comIDManager();
                // New value rows get their ValueID from the PROPERTY_VALUE sequence.
                ValueID = objIDManager.NewID("PROPERTY_VALUE");
                // Boolean, number and double values are bound as strings and left for the database
                // to convert; a type outside the five handled names writes nothing.
                if (PropertyType.equals("BOOLEAN") || PropertyType.equals("NUMBER") || PropertyType.equals("DOUBLE")) {
                    strSql = "INSERT INTO ContentProperty (ValueID,PropertyID,ContentID," + PropertyType + "_VALUE) VALUES ( ";
                    strSql += ValueID + "," + PropertyID + "," + ID + ",?)";
                    PreparedStatement pstmt = theDAL.getConnection().prepareStatement(strSql);
                    pstmt.setString(1, (String) dProp.get(aKey));
                    pstmt.executeUpdate();
                    pstmt.close();
                } else if (PropertyType.equals("STRING") || PropertyType.equals("DATETIME")) {
                    strSql = "INSERT INTO ContentProperty (ValueID,PropertyID,ContentID," + PropertyType + "_VALUE) VALUES ( ";
                    strSql += ValueID + "," + PropertyID + "," + ID + "," + Config.GetFieldString((String) dProp.get(aKey)) + ")";
                    theDAL.execCommand(strSql);

                } else if (PropertyType.equals("TEXT")) {
                    // Text is first inserted as an empty string and then filled through a
                    // character stream keyed by the new ValueID.
                    strSql = "INSERT INTO ContentProperty (ValueID,PropertyID,ContentID," + PropertyType + "_VALUE) VALUES ( ";
                    strSql += ValueID + "," + PropertyID + "," + ID + ",'')";
                    theDAL.execCommand(strSql);
					//针对长文本的特殊处理

                    String textValue = (String) dProp.get(aKey);
                    StringReader reader = new StringReader(textValue);
                    PreparedStatement pstmt = theDAL.getConnection().prepareStatement(
                            "update ContentProperty set TEXT_VALUE=? where valueid=?");
                    pstmt.setCharacterStream(1, reader, textValue.length());
                    pstmt.setInt(2, ValueID);
                    try {
                        pstmt.executeUpdate();
                    } finally {
                        reader.close();
                        pstmt.close();
                    }
                }

            } else //update
            {
                // Updates match on PropertyID and ContentID rather than on ValueID.
                if (PropertyType.equals("BOOLEAN") || PropertyType.equals("NUMBER") || PropertyType.equals("DOUBLE")) {
                    strSql = "UPDATE ContentProperty SET " + PropertyType + "_VALUE = ? WHERE"
                            + " PropertyID=" + PropertyID
                            + " AND ContentID=" + ID;
                    PreparedStatement pstmt = theDAL.getConnection().prepareStatement(strSql);
                    pstmt.setString(1, (String) dProp.get(aKey));
                    pstmt.executeUpdate();
                    pstmt.close();
                } else if (PropertyType.equals("STRING") || PropertyType.equals("DATETIME")) {
                    strSql = "UPDATE ContentProperty SET " + PropertyType + "_VALUE ="
                            + Config.GetFieldString((String) dProp.get(aKey)) + " WHERE"
                            + " PropertyID=" + PropertyID
                            + " AND ContentID=" + ID;
                    theDAL.execCommand(strSql);
                } else if (PropertyType.equals("TEXT")) {
					//针对长文本的特殊处理

                    String textValue = (String) dProp.get(aKey);
                    // The stream length is the string's character count, matching what the reader
                    // supplies.
                    StringReader reader = new StringReader(textValue);
                    PreparedStatement pstmt = theDAL.getConnection().prepareStatement(
                            "update ContentProperty set TEXT_VALUE=? where propertyid=? and contentid=?");
                    pstmt.setCharacterStream(1, reader, textValue.length());
                    pstmt.setInt(2, PropertyID);
                    pstmt.setInt(3, ID);
                    try {
                        pstmt.executeUpdate();
                    } finally {
                        reader.close();
                        pstmt.close();
                    }
                }
                // Closed only in this branch, because the insert branch is taken when the result
                // is null.
                rsTable2.close();
            }
        }
        theDAL.close();
    }
}
