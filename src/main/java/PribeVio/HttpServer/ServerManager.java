/*
 * Sends one-shot text commands over loopback TCP to the management center and to running sites.
 * The management port defaults to 9898 and is replaced from webconf/server.ini under the working
 * directory when the constructor runs. Each command stores its text in msg before calling sendMsg,
 * which writes msg, half-closes the output and closes the socket.
 */
package PribeVio.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 服务器管理
 */
public class ServerManager
{
	int port=9898;
	String msg=null;
	/**
	 * @see 构造函数
	 */
	public ServerManager()
	{
		setPort();
	}
	/**
	 * 启动server
	 * @param Server
	 */
	public void startServer(Server server)
	{
		// This #-separated key:value form is what WebServer.newSit splits, so no value may contain
		// '#'.
		msg="port:"+server.port+"#WebRoot:"+server.WebRoot+"#WelcomeFile:"+server.WelcomeFile+"#ServerName:"+server.ServerName;
		sendMsg(port);
	}
	/**
	 * 获取管理服务器端口
	 */
	public void setPort()
	{
		String confile=System.getProperty("user.dir")+File.separator+"webconf"+File.separator+"server.ini";
        Properties pps = new Properties();
        try
        {
            pps.load(new FileInputStream(confile));
            Enumeration enumer=pps.propertyNames();
            // Only the first key the enumeration yields is read. An empty or missing file or a
            // non-numeric value lands in the catch and keeps 9898.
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
	 * 停止服务器
	 * @param port
	 */
	public void stopServer(int port)
	{
		msg="get /SHUTDOWN HTTP/1.0\r\n\r\n";
		sendMsg(port);
	}
	
	/**
	 * 关闭管理中心
	 */
	
	public void stopManager()
	{
		msg="SHUTDOWN";
		sendMsg(port);
	}
	
	/**
	 * 给管理中心发送指令
	 * @param port
	 */
	public void sendMsg(int port)
	{
		try
		{
			Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port);
	        OutputStream out = socket.getOutputStream();
	        out.write(msg.getBytes());
	        out.flush();
	        socket.shutdownOutput();
	        socket.close();
	        // Comparing with the management port only picks the log wording; errors are logged,
	        // never rethrown.
	        if (this.port==port)
	        {
	        	 System.out.println("管理站点命令："+msg+"发送成功");
	        }
	        else
	        {
	        	System.out.println("关闭监听端口为"+port+"的站点命令发送成功");
	        }
		}
		catch(Exception e)
		{
			 if (this.port==port)
		        {
		        	 System.out.println("管理站点命令："+msg+"发送失败："+e.getMessage());
		        }
		        else
		        {
		        	System.out.println("关闭监听端口为"+port+"的站点命令发送失败："+e.getMessage());
		        }
		}
	}

	public static void main(String[] args)
	{
		Server s=null;
		 s=new Server();
		 // Expects the site port and web root as the first two arguments; the welcome list and
		 // name are fixed.
		 s.port=Integer.parseInt(args[0]);
		 s.WebRoot=args[1];
		 s.WelcomeFile="index.html,default.shtml";
		 s.ServerName="tempserver";
		 ServerManager sm=new ServerManager();
		 sm.startServer(s);
	}
}
