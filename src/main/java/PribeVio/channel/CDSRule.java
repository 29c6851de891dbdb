package PribeVio.channel;

import java.util.Date;

//content delivery service content规则对象
public class CDSRule {
			
	/**
	 * Same fields as CDSExecution without the article id, plus name, which ListRule fills with the
	 * source channel name.
	 */
	public int ID;                  //规则id
	public int sourcechannel;    //来源栏目
    public Date begintime;           //有效开始时间
	public Date endtime;             //有效结束时间
	public String status;     //文章状态
	public String keyword;    //关键字
	public String field;      //采集字段
  public String fieldvalue;  //字段值
	public String targetstatu;   //目标文章状态
	public int targetchannel; //目标栏目
	public String targetchannelname;	//目标栏目名称
	public boolean isreference; //是否为引用文章
	public String name;
}
