/*
 * Maps one MailMagz row, a magazine subscription channel with a list of magazine ids and a current
 * issue number, to public fields and stores it through comDAL. Load reads a row by id. Save
 * inserts with a new id from comIDManager when no row has the current ID and updates otherwise.
 * Delete removes the row with its UserMailMagz subscriptions in one batch, and ListAll returns
 * every row as a separate mailMagz.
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
 * 邮件期刊订阅频道管理
 */
public class mailMagz {
    public int ID = -1;
    public String MailMagzName = "";
    public String MagzIDList = "";
    /**
     * -1 until set; Save writes whatever value is held, including -1.
     */
    public int CurrentIssue = -1;

    private String strSql;
    private ResultSet rsTable;

    /**
     * The first row is read without next(); a null result closes the connection and throws.
     */
    public void Load(int cid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "select * from MailMagz where id=" + cid;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            ID = rsTable.getInt("ID");
            MailMagzName = Config.DealNull(rsTable.getString("MailMagzName"));
            MagzIDList = Config.DealNull(rsTable.getString("MagzIDList"));
            CurrentIssue = rsTable.getInt("CurrentIssue");

            rsTable.close();
            theDAL.close();
        } else {
            theDAL.close();
            throw new Exception("找不到指定的期刊订阅频道！");
        }
    }

    public void Save() throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "select * from MailMagz where id=" + ID;
        rsTable = theDAL.DoSelect(strSql);
        PreparedStatement pstmt;
        // A missing row, as for the default ID of -1, leads to an insert with a fresh id that is
        // written back into ID.
        if (rsTable == null) {
            // 取得新建邮件订阅频道ID
            comIDManager objIDM = new comIDManager();
            ID = objIDM.NewID("mailmagz");
            objIDM = null;
            //插入记录
            strSql = "Insert into MailMagz (ID,MailMagzName,MagzIDList,CurrentIssue) values (?,?,?,?)";
            pstmt = theDAL.getConnection().prepareStatement(strSql);
            pstmt.setInt(1, ID);
            pstmt.setString(2, MailMagzName);
            pstmt.setString(3, MagzIDList);
            pstmt.setInt(4, CurrentIssue);
        } else {
            strSql = "Update MailMagz set " +
                    "MailMagzName=?," +
                    "MagzIDList=?," +
                    "CurrentIssue=? where id=?";
            rsTable.close();
            pstmt = theDAL.getConnection().prepareStatement(strSql);
            pstmt.setString(1, MailMagzName);
            pstmt.setString(2, MagzIDList);
            pstmt.setInt(3, CurrentIssue);
            pstmt.setInt(4, ID);
        }
        try {
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        theDAL.close();
    }

    public void Delete() throws Exception {
        comDAL theDAL = null;
        try {
            theDAL = new comDAL();
            Statement stmt = theDAL.getConnection().createStatement();
            // Removes the channel and every UserMailMagz row that references it, in one batch.
            stmt.addBatch("DELETE FROM MailMagz where id=" + ID);
            stmt.addBatch("DELETE FROM UserMailMagz where MailMagzID=" + ID);
            stmt.executeBatch();

            theDAL.close();
        }
        catch (Exception e) {
            // Any failure becomes a generic exception; the original cause is not attached.
            throw new Exception("删除邮件订阅频道出错！");
        }
    }

    public Vector ListAll() throws Exception {
        comDAL theDAL = new comDAL();
        Vector vmc = new Vector();
        strSql = "select * from mailMagz";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            // The first row is already current when the loop starts; a null result yields an empty
            // Vector.
            do {
                mailMagz amc = new mailMagz();
                amc.ID = rsTable.getInt("ID");
                amc.MailMagzName = Config.DealNull(rsTable.getString("MailMagzName"));
                amc.MagzIDList = Config.DealNull(rsTable.getString("MagzIDList"));
                amc.CurrentIssue = rsTable.getInt("CurrentIssue");

                vmc.addElement(amc);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();

        return vmc;
    }

}
