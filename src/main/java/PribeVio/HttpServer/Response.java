/*
 * Writes the resource named by the request's URI, set beforehand through setRequest, to the client
 * stream. sendResource maps a dotless URI to a welcome file via getIndexFile and turns /SHUTDOWN
 * into a stopping status on the Server. Any other path is resolved under WebRoot, and isInsideRoot
 * rejects anything whose canonical path falls outside it. .shtml files are streamed line by line,
 * with include lines replaced by the named file's bytes; other files are copied in 2048-byte
 * chunks; missing files get a 404 HTML page.
 */
package PribeVio.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 该类负责把用户请求的资源写入输出流
 */

public class Response
{
	/**
     * @see 读取文件的缓冲区大小
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * @see 请求URI 
     */
    Request request;
  
    /**
     * Owned by the caller: this class writes to it but never flushes or closes it.
     */
    OutputStream output;

    /**
     * @see 构造函数,传入输出流
     * @param  OutputStream
     */
    public Response(OutputStream output) {
        this.output = output;
    }
  
    /**
     * @see 设置请求属性 
     * @param Request
     */
    public void setRequest(Request request) 
    {
        this.request = request;
    }
  
    /**
     * @see 发送文件，shtml文件中的包含语句会被替换为所包含文件的内容
     * @param Server
     * @throws IOException
     */
    public boolean sendResource(Server server) throws IOException 
    {
      boolean retval=false;
      try 
      {
        // A null request or null URI throws NullPointerException here or on the next line; that
        // catch only logs, so nothing is written and true is still returned.
        String uri=getIndexFile(server,request.getUri());
        
        if (uri.equalsIgnoreCase("/SHUTDOWN"))
        {
        	server.Status="stopping";
        	return true;
        }
        else if (uri != null&&!uri.equalsIgnoreCase("/SHUTDOWN")) 
        {
          // A leading slash is resolved under WebRoot, e.g. /a/b.html becomes WebRoot/a/b.html.
          File file = new File(server.WebRoot,uri);
          if (file.exists() && isInsideRoot(server.WebRoot, file)) 
          {
        	System.out.print("开始发送用户请求的资源...");
        	if (file.getName().endsWith(".shtml"))
        	{
        		FileReader fr = new FileReader(file);
        		BufferedReader  bf=new BufferedReader(fr);
        		String strline=bf.readLine();
        		while (strline!=null)
        		{
        			// readLine drops the line terminator, so every output line ends in a single \n
        			// whatever the file used.
        			strline=strline+'\n';
        			// Only a line whose trimmed text begins with the directive counts, and any
        			// text after the directive on that line is not sent.
        			if (strline.trim().startsWith("<!--#include"))
        			{
        				String fname=getVisualFileName(strline);
        				File ifile =new File(server.WebRoot,fname);
        				// Included bytes are sent unprocessed, so include lines inside the
        				// included file stay as written.
        				if (ifile.exists() && isInsideRoot(server.WebRoot, ifile))
        				{
        					System.out.println("处理包含文件 "+fname);
        					byte[] bytes = new byte[BUFFER_SIZE];
        			        FileInputStream fis = null;
        			        fis = new FileInputStream(ifile);
        			        int ch = fis.read(bytes, 0, BUFFER_SIZE);

        			        while (ch != -1) 
        			        {
        			          output.write(bytes, 0, ch);
        			          ch = fis.read(bytes, 0, BUFFER_SIZE);
        			        }
        			        System.out.println("包含文件 "+fname+" 发送完毕！");
        			        fis.close();
        				}
        				else
        				{
        					System.out.println("用户请求的资源不存在");
        					 String errorMessage = 
        					     "HTTP/1.1 404 File Not Found\r\n" + "Content-Type:text/html\r\n" + "\r\n" +"<html><head><title>页面不存在</title></head>\r\n" + "<body>\r\n"+"<p style=\"font-size:14px\"  align=\"center\">对不起，您所请求的页面："+fname+" 没有找到！</p>\r\n"+"</body></html>";
        			          // This 404 text lands mid-page in place of the include line, and
        			          // streaming continues with the next line.
        			          output.write(errorMessage.getBytes());
        				}
        			}
        			
        			else
        			{
        				output.write(strline.getBytes());
        			}
        			strline=bf.readLine();
        			
        		}
        		
        		
        		System.out.println("发送完毕！");
        		bf.close();
        		fr.close();
        	}
        	else
        	{
        		byte[] bytes = new byte[BUFFER_SIZE];
        		FileInputStream fis = null;
        		fis = new FileInputStream(file);
        		int ch = fis.read(bytes, 0, BUFFER_SIZE);
        		while (ch != -1) 
        		{
        			output.write(bytes, 0, ch);
        			ch = fis.read(bytes, 0, BUFFER_SIZE);
        		}
        		System.out.println("发送完毕！");
        		fis.close();
        	}
          } 
          else 
          {
        	System.out.println("用户请求的资源不存在");
            String errorMessage = 
            	     "HTTP/1.1 404 File Not Found\r\n" + "Content-Type:text/html\r\n" + "\r\n" +"<html><head><title>页面不存在</title></head>\r\n" + "<body>\r\n"+"<p style=\"font-size:14px\" align=\"center\">对不起，您所请求的页面："+escapeHtml(request.getUri())+" 没有找到！</p>\r\n"+"</body></html>";
            output.write(errorMessage.getBytes());
          }
        }
      } 
      catch (NullPointerException e) 
      {
    	  System.out.println("发生空指针错误！"+e.getMessage());
      } 
      catch (Exception e) 
      {
    	  System.out.println("获取请求资源错误，请检查本地资源设置！"+e.getMessage());
    	  String errorMessage = 
              "HTTP/1.1 404 File Not Found\r\n" + "Content-Type:text/html\r\n" + "\r\n" +"<html><head><title>页面不存在</title></head>\r\n" + "<body>\r\n"+"<p style=\"font-size:14px\" align=\"center\">对不起，您所请求的页面："+escapeHtml(request.getUri())+" 没有找到！</p>\r\n"+"</body></html>";
          output.write(errorMessage.getBytes());
      }
      // Every normal return is true, whether the resource was sent, missing or failed.
      retval=true;
      return retval;
    }
    /**
     * @see 判断文件是否位于站点根路径之下
     * @param root
     * @param file
     * @return
     * @throws IOException
     */
    private static boolean isInsideRoot(String root, File file) throws IOException
    {
    	String base = new File(root, ".").getCanonicalPath();
    	String target = file.getCanonicalPath();
    	// The added separator keeps a sibling like /srv/site2 from matching root /srv/site;
    	// canonical paths have already resolved .. segments.
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	return target.equals(base) || target.startsWith(prefix);
    }
    /**
     * @see 转义HTML特殊字符
     * @param s
     * @return
     */
    private static String escapeHtml(String s)
    {
    	if (s == null)
    	{
    		return null;
    	}
    	// & is replaced first so the entities added afterwards are not escaped again, e.g. <a&b>
    	// becomes &lt;a&amp;b&gt;.
    	return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
    /**
     * @see 获取可见文件真实名称，在shtml文件中包括<!--#include file="default.shtml" -->的语句
     * @param strFile
     * @return
     */
    public String getVisualFileName(String strFile)
    {
    	String fname="";
    	String [] tmp=null;
    	String [] temp=null;
    	// E.g. <!--#include file="x.shtml" --> gives "x.shtml" --> after the first '=', then
    	// "x.shtml" before -->, then x.shtml once quotes are removed and it is trimmed. Only text
    	// between the first and second '=' is used.
    	tmp=strFile.split("=");
    	fname=tmp[1];
    	temp=fname.split("-->");
    	fname=temp[0];
    	fname=fname.replaceAll("\"","").trim();
    	return fname;
    }
    /**
     * @see 获取跟路径下面的索引文件名称
     * @param server
     * @param uri
     * @return
     */
    public String getIndexFile(Server server,String uri)
    {
    	String retVal=uri;
        // Only URIs containing no dot are treated as directories; null and /SHUTDOWN pass through
        // unchanged.
        if (uri!=null&&uri.indexOf(".")==-1&&!uri.equalsIgnoreCase("/SHUTDOWN"))
        {
        	String path=server.WebRoot;
        	String wfile=server.WelcomeFile;
        	String [] wfs=null;
        	{
        		// Names are tried in list order and are not trimmed, so a space after a comma
        		// stays part of the name.
        		wfs=wfile.split(",");
        		for (int i=0;i<wfs.length;i++)
        		{
        			retVal=uri;
        			if (!uri.endsWith("/"))
        			{
        				retVal=retVal+"/";
        			}
        			retVal=retVal+wfs[i];
        			File f=new File(path,retVal);
        			if (f.exists())
        			{
        				return retVal;
        			}
        		}
        	}
        }
        // If no candidate exists, retVal still holds the last one tried: /docs with
        // index.html,default.shtml returns /docs/default.shtml.
        return retVal;
    }
}
