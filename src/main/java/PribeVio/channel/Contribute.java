/*
 * Loads and updates rows of the contributelib table. Load copies one row, chosen by id, into the
 * public fields, and Item re-reads a single column for the loaded ID. addToCMS and getIDbyCMSID
 * keep and search the comma-delimited cmsids list that links a row to content IDs. getTrueName
 * reads visituser to turn a user name into a display name. Each method opens its own comDAL and
 * closes it before returning.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.ResultSet;

public class Contribute {
	/**
	 * Stays -1 until Load sets it; Item queries by this value.
	 */
	public int	   ID=-1;
	public String  Title="";
	public String  UserName="";
	public String  Content="";
	public String  SubmitDate="";
	public int	   DocType=-1;
	public String  Author="";
	public String  ChannelName="";
	public String  FWZH="";		//文号
	public String  FWJG="";
	public String  ZBBH="";
	public String  ZBLX="";
	public String  BXLB="";
	public int	   OperType=-1;
	public String  CmsIDS="";

	public void Load(int cid) throws Exception{
		comDAL theDAL = new comDAL();
		String strSql = "select * from contributelib where id="+cid;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		// A null result means no row matched cid; a non-null result is read without calling
		// next(), so it is treated as already on its row.
		if (rsTable==null){
			theDAL.close();
			throw new Exception("找不到指定的稿件");
		}

// 反正 Java 的读取 Clob 字段比较别扭
		if (rsTable.getCharacterStream("content")!=null){
			// The stream is read line by line and every line is appended with \r\n, so line
			// endings become \r\n and the last line also gets one; a NULL column leaves Content
			// empty.
			Reader is = rsTable.getCharacterStream("content");
			BufferedReader br = new BufferedReader(is);
			StringBuffer strBuf = new StringBuffer();
			String s = br.readLine();
			while (s!=null){
				strBuf.append(s);
				strBuf.append("\r\n");
				s=br.readLine();
			}
			this.Content=strBuf.toString();
			br.close();
		}else
			this.Content="";
		
		this.ID   = rsTable.getInt("id");
	    this.Title= Config.DealNull(rsTable.getString("title"));
	    this.UserName= Config.DealNull(rsTable.getString("username"));
	    this.Author= Config.DealNull(rsTable.getString("author"));
	    this.ChannelName= Config.DealNull(rsTable.getString("channelname"));
	    this.DocType=rsTable.getInt("doctype");
	    this.SubmitDate = Config.DealNull(rsTable.getString("submitdate"));
	    this.FWZH=Config.DealNull(rsTable.getString("fwzh"));
	    this.FWJG=Config.DealNull(rsTable.getString("fwjg"));
	    this.ZBBH=Config.DealNull(rsTable.getString("zbbh"));
	    this.ZBLX=Config.DealNull(rsTable.getString("zblx"));
	    this.BXLB=Config.DealNull(rsTable.getString("bxlb"));
	    this.OperType=rsTable.getInt("opertype");
	    this.CmsIDS=Config.DealNull(rsTable.getString("cmsIDS"));
	    
		rsTable.close();
		theDAL.close();
	}	

	public String Item(String fieldName) throws Exception{
		String retV="";
		comDAL theDAL = new comDAL();
		String strSql = "select * from contributelib where id="+this.ID;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		try{
			if (rsTable!=null){
				// A column name not in the table makes getString throw; the catch closes the DAL
				// and returns an empty string instead.
				retV = Config.DealNull(rsTable.getString(fieldName));
				rsTable.close();
			}
			theDAL.close();
		}catch(Exception e){
			theDAL.close();
			retV="";
		}
		return retV;
	} 
	
	public void addToCMS(int cid,int contentid) throws Exception{
		String ids="";
		comDAL theDAL = new comDAL();
		String strSql = "select cmsids from contributelib where id="+cid;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null){
			ids = Config.DealNull(rsTable.getString("cmsids"));
			rsTable.close();
		}
		
		// The list starts with -1 and every ID is followed by a comma: empty gives "-1,15,", then
		// adding 22 gives "-1,15,22,". Wrapping both sides in commas means 5 is not found inside
		// 15.
		if (!ids.equals("")){
			if ((","+ids+",").indexOf(","+contentid+",")==-1){
				ids+=contentid+",";
			}
		}else{
			ids = "-1,"+contentid+",";
		}
		
		strSql = "update contributelib set cmsids="+Config.GetFieldString(ids)+" where id="+cid;
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	public int getIDbyCMSID(int contentid)throws Exception{
		comDAL theDAL = new comDAL();
		int cid=-1;
		// The leading -1 puts a comma before the first real ID, so this pattern matches any listed
		// ID; only the first row's id is returned, or -1 when none match.
		String strSql = "select id from contributelib where cmsids like '%,"+contentid+",%'";
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable !=null){
			cid = rsTable.getInt("id");
			rsTable.close();
		}
		theDAL.close();
		return cid;
	}
	public String getTrueName(String uname)throws Exception{
		String retV="";
		comDAL theDAL = new comDAL();
		String strSql = "select truename from visituser where username="+Config.GetFieldString(uname);
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null){
			retV=Config.DealNull(rsTable.getString("truename"));
			rsTable.close();
		}
		theDAL.close();
		// Falls back to the given user name when no visituser row exists or its truename is empty.
		if (retV.equals("")) retV=uname;
		return retV;
	}	
}
