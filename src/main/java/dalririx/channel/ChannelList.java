/*
 * A plain public-field holder for one row of a channel list, with no behaviour beyond constructor
 * defaults; it mirrors a subset of Channel's fields plus NewCC and opACL.
 */
package dalririx.channel;

/**
 * 栏目列表显示基本类
 */
public class ChannelList {
  /**
   * 栏目ID
   */
  public int ID;
  /**
   * 栏目名称
   */
  public String Name;
  /**
   * 栏目是否打开
   */
  public Boolean IsOpen;
  /**
   * 子栏目数
   */
  public int SubChannelCount;
  /**
   * 新增内容数
   */
  public int NewCC;
  /**
   * 操作权限
   */
  public int opACL;
  /**
   * 排序号
   */
  public int OrderNum;
  /**
   * 栏目模型
   */
  public int channeltype ;
  /**
   * 程序名称
   */
  public String application ;
  /**
   * 缺省构造函数
   */
  public ChannelList() {
    // Defaults match Channel's constructor: ID -1, open, channeltype 1, counts and opACL 0.
    ID=-1;
    Name="";
    IsOpen=new Boolean(true);
    SubChannelCount=0;
    NewCC=0;
    opACL=0;
    OrderNum = 0;
    channeltype =1;
    application="";
  }
}
