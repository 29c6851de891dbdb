/*
 * Manages each site's subscriber email addresses in the maillib table. Save only ever inserts a
 * new address with a fresh id and the current date, and Load reads one address by id. Delete
 * removes an address along with its channel and magazine subscriptions. The two ListAll methods
 * return either one page of a site's addresses, newest first, or all addresses ordered by site.
 * Each call opens and closes its own comDAL, and the paging SQL is chosen by the driver named in
 * Config.DRIVER.
 */
package PribeVio.mail;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * 邮件订阅邮件库管理
 */
public class mailLib {
    public int ID = -1;
    public String Email = "";
    /**
     * Filled by Load and ListAll; Save ignores it and stores the current date instead.
     */
    public String CreateDate = "";
    public int SiteID = -1;

    private String strSql;
    private ResultSet rsTable;

    public void Load(int cid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "select * from maillib where id=" + cid;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            ID = rsTable.getInt("id");
            Email = Config.DealNull(rsTable.getString("Email"));
            CreateDate = Config.DealNull(rsTable.getString("CreateDate"));
            SiteID = rsTable.getInt("SiteID");
            rsTable.close();
            theDAL.close();
        } else {
            theDAL.close();
            throw new Exception("找不到指定的邮件！");
        }
    }

    /**
     * Looks up the current ID, not the email. An object that already holds a stored ID, as after
     * Load, is rejected with an exception, while the default -1 normally finds nothing and goes on
     * to insert.
     */
    public void Save() throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "select * from maillib where id=" + ID;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            rsTable.close();
            throw new Exception("该邮件已经参与了订阅！");
        }
        comIDManager objIDM = new comIDManager();
        // The new id replaces ID on this object, so calling Save again on the same object fails
        // the check above.
        ID = objIDM.NewID("maillib");
        strSql = "Insert into maillib (id,email,createdate,SiteID) values(?,?,?,?)";
        PreparedStatement pstmt = theDAL.getConnection().prepareStatement(strSql);
        try {
            pstmt.setInt(1, ID);
            pstmt.setString(2, Email);
            pstmt.setString(3, Config.GetDateString(Config.Now()));
            pstmt.setInt(4, SiteID);
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        theDAL.close();
    }

    /**
     * Runs three separate commands, clearing the address from maillib, userMailchannel and
     * userMailMagz.
     */
    public void Delete(int cid) throws Exception {
        comDAL theDAL = new comDAL();
        theDAL.execCommand("Delete from maillib where id=" + cid);
        theDAL.execCommand("Delete from userMailchannel where mailid=" + cid);
        theDAL.execCommand("Delete from userMailMagz where mailid=" + cid);
        theDAL.close();
    }

    /**
     * page is 1-based, and each branch selects the same window. For page 3 and pagesize 10, DB2
     * keeps rn between 21 and 30, Oracle keeps rownum up to 30 and rownum_ above 20, and MySQL
     * uses limit 20,10.
     */
    public Vector ListAll(int page, int pagesize, int sid) throws Exception {
        comDAL theDAL = new comDAL();
        Vector vm = new Vector();
        if (Config.DRIVER.indexOf("DB2") != -1) {
            strSql = "select * from (select maillib.*, rownumber() over(order by createdate desc) as rn from maillib where siteid=" + sid + " order by createdate desc) tmp where tmp.rn between " +
                    ((page - 1) * pagesize + 1) + " AND " + (page * pagesize);
        } else {
            if (Config.DRIVER.indexOf("Oracle") != -1) {
                strSql = "select * from(select row_.*,rownum rownum_ from ( select * from maillib where SiteID=" + sid + " order by createdate desc" + ") row_ where rownum<=" + page * pagesize + ") where rownum_>" + (page - 1) * pagesize;
            } else {
                if (Config.DRIVER.toLowerCase().indexOf("mysql") != -1) {
                    strSql = "select * from maillib where SiteID=" + sid + " order by createdate desc limit " + (page - 1) * pagesize + "," + pagesize;
                }
            }
        }
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            do {
                mailLib objM = new mailLib();
                objM.ID = rsTable.getInt("ID");
                // Email and CreateDate are stored as read, without going through Config.DealNull
                // as Load does.
                objM.Email = rsTable.getString("Email");
                objM.CreateDate = rsTable.getString("CreateDate");
                objM.SiteID = rsTable.getInt("SiteID");
                vm.addElement(objM);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vm;
    }

    public Vector ListAll() throws Exception {
        comDAL theDAL = new comDAL();
        Vector vm = new Vector();
        // Unpaged and across all sites, ordered by SiteID.
        strSql = "select * from MailLib order by SiteID";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            do {
                mailLib objM = new mailLib();
                objM.ID = rsTable.getInt("ID");
                objM.Email = rsTable.getString("Email");
                objM.CreateDate = rsTable.getString("CreateDate");
                objM.SiteID = rsTable.getInt("SiteID");
                vm.addElement(objM);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vm;
    }
}
