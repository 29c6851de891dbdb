package PribeVio.tools;

import PribeVio.server.SecureFTP;

public class FileCheck {
	//this class is used to check the status of files
	public FileCheck()
	{
	}
	
	public void getFilePublish()
	{
		
	}
	
	public void checkSiteFile(int siteId)
	{
	}

	public void checkWWWFile()
	{
	}
	
	/**
	 * Connects, lists and disconnects. Any failure is only printed, never thrown.
	 */
	private void checkSftpFile(String Server , String UserName , String Password, int Port)
	{
		SecureFTP ftp=new SecureFTP();
		try
		{
			ftp.connect(Server,Port,UserName,Password);
			ftp.getList();
			ftp.disconnect();		//关闭连接
		}
		catch(Exception ioe)
			{ ioe.printStackTrace();}
	}
	
	/**
	 * Fewer than four arguments, or a non-numeric port, throws before any connection.
	 */
	public static void  main (String[] args)
	{
		FileCheck fc = new FileCheck();
		// 参数：服务器 用户名 密码 端口
		fc.checkSftpFile(args[0], args[1], args[2], Integer.parseInt(args[3]));
	}
}
