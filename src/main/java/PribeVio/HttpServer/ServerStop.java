/*
 * Sends one get /SHUTDOWN HTTP/1.0 request over loopback to the site on a port, 8090 unless the
 * first command-line argument gives another.
 */
package PribeVio.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 服务器停止类
 */
public class ServerStop 
{
	/**
	 * @see 端口
	 */
	private int port=8090;
	/**
	 * @see 站点名称
	 */
	private String ServerName="server";
	
	/**
	 * @see 构造函数
	 */
	public ServerStop()
	{
	
	}
	/**
	 * @see 构造函数，传递站点对象
	 * @param Server
	 */
	public ServerStop(Server s)
	{
		port = s.port;
		ServerName=s.ServerName;
	}
	/**
	 * @see 主方法
	 * @param args
	 */
	public static void main(String[] args) 
	{
	    ServerStop serverStop=new ServerStop();
	    // 参数为要停止的站点端口
	    if (args.length>0)
	    {
	    	// A non-numeric argument throws NumberFormatException out of main.
	    	serverStop.port=Integer.parseInt(args[0]);
	    }
	    serverStop.stop();
	}

	/**
	 * @see 停止服务器
	 */
	void stop() 
	{
	    try {
	      Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port);
	      OutputStream out = socket.getOutputStream();
	      String shutDowMsg = "get /SHUTDOWN HTTP/1.0\r\n\r\n";
	      
	      out.write(shutDowMsg.getBytes());
	      out.flush();
	      // Half-closing the output marks the end of the request before the socket closes; any
	      // failure is only logged.
	      socket.shutdownOutput();
	      socket.close();
	      System.out.println("停止服务器"+ServerName+"命令发送成功");
	    } 
	    catch (Exception e) 
	    {
	      System.out.println("停止服务器"+ServerName+"命令发送失败："+e.getMessage());
	    }
	}
}
