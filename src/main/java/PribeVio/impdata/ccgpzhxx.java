/*
 * Imports the "cginfo" rows whose lb is 综合信息 into CMS channels 85 to 90, one channel for each zl
 * value, and publishes each row as an article. Deal walks parallel arrays of zl value and channel
 * ID. For each pair it loads the channel, prints a count, then goes through the matching rows in
 * CREATEDATE order, takes each body from "cgnr" through getContent and saves a Content item.
 * getContent overwrites the shared strSql field, so both listing queries run before the per-row
 * calls. A failed article is printed and skipped.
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

//==============================================================================
//cg,综合信息,lb='综合信息'，按zl分别导入到频道85~90
//==============================================================================


public class ccgpzhxx
{
	private String strSql;
	private ResultSet rsTable;


	public void Deal() throws Exception
	{
      // Each label doubles as the zl filter value and pairs by index with a channel ID, so "金融证券"
      // goes to channel 86.
      String[] tbtips={"新闻报道","金融证券","地方动态","行业动态","国际动态","财经观察"};
      String tbname="cg";
      String tblb="综合信息";
      int[] cmsid={85,86,87,88,89,90};

      int succ=0;

      comDAL theDAL=new comDAL();

      String title="";
      String keyword="";
      String author="";
      String content="";
      String publishdate="";

      String uploadpath="";

      for (int i=0;i<tbtips.length;i++)
      {
      	  succ=0;
          Channel objChannel=new Channel();
          objChannel.Load(cmsid[i]);
          uploadpath="/site" + objChannel.SiteID + objChannel.UploadDir;
          System.out.println("导『" + tbtips[i] + "』数据到CMS的频道：" + objChannel.Name + "(ID:" + cmsid[i] + ")中：\r\n=========================");
          // Both lb and zl must match; a zl value not listed in tbtips is never imported.
          strSql="select * from " + tbname + "info where lb='"+ tblb+ "' and zl='" + tbtips[i] + "' order by CREATEDATE";

          // The count wraps the same filtered query, so it matches the rows iterated below; it is
          // only logged.
          rsTable=theDAL.DoSelect("select count(*) as rcont from (" + strSql + ") tmp");
          int rsum=0;

          if(rsTable!=null)
          {
          	// Read without next(), which treats the set from DoSelect as already on its row; a
          	// null result leaves the total at 0.
          	rsum=rsTable.getInt("rcont");
            rsTable.close();
          }

          System.out.println("从源库导入到 PribeVio，总共记录有" + rsum + "条，图片保存路径：" + uploadpath);


          rsTable=theDAL.DoSelect(strSql);
          if(rsTable!=null)
          {
             // The row already in place is processed first and next() advances only afterwards.
             do{
                title=Config.DealNull(rsTable.getString("bt"));
                keyword=Config.DealNull(rsTable.getString("gjz"));
                author=Config.DealNull(rsTable.getString("CREATOR"));
                // An empty creator falls back to "admin".
                if(author.equals(""))
                      author="admin";

                publishdate=Config.GetDateString(rsTable.getTimestamp("CREATEDATE"));

                // A new connection is used per row; strSql is overwritten here, after the listing
                // query has already run.
                content=getContent(tbname,rsTable.getString("code"));

                if(cmsid[i]>0)
                {
                	try{
          				  Content objContent=new Content();
          				  objContent.Status=5;
          				  objContent.Author=author;
          				  objContent.columnid=cmsid[i];
          				  objContent.Title=title;
          				  objContent.Keyword=keyword;
          				  // A date string that does not fit yyyy-MM-dd HH:mm:ss throws inside the
          				  // try, so that row is logged and not counted.
          				  objContent.PublishDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
          				  objContent.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
          				  objContent.IsImageNews="N";
          				  objContent.PutInTopx="Y";
          				  objContent.PSN=50;
          				  objContent.ObjectType=1;
          				  // The body is stored as a single page, then saved and generated; succ
          				  // rises only after both finish.
          				  objContent.AddPage(-1,content);
          				  objContent.Save2();
          				  objContent.Generate();
          				  System.out.println("文章 " + title + "已经写入SinoWCMS.ID=" + objContent.ID);
          				  succ+=1;
                	}
                	catch(Exception e)
                	{
                		System.out.println(e.getMessage());
                		System.out.flush();
                	}

                }
             }while(rsTable.next());

          	rsTable.close();
          }

          System.out.println("共成功导入了" + succ + "条记录。\r\n=========================");

      }

      // One connection is closed after all six channels; an exception outside the try ends Deal
      // before this point.
      theDAL.close();

	}


	/**
	 * Looks up "<tbname>nr" by n1 and joins the content lines, each followed by "\r\n"; it returns
	 * "" for no row or null content.
	 */
	private String getContent(String tbname,String code) throws Exception
	{
		String text="";
		comDAL theDAL=new comDAL();
		// 转义单引号，防止拼接SQL被注入
		String safeCode=(code==null)?null:code.replace("'","''");
        strSql="select * from " + tbname + "nr where n1='" + safeCode + "'";

	    ResultSet rs=theDAL.DoSelect(strSql);
	    if(rs!=null)
	    {
		  if(rs.getCharacterStream("content")!=null)
		  {
			  Reader reader=rs.getCharacterStream("content");
			  BufferedReader br=new BufferedReader(reader);
			  StringBuffer strBuf=new StringBuffer();
			  String s=br.readLine();

			  while(s!=null)
			  {
			      strBuf.append(s);
			      strBuf.append("\r\n");
			      s=br.readLine();
			  }
			  text=strBuf.toString();
			  br.close();
		  }
		  else
		  {
			  text="";
		  }

	  	  rs.close();
	    }

	    theDAL.close();
		return text;
	}



	public static void main(String[] args) throws Exception
	{
		ccgpzhxx objccgp=new ccgpzhxx();
		objccgp.Deal();
	}


}
