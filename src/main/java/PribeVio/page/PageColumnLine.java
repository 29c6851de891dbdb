/*
 * Represents one line of a page column: a row of pagecolumnline with five link slots and an
 * ordernum giving its position within the column. Load, Save and Del work on a single row
 * directly. The editing methods first check that the column's pagecolumn row has editor equal to
 * the given user; they return "" when that check passes and otherwise a message. Load, Save, Del
 * and the four-argument Move store their SQL in the shared strSql field, while the other methods
 * use a local variable of the same name.
 */
package PribeVio.page;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;

public class PageColumnLine {

    public int ID;
    public int ColumnID;
    public String Content;
    public int OrderNum;
    public int Link1;
    public int Link2;
    public int Link3;
    public int Link4;
    public int Link5;

    private String strSql;

    /**
     * 根据栏目行ID加载相应的数据
     *
     * @param pId 加载行ID
     * @return boolean
     * @throws Exception
     */
    public boolean Load(int pId) throws Exception {
        // Throws when no row matches pId.
        comDAL theDAL = new comDAL();
        strSql = "select * from pagecolumnline where id=" + pId;
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (null != rsTable) {
            this.ID = rsTable.getInt("id");
            this.ColumnID = rsTable.getInt("columnid");
            this.Content = Config.DealNull(rsTable.getString("content"));
            this.OrderNum = rsTable.getInt("ordernum");
            this.Link1 = rsTable.getInt("link1");
            this.Link2 = rsTable.getInt("link2");
            this.Link3 = rsTable.getInt("link3");
            this.Link4 = rsTable.getInt("link4");
            this.Link5 = rsTable.getInt("link5");
            rsTable.close();
            theDAL.close();
            return true;
        }
        theDAL.close();
        throw new Exception("找不到指定的行数据！");
    }

    /**
     * 保存
     *
     * @return
     * @throws Exception
     */
    public boolean Save() throws Exception {
        comDAL theDAL = new comDAL();
        // Writes only the five link slots; ColumnID, Content and OrderNum are not saved.
        strSql = "update pagecolumnline set link1=" + this.Link1 + ",Link2=" + this.Link2 + ",Link3=" + this.Link3 + ",Link4=" + this.Link4 + ",Link5=" + this.Link5 + " where id=" + this.ID;
        theDAL.execCommand(strSql);
        theDAL.close();
        return true;
    }

    /**
     * 删除
     *
     * @param pId
     * @throws Exception
     */
    public void Del(int pId) throws Exception {
        comDAL theDAL = new comDAL();
        // Deletes by the pId argument, not by this.ID.
        strSql = "delete from pagecolumnline where id=" + pId;
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    /**
     * 将指定行的链接全部后移一位，第一个位置置0
     *
     * @param lineid  行ID
     * @param columnid 列ID
     * @param username 用户名称
     * @return
     */
    public String MoveAllBack(int lineid, int columnid, String username) throws Exception {
        String retv = "";
        //判断栏目是否正被当前用户锁定
        comDAL theDAL = new comDAL();
        String strSql = "select * from pagecolumn where id=" + columnid + " and editor=" + Config.GetFieldString(username);
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            rsTable.close();
            strSql = "select * from PageColumnline where id=" + lineid;
            rsTable = theDAL.DoSelect(strSql);
            // Index 0 is unused, so slot numbers map directly onto indices 1 to 5.
            String[] linknum = {"0", "0", "0", "0", "0", "0"};
            if (rsTable != null) {
                for (int i = 1; i <= 5; i++) {
                    linknum[i] = rsTable.getString("link" + i);
                }
                rsTable.close();
                // Shifts each link one slot right and drops the old link5. For example, links
                // 7,8,9,10,11 become 0,7,8,9,10.
                strSql = "update pagecolumnline set link1=0";
                for (int i = 1; i < 5; i++) {
                    strSql = strSql + ",link" + (i + 1) + "=" + linknum[i];
                }
                strSql = strSql + " where id=" + lineid;
                theDAL.execCommand(strSql);
            }
            theDAL.close();
        } else {
            retv = "您不能执行操作，可能是您修改的栏目当前已经被强制冻结！";
            theDAL.close();
        }
        return retv;
    }

    /**
     * 将指定行中某一位置的链接与相邻位置的链接交换
     *
     * @param lineid     行ID
     * @param columnid   列ID
     * @param linkid     移动的位置
     * @param username   用户名称
     * @param direction  是递增1还是递减-1
     * @return
     */
    public String Move(int lineid, int columnid, int linkid, String username, int direction) throws Exception {
        String retv = "";
        //判断栏目是否正被当前用户锁定
        comDAL theDAL = new comDAL();
        String strSql = "select * from pagecolumn where id=" + columnid + " and editor=" + Config.GetFieldString(username);
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            rsTable.close();
            strSql = "select * from PageColumnline where id=" + lineid;
            rsTable = theDAL.DoSelect(strSql);
            String[] linknum = {"0", "0", "0", "0", "0", "0"};
            if (rsTable != null) {
                for (int i = 1; i <= 5; i++) {
                    linknum[i] = rsTable.getString("link" + i);
                }
                rsTable.close();
                //与相邻位置交换
                int s = linkid + direction;
                // When the neighbour falls outside slots 1 to 5, nothing is changed and "" is
                // still returned.
                if (s >= 1 && s <= 5) {
                    strSql = "update PageColumnline set link" + linkid + "=" + linknum[s] + ",link" + s + "=" + linknum[linkid] + " where id=" + lineid;
                    theDAL.execCommand(strSql);
                }
            }
            theDAL.close();
        } else {
            retv = "您不能执行操作，可能是您修改的栏目当前已经被强制冻结！";
            theDAL.close();
        }
        return retv;
    }

    /**
     * 将指定的行与栏目中相邻的行交换顺序
     *
     * @param lineid    行ID
     * @param columnid  列ID
     * @param direction 是递增1还是递减-1
     * @param username  用户名称
     * @return
     * @throws Exception
     */
    public String Move(int lineid, int columnid, int direction, String username) throws Exception {
        String retv = "";
        //判断栏目是否正被当前用户锁定
        comDAL theDAL = new comDAL();
        strSql = "select * from pagecolumn where id=" + columnid + " and editor=" + Config.GetFieldString(username);
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            rsTable.close();
            strSql = "select ordernum from Pagecolumnline where id=" + lineid;
            rsTable = theDAL.DoSelect(strSql);
            if (rsTable != null) {
                int cnum = rsTable.getInt("ordernum");
                rsTable.close();
                // Only direction -1 and 1 add a condition. -1 picks the nearest line with a higher
                // ordernum, and 1 picks the nearest line with a lower one.
                strSql = "select id,ordernum from PageColumnLine where columnid=" + columnid + " and ";
                if (direction == -1)
                    strSql = strSql + " ordernum>" + cnum + " order by ordernum";
                else if (direction == 1)
                    strSql = strSql + " ordernum<" + cnum + " order by ordernum desc";
                rsTable = theDAL.DoSelect(strSql);
                if (rsTable != null) {
                    int lnum = rsTable.getInt("ordernum");
                    strSql = "update pagecolumnline set ordernum=" + cnum + " where id=" + rsTable.getString("id");
                    theDAL.execCommand(strSql);
                    strSql = "update pagecolumnline set ordernum=" + lnum + " where id=" + lineid;
                    theDAL.execCommand(strSql);
                    rsTable.close();
                    theDAL.close();
                } else {
                    retv = "您选择的行已经在末尾或者开头了，无法进行行移动";
                    theDAL.close();
                }
            } else {
                retv = "可能该行不存在！";
                theDAL.close();
            }
        } else {
            retv = "您不能执行操作，可能是您修改的栏目当前已经被强制冻结！";
            theDAL.close();
        }
        return retv;
    }
}
