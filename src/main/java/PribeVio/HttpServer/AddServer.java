package PribeVio.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class AddServer{
	private int port= 9898;
	String msg=null;
	public AddServer(Server server) {
		msg="port:"+server.port+"#WebRoot:"+server.WebRoot+"#WelcomeFile:"+server.WelcomeFile+"#ServerName:"+server.ServerName;		
		this.addServer();
	}

	
	public void addServer(){
		try{
			Socket socket=new Socket(InetAddress.getByName("127.0.0.1"),port);
			OutputStream out=socket.getOutputStream();
			// getBytes uses the platform default charset.
			out.write(msg.getBytes());
			out.flush();
			// Shutting down output marks the end of the message for the reading side before the
			// socket closes.
			socket.shutdownOutput();
			socket.close();
			System.out.println("创建站点"+msg+"命令发送成功");
		}catch(Exception e){
			System.out.println("创建站点"+msg+"命令发送失败："+e.getMessage());			
		}
	}
	
	public static void main(String[] args) {
	  Server server=null;
	  server=new Server();
	  server.port=Integer.parseInt(args[0]);
	  server.WebRoot=args[1];
	  server.WelcomeFile="index.html,default.shtml";
	  server.ServerName="tempserver";
	  
	  new AddServer(server);

	}
}
