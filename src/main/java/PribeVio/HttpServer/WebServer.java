/*
 * Runs the management center: a loopback-only socket on the port from webconf/server.ini, default
 * 9898, handling one connection at a time. Each connection's text is read once by parse. SHUTDOWN
 * ends the loop; any other text is a site string that newSit turns into a Server, starts through
 * HttpServer and records in the static map under its ServerName. The constructor runs this loop
 * itself, so it returns only after shutdown.
 */
package PribeVio.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 多站点监控管理中心系统
 */
public class WebServer 
{
	private int port=9898;
	public static int count=0;
	public boolean shutdown=false;
	/**
	 * Static and recreated by each constructor; a site with an already used ServerName replaces
	 * the earlier entry.
	 */
	public static Map map=null;
	/**
	 * 构造函数
	 */
	public WebServer()
	{
		map=new HashMap();
		start();
	}
	/**
	 * 创建站点并加入到监听集合中
	 * @param url 站点配置串，格式为 port:..#WebRoot:..#WelcomeFile:..#ServerName:..
	 */
	public void newSit(String url)
	{
		String [] temp=null;
       temp=url.split("#");
       Server server=null;
		server=new Server();
		// Each part keeps the text after its first colon, so WebRoot:d:/site yields d:/site. Fewer
		// than four parts throw, and start reports the string as bad.
		server.port=Integer.parseInt((temp[0].substring(temp[0].indexOf(":")+1)));
        server.WebRoot=(temp[1].substring(temp[1].indexOf(":")+1));
        server.WelcomeFile=((temp[2].substring(temp[2].indexOf(":")+1)));
        server.ServerName=temp[3].substring(temp[3].indexOf(":")+1);
        // The site is started before it is registered, so a failure here leaves it out of the map.
        new HttpServer(server);
        map.put(server.ServerName, server);
	}
	
	 /**
     * @see 从配置文件设置管理服务器端口
     */
    public void setPort()
    {
    	String confile=System.getProperty("user.dir")+File.separator+"webconf"+File.separator+"server.ini";
        Properties pps = new Properties();
        try
        {
            pps.load(new FileInputStream(confile));
            Enumeration enumer=pps.propertyNames();
           
            String strKey=(String)enumer.nextElement();
            
            String strValue=pps.getProperty(strKey);
            if (!strValue.equals(""))
            {
           	 port=Integer.parseInt(strValue);
            }
          
        }
        catch(Exception e)
        {
       	 System.out.println("管理服务器配置文件没找到！");
        }
    }
    /**
     * 列出所有挂起的站点
     */
    public void ListSit()
    {
    	try
		{
			System.out.println("当前服务器监控运行的站点：");
			Set set = map.keySet();   
			Iterator iterator = set.iterator();
			 while (iterator.hasNext()) {
				 System.out.println("  站点名称："+iterator.next().toString());
			 }
		}
		catch(Exception e)
		{
			 System.out.println("列出站点列表出错："+e.getMessage());
		}
    	
    }
    /**
     * 启动服务器
     */
    public void start()
    {
    	System.out.print("TurboWeb多站点管理服务器启动中...");
        setPort();
        try
        {
       	 ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
       	 System.out.println("在端口"+port+"启动完成！");
       	 while (!shutdown) 
       	 {
       		  Socket socket = null;
       	      InputStream input = null;
       	      socket = serverSocket.accept();
    		  input = socket.getInputStream();
    		  String uri=parse(input);
    		 
    		  System.out.println(uri);
    		  // The whole received text must match, ignoring case; a trailing newline or space
    		  // makes it a site string instead.
    		  if (uri.equalsIgnoreCase("SHUTDOWN"))
    		  {
    			  shutdown=true;
    		  }
    		  else
    		  {
    			  try
    			  {
    				  newSit(uri);
    			  }
    			  catch(Exception e)
    			  {
    				  System.out.println("站点配置串出错："+uri);
    			  }
    		  }
    		  
    		  socket.close();
       	 }
       	System.out.println("管理服务器正常关闭！");
        }
        catch(Exception e)
        {
       	 System.out.println("启动管理服务器出错："+e.getMessage());
        }
    }
    
    public static String parse(InputStream input) 
    {
        StringBuffer request = new StringBuffer(2048);
        int i;
        String requestString = null;
        byte[] buffer = new byte[2048];
        	try {
        		// A single read of at most 2048 bytes, so a longer or split message is cut to what
        		// arrives first. An error or end of stream leaves i at -1 and the result empty.
        		i = input.read(buffer);
        	} catch (Exception ex) {
        		System.out.println("请求出错："+ex.getMessage());
        		i = -1;
        	}
        	for (int j = 0; j < i; j++) {
        		// Each byte is cast to char with sign extension, so only ASCII bytes come through
        		// unchanged.
        		request.append((char) buffer[j]);
        	}
        	requestString=request.toString();
        	String uri = requestString;
        	if (requestString == null)
        	{  
        		System.out.println("请求的串为空");
        	}
        	System.out.println("用户请求："+uri);
        	return uri;
    }
    
	public static void main(String[] args) 
	{
		 new WebServer();
	}
}
