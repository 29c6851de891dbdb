/*
 * Runs the deploy service. It builds a DeployQueue sized by Config.MaxThread and schedules
 * DeployTask on it every 30 seconds, plus MailTask at a configured interval when enabled. It then
 * accepts loopback connections until one requests /SHUTDOWN, and finally stops the workers and
 * both timers.
 */
package PribeVio.server;

import PribeVio.HttpServer.Request;
import PribeVio.tools.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Timer;

/**
 * 自动发布服务
 *
 **/

public class DeployService {

    private static final String SHUTDOWN_COMMAND = "/SHUTDOWN";
    private boolean shutdown = false;

    DeployQueue theQueue;

    public static void main(String[] args) {
        DeployService server = new DeployService();
        server.await();
    }

    /**
     * True only when the CONFIG bundle's MailPrompt value is on, ignoring case; a missing bundle
     * or key gives false.
     */
    public boolean needMailPrompt() {
        boolean retval = false;
        try {
            ResourceBundle resBundle = ResourceBundle.getBundle("CONFIG", Locale.SIMPLIFIED_CHINESE);
            if (resBundle != null) {
                String mailPrompt = resBundle.getString("MailPrompt");
                if (mailPrompt.equalsIgnoreCase("on")) {
                    retval = true;
                }
            }
            return retval;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Mail interval in minutes, read from MailInterval; it falls back to 3 when the bundle or key
     * is missing or the value is not a number.
     */
    public int getInterval() {
        int retval = 3; // in minute
        try {
            ResourceBundle resBundle = ResourceBundle.getBundle("CONFIG", Locale.SIMPLIFIED_CHINESE);
            if (resBundle != null) {
                String interval = resBundle.getString("MailInterval");
                if (interval != null) {
                    retval = Integer.parseInt(interval);
                }
            }
            return retval;
        } catch (Exception e) {
            return 3;

        }
    }

    public void await() {
        theQueue = new DeployQueue(Config.MaxThread);
        boolean mailPrompt = false;
        mailPrompt = this.needMailPrompt();
        Timer t = new Timer();
        Timer p = new Timer();
        t.schedule(new DeployTask(theQueue), 0, 30 * 1000);
        if (mailPrompt) {
            int mailInterval = this.getInterval();
            // Minutes are converted to milliseconds, e.g. 5 gives 300000; the first run is
            // immediate.
            p.schedule(new MailTask(), 0, 60 * mailInterval * 1000);
        }
        // 仅监听本机，用于接收停止命令
        ServerSocket serverSocket = null;
        int port = 10091;
        try {
            serverSocket =
                    new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
        while (!shutdown) {
            Socket socket = null;
            InputStream input = null;
            try {
                socket = serverSocket.accept();
                input = socket.getInputStream();
                Request request = new Request(input);
                request.parse();
                input.close();
                socket.close();
                // Each connection is read as one request and closed. Any URI other than /SHUTDOWN
                // keeps the loop running, and errors are printed without ending it.
                shutdown = SHUTDOWN_COMMAND.equals(request.getUri());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Workers finish the record they hold before exiting, and ids still queued are not run;
        // timers are cancelled after the workers are signalled.
        theQueue.stop();
        t.cancel();
        p.cancel();
        System.out.println("服务正常停止。Service shutdown by administrator.");
    }

}
