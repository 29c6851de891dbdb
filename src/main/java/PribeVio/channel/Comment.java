package PribeVio.channel;

//评论对象

public class Comment {
	/**
	 * Plain holder for one comment; the poster has both an id and a display name.
	 */
	public int ID;  //评论ID
	public int UserID;                   //评论者
	public String UserName;                   //评论者
	public String PostDate;											//评论发布日期
	public String Content;            //评论内容
	public String IP;
}
