/*
 * Reads the approval statuses and the named views from their tables into Vectors of plain records.
 * Both methods open their own comDAL, copy each row into a new object, and close the result set
 * and the DAL before returning. A null result from DoSelect yields an empty Vector.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;
import java.util.Vector;

public class ContentView {
    public int id;
    public String viewname;
    public String statuslist;

    public Vector AllStatus() throws Exception {
        comDAL theDAL = new comDAL();
        ResultSet rsTable = theDAL.DoSelect("select * from ContentStatus");
        Vector vs = new Vector();
        if (rsTable != null) {
            // The row is read before next is called, so this relies on DoSelect returning null
            // when nothing matched and otherwise a result set already on its first row.
            do {
                ContentStatus cs = new ContentStatus();
                cs.status = rsTable.getInt("status");
                cs.statustext = Config.DealNull(rsTable.getString("statustext"));
                cs.color = Config.DealNull(rsTable.getString("color"));
                cs.versionrestore = rsTable.getInt("versionrestore");
                vs.addElement(cs);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vs;
    }

    public Vector AllView() throws Exception {
        comDAL theDAL = new comDAL();
        ResultSet rsTable = theDAL.DoSelect("select * from ContentView");
        Vector vs = new Vector();
        if (rsTable != null) {
            do {
                ContentView cs = new ContentView();
                cs.id = rsTable.getInt("id");
                cs.viewname = Config.DealNull(rsTable.getString("viewname"));
                cs.statuslist = Config.DealNull(rsTable.getString("statuslist"));
                vs.addElement(cs);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vs;
    }
}
