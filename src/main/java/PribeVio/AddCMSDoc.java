/*
 * Builds one article with fixed field values and passes it through Content. Fields are set, a page
 * of body text is added, and then Save2 and Generate run in that order; any exception in those
 * steps prints only its message.
 */
package PribeVio;

import PribeVio.channel.Content;

public class AddCMSDoc {

	public static void main(String[] args) {
		//添加一篇新文章
		Content objContent=null;
		String content="这里是文章的正文内容";
		try{
			objContent=new Content();
			objContent.columnid=6;//文章所属的频道
			objContent.Author="admin"; //作者 
			objContent.Keyword="";  //关键字
			objContent.IsImageNews="N";//是否为图片新闻	
			objContent.PutInTopx="Y";//是否作为推荐文章
			objContent.PSN=50;//添加到焦点区的周排序号
			objContent.Title="从程序导入到cms的文章标题"; //文章标题
			// Each SetItem2 call has its own empty catch, so a failure on one custom field does
			// not stop the article from being saved.
			try{
			  objContent.SetItem2("laiyuan","自定义字段文章来源");
			}catch(Exception e){}
			try{
			  objContent.SetItem2("clink","http://news.sina.com.cn");
			}catch(Exception e){}
			objContent.ObjectType=1;
		   //2表示马上发布到频道，5表示不发布直接存库
			objContent.Status=5;
			objContent.AddPage(-1,content);			
			objContent.Save2();
			objContent.Generate();
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		objContent=null;
	}

}
