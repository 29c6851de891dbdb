/*
 * Stores and reads web application modules and the links that assign them to users per site, all
 * through SQL strings run by comDAL. The public fields ID, AppName and AppUrl hold one module:
 * Load fills them, Save inserts or updates from them, and Delete, ListAllUser, AddWebApps and
 * UpdateWebApps use them as input. Each query result is treated as null when no row matched, or as
 * already positioned on its first row, so fields are read at once and the list loops use do-while.
 * The strSql and rsTable fields are shared scratch state that every method overwrites, so one
 * instance should not run two of these methods at once.
 */
package PribeVio.user;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

public class WebApps {
    /**
     * Stays -1 until Load or Save sets it; Save treats an ID with no matching row as a new module,
     * so a fresh object with -1 is inserted.
     */
    public int ID =-1;      //应用程序ID
    public String AppName;  //应用程序名称
    public String AppUrl;   //应用程序Url

    /**
     * Rebuilt by each method before it is run, so it never carries a query from one call into the
     * next.
     */
    private String strSql;  //数据库访问字符串
    /**
     * Holds the latest result of DoSelect; it is replaced by each query, including the second
     * lookup inside Save.
     */
    private ResultSet rsTable;  //数据库访问对象

    //装载一个应用程序模块
    public void Load(int bid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "SELECT * from WebApps Where id="+bid;
        rsTable = theDAL.DoSelect(strSql);
        // A null result means no module has this id, so the data access object is closed before
        // the exception is thrown.
        if (rsTable == null) {
            theDAL.close();
            throw new Exception("没有该应用模块！");
        }
        // No next() is called first, because a non-null result is already on its matching row.
        ID = rsTable.getInt("ID");
        AppName = rsTable.getString("AppName");
        AppUrl = rsTable.getString("AppURL");
        rsTable.close();
        theDAL.close();
    }

    //保存应用程序模块信息
    public void Save() throws Exception {
        // CheckValid runs after this object is created, so an empty name throws while theDAL is
        // still open.
        comDAL theDAL = new comDAL();
        //首先检查有效性
        CheckValid();
        //检查是新保存还是更新
        strSql = "SELECT id FROM WebApps WHERE id= "+ID;
        rsTable = theDAL.DoSelect(strSql);  //判断指定ID的模块是否存在
        // No row for the current ID, for example the initial -1, selects the insert branch.
        if (rsTable == null) {  //新增一个应用模块
            //检查新添内容的有效性
            strSql = "SELECT id FROM webapps WHERE appname="+ Config.GetFieldString(AppName);
            rsTable = theDAL.DoSelect(strSql);
            // Any row found means another module already uses this name, so the insert is refused.
            if (rsTable != null) { //该应用模块名已经占用，出错
                theDAL.close();
                throw new Exception("应用模块已经存在:"+AppName);
            }
            comIDManager objIDM = new comIDManager();
            // The new id replaces ID, so after Save the object refers to the row just inserted.
            ID = objIDM.NewID("webapps");
            strSql = "Insert into webapps(id,appname,appurl) values ("+ID+","+Config.GetFieldString(AppName)+","+ Config.GetFieldString(AppUrl)+")";

        }
        else { //修改一个模块
            //检查更新内容的有效性
            strSql = "SELECT id FROM webapps WHERE appname="+Config.GetFieldString(AppName)+" and id<>"+ID;
            // The id<>ID condition leaves out this module's own row, so saving it again with an
            // unchanged name is not reported as a duplicate.
            rsTable = theDAL.DoSelect(strSql);
            if (rsTable != null) { //该应用模块名已经占用，出错
                theDAL.close();
                throw new Exception("应用模块已经存在:"+AppName);
            }
            strSql = "Update webapps set appname = "+ Config.GetFieldString(AppName)+", appurl="+Config.GetFieldString(AppUrl)+" where id="+ID;
        }
        // A single execution serves both branches, running either the insert or the update built
        // above.
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    //删除应用程序信息
    public void Delete() throws Exception {
        comDAL theDAL = new comDAL();
        // The user links to this module are deleted first, then the module row, so no link row is
        // left pointing at a removed module.
        theDAL.execCommand("Delete from user_webapps where appid="+ID);
        theDAL.execCommand("Delete from webapps where id="+ID);
        theDAL.close();
    }

    //列出所有的应用模块
    public Vector ListAll()throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "SELECT * from WebApps ORDER BY id";
        rsTable = theDAL.DoSelect(strSql);
        WebApps aApps;
        Vector vapps = new Vector();
        // A null result gives an empty Vector, not null.
        if (rsTable != null) {
            // The loop body runs before next() because the first row is already current; a plain
            // while loop would skip it.
            do {
                aApps = new WebApps();
                aApps.ID = rsTable.getInt("ID");
                aApps.AppName = rsTable.getString("AppName");
                aApps.AppUrl = rsTable.getString("AppURL");
                vapps.addElement(aApps);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vapps;
    }

    //列出应用模块下的所有用户
    public Vector ListAllUser() throws Exception {
        Vector vUser = new Vector();
        UserApps app;
        comDAL theDAL = new comDAL();
        // Uses this object's ID; the joins in the WHERE clause drop any link whose user or channel
        // row does not match.
        strSql = "SELECT User_WebApps.*,User_Users.UserName,cms_channel.Name from User_WebApps,User_Users,cms_channel Where User_WebApps.UserID=User_Users.UserID and cms_channel.id=user_webapps.siteid and AppID="+ID+" ORDER BY id";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            do {
                app = new UserApps();
                app.ID = rsTable.getInt("ID");
                app.AppID = rsTable.getInt("AppID");
                app.UserID = rsTable.getInt("UserID");
                app.Valid = rsTable.getInt("Valid");
                app.AppUrl = rsTable.getString("AppUrl");
                app.UserName = rsTable.getString("UserName");
                app.SiteID = rsTable.getInt("SiteID");
                // The channel's Name column becomes the site name of each entry.
                app.SiteName = rsTable.getString("Name");
                vUser.addElement(app);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vUser;
    }

    //列出某个应用程序
    public Vector ListApp(int aid)throws Exception {
        comDAL theDAL = new comDAL();
        Vector vApp = new Vector();
        // Same shape as ListAllUser, but the module id comes from the parameter and each entry
        // also gets the module's AppName.
        strSql="SELECT User_WebApps.*,User_Users.UserName,WebApps.AppName,cms_channel.Name from User_WebApps,User_Users,WebApps,cms_channel Where User_WebApps.UserID=User_Users.UserID and User_WebApps.AppID=WebApps.ID and cms_channel.id=User_WebApps.siteid and User_WebApps.AppID="+aid+" ORDER BY id";
        UserApps app=null;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            do {
                app = new UserApps();
                app.ID = rsTable.getInt("ID");
                app.AppID = rsTable.getInt("AppID");
                app.UserID = rsTable.getInt("UserID");
                app.Valid = rsTable.getInt("Valid");
                app.AppUrl = rsTable.getString("AppUrl");
                app.UserName = rsTable.getString("UserName");
                app.AppName = rsTable.getString("AppName");
                app.SiteID= rsTable.getInt("siteid");
                app.SiteName = rsTable.getString("Name");
                vApp.addElement(app);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vApp;
    }

    //列出某个应用程序的有效用户
  public Vector ListApp(int uid,int aid)throws Exception {
        comDAL theDAL = new comDAL();
        Vector vApp = new Vector();
        // Narrows ListApp(aid) to one user and to links with valid=1, so paused links are left
        // out.
        strSql="SELECT User_WebApps.*,User_Users.UserName,WebApps.AppName,cms_channel.Name from  User_WebApps,User_Users,WebApps,cms_channel Where User_WebApps.UserID=User_Users.UserID and  User_WebApps.AppID=WebApps.ID and cms_channel.id=User_WebApps.siteid and  User_WebApps.AppID="+aid+" and User_WebApps.valid=1 and User_WebApps.UserID="+uid+" ORDER BY id";
        UserApps app=null;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            do {
                app = new UserApps();
                app.ID = rsTable.getInt("ID");
                app.AppID = rsTable.getInt("AppID");
                app.UserID = rsTable.getInt("UserID");
                app.Valid = rsTable.getInt("Valid");
                app.AppUrl = rsTable.getString("AppUrl");
                app.UserName = rsTable.getString("UserName");
                app.AppName = rsTable.getString("AppName");
                app.SiteID= rsTable.getInt("siteid");
                app.SiteName = rsTable.getString("Name");
                vApp.addElement(app);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vApp;
    }

    //列出某个应用程序的某个用户
    public UserApps ListOneApp(int aid) throws Exception {
        comDAL theDAL = new comDAL();
        // Filters on the link row's own ID, not on a module id, so at most one link is expected.
        strSql="SELECT User_WebApps.*,User_Users.UserName,WebApps.AppName,cms_channel.Name from User_WebApps,User_Users,WebApps,cms_channel Where User_WebApps.UserID=User_Users.UserID and User_WebApps.AppID=WebApps.ID and cms_channel.id=User_WebApps.siteid and User_WebApps.ID="+aid+" ORDER BY id";
        UserApps app=null;
        rsTable = theDAL.DoSelect(strSql);
        // With no match, app stays null and null is returned.
        if (rsTable != null) {
            app = new UserApps();
            app.ID = rsTable.getInt("ID");
            app.AppID = rsTable.getInt("AppID");
            app.UserID = rsTable.getInt("UserID");
            app.Valid = rsTable.getInt("Valid");
            app.AppUrl = rsTable.getString("AppUrl");
            app.UserName = rsTable.getString("UserName");
            app.AppName = rsTable.getString("AppName");
            app.SiteID= rsTable.getInt("siteid");
            app.SiteName = rsTable.getString("Name");
            rsTable.close();
        }
        theDAL.close();
        return app;
    }

    //列出某个用户拥有的所有应用程序
    public Vector ListAllApp(int aid)throws Exception {
        comDAL theDAL = new comDAL();
        // The parameter is a user id; grouping the subquery by appid lists each module once even
        // when the user holds it on several sites.
        strSql = "SELECT * from WebApps Where ID in (select appid from user_webapps where userid="+aid+" and valid=1 group by appid) ORDER BY id";
        rsTable = theDAL.DoSelect(strSql);
        WebApps aApps;
        Vector vApps = new Vector();
        if (rsTable != null) {
            do {
                aApps = new WebApps();
                aApps.ID = rsTable.getInt("ID");
                aApps.AppName = rsTable.getString("AppName");
                aApps.AppUrl = rsTable.getString("AppURL");
                vApps.addElement(aApps);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vApps;
    }

    //列出一个用户所在的全部应用模块(包括暂停的)
    public Vector ListMyApp(int aid) throws Exception {
        comDAL theDAL = new comDAL();
        // No valid filter is applied, so links paused by PauseWebApps are included.
        strSql = "SELECT User_WebApps.*,User_Users.UserName,WebApps.AppName,cms_channel.Name from User_WebApps,User_Users,WebApps,cms_channel Where User_WebApps.UserID=User_Users.UserID and User_WebApps.AppID=WebApps.ID and cms_channel.id=User_WebApps.siteid and User_WebApps.UserID="+aid+" ORDER BY id";
        rsTable = theDAL.DoSelect(strSql);
        UserApps app;
        Vector vApps = new Vector();
        if (rsTable != null) {
            do {
                app = new UserApps();
                app.ID = rsTable.getInt("ID");
                app.AppID = rsTable.getInt("AppID");
                app.UserID = rsTable.getInt("UserID");
                app.Valid = rsTable.getInt("Valid");
                app.AppUrl = rsTable.getString("AppUrl");
                app.UserName = rsTable.getString("UserName");
                app.AppName = rsTable.getString("AppName");
                app.SiteID= rsTable.getInt("siteid");
                app.SiteName = rsTable.getString("Name");
                vApps.addElement(app);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vApps;
    }

    //新增应用程序到特定用户
    public void AddWebApps(int aid,int sid) throws Exception {
        comDAL theDAL = new comDAL();
        // Uses this object's ID and AppUrl, so they must be set, for example by Load, before the
        // call; aid is the user id and sid the site id.
        strSql = "SELECT * from User_WebApps Where UserID="+aid+" and SiteID="+sid+" and AppID="+ID+" and AppUrl="+Config.GetFieldString(AppUrl)+" ORDER BY id";
        rsTable = theDAL.DoSelect(strSql);
        // A row is inserted only when this exact user, site, module and URL combination is not yet
        // stored; otherwise the call changes nothing.
        if (rsTable == null) {
            comIDManager objIDM = new comIDManager();
            int nID = objIDM.NewID("user_webapps");
            // New links start with valid=1.
            strSql="Insert into user_webapps (id,appid,userid,appurl,siteid,valid) values ("+nID+","+ID+","+aid+","+ Config.GetFieldString(AppUrl)+","+sid+",1)";
            theDAL.execCommand(strSql);
        }else rsTable.close();
        theDAL.close();
    }

    //更新特定用户下的一个程序的Url
    public void UpdateWebApps(int aid) throws Exception {
        comDAL theDAL = new comDAL();
        // The link is updated only when it belongs to this object's module; a link id for another
        // module leaves the table unchanged.
        strSql = "SELECT * from User_WebApps Where ID="+aid+" and AppID="+ID+" ORDER BY id";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            // Only the URL changes; the user, site and valid flag stay as they were.
            strSql="Update user_webapps set appurl="+ Config.GetFieldString(AppUrl)+" where id="+aid;
            theDAL.execCommand(strSql);
            rsTable.close();
        }
        theDAL.close();        
    }

    //暂停用户的一个程序
    public void PauseWebApps(int aid) throws Exception {
        comDAL theDAL = new comDAL();
        // Setting valid to 0 hides the link from ListApp(uid,aid) and ListAllApp, while ListMyApp
        // still shows it.
        strSql="Update user_webapps set valid=0 where ID="+aid;
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    //恢复处于暂停状态的程序
    public void RestoreWebApps(int aid) throws Exception {
        comDAL theDAL = new comDAL();
        // Sets valid back to 1, so the link appears again in the listings that filter on valid=1.
        strSql="Update user_webapps set valid=1 where ID="+aid;
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    //删除一条应用程序记录
    public void DelWebApps(int aid) throws Exception {
        comDAL theDAL = new comDAL();
        // Removes only the one link row with this id; the module row stays.
        theDAL.execCommand("Delete from  user_webapps where ID="+aid);
        theDAL.close();
    }


    //检查有效性
    private void CheckValid() throws Exception {
        // Messages are appended to this prefix, and any text beyond the prefix means a check
        // failed.
        String ErrMsg = "Input Error:";
        // Only the name is checked; an empty name gives the prefix followed by the module name
        // message, and the URL is not checked.
        if (AppName.equals(""))
            ErrMsg += "应用模块名称不能为空";
        if (!ErrMsg.equals( "Input Error:"))
            throw new Exception(ErrMsg);
    }
}
