/*
 * Reads and writes rows of the visitacl table, each granting visit access to a resource
 * (resourcetype 1 is a channel) to a user (objecttype 1) or a group (objecttype 2). Each database
 * method opens its own comDAL and builds SQL from integer arguments. A null DoSelect result is
 * treated as no rows, and a non-null one as already positioned on the first row. ApplyVisitACL
 * combines ListEntry and AddEntry to copy a channel's entries down its whole subchannel tree.
 */
package PribeVio.user;

import PribeVio.channel.Channel;
import PribeVio.db.comDAL;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * Visit access control entry of a resource.
 */

public class VisitACL {


    public int ID;

    /**
     * resource type<br>
     * 1:channel
     */
    public int resourcetype;

    /**
     * resource id
     */
    public int resourceid;

    /**
     * user id
     */
    public int userid;

    /**
     * group id
     */
    public int groupid;

    /**
     * object type<br>
     * 1:user;2:group
     */
    public int objecttype;

    private String strSql;
    private ResultSet rsTable;


    public VisitACL() {
    }

    /**
     * Fills this object's fields from the row whose id is bid, and throws if no row matches; the
     * id column is read as a long and narrowed to int.
     */
    public void Load(int bid) throws Exception {
        comDAL theDAL = new comDAL();
        this.strSql = "select * from visitacl where id=" + bid;
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable != null) {
            this.ID = (int) (this.rsTable.getLong("id"));
            this.resourcetype = this.rsTable.getInt("resourcetype");
            this.resourceid = this.rsTable.getInt("resourceid");
            this.userid = this.rsTable.getInt("userid");
            this.groupid = this.rsTable.getInt("groupid");
            this.objecttype = this.rsTable.getInt("objecttype");
            this.rsTable.close();
            theDAL.close();
        } else {
            theDAL.close();
            throw new Exception("can't find aclentry!");
        }
    }

    public void DeleteEntry(int eid) throws Exception {
        comDAL theDAL = new comDAL();
        this.strSql = "DELETE FROM visitacl WHERE id=" + eid;
        theDAL.execCommand(this.strSql);
        theDAL.close();
    }

    /**
     * Inserts only when no row holds the same five values, so repeated identical calls leave a
     * single entry; the new id comes from comIDManager under the key visitacl.
     */
    public void AddEntry(int resourcetype, int resourceid, int userid, int groupid, int objecttype) throws Exception {
        comDAL theDAL = new comDAL();
        this.strSql = "select id from visitacl where resourcetype=" + resourcetype
                + " and resourceid=" + resourceid
                + " and userid=" + userid
                + " and groupid=" + groupid
                + " and objecttype=" + objecttype;
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable == null) {
            comIDManager objidm = new comIDManager();
            int eid = objidm.NewID("visitacl");
            this.strSql = "insert into visitacl(id,resourcetype,resourceid,userid,groupid,objecttype) values ("
                    + eid + "," + resourcetype + "," + resourceid + ","
                    + userid + "," + groupid + "," + objecttype + ")";
            theDAL.execCommand(this.strSql);
        } else {
            this.rsTable.close();
        }
        theDAL.close();
    }


    /**
     * Returns a loaded VisitACL for each entry on the resource, one Load query per id, or an empty
     * Vector.
     */
    public Vector ListEntry(int resourcetype, int resourceid) throws Exception {
        comDAL theDAL = new comDAL();
        this.strSql = "SELECT id FROM visitacl WHERE resourcetype=" + resourcetype
                + " and resourceid=" + resourceid;
        ResultSet rsTmp = theDAL.DoSelect(strSql);
        Vector vUser = new Vector();
        if (rsTmp != null) {
            // The loop is do/while because a non-null result already sits on its first row;
            // calling next() first would skip it.
            do {
                VisitACL aUser = new VisitACL();
                aUser.Load(rsTmp.getInt("id"));
                vUser.addElement(aUser);
            } while (rsTmp.next());
            rsTmp.close();
        }
        theDAL.close();
        return vUser;
    }

    /**
     * Each subchannel is rewritten before the recursive call, so its list then equals the
     * parent's, and the whole subtree ends up with channelid's entries.
     */
    public void ApplyVisitACL(int channelid) throws Exception {
        comDAL theDAL = new comDAL();
        Vector le = this.ListEntry(1, channelid);
        Channel ac = new Channel();
        ac.Load(channelid);
        Vector sc = ac.SubChannels();
        for (int i = 0; i < sc.size(); i++) {
            Channel ic = (Channel) sc.get(i);
            // Clearing first leaves the child with exactly the parent's entries rather than a
            // union with its old ones.
            theDAL.execCommand("delete from visitacl where resourcetype=1 and resourceid=" + ic.ID);
            for (int j = 0; j < le.size(); j++) {
                VisitACL va = (VisitACL) le.get(j);
                this.AddEntry(1, ic.ID, va.userid, va.groupid, va.objecttype);
            }
            this.ApplyVisitACL(ic.ID);
        }
        theDAL.close();
    }
}
