/*
 * Loads the display lines of one page column, each line carrying up to five resolved links.
 * Lines() queries PageColumnLine for this column's rows and keeps at most MaxLine of them. For
 * every row it looks up each positive link id in pagelink and copies that row into a new
 * TDLPageLink held by a TDLPageLine. ID and MaxLine go straight into the query, so they must be
 * set before Lines() is called. One comDAL serves every query of a call and is closed once at the
 * end.
 */
package PribeVio.tdl;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * The constructor sets none of these public fields, so ID stays 0 and Name stays null until a
 * caller assigns them.
 */
public class TDLPageColumn {
    public int ID;
    public String Name;
    /**
     * Upper bound on the lines returned; it becomes the row count of the LIMIT clause, so 0 asks
     * for no rows.
     */
    public int MaxLine;
    
    public TDLPageColumn() {
    }

    /**
     * 取得某页面栏目下行记录
     */
    public Vector Lines() throws Exception {
        // Stays null when the line query gives no result set, so a column with no lines yields
        // null rather than an empty Vector.
        Vector retv = null;
        comDAL theDAL = new comDAL();
        // Reused for every pagelink lookup of every line; each set is closed before the next
        // lookup reassigns it.
        ResultSet rsLink = null;

        ResultSet rsLine = null;
        String strSql = "";
        // The inner query sorts the column's lines by OrderNum descending and the outer "limit
        // 0,N" keeps the first MaxLine of them: with OrderNum values 9, 7, 5 and 2 and MaxLine 3,
        // the lines for 9, 7 and 5 are requested.
        strSql = "SELECT * FROM (select * from PageColumnLine WHERE columnid=" + this.ID +
                 " ORDER BY OrderNum DESC) k limit 0," + this.MaxLine;
        rsLine = theDAL.DoSelect(strSql);

        TDLPageLine objLine = null;
        // Columns are read before next() is first called, so the code relies on DoSelect returning
        // a set already on its first row, or null when no row matches; the do-while then walks the
        // remaining rows.
        if (rsLine != null) {
            retv = new Vector();
            do {
                // Each row gets a fresh line whose five links start null; a link stays null when
                // its id is not positive or no pagelink row is found.
                objLine = new TDLPageLine();
                int link1 = 0;
                int link2 = 0;
                int link3 = 0;
                int link4 = 0;
                int link5 = 0;
                // A SQL NULL in these columns reads as 0 through getInt and so counts as no link.
                link1 = rsLine.getInt("link1");
                link2 = rsLine.getInt("link2");
                link3 = rsLine.getInt("link3");
                link4 = rsLine.getInt("link4");
                link5 = rsLine.getInt("link5");

                // Ids of 0 or below mark an empty slot, and no lookup is made for them.
                if (link1 > 0) {
                    strSql = "select * from pagelink where id=" + link1;
                    // As with the line query, only the row the set is positioned on is used,
                    // without a call to next().
                    rsLink = theDAL.DoSelect(strSql);
                    if (rsLink != null) {
                        objLine.Link1 = new TDLPageLink();
                        // Every string column passes through Config.DealNull before it is stored;
                        // id and Style are copied as ints and the two flags are wrapped as Boolean
                        // objects.
                        objLine.Link1.Alt = Config.DealNull(rsLink.getString("alt"));
                        objLine.Link1.Channel = Config.DealNull(rsLink.getString("channel"));
                        objLine.Link1.ChannelURL = Config.DealNull(rsLink.getString("channelurl"));
                        objLine.Link1.id = rsLink.getInt("id");
                        objLine.Link1.PIC = Config.DealNull(rsLink.getString("pic"));
                        objLine.Link1.PublishDate = Config.DealNull(rsLink.getString("publishdate"));
                        objLine.Link1.Summary = Config.DealNull(rsLink.getString("summary"));
                        objLine.Link1.SmallImage = Config.DealNull(rsLink.getString("smallimage"));
                        objLine.Link1.Title = Config.DealNull(rsLink.getString("title"));
                        objLine.Link1.TitleColor = Config.DealNull(rsLink.getString("titlecolor"));
                        objLine.Link1.isImage = new Boolean(rsLink.getBoolean("isimage"));
                        objLine.Link1.isVideo = new Boolean(rsLink.getBoolean("isvideo"));
                        objLine.Link1.URL = Config.DealNull(rsLink.getString("url"));
                        objLine.Link1.Style = rsLink.getInt("style");
                        // Closed as soon as the fields are copied, so the next lookup can reuse
                        // rsLink.
                        rsLink.close();
                    }
                }
                // The same lookup and field mapping repeat here and for Link3 to Link5; a change
                // to the pagelink columns must be made in all five blocks to keep the slots
                // consistent.
                if (link2 > 0) {
                    strSql = "select * from pagelink where id=" +
                             link2;
                    rsLink = theDAL.DoSelect(strSql);
                    if (rsLink != null) {
                        objLine.Link2 = new TDLPageLink();
                        objLine.Link2.Alt = Config.DealNull(rsLink.getString("alt"));
                        objLine.Link2.Channel = Config.DealNull(rsLink.getString("channel"));
                        objLine.Link2.ChannelURL = Config.DealNull(rsLink.getString("channelurl"));
                        objLine.Link2.id = rsLink.getInt("id");
                        objLine.Link2.PIC = Config.DealNull(rsLink.getString("pic"));
                        objLine.Link2.PublishDate = Config.DealNull(rsLink.getString("publishdate"));
                        objLine.Link2.Summary = Config.DealNull(rsLink.getString("summary"));
                        objLine.Link2.SmallImage = Config.DealNull(rsLink.getString("smallimage"));
                        objLine.Link2.Title = Config.DealNull(rsLink.getString("title"));
                        objLine.Link2.TitleColor = Config.DealNull(rsLink.getString("titlecolor"));
                        objLine.Link2.isImage = new Boolean(rsLink.getBoolean("isimage"));
                        objLine.Link2.isVideo = new Boolean(rsLink.getBoolean("isvideo"));
                        objLine.Link2.URL = Config.DealNull(rsLink.getString("url"));
                        objLine.Link2.Style = rsLink.getInt("style");
                        rsLink.close();
                    }
                }
                if (link3 > 0) {
                    strSql = "select * from pagelink where id=" + link3;
                    rsLink = theDAL.DoSelect(strSql);
                    if (rsLink != null) {
                        objLine.Link3 = new TDLPageLink();
                        objLine.Link3.Alt = Config.DealNull(rsLink.getString("alt"));
                        objLine.Link3.Channel = Config.DealNull(rsLink.getString("channel"));
                        objLine.Link3.ChannelURL = Config.DealNull(rsLink.getString("channelurl"));
                        objLine.Link3.id = rsLink.getInt("id");
                        objLine.Link3.PIC = Config.DealNull(rsLink.getString("pic"));
                        objLine.Link3.PublishDate = Config.DealNull(rsLink.getString("publishdate"));
                        objLine.Link3.Summary = Config.DealNull(rsLink.getString("summary"));
                        objLine.Link3.SmallImage = Config.DealNull(rsLink.getString("smallimage"));
                        objLine.Link3.Title = Config.DealNull(rsLink.getString("title"));
                        objLine.Link3.TitleColor = Config.DealNull(rsLink.getString("titlecolor"));
                        objLine.Link3.isImage = new Boolean(rsLink.getBoolean("isimage"));
                        objLine.Link3.isVideo = new Boolean(rsLink.getBoolean("isvideo"));
                        objLine.Link3.URL = Config.DealNull(rsLink.getString("url"));
                        objLine.Link3.Style = rsLink.getInt("style");
                        rsLink.close();
                    }
                }
                if (link4 > 0) {
                    strSql = "select * from pagelink where id=" + link4;
                    rsLink = theDAL.DoSelect(strSql);
                    if (rsLink != null) {
                        objLine.Link4 = new TDLPageLink();
                        objLine.Link4.Alt = Config.DealNull(rsLink.getString("alt"));
                        objLine.Link4.Channel = Config.DealNull(rsLink.getString("channel"));
                        objLine.Link4.ChannelURL = Config.DealNull(rsLink.getString("channelurl"));
                        objLine.Link4.id = rsLink.getInt("id");
                        objLine.Link4.PIC = Config.DealNull(rsLink.getString("pic"));
                        objLine.Link4.PublishDate = Config.DealNull(rsLink.getString("publishdate"));
                        objLine.Link4.Summary = Config.DealNull(rsLink.getString("summary"));
                        objLine.Link4.SmallImage = Config.DealNull(rsLink.getString("smallimage"));
                        objLine.Link4.Title = Config.DealNull(rsLink.getString("title"));
                        objLine.Link4.TitleColor = Config.DealNull(rsLink.getString("titlecolor"));
                        objLine.Link4.isImage = new Boolean(rsLink.getBoolean("isimage"));
                        objLine.Link4.isVideo = new Boolean(rsLink.getBoolean("isvideo"));
                        objLine.Link4.URL = Config.DealNull(rsLink.getString("url"));
                        objLine.Link4.Style = rsLink.getInt("style");
                        rsLink.close();
                    }
                }
                if (link5 > 0) {
                    strSql = "select * from pagelink where id=" +
                             link5;
                    rsLink = theDAL.DoSelect(strSql);
                    if (rsLink != null) {
                        objLine.Link5 = new TDLPageLink();
                        objLine.Link5.Alt = Config.DealNull(rsLink.getString("alt"));
                        objLine.Link5.Channel = Config.DealNull(rsLink.getString("channel"));
                        objLine.Link5.ChannelURL = Config.DealNull(rsLink.getString("channelurl"));
                        objLine.Link5.id = rsLink.getInt("id");
                        objLine.Link5.PIC = Config.DealNull(rsLink.getString("pic"));
                        objLine.Link5.PublishDate = Config.DealNull(rsLink.getString("publishdate"));
                        objLine.Link5.Summary = Config.DealNull(rsLink.getString("summary"));
                        objLine.Link5.SmallImage = Config.DealNull(rsLink.getString("smallimage"));
                        objLine.Link5.Title = Config.DealNull(rsLink.getString("title"));
                        objLine.Link5.TitleColor = Config.DealNull(rsLink.getString("titlecolor"));
                        objLine.Link5.isImage = new Boolean(rsLink.getBoolean("isimage"));
                        objLine.Link5.isVideo = new Boolean(rsLink.getBoolean("isvideo"));
                        objLine.Link5.URL = Config.DealNull(rsLink.getString("url"));
                        objLine.Link5.Style = rsLink.getInt("style");
                        rsLink.close();
                    }
                }

                // A line is added for every row read, even when all five of its links stayed null,
                // so the Vector's size equals the rows read, at most MaxLine.
                retv.addElement(objLine);
            } while (rsLine.next());
            rsLine.close();
        }
        // One close covers the line query and all link lookups made through this comDAL.
        theDAL.close();
        return retv;
    }
}
