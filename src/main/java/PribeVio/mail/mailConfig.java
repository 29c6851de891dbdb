/*
 * Holds the mail-subscription settings of one site, one MailConfig row per SiteID, and loads or
 * saves them through comDAL. Load and Save find the row by site id rather than by ID. Save inserts
 * when no row exists for the site and updates it otherwise. setState changes only the State
 * column. The SMTP host, authentication flag, sender and credentials are plain public strings
 * copied from or written to that row.
 */
package PribeVio.mail;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 邮件订阅配置类
 */
public class mailConfig {
    public int ID = -1;
    /**
     * Holds 0 or 1 as written by setState; a newly inserted row always starts at 0.
     */
    public int State = 0;
    public String FromMail = "";
    public String FromName = "";
    public String MailSubject = "";
    public String MailName = "";
    public String MailPwd = "";
    public String SiteName = "";
    public String SmtpHost = "";
    /**
     * Kept as the text "true" or "false" rather than a boolean, matching the SmtpAuth column.
     */
    public String SmtpAuth = "false";
    public String GenTime = "02:00:01";
    public String PicPath = "";
    public int SiteID = -1;

    private String strSql;
    private ResultSet rsTable;

    /**
     * Keyed by site id, not by ID. The first row is read without next(); a null result throws
     * after closing the connection.
     */
    public void Load(int sid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "select * from MailConfig where SiteID=" + sid;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            ID = rsTable.getInt("id");
            State = rsTable.getInt("State");
            FromMail = Config.DealNull(rsTable.getString("FromMail"));
            FromName = Config.DealNull(rsTable.getString("FromName"));
            MailSubject = Config.DealNull(rsTable.getString("MailSubject"));
            MailName = Config.DealNull(rsTable.getString("MailName"));
            MailPwd = Config.DealNull(rsTable.getString("MailPwd"));
            SiteName = Config.DealNull(rsTable.getString("SiteName"));
            SmtpHost = Config.DealNull(rsTable.getString("SmtpHost"));
            SmtpAuth = Config.DealNull(rsTable.getString("SmtpAuth"));
            GenTime = Config.DealNull(rsTable.getString("GenTime"));
            PicPath = Config.DealNull(rsTable.getString("PicPath"));
            SiteID = rsTable.getInt("siteid");

            rsTable.close();
            theDAL.close();
        } else {
            theDAL.close();
            throw new Exception("邮件订阅系统配置错误！");
        }
    }

    public void Save(int sid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "select * from MailConfig where SiteID=" + sid;
        rsTable = theDAL.DoSelect(strSql);
        PreparedStatement pstmt;
        // Insert path: the State field is ignored and the row gets a literal 0, and siteid comes
        // from sid rather than from the SiteID field.
        if (rsTable == null) {
            // 新创建邮箱配置
            comIDManager objIDM = new comIDManager();
            ID = objIDM.NewID("mailconfig");
            objIDM = null;

            strSql = "Insert into MailConfig (id,frommail,fromname,mailsubject,mailname,mailpwd,sitename,smtphost,smtpauth,gentime,picpath,siteid,state) values(" +
                    "?,?,?,?,?,?,?,?,?,?,?,?,0)";
            pstmt = theDAL.getConnection().prepareStatement(strSql);
            pstmt.setInt(1, ID);
            pstmt.setString(2, FromMail);
            pstmt.setString(3, FromName);
            pstmt.setString(4, MailSubject);
            pstmt.setString(5, MailName);
            pstmt.setString(6, MailPwd);
            pstmt.setString(7, SiteName);
            pstmt.setString(8, SmtpHost);
            pstmt.setString(9, SmtpAuth);
            pstmt.setString(10, GenTime);
            pstmt.setString(11, PicPath);
            pstmt.setInt(12, sid);
        } else {
            // Update path rewrites every column including State. SiteID is set to sid and matched
            // on sid, so the site id itself never changes here.
            strSql = "Update MailConfig set State=?," +
                    "FromMail=?," +
                    "FromName=?," +
                    "MailSubject=?," +
                    "MailName=?," +
                    "MailPwd=?," +
                    "SiteName=?," +
                    "SmtpHost=?," +
                    "SmtpAuth=?," +
                    "GenTime=?," +
                    "PicPath=?," +
                    "SiteID=? where SiteID=?";
            rsTable.close();
            pstmt = theDAL.getConnection().prepareStatement(strSql);
            pstmt.setInt(1, State);
            pstmt.setString(2, FromMail);
            pstmt.setString(3, FromName);
            pstmt.setString(4, MailSubject);
            pstmt.setString(5, MailName);
            pstmt.setString(6, MailPwd);
            pstmt.setString(7, SiteName);
            pstmt.setString(8, SmtpHost);
            pstmt.setString(9, SmtpAuth);
            pstmt.setString(10, GenTime);
            pstmt.setString(11, PicPath);
            pstmt.setInt(12, sid);
            pstmt.setInt(13, sid);
        }
        try {
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        theDAL.close();
    }

    public void setState(int newstate, int sid) throws Exception {
        comDAL theDAL = new comDAL();
        // Any nonzero value is stored as 1, so setState(5, sid) and setState(-1, sid) both write
        // State=1; only 0 stays 0.
        if (newstate != 0) {
            newstate = 1;
        }
        strSql = "Update MailConfig set State=" + newstate + " where siteid=" + sid;
        // Updates every MailConfig row with this siteid in one command.
        theDAL.execCommand(strSql);
        theDAL.close();
    }

}
