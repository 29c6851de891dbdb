/*
 * Copies rows from the cgbxinfo source table into CMS channel 107, turning each row into a Content
 * with extra fields and a body read from cgbxnr by the row's code, then saving and generating it.
 * Deal drives the whole run through one comDAL connection and logs the channel, a total count and
 * the outcome of each row. getContent and getDqmc open their own connections for per-row lookups.
 * The import stops after 10 successful saves, and main runs Deal once.
 */
package PribeVio.impdata;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;

import dbtools.db.comDAL;
import dbtools.tools.Config;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

/**
 * Title: 一些系统数据的导入
 */
public  class ccgpbx {
	  /**
	   * Shared with getContent and getDqmc, which overwrite strSql while Deal's loop is running;
	   * Deal does not read strSql again once the loop has started.
	   */
	  private  String strSql;
	  private  ResultSet rsTable;

	 public ccgpbx(){
		
	 }
	 
	 public void Deal() throws Exception {
		 //导入的类别名称
		 String tbtips = "采购标讯";
		 //原来的表名
		 String tbname = "cgbx";
		 //导入数据到SinoWCMS的栏目ID
		 int cmsid=107;
		  
		 int succ=0;
		   
		 comDAL theDAL=new comDAL();
	     
		 //设置表单各字段
		String title="";
		String keyword="";
		String author="";
		String zbbh="";
		String gglb="";
		String ggnr="";
		String bxqy="";
		String dqmc="";
		String cgr="";
		String kszb="";
		String jszb="";
		String dljg="";
		String content="";
		String publishdate = "";
		String uploadpath="";
		
		succ=0;
		Channel objChannel = new Channel();
		objChannel.Load(cmsid);
		// uploadpath is only written to the log.
		uploadpath="/site" + objChannel.SiteID+objChannel.UploadDir;
		System.out.println("导『"+tbtips+"』数据到CMS的频道："+objChannel.Name+"(ID:"+cmsid+")中：\r\n=========================");		
		// Selects only rows created after a fixed cutoff, newest first; the count query below
		// wraps this same SQL, so the logged total matches the rows the loop walks.
		strSql="select * from " + tbname + "info where createdate>to_date('2006-11-1 00:00:00', 'yyyy-mm-dd hh24:mi:ss') order by createdate desc";
		
	    rsTable=theDAL.DoSelect("select count(*) as rcont from (" + strSql + ") tmp");
		int rsum=0;
		if(rsTable!=null)
		{
			rsum=rsTable.getInt("rcont");
			rsTable.close();
		}
		System.out.println("从源库导入到 PribeVio，总共记录有" + rsum + "条，图片保存路径：" + uploadpath);			

				 
		rsTable=theDAL.DoSelect(strSql);
		
		if(rsTable!=null)
		{
			// Each pass handles the current row and advances at the bottom, so the row DoSelect
			// returns positioned is processed before next() is ever called.
			while(true)
			{
				title=Config.DealNull(rsTable.getString("bt"));
				keyword=Config.DealNull(rsTable.getString("gjz"));
	
				author=Config.DealNull(rsTable.getString("CREATOR"));
				if(author.equals("")) author="admin";

				publishdate=Config.GetDateString(rsTable.getTimestamp("CREATEDATE"));
				
				zbbh=Config.DealNull(rsTable.getString("zy"));
				
				gglb=Config.DealNull(rsTable.getString("zl"));
				ggnr=Config.DealNull(rsTable.getString("zlztb"));
				
				bxqy=Config.DealNull(rsTable.getString("bxlb"));
				// A bxlb of "0" is labelled 地方 and its area name is looked up in areatbl; any
				// other value is labelled 中央 with an empty area name.
				if(bxqy.equals("0"))
				{
					bxqy="地方";
					dqmc=getDqmc(rsTable.getString("areaid"));
				}else{
					bxqy="中央";
					dqmc="";
				}
				
				cgr=Config.DealNull(rsTable.getString("cgr"));
				dljg=Config.DealNull(rsTable.getString("wtdw"));
				// Reset for every row so that a null kszb or jszb date does not carry over the
				// previous row's value.
				kszb="";
				jszb="";
				if(rsTable.getDate("kszb")!=null){
					kszb=Config.GetDateString(rsTable.getDate("kszb"));
				}
				if(rsTable.getDate("jszb")!=null){
					jszb=Config.GetDateString(rsTable.getDate("jszb"));
				}				
				
				content=getContent(tbname,rsTable.getString("code"));
		
				System.out.println(bxqy);
				System.out.println(dljg);
				
			    if(cmsid>0){
					try{
						Content objContent = new Content();
						objContent.Status = 5;
						objContent.Author = author;						 
						objContent.columnid = cmsid;
						objContent.Title = title;
						objContent.Keyword=keyword;
						// The GetDateString output is parsed back with this pattern; a mismatch
						// throws into the catch below, which logs the row and skips it without
						// counting it.
						objContent.PublishDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
						objContent.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
						objContent.IsImageNews="N";
						objContent.PutInTopx="Y";
						objContent.PSN = 50;
						objContent.ObjectType = 1;
						
						//附加字段
						objContent.SetItem("zbbh",zbbh);
						objContent.SetItem("ggl",gglb);
						objContent.SetItem("ggnr",ggnr);
						objContent.SetItem("bxqy",bxqy);
						objContent.SetItem("dqmc",dqmc);
						objContent.SetItem("cgr",cgr);
						objContent.SetItem("dljg",dljg);
						objContent.SetItem("kszb",kszb);
						objContent.SetItem("jszb",jszb);
						
						//附加字段操作结束
						
						objContent.AddPage(-1,content);
						objContent.Save2();
					    objContent.Generate();
						System.out.println("文章 "+title+"已经写入SinoWCMS.ID="+objContent.ID);
						succ++;
					}
					catch (Exception e){
						System.out.println(e.getMessage());
						System.out.flush();
					}
			    }
				// Counts only successful saves, so failed rows do not use up the ten-row limit.
				if(succ>=10)break;  //演示，只导入10条
				if(!rsTable.next())break;
			}
			
			rsTable.close();
			
		}
		
		System.out.println("共成功导入了"+succ+"条记录。\r\n=========================");
			
		theDAL.close();
	 }
	 
 
	  /**
	   * Reads the content column of the matching <tbname>nr row line by line and ends each line
	   * with "\r\n", so "a\nb" comes back as "a\r\nb\r\n"; no row or a null column yields "".
	   */
	  private  String getContent(String tbname ,String code) throws Exception{
		    String Content="";
		    
	  		comDAL theDAL=new comDAL();
	  	    strSql="select * from " + tbname  + "nr where n1='" + code + "'";
	  	    ResultSet rs=theDAL.DoSelect(strSql);
	  	    if(rs!=null){
	  	    	if(rs.getCharacterStream("content")!=null)
		  		{
		  			Reader is=rs.getCharacterStream("content");
		    	    BufferedReader br=new BufferedReader(is);
		    	    StringBuffer strBuf = new StringBuffer();
		    	    String s=br.readLine();
		    	    while(s!=null){
		    	    	strBuf.append(s);
		    	    	strBuf.append("\r\n");
		    	    	s=br.readLine();
		    	    }
		    	    Content=strBuf.toString();
		    	    br.close();
		  		}
		  		else{
		  			Content="";
		  		}   
	  	      rs.close(); 
	  		}
	  		theDAL.close();      
	  		
	  		return Content;
	  }
	  
	  /**
	   * Returns AREANAME for the area id, or "" when DoSelect returns null.
	   */
	  private String getDqmc(String areaid)throws Exception{
		  String dqmc="";
		  comDAL theDAL=new comDAL();
		  strSql="select * from areatbl where areaid='" + areaid + "'";
	  	  ResultSet rs=theDAL.DoSelect(strSql);
	  	  if(rs!=null){
	  		dqmc=rs.getString("AREANAME");
	  		rs.close();
	  	  }
	  	  theDAL.close();
	  		
	  	  return dqmc;
	  }
	   
	  public static void main(String[] args) throws Exception {
	     ccgpbx objccgp=new ccgpbx();
	     objccgp.Deal();
	  }	  
}
