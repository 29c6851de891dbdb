/*
 * Manages a per-site image library kept in the ImgLib table, with image and thumbnail files under
 * each site's folder. TotalPage, Total and ListImage count and page a site's rows, optionally
 * filtered by a title substring. AddImageToLibrary measures an image, inserts or updates its row
 * and writes a thumbnail, and DeleteImage removes files and rows for given IDs. strSql and rsTable
 * are shared fields reassigned by each method that queries, so they carry nothing between calls.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.explorer.ImageThumb;
import PribeVio.explorer.SiteFolder;
import PribeVio.explorer.WaterMark;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class ImageLibrary {
	private String strSql;
	private ResultSet rsTable;
	
	//这样写扩展性太差，不过现在够用
	public int TotalPage(int sid,int PageSize,String Conv) throws Exception{
		comDAL theDAL = new comDAL();		
		if (!Conv.equals("")){
			// Backslashes and single quotes are doubled before the text goes inside the LIKE
			// literal.
			strSql ="SELECT count(id) as ct FROM ImgLib WHERE title like '%"+Conv.replace("\\","\\\\").replaceAll("'","''")+"%' and siteid="+sid;
		}else{
			strSql ="SELECT count(id) as ct FROM ImgLib where siteid="+sid;
		}
			rsTable = theDAL.DoSelect(strSql);
			int retV=0;
			if (rsTable != null) {
				// The page count is the ceiling of ct/PageSize: 45 rows at 20 per page give 2 plus
				// 1 for the remainder, so 3. A PageSize of 1 or less returns the raw count.
				if (PageSize<=1){
					retV = rsTable.getInt("ct");
				}else{
					retV = rsTable.getInt("ct") / PageSize;
					if (rsTable.getInt("ct") % PageSize > 0) retV++;
				}				
				rsTable.close();
			}
		theDAL.close();
		return retV;		
	}

	public int Total(int sid,String Conv) throws Exception{
		comDAL theDAL = new comDAL();		
		if (!Conv.equals("")){
			strSql ="SELECT count(id) as ct FROM ImgLib WHERE title like '%"+Conv.replace("\\","\\\\").replaceAll("'","''")+"%' and siteid="+sid;
		}else{
			strSql ="SELECT count(id) as ct FROM ImgLib where siteid="+sid;
		}
			rsTable = theDAL.DoSelect(strSql);
			int retV=0;
			if (rsTable != null) {
					retV = rsTable.getInt("ct");
				rsTable.close();
			}
		theDAL.close();
		return retV;		
	}
//取得当前页的图片列表
	public Vector ListImage(int sid,int page,int PageSize,String Conv)throws Exception{
		comDAL theDAL = new comDAL();
		
		if (Conv.equals("")){
			// Pages are 1-based: page 3 at 20 per page gives "limit 40,20", skipping 40 rows,
			// newest id first.
			strSql="select * from Imglib WHERE siteid="+sid+" order by id desc limit "+(page-1)*PageSize+ ","+PageSize;
		}else{
			strSql="select * from Imglib WHERE siteid="+sid+" and title like '%"+Conv.replace("\\","\\\\").replaceAll("'","''")+"%' order by id desc limit "+(page-1)*PageSize+ ","+PageSize;
		}
		rsTable = theDAL.DoSelect(strSql);
		Vector vc = new Vector();
		if (rsTable!=null){
			do {
				Image i = new Image();
				i.id=rsTable.getInt("id");
				i.title=Config.DealNull(rsTable.getString("title"));
				i.thumbfile=Config.DealNull(rsTable.getString("thumbfile"));
				i.filename=Config.DealNull(rsTable.getString("filename"));
				// uploadtime must read as yyyy-MM-dd HH:mm:ss, or parse throws and the whole
				// listing fails.
				i.uploadtime= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse( rsTable.getString("uploadtime") );
				i.siteid=rsTable.getInt("siteid");
				vc.addElement(i);
			}while(rsTable.next());
			rsTable.close();			
		}
		theDAL.close();
		return vc;		
	}
	public void AddImageToLibrary(String FileName, String Title,int sid) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "select * from ImgLib where filename = " + Config.GetFieldString(FileName) + " and siteid=" + sid;
		rsTable = theDAL.DoSelect(strSql);
		String ThumbnailFile = "";
		// An existing row for this file and site means its thumbnail name is reused and the row is
		// updated instead of inserted.
		if (rsTable != null) {
			ThumbnailFile = rsTable.getString("thumbfile");
			rsTable.close();		
		}

		ImageThumb ImgObj = new ImageThumb();
		SiteFolder objSF = new SiteFolder();
		String siteRoot = objSF.URIMap("/site"+sid);
		String physicalPath = objSF.URIMap("/site"+sid+FileName);
		// Rejects a FileName that resolves outside the site folder, such as one containing "../".
		if (!isInsideFolder(siteRoot, physicalPath)) {
			theDAL.close();
			throw new Exception("文件路径不在站点目录内");
		}
		// 计算图片尺寸
		WaterMark objwm = new WaterMark();
		objwm.OpenFile(physicalPath);
		Title = Title + "(" + objwm.ImageWidth + "x" + objwm.ImageHeight + ")";
		int iw = objwm.ImageWidth;
		int ih = objwm.ImageHeight; 
		// fw ends as the smaller of the two ratios to 100, and that factor is passed to ThumbFile:
		// for 800x600 that is 0.125, not 0.167.
		float fw = 100 / (float) iw;
		float fh = 100 / (float) ih;
		if (fw > fh)
			fw = fh;
		// 保存信息到数据库
		Date UploadTime = new Date();
		UploadTime = Config.Now();
			if (ThumbnailFile.equals("")) {
				comIDManager objIDM=new comIDManager();
				int id=objIDM.NewID("imagelib");
				String libDir = Config.ImageLibrary;// 上传到图库的根目录
				String curDate = Config.GetDateString(Config.Now()); 
				// Fixed positions assume GetDateString begins as yyyy-MM-dd, giving a folder of
				// the form libDir/yyyy/MM/dd/.
				String curYear = curDate.substring(0, 4);
				String curMonth = curDate.substring(5, 7);
				String curDay = curDate.substring(8, 10);
				libDir = libDir +curYear+ "/"+curMonth+"/"+curDay+"/";//按年/月/日分目录
				if (!objSF.FolderExists("/site"+sid+libDir)){
					objSF.MakeFolderSure("/site"+sid+libDir);
				}
				ThumbnailFile = libDir + Config.getGUID() + ".jpg";
				theDAL.execCommand("INSERT INTO ImgLib (id,filename,thumbfile,title,uploadtime,siteid) VALUES ("+id+","+ Config.GetFieldString(FileName) + ","+ Config.GetFieldString(ThumbnailFile) + ","+ Config.GetFieldString(Title) + ","+ Config.GetFieldString(UploadTime) + ","+sid+")");
			} else {
				theDAL.execCommand("Update ImgLib set title = "+ Config.GetFieldString(Title) + ",uploadtime="+ Config.GetFieldString(UploadTime) + " where  filename = " + Config.GetFieldString(FileName) + " and siteid=" + sid);
			}
			String thumbPath = objSF.URIMap("/site"+sid+ThumbnailFile);
			// The row is already written when this check runs, so a failure here leaves the
			// database changed and no thumbnail made.
			if (!isInsideFolder(siteRoot, thumbPath)) {
				theDAL.close();
				throw new Exception("文件路径不在站点目录内");
			}
			ImgObj.ThumbFile(physicalPath, thumbPath, fw);
		
		theDAL.close();		
	} 

	private static boolean isInsideFolder(String base, String path) throws java.io.IOException {
		String b = new java.io.File(base).getCanonicalPath();
		String p = new java.io.File(path).getCanonicalPath();
		// Canonical paths resolve ".." and symbolic links first, and the separator suffix keeps a
		// base of /site1 from matching /site10/a.jpg.
		String prefix = b.endsWith(java.io.File.separator) ? b : b + java.io.File.separator;
		return p.equals(b) || p.startsWith(prefix);
	}
	
	public void DeleteImage(String ids) throws Exception {
		comDAL theDAL = new comDAL();
		SiteFolder objVFS = new SiteFolder();
		
		// 只保留数字、逗号和负号，防止拼接 SQL 注入
		String safeIds = ids.replaceAll("[^0-9,\\-]", "");
		rsTable = theDAL.DoSelect( "select * from imglib where id in ("+safeIds+")");
		if (rsTable!=null){
			do {
			try{
				// File deletion errors are ignored, so the row is deleted even when its files
				// could not be removed.
				objVFS.DeleteFile("/site"+rsTable.getString("siteid")+Config.DealNull(rsTable.getString("filename")));
				objVFS.DeleteFile("/site"+rsTable.getString("siteid")+Config.DealNull(rsTable.getString("thumbfile")));
			} catch (Exception e) { }
			theDAL.execCommand( "DELETE FROM imglib WHERE id=" + rsTable.getString("id"));
			}while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
	}	
}
