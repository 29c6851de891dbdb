/*
 * Maps rows of dep_task to objects that hold a local source directory, a remote target, a transfer
 * method and credentials. Load, Save, Del, ListAll and Search move these tasks to and from the
 * database, and Scan makes sure dep_scan has a row for the task. AddFileToUpdate and
 * MarkFileToDelete turn one changed local file into dep_execution rows with a computed remote
 * target, after first skipping paths that the task's exclusion list matches. Before a create is
 * queued, the file is copied into Config.SiteCache, and text files get their /siteN/ paths swapped
 * for site URLs. A site with a Big5 twin also gets a converted copy and one extra row for each
 * matching task of the twin. Each method opens and closes its own comDAL but shares the strSql and
 * rsTable fields, so one instance should not run these methods from several threads at once.
 */
package PribeVio.deploy;

import PribeVio.channel.Site;
import PribeVio.db.comDAL;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import PribeVio.tools.GB2Big5;
import PribeVio.tools.comIDManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/*
 * Deployment task: stores the task settings and queues files for deployment.
 */
public class DeployTask {
    /**
     * Load, Save, Del, ListAll, AddFileToUpdate, MarkFileToDelete and Scan each overwrite this
     * with the statement they are about to run. Search declares a local of the same name instead.
     */
    String strSql;
    /**
     * Holds the result of the latest DoSelect in every method except Search. The code treats null
     * as no matching row, reads the first row without calling next, and then closes the set
     * itself.
     */
    ResultSet rsTable;

    /**
     * Stays -1 until Load reads a row or Save inserts one. Save chooses between INSERT and UPDATE
     * by looking this id up, and on insert replaces it with a fresh id from comIDManager.
     */
    public int ID = -1;

    /**
     * Local root that AddFileToUpdate and MarkFileToDelete strip from a source path for every
     * non-http method. The cut uses only its length, so those source paths are expected to begin
     * with it.
     */
    public String Directory = "";

    /**
     * Remote base path that the stripped relative path is joined to. The join uses forward slashes
     * for ftp and sftp and the local separator for any other non-http method; http ignores this
     * field.
     */
    public String Target = "";

    /**
     * Compared case-insensitively with http, ftp and sftp whenever a target path is built. Any
     * other value takes the local-separator branch.
     */
    public String Method = "http";

    public String Server = "";

    /**
     * Written into each dep_execution row as it is. Load sets 0 when the column is SQL NULL,
     * because ResultSet.getInt returns 0 in that case.
     */
    public int Port = 21;

    public String Username = "";

    /**
     * Stored and queued as plain text; single quotes are doubled only when the value is put into
     * SQL.
     */
    public String Password = "";

    /**
     * Starts as Config.Now() from the constructor. Load replaces it with null when the column is
     * empty.
     */
    public Date BeginTime;

    public int Frequency = 5;

    /**
     * Used to build /siteN prefixes for exclusion entries and to load the Site record that says
     * whether a Big5 twin exists.
     */
    public int SiteID = -1;

    /**
     * Semicolon-separated exclusion entries. An entry ending in / excludes a folder, an entry
     * containing *. excludes files of one extension under a prefix, and any other entry must equal
     * the mapped source path. Load keeps this value untrimmed.
     */
    public String Excluding = "";

    /**
     * Holds Y or N. It is read and written through GetActive and SetActive and copied unquoted
     * into SQL by Save.
     */
    private String Active = "N";

    private String TempPath;

    public DeployTask() throws Exception {
        // Gives a new task a start time; Load, ListAll and Search overwrite it from the row.
        BeginTime = Config.Now();
    }

    /**
     * Fills this object from the dep_task row whose id is pId and throws when there is none, so
     * the method never returns false.
     */
    public boolean Load(int pId) throws Exception {
        comDAL theDAL = new comDAL();

        strSql = "SELECT * FROM dep_task WHERE id = " + pId;

        rsTable = theDAL.DoSelect(strSql);

        // A null result means no row has that id. The DAL is closed before the exception so the
        // connection is not left open.
        if (rsTable == null) {
            theDAL.close();
            throw new Exception("找不到指定的复制任务");
        }

        ID = rsTable.getInt("id");
        // Each text column goes through Config.DealNull before trim. Excluding is the only one
        // left untrimmed.
        Directory = Config.DealNull(rsTable.getString("directory")).trim();
        Target = Config.DealNull(rsTable.getString("target")).trim();
        Method = Config.DealNull(rsTable.getString("method")).trim();
        Server = Config.DealNull(rsTable.getString("server")).trim();
        // getInt returns 0 for SQL NULL, so an unset port loads as 0 rather than the default 21.
        Port = rsTable.getInt("port");
        Username = Config.DealNull(rsTable.getString("username")).trim();
        Password = Config.DealNull(rsTable.getString("password")).trim();
        Active = Config.DealNull(rsTable.getString("active")).trim();
        // An empty begintime loads as null, so any code reading BeginTime after Load must allow
        // for that.
        BeginTime = ParseTime(rsTable.getString("begintime"));
        Frequency = rsTable.getInt("frequency");
        SiteID = rsTable.getInt("siteid");
        Excluding = Config.DealNull(rsTable.getString("excluding"));

        rsTable.close();
        theDAL.close();

        return true;
    }

    /**
     * Inserts the task when no dep_task row has this ID and otherwise updates every column. The
     * return value is always true; failures surface as exceptions.
     */
    public boolean Save() throws Exception {
        comDAL theDAL = new comDAL();

        strSql = "SELECT id FROM dep_task WHERE id= " + ID;

        rsTable = theDAL.DoSelect(strSql);

        // Doubles each backslash before quotes are doubled, so C:\web becomes C:\\web. A database
        // that reads backslash as an escape in string literals then stores the path as typed. Only
        // Directory and Target get this step.
        String sqlDirectory = Directory.replaceAll("\\\\", "\\\\\\\\");

        String sqlTarget = Target.replaceAll("\\\\", "\\\\\\\\");

        // A new task with ID -1, or one whose row has been deleted, takes this branch. ID is
        // reassigned here, so the caller sees the new id after Save returns.
        if (rsTable == null) {
            comIDManager objIDManager = new comIDManager();
            ID = objIDManager.NewID("dep_task");

            // Text values have their single quotes doubled. BeginTime and Excluding go through
            // Config.GetFieldString instead of being quoted here.
            strSql = new StringBuilder() 
                    .append(
                            "INSERT INTO dep_task (id,`directory`,target,method,`server`,`port`,username,`password`,active,begintime,frequency,siteid,excluding) VALUES ("
                    ).append(ID).append(",'").append(sqlDirectory.replaceAll("'", "''")).append("','")
                    .append(sqlTarget.replaceAll("'", "''")).append("','").append(Method.replaceAll("'", "''")).append("','")
                    .append(Server.replaceAll("'", "''")).append("',").append(Port).append(",'")
                    .append(Username.replaceAll("'", "''")).append("','").append(Password.replaceAll("'", "''")).append(
                            "','").append(Active).append("',").append(
                            Config.GetFieldString(BeginTime)).append(",")
                    .append(Frequency).append(",").append(SiteID).append(",")
                    .append(Config.GetFieldString(Excluding)).append(")")
                    .toString();
        } else {
            strSql = new StringBuilder().append(
                    "UPDATE dep_task SET `directory`='").append(sqlDirectory.replaceAll("'", "''"))
                    .append("',target='").append(sqlTarget.replaceAll("'", "''")).append("',method='")
                    .append(Method.replaceAll("'", "''")).append("',`server`='").append(Server.replaceAll("'", "''"))
                    .append("',`port`=").append(Port).append(",username='")
                    .append(Username.replaceAll("'", "''")).append("',`password`='").append(Password.replaceAll("'", "''"))
                    .append("',active='").append(Active).append("',begintime=")
                    .append(Config.GetFieldString(BeginTime)).append(
                            ",frequency=").append(Frequency).append(",siteid=")
                    .append(SiteID).append(",excluding=").append(
                            Config.GetFieldString(Excluding)).append(
                            " WHERE id=").append(ID).toString();
            // Closed only on the update branch, because the insert branch has no result set to
            // close.
            rsTable.close();
        }

        theDAL.execCommand(strSql);

        theDAL.close();

        return true;
    }

    /**
     * Loads the task first, which overwrites this object's fields with the row being removed. It
     * then deletes the task's dep_scan rows before the task row itself.
     */
    public boolean Del(int pId) throws Exception {
        if (Load(pId)) {
            comDAL theDAL = new comDAL();

            // Scan records go first so that no dep_scan row is left referring to a removed task
            // id.
            strSql = "DELETE FROM dep_scan  WHERE taskid=" + pId;
            theDAL.execCommand(strSql);

            strSql = "DELETE FROM dep_task  WHERE id=" + pId;
            theDAL.execCommand(strSql);

            theDAL.close();
        } else {
            throw new Exception("找不到指定的服务任务");
        }

        return true;
    }

    /**
     * Builds one new DeployTask for each dep_task row of site sid, in id order. A site with no
     * tasks gives an empty Vector.
     */
    public Vector ListAll(int sid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "SELECT * FROM dep_task where siteid=" + sid + " order by id";
        rsTable = theDAL.DoSelect(strSql);

        Vector va = new Vector();
        if (rsTable != null) {
            // A do/while is used rather than a while because the current row is read before next
            // is called, in the same way Load reads its single row.
            do {
                DeployTask objdt = new DeployTask();
                objdt.ID = rsTable.getInt("id");
                objdt.Directory = Config.DealNull(rsTable.getString(
                        "directory")).trim();
                objdt.Target = Config.DealNull(rsTable.getString("target"))
                        .trim();
                objdt.Method = Config.DealNull(rsTable.getString("method"))
                        .trim();
                objdt.Server = Config.DealNull(rsTable.getString("server"))
                        .trim();
                objdt.Port = rsTable.getInt("port");
                objdt.Username = Config
                        .DealNull(rsTable.getString("username")).trim();
                objdt.Password = Config
                        .DealNull(rsTable.getString("password")).trim();
                objdt.Active = Config.DealNull(rsTable.getString("active"))
                        .trim();
                objdt.BeginTime = ParseTime(rsTable.getString("begintime"));
                objdt.Frequency = rsTable.getInt("frequency");
                objdt.SiteID = rsTable.getInt("siteid");
                objdt.Excluding = Config.DealNull(rsTable
                        .getString("excluding"));

                va.addElement(objdt);
            } while (rsTable.next());

            rsTable.close();
        }
        theDAL.close();

        return va;
    }

    /**
     * Conv is a raw SQL condition placed after WHERE, with the table aliased k; a blank condition
     * returns every task. Each backslash in Conv is doubled first, so a path literal inside it
     * keeps its backslashes.
     */
    public Vector Search(String Conv) throws Exception {
        comDAL theDAL = new comDAL();
        // A null Conv throws here, outside the try, so that exception reaches the caller.
        Conv = Conv.replace("\\", "\\\\");
        // The local strSql and rsTable shadow the fields. A call from AddFileToUpdate or
        // MarkFileToDelete therefore leaves this object's shared state unchanged.
        ResultSet rsTable;
        String strSql;
        Vector va = new Vector();
        try {
            strSql = "";
            Conv = Conv.trim();
            if (!Conv.equals("")) {
                strSql = "SELECT * FROM dep_task k WHERE " + Conv;
            } else {
                strSql = "SELECT * FROM dep_task";
            }

            rsTable = theDAL.DoSelect(strSql);

            if (rsTable != null) {
                do {
                    DeployTask objdt = new DeployTask();
                    objdt.ID = rsTable.getInt("id");
                    objdt.Directory = Config.DealNull(
                            rsTable.getString("directory")).trim();
                    objdt.Target = Config.DealNull(rsTable.getString("target"))
                            .trim();
                    objdt.Method = Config
                            .DealNull(rsTable.getString("method")).trim();
                    objdt.Server = Config
                            .DealNull(rsTable.getString("server")).trim();
                    objdt.Port = rsTable.getInt("port");
                    objdt.Username = Config.DealNull(
                            rsTable.getString("username")).trim();
                    objdt.Password = Config.DealNull(
                            rsTable.getString("password")).trim();
                    objdt.Active = Config.DealNull(rsTable.getString("active"))
                            .trim();
                    objdt.BeginTime = ParseTime(rsTable
                            .getString("begintime"));
                    objdt.Frequency = rsTable.getInt("frequency");
                    objdt.SiteID = rsTable.getInt("siteid");
                    objdt.Excluding = Config.DealNull(rsTable
                            .getString("excluding"));

                    va.addElement(objdt);
                } while (rsTable.next());

                rsTable.close();
            }
        } catch (Exception e) {
            // Any failure, whether in the query or while reading a row, returns the tasks gathered
            // so far instead of throwing.
            return va;
        } finally {
            // Runs on every path, including the early return in the catch.
            theDAL.close();
        }
        return va;
    }

    /**
     * Queues a create for one local file. It returns silently if an exclusion matches. Otherwise
     * it copies the file to the site cache, inserts one dep_execution row for this task and, for a
     * site with a Big5 twin, one row for each matching task of the twin.
     */
    public void AddFileToUpdate(String Source) throws Exception {
        String big5Source = Source;
        String sgTarget = "";

        SiteFolder objVFS = new SiteFolder();

        // An empty Excluding splits into one empty entry, which falls through to the exact-match
        // branch.
        String[] tmp = Excluding.split(";");
        String tmpdir = "";
        for (int i = 0; i < tmp.length; i++) {
            // Folder entry: its /siteN form is mapped to a local path by SiteFolder.URIMap, and
            // any source below that path is skipped.
            if (tmp[i].endsWith("/")) {
                tmpdir = objVFS.URIMap("/site" + SiteID + tmp[i]);

                if (Source.startsWith(tmpdir)) {
                    return;
                }
            } else {
                if (tmp[i].indexOf("*.") > -1) {
                    int pos = tmp[i].indexOf("*");
                    String tmphead = "";
                    String tmpfoot = "";
                    tmphead = tmp[i].substring(0, pos);
                    tmpfoot = tmp[i].substring(pos + 2);
                    tmphead = objVFS.URIMap("/site" + SiteID + tmphead);

                    if (Source.startsWith(tmphead) && Source.endsWith(tmpfoot)) {
                        return;
                    }
                } else {
                    // Any other entry names a single file, and the source must equal its mapped
                    // path exactly.
                    tmpdir = objVFS.URIMap("/site" + SiteID + tmp[i]);

                    if (Source.equals(tmpdir)) {
                        return;
                    }
                }
            }
        }

        String sTarget;

        // http targets are site-relative URLs. With SiteDirectory D:\sites and source
        // D:\sites\site3\news\a.html, stripping gives \site3\news\a.html, converting slashes gives
        // /site3/news/a.html, and removing /site3 leaves /news/a.html.
        if (Method.toLowerCase().equals("http")) {
            sTarget = Source.substring(Config.SiteDirectory.length());
            sTarget = sTarget.replaceAll("\\\\", "/");
            sTarget = sTarget.replaceAll("/site" + SiteID, "");
            // Adds the leading slash when SiteDirectory already ended with a separator.
            if (!sTarget.startsWith("/")) {
                sTarget = "/" + sTarget;
            }
        } else {
            // ftp and sftp get forward-slash paths under Target, while other methods are joined
            // with the local separator through AddFileName.
            if (Method.toLowerCase().equals("ftp")
                    || Method.toLowerCase().equals("sftp")) {
                sTarget = VAddFileName(Target, Source.substring(Directory
                        .length()).replaceAll("\\\\", "/"));
            } else {
                sTarget = AddFileName(Target, Source.substring(Directory
                        .length()));
            }
        }

        String SourceType = "file";
        String Operations = "create";

        Site objSite = new Site();
        objSite.Load(SiteID);

        // A Big5Site value of 1 marks a site with a traditional-Chinese twin. The cache path of
        // the converted copy becomes the source of the twin's rows.
        if (objSite.Big5Site == 1) {
            big5Source = CopyBig5Template(Source, objSite.Big5SiteID);
        }

        //外部发布
        String sqlSource = CopyTemplate(Source);

        // The queued source is the cache copy that CopyTemplate returns, not the original file, so
        // text files go out with their site paths already rewritten.
        sqlSource = sqlSource.replaceAll("'", "''");
        String sqlTarget = sTarget.replaceAll("'", "''");

        String sqlServer = Server.replaceAll("'", "''");
        String sqlUserName = Username.replaceAll("'", "''");
        String sqlPassword = Password.replaceAll("'", "''");

        // Every new row starts with status 1.
        int sqlStatus = 1;

        comIDManager objIDManager = new comIDManager();
        // Each dep_execution row needs its own id, so the Big5 loop below asks for a fresh one on
        // every pass.
        int deID = objIDManager.NewID("dep_execution");

        comDAL theDAL = new comDAL();

        // Backslashes are doubled after the quotes, as Save does for paths. For http, sqlTarget
        // holds only forward slashes by this point.
        sqlSource = sqlSource.replace("\\", "\\\\");
        sqlTarget = sqlTarget.replace("\\", "\\\\");

        // opertime is the current time; taskid ties the row back to this task and siteid to its
        // site.
        strSql = "INSERT INTO dep_execution (id,source,target,sourcetype,method,server,port,"
                +
                "username,password,operation,opertime,status,siteid,taskid) VALUES ("
                + deID
                + ",'"
                + sqlSource
                + "','"
                + sqlTarget
                + "','"
                + SourceType
                + "','"
                + Method
                + "','"
                + sqlServer
                + "',"
                +
                Port
                + ",'"
                + sqlUserName
                + "','"
                + sqlPassword
                + "','"
                +
                Operations
                + "',"
                + Config.GetFieldString(Config.Now())
                + ","
                + sqlStatus
                + "," + SiteID + "," + ID + ")";

        theDAL.execCommand(strSql);

        //添加简体到繁体的部署记录
        if (objSite.Big5Site == 1) {
            // Builds the twin path by replacing every siteID substring with the twin's folder
            // name. With twin 7, D:\sites\site3\a.html becomes D:\sites\site7\a.html.
            String big5sitedir = Source.replaceAll("site" + objSite.ID,
                    "site" + objSite.Big5SiteID);
            // Selects tasks of the twin site where that path is LIKE the directory column followed
            // by %, which is a prefix match when || concatenates strings. Search doubles the
            // backslashes in this condition.
            Vector rsDep = Search("'" + big5sitedir.replaceAll("'", "''")
                    + "' LIKE directory || '%' AND SiteID="
                    + objSite.Big5SiteID);
            for (int j = 0; j < rsDep.size(); j++) {
                DeployTask adep = (DeployTask) rsDep.get(j);

                String bigTarget = "";

                // For an http twin task, the target reuses this task's escaped site-relative URL.
                // Other methods join the part of the path below adep.Directory onto adep.Target.
                if (adep.Method.toLowerCase().equals("http")) {
                    bigTarget = sqlTarget;
                } else {
                    if (adep.Method.toLowerCase().equals("ftp")
                            || adep.Method.toLowerCase().equals("sftp")) {
                        bigTarget = VAddFileName(adep.Target, big5sitedir
                                .substring(adep.Directory.length()).replaceAll(
                                        "\\\\", "/"));
                        bigTarget = bigTarget.replaceAll("'", "''");
                    } else {
                        bigTarget = AddFileName(adep.Target, big5sitedir
                                .substring(adep.Directory.length()));
                        bigTarget = bigTarget.replaceAll("'", "''");
                    }
                }

                sqlServer = adep.Server.replaceAll("'", "''");
                sqlUserName = adep.Username.replaceAll("'", "''");
                sqlPassword = adep.Password.replaceAll("'", "''");

                deID = objIDManager.NewID("dep_execution");

                // Each twin row uses the twin task's method, server, port and credentials and
                // carries the twin's site id and task id. Its source is the Big5 cache copy.
                strSql = "INSERT INTO dep_execution (id,source,target,sourcetype,method,server,port,"
                        +
                        "username,password,operation,opertime,status,siteid,taskid) VALUES ("
                        + deID
                        + ",'"
                        + big5Source.replaceAll("'", "''")
                        + "','"
                        + bigTarget
                        + "','"
                        + SourceType
                        + "','"
                        + adep.Method
                        + "','"
                        + sqlServer
                        + "',"
                        +
                        adep.Port
                        + ",'"
                        + sqlUserName
                        + "','"
                        + sqlPassword
                        + "','"
                        +
                        Operations
                        + "',"
                        + Config.GetFieldString(Config.Now())
                        + ","
                        + sqlStatus
                        + ","
                        + objSite.Big5SiteID
                        + "," + adep.ID + ")";

                theDAL.execCommand(strSql);
            }
        }

        theDAL.close();

        objSite = null;
        objIDManager = null;
    }

    /**
     * Queues a delete using the same exclusion test and target path as AddFileToUpdate. Nothing is
     * copied, and the source column holds the original path.
     */
    public void MarkFileToDelete(String Source) throws Exception {
        String big5Source = Source;
        String sgTarget = "";

        Site objSite = new Site();
        objSite.Load(SiteID);

        SiteFolder objVFS = new SiteFolder();

        String[] tmp = Excluding.split(";");
        String tmpdir = "";
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].endsWith("/")) {
                tmpdir = objVFS.URIMap("/site" + SiteID + tmp[i]);

                if (Source.startsWith(tmpdir)) {
                    return;
                }
            } else {
                if (tmp[i].indexOf("*.") > -1) {
                    int pos = tmp[i].indexOf("*");
                    String tmphead = "";
                    String tmpfoot = "";
                    tmphead = tmp[i].substring(0, pos);
                    tmpfoot = tmp[i].substring(pos + 2);
                    tmphead = objVFS.URIMap("/site" + SiteID + tmphead);

                    if (Source.startsWith(tmphead) && Source.endsWith(tmpfoot)) {
                        return;
                    }
                } else {
                    tmpdir = objVFS.URIMap("/site" + SiteID + tmp[i]);

                    if (Source.equals(tmpdir)) {
                        return;
                    }
                }
            }
        }

        String sTarget;

        if (Method.toLowerCase().equals("http")) {
            sTarget = Source.substring(Config.SiteDirectory.length());
            sTarget = sTarget.replaceAll("\\\\", "/");
            sTarget = sTarget.replaceAll("/site" + SiteID, "");
            if (!sTarget.startsWith("/")) {
                sTarget = "/" + sTarget;
            }
        } else {
            if (Method.toLowerCase().equals("ftp")
                    || Method.toLowerCase().equals("sftp")) {
                sTarget = VAddFileName(Target, Source.substring(Directory
                        .length()).replaceAll("\\\\", "/"));
            } else {
                sTarget = AddFileName(Target, Source.substring(Directory
                        .length()));
            }
        }

        String SourceType = "file";
        String Operations = "delete";

        big5Source = Source;

        String sqlSource = Source.replaceAll("'", "''");
        String sqlTarget = sTarget.replaceAll("'", "''");

        String sqlServer = Server.replaceAll("'", "''");
        String sqlUserName = Username.replaceAll("'", "''");
        String sqlPassword = Password.replaceAll("'", "''");

        int sqlStatus = 1;

        comIDManager objIDManager = new comIDManager();
        int deID = objIDManager.NewID("dep_execution");

        comDAL theDAL = new comDAL();
        strSql = "INSERT INTO dep_execution (id,source,target,sourcetype,method,server,port,"
                +
                "username,password,operation,opertime,status,siteid,taskid) VALUES ("
                + deID
                + ",'"
                + sqlSource
                + "','"
                + sqlTarget
                + "','"
                + SourceType
                + "','"
                + Method
                + "','"
                + sqlServer
                + "',"
                +
                Port
                + ",'"
                + sqlUserName
                + "','"
                + sqlPassword
                + "','"
                +
                Operations
                + "',"
                + Config.GetFieldString(Config.Now())
                + ","
                + sqlStatus
                + "," + SiteID + "," + ID + ")";

        theDAL.execCommand(strSql);

        //添加删除内容到繁体的部署记录
        if (objSite.Big5Site == 1) {
            // Twin tasks are found as in AddFileToUpdate, and each twin row keeps sqlSource, the
            // original simplified-site path, as its source.
            String big5sitedir = Source.replaceAll("site" + objSite.ID,
                    "site" + objSite.Big5SiteID);
            Vector rsDep = Search("'" + big5sitedir.replaceAll("'", "''")
                    + "' LIKE directory || '%' AND SiteID="
                    + objSite.Big5SiteID);
            for (int j = 0; j < rsDep.size(); j++) {
                DeployTask adep = (DeployTask) rsDep.get(j);

                String bigTarget = "";

                if (adep.Method.toLowerCase().equals("http")) {
                    bigTarget = sqlTarget;
                } else {
                    if (adep.Method.toLowerCase().equals("ftp")
                            || adep.Method.toLowerCase().equals("sftp")) {
                        bigTarget = VAddFileName(adep.Target, big5sitedir
                                .substring(adep.Directory.length()).replaceAll(
                                        "\\\\", "/"));
                        bigTarget = bigTarget.replaceAll("'", "''");
                    } else {
                        bigTarget = AddFileName(adep.Target, big5sitedir
                                .substring(adep.Directory.length()));
                        bigTarget = bigTarget.replaceAll("'", "''");
                    }
                }

                sqlServer = adep.Server.replaceAll("'", "''");
                sqlUserName = adep.Username.replaceAll("'", "''");
                sqlPassword = adep.Password.replaceAll("'", "''");

                deID = objIDManager.NewID("dep_execution");

                strSql = "INSERT INTO dep_execution (id,source,target,sourcetype,method,server,port,"
                        +
                        "username,password,operation,opertime,status,siteid,taskid) VALUES ("
                        + deID
                        + ",'"
                        + sqlSource
                        + "','"
                        + bigTarget
                        + "','"
                        + SourceType
                        + "','"
                        + adep.Method
                        + "','"
                        + sqlServer
                        + "',"
                        +
                        adep.Port
                        + ",'"
                        + sqlUserName
                        + "','"
                        + sqlPassword
                        + "','"
                        +
                        Operations
                        + "',"
                        + Config.GetFieldString(Config.Now())
                        + ","
                        + sqlStatus
                        + ","
                        + objSite.Big5SiteID
                        + "," + adep.ID + ")";

                theDAL.execCommand(strSql);
            }
        }

        theDAL.close();

        objSite = null;
        objIDManager = null;
    }

    /**
     * Copies a site file to the same relative path under Config.SiteCache, creating parent folders
     * when absent, and returns the cache path.
     */
    private String CopyTemplate(String filepath) throws Exception {
        String SiteCache = Config.SiteCache;
        // Precondition: filepath starts with Config.SiteDirectory, because only that prefix's
        // length is used to cut it.
        String tarfile = filepath.substring(Config.SiteDirectory.length());
        tarfile = AddFileName(SiteCache, tarfile);

        File objf = new File(tarfile);
        File objp = new File(objf.getParent());

        if (!objp.exists()) {
            objp.mkdirs();
        }

        // Text files get their site paths rewritten; everything else is copied as is
        String extName = filepath.substring(filepath.lastIndexOf(".") + 1);
        // For a name without a dot, lastIndexOf returns -1, so extName becomes the whole path and
        // is compared like any other value.
        if (extName.equalsIgnoreCase("html") || extName.equalsIgnoreCase("htm")
                || extName.equalsIgnoreCase("shtml")
                || extName.equalsIgnoreCase("asp")
                || extName.equalsIgnoreCase("jsp")
                || extName.equalsIgnoreCase("php")
                || extName.equalsIgnoreCase("txt")
                || extName.equalsIgnoreCase("css")
                || extName.equalsIgnoreCase("js")
                || extName.equalsIgnoreCase("wml")
                || extName.equalsIgnoreCase("aspx")) {
            NtfsCopyFile2(filepath, tarfile);
        } else {
            NtfsCopyFile(filepath, tarfile);
        }

        return tarfile;
    }

    /**
     * Builds the twin's cache path by renaming the first siteN folder to site plus big5siteid.
     * With twin 7, site3/news/a.html is cached as site7/news/a.html. It then writes either a
     * Big5-converted text copy or a byte copy.
     */
    private String CopyBig5Template(String filepath, int big5siteid)
            throws Exception {
        String SiteCache = Config.SiteCache;
        String tarfile = filepath.substring(Config.SiteDirectory.length());
        tarfile = AddFileName(SiteCache, gFileName(tarfile, big5siteid));

        File objf = new File(tarfile);
        File objp = new File(objf.getParent());

        if (!objp.exists()) {
            objp.mkdirs();
        }

        // Text files are converted to Big5; everything else is copied as is
        String extName = filepath.substring(filepath.lastIndexOf(".") + 1);
        if (extName.equalsIgnoreCase("html") || extName.equalsIgnoreCase("htm")
                || extName.equalsIgnoreCase("shtml")
                || extName.equalsIgnoreCase("asp")
                || extName.equalsIgnoreCase("jsp")
                || extName.equalsIgnoreCase("php")
                || extName.equalsIgnoreCase("txt")
                || extName.equalsIgnoreCase("css")
                || extName.equalsIgnoreCase("js")
                || extName.equalsIgnoreCase("wml")
                || extName.equalsIgnoreCase("aspx")) {
            NtfsCopyFile3(filepath, tarfile);
        } else {
            NtfsCopyFile(filepath, tarfile);
        }

        return tarfile;
    }

    /**
     * Joins two local paths with exactly one separator, after turning / into File.separator in
     * part2 only. On Windows, C:\cache and /site3/a.html give C:\cache\site3\a.html. If either
     * part is empty, the result is plain concatenation.
     */
    private String AddFileName(String part1, String part2) throws Exception {
        part2 = part2.replace("/", File.separator);

        if (part1.equals("") || part2.equals("")) {
            return part1 + part2;
        }

        if (!part1.endsWith(File.separator) && !part2.startsWith(File.separator)) {
            return part1 + File.separator + part2;
        }

        // Both sides carry a separator, so one of them is dropped.
        if (part1.endsWith(File.separator) && part2.startsWith(File.separator)) {
            return part1 + part2.substring(1);
        }

        return part1 + part2;
    }

    /**
     * Returns the path where CopyTemplate puts fname in the cache, without copying anything. fname
     * must start with Config.SiteDirectory.
     */
    public String getCacheFname(String fname) throws Exception {
        String retv = fname;
        String SiteCache = Config.SiteCache;
        String tarfile = fname.substring(Config.SiteDirectory.length());
        retv = AddFileName(SiteCache, tarfile);

        return retv;
    }

    /**
     * Inserts a big5 folder after the first siteN folder. On Windows, site3\news\a.html turns into
     * site3/news/a.html, gains a leading slash, becomes /site3/big5/news/a.html, loses the slash
     * again and comes back as site3\big5\news\a.html.
     */
    private String gFileName(String part) throws Exception {
        // Backslashes are converted only when the path has no forward slash at all, so a mixed
        // path keeps its backslashes.
        if (part.indexOf("/") == -1) {
            part = part.replaceAll("\\\\", "/");
        }

        int flag = 0;

        if (!part.startsWith("/")) {
            part = "/" + part;
            // flag records the slash added here so that it is removed before returning.
            flag = 1;
        }

        String tmp = "";

        if (part.indexOf("/site") != -1) {
            String[] tmps = part.split("/");

            for (int i = 0; i < tmps.length; i++) {
                if (tmps[i].startsWith("site")) {
                    tmp = tmps[i];

                    break;
                }
            }

            // replaceAll treats tmp as a regex and changes every occurrence of that text, not only
            // the folder that was found.
            part = part.replaceAll(tmp, tmp + "/big5");
        }

        if (flag == 1) {
            part = part.substring(1);
        }

        String sp = java.io.File.separator;

        if (sp.equals("\\")) {
            part = part.replaceAll("/", "\\\\");
        }

        return part;
    }

    /**
     * Follows the same steps as the one-argument form, but the first siteN folder is replaced by
     * site plus big5siteid. On Windows, \site3\news\a.html with 7 gives /site7/news/a.html and
     * then \site7\news\a.html.
     */
    private String gFileName(String part, int big5siteid) throws Exception {
        if (part.indexOf("/") == -1) {
            part = part.replaceAll("\\\\", "/");
        }

        int flag = 0;

        if (!part.startsWith("/")) {
            part = "/" + part;
            flag = 1;
        }

        String tmp = "";

        if (part.indexOf("/site") != -1) {
            String[] tmps = part.split("/");

            for (int i = 0; i < tmps.length; i++) {
                if (tmps[i].startsWith("site")) {
                    tmp = tmps[i];

                    break;
                }
            }

            part = part.replaceAll(tmp, "site" + big5siteid);
        }

        if (flag == 1) {
            part = part.substring(1);
        }

        String sp = java.io.File.separator;

        if (sp.equals("\\")) {
            part = part.replaceAll("/", "\\\\");
        }

        return part;
    }

    /**
     * Slash-only join for remote paths, with no separator conversion. /www and news/a.html give
     * /www/news/a.html, and /www/ with /news/a.html gives the same result.
     */
    private String VAddFileName(String part1, String part2) throws Exception {
        if (part1.equals("") || part2.equals("")) {
            return part1 + part2;
        }

        if (!part1.endsWith("/") && !part2.startsWith("/")) {
            return part1 + "/" + part2;
        }

        if (part1.endsWith("/") && part2.startsWith("/")) {
            return part1 + part2.substring(1);
        }

        return part1 + part2;
    }

    /** 开始时间，未设置时为 null */
    private static Date ParseTime(String time) throws Exception {
        // A value not in the given pattern makes parse throw. Load and ListAll pass that exception
        // on, while Search turns it into a partial result.
        return Config.DealNull(time).equals("") ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
    }

    /**
     * The check is case-sensitive: only exactly Y counts as active, and y, N or an empty column
     * all read as inactive.
     */
    public boolean GetActive() {
        if (Active.equals("Y")) {
            return true;
        } else {
            return false;
        }
    }

    public void SetActive(boolean newval) {
        if (newval == true) {
            Active = "Y";
        } else {
            Active = "N";
        }
    }

    /**
     * Makes sure dep_scan holds a row for this task, creating one with a new id and only taskid
     * set; an existing row is left as it is. Calling this before Save or Load would record taskid
     * -1.
     */
    public void Scan() throws Exception {

        comDAL theDAL = new comDAL();
        //check db of dep_scan for a record if (no) create it
        comIDManager objIDManager = new comIDManager();
        strSql = "select * from dep_scan where taskid =" + ID;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            rsTable.close();
        } else {
            int sid = objIDManager.NewID("dep_scan");
            strSql = "INSERT INTO dep_scan (id,taskid) VALUES (" + sid + ","
                    + ID + ")";
            theDAL.execCommand(strSql);
        }
        theDAL.close();

    }

    /**
     * For every site, replaces /siteN/ with that site's SiteUrl ending in /. It then replaces the
     * backslash-escaped form \/siteN\/ with the same URL.
     */
    private String replaceSiteUrl(String Cont) throws Exception {
        String site = "";
        String siteUrl = "";
        String tmp = Cont;
        Site objSite = new Site();

        Vector allsite = objSite.ListAll();
        for (int i = 0; i < allsite.size(); i++) {
            Site newsite = (Site) allsite.get(i);
            site = "/site" + newsite.ID + "/";
            siteUrl = newsite.SiteUrl;

            if (!siteUrl.endsWith("/")) {
                siteUrl += "/";
            }
            tmp = tmp.replaceAll(site, siteUrl);

            // In regex form this matches the literal text \/siteN\/.
            site = "\\\\/site" + newsite.ID + "\\\\/";
            tmp = tmp.replaceAll(site, siteUrl);
        }
        return tmp;
    }

    /**
     * Works like replaceSiteUrl, but each /siteN/ path points at the URL of that site's Big5 twin.
     * The twin is loaded into one reused Site object for every listed site.
     */
    private String replaceSiteUrlBi5(String Cont) throws Exception {
        String site = "";
        String siteUrl = "";
        String tmp = Cont;
        Site objSite = new Site();
        Site big5site = new Site();

        Vector allsite = objSite.ListAll();
        for (int i = 0; i < allsite.size(); i++) {
            Site newsite = (Site) allsite.get(i);
            site = "/site" + newsite.ID + "/";
            big5site.Load(newsite.Big5SiteID);
            siteUrl = big5site.SiteUrl;

            if (!siteUrl.endsWith("/")) {
                siteUrl += "/";
            }
            tmp = tmp.replaceAll(site, siteUrl);

            site = "\\\\/site" + newsite.ID + "\\\\/";
            tmp = tmp.replaceAll(site, siteUrl);
        }
        return tmp;
    }

    /**
     * Makes a Big5 text copy. It reads in Config.Charset line by line, points site paths at Big5
     * URLs, converts each line with GB2Big5, decodes the bytes as BIG5 and writes UTF-8. Each line
     * is also printed to standard output before and after conversion.
     */
    public void NtfsCopyFile3(String srcFile, String tarFile) throws Exception {
        FileInputStream input = new FileInputStream(srcFile);

        FileOutputStream output = new FileOutputStream(tarFile);
        Writer out = new OutputStreamWriter(output, "UTF-8");

        StringBuffer Cont = new StringBuffer();
        BufferedReader rd = new BufferedReader(new InputStreamReader(input,
                Config.Charset));

        GB2Big5 pTmp = GB2Big5.getInstance();

        String sLine;
        String site = "";
        String siteUrl = "";

        while ((sLine = rd.readLine()) != null) {
            sLine = new String(sLine.getBytes());

            System.out.println("中间：" + sLine);
            // \r\n is appended before conversion, so every output line ends in CRLF whatever the
            // input used.
            sLine = replaceSiteUrlBi5(sLine) + "\r\n";
            out.write(new String(pTmp.gb2big5(sLine), "BIG5"));
            System.out.println("后：" + new String(pTmp.gb2big5(sLine), "BIG5"));
        }
        rd.close();

        out.flush();
        output.flush();

        output.close();
        input.close();
    }

    /**
     * Reads the whole text file into memory with CRLF line ends and rewrites each /siteN/ path and
     * its \/siteN\/ form to the site's URL. It writes the result back in Config.Charset. A SiteUrl
     * without a trailing slash gets one, so /site3/img/a.gif becomes that URL followed by
     * img/a.gif.
     */
    public void NtfsCopyFile2(String srcFile, String tarFile) throws Exception {
        FileInputStream input = new FileInputStream(srcFile);
        FileOutputStream output = new FileOutputStream(tarFile);
        StringBuffer Cont = new StringBuffer();
        BufferedReader rd = new BufferedReader(new InputStreamReader(input,
                Config.Charset));

        String sLine;
        String site = "";
        String siteUrl = "";

        while ((sLine = rd.readLine()) != null) {
            Cont.append(sLine + "\r\n");
        }
        rd.close();
        String tmp = Cont.toString();

        Site objSite = new Site();

        Vector allsite = objSite.ListAll();
        for (int i = 0; i < allsite.size(); i++) {
            Site newsite = (Site) allsite.get(i);
            site = "/site" + newsite.ID + "/";
            siteUrl = newsite.SiteUrl;

            if (!siteUrl.endsWith("/")) {
                siteUrl += "/";
            }

            tmp = tmp.replaceAll(site, siteUrl);

            site = "\\\\/site" + newsite.ID + "\\\\/";
            tmp = tmp.replaceAll(site, siteUrl);
        }

        // Reading and writing both use Config.Charset, so the file keeps the same encoding.
        output.write(tmp.getBytes(Config.Charset));
        output.flush();
        output.close();
        input.close();
    }

    /**
     * Makes a byte-for-byte copy in 5120-byte chunks, overwriting any existing target.
     */
    public void NtfsCopyFile(String srcFile, String tarFile) throws Exception {

        FileInputStream input = new FileInputStream(srcFile);
        FileOutputStream output = new FileOutputStream(tarFile);

        byte[] b = new byte[5120];

        int len;

        // Writes only len bytes, because the last read usually fills less than the whole buffer.
        while ((len = input.read(b)) != -1) {
            output.write(b, 0, len);
        }
        output.flush();

        output.close();
        input.close();
    }
}
