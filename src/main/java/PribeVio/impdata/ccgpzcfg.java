/*
 * Imports three policy-law source tables into CMS channels 13, 15 and 16 and publishes each row as
 * an article. Deal walks parallel arrays of label, table prefix and channel ID. For each table it
 * loads the channel, prints a row count, then goes through the "<prefix>info" rows in CREATEDATE
 * order, fetching each body from "<prefix>nr" through getContent and saving a Content item.
 * getContent overwrites the shared strSql field, so Deal issues both of its queries before the
 * per-row calls. A failure on one article is printed and the loop moves on to the next row.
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
//采购网政策法规的导入列表：
//cggjlaw,国家法规						->		国家法规,ID=13   ->  ObjectType=1
//cgdflaw,地方法规						->		地方法规,ID=15   ->  ObjectType=1
//cgzywx,重要文献						->		重要文献,ID=16   ->  ObjectType=1
//==============================================================================


public class ccgpzcfg
{
	private String strSql;
	private ResultSet rsTable;

	public void Deal() throws Exception
	{
      // The arrays line up by index i. The tables at index 0 and 1 carry document-number and
      // issuing-body columns and the one at index 2 does not, which is why the i<2 checks exist.
      String[] tbtips={"国家法规","地方法规","重要文献"};
      String[] tbname={"cggjlaw","cgdflaw","cgzywx"};
      int[] cmsid={13,15,16};

      // Counts only articles whose save and generate both completed; it is reset for each table.
      int succ=0;

      comDAL theDAL=new comDAL();

      String title="";
      String keyword="";
      String author="";
      String fwzh="";
      String fwjg="";
      String content="";
      String publishdate="";

      String uploadpath="";

      for (int i=0;i<3;i++)
      {
      	  succ=0;
          Channel objChannel=new Channel();
          objChannel.Load(cmsid[i]);
          // Built only for the log line below; for example, SiteID 1 and UploadDir "/upload" give
          // "/site1/upload".
          uploadpath="/site" + objChannel.SiteID + objChannel.UploadDir;
          System.out.println("导『" + tbtips[i] + "』数据到CMS的频道：" + objChannel.Name + "(ID:" + cmsid[i] + ")中：\r\n=========================");
          strSql="select * from " + tbname[i] + "info order by CREATEDATE";

          // Wrapping the listing query as a subquery makes the count cover exactly the rows that
          // will be imported; the total is only printed and does not steer the loop.
          rsTable=theDAL.DoSelect("select count(*) as rcont from (" + strSql + ") tmp");
          int rsum=0;

          if(rsTable!=null)
          {
          	// getInt is called without next(), so the set returned by DoSelect is read as already
          	// positioned on its row; on null the total stays 0.
          	rsum=rsTable.getInt("rcont");
            rsTable.close();
          }

          System.out.println("从源库导入到 PribeVio，总共记录有" + rsum + "条，图片保存路径：" + uploadpath);


          rsTable=theDAL.DoSelect(strSql);
          if(rsTable!=null)
          {
             // The current row is read before next() is called, so the first row is handled
             // without an advance; the loop ends when next() returns false.
             do{
                title=Config.DealNull(rsTable.getString("bt"));
                keyword=Config.DealNull(rsTable.getString("gjz"));
                author=Config.DealNull(rsTable.getString("CREATOR"));
                if(author.equals(""))
                      author="admin";

                publishdate=Config.GetDateString(rsTable.getTimestamp("CREATEDATE"));

                if(i<2)
                {
                	fwzh=Config.DealNull(rsTable.getString("zh"));
                	// A document number of "无发文字号" (no document number) is blanked, which makes
                	// sfht come out as 否 below. fwzh and fwjg are set and read only under i<2, so
                	// values from another table are never used.
                	if(fwzh.equals("无发文字号"))
                		fwzh="";
                	fwjg=Config.DealNull(rsTable.getString("fwdw"));
                }

                // Each call opens its own connection and overwrites strSql; the listing query has
                // already run, so the loop is not disturbed.
                content=getContent(tbname[i],rsTable.getString("code"));

                if(cmsid[i]>0)
                {
                	try{
          			  Content objContent=new Content();
          			  objContent.Status=5;
          			  objContent.Author=author;
          			  objContent.columnid=cmsid[i];
          			  objContent.Title=title;
          			  objContent.Keyword=keyword;
          			  // If the date string does not match this pattern, parse throws inside the
          			  // try, the message is printed, the row is skipped and succ is not raised.
          			  objContent.PublishDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
          			  objContent.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
          			  objContent.IsImageNews="N";
          			  objContent.PutInTopx="Y";
          			  objContent.PSN=50;
          			  objContent.ObjectType=1;

          			  if(i<2)
          			  {
      			          objContent.SetItem("fwzh",fwzh);
      			          objContent.SetItem("fwjg",fwjg);
      			          // sfht is 是 (yes) when a document number is present and 否 (no) when it
      			          // is empty.
      			          if(!fwzh.equals(""))
      			              objContent.SetItem("sfht","是");
      			          else
      			          	  objContent.SetItem("sfht","否");
      			      }
          			  // The whole body goes in as one page; Save2 runs before Generate, and the ID
          			  // is logged only after both succeed.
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

      // A single connection serves all three tables. An exception outside the per-article try
      // leaves Deal before this line is reached.
      theDAL.close();

	}


	/**
	 * Returns the body for one code from "<tbname>nr" where n1 equals code, or "" when there is no
	 * row or the column is null. Lines are read with readLine and each is followed by "\r\n", so
	 * "a\nb" comes back as "a\r\nb\r\n".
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
		  // The stream is fetched once to test it for null and fetched again to read it.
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
		ccgpzcfg objccgp=new ccgpzcfg();
		objccgp.Deal();
	}


}
