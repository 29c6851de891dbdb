/*
 * Starts static-site servers. Each constructor fills a Server and runs getConfig, which creates a
 * missing .ini file, web-root folder or index.html. getConfig then overrides WebRoot, port and
 * WelcomeFile with non-empty .ini values, and Listen starts a PortListener thread. The static
 * fields hold default paths and the connection counter that PortListener increments. main requests
 * ports 9000 and 8090, one server per command-line root.
 */
package PribeVio.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

public class HttpServer {
	// 静态变量，服务器配置文件所在目录
	public static String Basic_Root=System.getProperty("user.dir") + File.separator
	+ "webconf";
	public static String ServerName = "server";
	/**
	 * Evaluated once at class load using ServerName's initial value, for example
	 * <user.dir>/webs/server_web; later changes to ServerName do not alter it.
	 */
	public static String WEB_ROOT = System.getProperty("user.dir")
	 + File.separator + "webs" + File.separator + HttpServer.ServerName + "_web";
	public static String WelcomeFile="index.html";
	// 用于连接计数
	public static int count = 0;
	
	
	public HttpServer(){	  
	}
		  
  /**
   * 按给定的站点配置启动服务器
   */
	public HttpServer(Server server)
	{
		System.out.println("\r\n欢迎使用TurboServer服务器，本服务器支持静态网页和shtml页面。");
		System.out.println("检查配置文件及网页文件夹...");
		// 在监听端口开始前，必须重新对服务器的各项配置进行检查		
		getConfig( server );
		// 配置检查完毕，开始建立监听端口
		Listen( server );
	 }
	
  public HttpServer(int WebPort,String WebRoot,String WebWelcomeFile,String WebServerName)
  {
   Server server = null;
   System.out.println("\r\n欢迎使用TurboServer服务器，本服务器支持静态网页和shtml页面。");
   System.out.println("检查配置文件及网页文件夹...");
   server = new Server();
   server.port = WebPort;
   // An empty WebRoot or WelcomeFile keeps the values the new Server already holds, and a null
   // argument throws NullPointerException here.
   if(!WebRoot.equals("")) {
      server.WebRoot = WebRoot;
   }
   if(!WebWelcomeFile.equals("")) {
      server.WelcomeFile = WebWelcomeFile;
   }
   server.ServerName = WebServerName;
    //传入的网站参数起作用之后，再重新对服务器原有的配置进行检查
	getConfig( server );
	// 配置检查完毕，开始建立监听端口
	Listen( server );
	
  }

  // 用来设置服务器参数，方便使用,参数分别为 ：端口、根目录、默认主页、服务器名
  // 命令行参数为两个站点的根目录
  public static void main(String[] args) {
   new HttpServer(9000, args[0], "index.html","newserver");
   new HttpServer(8090, args[1], "index.html","server");
   
  }
  
  /**
   * 检查配置文件及网页文件夹，并读取站点配置
   */
  private void getConfig(Server server) {
   File fileCon = new File(Basic_Root, server.ServerName + ".ini");
   File fileDir = new File(server.WebRoot);
   // The check is always for index.html, whatever WelcomeFile is set to.
   File fileWeb = new File(server.WebRoot, "index.html");
   if (!fileCon.exists()) {
    System.out.println("配置文件" + server.ServerName + ".ini不存在，重建中...");
    reBuildConfig(fileCon);
   }
   if (!fileDir.exists()) {
    System.out.println("网页存放文件夹不存在，重建中...");
    fileDir.mkdirs();
    System.out.print("完成！");
    System.out.println("请在" + server.WebRoot + "中放置网页文件...");
    System.out.println("Web服务器将重新初始化...");
    // After the folder is created, the recursive call repeats every check and load, and then this
    // outer call also carries on, so the later steps run twice.
    getConfig(server);
   }
   if (!fileWeb.exists()) {
    reBuildWeb(fileWeb);
   }
   Properties pps = new Properties();
   try {
    pps.load(new FileInputStream(fileCon));
    // A missing key throws NullPointerException.
    String strValue = pps.getProperty("WEB_ROOT");
    // An empty value keeps the current setting; a freshly rebuilt file has empty WEB_ROOT and
    // PORT, so only WelcomeFile=index.html takes effect.
    if (!strValue.equals("")) {
     server.WebRoot = strValue;
    }
    System.out.println("网页文件的存放路径为： " + server.WebRoot);
    strValue = pps.getProperty("PORT");
    if (!strValue.equals("")) {
     // A non-numeric PORT throws NumberFormatException, which the IOException catch does not
     // handle, so it leaves the constructor.
     server.port = Integer.parseInt(strValue);
    }
    strValue = pps.getProperty("WelcomeFile");
    if (!strValue.equals("")) {
     server.WelcomeFile = strValue;
    }
    System.out.println("Web服务器访问端口为：" + server.port );
    System.out.println("您可以修改" + server.ServerName + ".ini文件重新设定以上配置");
    System.out.println("启动检查完成，服务器初始化中...");
   }catch (IOException ex) {
    System.out.println("启动Web服务器出错：" + ex.getMessage());
   }
  }
  
  /**
   * 建立监听端口守护线程
   */
  public void Listen(Server server) {
   // Returns at once; binding and accepting happen on the new thread.
   PortListener pl = new PortListener(server);
   new Thread(pl).start();
  }
  /**
   * 配置文件不存在，重建配置文件
   */
  private void reBuildConfig(File file) {
   FileOutputStream fos;
   PrintStream sp;
   try {
    // createNewFile throws IOException when the webconf folder does not exist, and the later load
    // in getConfig then fails and only prints an error.
    file.createNewFile();
    fos = new FileOutputStream(file);
    sp = new PrintStream(fos);
    sp.println("WEB_ROOT=");
    sp.println("PORT=");
    sp.println("WelcomeFile=index.html");
    sp.close();
    System.out
      .println("配置文件" + ServerName + ".ini创建成功，您可以修改WEB_ROOT的值改变网页文件的存放路径，修改PORT的值改变访问端口！");
   } catch (IOException ex) {
    ex.printStackTrace();
    System.out.println("重建配置文件" + ServerName + ".ini失败");
    System.out.println("服务器将使用默认配置...");
   }
  }
  /**
   * 网页文件夹为空，重建默认index.html载入内容
   */
  private void reBuildWeb(File file) {
   FileOutputStream fos;
   PrintStream sp;
   try {
    file.createNewFile();
    fos = new FileOutputStream(file);
    sp = new PrintStream(fos);
    sp.println("<html>");
    sp.println("<head>");
    sp.println("<title>TurboServer Web服务器</title>");
    sp.println("</head>");
    sp.println("<body>");
    sp.println("<div align=center>服务器已经成功运行 </div>");
    sp.println("</body>");
    sp.println("</html>");
    sp.close();
   } catch (Exception ex) {
    ex.printStackTrace();
   }
  }
}
