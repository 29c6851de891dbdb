/*
 * Serves a file named by the request's query string as a download.
 */
package PribeVio.tools;

import PribeVio.explorer.SiteFolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet which sends the file named by the query string to the client
 * as an attachment.
 */
public class Download extends HttpServlet {

	private static final long serialVersionUID = 701168138015152000L;

/**
 * Three forms of the path are tried in order: as given, URL-decoded, then passed through GB2Utf.
 * If none exists, a script that shows an alert and closes the window is sent. A found path is
 * refused with 404 when it has a ".." segment. Otherwise it is mapped to a physical file and
 * streamed with an attachment header.
 */
public void doGet(HttpServletRequest request, HttpServletResponse response)
              throws ServletException, IOException
  {
    // Clear the buffer and headers
    response.reset();
    response.setContentType("text/html; charset=GBK");
    String filePath = request.getQueryString();
    SiteFolder objVFS = new SiteFolder();
    try {
    	if (!objVFS.FileExists(filePath)){
			//Try 1
			filePath=objVFS.UrlDecode(filePath);
			if (!objVFS.FileExists(filePath)){
				//Try2
				filePath=objVFS.GB2Utf(filePath);
				if (!objVFS.FileExists(filePath)){
					
					PrintWriter out=response.getWriter();
					// escape the path for use inside a JavaScript string in a script block
					String safePath=String.valueOf(filePath).replace("\\", "\\\\").replace("'", "\\'")
							.replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3c").replace(">", "\\x3e");
	  				out.print("<script language='javascript'>alert('找不到文件！"+safePath+"');\r\n");
  					out.print("window.close();</script>");
  					out.close();

  					return;
				}
			}
    	}
    	// The check runs on whichever form of the path was found, so a ".." that appears only
    	// after decoding is still caught.
    	if (hasParentSegment(filePath)){
    		response.sendError(HttpServletResponse.SC_NOT_FOUND);
    		return;
    	}
    	objVFS.GetFile(filePath);
  	response.setContentType("csv/downloadable;charset=gb2312");

    if (response.containsHeader("Content-Disposition"))//如果文件头已经包括Content-Disposition头，则更改他
    	response.setHeader("Content-Disposition","attachment;filename="+Config.GBK2Unicode(objVFS.GetFileName(filePath)));
    else//否则添加他
    	response.addHeader("Content-Disposition","attachment;filename="+Config.GBK2Unicode(objVFS.GetFileName(filePath)));
  	// URIMap turns the virtual path into the file system path that is opened for reading.
  	String physicalPah = objVFS.URIMap(filePath);
    FileInputStream input = new FileInputStream(physicalPah);
  	ServletOutputStream os = response.getOutputStream();
  	byte[] b = new byte[5*1024];
   // 创建5K的缓存区。
  	int len;
  	try
  	{
  	    // Bytes are copied in 5 KB chunks until read returns -1. A read or write error is printed
  	    // and ends the copy early, while finally still flushes and closes both streams.
  	    while ((len = input.read(b)) != -1)
  	    {
  	     os.write(b, 0, len);
  	    }
  	 } catch(Exception e){System.out.println(e.getMessage());}
	     
  	finally
  	    {
		     os.flush();
  				     	// 刷新输出流
		     os.close();
		     input.close();
  	    }
  	}
   	catch(Exception e)
	{
   		e.printStackTrace();
	}
  	return;
  	}
    
 /**
  * Splits on either slash. For example, "a/../b" and "a\ .. \b" return true, while "a..b" returns
  * false; a null path returns false.
  */
 private static boolean hasParentSegment(String path) {
	 if (path == null) return false;
	 for (String part : path.split("[/\\\\]")) {
		 if (part.trim().equals("..")) return true;
	 }
	 return false;
 }

 /**
  * POST is served exactly like GET.
  */
 @Override
 public void doPost(HttpServletRequest request,
		 HttpServletResponse response) throws IOException, ServletException {
		doGet(request, response);  
	}
}
