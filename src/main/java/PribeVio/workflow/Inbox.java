/*
 * Manages per-user inbox rows, each linking a content item and a workflow step instance to a
 * receiving user. A selected user id is shared state: SelectUser sets it, ReceiveDocGroup changes
 * it, and ReceiveDoc and ListMyContent read it, so the user must be chosen before those calls.
 * ReceiveDocGroup expands a group into its members and delivers to each one. Each method opens its
 * own DAL and closes it before returning.
 */
package PribeVio.workflow;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;
import PribeVio.user.Groups;
import PribeVio.user.User;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class Inbox {
    private String strSql;
    private ResultSet rsTable;
    /**
     * Id of the user whose inbox ReceiveDoc and ListMyContent act on; it stays 0 until SelectUser
     * or ReceiveDocGroup sets it.
     */
    private int cUser;

    public Inbox() {
    }

    public void SelectUser(int UserID)
    {
        cUser = UserID;
    }

    /**
     * A non-null result, meaning at least one member row, is what makes this return true.
     */
    public boolean GroupHaveUser(int gid) throws Exception
    {

        comDAL theDAL = new comDAL();
        boolean retV = false;
        strSql = "SELECT userid FROM user_groups WHERE groupid=" + gid;
        rsTable = theDAL.DoSelect(strSql);

        if (rsTable != null) {retV = true;rsTable.close();}
        theDAL.close();

        return retV;
    }

    public int GetContentIDByID(int iid) throws Exception
    {
        comDAL theDAL = new comDAL();
        int retV = -1;
        strSql = "select cid from Inbox where id="+iid;
        rsTable = theDAL.DoSelect(strSql);

        // A null result means no inbox row has this id, and that case throws instead of returning
        // the -1 default.
        if(rsTable!=null)
        {
            retV = rsTable.getInt("cid");
            rsTable.close();
            theDAL.close();
            return retV;
        }
        theDAL.close();
        throw new Exception("该条目已经被删除");
    }

    public int GetInstanceIDByID(int iid) throws Exception
    {
        comDAL theDAL = new comDAL();
        int retV = -1;
        strSql = "select instanceid from Inbox where id="+iid;
        rsTable = theDAL.DoSelect(strSql);

        if(rsTable!=null)
        {
            retV = rsTable.getInt("instanceid");
            rsTable.close();
            theDAL.close();
            return retV;
        }
        theDAL.close();
        throw new Exception("该条目已经被删除");
    }

    /**
     * Delivers cid to each member of the group, one ReceiveDoc per member. Afterwards cUser is
     * left at the last member handled, so select the user again before other calls.
     */
    public void ReceiveDocGroup(int cid,int GroupID,int InstanceID) throws Exception
    {
        Vector UserIDs = new Vector();
        Groups ug = new Groups();
        ug.Load(GroupID);

        User objUser = new User();
        UserIDs = ug.ListAllUser(1000,1);
        if(UserIDs.size()>0)
        {
            for(int i=0;i<UserIDs.size();i++)
            {
                objUser = (User)UserIDs.get(i);
                SelectUser(objUser.UserID);
                ReceiveDoc(cid,InstanceID);
            }
        }

        ug = null;
        objUser = null;
        UserIDs = null;
    }
    /**
     * Adds cid to the selected user's inbox for this step instance. If that combination already
     * exists, it only refreshes the receive date, so a repeat delivery updates the row instead of
     * adding one.
     */
    public void ReceiveDoc(int cid,int InstanceID) throws Exception
    {
        comDAL theDAL = new comDAL();
        strSql = "SELECT id FROM Inbox WHERE cid="+cid+" AND userid = "+cUser +" AND instanceid="+InstanceID;
        rsTable = theDAL.DoSelect(strSql);

        if(rsTable==null)
        {
            comIDManager objIDM = new comIDManager();
            // A new row takes its id from comIDManager, keyed by table name, rather than from the
            // database.
            int ID = objIDM.NewID("Inbox");
            objIDM = null;

            strSql = "INSERT INTO Inbox (id,cid,userid,receivedate,instanceid) VALUES ("+ID+","+cid+","+cUser+","+Config.GetFieldString(Config.Now())+","+InstanceID+")";
        }
        else
        {
            strSql ="UPDATE Inbox SET receivedate="+Config.GetFieldString(Config.Now())+" WHERE cid="+cid+" AND userid="+cUser+" AND instanceid="+InstanceID;
            rsTable.close();
        }

        theDAL.execCommand(strSql);
        theDAL.close();
    }
    /**
     * Lists the selected user's inbox, oldest receipt first, keeping only content whose columnid
     * is above -1.
     */
    public Vector ListMyContent() throws Exception
    {
        comDAL theDAL = new comDAL();
        strSql = "SELECT cms_content.*,inbox.receivedate as receivedate,inbox.ID as InboxID from cms_content,inbox where cms_content.columnid>-1 and cms_content.id=inbox.cid and inbox.userid="+cUser+" ORDER BY receivedate";
        Vector retV = new Vector();
        rsTable = theDAL.DoSelect(strSql);
        if(rsTable!=null)
        {
            // The result is already on its first row when returned, hence do-while rather than
            // while(next()).
            do
            {
                InboxItem aii = new InboxItem();
                // ID takes the content's own id column; the inbox row id arrives separately
                // through the InboxID alias.
                aii.ID          = rsTable.getInt("id");
                aii.Title       =rsTable.getString("title");
                aii.Author      =Config.DealNull(rsTable.getString("author"));
                aii.Priority    =rsTable.getInt("priority");
                aii.PSN         =rsTable.getInt("psn");
                aii.Status      =rsTable.getInt("status");
                aii.PutInTopX   =rsTable.getString("putintopx");
                aii.IsImageNews =rsTable.getString("isimagenews");
                // receivedate is read as text and must match yyyy-MM-dd HH:mm:ss, or the parse
                // exception aborts the whole listing.
                aii.ReceiveDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("receivedate"));
                aii.inboxID = rsTable.getInt("inboxid");
                retV.addElement(aii);
            }
            while(rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }



}
