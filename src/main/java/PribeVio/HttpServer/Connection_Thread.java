/*
 * Handles one accepted socket on its own thread. The request is parsed from the socket input, and
 * when it yields a URI a Response writes the resource for the shared Server. The socket is closed
 * only when sendResource returns true. If the Server's Status reads "stopping", the listening
 * ServerSocket is closed too, which makes the listener's blocked accept throw SocketException.
 */
package PribeVio.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Connection_Thread implements Runnable {
	Socket socket = null;
	ServerSocket serverSocket = null;
	InputStream input = null;
	OutputStream output = null;
	Server server = null;
	int count = 0;

	public Connection_Thread() {
		super();
	}

	public Connection_Thread(ServerSocket serverSocket, Socket socket,
			int count, Server server) {
		this.socket = socket;
		this.count = count;
		this.server = server;
		this.serverSocket = serverSocket;		
	}
	
	
	public void run() {
		try {
			System.out.println(socket.getInetAddress().toString()+"请求连接"+server.ServerName+":"+server.port);
			input = socket.getInputStream();
			output = socket.getOutputStream();
			// Starts as true so the socket is still closed when there is no input or no URI.
			boolean retval=true;

			if (input != null) {// 当且仅当该流不为空，才处理
				Request request = new Request(input);
				request.parse();
				Response response = new Response(output);

				if (null != request.getUri()) {
					// count is the HttpServer.count value captured when this thread was created,
					// not a live read.
					System.out.print("服务器开始处理第" + count + "次连接");
					System.out.println(request.getUri());
					response.setRequest(request);

					retval=response.sendResource(server);

					System.out.println("服务器处理第" + count + "次连接结束");
				}
			}//end if

			// 关闭Socket
			if (retval){ 
			  socket.close();
			}
			// 站点接到停止命令，关闭监听端口
			if (server.Status.equalsIgnoreCase("stopping")){
			  // Closing the shared ServerSocket ends the accept loop in PortListener.
			  serverSocket.close();
			}
		} catch (IOException e) {
			System.out.println("发生IOException错误！"+ e.getMessage());
		} catch (Exception e) {
			System.out.println("发生Exception错误！"+e.getMessage());
		}
	}
	
	
}
