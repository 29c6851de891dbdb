/*
 * Copies articles from cginfo and cgnr into five CMS channels, matching source rows on the zl
 * column alone, with no lb filter. For each category name in tbtips, Deal loads the channel with
 * the id at the same index of cmsid and logs the expected row count. It then reads the rows oldest
 * first and turns each one into a saved and generated Content object. getContent supplies each
 * body and reuses the strSql field after Deal has finished building its own queries.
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

public class ccgpother {
	private String strSql;
	/**
	 * Shared between the count query and the row query within each category.
	 */
	private ResultSet rsTable;
	
	public void Deal() throws Exception{
		
		String[] tbtips = {"国外动态","培训园地","案例追踪","本网纪事","采购头条"};
		String tbname = "cg";
		// Same order as tbtips: 国外动态 goes to channel 37 and 采购头条 goes to channel 79.
		int[] cmsid = {37,53,82,83,79};
		
		int succ=0;
		comDAL theDAL = new comDAL();
		
		String title="",keyword="",author="",content="",publishdate="";
		String uploadpath = "";
		
		for(int i=0;i<tbtips.length;i++){
			// Each category's summary reports only its own successes.
			succ=0;
			Channel objChannel = new Channel();
			objChannel.Load(cmsid[i]);
			// Only shown in the log, never passed to Content.
			uploadpath = "/site"+objChannel.SiteID+objChannel.UploadDir;
			
			System.out.println("导『" + tbtips[i] + "』数据到CMS的频道："+ objChannel.Name + "(ID:" + cmsid[i] + ")中：" + "\r\n=========================");
			
			this.strSql = "select * from "+tbname+"info where  zl='"+tbtips[i]+"' order by CREATEDATE";
			// The row query is wrapped as a derived table so the total can be printed before any
			// writes.
			this.rsTable = theDAL.DoSelect("select count(*) as rcont from ("+this.strSql+") tmp");
			int rsum = 0;
			if(this.rsTable !=null ){
				// No next() call is made, so this expects DoSelect to return a cursor already on
				// its row; the do-while loop below makes the same assumption.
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
					// A missing creator falls back to admin.
					if (author.equals("")) author = "admin";
					// Must produce yyyy-MM-dd HH:mm:ss text, since both dates below are parsed
					// with that pattern.
					publishdate= Config.GetDateString(rsTable.getTimestamp("CREATEDATE"));
					// Outside the try, so an exception here aborts all remaining categories.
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
							// Publish and submit dates are both set from the source CREATEDATE.
							objContent.PublishDate   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
							objContent.SubmitDate    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
							objContent.IsImageNews   = "N";
							objContent.PutInTopx     = "Y";
							objContent.PSN           = 50;
							objContent.ObjectType    = 1;						
	
							objContent.AddPage(-1, content);							
							objContent.Save2();
							// Runs after Save2; if either call throws, the row is not counted in
							// succ.
							objContent.Generate();						
							System.out.println("文章 "+ title +"已经写入SinoWCMS.ID=" + objContent.ID);
							succ++;
							
						}catch(Exception e){
							// A failed row is reported by message only and skipped.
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
	 * Fetches the body for one code from cgnr over a separate connection, joining lines with \r\n
	 * after each one, so two stored lines give text ending in \r\n. Returns an empty string when
	 * DoSelect gives null or the content column is null.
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
		ccgpother objccgp = new ccgpother();
		// One call to Deal imports every listed category.
		objccgp.Deal();
	}

}
