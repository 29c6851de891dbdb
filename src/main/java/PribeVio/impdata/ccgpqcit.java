/*
 * Imports car and computer articles from auto_it_info and auto_it_nr into CMS channels, selecting
 * source rows whose lb equals a category name. For each index i, the name tbtips[i] is paired with
 * channel cmsid[i]. Deal loads that channel, logs a count, and reads the rows oldest first. For
 * each row it builds a Content that also carries the source and summary fields, then saves and
 * generates it. getContent loads each body and reuses the shared strSql field once Deal's own row
 * query is already open.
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

public class ccgpqcit {
	private String strSql;
	/**
	 * Reused for the count query and then the article rows of the current category.
	 */
	private ResultSet rsTable;
	
	public void Deal() throws Exception{
		
		String[] tbtips = {
				 "近期头条"					
				,"购车"						
				,"车市"						
				,"热点"						
				,"行业"						
				,"购车须知"					
				,"购车资讯"					
				,"试车报告"					
				,"汽车常识"					
				,"政府采购精彩推荐"			
				,"商务车专栏"				
				,"厂商专访"				
				,"政府推荐车型"				
				,"车型介绍"			
										
				,"台式计算机市场行情"		
				,"台式计算机采购指南"		
				,"台式计算机新品重点推荐"      
				,"台式计算机中标案例"		
				,"台式计算机地方政府采购推荐" 
				,"台式计算机笔记本专区"		
				,"台式计算机中央中标品牌"	
				,"台式计算机中直中标品牌"	
										
				,"笔记本市场行情"			
				,"笔记本采购指南"			
				,"笔记本新品重点推荐"      
				,"笔记本中标案例"		
				,"笔记本地方政府采购推荐"	
				,"笔记本笔记本专区"			
				,"笔记本中央中标品牌"		
				,"笔记本中直中标品牌"		
				};
		
		String tbname  = "auto_it_";
		// Indexed in step with tbtips, so index 14 pairs 台式计算机市场行情 with channel 67.
		int[] cmsid  = {56,111,112,113,114,57,58,59,60,61,62,115,116,63,67,68,69,70,71,72,73,74,75,76,77,78};
		// Set back to 0 at the top of each pass so the summary is per channel.
		int succ=0;
		comDAL theDAL = new comDAL();
		
		// comefrom and zhaiyao come from the ly and zy columns and go into the LAIYUAN and Zhaiyao
		// items.
		String title  ="",keyword="",author="",content="",comefrom="",zhaiyao="",publishdate="";
		String uploadpath = "";
		
		// 从“台式计算机市场行情”开始导入
		for(int i=14;i<cmsid.length;i++){
			
			// The start index 14 skips the car categories at indexes 0 to 13.
			succ=0;
			Channel objChannel = new Channel();
			
			objChannel.Load(cmsid[i]);
			// Printed only; for example, site 2 with dir /img gives /site2/img.
			uploadpath = "/site"+objChannel.SiteID+objChannel.UploadDir;
			
			System.out.println("导『" + tbtips[i] + "』数据到CMS的频道："+ objChannel.Name + "(ID:" + cmsid[i] + ")中：" + "\r\n=========================");
			
			this.strSql = "select * from "+tbname+"info where lb='"+tbtips[i]+"' order by CREATEDATE";
			this.rsTable = theDAL.DoSelect("select count(*) as rcont from ("+this.strSql+") tmp");
			int rsum = 0;
			if(this.rsTable !=null ){
				// Read with no next() call, relying on DoSelect returning a non-null set already
				// on its first row; the do-while loop relies on this too.
				rsum=this.rsTable.getInt("rcont");
				this.rsTable.close();
			}
			System.out.println("从源库导入到 PribeVio，总共记录有"+rsum+"条，图片保存路径："+uploadpath);
		
			this.rsTable = theDAL.DoSelect(this.strSql);
			if(rsTable !=null ) {
				do{				
					
					title     = Config.DealNull(this.rsTable.getString("bt"));
					keyword   = Config.DealNull(this.rsTable.getString("gjz"));
					author    = Config.DealNull(this.rsTable.getString("CREATOR"));
					// Null or empty creators become admin.
					if (author.equals("")) author = "admin";
					comefrom  = Config.DealNull(this.rsTable.getString("ly"));
					zhaiyao  = Config.DealNull(this.rsTable.getString("zy"));
					// Parsed below with yyyy-MM-dd HH:mm:ss, so any other layout sends the row to
					// the catch.
					publishdate= Config.GetDateString(rsTable.getTimestamp("CREATEDATE"));
					// Sits outside the try, so an exception here stops the whole run.
					content   = this.getContent(tbname, this.rsTable.getString("code"));
					
					// 导入到SinoWCMS数据库
					if(cmsid[i]>0){
						try{
							Content objContent = new Content();
									
							objContent.Status = 5;
							objContent.Author = author;
							objContent.columnid      = cmsid[i];
							objContent.Title         = title;
							objContent.Keyword       = keyword;
							objContent.PublishDate   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
							objContent.SubmitDate    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
							objContent.IsImageNews   = "N";
							objContent.PutInTopx     = "Y";
							objContent.PSN           = 50;
							objContent.ObjectType    = 1;						
	
							// Stored as named items alongside the fixed fields; empty strings are
							// stored when the source column is null.
							objContent.SetItem("LAIYUAN", comefrom);
							objContent.SetItem("Zhaiyao", zhaiyao);
							
							objContent.AddPage(-1, content);							
							objContent.Save2();
							// Follows Save2; succ grows only if both calls complete.
							objContent.Generate();						
							System.out.println("文章 "+ title +"已经写入SinoWCMS.ID=" + objContent.ID);
							succ++;
							
						}catch(Exception e){
							// The row is skipped after printing the message.
							System.out.println(e.getMessage());
							System.out.flush();
						}
					}
				}while(this.rsTable.next());
				this.rsTable.close();
			}
			
			System.out.println("共成功导入了"+succ+"条记录。" + "\r\n=========================");
		}
		
		theDAL.close();
	}

	/**
	 * Fetches the auto_it_nr body whose n1 matches code, doubling any single quotes, over a
	 * connection it opens and closes itself. Each line is followed by \r\n, so "x\ny" becomes
	 * "x\r\ny\r\n". A null result set or null content column yields an empty string.
	 */
	private  String getContent(String tbname,String code) throws Exception{
		String Content = "";
		
		comDAL theDAL = new comDAL();
		this.strSql = "select * from "+tbname+"nr where n1='"+String.valueOf(code).replace("'", "''")+"'";
		ResultSet rs = theDAL.DoSelect(this.strSql);
		
		if (rs!=null){
			if(rs.getCharacterStream("content")!=null){
			   Reader is = rs.getCharacterStream("content");//得到流
			   BufferedReader br = new BufferedReader(is);
			   StringBuffer strBuf = new StringBuffer();
			   String s = br.readLine();
			   while(s != null){
			       strBuf.append(s);
			       strBuf.append("\r\n");
			       s = br.readLine();
			   }
			   Content= strBuf.toString();
			   br.close();
			}else{
				Content = "";
			}
			rs.close();
		}
		theDAL.close();
		return Content;
	}

	public static void main(String[] args) throws Exception {
		ccgpqcit objccgp = new ccgpqcit();
		// Runs the import for the selected index range once.
		objccgp.Deal();
	}

}
