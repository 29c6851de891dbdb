package PribeVio.channel;

/*
 * 附带发布对象
 * 
 */

public class AttachItem {
	/**
	 * Values are copied as stored, without the DealNull handling used in Attach.Load.
	 */
	public String filename; // 文件文件
	public String template; // 模板文件
	public int id;//发布编号
}
