/*
 * Keeps the settings of one database spider, the connection details of a source database and the
 * mapping from its columns to target fields, and stores them in the DBSpider and DBSpiderField
 * tables through comDAL. Load fills the public fields and colField from one stored row. Save
 * writes them back as an insert or an update and then rewrites every field mapping, and Delete
 * removes both. The ListTable and ListField methods open their own JDBC connection to the source
 * database from the same fields and return table or column names as strings. Scan queues a run for
 * the execution engine, and the log methods read or empty spider_log.
 */
package PribeVio.spider;

import PribeVio.db.comDAL;
import PribeVio.deploy.DeployLog;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class DbSpider {
    /**
     * Scratch SQL text reused by each method that talks to the spider store; the ListTable and
     * ListField methods declare their own local strSql instead.
     */
    private String strSql;
    /**
     * Cursor from the most recent comDAL query; Load, Save, ListAll and ListAllLog each overwrite
     * it.
     */
    private ResultSet rsTable;

    /**
     * -1 marks a spider not yet saved: Save finds no row with this id and inserts with a freshly
     * issued ID.
     */
    public int ID = -1;
    public String dbVendor = "";			//数据库类型
    public String Host = "";					//host地址
    /**
     * -1 means unset; the MySQL, SQL Server and Oracle list methods replace it with 3306, 1433 or
     * 1521 and leave that value in this field, so a later Save stores it.
     */
    public int Port = -1;							//端口号
    public String DatabaseName = "";	//数据库名
    public String Username = "";			//用户名称
    public String Password = "";          //用户密码
    public String Pk = "";
    public String Tablename = "";
    public int targetchannel = 0;		//目标栏目
    public String targetchannelname = "";
    /**
     * Copied to and from the initstatus column; 2 is only the value of a newly built object.
     */
    public int InitStatus = 2;
    /**
     * Scan sets the stored status to 1 but does not change this field.
     */
    public int Status = 0;
    /**
     * Holds DbSpiderField items; it stays null until Load or ClearField runs, and Save writes no
     * mappings while it is null.
     */
    public Vector colField = null;              	//字段映射列表

    /**
     * Reads the spider with id pId into the public fields, then rebuilds colField from its
     * DBSpiderField rows; it returns true or throws when no spider row exists.
     */
    public boolean Load(int pId) throws Exception {
        //从数据库中读入一个爬虫信息
        comDAL theDAL = new comDAL();

        strSql = "SELECT * FROM DBSpider WHERE id = " + pId;
        rsTable = theDAL.DoSelect(strSql);
        // A null result means no matching row; the DAL is closed first so it is released before
        // the exception leaves.
        if (rsTable == null) {
            theDAL.close();
            throw new Exception("找不到指定的爬虫数据");
        }

        // Columns are read without calling next, so a non-null result from DoSelect is taken as
        // already positioned on its first row.
        ID = rsTable.getInt("id");
        dbVendor = Config.DealNull(rsTable.getString("dbVendor"));
        Host = Config.DealNull(rsTable.getString("Host"));
        Port = rsTable.getInt("Port");
        DatabaseName = Config.DealNull(rsTable.getString("DatabaseName"));
        Username = Config.DealNull(rsTable.getString("UserName"));
        Password = Config.DealNull(rsTable.getString("Password"));
        Pk = Config.DealNull(rsTable.getString("Pk"));
        Tablename = Config.DealNull(rsTable.getString("TableName"));
        targetchannel = rsTable.getInt("targetchannel");
        targetchannelname = Config.DealNull(rsTable.getString("targetchannelname"));
        InitStatus = rsTable.getInt("initstatus");
        Status = rsTable.getInt("status");

        //获取所有栏目字段信息
        colField = new Vector();
        // colField was replaced just before this query, so a spider with no mappings ends with an
        // empty list rather than null or the earlier list.
        rsTable = theDAL.DoSelect("SELECT * FROM DBSpiderField where spiderid=" + pId);
        if (rsTable != null) {
            // do/while reads the already positioned first row before advancing; a while(next())
            // loop here would skip that row.
            do {
                DbSpiderField itemField = new DbSpiderField();
                itemField.sourcefield = Config.DealNull(rsTable.getString("sourcefield"));
                itemField.TargetField = Config.DealNull(rsTable.getString("targetfield"));
                colField.addElement(itemField);
            } while (rsTable.next());
            rsTable.close();
        }

        theDAL.close();
        return true;
    }

    /**
     * Inserts the spider when no row with id ID exists, else updates it, then replaces all of its
     * field mappings; a newly issued ID is stored back into ID so later calls address the same
     * row.
     */
    public boolean Save() throws Exception {
        comDAL theDAL = new comDAL();

        strSql = "SELECT id FROM DBSpider WHERE id= " + ID;
        rsTable = theDAL.DoSelect(strSql);

        comIDManager objIDManager = new comIDManager();

        // Example: a new object with ID -1 finds no row, takes its ID from NewID("DBSpider") and
        // is inserted with it.
        if (rsTable == null) {
            ID = objIDManager.NewID("DBSpider");
            strSql = "INSERT INTO DBSpider (id,dbVendor,host,port,databaseName,username,password,pk,tablename,targetchannel,targetchannelname,initstatus,status)"
                    + " VALUES ("
                    + ID
                    + ","
                    + Config.GetFieldString(dbVendor)
                    + ","
                    + Config.GetFieldString(Host)
                    + ","
                    + Port
                    + ","
                    + Config.GetFieldString(DatabaseName)
                    + ","
                    + Config.GetFieldString(Username)
                    + ","
                    + Config.GetFieldString(Password)
                    + ","
                    + Config.GetFieldString(Pk)
                    + ","
                    + Config.GetFieldString(Tablename)
                    + ","
                    + targetchannel
                    + ","
                    + Config.GetFieldString(targetchannelname)
                    + ","
                    + InitStatus
                    + ","
                    + Status 
                    + ")";

        } else {
            //update
            strSql = "UPDATE DBSpider SET dbVendor="
                    + Config.GetFieldString(dbVendor)
                    + ",host="
                    + Config.GetFieldString(Host)
                    + ",port="
                    + Port
                    + ",databasename="
                    + Config.GetFieldString(DatabaseName)
                    + ",username="
                    + Config.GetFieldString(Username)
                    + ",password="
                    + Config.GetFieldString(Password)
                    + ",pk="
                    + Config.GetFieldString(Pk)
                    + ",tablename="
                    + Config.GetFieldString(Tablename)
                    + ",targetchannel="
                    + targetchannel
                    + ",targetchannelname="
                    + Config.GetFieldString(targetchannelname)
                    + ",InitStatus="
                    + InitStatus
                    + ",Status="
                    + Status
                    + " WHERE id=" + ID;
            // Only the update branch holds a cursor to close; on the insert branch rsTable is
            // null.
            rsTable.close();
        }
        theDAL.execCommand(strSql);

        //保存栏目字段列表
        //先从数据库中删除原有字段数据...
        strSql = "DELETE from DBSpiderField WHERE spiderid=" + ID;
        // The delete runs after both branches; for a fresh insert it matches nothing.
        theDAL.execCommand(strSql);
        //...再重新插入新的字段数据，实现了一个简单的更新方法
        int i = 0;
        // With colField null the loop is skipped, so stored mappings are deleted and none are
        // written back; each inserted mapping gets its own key from NewID("DBSpiderField").
        while (colField != null && i < colField.size()) {
            DbSpiderField itemField = (DbSpiderField) colField.get(i);
            strSql = "INSERT INTO DBSpiderField (id,spiderid,sourcefield,targetfield)"
                    + " VALUES ("
                    + objIDManager.NewID("DBSpiderField")
                    + ","
                    + ID
                    + ","
                    + Config.GetFieldString(itemField.sourcefield)
                    + ","
                    + Config.GetFieldString(itemField.TargetField)
                    + ")";
            theDAL.execCommand(strSql);
            i++;
        }
        theDAL.close();

        return true;
    }

    /**
     * Removes mapping rows before the spider row, keyed on pId rather than on the ID field; this
     * object's fields are left as they were.
     */
    public boolean Delete(int pId) throws Exception {
        //删除爬虫
        comDAL theDAL = new comDAL();
        //删除栏目字段
        strSql = "DELETE FROM DBSpiderField  WHERE spiderid=" + pId;
        theDAL.execCommand(strSql);
        //删除栏目本身
        strSql = "DELETE FROM DBSpider  WHERE id=" + pId;
        theDAL.execCommand(strSql);
        theDAL.close();

        return true;
    }

    /**
     * Returns one fully loaded DbSpider per stored id, each costing a Load with two further
     * queries.
     */
    public Vector ListAll() throws Exception {
        //列出所有爬虫
        comDAL theDAL = new comDAL();
        Vector retV = new Vector();

        strSql = "SELECT id FROM DBSpider";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null)
        {
            {
                do {
                    DbSpider ads = new DbSpider();
                    // Load runs on the new object and uses that object's own rsTable, so the
                    // cursor this loop walks is not overwritten.
                    ads.Load(rsTable.getInt("id"));
                    retV.addElement(ads);
                } while (rsTable.next());
            }
            rsTable.close();
        }

        theDAL.close();
        return retV;
    }

    //获取db2域中数据库中所有表
    public Vector ListTableDB2() throws Exception {
        // Any failure, such as a missing driver or a refused login, prints its message and becomes
        // a null return, so callers must check for null; ListFieldDB2 lets the same failures
        // propagate instead.
        try {

            java.sql.Connection con = null;
            String DRIVER = "";
            String URL = "";
            if (Host.equals("")) {
                URL = "jdbc:db2:" + DatabaseName;
                DRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";
            } else {
                URL = "jdbc:db2://" + Host + "/" + DatabaseName;
                DRIVER = "COM.ibm.db2.jdbc.net.DB2Driver";
            }
            String strSql = "SELECT sysibm.systables.name as TableName from sysibm.systables where sysibm.systables.creator=?";
            java.util.Properties sProps = new java.util.Properties();
            sProps.setProperty("user", Username);
            sProps.setProperty("password", Password);
            Class.forName(DRIVER);
            con = DriverManager.getConnection(URL, sProps);
            PreparedStatement stmt = con.prepareStatement(strSql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            // Only tables whose creator equals the upper-cased login name are listed.
            stmt.setString(1, Username.toUpperCase());

            ResultSet rs = stmt.executeQuery();
            Vector retV = new Vector();

            // A JDBC ResultSet starts before its first row, unlike the comDAL results above, so
            // next is called once before the do/while.
            if (rs.next()) {
                do {
                    // Read the client data from the ResultSet rs
                    String as = new String();
                    as = rs.getString("TableName");
                    retV.addElement(as);
                } while (rs.next());
            }
            rs.close();
            stmt.close();
            con.close();
            return retV;

        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }

    }

    //获取db2域中某个表的所有字段
    public Vector ListFieldDB2(String aTablename) throws Exception {
        // Builds the URL and driver by the same rules as ListTableDB2, but any failure propagates
        // to the caller.
        java.sql.Connection con = null;
        String DRIVER = "";
        String URL = "";
        if (Host.equals("")) {
            URL = "jdbc:db2:" + DatabaseName;
            DRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";
        } else {
            URL = "jdbc:db2://" + Host + "/" + DatabaseName;
            DRIVER = "COM.ibm.db2.jdbc.net.DB2Driver";
        }
        String strSql = "SELECT sysibm.syscolumns.name as FieldName from sysibm.syscolumns where tbname=?";
        java.util.Properties sProps = new java.util.Properties();
        sProps.setProperty("user", Username);
        sProps.setProperty("password", Password);
        Class.forName(DRIVER);
        con = DriverManager.getConnection(URL, sProps);
        PreparedStatement stmt = con.prepareStatement(strSql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        // Upper-casing lets the caller pass the table name in any case when the catalog holds it
        // in upper case.
        stmt.setString(1, aTablename.toUpperCase());

        ResultSet rs = stmt.executeQuery();
        Vector retV = new Vector();

        if (rs.next()) {
            do {
                // Read the client data from the ResultSet rs
                String as = new String();
                as = rs.getString("FieldName");
                retV.addElement(as);
            } while (rs.next());
        }
        rs.close();
        stmt.close();
        con.close();
        return retV;
    }

    //获取mysql数据库中所有表
    public Vector ListTableMySQL() throws Exception {
        // As in ListTableDB2, failures print their message and return null.
        try {

            java.sql.Connection con = null;
            String DRIVER = "";
            String URL = "";
            if (Port == -1) {
                Port = 3306;
            }
            URL = "jdbc:mysql://" + Host + ":" + Port + "/" + DatabaseName;
            DRIVER = "com.mysql.jdbc.Driver";
            // table_type != 'system view' drops the views of information_schema itself, and the
            // schema is bound to the configured database name.
            String strSql = "select Table_Name as TableName from information_schema.tables where table_type!='system view' and table_schema=?";
            java.util.Properties sProps = new java.util.Properties();
            sProps.setProperty("user", Username);
            sProps.setProperty("password", Password);
            Class.forName(DRIVER);
            con = DriverManager.getConnection(URL, sProps);
            PreparedStatement stmt = con.prepareStatement(strSql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            stmt.setString(1, DatabaseName);

            ResultSet rs = stmt.executeQuery();
            Vector retV = new Vector();

            if (rs.next()) {
                do {
                    // Read the client data from the ResultSet rs
                    String as = new String();
                    as = rs.getString("TableName");
                    retV.addElement(as);
                } while (rs.next());
            }
            rs.close();
            stmt.close();
            con.close();
            return retV;

        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }

    }

    //获取mysql数据库中某个表的所有字段
    public Vector ListFieldMySQL(String aTablename) throws Exception {
        // Uses the same URL and port rules as ListTableMySQL, but failures propagate here.
        java.sql.Connection con = null;
        String DRIVER = "";
        String URL = "";
        if (Port == -1) {
            Port = 3306;
        }
        URL = "jdbc:mysql://" + Host + ":" + Port + "/" + DatabaseName;
        DRIVER = "com.mysql.jdbc.Driver";
        // Only table_name is bound; the schema is not part of this filter.
        String strSql = "select column_name as FieldName from information_schema.columns where table_name=?";
        java.util.Properties sProps = new java.util.Properties();
        sProps.setProperty("user", Username);
        sProps.setProperty("password", Password);
        Class.forName(DRIVER);
        con = DriverManager.getConnection(URL, sProps);
        PreparedStatement stmt = con.prepareStatement(strSql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        stmt.setString(1, aTablename);

        ResultSet rs = stmt.executeQuery();
        Vector retV = new Vector();

        if (rs.next()) {
            do {
                // Read the client data from the ResultSet rs
                String as = new String();
                as = rs.getString("FieldName");
                retV.addElement(as);
            } while (rs.next());
        }
        rs.close();
        stmt.close();
        con.close();
        return retV;
    }

    //获取sqlserver数据库中所有表
    public Vector ListTableMSSQL() throws Exception {
        // Connects through the jTDS driver; failures propagate to the caller.
        java.sql.Connection con = null;
        String DRIVER = "";
        String URL = "";

        if (Port == -1) {
            Port = 1433;
        }
        DRIVER = "net.sourceforge.jtds.jdbc.Driver";
        URL = "jdbc:jtds:sqlserver://" + Host + ":" + Port + ";DatabaseName=" + DatabaseName;

        // xtype U and V select user tables and views, three system object names are excluded and
        // rows come back sorted by name; with nothing to bind, a plain Statement is used.
        String strSql = "SELECT name AS TableName From sysobjects WHERE (xtype = 'V' OR xtype = 'U') AND (name <> 'dtproperties') AND (name <> 'sysconstraints') AND (name <> 'syssegments') ORDER BY name";
        java.util.Properties sProps = new java.util.Properties();
        sProps.setProperty("user", Username);
        sProps.setProperty("password", Password);
        Class.forName(DRIVER);
        con = DriverManager.getConnection(URL, sProps);
        Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

        ResultSet rs = stmt.executeQuery(strSql);
        Vector retV = new Vector();

        if (rs.next()) {
            do {
                // Read the client data from the ResultSet rs
                String as = new String();
                as = rs.getString("TableName");
                retV.addElement(as);
            } while (rs.next());
        }
        rs.close();
        stmt.close();
        con.close();
        return retV;
    }

    //获取sqlserver数据库中某个表的所有字段
    public Vector ListFieldMSSQL(String aTablename) throws Exception {
        java.sql.Connection con = null;
        String DRIVER = "";
        String URL = "";
        if (Port == -1) {
            Port = 1433;
        }
        DRIVER = "net.sourceforge.jtds.jdbc.Driver";
        URL = "jdbc:jtds:sqlserver://" + Host + ":" + Port + ";DatabaseName=" + DatabaseName;

        // Only objects with xtype u are joined, so a view name listed by ListTableMSSQL yields no
        // columns; rows are sorted by column name.
        String strSql = "SELECT syscolumns.name AS FieldName FROM sysobjects INNER JOIN syscolumns ON sysobjects.id = syscolumns.id WHERE (sysobjects.xtype = 'u') AND (sysobjects.name = ?"
                + ")" + " ORDER BY syscolumns.name";
        java.util.Properties sProps = new java.util.Properties();
        sProps.setProperty("user", Username);
        sProps.setProperty("password", Password);
        Class.forName(DRIVER);
        con = DriverManager.getConnection(URL, sProps);
        PreparedStatement stmt = con.prepareStatement(strSql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        stmt.setString(1, aTablename);

        ResultSet rs = stmt.executeQuery();
        Vector retV = new Vector();

        if (rs.next()) {
            do {
                // Read the client data from the ResultSet rs
                String as = new String();
                as = rs.getString("FieldName");
                retV.addElement(as);
            } while (rs.next());
        }
        rs.close();
        stmt.close();
        con.close();
        return retV;
    }

    //获取oracle数据库中所有表
    public Vector ListTableOracle() throws Exception {
        // Oracle listing via the thin driver; failures propagate to the caller.
        java.sql.Connection con = null;
        String DRIVER = "";
        String URL = "";

        if (Port == -1) {
            Port = 1521;            //oracle默认端口为1521。
        }
        // DatabaseName is used as the SID, e.g. Host db1, Port -1 and DatabaseName ORCL give
        // jdbc:oracle:thin:@db1:1521:ORCL.
        URL = "jdbc:oracle:thin:@" + Host + ":" + Port + ":" + DatabaseName;
        DRIVER = "oracle.jdbc.driver.OracleDriver";

        // user_tables holds only tables owned by the login user, so views and tables of other
        // schemas are absent.
        String strSql = "select table_name as TableName from user_tables";
        java.util.Properties sProps = new java.util.Properties();
        sProps.setProperty("user", Username);
        sProps.setProperty("password", Password);
        Class.forName(DRIVER);
        con = DriverManager.getConnection(URL, sProps);
        Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

        ResultSet rs = stmt.executeQuery(strSql);
        Vector retV = new Vector();

        if (rs.next()) {
            do {
                // Read the client data from the ResultSet rs
                String as = new String();
                as = rs.getString("TableName");
                retV.addElement(as);
            } while (rs.next());
        }
        rs.close();
        stmt.close();
        con.close();
        return retV;
    }

    //获取oracle数据库中某个表的所有字段
    public Vector ListFieldOracle(String aTablename) throws Exception {
        java.sql.Connection con = null;
        String DRIVER = "";
        String URL = "";
        if (Port == -1) {
            Port = 1521;
        }
        URL = "jdbc:oracle:thin:@" + Host + ":" + Port + ":" + DatabaseName;
        DRIVER = "oracle.jdbc.driver.OracleDriver";

        String strSql = "select column_name as FieldName from user_tab_columns WHERE table_name=?";
        java.util.Properties sProps = new java.util.Properties();
        sProps.setProperty("user", Username);
        sProps.setProperty("password", Password);
        Class.forName(DRIVER);
        con = DriverManager.getConnection(URL, sProps);
        PreparedStatement stmt = con.prepareStatement(strSql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);
        // The name is bound as given, not upper-cased as in ListFieldDB2, so it must match the
        // case stored in user_tab_columns.
        stmt.setString(1, aTablename);

        ResultSet rs = stmt.executeQuery();
        Vector retV = new Vector();

        if (rs.next()) {
            do {
                // Read the client data from the ResultSet rs
                String as = new String();
                as = rs.getString("FieldName");
                retV.addElement(as);
            } while (rs.next());
        }
        rs.close();
        stmt.close();
        con.close();
        return retV;
    }

    /**
     * Works from the ID field, so Load or Save must have set it first; both writes go only to the
     * database and leave this object's Status unchanged.
     */
    public void Scan() throws Exception {
        //修改该条目的标识以通知执行引擎进行扫描
        comDAL theDAL = new comDAL();
        //使用该方法能自动生成新的ID
        comIDManager objIDManager = new comIDManager();
        int sid = objIDManager.NewID("DBSpiderExecution");
        //往爬虫执行表中插入一条数据，表明有未完成的爬虫获取任务
        strSql = "INSERT INTO DBSpiderExecution (id,spiderid) VALUES (" + sid + "," + ID + ")";
        theDAL.execCommand(strSql);
        //更改爬虫状态：正在执行
        theDAL.execCommand("update dbspider set status=1 where id=" + ID);
        theDAL.close();
    }

    public Vector ListAllLog() throws Exception {
        //列出最近的200条爬虫日志
        comDAL theDAL = new comDAL();
        Vector retV = new Vector();
        // The inner query sorts every log row newest first and the outer LIMIT 0,200 keeps the
        // first 200 of them.
        strSql = "select * from (SELECT * FROM spider_log ORDER BY edate DESC) k limit 0,200";
        rsTable = theDAL.DoSelect(strSql);
        // A null result means an empty log and gives an empty Vector.
        if (rsTable != null)
        {
            {
                do {
                    DeployLog adl = new DeployLog();
                    adl.ID = rsTable.getInt("id");
                    adl.Edesc = Config.DealNull(rsTable.getString("edesc"));
                    // edate is read as text and parsed with this pattern; a value in another
                    // format makes parse throw and ends the whole listing.
                    adl.Edate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("edate"));
                    retV.addElement(adl);
                } while (rsTable.next());
            }
        }
        theDAL.close();
        return retV;
    }

    /**
     * Deletes every row of spider_log; no filter is applied.
     */
    public void ClearLog() throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "DELETE FROM spider_log";
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    /**
     * Replaces the list with an empty one, so a following Save deletes all stored mappings of this
     * spider and inserts none.
     */
    public void ClearField() {
        colField = new Vector();
    }
}
