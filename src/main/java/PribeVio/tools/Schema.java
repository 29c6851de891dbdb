/*
 * Keeps an in-memory list of property definitions for one channel: nine fixed built-in properties,
 * then that channel's rows from the ChannelSchema table, plus an attached Schema2 of extra values.
 * Load must run first, because it rebuilds the list, loads the Schema2 and sets the channel ID
 * that AddProperty, DeleteProperty and Update check before writing. Writes go straight to the
 * database through comDAL, and AddProperty and DeleteProperty then call Load again so the list
 * matches the table. The class also lists and edits the channel's RelDefine rows and reorders
 * properties by swapping OrderNum values between neighbouring rows.
 */
package PribeVio.tools;

import PribeVio.channel.Property;
import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Vector;

/**
* Channel的属性集合Schema对象
* 这个对象对属性集合进行了封装。
*<br>
* <b>1.添加属性支持</b>
*<p>
* 对于一个属性(property)，需要描述以下项目：
* <br>
* <br>属性ID
* <br>属性名(例如:Birthday)
* <br>属性名别名(例如:出生日期)
* <br>属性类型(例如:DateTime)
* <br>属性输入方式(例如:DateTime)
* <br>附加选项(例如：男；女)
* <br>
* <p>
* 系统支持的属性类型包括：BOOLEAN;NUMBER;DOUBLE;STRING;TEXT;DATETIME
* <br>
* 系统支持的属性输入方式包括：SELECT;TEXT;TEXTAREA;DATETIME;IMAGE;FILE;LABEL;CHANNEL
* <br>
* <br>属性ID
* <br>属性的ID在系统中是唯一的。
* <br>
* <p>
* <b>2.属性</b>
* <br>类型：Property
* <br>用来描述Schema中的属性
* <br>
* <p>
* <b>3.典型例程</b>
* <pre>
* Schema theS = new Schema();
* theS.Load(4);           // 载入ChannelID为4的Schema
* System.out.println(theS.GetProperty(1024).PropertyName);
* theS.DeleteProperty("aaa");
* theS.AddProperty("Name","姓名","STRING","TEXT","");
* theS=null;
* </pre>
*/
public class Schema
{
/**
* 扩展Schema
*/
 public Schema2              ExtSchema;
/**
* 属性集合
*/
 private Vector               colProperty = new Vector();
/**
* Channel的ID值
*/
private int                 p_ChannelID = -1;
/**
 * Scratch SQL text and result set shared by the methods below; each method assigns them before use
 * and overwrites whatever an earlier call left there.
 */
private String             strSql;
private ResultSet           rsTable;
/**
* 构造函数
*/
 public Schema()                                        
 {
 }
/**
* 根据属性ID获得对应的属性
* @param sPropertyID	属性ID
* @return Property对应的属性
* @exception	Exception Schema错误，属性未定义
*/
 public Property GetProperty(int sPropertyID) throws Exception                                        
 {
  int    i;
  Property        tmpProperty = null;
  // Scans the whole list without stopping at a match, so if two entries share an ID the later one
  // is returned; no match throws instead of returning null.
  for(i=0;i<colProperty.size();i++)                                        
  {
   Property aP =(Property)colProperty.get(i);
   if(aP.PropertyID == sPropertyID)
   {
    tmpProperty = aP;
   }
  }
  if(tmpProperty == null)
   throw new Exception("Channel的Schema错误，属性未定义："+sPropertyID);

  return tmpProperty;
 }

/**
* 根据属性名获得对应的属性
* @param sPropertyName	属性名
* @return Property对应的属性
* @exception	Exception Schema错误，属性未定义
*/
 public Property GetPropertyByName(String sPropertyName) throws Exception                                        
 {
  int    i;
  Property        tmpProperty = null;
  // The name match ignores case, so "title" finds the built-in TITLE entry; as with GetProperty,
  // the last match wins and no match throws.
  for(i=0;i<colProperty.size();i++)                                        
  {
   Property aP =(Property)colProperty.get(i);
   if(aP.PropertyName.equalsIgnoreCase(sPropertyName))
   {
    tmpProperty = aP;
   }
  } 

  if(tmpProperty == null)
   throw new Exception("Channel的Schema错误，属性未定义："+sPropertyName);

  return tmpProperty;
 }

/**
*添加一个属性，如果添加属性时属性名与现有属性名称重复，则自动修改已有的属性的定义
*
*@param  PropertyName	属性名
*@param  Alias	属性名别名
*@param  PropertyType	属性类型
*@param  InputType  属性输入方式
*@param  Options  附加选项
*@exception	Exception Schema对象尚未初始化，请调用Load
*/
 public void AddProperty(String PropertyName,String Alias,String PropertyType,String InputType,String Options) throws Exception                                         
 {
  comDAL               theDAL;
  int                 OrderNum;
  int                 PropertyID;
  comIDManager         objIDManager;
  // p_ChannelID starts at -1 and is set only at the end of a successful Load, so this throws if
  // Load has not yet succeeded.
  if(p_ChannelID < 0)
   throw new  Exception("Schema对象尚未初始化，请调用Load");

  // Rejects empty names, characters other than letters, digits and underscore, a non-letter first
  // character and reserved names, so a built-in name can never be stored as a database row.
  NameValid(PropertyName);
  if(Alias.equals(""))
          Alias = PropertyName;
  // The type and input type are upper-cased before they are checked, so "string" is accepted and
  // stored as "STRING"; Options is stored as given without any check.
  PropertyType = PropertyType.toUpperCase();
  if((PropertyType.equals("BOOLEAN")==false)
   && (PropertyType.equals("NUMBER")==false)
                                &&(PropertyType.equals("DOUBLE")==false)
   && (PropertyType.equals("STRING")==false)
   && (PropertyType.equals("TEXT")==false)
         &&(PropertyType.equals("DATETIME")==false))
   throw new Exception("属性类型不合法！");
  InputType = InputType.toUpperCase();
  if((InputType.equals("SELECT")==false)
   && (InputType.equals("TEXT")==false)
   && (InputType.equals("TEXTAREA")==false)
   && (InputType.equals("DATETIME")==false)
                              && (InputType.equals("IMAGE")==false)
   && (InputType.equals("FILE")==false)
                             && (InputType.equals("LABEL")==false)
                             && (InputType.equals("CHANNEL")==false))
   throw new Exception("输入类型不合法！");

  theDAL = new comDAL();
  // Looks for an existing row with this name in this channel. A null result is taken to mean no
  // such row exists, which selects the insert branch; otherwise the row is updated in place.
  strSql = "SELECT PropertyID,OrderNum FROM ChannelSchema WHERE PropertyName="
                    + Config.GetFieldString(PropertyName)+ " AND Channelid="+p_ChannelID;
  rsTable = theDAL.DoSelect(strSql);
  if(rsTable==null)
  {
                  objIDManager = new comIDManager();
   // A new PropertyID comes from the shared "Schema" counter. The order number comes from a
   // counter keyed by channel, for example "schemaordernum4" for channel 4, so each channel has
   // its own order sequence.
   PropertyID = objIDManager.NewID("Schema");
   OrderNum  = objIDManager.NewID("schemaordernum"+p_ChannelID);
   strSql = "INSERT INTO ChannelSchema (PropertyID,Channelid,PropertyName,Alias,PropertyType,InputType,Options,OrderNum) VALUES ";
   strSql += "(";
                        strSql += PropertyID;
   strSql += ","+p_ChannelID;
   strSql += ","+Config.GetFieldString(PropertyName);
                        strSql += ","+Config.GetFieldString(Alias);
   strSql += ","+Config.GetFieldString(PropertyType);                               
   strSql += ","+Config.GetFieldString(InputType);
   strSql += ","+Config.GetFieldString(Options);
   strSql += ","+OrderNum;
   strSql += ")";
                        objIDManager = null;                                                 
  }
  else
  {
                        // The update branch keeps the row's existing PropertyID and OrderNum and
                        // rewrites only the type, input type, alias and options.
                        strSql  = "UPDATE ChannelSchema SET ";
   strSql += "PropertyType="+Config.GetFieldString(PropertyType);
                        strSql += ",InputType="+Config.GetFieldString(InputType);
   strSql += ",Alias="+Config.GetFieldString(Alias);                                                                                
                        strSql += ",Options="+Config.GetFieldString(Options);
   strSql += " WHERE PropertyName="+Config.GetFieldString(PropertyName)+" AND Channelid="+p_ChannelID;
                        rsTable.close();
  }
  // Runs whichever INSERT or UPDATE was built and then calls Load, so colProperty and ExtSchema
  // reflect the table again.
  theDAL.execCommand(strSql);
  theDAL.close();
  // 让其自己重新更新
  Load(p_ChannelID);
 }
/**
*删除一个属性
* @param   PropertyName 属性名
* @exception	Exception Schema对象尚未初始化，请调用Load
*/
 public void DeleteProperty(String PropertyName) throws Exception                                        
 {
  comDAL        theDAL;
                theDAL = new comDAL();
  if(p_ChannelID < 0)
   throw new  Exception("Schema对象尚未初始化，请调用Load");
  // Deletes by name within the channel; the built-in entries have no rows of their own, so
  // deleting one of their names leaves them in the reloaded list.
  strSql = "DELETE FROM ChannelSchema WHERE Propertyname="+Config.GetFieldString(PropertyName)+" AND Channelid="+p_ChannelID;
  theDAL.execCommand(strSql);           
                theDAL.close();
                Load(p_ChannelID);
 }
/**
* 载入一个ChannelID的属性
* @param ChannelId
* @exception Exception 无法载入该Channel的Schema
*/
 public void Load(int ChannelId) throws Exception                                        
 {
  Property              itemProperty;
  comDAL                theDAL;
  // Each Load starts a fresh Vector, so a list obtained earlier from GetFields keeps the old
  // entries.
  colProperty = new Vector();
  itemProperty = new Property();
  // Nine built-in properties with fixed IDs from 9999 down to 9991 always head the list, whatever
  // the database holds for the channel.
  itemProperty.PropertyID=9999;
  itemProperty.PropertyName = "TITLE";
  itemProperty.PropertyType = "STRING";
  itemProperty.InputType = "TEXT";
  itemProperty.Options = "";
  itemProperty.Alias = "标题";
  colProperty.addElement(itemProperty);
  itemProperty = new Property();
  itemProperty.PropertyID=9998;
  itemProperty.PropertyName = "PUTINTOPX";
  itemProperty.PropertyType = "STRING";
        itemProperty.InputType = "SELECT";
  itemProperty.Options = "Y,N";
  itemProperty.Alias = "是否头条";
  colProperty.addElement(itemProperty);

  itemProperty = new Property();
  itemProperty.PropertyID=9997;
  itemProperty.PropertyName = "ISIMAGENEWS";
  itemProperty.PropertyType = "STRING";
        itemProperty.InputType = "SELECT";
  itemProperty.Options = "Y,N";
  itemProperty.Alias = "图片新闻";
  colProperty.addElement(itemProperty);

  itemProperty = new Property();
  itemProperty.PropertyID=9996;
  itemProperty.PropertyName = "PUBLISHDATE";
  itemProperty.PropertyType = "DATETIME";
        itemProperty.InputType = "TEXT";
  itemProperty.Options = "";
                itemProperty.Alias = "发布时间";
  colProperty.addElement(itemProperty);

  itemProperty = new Property();
  itemProperty.PropertyID=9995;
  itemProperty.PropertyName = "KEYWORD";
  itemProperty.PropertyType = "STRING";
        itemProperty.InputType = "TEXT";
  itemProperty.Options = "";
  itemProperty.Alias = "关键字";
  colProperty.addElement(itemProperty);

  itemProperty = new Property();
  itemProperty.PropertyID=9994;
  itemProperty.PropertyName = "LONGTITLE";
  itemProperty.PropertyType = "STRING";
  itemProperty.InputType = "TEXT";
  itemProperty.Options = "";
  itemProperty.Alias = "长标题";
  colProperty.addElement(itemProperty);

  itemProperty = new Property();
  itemProperty.PropertyID=9993;
  itemProperty.PropertyName = "CMSPIC";
  itemProperty.PropertyType = "STRING";
  itemProperty.InputType = "IMAGE";
  itemProperty.Options = "";
  itemProperty.Alias = "图片";
  colProperty.addElement(itemProperty);

   itemProperty = new Property();
  itemProperty.PropertyID=9992;
  itemProperty.PropertyName = "CMSWLINK";
  itemProperty.PropertyType = "STRING";
  itemProperty.InputType = "FILE";
  itemProperty.Options = "";
  itemProperty.Alias = "链接地址";
  colProperty.addElement(itemProperty);

  itemProperty = new Property();
  itemProperty.PropertyID=9991;
  itemProperty.PropertyName = "CMSSUMMARY";
  itemProperty.PropertyType = "STRING";
  itemProperty.InputType = "TEXTAREA";
  itemProperty.Options = "";
  itemProperty.Alias = "摘要";
  colProperty.addElement(itemProperty);

  // 准备从数据库取得
                theDAL = new comDAL();
  // Rows come back sorted by OrderNum and then PropertyID, so the entries after the built-ins
  // follow their stored order.
  strSql = "SELECT * FROM ChannelSchema WHERE ChannelID="+ChannelId+" ORDER BY OrderNum,PropertyID";
  rsTable = theDAL.DoSelect(strSql);
  if(rsTable!=null)
  {
   // The do/while reads the current row before it calls next, so the code treats a non-null result
   // from DoSelect as already positioned on its first row.
   do
   {
    // Rows whose name matches a built-in, compared without regard to case, are skipped so the
    // fixed definitions are not duplicated.
    String pn = Config.DealNull(rsTable.getString("propertyname")).toUpperCase();
    // 内置属性已在上面添加，跳过
    if(!(pn.equals("TITLE")||pn.equals("PUTINTOPX")||pn.equals("ISIMAGENEWS")||pn.equals("PUBLISHDATE")||pn.equals("KEYWORD")||pn.equalsIgnoreCase("LONGTITLE")||pn.equalsIgnoreCase("cmsPIC")||pn.equalsIgnoreCase("cmsSUMMARY")||pn.equalsIgnoreCase("cmsWLINK")))
    {
    itemProperty = new Property();
    itemProperty.PropertyID = rsTable.getInt("PropertyID");
    itemProperty.PropertyName = Config.DealNull(rsTable.getString("PropertyName"));
    itemProperty.Alias = Config.DealNull(rsTable.getString("Alias"));
    // An empty alias falls back to the property name, the same default AddProperty applies.
    if(itemProperty.Alias.equals(""))
     itemProperty.Alias = Config.DealNull(rsTable.getString("PropertyName"));
    itemProperty.PropertyType = Config.DealNull(rsTable.getString("PropertyType"));
    itemProperty.InputType = Config.DealNull(rsTable.getString("InputType"));
    itemProperty.Options = Config.DealNull(rsTable.getString("Options"));
    colProperty.addElement(itemProperty);
    }
   }while(rsTable.next());
   rsTable.close();
  }
  // The extension values are reloaded for the same channel. p_ChannelID is assigned only after
  // this succeeds, so a failure leaves the previous channel ID in place.
  ExtSchema = new Schema2();
  ExtSchema.Load(ChannelId);
  p_ChannelID = ChannelId;
  theDAL.close();


 }
/**
* 更新对Property的修改。
* @exception Exception Schema对象尚未初始化，请调用Load
*/
 public void Update() throws Exception                                        
 {
  int         i;
  comDAL        theDAL;
  Property tmpProperty;
  if(p_ChannelID<0)
   throw new  Exception("Schema对象尚未初始化，请调用Load");
  theDAL = new comDAL();
  // Writes every listed property back by PropertyID within the channel. The built-in entries use
  // IDs 9991 to 9999, so their statements affect only rows that carry those IDs in this channel.
  for(i=0;i<colProperty.size();i++)
  {
                        tmpProperty = (Property)colProperty.get(i);
   strSql = "UPDATE ChannelSchema SET PropertyName="+Config.GetFieldString(tmpProperty.PropertyName);
   strSql +=",PropertyType="+Config.GetFieldString(tmpProperty.PropertyType);
   strSql +=",Alias="+Config.GetFieldString(tmpProperty.Alias);
   strSql +=",InputType="+Config.GetFieldString(tmpProperty.InputType);
   strSql +=",Options="+Config.GetFieldString(tmpProperty.Options);
   strSql += " WHERE PropertyID="+tmpProperty.PropertyID+" AND Channelid="+p_ChannelID;
   theDAL.execCommand(strSql);
                }
  theDAL.close();
 }
/**
* 获得属性集合
* @return 属性集合
*/
 public Vector GetFields() throws Exception                                        
 {
   // Returns the live Vector rather than a copy, so edits to its Property objects can be saved
   // with Update.
   return colProperty;
 }
/**
* 判断属性名字是否合法。
*/
 private void NameValid(String aName) throws Exception                                         
 {
  int                i;
  char                aChar;
  // Validates a trimmed copy; the caller's own string is not changed by the trim or by the
  // upper-casing below.
  aName = aName.trim();
  if(aName.equals(""))
  {
   throw new Exception("名称不能为空!");
  }
  for(i=0;i<aName.length();i++)
  {
   aChar = aName.charAt(i);
   // For example, "Birthday_2" passes, "my-name" fails on the hyphen and "2nd" fails because its
   // first character is not a letter.
   if((Character.isLetterOrDigit(aChar)==false)&&(aChar != '_'))
    throw new Exception("名称中包含不被允许的字符!");
   if((i==0)&&(Character.isLetter(aChar)==false))
    throw new Exception("名称中第一个字符必须为字母!");
  }  
  aName = aName.toUpperCase();
  // Besides the nine built-in names, content fields such as COLUMNID, CONTENTID, STATUS and AUTHOR
  // are reserved.
  if( aName.equals("COLUMNID") || aName.equals("CONTENTID") || aName.equals("CONTENT")			// 是否为内置保留字？
   || aName.equals("PUBLISHDATE")|| aName.equals("TITLE") || aName.equals("PUTINTOPX")||aName.equals("ISIMAGENEWS") || aName.equals("PSN") 
   || aName.equals("KEYWORD")|| aName.equals("PRIORITY") || aName.equals("STATUS")
   || aName.equals("DOWNLINEDATE") || aName.equals("AUTHOR")||aName.equalsIgnoreCase("longtitle")||aName.equalsIgnoreCase("cmspic")||aName.equalsIgnoreCase("cmssummary")||aName.equalsIgnoreCase("cmswlink"))
   throw new Exception(aName+" 该名称已经被系统作为关键字保留,请换一个名字!");
 }
 // 处理与其他栏目 的关联
 public Vector ListRelDefine() throws Exception
 {
  // 返回 RelDefine 对象的集合
  comDAL                  theDAL;
  theDAL = new comDAL();
  // Uses the channel ID set by Load, so before Load this queries columnid -1. When there are no
  // rows, an empty Vector is returned.
  strSql = "SELECT * FROM RelDefine WHERE columnid="+p_ChannelID;
  Vector                 retV = new Vector();
  rsTable = theDAL.DoSelect(strSql);

  if(rsTable!=null)
  {
    do
    {
     RelDefine ard = new RelDefine();
     ard.ID = rsTable.getInt("id");
     ard.RelName = rsTable.getString("relname");
     retV.addElement(ard);
    } while(rsTable.next());
    rsTable.close();
   }
  theDAL.close();
  return retV;
 }
 public void AddRelDefine(String RelName) throws Exception
 {
  comDAL            theDAL;
  comIDManager    objIDM;
  // 首先检查 一下是否有重复的关联
  theDAL = new comDAL();
  objIDM = new comIDManager();
  // Inserts only when no RelDefine row with this name exists for the channel, so adding the same
  // name twice leaves a single row.
  strSql = "SELECT * FROM RelDefine WHERE columnid="+p_ChannelID+" AND RelName="+Config.GetFieldString(RelName);
  rsTable = theDAL.DoSelect(strSql);
  if(rsTable == null)
  {
   int ID = objIDM.NewID("RelDefine");
   strSql = "INSERT INTO RelDefine(id,columnid,relname) VALUES ";
   strSql += "("+ID+",";
   strSql +=p_ChannelID+",";
   strSql +=Config.GetFieldString(RelName)+")";
   theDAL.execCommand(strSql);
  }else
  {
    rsTable.close();
  }
  theDAL.close();
 }
 public void DelRelDefine(int ID) throws Exception
 {
  comDAL            theDAL;
  theDAL = new comDAL();
  // Deletes by row ID alone, with no channel condition.
  theDAL.execCommand("DELETE FROM RelDefine WHERE id="+ID);
  theDAL.close();
 }
    
 public void MoveUp(int pid)  throws Exception
 {
   comDAL theDAL;
   int OrderNum;
   int cid;
   theDAL = new comDAL();
   // Reads the property's current order number and channel. If the property ID is unknown, nothing
   // is changed.
   strSql = "select ordernum,channelid from channelschema where propertyid="+pid;
   rsTable = theDAL.DoSelect(strSql);
   if(rsTable != null )
   {
    OrderNum = rsTable.getInt("OrderNum");
    cid = rsTable.getInt("ChannelID");
    rsTable.close();
    // Sorting descending puts the nearest lower order number in the first row, so only the
    // property directly above is used.
    strSql = "SELECT PropertyID,OrderNum FROM channelschema WHERE OrderNum<"+OrderNum+" AND channelid="+cid+" ORDER BY OrderNum DESC";
    rsTable = theDAL.DoSelect(strSql);
    if(rsTable!=null)
    {
     // Swaps the two order numbers. For example, if the property has 5 and its upper neighbour has
     // 3, the neighbour gets 5 and the property gets 3. When nothing is above it, no update runs.
     strSql = "UPDATE channelschema SET OrderNum="+OrderNum+" WHERE PropertyID="+rsTable.getInt("PropertyID");
     theDAL.execCommand(strSql);
     strSql = "UPDATE channelschema SET OrderNum="+rsTable.getInt("OrderNum")+" WHERE PropertyID="+pid;
     theDAL.execCommand(strSql);
     rsTable.close();
    }
   }   
   theDAL.close();
 }
 public void MoveDown(int pid)  throws Exception
 {
   
   comDAL theDAL;
   int OrderNum;
   int cid;
   theDAL = new comDAL();
   strSql = "select ordernum,channelid from channelschema where propertyid="+pid;
   rsTable = theDAL.DoSelect(strSql);
   if(rsTable != null )
   {
    OrderNum = rsTable.getInt("OrderNum");
    cid = rsTable.getInt("ChannelID");
    rsTable.close();
    // The mirror of MoveUp: sorting ascending picks the nearest higher order number, and the two
    // values are swapped the same way. Nothing happens when the property is already last.
    strSql = "SELECT PropertyID,OrderNum FROM channelschema WHERE OrderNum>"+OrderNum+" AND channelid="+cid+" ORDER BY OrderNum";
    rsTable = theDAL.DoSelect(strSql);
    if(rsTable!=null)
    {
     strSql = "UPDATE channelschema SET OrderNum="+OrderNum+" WHERE PropertyID="+rsTable.getInt("PropertyID");
     theDAL.execCommand(strSql);
     strSql = "UPDATE channelschema SET OrderNum="+rsTable.getInt("OrderNum")+" WHERE PropertyID="+pid;
     theDAL.execCommand(strSql);
     rsTable.close();
    }
   }   
   theDAL.close();
 }
}
