/*
 * Maps one MailChannel row to public fields and moves it to and from the database through comDAL.
 * Load fills the fields from the row with a given id. Save inserts or updates depending on whether
 * a row with the current ID exists. Delete removes the row together with its UserMailChannel
 * links, and the ListAll overloads build a fresh mailChannel per row. Each method opens and closes
 * its own comDAL, while strSql and rsTable are instance fields reused by every call.
 */
package PribeVio.mail;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/**
 * 邮件订阅频道管理
 */
public class mailChannel {
    /**
     * Stays -1 until Load or Save assigns a real id; Save uses it to choose between insert and
     * update.
     */
    public int ID = -1;
    public String MailChannelName = "";
    public String ChannelIDList = "";
    public int SiteID = -1;

    private String strSql;
    private ResultSet rsTable;

    /**
     * Reads columns straight away without calling next(), so it relies on DoSelect returning a
     * result already on its first row; a null result means no such id and throws after the
     * connection is closed.
     */
    public void Load(int cid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "select * from MailChannel where id=" + cid;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            ID = rsTable.getInt("ID");
            MailChannelName = Config.DealNull(rsTable.getString("MailChannelName"));
            ChannelIDList = Config.DealNull(rsTable.getString("ChannelIDList"));
            SiteID = rsTable.getInt("SiteID");

            rsTable.close();
            theDAL.close();
        } else {
            theDAL.close();
            throw new Exception("找不到指定的邮件订阅频道！");
        }
    }

    public void Save() throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "select * from MailChannel where id=" + ID;
        rsTable = theDAL.DoSelect(strSql);
        PreparedStatement pstmt;
        // No row with this ID (for example the default -1) means a new channel: a fresh id comes
        // from comIDManager and is written back into ID, so a second Save on the same object
        // updates instead of inserting again.
        if (rsTable == null) {
            // 取得新建邮件订阅频道ID
            comIDManager objIDM = new comIDManager();
            ID = objIDM.NewID("mailchannel");
            objIDM = null;
            strSql = "Insert into MailChannel (ID,MailChannelName,ChannelIDList,SiteID) values (?,?,?,?)";
            pstmt = theDAL.getConnection().prepareStatement(strSql);
            pstmt.setInt(1, ID);
            pstmt.setString(2, MailChannelName);
            pstmt.setString(3, ChannelIDList);
            pstmt.setInt(4, SiteID);
        } else {
            strSql = "Update MailChannel set " +
                    "MailChannelName=?," +
                    "ChannelIDList=?," +
                    "SiteID=? where id=?";
            rsTable.close();
            pstmt = theDAL.getConnection().prepareStatement(strSql);
            pstmt.setString(1, MailChannelName);
            pstmt.setString(2, ChannelIDList);
            pstmt.setInt(3, SiteID);
            pstmt.setInt(4, ID);
        }
        // The finally block closes both the statement and the connection whether or not
        // executeUpdate throws.
        try {
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
            theDAL.close();
        }
    }

    public void Delete() throws Exception {
        comDAL theDAL = null;
        try {
            theDAL = new comDAL();
            Statement stmt = theDAL.getConnection().createStatement();
            // Both deletes run in one batch, removing the channel and every UserMailChannel row
            // that points to it.
            stmt.addBatch("DELETE FROM MailChannel where id=" + ID);
            stmt.addBatch("DELETE FROM UserMailChannel where MailChannelID=" + ID);
            stmt.executeBatch();

            theDAL.close();
        }
        catch (Exception e) {
            // Any failure closes the connection if it was opened and is replaced by a generic
            // exception that does not carry the original cause.
            if (theDAL != null) theDAL.close();
            throw new Exception("删除邮件订阅频道出错！");
        }
    }

    public Vector ListAll() throws Exception {
        comDAL theDAL = new comDAL();
        Vector vmc = new Vector();
        strSql = "select * from MailChannel";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            // A do-while is used because the first row is already current; a null result skips the
            // loop and returns an empty Vector.
            do {
                mailChannel amc = new mailChannel();
                amc.ID = rsTable.getInt("ID");
                amc.MailChannelName = Config.DealNull(rsTable.getString("MailChannelName"));
                amc.ChannelIDList = Config.DealNull(rsTable.getString("ChannelIdList"));
                amc.SiteID = rsTable.getInt("SiteID");

                vmc.addElement(amc);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();

        return vmc;
    }

    /**
     * Same as ListAll() but limited to channels whose siteid equals sid.
     */
    public Vector ListAll(int sid) throws Exception {
        comDAL theDAL = new comDAL();
        Vector vmc = new Vector();
        strSql = "select * from MailChannel where siteid=" + sid;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            do {
                mailChannel amc = new mailChannel();
                amc.ID = rsTable.getInt("ID");
                amc.MailChannelName = Config.DealNull(rsTable.getString("MailChannelName"));
                amc.ChannelIDList = Config.DealNull(rsTable.getString("ChannelIdList"));
                amc.SiteID = rsTable.getInt("SiteID");

                vmc.addElement(amc);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();

        return vmc;
    }

}
