package PribeVio.Portal;

import java.util.Date;

/**
 * 门户或自定义的稿件实体类
 * 
 */
public class Content {
	/**
	 * 标题
	 */
	public String Title = "";
	/**
	 * 目标链接
	 */
	public String URL = "";
	/**
	 * 作者
	 */
	public String Author = "";
	/**
	 * 发布日期
	 */
	public Date PublishDate;
}
