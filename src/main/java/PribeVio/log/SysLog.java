/*
 * Writes one row to the SYSLOG table for each Log call, using a new comDAL connection. logtype and
 * logcatalog are fixed at 1, and the time comes from Config.
 */
package PribeVio.log;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.PreparedStatement;

public class SysLog 
{
	public static void Log(String username,String source,String logdesc)
		throws Exception
	{
		comDAL theDAL=new comDAL();
		String strSql="insert into SYSLOG(logtype,logtime,source,logcatalog,username,description) " + 
		              " values(1,?,?,1,?,?)";
		try
		{
		  PreparedStatement ps=theDAL.getConnection().prepareStatement(strSql);  
		  // Strips single quotes from the formatted current time before binding it as the logtime
		  // parameter.
		  ps.setString(1,Config.GetFieldString(Config.Now()).replaceAll("'",""));
		  ps.setString(2,source);
		  ps.setString(3,username);
		  ps.setString(4,logdesc);
		  
		  ps.executeUpdate();
		  ps.close();
		  ps=null;
		}
		catch(Exception e)
		{
			// Insert failures are printed, not rethrown, so logging never interrupts the caller.
			e.printStackTrace();
		}
		// Runs after the try/catch, so the DAL is closed whether or not the insert succeeded.
		theDAL.close();
	}
}
