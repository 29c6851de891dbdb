/*
 * Manages one HTML content block: its row in the htmlblock table, its saved revisions in
 * htmlversion and its published file in the site's virtual folder. Active marks a block as held by
 * one user (status 1, editor set). SaveContent and Freeze act only when Editor equals the given
 * user, and Freeze clears that hold again after writing the file. Each file path is "/site" plus
 * the SiteID of the page loaded from PageID plus a file name, so most methods first load a
 * HomePage. The public fields carry state from Load or Save into the later calls.
 */
package PribeVio.page;

import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlBlock {
	
	public int ID=-1;
	public String Name="";
	public String FileName="";
	public String ClassName="";
	/**
	 * Name of the user currently holding the block; SaveContent and Freeze compare it with their
	 * user argument.
	 */
	public String Editor="";
	public String Content="";
	/**
	 * Page whose SiteID forms the first folder of the block's file path.
	 */
	public int PageID=-1;
	/**
	 * 0 when the block is free and 1 while a user holds it, as set by Active and reset by Freeze.
	 */
	public int Status=0;
	
	
	/**
	 * Fills every field from the htmlblock row with the given id. The result is read as if it is
	 * already on its first row, and a null result is treated as no row.
	 */
	public boolean Load(int pID) throws Exception
	{
		
		comDAL theDAL=new comDAL();
		String strSql="select * from htmlblock where id="+pID;
		ResultSet rsTable=null;
		try
		{
			rsTable=theDAL.DoSelect(strSql);
			
			if(rsTable==null)
			{
				theDAL.close();
				
				throw new Exception("找不到指定的HTML块数据");
			}
			else
			{
				this.ID=pID;
				this.Name=Config.DealNull(rsTable.getString("name"));
				this.FileName=Config.DealNull(rsTable.getString("filename"));
				this.ClassName=Config.DealNull(rsTable.getString("classname"));
				this.Editor=Config.DealNull(rsTable.getString("editor"));
				this.PageID=rsTable.getInt("pageid");
				this.Status=rsTable.getInt("status");
				
				// Reads the text line by line and appends "\r\n" after each line, so "a\nb"
				// becomes "a\r\nb\r\n" whatever line endings were stored.
				if(rsTable.getCharacterStream("content")!=null)
				{
					Reader is = rsTable.getCharacterStream("content");
					BufferedReader br = new BufferedReader(is);
					StringBuffer strBuf=new StringBuffer();
					String s = br.readLine(); 
					while(s!=null)
					{
						strBuf.append(s);
						strBuf.append("\r\n");
						s = br.readLine();
					}
					this.Content = strBuf.toString();
					br.close();
				}
				else
				{
					this.Content="";
				}
				rsTable.close();
				theDAL.close();
			}
			
		}
		catch(Exception e)
		{
			// Any failure, including the not-found case above, is handled here. The message is
			// printed and the resources are closed, and the exception does not propagate.
			System.out.print("加载出错"+e.getMessage());
			if (rsTable!=null) rsTable.close();
			theDAL.close();
		}	
		return true;
	}
	
	/**
	 * Updates the row if this.ID exists, otherwise inserts a new row. Content is never written
	 * here; new rows start with an empty content, which SaveContent fills later.
	 */
	public boolean Save() throws Exception
	{
		comDAL theDAL=new comDAL();
		//判断HTML块是否已经存在
		String strSql="select * from htmlblock where id="+this.ID;
		ResultSet rsTable=theDAL.DoSelect(strSql);
		if (rsTable != null)
		{
			//修改HTML块
			strSql="Update HtmlBlock set name="+Config.GetFieldString(this.Name)+",filename="+Config.GetFieldString(this.FileName)+",classname="+Config.GetFieldString(this.ClassName)+",editor="+Config.GetFieldString(this.Editor)+",pageid="+this.PageID+",Status="+this.Status+" where id="+this.ID;
			rsTable.close();
		}
		else
		{
			//增加一个
			comIDManager objIDManager=new comIDManager();
			// The new ID is kept in this.ID so that later calls address the inserted row.
			this.ID = objIDManager.NewID("cms_channel");
			objIDManager = null;				
			
			strSql="Insert into HtmlBlock (id,name,filename,classname,editor,pageid,status,content) values(" + this.ID + "," + Config.GetFieldString(this.Name) + "," + Config.GetFieldString(this.FileName) + "," + Config.GetFieldString(this.ClassName) + "," + Config.GetFieldString(this.Editor) + ","+this.PageID+","+this.Status+",'')";
		}
		theDAL.execCommand(strSql);
		theDAL.close();
		
		return true;
	}
	
	/**
	 * Returns false when UserName does not hold the block. It returns true when the content was
	 * saved, and also when the content was unchanged and nothing was written.
	 */
	public boolean SaveContent(String strContent,String UserName) throws Exception 
	{
		boolean retv=false;
		comDAL theDAL=new comDAL();
		String strSql="";
		if (this.Editor.equals(UserName))
		{
			if (this.Content.equals(strContent)==false)
			{
				//保存修订版本
				int vid=-1;
				String version="";
				comIDManager objIDManager= new comIDManager();
				vid = objIDManager.NewID("htmlversion");
				objIDManager=null;
				// The version label is the current date string with the version id appended. For
				// example, id 57 supplies the final digits "57".
				version=Config.GetDateString(Config.Now())+vid;
				// The version row is inserted first without content. Its content is filled below
				// through a character stream.
				strSql="Insert into htmlversion(id,htmlblockid,version,creator) values("+vid+","+this.ID+","+Config.GetFieldString(version)+","+Config.GetFieldString(UserName)+")";
				theDAL.execCommand(strSql);
				
				// Saves the current auto-commit mode so that it can be restored on every exit
				// path.
				boolean defaultCommit = theDAL.getConnection().getAutoCommit();   
		        theDAL.getConnection().setAutoCommit(false);
		        try
		        {
		            //select for update对于那些用这种方式select出来的row来说，增加了一个排他锁
		        	// Writes the old Content into the new version row.
		        	PreparedStatement pstmt = theDAL.getConnection().prepareStatement("update htmlversion set content=? where id=?");
		        	// Archives the old this.Content, not the new text, so each version holds the
		        	// content as it was before this save.
		        	pstmt.setCharacterStream(1, new StringReader(this.Content), this.Content.length());
		        	pstmt.setInt(2, vid);
		        	pstmt.executeUpdate();
		        	pstmt.close();
		        	// This commit stands on its own, so the version row stays even if the block
		        	// update below fails.
		        	theDAL.getConnection().commit();
		        }
		        catch(Exception e)
		        {
		            theDAL.getConnection().rollback();
		            System.out.println("保存HTML版本内容："+this.Content+" 出错："+e.getLocalizedMessage());  
		            theDAL.getConnection().setAutoCommit(defaultCommit);
		            throw e;
		        }				
				
				
				//保存HtmlBlock的内容
				try
		        {
		            //select for update对于那些用这种方式select出来的row来说，增加了一个排他锁
		        	PreparedStatement pstmt = theDAL.getConnection().prepareStatement("update htmlblock set content=? where id=?");
		        	pstmt.setCharacterStream(1, new StringReader(strContent), strContent.length());
		        	pstmt.setInt(2, this.ID);
		        	pstmt.executeUpdate();
		        	pstmt.close();
		        	theDAL.getConnection().commit();
		        	// The in-memory Content changes only after the database commit succeeds.
		        	this.Content=strContent;
		        }
		        catch(Exception e)
		        {
		            theDAL.getConnection().rollback();
		            System.out.println("保存HTML块内容："+strContent+" 出错："+e.getLocalizedMessage());  
		            theDAL.getConnection().setAutoCommit(defaultCommit);
		            throw e;
		        }
		        
				theDAL.getConnection().setAutoCommit(defaultCommit);  				
			}
			retv=true;
		}
		else
		{
			retv=false;
		}
		return retv;
	}
	
	/**
	 * Deletes, in order, the access rows (objecttype 2), all versions, the published file, and
	 * last the block row itself.
	 */
	public void Delete() throws Exception
	{
		comDAL theDAL = new comDAL();
		
		//删除权限设置
		String strSql="delete from groupacl where objecttype=2 and object="+this.ID;
		theDAL.execCommand(strSql);
		
		//删除版本
		strSql="delete from htmlversion where htmlblockid="+this.ID;
		theDAL.execCommand(strSql);
		
		// File errors are only printed, so the database rows are still removed when the file is
		// missing.
		try
		{
			//从文件系统删除文件
			SiteFolder objVFS=new SiteFolder();
			if(this.FileName.equals("")==false)
			{ 
				HomePage objPage=new HomePage();
				objPage.Load(this.PageID);
				// For example, SiteID 3 and FileName "/inc/a.htm" give "/site3/inc/a.htm".
				File objFile=objVFS.GetFile("/site"+objPage.SiteID+this.FileName);
				objFile.Delete();
			}
		}
		catch(Exception e)
		{
			System.out.println("删除内容块文件出错："+e.getMessage());
		}
		
		//删除数据库记录
		strSql="delete from htmlblock where id="+this.ID;
		theDAL.execCommand(strSql);
		
		theDAL.close();
	}
		
	/**
	 * Publishes Content to the block's file and releases the hold. Returns an HTML log line
	 * ("CreateFile:" or "OverWrite:" with the path), or a refusal message when username is not the
	 * Editor.
	 */
	public String Freeze(String username) throws Exception 
	{
		StringBuffer retv=new StringBuffer();
		retv.append("");
		if(this.Editor.equals(username))
		{
		  HomePage objPage=new HomePage();
          objPage.Load(this.PageID);
          //保存HTM内容
          String strFilename="";

          strFilename="/site"+objPage.SiteID+this.FileName;
          
          SiteFolder objVFS=new SiteFolder();
          // Ensures that the target folder exists before the file is created or looked up.
          objVFS.MakeFolderSure(objVFS.GetFilePath(strFilename));
          File objFile;
          if(objVFS.FileExists(strFilename)==false)
          {
             objFile=objVFS.CreateFile(objVFS.GetFilePath(strFilename),objVFS.GetFileName(strFilename));
             retv.append("CreateFile:"+strFilename+"<br>");
          }
          else
          {
             objFile=objVFS.GetFile(strFilename);
             retv.append("OverWrite:"+strFilename+"<br>");
          }
          objFile.SetContent(this.Content);
          objFile.Title=this.Name;
          // Saves under the file's current Locked_By value.
          objFile.Save(objFile.Locked_By);
          
          comDAL theDAL= new comDAL();
          // Resets status and editor so that Active can grant the block to another user.
          theDAL.execCommand("update htmlblock set status=0,editor='' where id="+this.ID);
          theDAL.close();
		}
		else
		{
			retv.append("当前用户不能执行此操作！");
		}
		return retv.toString();
	}
	
	/**
	 * Returns the text of the published file, or "" if no file exists yet.
	 */
	public String GetOldContent() throws Exception 
	{
		String retv="";
		
		//获取原内容
        HomePage objPage=new HomePage();
        objPage.Load(this.PageID);
        String strFilename="";
        strFilename="/site"+objPage.SiteID+this.FileName;
        SiteFolder objVFS=new SiteFolder();
        
        if(objVFS.FileExists(strFilename)==false)
        {
        	retv="";
        }
        else
        {
           File objFile=objVFS.GetFile(strFilename);
           retv=objFile.Content();
        }		
		
		return retv;
	}
	
	/**
	 * Returns the block's versions, newest id first, or null when there are none.
	 */
	public Vector ListVersion() throws Exception
	{
		Vector vv=null;
		comDAL theDAL = new comDAL();
		String strSql="select * from htmlversion where htmlblockid="+this.ID+" order by id desc";
		ResultSet rsTable=theDAL.DoSelect(strSql);
        HtmlVersion objVersion=null;
        String Content="";
        if (rsTable!=null)
        {
           vv=new Vector();
           // do-while because the result is read as already on its first row; next() then advances
           // to the following rows.
           do
           {
        	    objVersion=new HtmlVersion();
        	    objVersion.ID=rsTable.getInt("id");
    			objVersion.HtmlBlockID=rsTable.getInt("htmlblockid");
    			objVersion.Creator=Config.DealNull(rsTable.getString("creator"));
    			if(rsTable.getCharacterStream("content")!=null)
    			{
    				Reader is = rsTable.getCharacterStream("content");
                    BufferedReader br = new BufferedReader(is);
                    StringBuffer strBuf=new StringBuffer();
                    String s = br.readLine(); 
                    while(s!=null)
                    {
                      strBuf.append(s);
                      strBuf.append("\r\n");
                      s = br.readLine();
                    }
                    Content = strBuf.toString();
                    br.close();
    			}
    			else
    			{
    				Content="";
    			}
    			objVersion.Content=Content;
                
        	    vv.addElement(objVersion);
           }while (rsTable.next());
           rsTable.close();
           
        }
        theDAL.close();
		return vv;
	}
	
	public void DeleteVersion(int vid) throws Exception
	{
	     comDAL theDAL=new comDAL();
	     theDAL.execCommand("Delete from htmlversion where id="+vid);
	     theDAL.close();
	}
	
	/**
	 * Returns the host page's HTML with its include directives expanded. This block's own include
	 * is replaced by before + strHTML + after.
	 */
	public String GetPreviewContent(String strHTML,String before,String after) throws Exception 
	{
		String pageHTML="";
		
		//获取原内容所在页面属性
        HomePage objPage=new HomePage();
        objPage.Load(this.PageID);
        String strFilename="";
        // Uses the page's own FileName, not the block's, to load the host page.
        strFilename="/site"+objPage.SiteID+objPage.FileName;
        SiteFolder objVFS=new SiteFolder();
        
        //获取内容所在页面内容
        File objFile=objVFS.GetFile(strFilename);
        pageHTML=objFile.Content();
        
        //展开页面中的SSI包含，本块替换为预览内容
        String strTag="";
        String strSSI="";
        String strTmp="";
        // Group 2 is the text after the first '=' up to the closing "-->". For <!--#include
        // virtual="/site3/inc/a.htm" --> it is "/site3/inc/a.htm" once the quotes are removed.
        Pattern p = Pattern.compile("<!--#include(.+?)\\x3d(.+?)\\s*-->",Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(pageHTML);
		// The matcher keeps scanning the original text, so content inserted by replace is not
		// itself searched for includes.
		while(m.find())
		{
			
			strTag=m.group(0);
			strTmp=m.group(2);
			strTmp=strTmp.replaceAll("'", "");
			strTmp=strTmp.replaceAll("\"", "");
			if(strTmp.equals("/site"+objPage.SiteID+this.FileName))
			{
				strSSI=before+strHTML+after;
			}
			else
			{
				try
				{
					File objIncludeFile=objVFS.GetFile(strTmp);
					strSSI=objIncludeFile.Content();
				}
				catch(Exception ee)
				{
					// A failed include is replaced by an error message rather than stopping the
					// preview.
					strSSI="处理SSI出错："+ee.getMessage();
				}
			}
			// replace substitutes every occurrence of this exact tag text at once.
			pageHTML=pageHTML.replace(strTag, strSSI);
		}
		
		//处理完毕
		return pageHTML;
	}
	
	/**
	 * Tries to give block bid to username and returns whether that user now holds it.
	 */
	public boolean Active(int bid,String username) throws Exception{
		boolean retv = false;
		comDAL theDAL=new comDAL();
		// The status=0 condition means the update only takes a block that is free.
		String strSql="update htmlblock set editor="+Config.GetFieldString(username)+",status=1 where id="+bid+" and status=0";
		theDAL.execCommand(strSql);
		strSql="select * from htmlblock where id="+bid;
		ResultSet rsTable=theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			// Also true when the same user already held the block. For example, if "bob" holds it,
			// a call for "alice" updates nothing and returns false.
			if(Config.DealNull(rsTable.getString("editor")).equals(username) && rsTable.getInt("status")==1)
			{retv=true;}
			else
			{retv=false;}
			rsTable.close();
		}
		theDAL.close();
		return retv;
	}
}
