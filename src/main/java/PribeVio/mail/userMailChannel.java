/*
 * Keeps the links between mail users and mail channels: each UserMailChannel row ties a MailLib
 * address row to a MailChannel row. Every method opens its own comDAL, builds its SQL by string
 * concatenation, runs it and closes the connection before returning. The strSql and rsTable fields
 * are scratch space that every call overwrites. Reads join the link, address and channel tables,
 * then either fill instances of this class or join one column into a comma-separated string.
 * Writes add or remove single links, or add and remove the address itself, and leaving the address
 * also clears the user's magazine subscriptions.
 */
package PribeVio.mail;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

/**
 *
 * 邮送递的订阅类
 *
 */
public class userMailChannel {

    public int ID = -1;				//主键
    public int MailID = -1;			//邮件用户id
    public int MailChannelID = -1;	//邮件频道id

    public String Email = "";		//邮件地址
    public String MailChannelName = ""; //邮件频道名称
    /**
     * Comma-separated channel IDs of the subscribed mail channel; getChannelID splits and merges
     * these lists across a user's subscriptions.
     */
    public String ChannelIDList = "";   //邮件频道的频道id列表
    public String CreateDate = "";      //创建时间

    /**
     * Scratch state that each method overwrites before use, so nothing in these two fields is
     * meant to carry over from one call to the next.
     */
    private String strSql;
    private ResultSet rsTable;

    /**
     *
     * 提取某个用户的具体订阅信息
     *
     * @param pid 用户订阅的id
     */
    public void Load(int pid) throws Exception {
        comDAL theDAL = new comDAL();

        // Inner join, so a link whose address or channel row is gone counts as not found.
        // CreateDate is read from MailLib, so it is when the address joined, not when this
        // subscription was made.
        strSql = "select a.CreateDate as CreateDate,a.Email as Email,b.MailChannelName as MailChannelName,b.ChannelIDList as ChannelIDList,c.* from UserMailChannel c,MailLib a,MailChannel b where a.ID=c.mailid and b.id=c.mailchannelid and c.id=" + pid;
        rsTable = theDAL.DoSelect(strSql);

        // A null from DoSelect is how every method here detects "no rows". A non-null result is
        // read at once without next(), so it is taken to be on its first row already.
        if (rsTable == null) {
            theDAL.close();
            throw new Exception("找不到该用户订阅的内容！");
        }

        ID = rsTable.getInt("id");
        MailID = rsTable.getInt("MailID");
        MailChannelID = rsTable.getInt("MailChannelID");
        Email = Config.DealNull(rsTable.getString("Email"));
        MailChannelName = Config.DealNull(rsTable.getString("MailChannelName"));
        ChannelIDList = Config.DealNull(rsTable.getString("ChannelIDList"));
        CreateDate = Config.DealNull(rsTable.getString("CreateDate"));
        rsTable.close();
        theDAL.close();
    }

    /**
     *
     * 保存用户订阅的频道
     *
     */
    public void Save() throws Exception {

        comDAL theDAL = new comDAL();

        //
        //check with the id
        //
        strSql = "select * from UserMailChannel where id=" + ID;
        // A row with this ID means update. A fresh instance has ID -1, which is expected to find
        // no row and so takes the insert path.
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null) {
            // insert a new record

            //
            // check whether it already exists
            //
            strSql = "select * from UserMailChannel where mailid=" + MailID + " and MailChannelID=" + MailChannelID;
            // Insert only when this MailID and MailChannelID pair is not yet linked. If it is,
            // nothing is written and ID keeps its old value, so subscribing twice adds no row.
            rsTable = theDAL.DoSelect(strSql);
            if (rsTable == null) {
                comIDManager objIDM = new comIDManager();

                // The new key comes from comIDManager under the usermailchannel name and is stored
                // back in ID, so a second Save on this instance takes the update path.
                ID = objIDM.NewID("usermailchannel");
                strSql = "Insert into UserMailChannel (ID,MailID,MailChannelID) values(" + ID + "," + MailID + "," + MailChannelID + ")";
                theDAL.execCommand(strSql);
            }

        } else {
            // update it
            rsTable.close();
            // Only the two link columns are written; Email, names, lists and dates live in the
            // joined tables and are not stored by Save.
            strSql = "Update UserMailChannel set Mailid=" + MailID + "," +
                    "MailChannelID=" + MailChannelID + " where ID=" + ID;
            theDAL.execCommand(strSql);
        }



        theDAL.close();
    }

    /**
     * cid here is the ID of one UserMailChannel row, not a user ID, so exactly that one link is
     * removed.
     */
    public void Delete(int cid) throws Exception {

        comDAL theDAL = new comDAL();

        //
        //delete it
        //

        strSql = "Delete from UserMailChannel where id=" + cid;
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    /**
     *
     * 删除某个用户对某站点的所有订阅内容
     *
     */
    public void DeleteMail(int cid, int sid) throws Exception {

        comDAL theDAL = new comDAL();

        //
        //delete it
        //

        strSql = "Delete from UserMailChannel where mailid=" + cid + " and MailChannelID in(select ID from MailChannel where siteid=" + sid + ")";
        // Removes every link of user cid whose channel belongs to site sid; the same user's links
        // in other sites stay.
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    /**
     *
     * 加入邮件用户库，如果该用户已经在用户库里，则不加入进去
     *
     */
    public boolean JoinMailLib(String mail, int sid) throws Exception {
        // retV reports whether a row was inserted. It is false when the address already has a
        // MailLib row for this site and true after a new one is added, so one address can hold one
        // row per site.
        boolean retV = false;
        comDAL theDAL = new comDAL();

        //
        //add to mail library
        //

        strSql = "select * from MailLib where EMail=" + Config.GetFieldString(mail) + " and SiteID=" + sid;
        rsTable = theDAL.DoSelect(strSql);

        if (rsTable != null) {
            //exist
            rsTable.close();
        } else {
            //add it
            comIDManager objIDM = new comIDManager();

            int pID = objIDM.NewID("maillib");

            objIDM = null;
            // The join time comes from Config.Now(), and the address passes through
            // Config.GetFieldString here just as it did in the lookup above.
            strSql = "Insert into MailLib (ID,EMail,CreateDate,SiteID) values(" + pID + "," + Config.GetFieldString(mail) + "," + Config.GetFieldString(Config.Now()) + "," + sid + ")";
            theDAL.execCommand(strSql);
            retV = true;
        }

        theDAL.close();
        return retV;
    }

    /**
     *
     * 离开邮件用户库，将该用户的所有订阅都删除，同时将该用户从邮件用户库中去除
     *
     */
    public boolean LeaveMailLib(int pid, int sid) throws Exception {
        // Returns true whenever all statements run; a failure surfaces as an exception instead of
        // false.
        boolean retV = false;
        comDAL theDAL = new comDAL();

        //
        //delete all channels
        //
        strSql = "Delete from UserMailChannel where mailid=" + pid + " and MailChannelID in (select id from mailChannel where siteid=" + sid + ")";
        // Channel links are removed only for channels in site sid, but the next statement deletes
        // all of this user's magazine subscriptions with no site filter.
        theDAL.execCommand(strSql);
        strSql = "Delete from UserMailMagz where mailid=" + pid;
        theDAL.execCommand(strSql);

        //
        //check whether any subscription is left
        //
        strSql = "select * from UserMailChannel where mailid=" + pid;
        rsTable = theDAL.DoSelect(strSql);

        // The MailLib row is deleted only when no channel link is left in any site, so a user
        // still subscribed to another site's channels keeps the address row.
        if (rsTable == null) {
            //delete here
            strSql = "Delete from MailLib where id=" + pid;
            theDAL.execCommand(strSql);
        } else {
            rsTable.close();
        }

        retV = true;

        theDAL.close();
        return retV;
    }

    /**
     * Merges the ChannelIDList of every channel that user mid follows in site sid into one
     * comma-separated list, in first-seen order. It returns an empty string when there is no such
     * link.
     */
    public String getChannelID(int mid,int sid) throws Exception {
        String retV = "";
        String ids = "";
        java.util.StringTokenizer st=null;
        String cid="";

        comDAL theDAL = new comDAL();

        strSql = "select * from usermailchannel a , mailchannel b where a.mailchannelid=b.id and a.mailid=" + mid + " and b.siteid="+sid;
        rsTable = theDAL.DoSelect(strSql);

        if( rsTable != null ){
            do{
                ids = rsTable.getString("ChannelIDList");
                // The list is split on commas only, so spaces stay part of an ID. StringTokenizer
                // skips the empty items between adjacent commas.
                st = new java.util.StringTokenizer(ids, ",");

		while(st.hasMoreTokens()){
                    cid = st.nextToken();

                    // only append channel ids not already in the list; "1,2" and "2,3" give "1,2,3"
                    if( (","+retV+",").indexOf(","+cid+",") == -1 )
                        retV = retV + (retV.equals("") ? "" : ",") + cid ;
                   }

            } while (rsTable.next());
            rsTable.close();
            theDAL.close();

        }else{
            theDAL.close();
            return retV;
        }

        return retV;

    }


    /**
     * Returns the address of MailLib row cid, or an empty string when no such row exists.
     */
    public String getMail(int cid) throws Exception {

        comDAL theDAL = new comDAL();
        String retV = "";

        strSql = "select * from maillib where id=" + cid;
        rsTable = theDAL.DoSelect(strSql);

        if (rsTable != null) {
            retV = rsTable.getString("Email");
            rsTable.close();
        }

        theDAL.close();
        return retV;
    }

    /**
     * Returns the MailLib ID for this address in site sid, or -1 when the address is not in that
     * site.
     */
    public int getID(String mail, int sid) throws Exception {

        comDAL theDAL = new comDAL();
        int retV = -1;

        strSql = "select * from maillib where email=" + Config.GetFieldString(mail) + " and siteid=" + sid;
        rsTable = theDAL.DoSelect(strSql);

        if (rsTable != null) {
            retV = rsTable.getInt("id");
            rsTable.close();
        }

        theDAL.close();
        return retV;
    }

    /**
     *
     * 列出某个用户所有的订阅信息
     *
     */
    public Vector ListAll(int cid, int sid) throws Exception {

        comDAL theDAL = new comDAL();
        Vector vmc = new Vector();

        // The site is filtered on the address row (a.siteid), not the channel row. The result is
        // user cid's links, provided that user's MailLib row belongs to site sid.
        strSql = "select a.CreateDate as CreateDate,a.Email as Email,b.MailChannelName as MailChannelName,b.ChannelIDList as ChannelIDList,c.* from UserMailChannel c,MailLib a,MailChannel b where a.ID=c.mailid and b.id=c.mailchannelid and c.mailid=" + cid + " and a.siteid=" + sid;
        rsTable = theDAL.DoSelect(strSql);

        if (rsTable == null) {
            //no records
        } else {
            do {
                userMailChannel amc = new userMailChannel();

                amc.ID = rsTable.getInt("id");
                amc.MailID = rsTable.getInt("MailID");
                amc.MailChannelID = rsTable.getInt("MailChannelID");
                amc.Email = Config.DealNull(rsTable.getString("Email"));
                amc.MailChannelName = Config.DealNull(rsTable.getString("MailChannelName"));
                amc.ChannelIDList = Config.DealNull(rsTable.getString("ChannelIDList"));
                amc.CreateDate = Config.DealNull(rsTable.getString("CreateDate"));

                //add each record
                vmc.addElement(amc);

            } while (rsTable.next());

            rsTable.close();
        }

        theDAL.close();
        return vmc;
    }

    /**
     *
     * 列出某个频道的所有订阅邮件用户
     *
     */
    public Vector ListAll2(int cid) throws Exception {

        comDAL theDAL = new comDAL();
        Vector vmc = new Vector();

        // One instance per link to channel cid; each carries that channel's name and list next to
        // the subscriber's address.
        strSql = "select a.CreateDate as CreateDate,a.Email as Email,b.MailChannelName as MailChannelName,b.ChannelIDList as ChannelIDList,c.* from UserMailChannel c,MailLib a,MailChannel b where a.ID=c.mailid and b.id=c.mailchannelid and c.mailchannelid=" + cid;
        rsTable = theDAL.DoSelect(strSql);

        if (rsTable == null) {
            //no records
        } else {
            do {
                userMailChannel amc = new userMailChannel();

                amc.ID = rsTable.getInt("id");
                amc.MailID = rsTable.getInt("MailID");
                amc.MailChannelID = rsTable.getInt("MailChannelID");
                amc.Email = Config.DealNull(rsTable.getString("Email"));
                amc.MailChannelName = Config.DealNull(rsTable.getString("MailChannelName"));
                amc.ChannelIDList = Config.DealNull(rsTable.getString("ChannelIDList"));
                amc.CreateDate = Config.DealNull(rsTable.getString("CreateDate"));

                //add each record
                vmc.addElement(amc);

            } while (rsTable.next());

            rsTable.close();
        }

        theDAL.close();
        return vmc;
    }

    /**
     *
     * 列出某个频道的所有订阅Email，以逗号分隔
     *
     */
    public String ListAllMail(int cid) throws Exception {
        comDAL theDAL = new comDAL();

        String retV = "";

        strSql = "select a.Email as Email,b.MailChannelName as MailChannelName,b.ChannelIDList as ChannelIDList,c.* from UserMailChannel c,MailLib a,MailChannel b where a.ID=c.mailid and b.id=c.mailchannelid and c.mailchannelid=" + cid;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            int i = 0;
            do {
                // i++ > 0 is false only on the first row, so a comma goes before every address but
                // the first: rows A, B, C give "A,B,C", and no rows give "".
                if (i++ > 0) {
                    retV += ",";
                }

                retV = retV + rsTable.getString("Email");

            } while (rsTable.next());

            rsTable.close();
        }

        theDAL.close();
        return retV;
    }

    /**
     *
     * 列出邮件用户订阅了哪些频道,与give的频道无关
     *
     */
    public String ListAllChannel(int cid, int sid) throws Exception {
        comDAL theDAL = new comDAL();
        String retV = "";

        // Unlike ListAll(cid, sid), the site is filtered on the channel row (b.siteid), and the
        // result joins channel names, not IDs.
        strSql = "select a.Email as Email,b.MailChannelName as MailChannelName,b.ChannelIDList as ChannelIDList,c.* from UserMailChannel c,MailLib a,MailChannel b where a.ID=c.mailid and b.id=c.mailchannelid and c.mailid=" + cid + " and b.siteid=" + sid;
        // Prints the full query to standard output on every call.
        System.out.println(strSql);
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            int i = 0;
            do {
                if (i++ > 0) {
                    retV += ",";
                }

                retV = retV + rsTable.getString("MailChannelName");

            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    
    /**
     *
     * 列出邮件用户订阅的频道id,与give的频道无关
     *
     */
    public String ListChannel(int cid, int sid) throws Exception {
        comDAL theDAL = new comDAL();
        String retV = "";

        // Same query as ListAllChannel, but the result joins the numeric MailChannelID values,
        // e.g. "3,7".
        strSql = "select a.Email as Email,b.MailChannelName as MailChannelName,b.ChannelIDList as ChannelIDList,c.* from UserMailChannel c,MailLib a,MailChannel b where a.ID=c.mailid and b.id=c.mailchannelid and c.mailid=" + cid + " and b.siteid=" + sid;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            int i = 0;
            do {
                if (i++ > 0) {
                    retV += ",";
                }

                retV = retV + rsTable.getString("MailChannelID");

            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }

    /**
     *
     * 列出某个站点下所有订阅的用户
     *
     */
    public Vector ListAll(int sid) throws Exception {

        comDAL theDAL = new comDAL();
        Vector vmc = new Vector();

        // Every link whose channel is in site sid, so one address can appear in several instances,
        // once per channel.
        strSql = "select a.CreateDate as CreateDate,a.Email as Email,b.MailChannelName as MailChannelName,b.ChannelIDList as ChannelIDList,c.* from UserMailChannel c,MailLib a,MailChannel b where a.ID=c.mailid and b.id=c.mailchannelid and b.siteid=" + sid;
        rsTable = theDAL.DoSelect(strSql);

        if (rsTable == null) {
            //no records
        } else {
            do {
                userMailChannel amc = new userMailChannel();

                amc.ID = rsTable.getInt("id");
                amc.MailID = rsTable.getInt("MailID");
                amc.MailChannelID = rsTable.getInt("MailChannelID");
                amc.Email = Config.DealNull(rsTable.getString("Email"));
                amc.MailChannelName = Config.DealNull(rsTable.getString("MailChannelName"));
                amc.ChannelIDList = Config.DealNull(rsTable.getString("ChannelIDList"));
                amc.CreateDate = Config.DealNull(rsTable.getString("CreateDate"));

                //add each record
                vmc.addElement(amc);

            } while (rsTable.next());

            rsTable.close();
        }

        theDAL.close();
        return vmc;
    }
}
