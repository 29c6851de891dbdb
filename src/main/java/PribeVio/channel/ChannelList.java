package PribeVio.channel;

/*
 * 栏目列表对象
 * 
 */

public class ChannelList {
	public int ID; //栏目编号
	public String Name; //栏目名称
	public Boolean IsOpen; //栏目状态（打开状态）
	public int SubChannelCount; //子栏目数量
	public int NewCC; //新文章数
	public int opACL; //访问控制
	public int channeltype; 	//栏目类型
  	public int OrderNum;   //序号
	public String application;   //应用程序名
	public ChannelList(){
		// -1 marks a list entry not yet bound to a channel.
		ID = -1;
		Name = "";
		IsOpen = new Boolean(true);
		SubChannelCount = 0;
		NewCC = 0;
		opACL = 0;
		OrderNum = 0;
		// New entries default to channel type 1.
		channeltype = 1;
		application = "";
	}
}
