/*
 * Copies one stored content record into a table of an external database described by a deploy
 * task. LoadTask reads the task by id, builds a JDBC URL and driver class for the task's database
 * type, and keeps an open connection and statement in fields. It must run before getFieldType or
 * DBInsert, and close releases both. DBInsert maps each task field's source to a target column,
 * formats each value by that column's type as found by getFieldType, and runs one INSERT. For some
 * database types it then writes the page body with a separate parameterized UPDATE.
 */
package PribeVio.spider;

import PribeVio.channel.Content;
import PribeVio.channel.Page;
import PribeVio.deploy.DbDeployTask;
import PribeVio.deploy.DbDeployTaskField;
import PribeVio.tdl.Document;
import PribeVio.tools.Config;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

public class DBOper {

  /**
   * Task id set by LoadTask; DBInsert reloads the task through it, so -1 means no task has been
   * loaded.
   */
  private int id=-1;
  private String strSql;
  private ResultSet rsTable;
  private Connection conn = null;
 
  private String DRIVER = "";
  
  private String URL = "";
  
  private String DBType = "";
  
  private String Host = "";
  
  private String DBName = "";
  
  private String TbName = "";
  
  private Statement stmt = null;
  
  public void LoadTask(int tid) throws Exception
  {
  	DbDeployTask objTask = new DbDeployTask();
    objTask.Load(tid);

    id = tid;
    DBType = objTask.dbType;
    Host = objTask.Hostname;
    DBName = objTask.dbName;
    TbName = objTask.Tablename;
    
    // Each type fixes a default port in the URL; an unmatched type leaves DRIVER empty, so
    // Class.forName("") throws below.
    if (DBType.equalsIgnoreCase("MSSQL"))
    {
        URL = "jdbc:microsoft:sqlserver://" + Host + ":1433;DatabaseName=" + DBName;
        DRIVER = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
    }
    else if (DBType.equalsIgnoreCase("Oracle"))
    {
	    URL = "jdbc:oracle:thin:@" + Host + ":1521:" + DBName;
	    DRIVER = "oracle.jdbc.driver.OracleDriver";
    }
    else if (DBType.equalsIgnoreCase("MySql"))
    {
    	URL = "jdbc:mysql://" + Host +":3306/" + DBName;
	    DRIVER = "com.mysql.jdbc.Driver";
    }
    else if (DBType.equalsIgnoreCase("DB2"))
    {
    	// With no host the local driver and a name-only URL are used; otherwise the network driver
    	// with the host.
    	if (Host.equals(""))
    	{
    	    URL = "jdbc:db2:" + DBName;
	        DRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";
    	}
    	else
    	{
    	    URL = "jdbc:db2://" + Host + "/" + DBName;
	        DRIVER = "COM.ibm.db2.jdbc.net.DB2Driver";
        }       
    }
    
    Properties sProps = new Properties();
    sProps.setProperty("user", objTask.Username);
	sProps.setProperty("password",objTask.Password);
  
    // Loading the class registers the driver with DriverManager before the connection is
    // requested.
    Class.forName(DRIVER);
    conn = DriverManager.getConnection(URL,sProps);
    // This one scroll-insensitive, read-only statement serves both getFieldType's queries and
    // DBInsert's INSERT.
    stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
  }
  
  public String getFieldType(String FieldName)
  	throws Exception
  {
  	String retV = null;
  	
	// A full select is run only to read column metadata; names match case-insensitively, the first
	// match wins, and an unknown column returns null.
	rsTable = stmt.executeQuery("select * from " + TbName);
	ResultSetMetaData rsmd = rsTable.getMetaData();
	
	for (int i=1;i<=rsmd.getColumnCount();i++)
	{
		if (rsmd.getColumnName(i).equalsIgnoreCase(FieldName))
		{
			retV = rsmd.getColumnTypeName(i);
			break;
		}		
	}
	
	rsmd = null;
	if (rsTable != null) rsTable.close();
	return retV;
  }
  
  public void DBInsert(int ContentID)
  	throws Exception
  {
  	Content objContent = new Content();
  	objContent.Load(ContentID);
  	
  	Document objFields = objContent.Fields();
  	
	String fieldList = "";
	String valueList = "";
	boolean haveContent = false;
	boolean haveIDField = false;
	String strBody="";
	String targetContentField = "";
	String targetIDField="";
	
  	Vector aPage = null;
  	
	DbDeployTask objTask = new DbDeployTask();
	objTask.Load(id);
	
	Vector rsFields = objTask.ListField();
    for (int i=0;i<rsFields.size();i++)
    	if (((DbDeployTaskField)rsFields.get(i)).SourceField.equalsIgnoreCase("id")) haveIDField = true;
    for (int i=0;i<rsFields.size();i++)
    {
		DbDeployTaskField objTaskField = (DbDeployTaskField)rsFields.get(i);
		String sourceField = objTaskField.SourceField;
		String targetField = objTaskField.TargetField;
		
		// fieldList and valueList grow in step so column i pairs with value i; a comma follows
		// every entry except the last.
		fieldList += targetField;
		
		if (sourceField.equalsIgnoreCase("id"))
		{
			haveIDField = true;
			targetIDField = targetField;
			
			valueList += Config.GetFieldString2(getFieldType(targetField),objContent.ID + "",DBType);
		}
		else if (sourceField.equalsIgnoreCase("COLUMNID"))
		{
			valueList += Config.GetFieldString2(getFieldType(targetField),objContent.columnid + "",DBType);
		}
		else if (sourceField.equalsIgnoreCase("STATUS"))
		{
			valueList += Config.GetFieldString2(getFieldType(targetField),objContent.Status + "",DBType);
		}
		else if (sourceField.equalsIgnoreCase("CONTENT"))
		{
			haveContent = true; 
			targetContentField = targetField;
			
			aPage = objContent.Pages();
	    	// Pages are joined in list order with no separator; strBody also feeds the later
	    	// UPDATE.
	    	for (int j=0;j<aPage.size();j++)
	    	{
	    		Page np = (Page)aPage.get(j);
	    		strBody += np.Content;
	    	}	    	
	    	// Other databases with an id field get an empty value here; the body is written afterwards as a character stream
	    	if (DBType.equalsIgnoreCase("MSSQL") || DBType.equalsIgnoreCase("MySQL") || !haveIDField)
	    	   valueList += Config.GetFieldString2("varchar",strBody,DBType);
	        else
		       valueList += Config.GetFieldString2(getFieldType(targetField),"",DBType);
		}
		else
		{
			// Any other source name is looked up among the content's own named fields.
			valueList += Config.GetFieldString2(getFieldType(targetField),objFields.Item(sourceField),DBType);
		}
		
		if (i<rsFields.size()-1)
		{
			fieldList += ",";
			valueList += ",";
		}
    }
  
	// Each value sits in the SQL text already formatted by Config.GetFieldString2 for its column
	// type and database type.
	strSql = "Insert into " + TbName + "(" + fieldList + ") values (" + valueList + ")";
	stmt.executeUpdate(strSql);
	
	// True exactly when the INSERT wrote an empty value for the content column, so the body is
	// filled in here.
	if (haveContent && haveIDField && (!DBType.equalsIgnoreCase("MSSQL")) && (!DBType.equalsIgnoreCase("MySQL")))
	{
		
		StringReader reader = new StringReader(strBody);  

  		strSql = "Update " + TbName + " set " + targetContentField + "=? where "+ targetIDField +"=?";
  		PreparedStatement pstmt = stmt.getConnection().prepareStatement(strSql);
  		
  		pstmt.setCharacterStream(1,reader, strBody.length());
  		// The row is matched on the id target column using the ContentID argument bound as an int.
  		pstmt.setInt(2,ContentID);
		pstmt.executeUpdate();
		  		
		reader.close();
  		
		try
		{			
            pstmt.executeUpdate();
		}
		catch(Exception e)
		{
			// a failure of the repeated update is ignored
		}
		finally
		{
			pstmt.close();
			reader.close();
		}			
	}
  }
  
  public void close()
  	throws Exception
  {
	// The fields are nulled afterwards, so calling close or DBInsert again throws until LoadTask
	// runs once more.
	stmt.close();
	conn.close();	

	stmt = null;
	conn = null;  	
  }
  
  /**
   * Runs one task load and one insert with fixed ids, printing any exception's stack trace.
   */
  public static void main(String[] args) {
  	DBOper objOper = new DBOper();
  	
    try
    {
	    objOper.LoadTask(1);
	    objOper.DBInsert(277);
    }
    catch (Exception e){
    	e.printStackTrace();
    }	  	
  }
}
