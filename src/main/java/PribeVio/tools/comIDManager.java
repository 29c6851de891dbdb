/*
 * Hands out the next integer key for a table. Two content tables take values from database
 * sequences through a stored procedure; any other table uses a counter row in IDMANAGER, which is
 * created on first use and incremented afterwards. Lookups run under a lock on the class object,
 * which serializes callers within one JVM.
 */
package PribeVio.tools;

import PribeVio.db.comDAL;

import java.sql.ResultSet;

public class comIDManager {

	/**
	 * 生成数据库中指定表的自增序号,实现主键自增
	 * @param tablename 表名称
	 * @return int 将要增加的下一个id
	 * @throws Exception
	 */
	public int NewID(String tablename) throws Exception
	{
		//返回序列号变量
		int iNextid;    
		//sql得到下一个序列号的语句
		String strSql="";   
		ResultSet rsTable=null;
		//访问数据库对象
		comDAL theDAL=new comDAL();
		//防止两人以上的同时访问造成序列号的混乱
		synchronized (comIDManager.class) 
		{
			// The table name is matched without regard to case, and these two tables read the
			// sequence value from the "cid" column.
			if(tablename.equalsIgnoreCase("cms_content"))
		    {
		        strSql="call getOracleSeq('SEQ_CMS_CONTENT');";
		        rsTable=theDAL.DoSelect(strSql);
		        if (rsTable!=null)
		        {
		        	iNextid=rsTable.getInt("cid");
		        	rsTable.close();//释放游标
		        }
		        else
				{
					iNextid=1;
		        }
		    }
			else if(tablename.equalsIgnoreCase("cms_pages"))
		    {
		        strSql="call getOracleSeq('SEQ_CMS_PAGES');";
		        rsTable=theDAL.DoSelect(strSql);
		        if (rsTable!=null)
		        {
		        	iNextid=rsTable.getInt("cid");
		        	rsTable. close();//释放游标
		        }
		        else
				{
					iNextid=1;
		        }
		    }
			else
			{
				//转义单引号,防止SQL注入
				String safeName=tablename.replace("'", "''");
				// Single quotes in the name are doubled before it is put in the SQL, e.g. O'Brien
				// becomes O''Brien.
				strSql="SELECT * FROM IDMANAGER WHERE tablename='"+safeName+"'";
		        rsTable=theDAL.DoSelect(strSql);
			    // A null result counts as no row: this call returns 1 and stores 2, so the next
			    // call returns 2 and advances the counter to 3.
			    if (rsTable==null)
			    {
			        //新增加表的第一个ID
			    	iNextid=1; 
			    	//加入预留字段的取值
			    	theDAL.execCommand("INSERT INTO IDMANAGER(id,tablename) VALUES (2,'"+safeName+"')");
			    }
			    else 
			    {
			    	//获取下一个id
			    	iNextid=(int)rsTable.getLong("ID");  
			    	//更新ＩＤ
					theDAL.execCommand("UPDATE IDManager set id=id+1 WHERE tablename='"+safeName+"'");
					rsTable.close();//释放游标
			    }
		    }
		    //END 防止两人以上的同时访问造成主键冲突的混乱
		}
		theDAL.close();//关闭数据库连接
		theDAL=null;
		//返回序列号
		return  iNextid;
	}
}
