/*
 * Manages the custom property schema of one channel, stored as ChannelSchema rows, plus the
 * channel's relation-type names in RelDefine. Load must run first: it rebuilds the in-memory
 * colProperty list (two fixed entries plus the stored rows), loads ExtSchema and records the
 * channel id that the later methods use in their SQL. AddProperty, DeleteProperty and Update
 * refuse to run until that id is set. AddProperty and DeleteProperty write to the database and
 * then call Load again, so the list always reflects the table after a change. GetProperty,
 * GetPropertyByName and GetFields read only the in-memory list.
 */
package PribeVio.tools;

import PribeVio.channel.Property;
import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Vector;

// 栏目的Schema处理类。
public class SubjectSchema {
  /**
   * Property objects in load order: TITLE and PUBLISHDATE first, then the stored rows by ascending
   * PropertyID. Load replaces it with a new Vector on each call.
   */
  private Vector colProperty=new Vector();

  /**
   * Stays -1 until a Load call finishes. Update, AddProperty and DeleteProperty throw while it is
   * negative.
   */
  private int p_ChannelID=-1;
  public Schema2 ExtSchema;
 
  /**
   * Shared scratch buffer for the SQL text each method builds. It holds no state between calls.
   */
  private String strSql;

  private ResultSet rsTable; 

  //根据属性ID获取一个属性对象。
  public Property GetProperty(int sPropertyID) throws Exception{
    // Linear scan with no early exit, so if two entries share an ID the last one wins.
    Property tmpProperty=null;

    for(int i=0;i<colProperty.size();i++){
      Property property=(Property)(colProperty.elementAt(i));
      if (property.PropertyID==sPropertyID){
        tmpProperty=property;
      }
    }
    if (tmpProperty==null){
      throw new Exception("Channel的Schema错误，属性未定义："+sPropertyID);
    }
    return tmpProperty ;
  }

  //根据属性名称获取一个属性对象。
  public Property GetPropertyByName(String sPropertyName ) throws Exception{
    	    Property tmpProperty=null;

    for(int i=0;i<colProperty.size();i++){
      Property property=(Property)(colProperty.elementAt(i));
      if (property.PropertyName.equalsIgnoreCase(sPropertyName)){
        tmpProperty=property;
      }
    }
    if (tmpProperty==null){
      throw new Exception("Channel的Schema错误，属性未定义："+sPropertyName);
    }
    return tmpProperty ;
  }
  //////////////////////////////////////////////////////////////////////////////
  //功能： 添加或更新一个新的Property。(自动检查是否存在)
  //////////////////////////////////////////////////////////////////////////////
  public void AddProperty(String PropertyName, String Alias,String PropertyType,String InputType, String Options)
      throws Exception{
    if (p_ChannelID <0){
           throw new Exception("Schema对象尚未初始化，请调用Load");
    }
    //如果是要添加或修改标题或发布时间等属性则不应该修改
    NameValid(PropertyName);
    // An empty alias falls back to the property name. A null Alias would throw here instead.
    if (Alias.equals("")) {
        Alias = PropertyName;
    }
    // Upper-cases the type before the check, so "string" is stored as "STRING".
    PropertyType=PropertyType.toUpperCase();
    if (!PropertyType.equals("BOOLEAN") && !PropertyType.equals("NUMBER") && !PropertyType.equals("DOUBLE") && !PropertyType.equals("STRING") && !PropertyType.equals("TEXT") && !PropertyType.equals("DATETIME")){
        throw new Exception("属性类型不合法！");
    }
    InputType=InputType.toUpperCase();

    // Accepts these seven input types. Anything else fails with the same message as a bad property
    // type.
    if (!InputType.equals("SELECT") && !InputType.equals("TEXT") && !InputType.equals("TEXTAREA") && !InputType.equals("DATETIME") && !InputType.equals("IMAGE")&& !InputType.equals("FILE")&& !InputType.equals("LABEL")){
        throw new Exception("属性类型不合法！");
    }

    comDAL theDAL=new comDAL();
    strSql="SELECT PropertyID FROM ChannelSchema WHERE PropertyName="+Config.GetFieldString(PropertyName)+" AND Channelid="+p_ChannelID;
    rsTable=theDAL.DoSelect(strSql);
    // A null result means no row matched, so a new row is inserted with an ID from comIDManager.
    // Otherwise the existing row for this name and channel is updated in place.
    if (rsTable==null){//不存在
      comIDManager objIDManager=new comIDManager();
      int PropertyID=objIDManager.NewID("Schema");
      strSql="INSERT INTO ChannelSchema (PropertyID,Channelid,PropertyName,Alias,PropertyType,InputType,Options) VALUES (";
      strSql=strSql+PropertyID;
      strSql=strSql+","+p_ChannelID;
      strSql=strSql+","+Config.GetFieldString(PropertyName);
      strSql=strSql+","+Config.GetFieldString(Alias);
      strSql=strSql+","+Config.GetFieldString(PropertyType);
      strSql=strSql+","+Config.GetFieldString(InputType);
      strSql=strSql+","+Config.GetFieldString(Options);
      strSql=strSql+")";
    } else {
      strSql="UPDATE ChannelSchema SET ";
      strSql=strSql+"PropertyType="+Config.GetFieldString(PropertyType);
      strSql=strSql+",InputType="+Config.GetFieldString(InputType);
      strSql=strSql+",Alias="+Config.GetFieldString(Alias);
      strSql=strSql+",Options="+Config.GetFieldString(Options);
      strSql=strSql+" WHERE PropertyName="+Config.GetFieldString(PropertyName)+" AND Channelid="+p_ChannelID;
      rsTable.close();
    }
    theDAL.execCommand(strSql);
    theDAL.close();
    // Reloads so that colProperty picks up the new or changed row and its database ID.
    Load(p_ChannelID);
  }
  //////////////////////////////////////////////////////////////////////////////
  //功能： 删除一个属性。
  //////////////////////////////////////////////////////////////////////////////
 public void DeleteProperty(String PropertyName) throws Exception{
    comDAL theDAL=new comDAL();
    if (p_ChannelID <0){
           throw new Exception("Schema对象尚未初始化，请调用Load");
    }

    strSql="DELETE FROM ChannelSchema WHERE Propertyname="+Config.GetFieldString(PropertyName)+" AND Channelid="+p_ChannelID;
    theDAL.execCommand(strSql);
    theDAL.close();
    // Reloads so that the deleted property also leaves colProperty.
    Load(p_ChannelID);

  }
  //////////////////////////////////////////////////////////////////////////////
  //功能： 加载schema
  //////////////////////////////////////////////////////////////////////////////
 public void Load(int ChannelId) throws Exception{
   // Resets the list before querying, so if a later step throws, the old entries are already gone
   // but p_ChannelID keeps its previous value.
   colProperty=new Vector() ;
   Property itemProperty = new Property();
   // The fixed entries use IDs 9999 and 9996 and are added even when the channel has no stored
   // rows.
   itemProperty.PropertyID=9999;
   itemProperty.PropertyName="TITLE";
   itemProperty.PropertyType="STRING";
   itemProperty.InputType="TEXT";
   itemProperty.Options="";
   itemProperty.Alias="标题";
   colProperty.addElement(itemProperty) ;
   
   itemProperty = new Property();
   itemProperty.PropertyID=9996;
   itemProperty.PropertyName="PUBLISHDATE";
   itemProperty.PropertyType="DATETIME";
   itemProperty.InputType="TEXT";
   itemProperty.Options="";
   itemProperty.Alias="发布时间";
   colProperty.addElement(itemProperty) ;
   
    comDAL theDAL=new comDAL();
    strSql="SELECT * FROM ChannelSchema WHERE ChannelID="+ChannelId+" ORDER BY PropertyID";
    rsTable=theDAL.DoSelect(strSql);
    if (rsTable!=null){

        // The loop reads the current row before calling next, so it relies on a non-null result
        // already standing on its first row. Inside a do-while, continue jumps to the next()
        // condition, so skipped rows still advance the cursor.
        do {
          String pn=Config.DealNull(rsTable.getString("propertyname")).toUpperCase();
          // Stored rows with these names are skipped. TITLE and PUBLISHDATE are already present as
          // fixed entries, so they are never listed twice.
          if(pn.equals("TITLE") 
          ||pn.equals("PUTINTOPX") 
          ||pn.equals("ISIMAGENEWS") 
          ||pn.equals("PUBLISHDATE") 
          ||pn.equals("KEYWORD")
          ){
            continue; 
          }
          itemProperty = new Property();

          itemProperty.PropertyID=rsTable.getInt("PropertyID");
          itemProperty.PropertyName=Config.DealNull(rsTable.getString("PropertyName"));
          itemProperty.Alias=Config.DealNull(rsTable.getString("Alias"));
          // A blank alias in the table falls back to the property name, the same rule AddProperty
          // applies.
          if (itemProperty.Alias.equals("")){
              itemProperty.Alias=Config.DealNull(rsTable.getString("PropertyName"));
          }
          itemProperty.PropertyType=Config.DealNull(rsTable.getString("PropertyType"));
          itemProperty.InputType=Config.DealNull(rsTable.getString("InputType"));
          itemProperty.Options=Config.DealNull(rsTable.getString("Options"));
          colProperty.addElement(itemProperty) ;
        }while (rsTable.next());
        rsTable.close();
    }
    ExtSchema = new Schema2();
    ExtSchema.Load(ChannelId);
    // Set only after both schemas have loaded, so the object counts as initialised only after a
    // complete load.
    p_ChannelID=ChannelId;
    theDAL.close();
  }
  //////////////////////////////////////////////////////////////////////////////
  //功能： 更新schema
  //////////////////////////////////////////////////////////////////////////////
  public void Update() throws Exception{
   if(p_ChannelID<0){
      throw new Exception("Schema对象尚未初始化，请调用Load");
   }
   comDAL theDAL=new comDAL();
   // Writes every list entry back by PropertyID and channel, including the two fixed entries.
   // Those two change only rows whose PropertyID is 9999 or 9996. Edits made through the Vector
   // that GetFields returns are saved this way.
   for (int i=0;i<colProperty.size();i++){
     Property tmpProperty=(Property)(colProperty.elementAt(i));
     strSql="UPDATE ChannelSchema SET PropertyName="+Config.GetFieldString(tmpProperty.PropertyName);
     strSql=strSql+",PropertyType="+Config.GetFieldString(tmpProperty.PropertyType);
     strSql=strSql+",Alias="+Config.GetFieldString(tmpProperty.Alias);
     strSql=strSql+",InputType="+Config.GetFieldString(tmpProperty.InputType);
     strSql=strSql+",Options="+Config.GetFieldString(tmpProperty.Options);
     strSql=strSql+" WHERE PropertyID="+tmpProperty.PropertyID +" AND Channelid="+p_ChannelID;
     theDAL.execCommand(strSql);
   }
   theDAL.close();
  }
  //////////////////////////////////////////////////////////////////////////////
  //功能： 获得属性集合。
  //////////////////////////////////////////////////////////////////////////////
 
  public Vector GetFields() throws Exception{
    // Returns the live list itself, so callers see each reload and their changes feed Update.
    return colProperty;
  }

//////////////////////////////////////////////////////////////////////////////
  //功能： 检查名称是否合法。
  //////////////////////////////////////////////////////////////////////////////

private void NameValid(String aName) throws Exception {
    // Examples: "Price_2" passes. "2Price" fails the first-letter rule. "Pr-ice" fails the
    // character rule. isLetterOrDigit accepts any Unicode letter, not only ASCII.
    aName=aName.trim();
    if (aName.equals("")){
        throw new Exception("名称不能为空!");
    }
    for(int i = 0; i < aName.length(); i++){
      char aChar = aName.charAt(i);
      if(!Character.isLetterOrDigit(aChar)&& aChar!='_'){
        throw new Exception("名称中包含不被允许的字符!");
       }
      if (i==0) {
          if(!Character.isLetter(aChar)){
            throw new Exception("名称中第一个字符必须为字母!");
          }
      }
    }
    aName = aName.toUpperCase();
    // Reserved names are compared in upper case, so "title" or "Author" is refused just like
    // "TITLE".
    if (aName.equals("COLUMNID")
     || aName.equals("CONTENTID")
     || aName.equals("CONTENT")
     || aName.equals("PUBLISHDATE")
     || aName.equals("TITLE")
     || aName.equals("PUTINTOPX")
     || aName.equals("ISIMAGENEWS")
     || aName.equals("PSN")
     || aName.equals("KEYWORD")
     || aName.equals("PRIORITY")
     || aName.equals("STATUS")
     || aName.equals("DOWNLINEDATE")
     || aName.equals("AUTHOR")
    ){
      throw new Exception("该名称已经被系统作为关键字保留,请换一个名字!");
    }
  }


  //////////////////////////////////////////////////////////////////////////////
  //功能： 获得相关类型定义的信息。
  //////////////////////////////////////////////////////////////////////////////
  public Vector ListRelDefine() throws Exception
  { 
    comDAL theDAL=new comDAL(); 


  // Uses the channel id from the last Load. Before any Load it queries columnid -1.
  strSql="SELECT * FROM RelDefine WHERE columnid="+this.p_ChannelID;
  // Returned empty when the channel has no relation definitions.
  Vector retV=new Vector();

  rsTable=theDAL.DoSelect(strSql);
  if (rsTable!=null){
    do {
      RelDefine ard=new RelDefine();
      ard.ID=rsTable.getInt("id");
      ard.RelName=rsTable.getString("relname");
      retV.addElement(ard);
    } while (rsTable.next());
    rsTable.close();
  }
  theDAL.close();
  return retV ; 
  }
  
  public void AddRelDefine(String RelName) throws Exception
  {
  comDAL theDAL=new comDAL();
  comIDManager objIDM=new comIDManager(); 


  strSql="SELECT * FROM RelDefine WHERE columnid="+this.p_ChannelID +" AND RelName="+Config.GetFieldString(RelName);
 
  rsTable=theDAL.DoSelect(strSql);
  // Inserts only when no row has this name for the channel, so a repeated name is ignored without
  // error.
  if (rsTable==null){
     
     int ID=objIDM.NewID("RelDefine");
     strSql="INSERT INTO RelDefine(id,columnid,relname) VALUES ("+ID+","+this.p_ChannelID+","+Config.GetFieldString(RelName)+")";
     theDAL.execCommand(strSql);
  }
  else{
    rsTable.close();
  }
  theDAL.close();
  }

  public void DelRelDefine(int ID) throws Exception{
  comDAL theDAL=new comDAL(); 

  // Deletes by id alone, with no channel condition. This local strSql hides the field of the same
  // name.
  String strSql="DELETE FROM RelDefine WHERE id="+ID;
  theDAL.execCommand(strSql);
  theDAL.close();
  }
}
