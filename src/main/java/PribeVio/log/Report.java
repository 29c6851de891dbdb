/*
 * Report generation stub whose only method returns an empty Vector regardless of its arguments.
 */
package PribeVio.log;

import java.sql.ResultSet;
import java.util.Vector;

public class Report
{ 
	private ResultSet rsTable;
	private String strSql;
	
	public Vector UserReport(String dateop,String cids)
		throws Exception
	{
		// Nothing is ever added to the Vector, and rsTable is never assigned.
		Vector vp=new Vector();
		strSql="";
		return vp;
	}
}
