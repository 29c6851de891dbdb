/*
 * Runs the accept loop for one Server on its own thread. It binds a ServerSocket to the Server's
 * port, sets Status to "running", and for each accepted socket increments HttpServer.count and
 * starts a Connection_Thread while Status stays "running". The loop ends when Status reads
 * "stopping"; a closed socket makes accept throw, and the continue brings the loop back to that
 * check.
 */
package PribeVio.HttpServer;

import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class PortListener implements Runnable {
	/**
	 * Used only by the no-argument constructor; the other constructor takes the port from the
	 * Server.
	 */
	int port = 8090;
	Server server=null;
	//控制停止服务器用的变量
	boolean shutdown=false;
	public PortListener() {
	}
	public PortListener(Server server) {
	   this.server=server;
	   this.port=server.port;
	}
	
	
	public void doConnect(ServerSocket serverSocket, Socket socket,Server server){	  	   	  
	      // A socket accepted while Status is not "running" gets no thread and is not closed here.
	      if (server.Status.equalsIgnoreCase("running")){
		        // Initialize a new connection thread
		        new Thread( new Connection_Thread(serverSocket, socket,
		          HttpServer.count, server) ).start();
	      }
	}


	public void run(){
		ServerSocket serverSocket = null;
		System.out.print("TurboWeb 站点启动中......");
		try {
			serverSocket = new ServerSocket(port);
			System.out.println("Web 启动完成！");
			server.Status="running";
			System.out.println("您现在可以在浏览器中访问http://localhost:"+port+"/，以测试该站点是否运行");
			while (shutdown==false) {
				if (server.Status.equalsIgnoreCase("stopping")){
					System.out.println("站点"+server.ServerName+"接到停止命令，已经正常停止！");
				    shutdown=true;
				    break;
				}
				//服务器处于运行状态，则进行等待连接过程 
				if (serverSocket.isClosed()==false){
				   Socket socket = null;
				   System.out.print("站点" + server.ServerName+ "在端口" +
						server.port + "等候连接...");
				   try {
				      socket=serverSocket.accept();
				   } catch (SocketException e) {
				      // 停止命令已关闭监听端口
				      continue;
				   }
				   // Incremented only on this thread and passed by value to the connection thread.
				   HttpServer.count++;
				   //开始处理连接
				   doConnect(serverSocket,socket,server);				   
				}
			}
			serverSocket.close();
		} catch (BindException e) {
			System.out.println("服务器端口" + port + "绑定失败！");
			return;
		} catch (Exception ex) {
			System.out.println("出错：" + ex.getMessage());
		}
	}
}
