/*
 * Copies each content row of one column with status 5, ordered by usn, to another column by
 * loading it into Content and calling its CopyTo. main copies column 79 to column 4.
 */
package PribeVio;

import PribeVio.channel.Content;
import PribeVio.db.comDAL;

import java.sql.ResultSet;

public class copycontent {

	public static void CopyTo(int ocid,int ncid) throws Exception{
	  comDAL theDAL;
	  ResultSet rs;
	  String strSql="";
	  theDAL=new comDAL();
	  strSql="select * from cms_content where status=5 and columnid="+ocid+" order by usn";
	  rs=theDAL.DoSelect(strSql);
	  if (rs!=null){
	   // The do-while reads the cursor's current row before the first next() call, so the first
	   // row used is wherever DoSelect leaves the cursor.
	   do{
	    Content oldContent=new Content();
	    oldContent.Load(rs.getInt("id"));
	    oldContent.CopyTo(ncid);
	   }while(rs.next());
	   rs.close();
	  }
	  theDAL.close();	
	}
	
	public static void main(String[] args) {
		try{
          CopyTo(79,4); 
		  System.out.print("OK");		  
		}catch(Exception e){}
	}

}
