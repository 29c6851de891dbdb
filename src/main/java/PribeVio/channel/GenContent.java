/*
 * Command-line entry that takes one column ID, loads each content row of that column into a reused
 * Content object, newest publishdate first, and prints what Generate returns; errors print only
 * their message.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;

import java.sql.ResultSet;

/**
 *针对指定频道生成所有内容页面。
 */
class GenContent
{
	public static void main(String[] args)
	{
		if (args.length != 1)
		{
			System.err.println( "Usage: GenContent.generate columnid" );
			return;
		}
		String columnid = args[0];
		try {
			generate(Integer.parseInt(columnid));
			
		} catch(Exception e) { 
			System.out.print(e.getMessage());
		}
	}
	
	private static void generate(int pid)throws Exception{
		comDAL theDAL = new comDAL();
		Content objContent = new Content();
		ResultSet rsid = theDAL.DoSelect("select id from cms_content where columnid="+pid+" order by publishdate desc");
		// The first row is read before next(), so a non-null result is already positioned on it.
		if (rsid!=null){
			do {
				objContent.Load(rsid.getInt("id"));
				System.out.println(objContent.Generate());	
			}while (rsid.next());			
			rsid.close();		
		}
		theDAL.close();
	}
}
