/*
 * Copies articles from the source tables cginfo and cgnr into CMS channels, one category at a
 * time, pairing each tbtips name with the channel id at the same index of cmsid. For each
 * category, Deal loads the channel, logs a row count, then walks the matching cginfo rows oldest
 * first. For each row it fetches the body through getContent and saves and generates a Content
 * object. The fields strSql and rsTable are scratch state shared with getContent, which overwrites
 * strSql only after Deal has already issued its row query.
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

public class ccgpllsj {
	private String strSql;
	/**
	 * Holds whichever result set Deal is reading: first the one-row count, then the article rows.
	 */
	private ResultSet rsTable;
	
	public void Deal() throws Exception{
		
		String[] tbtips = {"采购信息","采购论坛","经验传真","热点采购","采购目录","实践探索","理论探索"};
		String tbname = "cg";
		String tblb="采购信息"; //对应老系统的一级栏目
		// Parallel to tbtips: index 0 sends 采购信息 rows to channel 18, and index 6 sends 理论探索 rows
		// to channel 28.
		int[] cmsid = {18,21,24,19,22,25,28};
		
		int succ=0;
		comDAL theDAL = new comDAL();
		
		String title="",keyword="",author="",content="",publishdate="";
		String uploadpath = "";
		
		for(int i=0;i<tbtips.length;i++){
			// Reset per category so each summary line counts only that channel's saved articles.
			succ=0;
			Channel objChannel = new Channel();
			objChannel.Load(cmsid[i]);
			// Used only in the log line; for example, site 1 with upload dir /upload gives
			// /site1/upload.
			uploadpath = "/site"+objChannel.SiteID+objChannel.UploadDir;
			
			System.out.println("导『" + tbtips[i] + "』数据到CMS的频道："+ objChannel.Name + "(ID:" + cmsid[i] + ")中：" + "\r\n=========================");
			
			this.strSql = "select * from "+tbname+"info where lb='"+tblb+"' and zl='"+tbtips[i]+"' order by CREATEDATE";
			this.rsTable = theDAL.DoSelect("select count(*) as rcont from ("+this.strSql+") tmp");
			int rsum = 0;
			if(this.rsTable !=null ){
				// Read without calling next(), so this relies on a non-null DoSelect result
				// already sitting on its first row; the do-while below relies on the same thing.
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
					// Rows whose creator is null or empty are attributed to admin.
					if (author.equals("")) author = "admin";
					// The text is parsed below with yyyy-MM-dd HH:mm:ss, so it must come back in
					// exactly that layout or the row ends in the catch.
					publishdate= Config.GetDateString(rsTable.getTimestamp("CREATEDATE"));
					// Called outside the try, so a failing body lookup ends the whole import
					// instead of skipping one row.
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
	
							objContent.AddPage(-1, content);							
							objContent.Save2();
							// Save2 runs before Generate; succ is counted only when both return
							// without throwing.
							objContent.Generate();						
							System.out.println("文章 "+ title +"已经写入SinoWCMS.ID=" + objContent.ID);
							succ++;
							
						}catch(Exception e){
							// Only the message is printed, and the loop moves on to the next row.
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
	 * Looks up the cgnr row whose n1 equals code, with single quotes doubled, using its own
	 * connection that is closed before returning. Each line read gets \r\n appended, so stored
	 * text "a\nb" comes back as "a\r\nb\r\n". A null result set or a null content column yields an
	 * empty string. A null code becomes the text null through String.valueOf.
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
		ccgpllsj objccgp = new ccgpllsj();
		// Runs one full import; any exception escaping Deal ends the program.
		objccgp.Deal();
	}

}
