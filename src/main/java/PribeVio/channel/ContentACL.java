/*
 * Stores which user groups may access a content channel as (cid, gid) rows in contentacl. Each
 * method opens its own comDAL, builds its SQL in the shared strSql field and closes the DAL at the
 * end. Rules are cleared for a channel, added one group at a time, or listed together with their
 * group names.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;
import java.util.Vector;

public class ContentACL {

    public int ID;
    public int cid;
    public int gid;
    public String GroupName= "";
    /**
     * Overwritten by every call, so these values only matter inside the method that is running.
     */
    private String strSql;
    private ResultSet rsTable;

    //清除指定栏目的访问权限
    public void ClearEntry(int acid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "DELETE FROM contentacl WHERE cid=" + acid;
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    //指定某个栏目的一条访问规则
    public void AddEntry(int acid, int agid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "select id from contentacl where cid=" + acid + " and gid=" + agid;
        rsTable = theDAL.DoSelect(strSql);
        // A null result means the pair has no row yet, so it is inserted only once; the new id is
        // max(id)+1, e.g. 7 becomes 8, and an empty table gives 2 because IFNULL supplies 1.
        if (rsTable == null) {
            strSql = "insert into contentacl(id,cid,gid) "
                    + "values ((select IFNULL(max(id),1)+1 from contentacl)," + acid + "," + agid + ")";
            theDAL.execCommand(strSql);
        } else {
            rsTable.close();
        }
        theDAL.close();
    }

    //获取某个栏目的访问规则
    public Vector ListEntry(int acid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "SELECT contentacl.*,groups.groupname as groupname FROM contentacl,groups"
                + " WHERE contentacl.cid=" + acid
                + " AND contentacl.gid=groups.id";

        ResultSet rsTmp = theDAL.DoSelect(strSql);
        Vector vUser = new Vector();
        if (rsTmp != null) {
            do {
                ContentACL aUser = new ContentACL();
                aUser.gid = rsTmp.getInt("gid");
                aUser.cid = rsTmp.getInt("cid");
                aUser.GroupName = Config.DealNull(rsTmp.getString("groupname"));
                vUser.addElement(aUser);
            } while (rsTmp.next());
            rsTmp.close();
        }
        theDAL.close();
        return vUser;
    }
}
