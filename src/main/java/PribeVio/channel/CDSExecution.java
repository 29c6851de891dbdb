package PribeVio.channel;

import java.util.Date;

/**
 * One row of ListExecution: an article id paired with a copy of the rule that applies to it.
 */
public class CDSExecution{
	public int contentid;            //文章id
	public int ID;                  //规则id
	public int sourcechannel;    //来源栏目
    public Date begintime;           //有效开始时间
	public Date endtime;             //有效结束时间
	public String status;     //文章状态
	public String keyword;    //关键字
	public String field;      //采集字段
    public String fieldvalue;  //字段值
    public int targetchannel; //目标栏目
	public String targetchannelname;	//目标栏目名称
	public boolean isreference; //是否为引用文章
	public String targetstatu;   //目标文章状态

}
