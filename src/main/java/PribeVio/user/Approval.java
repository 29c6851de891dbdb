/*
 * Records which reviewer must give final approval to each content item, and moves items through
 * that final review. addApproval picks the reviewer with getID(cid), which keeps the reviewer
 * already recorded for the content. Failing that, it takes the approvaler after the one in the
 * newest approval record, wrapping to the lowest id. Records start pending (statu 0), and
 * UpdateApproval, Publish, ReDo and ReFuse set statu to 1; the last three also move the content
 * out of status 6 and write a ContentLog row through AddLog. The code treats a null DoSelect
 * result as no rows and a non-null one as already on its first row.
 */
package PribeVio.user;

import PribeVio.channel.Content;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

/**
 *
 * 文稿审核类
 *
 */
public class Approval {
    /** 主键ID */
    public int ID;
    /** 审核者ID */
    public int UserID;
    /** 文稿ID */
    public int ContentID;
    /** 标题 */
    public String Title;
    /** 栏目名称 */
    public String ChannelName;
    /** 站点名称 */
    public String SiteName;
    /** 审核日期 */
    public String ApprovalDate;
    /** 审核文稿类型 */
    public int ContentType;
    /**
     * Result of the latest query for most methods; the two getID overloads use a local of the same
     * name instead, so they leave this field untouched.
     */
    private ResultSet rsTable = null;
    /**
     * Overwritten with each statement before it runs, so after a call it holds that call's last
     * SQL; AddLog builds its own local string instead.
     */
    private String strSql;

    /**
     * 取得下一个审核人员的用户ID
     *
     * @throws Exception
     *             e
     */
    public int getID() throws Exception {
        int retV = 0;
        comDAL theDAL = new comDAL();
        // 查询最后一条审核记录中审核人员的id
        this.strSql = "select (select id from approvaler where approvaler.USERID=approval.USERID) as id from approval order by approvaldate desc";
        // Only the first row is read, so with records sorted newest first this is the approvaler
        // id of the reviewer on the most recent approval record.
        ResultSet rsTable = theDAL.DoSelect(this.strSql);
        if (rsTable != null) {
            // 查询下一个审核人员
            this.strSql = "select * from approvaler where id>" + rsTable.getInt("id") + " order by id";
            // The previous result is closed before the variable is reused for the next lookup.
            rsTable.close();
            // Ids above the last one, ascending, so the first row is the next reviewer in turn:
            // with approvaler ids 1, 3, 7 and last id 3 the result is the user of id 7.
            rsTable = theDAL.DoSelect(this.strSql);
            // No higher id exists, so the rotation wraps to the lowest id: with ids 1, 3, 7 and
            // last id 7 the user of id 1 is chosen.
            if (rsTable != null) {
                retV = rsTable.getInt("userid");
                rsTable.close();
            } else {
                // 查询第一个审核人员
                this.strSql = "select * from approvaler order by id";
                rsTable = theDAL.DoSelect(this.strSql);
                if (rsTable != null) {
                    retV = rsTable.getInt("userid");
                    rsTable.close();
                }
            }
        } else {
            // With no approval record at all, the rotation starts at the approvaler with the
            // lowest id.
            this.strSql = "select * from approvaler order by id";
            rsTable = theDAL.DoSelect(this.strSql);
            if (rsTable != null) {
                retV = rsTable.getInt("userid");
                rsTable.close();
            }
        }
        theDAL.close();

        // Stays 0 when the approvaler table is empty.
        return retV;
    }

    /**
     * 取得文稿的审核人员用户ID，无审核记录时取下一个审核人员
     *
     * @param cid 文稿ID
     * @throws Exception
     *             e
     */
    public int getID(int cid) throws Exception {
        int retV = 0;
        comDAL theDAL = new comDAL();
        // Any approval record for the content, pending or finished, ties it to that record's
        // reviewer; only the first row is read.
        this.strSql = "select * from approval where contentid=" + cid;
        ResultSet rsTable = theDAL.DoSelect(this.strSql);
        if (rsTable != null) {
            retV = rsTable.getInt("userid");
            rsTable.close();
        } else {
            // The content has never been assigned, so a reviewer is taken from the rotation.
            retV = this.getID();
        }
        theDAL.close();
        return retV;
    }

    /**
     * 添加审核记录
     *
     * @param cid 文稿ID
     * @param ctype 文稿类型
     * @throws Exception
     *             e
     */
    public void addApproval(int cid, int ctype) throws Exception {
        comDAL theDAL = new comDAL();
        // Resolved before the lookup below so that the check and any insert use the same reviewer.
        int userid = this.getID(cid);
        // Sorting by statu puts a pending (0) row first, so the statu read below is 0 whenever
        // this reviewer has a pending record of this type for the content.
        this.strSql = "select * from approval where contentid=" + cid + " and userid=" + userid
                + " and contenttype=" + ctype + " order by statu";
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            int statu = rsTable.getInt("statu");
            rsTable.close();
            // A pending record already exists, so the content's pending rows get a fresh date
            // instead of a second pending record.
            if (statu == 0) {
                this.strSql = "Update approval set approvaldate=" + Config.GetFieldString(Config.Now())
                        + " where contentid=" + cid + " and statu=0";
                theDAL.execCommand(this.strSql);
            } else {
                // Only finished rows matched, so a new pending round starts under a new id from
                // comIDManager.
                comIDManager objIDM = new comIDManager();
                int id = objIDM.NewID("approval");
                this.strSql = "insert into approval(id,userid,contentid,statu,contenttype,approvaldate) values("
                        + id + "," + userid + "," + cid + ",0," + ctype + ","
                        + Config.GetFieldString(Config.Now()) + ")";
                theDAL.execCommand(this.strSql);
            }
        } else {
            // No record for this reviewer and type: a pending one is created.
            comIDManager objIDM = new comIDManager();
            int id = objIDM.NewID("approval");
            this.strSql = "insert into approval(id,userid,contentid,statu,contenttype,approvaldate) values("
                    + id + "," + userid + "," + cid + ",0," + ctype + ","
                    + Config.GetFieldString(Config.Now()) + ")";
            theDAL.execCommand(this.strSql);
        }
        theDAL.close();
    }

    /**
     * 改成审核完毕
     *
     * @param cid 文稿ID
     * @param word 字数
     * @throws Exception
     *             e
     */
    public void UpdateApproval(int cid, int word) throws Exception {
        comDAL theDAL = new comDAL();
        // This select only guards the update; when the content has no pending record nothing is
        // written.
        this.strSql = "select * from approval where contentid=" + cid + " and statu=0";
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            // Marks every pending row of the content finished, storing the given word count and
            // the current time.
            this.strSql = "Update approval set word=" + word + ",statu=1,approvaldate="
                    + Config.GetFieldString(Config.Now()) + " where contentid=" + cid + " and statu=0";
            rsTable.close();
            theDAL.execCommand(this.strSql);
        }
        theDAL.close();
    }

    /**
     * 删除审核记录
     *
     * @param cid 文稿ID
     * @throws Exception
     *             e
     */
    public void DelApproval(int cid) throws Exception {
        comDAL theDAL = new comDAL();
        // Only pending records are removed; finished ones stay as history.
        this.strSql = "delete from approval where contentid=" + cid + " and statu=0";
        theDAL.execCommand(this.strSql);
        theDAL.close();
        // The content itself is then deleted through Content.Del, after the approval rows and
        // after the connection is closed.
        Content objContent = new Content();
        objContent.Del(cid);
        objContent = null;
    }

    /**
     * 判断是否是审核人员
     *
     * @param userid 用户ID
     * @throws Exception
     *             e
     */
    public boolean isApproval(int userid) throws Exception {
        boolean retV = false;
        comDAL theDAL = new comDAL();
        // True when at least one approvaler row carries this user id.
        this.strSql = "select * from approvaler where userid=" + userid;
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            retV = true;
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }

    /**
     * 判断是否是审核人员
     *
     * @param username 用户名
     * @throws Exception
     *             e
     */
    public boolean isApproval(String username) throws Exception {
        boolean retV = false;
        comDAL theDAL = new comDAL();
        // The name is first resolved to a user id; an unknown name returns false without checking
        // approvaler.
        this.strSql = "select * from user_users where username=" + Config.GetFieldString(username);
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            int userid = this.rsTable.getInt("userid");
            rsTable.close();
            this.strSql = "select * from approvaler where userid=" + userid;
            this.rsTable = theDAL.DoSelect(this.strSql);
            if (this.rsTable != null) {
                retV = true;
                rsTable.close();
            }
        }
        theDAL.close();
        return retV;
    }

    /**
     * 取得审核记录列表
     *
     * @param uid 用户id
     * @param page 页码
     * @param pageSize 每页记录数
     * @throws Exception
     *             e
     */
    public Vector ListMyContent(int uid, int page, int pageSize) throws Exception {
        Vector retV = new Vector();
        comDAL theDAL = new comDAL();
        // Page and size below 1 are raised to 1, so the offset below is never negative.
        if (page < 1)
            page = 1;
        if (pageSize < 1)
            pageSize = 1;
        // Subqueries attach the content title, its channel name and the channel's site name;
        // pending records whose content sits in column -1 are left out.
        this.strSql = "select id,userid,contentid,approvaldate,contenttype,"
                + "(select title from cms_content where id= approval.CONTENTID) as title,"
                + "(select name from cms_channel where id=(select columnid from cms_content where id=approval.CONTENTID)) as channelname,"
                + "(select sitename from site where id=(select siteid from cms_channel where id=(select columnid from cms_content where id=approval.CONTENTID))) as sitename  "
                + "from approval where statu=0 and contentid not in (select id from cms_content where columnid=-1) and userid=" + uid;
        // Offset and row count for the page: page 3 at size 10 gives limit 20,10.
        this.strSql += " limit " + ((page - 1) * pageSize) + "," + pageSize;

        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            // The do-while reads the current row before calling next, matching a result that
            // arrives already on its first row.
            do {
                Approval objApproval = new Approval();
                objApproval.ID = this.rsTable.getInt("id");
                objApproval.UserID = this.rsTable.getInt("userid");
                objApproval.ContentID = this.rsTable.getInt("contentid");
                objApproval.Title = Config.DealNull(this.rsTable.getString("title"));
                objApproval.ChannelName = Config.DealNull(this.rsTable.getString("channelname"));
                objApproval.SiteName = Config.DealNull(this.rsTable.getString("sitename"));
                objApproval.ApprovalDate = Config.DealNull(this.rsTable.getString("approvaldate"));
                objApproval.ContentType = this.rsTable.getInt("contenttype");
                retV.addElement(objApproval);
            } while (this.rsTable.next());
            rsTable.close();
        }
        theDAL.close();


        return retV;
    }

    /**
     * 取得所有审核记录数
     *
     * @param uid 用户id
     * @throws Exception
     *             e
     */
    public int MyTotalCount(int uid) throws Exception {
        int retV = 0;
        comDAL theDAL = new comDAL();
        this.strSql = "select id,userid,contentid,"
                + "(select title from cms_content where id= approval.CONTENTID) as title,"
                + "(select name from cms_channel where id=(select columnid from cms_content where id=approval.CONTENTID)) as channelname,"
                + "(select sitename from site where id=(select siteid from cms_channel where id=(select columnid from cms_content where id=approval.CONTENTID))) as sitename  "
                + "from approval where statu=0 and contentid not in (select id from cms_content where columnid=-1) and userid=" + uid;
        // The same filter as ListMyContent wrapped in count(*), so the total matches what the
        // pages list; the extra columns do not change the count.
        this.strSql = "select count(*) as rcont from (" + this.strSql + ") tmp";
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            retV = this.rsTable.getInt("rcont");
            rsTable.close();
        }
        theDAL.close();

        return retV;
    }

    /**
     * 取得审核总页码数
     *
     * @param uid 用户id
     * @param pageSize 记录数
     * @throws Exception
     *             e
     */
    public int MyTotalPage(int uid, int pageSize) throws Exception {
        int retV = 0;
        comDAL theDAL = new comDAL();
        // A size below 1 becomes 1, which also keeps the division below from being by zero.
        if (pageSize < 1)
            pageSize = 1;
        this.strSql = "select id,userid,contentid,"
                + "(select title from cms_content where id= approval.CONTENTID) as title,"
                + "(select name from cms_channel where id=(select columnid from cms_content where id=approval.CONTENTID)) as channelname,"
                + "(select sitename from site where id=(select siteid from cms_channel where id=(select columnid from cms_content where id=approval.CONTENTID))) as sitename  "
                + "from approval where statu=0 and contentid not in (select id from cms_content where columnid=-1) and userid=" + uid;
        this.strSql = "select count(*) as rcont from (" + this.strSql + ") tmp";
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            retV = this.rsTable.getInt("rcont");
            rsTable.close();
        }
        theDAL.close();

        // Rounds up: 25 records at size 10 give 2 with remainder 5, so 3 pages; 0 records give 0
        // pages.
        int retValue = retV / pageSize;
        if (retV % pageSize > 0)
            retValue = retValue + 1;

        return retValue;
    }

    /**
     * 取得所有待审核记录ID
     *
     *
     * @throws Exception
     *             e
     */
    public String ListAllID() throws Exception {
        String retV = "";
        comDAL theDAL = new comDAL();
        // Covers pending records of all reviewers, not one user.
        this.strSql = "select id from approval where statu=0 and contentid not in (select id from cms_content where columnid=-1)";
        this.rsTable = theDAL.DoSelect(this.strSql);
        if (this.rsTable != null) {
            int i = 0;
            do {
                // The counter puts a comma only between ids, e.g. "4,9,12"; with nothing pending
                // the empty string is returned.
                i++;
                if (i > 1)
                    retV += ",";
                retV += this.rsTable.getString("id");

            } while (this.rsTable.next());
            rsTable.close();
        }
        theDAL.close();


        return retV;
    }

    /**
     * 发布
     *
     * @param aid 审核记录id
     * @throws Exception
     *             e
     */
    public void Publish(int aid) throws Exception {
        comDAL theDAL = new comDAL();
        // Reads the content id, its CTBYTES as the word count, and the reviewer's user name for
        // the approval record.
        this.strSql = "select approval.*,(select CTBYTES from cms_content where id= approval.contentid) as words,(select username from user_users where userid=approval.USERID) as username "
                + "from approval where id=" + aid;

        this.rsTable = theDAL.DoSelect(this.strSql);
        // These defaults stay when aid matches no record, and the statements below then run with
        // content id 0 and an empty name.
        int word = 0;
        int cid = 0;
        String Username = "";
        if (rsTable != null) {
            word = rsTable.getInt("words");
            cid = rsTable.getInt("contentid");
            Username = Config.DealNull(rsTable.getString("username"));
            rsTable.close();
        }
        // The log entry is written first, with event type 3 for publishing.
        this.AddLog(cid, "终审发布 （字数：" + word + "）", 3, Username);
        // The channel is marked dirty before the status change, because this subquery only matches
        // while the content still has status 6.
        this.strSql = "UPDATE cms_channel SET Dirty=1 WHERE id in (SELECT columnid FROM cms_content WHERE status=6 and id="
                + cid + ")";
        theDAL.execCommand(this.strSql);
        // Only content still at status 6 moves to 5; other statuses are left alone.
        this.strSql = "UPDATE cms_content SET status=5 WHERE status=6 AND id=" + cid;
        theDAL.execCommand(this.strSql);
        // 更新处理人
        String PublishedBy = Username;
        // The reviewer is recorded as publisher whatever status the content had.
        this.strSql = "update cms_content set publishedby=" + Config.GetFieldString(PublishedBy) + " where id=" + cid;
        theDAL.execCommand(this.strSql);
        // Closes this approval record by its own id and stores the word count read above.
        this.strSql = "update approval set statu = 1,approvaldate=" + Config.GetFieldString(Config.Now()) + ",word=" + word + " where id=" + aid;
        theDAL.execCommand(this.strSql);
        theDAL.close();
    }

    /**
     * 返工
     *
     * @param aid 审核记录id
     * @throws Exception
     *             e
     */
    public void ReDo(int aid) throws Exception {
        comDAL theDAL = new comDAL();
        this.strSql = "select approval.*,(select CTBYTES from cms_content where id= approval.contentid) as words,(select username from user_users where userid=approval.USERID) as username "
                + "from approval where id=" + aid;

        this.rsTable = theDAL.DoSelect(this.strSql);
        int word = 0;
        int cid = 0;
        String Username = "";
        if (rsTable != null) {
            word = rsTable.getInt("words");
            cid = rsTable.getInt("contentid");
            Username = Config.DealNull(rsTable.getString("username"));
            rsTable.close();
        }
        // Logged with event type 4 before the status change.
        this.AddLog(cid, "终审返工 （字数：" + word + "）", 4, Username);
        // Content still at status 6 moves to 104; other statuses stay.
        this.strSql = "UPDATE cms_content SET status=104 WHERE status=6 AND id=" + cid;
        theDAL.execCommand(this.strSql);
        this.strSql = "update approval set statu = 1,approvaldate=" + Config.GetFieldString(Config.Now()) + ",word=" + word + " where id=" + aid;
        theDAL.execCommand(this.strSql);
        theDAL.close();
    }

    /**
     * 否决
     *
     * @param aid 审核记录id
     * @throws Exception
     *             e
     */
    public void ReFuse(int aid) throws Exception {
        comDAL theDAL = new comDAL();
        this.strSql = "select approval.*,(select CTBYTES from cms_content where id= approval.contentid) as words,(select username from user_users where userid=approval.USERID) as username "
                + "from approval where id=" + aid;

        this.rsTable = theDAL.DoSelect(this.strSql);
        int word = 0;
        int cid = 0;
        String Username = "";
        if (rsTable != null) {
            word = rsTable.getInt("words");
            cid = rsTable.getInt("contentid");
            Username = Config.DealNull(rsTable.getString("username"));
            rsTable.close();
        }
        // Logged with event type 5 before the status change.
        this.AddLog(cid, "终审否决 （字数：" + word + "）", 5, Username);
        // Content still at status 6 moves to 103; other statuses stay.
        this.strSql = "UPDATE cms_content SET status=103 WHERE status=6 AND id=" + cid;
        theDAL.execCommand(this.strSql);
        this.strSql = "update approval set statu = 1,approvaldate=" + Config.GetFieldString(Config.Now()) + ",word=" + word + " where id=" + aid;
        theDAL.execCommand(this.strSql);
        theDAL.close();
    }

    /**
     * 增加日志
     *
     * @param cid Content id
     * @param e   日志事件说明
     * @param etype   事件类型
     * @param Username 操作员
     */
    private void AddLog(int cid, String e, int etype, String Username) throws Exception {
        comDAL theDAL = new comDAL();
        comIDManager objIDM = new comIDManager();
        // Each entry gets a new id from comIDManager.
        int lid = objIDM.NewID("Contenglog");
        // A local string is used, so the caller's strSql is left as it was.
        String strSql = "INSERT INTO ContentLog (id,cid,event,eventtype,username,edate) VALUES ("
                + lid + "," + cid + "," + Config.GetFieldString(e) + "," + etype + "," +Config.GetFieldString(Username)
                + "," + Config.GetFieldString(Config.Now()) + ")";
        theDAL.execCommand(strSql);
        theDAL.close();
    }
}
