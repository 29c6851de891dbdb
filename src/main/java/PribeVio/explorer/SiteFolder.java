/*
 * Translates site-relative URIs such as "/photos/logo.jpg" into physical paths, refusing any ".."
 * segment before handing off to Config.URIMap, and uses those paths to test for, create and return
 * folders and files. CreateFolder and CreateFile first check the bare name and make the parent URI
 * end in "/". They then create whatever is missing on disk and return a lightweight Folder or File
 * built from the URI. CreateFile and GetFile also keep one cms_fileattribute row per file URI,
 * holding its title and lock owner. The remaining helpers split URIs, map physical paths back to
 * URIs and reinterpret strings between GBK and ISO8859-1.
 */
package PribeVio.explorer;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.net.URLDecoder;
import java.sql.ResultSet;

public class SiteFolder {
	/**
	 * Scratch SQL text and result set reused by CreateFile and GetFile; CreateFile calls GetFile
	 * at its end, so both are overwritten in turn by every database call.
	 */
	private  String strSql;
	private  ResultSet rsTable;
	
	/**
	 * 在指定URL中新建文件夹
	 * @param ParentURI 父路径，相对于站点根目录的某个目录，例如"/"、"/photos/"等
	 * @param FolderName 文件夹名称
	 * @return 新建的文件夹
	 * @throws Exception
	 */
	public  Folder CreateFolder(String ParentURI, String FolderName)
			throws Exception {

		// Only the part after the last "/" is checked, so "a/b" becomes "b"; a name ending in "/"
		// reduces to "" and is rejected just below.
		FolderName = GetFileName(FolderName);
		if (FolderName.equals(""))
			throw new Exception("Folder Name can't be null");
		if (FolderName.indexOf("\\") >= 0)
			throw new Exception("FolderName Can't include \\/:*?\" <>|");
		if (FolderName.indexOf("/") >= 0)
			throw new Exception("FolderName Can't include \\/:*?\" <>|");
		if (FolderName.indexOf(":") >= 0)
			throw new Exception("FolderName Can't include \\/:*?\" <>|");
		if (FolderName.indexOf("*") >= 0)
			throw new Exception("FolderName Can't include \\/:*?\" <>|");
		if (FolderName.indexOf("?") >= 0)
			throw new Exception("FolderName Can't include \\/:*?\" <>|");
		if (FolderName.indexOf("\"") >= 0)
			throw new Exception("FolderName Can't include \\/:*?\" <>|");
		if (FolderName.indexOf("<") >= 0)
			throw new Exception("FolderName Can't include \\/:*?\" <>|");
		if (FolderName.indexOf(">") >= 0)
			throw new Exception("FolderName Can't include \\/:*?\" <>|");
		if (FolderName.indexOf("|") >= 0)
			throw new Exception("FolderName Can't include \\/:*?\" <>|");

		// ParentURI must be non-empty, since substring(-1) throws on an empty string; "/photos"
		// becomes "/photos/" and "/photos/" is left as is.
		if (!ParentURI.substring(ParentURI.length() - 1).equals("/"))
			ParentURI += "/";
		String Physical_Path = URIMap(ParentURI + FolderName);
		// Creates the folder together with any missing ancestors; a folder that already exists is
		// accepted, so a duplicate name does not raise an error here.
		FolderExist(Physical_Path);
		// The returned Folder carries only the URI with a trailing slash, e.g. "/photos/new/".
		return (GetFolder(ParentURI + FolderName + "/"));
	}

	
	/**
	 * 判断指定路径的文件夹是否存在
	 * @param folderURI 文件夹在站点中的URL路径
	 * @return 如果存在，则返回true，否则返回false
	 * @throws Exception
	 */
	public  boolean FolderExists(String folderURI) throws Exception{
		String Physical_Path = URIMap(folderURI);
		java.io.File fo = new java.io.File(Physical_Path);
		return(fo.exists());
	}
	
	/**
	 * 确保指定路径的文件夹存在，不存在则创建（主要用于保证独立模式网站目录）
	 * @param folderURI 文件夹在站点中的URL路径
	 * @throws Exception
	 */
	public  void MakeFolderSure(String folderURI) throws Exception{
		String Physical_Path = URIMap(folderURI);
		this.FolderExist(Physical_Path);
	}	

	/**
	 * 得到文件夹对象
	 * @param folderURI 文件夹在站点中的URL路径
	 * @return 根据路径实例化得到的文件夹对象
	 * @throws Exception
	 */
	public  Folder GetFolder(String folderURI) throws Exception {
		// Only appends the trailing "/" and wraps the URI; nothing on disk is checked or created.
		if(!folderURI.substring(folderURI.length()-1).equals("/"))folderURI += "/";
	    Folder objFolder = new Folder();
	    objFolder.Name = folderURI;
	    return(objFolder);
	  }	
	
  
	/**
	 * 返回站点根目录文件夹
	 * @return 站点根目录文件夹对象
	 * @throws Exception
	 */
	public  java.io.File getTree() throws Exception {
	    java.io.File objFolder = new java.io.File(URIMap("/"));
	    return(objFolder);
	}	  
	
	/**
	 * 返回指定站点模板文件夹树根
	 * @param SiteID 站点ID
	 * @return 站点模板根目录文件夹对象
	 * @throws Exception
	 */
	public  java.io.File getTemplateRoot(int SiteID) throws Exception {
		// 如果站点模板文件夹不存在，则自动创建
		if(!FolderExists("/site" + SiteID + "/templates"))
			CreateFolder("/site" + SiteID,"templates");
	    // For SiteID 3 this is the physical path of "/site3/templates", created just above by
	    // CreateFolder("/site3","templates") when it was missing.
	    java.io.File objFolder = new java.io.File(URIMap("/site" + SiteID + "/templates"));
	    return(objFolder);
	}	

	/**
	 * 在指定文件夹下建立一个文件，同时为之匹配ID
	 * @param ParentURI 文件夹在站点中的URL路径
	 * @param FileName 文件名
	 * @throws Exception
	 * @return 新建的文件对象
	 */
	public File CreateFile(String ParentURI, String FileName)throws Exception{
		FileName = GetFileName(FileName);
		if (FileName.equals(""))
			throw new Exception("Filename can't be null");
		if (FileName.indexOf("\\") >= 0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if (FileName.indexOf("/") >= 0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if (FileName.indexOf(":") >= 0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if (FileName.indexOf("*") >= 0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if (FileName.indexOf("?") >= 0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if (FileName.indexOf("\"") >= 0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if (FileName.indexOf("<") >= 0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if (FileName.indexOf(">") >= 0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if (FileName.indexOf("|") >= 0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		// Uses endsWith, so unlike CreateFolder an empty ParentURI is accepted and becomes "/".
		if (!ParentURI.endsWith("/"))
			ParentURI += "/";
		String File_name = ParentURI + FileName;
		String Physical_Path = URIMap(File_name);
		// Unlike CreateFolder, an existing file is an error, and it aborts before anything is
		// created on disk or recorded in the table.
		if (FileExists(File_name))
			throw new Exception("File already exists:" + File_name);
		// Creates any missing parent folders and then an empty file at the physical path.
		NTFSFileExists(Physical_Path);
		
		comDAL theDAL = new comDAL();
		comIDManager objIDManager = new comIDManager();
		try {
			// Single quotes are doubled so a name like "it's.txt" stays inside the SQL string
			// literal.
			strSql = "SELECT * FROM cms_fileattribute WHERE filename='"+ File_name.replaceAll("'","''")+ "'";
			rsTable = theDAL.DoSelect(strSql);
			// A null result is taken to mean there is no row for this URI; only then is a new id
			// taken from comIDManager and a row inserted with the bare file name as title and an
			// empty lock owner.
			if (rsTable == null) {
				int cfaid=objIDManager.NewID("cms_fileattribute");
				strSql = "INSERT INTO cms_fileattribute (id,filename,title,lockedby) VALUES ("+cfaid+",'"
						+ File_name.replaceAll("'","''")
						+ "','"
						+ FileName.replaceAll("'","''")
						+ "','')";
				theDAL.execCommand(strSql);
			}
			else
			{
				rsTable.close();
			}
		} catch (Exception e) {
		} finally {
			theDAL.close();
		}		
		// GetFile re-reads the attribute row, so the returned File gets its Title and Locked_By
		// from the database.
		return(GetFile(File_name));
	}	
	
	/**
	 * 得到一个文件对象
	 * @param FileName 文件在站点中的URL路径
	 * @return 根据FileName实例化的文件对象
	 * @throws Exception
	 */
	  public  File GetFile(String FileName) throws Exception {
		  // A URI ending in "/" has an empty bare name and is rejected.
		  if(GetFileName(FileName).equals("")) 
			  throw new Exception("文件名不能为空");
	    File objFile = new File();
	    objFile.Name = FileName;
	    
		comDAL theDAL = new comDAL();		
		try {
			strSql = "SELECT * FROM cms_fileattribute WHERE filename='"
					+ FileName.replaceAll("'","''") + "'";
			rsTable = theDAL.DoSelect(strSql);
			// Without an attribute row the title falls back to the bare name, e.g. "logo.jpg" for
			// "/photos/logo.jpg".
			if (rsTable == null) {
				objFile.Title = GetFileName(FileName);
			    objFile.Locked_By = "";
			} else {
			    // Columns are read without calling next(), as with every DoSelect result in this
			    // code; the lock owner is trimmed, the title is not.
			    objFile.Locked_By = Config.DealNull(rsTable.getString("lockedby")).trim();
				objFile.Title=Config.DealNull(rsTable.getString("title"));
				rsTable.close();
			}
		} catch (Exception e) {
		} finally {
			theDAL.close();
		}		    
	    return(objFile);
	  }

	
	/**
	 * 判断文件是否存在
	 * @param fileURI 文件在站点中的URL路径
	 * @return 存在则返回true，不存在则返回false 
	 * @throws Exception
	 */
	public  boolean FileExists(String fileURI) throws Exception{
		String Physical_Path = URIMap(fileURI);
		java.io.File fo = new java.io.File(Physical_Path);
		return(fo.exists());
	}	
	
	
	/**
	 * 复制一个文件
	 * @param srcFile 源文件在站点中的URL
	 * @param tarFile 目录文件在站点中的URL
	 * @throws Exception
	 * @return 复制成功则为true
	 */
	  public  boolean CopyFile(String srcFile, String tarFile) throws Exception {
		File objSrcFile = (File)GetFile(srcFile);
		objSrcFile.Copy(tarFile);
		// Returns true whenever File.Copy does not throw; failures surface only as exceptions, and
		// DeleteFile follows the same pattern.
		return(true);
	  }

	  
		/**
		 * 删除一个文件
		 * @param srcFile 源文件在站点中的URL
		 * @throws Exception
		 * @return 文件删除成功则为true
		 */
	  public  boolean DeleteFile(String srcFile) throws Exception {
		File objSrcFile = (File)GetFile(srcFile);
		objSrcFile.Delete();
		return(true);
	  }

	  
	/**
	 * 实例化Uri 
	 * @param FileName 文件的绝对物理路径
	 * @return 相对于站点根目录的URL地址
	 * @throws Exception
	 */
	public String GetUri(String FileName) throws Exception {
		String SiteDirectory=Config.SiteDirectory;
		FileName = FileName.trim();
		// Example: with SiteDirectory "D:\java\web\root", "D:\java\web\root\photos\logo.jpg"
		// becomes "/photos/logo.jpg" once backslashes are turned into "/" on Windows; a path
		// outside SiteDirectory throws.
		if (FileName.startsWith(SiteDirectory)) {
			if (java.io.File.separator.equals("\\")) {
				return FileName.substring(SiteDirectory.length()).replaceAll("\\\\","/");
			} else {
				return FileName.substring(SiteDirectory.length());
			}
		} else {
			throw new Exception("文件不是站点中的合法文件");
		}
	}	  
	  
	/**
	 * 得到一个URL中的文件名
	 * @param FileName 文件的URL路径
	 * @return 文件名
	 * @throws Exception
	 */
	public  String GetFileName(String FileName) throws Exception {

		if (FileName.equals(""))
			return (FileName);
		// lastIndexOf gives -1 when there is no "/", so the whole string is returned; "/photos/"
		// gives "".
		int pos = FileName.lastIndexOf("/");
		return (FileName.substring(pos + 1));
	}

	
	/**
	 * 得到一个文件在站点中的路径 
	 * @param FileName 文件的URI地址
	 * @return 文件在站点中的路径，例如 /photos/logo.jpg 返回  /photos
	 * @throws Exception
	 */
	public  String GetFilePath(String FileName) throws Exception {

		FileName = FileName.trim();
		if (FileName.equals("")) {
			return (FileName);
		}

		// Paths without a slash and files directly under the root both map to "/": "logo.jpg" and
		// "/logo.jpg" give "/", while "/photos/logo.jpg" gives "/photos".
		if (FileName.lastIndexOf("/") < 0) {
			return "/";
		}

		String temp = FileName.substring(0, FileName.lastIndexOf("/"));
		if (temp.equals("")) {
			return "/";
		}

		return temp;
	}

	
	/**
	 * Url解码
	 * @param sEncoded 编码后的URL字符串
	 * @return 按ISO8859-1解码后的字符串
	 * @throws Exception
	 */
	public String UrlDecode(String sEncoded) throws Exception
	{
	  return (URLDecoder.decode(sEncoded,"ISO8859-1"));
	}
	
	public String Utf2GB(String utfStr)
	{
		String gbStr=new String("");
		try
		{
		   // Encodes the text as GBK and reinterprets each byte as one ISO8859-1 char; GB2Utf
		   // undoes this, because ISO8859-1 maps every byte value to exactly one char. On an
		   // exception the message is printed and "" returned.
		   byte[] tempStr = utfStr.getBytes("GBK");
		   gbStr=new String(tempStr,"ISO8859-1");		
		}
		catch(Exception uee)
	    {
	      System.out.println("Exception: "+uee);
	    }
		    return(gbStr);
	}  

	public String GB2Utf(String gbStr)
	{
		String utfStr=new String("");
		try
		{
		   byte[] tempStr = gbStr.getBytes("ISO8859-1");
		   utfStr=new String(tempStr,"GBK");
		}
	    catch(Exception uee)
	    {
	      System.out.println("Exception: "+uee);
	    }
		return(utfStr);
	  }	  
	 
	
	/**
	 * 将URL转换到物理地址
	 * @param uri 文件的相对URL地址，例如"/photos/logo.jpg"
	 * @return 文件的绝对物理路径，例如"D:\java\web\root\photos\logo.jpg"
	 * @throws Exception
	 */
	public String URIMap(String uri) throws Exception {
		// Splits on both "/" and "\", so "/a/../b" and "\a\..\b" are rejected before Config.URIMap
		// sees them; " .. " is rejected after trimming, while "..." passes.
		for (String segment : uri.split("[/\\\\]")) {
			if (segment.trim().equals(".."))
				throw new Exception("Path can't include '..': " + uri);
		}
		return Config.URIMap(uri);
	}


	/**
	 * 确认文件夹存在，如果不存在则创建之
	 * @param fPath 文件夹绝对路径
	 */
	public void FolderExist(String fPath) throws Exception {
		java.io.File objFile = new java.io.File(fPath);
		if (!objFile.exists()) {
			objFile.mkdirs();
		}
	}
	
	/**
	 * 确认文件存在，如果不存在则连同其所在文件夹一起创建
	 * @param fPath 文件绝对路径
	 */
	public  void NTFSFileExists(String fPath) throws Exception {
		java.io.File objFile = new java.io.File(fPath);
		// The parent folder is made first because createNewFile does not create directories.
		String path=objFile.getParent();
		FolderExist(path);
		if (!objFile.exists()) {
			objFile.createNewFile();
		}		
	}
}
