/*
 * Manages site visitor accounts in the visituser table, together with their group memberships in
 * user_group and their visit ACL entries in visitacl. An instance is loaded by id, user name or
 * session, edited through its public fields and SetPassword, and written back by Save. Save
 * inserts or updates depending on whether UserID already has a row. Search, TotalPage and Total
 * build the same keyword filter, so result pages and counts agree. Database methods open their own
 * comDAL and treat a null DoSelect result as no rows and a non-null one as positioned on the first
 * row.
 */
package PribeVio.user;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.MD5;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * Visiting user of the site.
 */

public class VisitUser {

    /** user ID	*/
    public int UserID;

    /** user name */
    public String UserName;
    /**
     * Password waiting to be written by Save, either an MD5 digest or plain text depending on
     * Config.PASSMETHOD; it stays null until SetPassword is called, and an update then leaves the
     * stored password unchanged.
     */
    private String pUserpass;
    /**
     * Stored in the attributes column.
     */
    public String Description;

    public String Department;

    /** true name */
    public String TrueName;
    /**
     * Scratch SQL and result set shared by the methods; each call overwrites what the previous one
     * left.
     */
    private String strSql;
    private ResultSet rsTable;


    /**
     * constructor
     */
    public VisitUser() {
    }


    /**
     * according to user ID,load the setting
     *
     * @param bid
     * @throws Exception
     */
    public void Load(int bid) throws Exception {
        comDAL theDAL = new comDAL();
        this.strSql = "select * from visituser where userid=" + bid;
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable != null) {
            // userid is read as a long and narrowed to int, and text columns pass through
            // Config.DealNull.
            this.UserID = (int) (this.rsTable.getLong("userid"));
            this.UserName = Config.DealNull(this.rsTable.getString("username"));
            this.TrueName = Config.DealNull(this.rsTable.getString("truename"));
            this.Department = Config.DealNull(this.rsTable.getString("department"));
            this.Description = Config.DealNull(this.rsTable.getString("attributes"));
            this.rsTable.close();
            theDAL.close();
        } else {
            theDAL.close();
            throw new Exception("can't find user!");
        }
    }
    
    /**
     * according to user name and session id,load data
     *
     * @param sessionid
     * @param UMName
     * @throws Exception
     */
    public void LoadBySessionID(String sessionid, String UMName) throws Exception {
        // Finds the visitor whose UserManager row matches both the session id and UMName, and
        // throws when none does.
        comDAL theDAL = new comDAL();
        this.strSql = "SELECT visituser.* FROM visituser ,UserManager where visituser.UserID = UserManager.UserID and (UserManager.SessionID = " + Config.GetFieldString(sessionid)
                + ") AND (UserManager.UMName = " + Config.GetFieldString(UMName) + ")";
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable != null) {
            // On a match the session's LastUpdated is set to Config.Now before the fields are
            // read.
            theDAL.execCommand("UPDATE UserManager SET LastUpdated=" + Config.GetFieldString(Config.Now()) + " WHERE UMName=" + Config.GetFieldString(UMName) + " AND SessionID=" + Config.GetFieldString(sessionid));
            this.UserID = (int) (this.rsTable.getLong("USERID"));
            // Unlike the other text columns, username is not passed through Config.DealNull here.
            this.UserName = this.rsTable.getString("USERNAME");
            this.TrueName = Config.DealNull(this.rsTable.getString("truename"));
            this.Department = Config.DealNull(this.rsTable.getString("department"));
            this.Description = Config.DealNull(this.rsTable.getString("ATTRIBUTES"));
            this.rsTable.close();
            theDAL.close();
        } else {
            theDAL.close();
            throw new Exception("can't find user!");
        }
    }
    
    /**
     * according to uname,return data
     *
     * @param uname
     * @throws Exception
     */
    public void LoadByUserName(String uname) throws Exception {
        comDAL theDAL = new comDAL();
        // Matches the user name exactly and throws when no row has it.
        this.strSql = "SELECT * FROM visituser WHERE username = " + Config.GetFieldString(uname);
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable != null) {
            this.UserID = (int) (this.rsTable.getLong("userid"));
            this.UserName = this.rsTable.getString("UserName");
            this.TrueName = Config.DealNull(this.rsTable.getString("truename"));
            this.Department = Config.DealNull(this.rsTable.getString("department"));
            this.Description = Config.DealNull(this.rsTable.getString("attributes"));
            this.rsTable.close();
            theDAL.close();
        } else {
            theDAL.close();
            throw new Exception("can't find user!");
        }
    }
    
    /**
     * delete user
     *
     * @throws Exception
     */
    public void Delete() throws Exception {
        // Removes the user row, all its group memberships and the ACL entries granted to it as a
        // user (objecttype 1); entries granted to its groups stay.
        comDAL theDAL = new comDAL();
        this.strSql = "DELETE FROM visituser where userid=" + this.UserID;
        theDAL.execCommand(this.strSql);

        this.strSql = "DELETE FROM user_group WHERE userid=" + this.UserID;
        theDAL.execCommand(this.strSql);

        this.strSql = "DELETE FROM visitacl WHERE userid=" + this.UserID + " AND objecttype=1";
        theDAL.execCommand(this.strSql);

        theDAL.close();
    }
    
    /**
     * save user data
     *
     * @throws Exception
     */
    public void Save() throws Exception {
        comDAL theDAL = new comDAL();
        // Validation runs before any query, so an empty UserName throws at once; UserName must not
        // be null, since equals is called on it.
        this.CheckValid();
        this.strSql = "SELECT userid FROM visituser WHERE userid= " + this.UserID;
        this.rsTable = theDAL.DoSelect(strSql);
        // No row with this UserID means a new user: the name must not exist yet, and a fresh id is
        // taken from comIDManager under the key user_users before inserting.
        if (this.rsTable == null) {
            this.strSql = "SELECT userid FROM visituser WHERE username=" + Config.GetFieldString(this.UserName);
            this.rsTable = theDAL.DoSelect(strSql);
            if (this.rsTable != null) {
                theDAL.close();
                throw new Exception("user have exists:" + this.UserName);
            }
            comIDManager objIDM = new comIDManager();
            this.UserID = objIDM.NewID("user_users");

            this.strSql = "INSERT INTO visituser (userid,username,password,attributes,truename,department) VALUES ( "
                    + this.UserID + ","
                    + Config.GetFieldString(this.UserName) + ",'"
                    + String.valueOf(this.pUserpass).replace("'", "''") + "',"
                    + Config.GetFieldString(this.Description) + ","
                    + Config.GetFieldString(this.TrueName) + ","
                    + Config.GetFieldString(this.Department) + ")";

        } else {
            // For an existing user the name may stay the same but must not belong to another row,
            // so the duplicate check excludes this UserID.
            this.strSql = "SELECT userid FROM visituser WHERE username=" + Config.GetFieldString(this.UserName) + " AND userid<>" + this.UserID;
            this.rsTable = theDAL.DoSelect(strSql);
            if (this.rsTable != null) {
                theDAL.close();
                throw new Exception("user have exists:" + this.UserName);
            }
            // The password column is appended only when SetPassword has set a value on this
            // instance.
            this.strSql = "UPDATE visituser SET username=" + Config.GetFieldString(this.UserName) +
                    ",attributes=" + Config.GetFieldString(this.Description) +
                    ",truename=" + Config.GetFieldString(this.TrueName) +
                    ",department=" + Config.GetFieldString(this.Department) +
                    (this.pUserpass != null ? ",password='" + this.pUserpass.replace("'", "''") + "'" : "") +
                    " WHERE userid=" + this.UserID;
        }
        theDAL.execCommand(this.strSql);
        theDAL.close();
    }

    
    /**
     * set pass, if PribeVio authorization, can't view password and encrypt password
     *
     * @param newPass
     * @throws Exception
     */
    public void SetPassword(String newPass) throws Exception {
        // With PASSMETHOD "PribeVio" the digest from Encrypt is kept, while any other method keeps
        // the text as given; Save must follow for the change to reach the database.
        if (Config.PASSMETHOD.equals("PribeVio")) {
            this.pUserpass = this.Encrypt(newPass);
        } else {
            this.pUserpass = newPass;
        }
    }
    
    /**
     * get password
     *
     * @return String
     * @throws Exception
     */
    public String GetPassword() throws Exception {
        String retV = "";
        // In the hashed mode a fixed message is returned instead of reading the database;
        // otherwise the stored password comes back, or an empty string when no row has this
        // UserID.
        if (Config.PASSMETHOD.equals("PribeVio")) {
            retV = "对不起，不能查看密码";
        } else {
            comDAL theDAL = new comDAL();
            this.strSql = "select password from visituser where userid=" + this.UserID;
            this.rsTable = theDAL.DoSelect(strSql);
            if (this.rsTable != null) {
                retV = Config.DealNull(this.rsTable.getString("password"));
                this.rsTable.close();
            }
            theDAL.close();
        }
        return retV;
    }
    
    /**
     * list groups of the user
     * @return Vector
     * @throws Exception
     */
    public Vector ListGroup() throws Exception {
        // Returns a loaded UserGroup for each membership, one Load query per group, or an empty
        // Vector.
        comDAL theDAL = new comDAL();
        this.strSql = "SELECT groupid FROM user_group WHERE userid=" + this.UserID;
        ResultSet rsTmp = theDAL.DoSelect(strSql);
        Vector vUser = new Vector();
        if (rsTmp != null) {
            // The loop is do/while because a non-null result already sits on its first row.
            do {
                UserGroup aUser = new UserGroup();
                aUser.Load(rsTmp.getInt("groupid"));
                vUser.addElement(aUser);
            }
            while (rsTmp.next());
            rsTmp.close();
        }
        theDAL.close();
        return vUser;
    }

    /**
     * list all user data
     *
     * @param Conv
     * @return Vector
     * @throws Exception
     */
    public Vector ListAll(String Conv) throws Exception {
        comDAL theDAL = new comDAL();

        // Conv is inserted as a raw WHERE condition, and an empty string lists every user; Conv
        // must not be null.
        if (Conv.equals("")) {
            this.strSql = "SELECT * FROM visituser ORDER BY userid";
        } else {
            this.strSql = "SELECT * FROM visituser WHERE " + Conv + " ORDER BY userid";
        }

        ResultSet rsTmp = theDAL.DoSelect(strSql);

        Vector vUser = new Vector();
        if (rsTmp != null) {
            do {
                VisitUser aUser = new VisitUser();
                aUser.Load(rsTmp.getInt("userid"));
                vUser.addElement(aUser);
            }
            while (rsTmp.next());
            rsTmp.close();
        }
        theDAL.close();

        return vUser;
    }
    
    /**
     * search user
     * @param keyword
     * @param pageSize
     * @param page
     * @return Vector
     * @throws Exception
     */
    public Vector Search(String keyword, int pageSize, int page) throws Exception{
        comDAL theDAL = new comDAL();
        // Backslashes and single quotes are doubled so the keyword stays inside the quoted LIKE
        // patterns; % and _ are left as they are and still act as wildcards.
        keyword = keyword.replace("\\", "\\\\").replace("'", "''");
        
        // Pages count from 1, so page 3 with pageSize 10 gives limit 20,10 and skips the first 20
        // matches.
        this.strSql = "select userid from visituser where " +
        "username like '%"+keyword+"%' " +
        "or truename like '%"+keyword+"%' " +
        "or department like '%"+keyword+"%' " +
        "or attributes like '%"+keyword+"%' " +
        "limit "+(page-1)*pageSize+","+pageSize;
        ResultSet rsTmp = theDAL.DoSelect(strSql);

        Vector vUser = new Vector();
        if(rsTmp != null) {
            do {
                VisitUser aUser = new VisitUser();
                aUser.Load(rsTmp.getInt("userid"));
                vUser.addElement(aUser);
            }while(rsTmp.next());
            rsTmp.close();
        }

        theDAL.close();
        return vUser;
    }
    
    /**
     * get total page
     * @param keyword
     * @param pagesize
     * @return int
     * @throws Exception
     */
    public int TotalPage(String keyword, int pagesize) throws Exception {
        comDAL theDAL = new comDAL();
        int retV;
        keyword = keyword.replace("\\", "\\\\").replace("'", "''");

        this.strSql = "SELECT count(userid) as ct FROM visituser WHERE " +
        "username like '%"+keyword+"%' " +
        "or truename like '%"+keyword+"%' " +
        "or department like '%"+keyword+"%' " +
        "or attributes like '%"+keyword+"%'";
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable == null) {
        	theDAL.close();
            retV = 0;
        } else {
        	// A pagesize of zero or less returns 0 instead of dividing by zero.
        	if(pagesize <= 0){
        		retV = 0;
        	}else{
        		// Rounds up: 25 matches at 10 per page gives 25/10 = 2, and the remainder 5 adds
        		// one, so 3 pages.
        		retV = this.rsTable.getInt("ct") / pagesize;
                if ((this.rsTable.getInt("ct") % pagesize) > 0) {
                	retV = retV + 1;
                }
        	}
            this.rsTable.close();
            theDAL.close();
        }
        return retV;
    }
    
    /**
     * get user total
     * @param keyword
     * @return int
     * @throws Exception
     */
    public int Total(String keyword) throws Exception {
        comDAL theDAL = new comDAL();
        int retV;
        keyword = keyword.replace("\\", "\\\\").replace("'", "''");

        this.strSql = "SELECT count(userid) as ct FROM visituser WHERE " +
        "username like '%"+keyword+"%' " +
        "or truename like '%"+keyword+"%' " +
        "or department like '%"+keyword+"%' " +
        "or attributes like '%"+keyword+"%'";
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable == null) {
        	theDAL.close();
            retV = 0;
        } else {
    		// Counts the same filter that Search pages through, without the limit.
    		retV = this.rsTable.getInt("ct");
            this.rsTable.close();
            theDAL.close();
        }
        return retV;
    }
    
    /**
     * whether the user or one of its groups has an ACL entry for the resource
     *
     * @param resourcetype
     * @param resourceid
     * @return boolean
     * @throws Exception
     */
    public boolean hasACLEntry(int resourcetype, int resourceid) throws Exception {
        // A direct user grant (objecttype 1) is checked first, and the group query runs only when
        // it finds nothing; that query accepts any group the user belongs to through user_group.
        boolean retValue = false;
        comDAL theDAL = new comDAL();
        /** specific user visitacl */
        this.strSql = "select id from visitacl where userid=" + this.UserID
                + " AND objecttype=1"
                + " AND resourcetype=" + resourcetype
                + " AND resourceid=" + resourceid;
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable != null) {
            retValue = true;
            this.rsTable.close();
            theDAL.close();
        } else {
            /** visitacl in this group */
            this.strSql = "select id from visitacl where groupid in (select groupid from user_group where userid=" + this.UserID
                    + ") AND objecttype=2"
                    + " AND resourcetype=" + resourcetype
                    + " AND resourceid=" + resourceid;
            this.rsTable = theDAL.DoSelect(strSql);
            if (this.rsTable != null) {
                retValue = true;
                this.rsTable.close();
                theDAL.close();
            } else {
                theDAL.close();
            }
        }
        return retValue;
    }
    
    /**
     * join user group
     *
     * @param groupid
     * @throws Exception
     */
    public void JoinGroup(int groupid) throws Exception {
        // Inserts a membership only when none exists for this user and group, so joining twice
        // leaves one row; the id comes from comIDManager under user_group.
        comDAL theDAL = new comDAL();
        this.strSql = "select id from user_group where userid=" + this.UserID
                + " AND groupid=" + groupid;
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable == null) {
            comIDManager objidm = new comIDManager();
            int ugid = objidm.NewID("user_group");
            this.strSql = "insert into user_group (id,userid,groupid) values ("
                    + ugid + "," + this.UserID + "," + groupid + ")";
            theDAL.execCommand(this.strSql);
        } else {
            this.rsTable.close();
        }
        theDAL.close();
    }
    
    /**
     * leave user group
     *
     * @param groupid
     * @throws Exception
     */
    public void LeaveGroup(int groupid) throws Exception {
        comDAL theDAL = new comDAL();
        // Leaving a group the user is not in deletes nothing.
        theDAL.execCommand("delete from user_group where userid=" + this.UserID + " and groupid=" + groupid);
        theDAL.close();
    }
    
    /**
     * get all group
     * @return Vector
     * @throws Exception
     */
    public Vector AllGroup() throws Exception {
        // Lists every group, not only this user's, and builds each UserGroup straight from its row
        // with just ID and GroupName set instead of calling Load.
        comDAL theDAL = new comDAL();
        Vector retV = new Vector();

        this.strSql = "select * from usergroup order by id";
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable != null) {
            do {
                UserGroup ag = new UserGroup();
                ag.ID = this.rsTable.getInt("id");
                ag.GroupName = Config.DealNull(this.rsTable.getString("groupname"));
                retV.addElement(ag);
            } while (this.rsTable.next());
        }
        theDAL.close();
        return retV;
    }
    
    /**
     * check user input valid
     * @throws Exception
     */
    private void CheckValid() throws Exception {
        // Messages are appended to the prefix, and an exception is thrown only if something was
        // added; an empty name gives "Input Error:,Username can not be empty.".
        String ErrMsg = "Input Error:";

        if (this.UserName.equals("")) {
            ErrMsg = ErrMsg + ",Username can not be empty.";
        }
        if (!ErrMsg.equals("Input Error:")) {
            throw new Exception(ErrMsg);
        }
    }
    
    /**
     * encrypt
     * @param pIns
     * @return String
     */
    public String Encrypt(String pIns) {
        // Returns the digest string that the MD5 helper computes for pIns; SetPassword uses it in
        // the hashed mode.
        MD5 objmd5 = new MD5();
        return objmd5.getMD5ofStr(pIns);
    }
}
