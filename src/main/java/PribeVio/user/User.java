/*
 * Loads, saves and deletes one user row of USER_USERS and answers questions about that user's
 * roles, groups, sites, access entries and allowed content-status changes. Each method opens its
 * own comDAL, builds SQL text, runs it and closes the DAL before returning. Query results come
 * back as a ResultSet or null: callers treat null as "no rows" and read the first row without
 * calling next(), then loop with do/while. Most queries key on the public UserID field, so a Load
 * method, or assigning UserID, must come before the role, group and status methods.
 */
package PribeVio.user;

import PribeVio.channel.ContentStatus;
import PribeVio.channel.Site;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.GroupInfo;
import PribeVio.tools.MD5;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Title:用户类 </p>
 */


public class User
{
	public String UserName;
    public int UserID;
    public String Department;
    public String TrueName;
    public String Description;
    /**
     * Set only through SetPassword. Save writes it on insert, and on update only when it is
     * non-null, so a loaded user keeps its stored password unless SetPassword was called first.
     */
    private String pUserpass;
    public String Email;
    public String Telphone;
    public String Mobile;
    public String MSN;
    public int nEmail;
    public int nSMS;
    public int nMSN;

    /**
     * Scratch fields shared by every query method and overwritten on each call, so after a call
     * they hold only that call's SQL text and cursor.
     */
    private String strSql;
    private ResultSet rsTable=null;
	/**
	 * Read by hasModuleACL; nothing in this class adds entries to it.
	 */
	private Hashtable dProp=new Hashtable();

	/**
	 * Fills every public field from the row whose userid equals bid, and throws when no row
	 * matches. The password column is not read, so pUserpass stays as it was.
	 */
	public void Load(int bid) throws Exception
	{
		comDAL theDAL=new comDAL();
    strSql="select * from USER_USERS where userid="+bid;
		rsTable=theDAL.DoSelect(strSql);
    if (rsTable==null)
		{
      theDAL.close();
      throw new Exception("找不到指定的用户!");
		}
    // userid is read as a long and narrowed to int, keeping only the low 32 bits of larger values.
    UserID=(int)rsTable.getLong("userid");
    UserName=Config.DealNull(rsTable.getString("username"));
    TrueName=Config.DealNull(rsTable.getString("truename"));
    Department=Config.DealNull(rsTable.getString("department"));
    Description=Config.DealNull(rsTable.getString("attributes"));
    Email=Config.DealNull(rsTable.getString("email"));
    Telphone=Config.DealNull(rsTable.getString("telphone"));
    Mobile=Config.DealNull(rsTable.getString("mobile"));
    MSN=Config.DealNull(rsTable.getString("msn"));
    nEmail=rsTable.getInt("nemail");
    nSMS=rsTable.getInt("nsms");
    nMSN=rsTable.getInt("nmsn");
    rsTable.close();
		theDAL.close();

	}
	//增加绑定会话的方式取得自己的个人资料
	public void LoadBySessionID(String sessionid,String UMName) throws Exception
	{
		comDAL theDAL=new comDAL();
		// Joins the user row to the USERMANAGER session row matching both session ID and UMName,
		// so a session ID on its own does not select a user.
		strSql = "SELECT USER_USERS.* FROM USER_USERS ,USERMANAGER where USER_USERS.UserID = USERMANAGER.UserID and (USERMANAGER.SessionID = "
				+ Config.GetFieldString(sessionid) + ") AND (USERMANAGER.UMName = " + Config.GetFieldString(UMName) + ")";
    	rsTable=theDAL.DoSelect(strSql);
    	if (rsTable==null)
		{
      		theDAL.close();
      		throw new Exception("找不到指定的用户!");
		}
		
		//更新会话时间
		theDAL.execCommand("UPDATE USERMANAGER SET LastUpdated="+Config.GetFieldString(Config.Now())+" WHERE UMName="+Config.GetFieldString(UMName)+" AND SessionID="+Config.GetFieldString(sessionid));
	      
	      //取用户属性
	      UserID = (int) rsTable.getLong("USERID");
	      UserName = Config.DealNull(rsTable.getString("USERNAME"));
	      TrueName = Config.DealNull(rsTable.getString("truename"));
	      Department = Config.DealNull(rsTable.getString("department"));
	      Description = Config.DealNull(rsTable.getString("ATTRIBUTES"));
	      Email = Config.DealNull(rsTable.getString("email"));
	      Telphone = Config.DealNull(rsTable.getString("telphone"));
	      Mobile = Config.DealNull(rsTable.getString("mobile"));
	      MSN = Config.DealNull(rsTable.getString("msn"));
	      nEmail = rsTable.getInt("nemail");
	      nSMS = rsTable.getInt("nsms");
	      nMSN = rsTable.getInt("nmsn");
	      rsTable.close();
	      theDAL.close();
	}
		
	//采用内存缓存方式取得自己的个人资料
	public void LoadByGUID(String guid) throws Exception
	{
		//OnlineUserFactory取得会话对应的用户名
		OnlineUserFactory objCache=OnlineUserFactory.getInstance();
		OnlineUser objOnlineUser=objCache.getOnlineUser(guid);
		if(objOnlineUser==null)
		{
			throw new Exception("找不到指定的用户!");
		}
		this.LoadByUserName(objOnlineUser.getUserName());
	}
	
	/**
	 * Same field mapping as Load, but keyed on the username column through Config.GetFieldString.
	 * If several rows shared a name, only the first returned row is used.
	 */
	public void LoadByUserName(String uname) throws Exception
	{
		comDAL theDAL=new comDAL();

    strSql="SELECT * FROM USER_USERS WHERE username = "+Config.GetFieldString(uname);
		rsTable=theDAL.DoSelect(strSql);
    if (rsTable==null)
		{
      theDAL.close();
      throw new Exception("找不到指定的用户!");
		}
    UserID=(int)rsTable.getLong("userid");
    UserName=Config.DealNull(rsTable.getString("UserName"));
    TrueName=Config.DealNull(rsTable.getString("truename"));
    Department=Config.DealNull(rsTable.getString("department"));
    Description=Config.DealNull(rsTable.getString("attributes"));
    Email=Config.DealNull(rsTable.getString("email"));
    Telphone=Config.DealNull(rsTable.getString("telphone"));
    Mobile=Config.DealNull(rsTable.getString("mobile"));
    MSN=Config.DealNull(rsTable.getString("msn"));
    nEmail=rsTable.getInt("nemail");
    nSMS=rsTable.getInt("nsms");
    nMSN=rsTable.getInt("nmsn");
    rsTable.close();
		theDAL.close();
		
	}

	/**
	 * Removes the user row and all of the user's USER_GROUPS memberships in one JDBC batch. Rows
	 * in userrole are not touched. Any failure is rethrown as a generic exception and the original
	 * cause is dropped.
	 */
	public void Delete() throws Exception
	{
		comDAL theDAL=null;

		try
		{
			theDAL=new comDAL();
			Statement stmt=theDAL.getConnection().createStatement();
			stmt.addBatch("DELETE FROM USER_USERS where userid="+UserID);
			stmt.addBatch("DELETE FROM USER_GROUPS where userid="+UserID);
			stmt.executeBatch();
			theDAL.close();

		}
		catch(Exception ex)
		{
			throw new Exception("删除用户组出错！");
		}
	}


	/**
	 * Inserts when no row has the current UserID and updates otherwise. In both cases it first
	 * rejects a UserName already used by another row.
	 */
	public void Save() throws Exception
	{
		comDAL theDAL=new comDAL();
		// Validation runs before any query, so an empty UserName throws before the database is
		// touched.
		CheckValid();

    strSql="SELECT userid FROM USER_USERS WHERE userid= "+UserID;
    rsTable=theDAL.DoSelect(strSql);
    if (rsTable==null)
		{//增加
      strSql="SELECT userid FROM USER_USERS WHERE username="+Config.GetFieldString(UserName);
   		rsTable=theDAL.DoSelect(strSql);
    	if (rsTable!=null)
			{
        theDAL.close();
        throw new Exception("已经存在同名的用户："+UserName);
			}
      //创建新用户ID
			comIDManager objIDM=new comIDManager();
			// A new user gets a fresh ID from comIDManager for the user_users key, replacing
			// whatever UserID held.
			UserID=objIDM.NewID("user_users");

      strSql="INSERT INTO USER_USERS (userid,username,"+
              "password,attributes,"+
              "truename,department,"+
              "email,telphone,"+
              "mobile,msn,"+
              "nemail,nsms,"+
              "nmsn)"+
              " VALUES ( "
              +UserID+","
              +Config.GetFieldString(UserName)+","
              +Config.GetFieldString(String.valueOf(pUserpass))+","
              +Config.GetFieldString(Description)+","
              +Config.GetFieldString(TrueName)+","
              +Config.GetFieldString(Department)+","
              +Config.GetFieldString(Email)+","
              +Config.GetFieldString(Telphone)+","
              +Config.GetFieldString(Mobile)+","
              +Config.GetFieldString(MSN)+","
              +nEmail+","
              +nSMS+","
              +nMSN+")";
		}
    else
		{//修改
    	rsTable.close();
      // The userid<> clause excludes the row being edited, so saving a user under its own
      // unchanged name passes the check.
      strSql="SELECT userid FROM USER_USERS WHERE username="+Config.GetFieldString(UserName)+
             " AND userid<>"+UserID;
    	rsTable=theDAL.DoSelect(strSql);
    	if (rsTable!=null)
			{
        theDAL.close();
        throw new Exception("已经存在同名的用户："+UserName);
			}
      strSql="UPDATE USER_USERS SET username="+Config.GetFieldString(UserName)+
            ",attributes="+Config.GetFieldString(Description)+","+
              "truename="+Config.GetFieldString(TrueName)+","+
              "department="+Config.GetFieldString(Department)+","+
              "Email="+Config.GetFieldString(Email)+", "+
              "Telphone="+Config.GetFieldString(Telphone)+","+
              "Mobile="+Config.GetFieldString(Mobile)+","+
              "MSN="+Config.GetFieldString(MSN)+","+
              "nEmail="+nEmail+","+
              "nSMS="+nSMS+","+
              "nMSN="+nMSN+
              (pUserpass!=null?",password="+Config.GetFieldString(pUserpass):"")+
              " WHERE userid="+UserID;

		}

    theDAL.execCommand(strSql);
		theDAL.close();

	}

	/**
	 * Stores either the Encrypt result or the raw text, depending on Config.PASSMETHOD. The choice
	 * is made when this is called, so changing PASSMETHOD later does not rewrite a value already
	 * stored here.
	 */
	public void SetPassword(String newPass) throws Exception
	{
		if (Config.PASSMETHOD.equals("PribeVio"))
		{
			pUserpass=Encrypt(newPass);

		}
		else
		{
			pUserpass=newPass;

		}

	}

	/**
	 * Reads the stored password from the database, not from pUserpass. When PASSMETHOD matches the
	 * literal that SetPassword hashes under, it returns a fixed refusal message without any query.
	 */
	public String GetPassword() throws Exception
	{String retV="";
  	if (Config.PASSMETHOD.equals("PribeVio"))
    	retV="对不起，不能查看密码";
  	else
		{
    comDAL theDAL=new comDAL();
    strSql="select password from USER_USERS where userid="+UserID;
    rsTable=theDAL.DoSelect(strSql);

    if (rsTable!=null)
		{
			retV=Config.DealNull(rsTable.getString("password"));
    	rsTable.close();
    }

    theDAL.close();
		}
    return retV;
	}

  /**
   * Conv is placed verbatim as a WHERE clause, so callers pass SQL text. An empty string lists
   * every user, ordered by Department and then userid.
   */
  public Vector ListAll(String Conv)throws Exception
  {
    comDAL theDAL=new comDAL();
    if (Conv.equals(""))
      strSql="SELECT * FROM USER_USERS ORDER BY Department,userid";
    else
      strSql="SELECT * FROM USER_USERS WHERE "+Conv+" ORDER BY Department,userid";

    rsTable=theDAL.DoSelect(strSql);

    Vector vUser=new Vector();
    if (rsTable!=null)
    {
      do
      {
        User aUser=new User();
        aUser.UserID=(int)rsTable.getLong("UserID");
        aUser.UserName=Config.DealNull(rsTable.getString("UserName"));
        aUser.Department=Config.DealNull(rsTable.getString("Department"));
        aUser.Description=Config.DealNull(rsTable.getString("attributes"));
        aUser.TrueName=Config.DealNull(rsTable.getString("TrueName"));
        aUser.Email=Config.DealNull(rsTable.getString("Email"));
        aUser.Telphone=Config.DealNull(rsTable.getString("Telphone"));
        aUser.Mobile=Config.DealNull(rsTable.getString("Mobile"));
        aUser.MSN=Config.DealNull(rsTable.getString("MSN"));
        aUser.nEmail=rsTable.getInt("nEmail");
        aUser.nSMS=rsTable.getInt("nSMS");
        aUser.nMSN=rsTable.getInt("nMSN");
        vUser.addElement(aUser);
      } while (rsTable.next());
      rsTable.close();
    }

    theDAL.close();
    return vUser;

  }
	
	  /**
	   * Unlike the other ListAll, Conv here is a search term. Backslashes and single quotes are
	   * doubled, and the term is matched as a substring of username or truename. The LIMIT offset
	   * is (page-1)*PageSize: page 3 with PageSize 10 gives limit 20,10. An empty Conv becomes
	   * '%%', which matches every non-null name.
	   */
	  public Vector ListAll(int PageSize,int page,String Conv)throws Exception
	  {
	    comDAL theDAL=new comDAL();
	    Conv=Conv.replace("\\", "\\\\").replaceAll("'", "''");
		strSql = "select * from USER_USERS where username like '%"+Conv+"%' or truename like '%"+Conv+"%' ORDER BY Department,userid limit "+(page-1)*PageSize+","+PageSize;
		rsTable=theDAL.DoSelect(strSql);
	
	    Vector vUser=new Vector();
	    if (rsTable!=null)
	    {
	      do
	      {
	        User aUser=new User();
	        aUser.UserID=(int)rsTable.getLong("UserID");
	        aUser.UserName=Config.DealNull(rsTable.getString("UserName"));
	        aUser.Department=Config.DealNull(rsTable.getString("Department"));
	        aUser.Description=Config.DealNull(rsTable.getString("attributes"));
	        aUser.TrueName=Config.DealNull(rsTable.getString("TrueName"));
	        aUser.Email=Config.DealNull(rsTable.getString("Email"));
	        aUser.Telphone=Config.DealNull(rsTable.getString("Telphone"));
	        aUser.Mobile=Config.DealNull(rsTable.getString("Mobile"));
	        aUser.MSN=Config.DealNull(rsTable.getString("MSN"));
	        aUser.nEmail=rsTable.getInt("nEmail");
	        aUser.nSMS=rsTable.getInt("nSMS");
	        aUser.nMSN=rsTable.getInt("nMSN");
	        vUser.addElement(aUser);
	      } while (rsTable.next());
	      rsTable.close();
	    }
	
	    theDAL.close();
	    return vUser;
	
	  }

  /**
   * Counts users matching the same search as the paged ListAll and turns the count into a page
   * count. With PageSize<=0 it returns the raw count instead.
   */
  public int TotalPage(int PageSize,String Conv) throws Exception
  {
    int retV=0;
    comDAL theDAL=new comDAL();
    Conv=Conv.replace("\\", "\\\\").replaceAll("'", "''");
    if (Conv.equals(""))
      strSql="SELECT count(userid) as ct FROM USER_USERS";
    else
	   strSql="SELECT count(userid) as ct FROM USER_USERS WHERE username like '%"+Conv + "%' or truename like '%"+Conv+"%'";

		rsTable=theDAL.DoSelect(strSql);
    if (rsTable==null)
      retV=0;
    else
		{
    if(PageSize<=0)
      retV=rsTable.getInt("ct");
	  else
      retV=(int)Math.ceil((rsTable.getInt("ct") + PageSize - 1) / PageSize);
      rsTable.close();
    }
    theDAL.close();

    return retV;
  }
	
	/**
	 * Same count as TotalPage with no paging, so it pairs with ListAll(int,int,String) to show how
	 * many rows that search covers.
	 */
	public int Total(String Conv) throws Exception
	{int retV=0;
		comDAL theDAL=new comDAL();
		Conv=Conv.replace("\\", "\\\\").replaceAll("'", "''");
		if (Conv.equals(""))
			strSql="SELECT count(userid) as ct FROM user_users";
		else
			strSql="SELECT count(userid) as ct FROM user_users WHERE username like '%"+Conv + "%' or truename like '%"+Conv+"%'";
		
    	rsTable=theDAL.DoSelect(strSql);
    	if (rsTable==null)
      		retV=0;
    	else
		{
      		retV=rsTable.getInt("ct");
    		rsTable.close();
  		}
    	theDAL.close();
    	return retV;
	}

  /**
	 * 加入到指定的角色
	 *
   @param RoleID The int value of the RoleID
	 */


  public void AddRole(int RoleID) throws Exception
	{
  	comDAL theDAL=new comDAL();
    comIDManager objIDM=new comIDManager();
  	// An ID is drawn before the existence check, so one is used up even when the role is already
  	// assigned and nothing is inserted.
  	int urid=objIDM.NewID("userrole");

    // These locals shadow the strSql and rsTable fields, so this method leaves the fields as they
    // were.
    String strSql="SELECT urid FROM userrole where userid="+UserID+" AND roleid="+RoleID;
  	ResultSet rsTable=theDAL.DoSelect(strSql);

  	// The insert runs only when no userrole row links this user and role, so repeated calls add no
  	// duplicates.
  	if(rsTable==null)
		{
    	strSql="INSERT INTO userrole (urid,userid,roleid) VALUES("+
    		    urid+","+UserID+","+RoleID+")";
      theDAL.execCommand(strSql);

    }
  	else
  	{
  	  rsTable.close();
  	}
  	theDAL.close();

  }


  /**
	 * 从指定的角色中删除
	 *
   @param RoleID The int value of the RoleID
	 */


  public void DeleteRole(int RoleID) throws Exception
	{
  	comDAL theDAL=new comDAL();

    // Deletes every matching userrole row. A role the user does not have is simply a no-op.
    strSql="DELETE FROM userrole WHERE userid="+UserID+" AND roleid="+RoleID;
    theDAL.execCommand(strSql);

  	theDAL.close();
 	}

  public Vector ListAllUserInRole(int RoleID) throws Exception
  {
  // A negative RoleID returns null rather than an empty Vector, so callers must handle both.
  if(RoleID<0) return null;
  comDAL theDAL=new comDAL();

  strSql="SELECT userid FROM user_users WHERE (userid IN "+
         "(SELECT userid FROM userrole WHERE roleid = "+RoleID+"))";

  ResultSet rsTmp=theDAL.DoSelect(strSql);
  Vector vUser=new Vector();
  if (rsTmp!=null)
  {
    do
    {
      User aUser=new User();
      // Each member is built with a full Load, which means one extra query and one extra DAL per
      // user in the role.
      aUser.Load(rsTmp.getInt("userid"));
      vUser.addElement(aUser);
    } while (rsTmp.next());
    rsTmp.close();
  }
    theDAL.close();
    return vUser;
  }

  /**
     * 列出此用户拥有的全部角色
	*
      @return The Vector object
	 */


  public Vector ListAllRole() throws Exception
	{
  	comDAL theDAL=new comDAL();

  	strSql="SELECT roleid FROM userrole WHERE userid="+UserID;
  	rsTable=theDAL.DoSelect(strSql);

  	Vector vRole=new Vector();
  	if (rsTable!=null)
		{
    do
    {
        Role aRole=new Role();
        // Each Role is filled by its own GetRoleConfig call, one per userrole row.
        aRole.GetRoleConfig(rsTable.getInt("roleid"));
        vRole.addElement(aRole);

    } while (rsTable.next());
    rsTable.close();
  	}

  	theDAL.close();

  	return vRole;
	}


// 取得所有地状态
public String ListAllStatus() throws Exception
{
	comDAL theDAL=new comDAL();
	String status = "-1";
	

	// Takes the maximum editor and publish flags over every group ACL row with objecttype 1 held
	// by any of the user's groups, so one granting group is enough.
	strSql = "select max(editor) as editor,max(publish) as publish from groupacl where objecttype=1 and groupid in" +
	"(select groupid from user_groups where userid=" + UserID + ")";
	
    rsTable=theDAL.DoSelect(strSql);
    if (rsTable!=null)
    {
    	// Checked before publish, so when both flags are 1 the publish list below overwrites this
    	// one. With neither flag set, or no row, the result stays "-1".
    	if(rsTable.getInt("editor") == 1)
    	   status = "1,104,108";

    	if(rsTable.getInt("publish") == 1)
    	   status = "1,102,104,105,106";

     rsTable.close();
    }
    
    theDAL.close();
    return status;
}

// 判断用户是否选择了某角色
  public boolean HasRole(int aRoleid) throws Exception
  {
   	boolean retValue=false;
   	comDAL theDAL=new comDAL();

    // True when at least one userrole row links this user to aRoleid.
    strSql="select roleid from userrole where userid="+UserID+" AND roleid="+aRoleid;
    rsTable=theDAL.DoSelect(strSql);
    if(rsTable!=null)
    {
    	retValue=true;
    	rsTable.close();
    }
    theDAL.close();

    return retValue;
  }

  //检验此ACL项目是否允许访问，先查用户本身，再查用户所在的组
  //resourcetype--资源类型
  //resourceid--资源ID号
public boolean hasACLEntry(int resourcetype,int resourceid) throws Exception
{
  boolean retValue=false;
  comDAL theDAL=new comDAL();

  // A direct user entry (objecttype 1) is tried first and returns at once. Group entries
  // (objecttype 2) are queried only when no direct entry exists.
  strSql="select id from visitacl where userid="+UserID+" AND objecttype=1 AND resourcetype="+resourcetype+" AND resourceid="+resourceid;

  rsTable=theDAL.DoSelect(strSql);
  if (rsTable!=null)
  {
    retValue=true;
    rsTable.close();
    theDAL.close();
    return retValue;
  }

  strSql="select id from visitacl where groupid in (select groupid from user_groups where userid="+UserID+") AND objecttype=2 AND resourcetype="+resourcetype+" AND resourceid="+resourceid;
  rsTable=theDAL.DoSelect(strSql);
  if (rsTable!=null)
  {
    retValue=true;
    rsTable.close();
    theDAL.close();
    return retValue;
  }

  theDAL.close();
  return retValue;

}

	
/**
 * 加入用户组
 * @param groupid int
 * @throws Exception
 */
public void JoinGroup(int groupid) throws Exception
{
  int ugid;
  comDAL theDAL=new comDAL();

  // The insert is skipped when the membership row already exists, so joining twice leaves a single
  // row.
  strSql="select id from user_groups where userid="+UserID+" AND groupid="+groupid;
  rsTable=theDAL.DoSelect(strSql);

  if(rsTable==null)
  {
    //add a new
    comIDManager objidm=new comIDManager();

    // The new row's id comes from comIDManager for the user_groups key.
    ugid=objidm.NewID("user_groups");
    objidm=null;

    strSql="insert into user_groups (id,userid,groupid) values (";
    strSql+=ugid+","+UserID+","+groupid+")";

    theDAL.execCommand(strSql);

  }
  else
  {rsTable.close();}

  theDAL.close();
}

/**
 * 离开用户组
 * @param groupid int
 * @throws Exception
 */
public void LeaveGroup(int groupid) throws Exception
{

	  	comDAL theDAL=new comDAL();

	  	// Deletes the membership if present. Leaving a group the user is not in changes nothing.
	  	theDAL.execCommand("delete from user_groups where userid="+UserID + " and groupid="+groupid);

	  	theDAL.close();

}

	//列出自己拥有的用户组列表
	//取用户组号，用逗号分隔
	public String OwnerGroup() throws Exception
	{
		String retv="";

		comDAL theDAL=new comDAL();

	    // Reads the sysuser_group table, not user_groups. IDs are joined in descending order:
	    // groups 3 and 7 give "7,3". With no rows the result is an empty string.
	    strSql="select * from sysuser_group";
	    strSql+=" where userid="+UserID+" order by groupid desc";

		rsTable=theDAL.DoSelect(strSql);

	    if(rsTable!=null)
	    {int num=0;
	    	do
	    	{
	    		if(num>0)
	    		{retv+=",";}
	    		retv+=rsTable.getString("groupid");
	    		num++;
	    	}while(rsTable.next());
	        
	    	rsTable.close();
	    }

	    theDAL.close();

	    return retv;
	}
	
	//判断用户是否属于管理员组
	public boolean HasAdminGroup() throws Exception
	{
		comDAL theDAL=new comDAL();
	  	boolean retV=false;

      	//此处取所有管理员组，不限定站点的管理员
      	strSql="select groups.id from groups,user_groups where groups.id=user_groups.groupid and user_groups.userid="+UserID+
            	" and groups.grouptype=2";

      	rsTable=theDAL.DoSelect(strSql);
      	if(rsTable!=null)
      	{retV=true;
		
      	rsTable.close();
      	}
	
      	theDAL.close();
      	return retV;
	}
	
//列出属于自己的组
public Vector ListAllGroup() throws Exception
{
	comDAL theDAL=new comDAL();
  	Vector retV=new Vector();
	
   	// The right outer join keeps groups with no matching Site row; for those the SiteName column
   	// is null and goes through Config.DealNull.
   	strSql="SELECT Site.sitename, Groups.GroupName,Groups.ID FROM Site RIGHT OUTER JOIN Groups "+
          "ON Site.id = Groups.siteid WHERE (Groups.id IN "+
          "(SELECT groupid FROM user_groups WHERE user_groups.userid ="+UserID+"))";

    rsTable=theDAL.DoSelect(strSql);
    if(rsTable!=null)
    {
    	do
    	{
      		GroupInfo aGroup=new GroupInfo();
      		aGroup.ID=(int)rsTable.getLong("id");
      		aGroup.GroupName=Config.DealNull(rsTable.getString("GroupName"));
      		aGroup.SiteName=Config.DealNull(rsTable.getString("SiteName"));
      		retV.addElement(aGroup);

    	}while(rsTable.next());
    	rsTable.close();
    }

  theDAL.close();
  return retV;
}

//判断用户是否属于super组，全局管理员用户组的概念
public boolean HasSuperGroup() throws Exception
{
  comDAL theDAL=new comDAL();
  boolean retV=false;
  //此处取所有super组，不限定站点
  strSql="select groups.id from groups,user_groups where groups.id=user_groups.groupid and user_groups.userid="+UserID+
         " and groups.grouptype=1";
  rsTable=theDAL.DoSelect(strSql);

  if(rsTable!=null)
  {retV=true;
    rsTable.close();
  }
  theDAL.close();
  return retV;
}

//取全部用户组
public Vector AllGroup() throws Exception
{
  comDAL theDAL=new comDAL();
  Vector retV=new Vector();
  // Lists every row of sysusergroup regardless of this user; UserID is not used here.
  strSql="select * from sysusergroup order by id";
  rsTable=theDAL.DoSelect(strSql);

  if(rsTable!=null)
  {
    do
    {
      SysUserGroup ag=new SysUserGroup();
      ag.ID=rsTable.getInt("id");
      ag.GroupName=Config.DealNull(rsTable.getString("groupname"));
      retV.addElement(ag);
    }while(rsTable.next());
    rsTable.close();
  }
  theDAL.close();
  return retV;
}

public boolean hasModuleACL(String modName) throws Exception
{
   // Answers only from the in-memory dProp table, with no database query.
   if(dProp.containsKey(modName))return true;
    return false;
}

		
/**
   * 取出全部可以选择的状态，依据当前的角色
   * 不考虑特定内容的角色
	 *
   * @return The Vector object
	 */
public Vector AllNewStatus() throws Exception
{
	comDAL theDAL=new comDAL();

	// Offers the target statuses of transitions that start from status 0 and are granted to any of
	// the user's roles in userrole. DISTINCT collapses the same target granted by several roles.
	rsTable = theDAL.DoSelect("select DISTINCT newstatus,newstatustext from allow WHERE roleid in" +
            " (SELECT roleid FROM userrole WHERE userid=" + UserID + ") AND oldstatus=0 order by newstatus");

	Vector vStatus = new Vector();
	if (rsTable != null)
	{
		do
		{
			ContentStatus aStatus = new ContentStatus();
			aStatus.status = rsTable.getInt("newstatus");
			aStatus.statustext = rsTable.getString("newstatustext");
			vStatus.addElement(aStatus);

		} while (rsTable.next());
		rsTable.close();
  }

  theDAL.close();

  return vStatus;
}

/**
	 * 取出全部可以选择的状态，依据当前的角色
	 * @param ObjectType 此类型可以为如下值：1--系统内容管理员 2--系统模板管理员
	 *                                       3--栏目模板管理员 4--栏目内容管理员 5－－对象内容管理员
   * @return The Vector object
	 */
public Vector AllNewStatus(int ObjectType,int Object) throws Exception
{
  // Unlike AllNewStatus(), the roles here come from GroupACL entries on the given object, not from
  // userrole.
  comDAL theDAL=new comDAL();
  Vector vStatus=new Vector();

  GroupACL objACL=new GroupACL();

  //以-1开头，保证即使无任何角色in()也不为空
	String RoleID="-1";
  // The three checked rights map to fixed role IDs 2, 3 and 5 in allow. A user with reporter and
  // publish but not editor yields "-1,2,5".
  if(objACL.HasEntry(ObjectType,Object,UserID,"reporter"))
  	RoleID=RoleID+",2";
  if(objACL.HasEntry(ObjectType,Object,UserID,"editor"))
		RoleID=RoleID+",3";
  if(objACL.HasEntry(ObjectType,Object,UserID,"publish"))
		RoleID=RoleID+",5";

  strSql="select DISTINCT newstatus,newstatustext from allow WHERE roleid in ("+
            RoleID+") AND oldstatus=0 order by newstatus";
	rsTable=theDAL.DoSelect(strSql);

  if (rsTable!=null)
  {
    do
    {
      ContentStatus aStatus=new ContentStatus();
      aStatus.status=rsTable.getInt("newstatus");
      aStatus.statustext=Config.DealNull(rsTable.getString("newstatustext"));
      vStatus.addElement(aStatus);
    } while (rsTable.next());

    rsTable.close();
  }

  theDAL.close();

  return vStatus;
}	

	
/**
 * 取全部允许的状态
 * @param ObjectType int 此类型可以为如下值：1--系统内容管理员 2--系统模板管理员
 * 3--栏目模板管理员 4--栏目内容管理员 5－－对象内容管理员
 * @param Object int
 * @param cid int
 * @throws Exception
 * @return Vector
 */
public Vector AllAllowStatus(int ObjectType,int Object,int cid) throws Exception
{
  // Builds the role list the same way as AllNewStatus(int,int), then keeps only transitions whose
  // oldstatus equals the current status of record cid. The table holding that status is chosen by
  // ObjectType.
  comDAL theDAL=new comDAL();
  Vector vStatus=new Vector();

  GroupACL objACL=new GroupACL();

  //以-1开头，保证即使无任何角色in()也不为空
  String RoleID="-1";
  if(objACL.HasEntry(ObjectType,Object,UserID,"reporter"))
  	RoleID=RoleID+",2";
  if(objACL.HasEntry(ObjectType,Object,UserID,"editor"))
		RoleID=RoleID+",3";
  if(objACL.HasEntry(ObjectType,Object,UserID,"publish"))
		RoleID=RoleID+",5";

  switch(ObjectType)
  {
    case 1:
      // Type 1 checks both cms_content and subject for id cid; the union lets a match in either
      // table supply the starting status.
      strSql="select DISTINCT newstatus,newstatustext from allow WHERE roleid in ("+
            RoleID+") AND oldstatus in (" +
            "select status from cms_content where id="+cid +
            " union select status from subject where id="+cid +
            ") order by newstatus";
    break;
    case 2:
      strSql="select DISTINCT newstatus,newstatustext from allow WHERE roleid in ("+
            RoleID+") AND oldstatus in (" +
            "select status from PageContent where id="+cid +
            ") order by newstatus";
    break;
    case 3:
      strSql="select DISTINCT newstatus,newstatustext from allow WHERE roleid in ("+
            RoleID+") AND oldstatus in (" +
            "select status from subject where id="+cid +
            ") order by newstatus";
    break;
    case 4:
      strSql="select DISTINCT newstatus,newstatustext from allow WHERE roleid in ("+
            RoleID+") AND oldstatus in (" +
            "select status from cms_content where id="+cid +
            ") order by newstatus";
    break;
    case 5:
      strSql="select DISTINCT newstatus,newstatustext from allow WHERE roleid in ("+
            RoleID+") AND oldstatus in (" +
            "select status from cms_content where id="+cid +
            ") order by newstatus";
    break;

  }
	rsTable=theDAL.DoSelect(strSql);

  if (rsTable!=null)
  {
    do
    {
      ContentStatus aStatus=new ContentStatus();
      aStatus.status=rsTable.getInt("newstatus");
      aStatus.statustext=Config.DealNull(rsTable.getString("newstatustext"));
      vStatus.addElement(aStatus);
    } while (rsTable.next());

    rsTable.close();
  }

  theDAL.close();

  return vStatus;
}

/**
* 判断改变状态是否允许
* @param ObjectType int
* @param Object int
* @param oldStatus int
* @param newStatus int
* @throws Exception
* @return boolean
*/
public boolean isAllow(int ObjectType,int Object,int oldStatus,int newStatus) throws Exception
{
  // True when any of the object-derived roles (2, 3 or 5, plus the -1 placeholder) has an allow
  // row for exactly this oldStatus to newStatus transition.
  comDAL theDAL=new comDAL();
  boolean retV=false;

  GroupACL objACL=new GroupACL();

  //以-1开头，保证即使无任何角色in()也不为空
  String RoleID="-1";
  if(objACL.HasEntry(ObjectType,Object,UserID,"reporter"))
  	RoleID=RoleID+",2";
  if(objACL.HasEntry(ObjectType,Object,UserID,"editor"))
		RoleID=RoleID+",3";
  if(objACL.HasEntry(ObjectType,Object,UserID,"publish"))
		RoleID=RoleID+",5";

  strSql="SELECT * FROM Allow WHERE ROLEID in ("+RoleID+")"+
         " AND oldstatus="+oldStatus+" AND newstatus="+newStatus;

  rsTable=theDAL.DoSelect(strSql);
  if(rsTable!=null)
  {retV=true;
  	rsTable.close();
  }
  theDAL.close();

  return retV;
}
/**
* 取全部允许的状态，不考虑对象类别
* @param cid int
* @throws Exception
* @return Vector
*/

public Vector AllAllowStatus(int cid) throws Exception
{
  comDAL theDAL=new comDAL();
  // Role source is userrole, as in AllNewStatus(). The starting status always comes from
  // cms_content, whatever kind of object cid names.
  rsTable=theDAL.DoSelect("select DISTINCT newstatus,newstatustext from allow WHERE roleid in (" +
                          "SELECT roleid FROM userrole WHERE userid="+UserID+") AND oldstatus in (" +
                          "select status from cms_content where id="+cid +
                          ") order by newstatus");

  Vector vStatus = new Vector();
  if (rsTable != null)
  {
    do
    {
      ContentStatus aStatus = new ContentStatus();
      aStatus.status = rsTable.getInt("newstatus");
      aStatus.statustext = rsTable.getString("newstatustext");
      vStatus.addElement(aStatus);

    } while (rsTable.next());
    rsTable.close();
  }

  theDAL.close();

  return vStatus;
}

/**
* 改变状态是否允许
*
* @param oldstatus
* @param newstatus The int values of the old status and the new status
* @return The boolean value
		* @exception Exception if the method fails
	 */
public boolean isAllow(int oldstatus, int newstatus) throws Exception
{
  boolean retValue = false;
  comDAL theDAL = new comDAL();
  // Role source is userrole, not GroupACL as in the four-argument isAllow, so the two overloads
  // can disagree for the same user.
  rsTable=theDAL.DoSelect("SELECT * FROM Allow WHERE ROLEID in" +
                          " (SELECT roleid FROM userrole WHERE userid="+UserID+") "+
                          "AND oldstatus=" + oldstatus + " AND newstatus="+newstatus);

  if (rsTable != null)
  {
    retValue = true;
    rsTable.close();
  }
  theDAL.close();

  return retValue;
}

/**
* 取对息自动添加的版本号
* @param oldstatus int
* @param newstatus int
* @throws Exception
* @return String
*/
public String AutoVersion(int oldstatus, int newstatus) throws Exception
{
  String retValue="";
  comDAL theDAL = new comDAL();
  // The autoversion=1 filter is in the SQL, so the check inside the loop matches every returned
  // row. When several roles match, the last row's versioncomment is returned; with none the result
  // is an empty string.
  rsTable=theDAL.DoSelect("SELECT * FROM Allow WHERE ROLEID in" +
                          " (SELECT roleid FROM userrole WHERE userid="+UserID+") "+
                          "AND oldstatus=" + oldstatus + " AND newstatus="+newstatus +
                                      " AND autoversion=1");

  if (rsTable != null)
  {
    do
    {
      if(rsTable.getInt("autoversion") == 1)
      {retValue=rsTable.getString("versioncomment");}
    } while (rsTable.next());

    rsTable.close();
  }
  theDAL.close();

	return retValue;

}

	public void RecordFileUpload(String FileName,int filesize,int contentid) throws Exception
	{
		int id;
		comDAL theDAL=new comDAL();
		comIDManager objIDM=new comIDManager();
		id=objIDM.NewID("ImageUpload");
		// Collapses doubled forward slashes to one.
		FileName=FileName.replaceAll("//","/");
		// The pattern is a regex for two literal backslashes. The replacement, after substring(2),
		// is a two-character string that the regex engine reads as one literal backslash, so a
		// path holding two backslashes in a row ends up with one.
		FileName=FileName.replaceAll("\\\\\\\\","\\\\\\\\".substring(2));
		// uploadby stores the user name rather than UserID, so UserName must be loaded first.
		strSql="INSERT INTO ImageUpload (id,uploadby,uploadtime,filesize,filename,contentid) VALUES (";
		strSql+=id+",";				
		strSql+=Config.GetFieldString(UserName)+",";
		strSql+=Config.GetFieldString(Config.Now())+",";
		strSql+=filesize+",";				
		strSql+=Config.GetFieldString(FileName)+",";
		strSql+=contentid+")";
		theDAL.execCommand(strSql);
		theDAL.close();

	}

	/**
	 * Collects messages onto a fixed prefix and throws if anything was appended. At present only
	 * an empty UserName is checked.
	 */
	private void CheckValid() throws Exception
  {
		String ErrMsg="输入错误：";
    if (UserName.equals(""))
		{
      ErrMsg+="用户名不能为空！";
		}
    if(!ErrMsg.equals("输入错误："))
		{
    	throw new Exception(ErrMsg);
		}

	}

	/**
	 * Returns MD5.getMD5ofStr of the input. SetPassword uses it in one PASSMETHOD mode.
	 */
	public String Encrypt(String pIns)
	{
  	MD5 objmd5=new MD5();

  	return objmd5.getMD5ofStr(pIns);
	}

  public Vector ListMySite() throws Exception
  {
    comDAL theDAL=new comDAL();

    Vector vSite=new Vector();

    //取出用户所在组所属的站点
    strSql="select * from site where exists(select distinct siteid from groups where exists (select groupid from user_groups where userid="+UserID+" and groupid=groups.id) and siteid=site.id) order by id";
    rsTable=theDAL.DoSelect(strSql);

    if(rsTable!=null)
    {
      do
      {
        Site aSite=new Site();
        aSite.ID=(int)rsTable.getLong("ID");
        aSite.SiteName=Config.DealNull(rsTable.getString("SiteName"));
        aSite.IP=Config.DealNull(rsTable.getString("IP"));
        aSite.Port=rsTable.getInt("Port");
        aSite.HostName=Config.DealNull(rsTable.getString("HostName"));
        aSite.Directory=Config.DealNull(rsTable.getString("Directory"));
        aSite.CreateDate=Config.DealNull(rsTable.getString("CreateDate"));
        aSite.CreateOwner=Config.DealNull(rsTable.getString("CreateOwner"));
        aSite.SiteUrl=Config.DealNull(rsTable.getString("SiteUrl"));
        vSite.addElement(aSite);
      }while(rsTable.next());
      rsTable.close();
    }

    theDAL.close();
    return vSite;
  }

  public Vector AdminListMySite() throws Exception
  {
    comDAL theDAL=new comDAL();

    Vector vSite=new Vector();

    //仅取出用户所在管理员组(GroupType=2)所属的站点
    strSql="select * from site where exists(select distinct siteid from groups where exists (select groupid from user_groups where userid="+UserID+" and groupid=groups.id and GroupType=2) and siteid=site.id) order by id";
    rsTable=theDAL.DoSelect(strSql);

    if(rsTable!=null)
    {
      do
      {
        Site aSite=new Site();
        aSite.ID=(int)rsTable.getLong("ID");
        aSite.SiteName=Config.DealNull(rsTable.getString("SiteName"));
        aSite.IP=Config.DealNull(rsTable.getString("IP"));
        aSite.Port=rsTable.getInt("Port");
        aSite.HostName=Config.DealNull(rsTable.getString("HostName"));
        aSite.Directory=Config.DealNull(rsTable.getString("Directory"));
        aSite.CreateDate=Config.DealNull(rsTable.getString("CreateDate"));
        aSite.CreateOwner=Config.DealNull(rsTable.getString("CreateOwner"));
        aSite.SiteUrl=Config.DealNull(rsTable.getString("SiteUrl"));
        vSite.addElement(aSite);
      }while(rsTable.next());
      rsTable.close();
    }

    theDAL.close();
    return vSite;
  }

  public boolean isInSite(int sid) throws Exception
  {
    comDAL theDAL=new comDAL();
    //类似于HasAdminGroup
    strSql="select groups.siteid from groups,user_groups where user_groups.groupid=groups.id and user_groups.userid="+UserID+
           " and groups.siteid="+sid;

    rsTable=theDAL.DoSelect(strSql);
    if(rsTable==null)
    {
      theDAL.close();
      return false;
    }
    rsTable.close();

    theDAL.close();
    return true;

  }
  
  //检查该用户有否有CDS权限，description非空即视为有
  public boolean hasModuleCDS() throws Exception
  {
    comDAL theDAL=new comDAL();
    
  	// Checks the description column of user_users. That column is separate from attributes, which
  	// the Description field is loaded from and saved to.
  	strSql="select * from user_users where length(description)>0 and userid="+UserID;
	  rsTable=theDAL.DoSelect(strSql);
	  if(rsTable==null)
	  {
	   theDAL.close();
	   return false;
	  }
	  rsTable.close();
	
	  theDAL.close();
	  return true;
	}
	
}
