package PribeVio.HttpServer;

/**
 * 该类实现了服务器的对象定义，主要参数：端口，根路径，默认索引文件，server名称。
 */
public class Server
{
	int port=8090;
	String WebRoot="d:/turboserver";
	/**
	 * Several names may be given, separated by commas and tried in order.
	 */
	String WelcomeFile="index.html";
	String ServerName="TurboServer";
	/**
	 * A /SHUTDOWN request sets this to "stopping".
	 */
	String Status="running";
	
	public Server()
	{
		
	}
	/**
	 * 构造函数
	 * @param port 端口号
	 * @param WebRoot 指定站点根路径
	 * @param WelcomeFile 指定默认跟路径下面的索引文件，多个文件用逗号分隔
	 * @param ServerName 指定为该站点的访问名称
	 */
	public Server(int port,String WebRoot,String WelcomeFile,String ServerName)
	{
		this.port=port;
		this.WebRoot=WebRoot;
		this.WelcomeFile=WelcomeFile;
		this.ServerName=ServerName;
	}
	
	
}
