/*
 * Starts the background jobs, then blocks as a small control server. DBDeployTask and DBDeployScan
 * run every 30 seconds from the start, and SMailTask runs every MailInterval minutes only when
 * MailPrompt in the CONFIG bundle is on. The main thread then accepts loopback connections until a
 * request for /SHUTDOWN arrives, and then cancels the timers.
 */
package PribeVio.server;

import PribeVio.HttpServer.Request;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;

/**
 * 数据库同步服务
 */
public class DbDeployService {
  private static final String SHUTDOWN_COMMAND = "/SHUTDOWN";
  private boolean shutdown = false;

  public static void main(String[] args) {
    DbDeployService server = new DbDeployService();
    server.await();
  }
  
  /**
   * True only when MailPrompt reads "on" in any case. A missing bundle or key ends in the catch
   * and gives false.
   */
  public boolean needMailPrompt(){
  	boolean retval = false;
  	try {
  		ResourceBundle resBundle = ResourceBundle.getBundle("CONFIG", Locale.SIMPLIFIED_CHINESE);
  		if (resBundle != null) {
  			String mailPrompt = resBundle.getString("MailPrompt");
  			if(mailPrompt.equalsIgnoreCase("on")){
  				retval = true;
  			}
  		}
  		return retval;  		
  	} catch (Exception e) {
  	}
  	return false;
  }
  
	/**
	 * Minutes between mail runs: 3 by default, or when the key is missing or not a number.
	 */
	public int getInterval() {
		int retval = 3;
		try {
			ResourceBundle resBundle = ResourceBundle.getBundle("CONFIG", Locale.SIMPLIFIED_CHINESE);
			if (resBundle != null) {
				String interval = resBundle.getString("MailInterval");
				if (interval != null)
					retval = Integer.parseInt(interval);
			}
			return retval;
		} catch (Exception e) {
		}
		return 3;
	}

  public void await() {
		boolean mailPrompt = false;
		mailPrompt = needMailPrompt();
  	
    Timer t =new Timer();
    Timer p =new Timer();
    Timer s =new Timer();
    
		t.schedule(new DBDeployTask(), 0, 30000);
		s.schedule(new DBDeployScan(), 0, 30000);
		if(mailPrompt) {
			int mailInterval = getInterval();
			// Period in milliseconds; an interval of 3 gives 60 * 3 * 1000 = 180000.
			p.schedule(new SMailTask(), 0, 60 * mailInterval * 1000);
		}
    int port = 10092;

    // Start the server socket on the loopback address
    ServerSocket serverSocket = null;
    try {
      serverSocket = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
    } catch (IOException e) {
      e.printStackTrace();
      System.exit(1);
    }

    // Loop waiting for a request
    while (!shutdown) {
      // Each connection carries one request and is closed after parsing. Errors are printed and
      // the loop keeps waiting.
      Socket socket = null;
      InputStream input = null;
      try {
        socket = serverSocket.accept();
        input = socket.getInputStream();

        // create Request object and parse
        Request request = new Request(input);
        request.parse();

        // close the socket
        socket.close();

        // check if the previous URI is a shutdown command
        shutdown = SHUTDOWN_COMMAND.equals(request.getUri());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } 
    // Timer threads would otherwise keep the process alive. p is cancelled even if it was never
    // scheduled.
    t.cancel();
    s.cancel();
		p.cancel();
    System.out.println("服务正常停止。Service shutdown by administrator.");
  }
}
