/*
 * Copies rows from the cginfo source table into six CMS channels, one per category. For each entry
 * in tbtips it selects rows with lb 今日财经 and that zl value, oldest first. Each row becomes a
 * Content with its body taken from cgnr, and is then saved and generated. A single comDAL serves
 * all categories and is closed at the end, while getContent opens its own connection per call.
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
public  class ccgpjrcj {
	  private  String strSql;
	  private  ResultSet rsTable;

	 public ccgpjrcj(){
		
	 }
	
	 public void Deal() throws Exception {
		 //所囊括的类别 和其对应分类的名称
		 String[] tbtips = {"国内财经要闻","国际财经要闻","政府采购动态","IT动态","每日生活提示","行业聚焦"};
		 //原来的表名
		 String tbname = "cg";
		 //所属分类
		 String tblb="今日财经";
		 //导入数据到SinoWCMS的栏目ID
		 int[] cmsid={166,167,168,169,170,171};
		  
		 int succ=0;
		   
		 comDAL theDAL=new comDAL();
	     
		 //设置表单各字段
		String title="";
		String keyword="";
		String author="";
		String content="";
		String publishdate = "";
		String uploadpath="";
		
		 
		for(int i=0;i<tbtips.length;i++)
		{
			// succ is reset here, so each logged count covers one category rather than the whole
			// run.
			succ=0;
			Channel objChannel = new Channel();
			objChannel.Load(cmsid[i]);
			uploadpath="/site" + objChannel.SiteID+objChannel.UploadDir;
			System.out.println("导『"+tbtips[i]+"』数据到CMS的频道："+objChannel.Name + "(ID:"+cmsid[i]+")中：\r\n=========================");		
			// Rebuilt on every pass because getContent overwrote the strSql field while the
			// previous category was being imported.
			strSql="select * from " + tbname + "info where lb='" +tblb +"' and zl='"+ tbtips[i] + "' order by CREATEDATE";
			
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
				// There is no row limit here: every matching row is processed, the current row
				// first and then next().
				while(true)
				{
					title=Config.DealNull(rsTable.getString("bt"));
					keyword=Config.DealNull(rsTable.getString("gjz"));
		
					author=Config.DealNull(rsTable.getString("CREATOR"));
					if(author.equals("")) author="admin";

					publishdate=Config.GetDateString(rsTable.getTimestamp("CREATEDATE"));
					
					content=getContent(tbname,rsTable.getString("code"));
				
			 
				    // All configured ids are positive, so the else branch is reached only if an
				    // entry is set to zero or less.
				    if(cmsid[i]>0){
						try{
							Content objContent = new Content();
							objContent.Status = 5;
							objContent.Author = author;						 
							objContent.columnid = cmsid[i];
							objContent.Title = title;
							objContent.Keyword=keyword;
							// A publish date that does not parse with this pattern throws into the
							// catch, so the row is logged and skipped without raising succ.
							objContent.PublishDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
							objContent.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
							objContent.IsImageNews="N";
							objContent.PutInTopx="Y";
							objContent.PSN = 50;
							objContent.ObjectType = 1;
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
					else{
						System.out.println("没找到对应SinoWCMS频道，没有处理.");	
					}
					if(!rsTable.next())break;
				}
				rsTable.close();
			}
			System.out.println("共成功导入了"+succ+"条记录。\r\n=========================");
		}
		theDAL.close();
		
	 }
	 
	 
	  /**
	   * Joins the lines of the content column with "\r\n" after each one, returning "" when there
	   * is no row or the column is null.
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
	  

	  public static void main(String[] args) throws Exception {
	     ccgpjrcj objccgp=new ccgpjrcj();
	     objccgp.Deal();
	  }	  
}
