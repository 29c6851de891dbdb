/*
 * Maps rows of the subjecttype table onto the public fields of this class and handles related
 * subject rows, subject columns, content and ACL entries. Load reads one row by id and Save writes
 * the fields back. Save inserts when no row has this ID and updates otherwise. Del removes the
 * type together with everything filed under it. The list methods return Vectors of SubjectType,
 * SubjectColumn or Subject objects. Every method except Load, ListAll and MyListAll works from
 * this.ID, so Load or Save has to set it first. Every method reuses the strSql and rsTable fields,
 * so they only ever hold the most recent query.
 */
package PribeVio.subject;

import PribeVio.db.comDAL;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.SubjectSchema;
import PribeVio.tools.comIDManager;
import PribeVio.user.GroupACL;

import java.sql.ResultSet;
import java.util.Vector;

/**专题类型*/
public class SubjectType {
    /**
     * Scratch fields shared by all methods; each call overwrites them, so one instance should run
     * one method at a time.
     */
    private String strSql;
    private ResultSet rsTable;
    /**
     * -1 and the empty strings mark an object that has not been loaded or saved; AddACLEntry and
     * DeleteACLEntry check for a negative ID.
     */
    public int ID=-1;
    public String TypeName="";
    public String Directory="";
    public String Template="";
    public String NameMethod="";
    public String UploadDir="";
    public String Preview="";
    public int SiteID=-1;

    /**
     * 得到专题类型Schema
     * @return SubjectSchema 专题类型Schema
     */
    public SubjectSchema SubjectTypeSchema() throws Exception {
        SubjectSchema schema=new SubjectSchema();
        schema.Load(this.ID);
        return schema;
    }
    
    /**
     * 读取对象
     * @param pID 对象编号
     * @return 是否读取成功
     */
    public boolean Load(int pID) throws Exception {
        comDAL theDAL=new comDAL();
        strSql="SELECT * FROM subjecttype WHERE id = " + pID;
        // The rows are read without a first call to next, so DoSelect is relied on to return null
        // for no rows and otherwise a set already on its first row; every loop below uses do-while
        // for this reason.
        rsTable=theDAL.DoSelect(strSql);
        if (rsTable!=null){
        	this.ID=rsTable.getInt("id");
        	this.TypeName = Config.DealNull(rsTable.getString("typename"));
        	this.Directory = Config.DealNull(rsTable.getString("directory"));
        	this.Template = Config.DealNull(rsTable.getString("template"));
        	this.NameMethod=Config.DealNull(rsTable.getString("namemethod"));
        	this.UploadDir=Config.DealNull(rsTable.getString("uploaddir"));
        	this.Preview=Config.DealNull(rsTable.getString("preview"));
        	this.SiteID=rsTable.getInt("siteid");
        	rsTable.close();
        }
        else{
            // The DAL is closed before throwing, so Load never returns false: a missing id always
            // surfaces as an exception.
            theDAL.close();
        	throw new Exception("找不到指定的专题模板");
        }
        theDAL.close();
        return true;
    }
    
    /**
     * 保存对象
     * @return 是否保存成功
     */
    public boolean Save() throws Exception {
        comDAL theDAL=new comDAL();
        strSql="SELECT id FROM subjecttype WHERE id= " + this.ID;
        // Whether a row with this ID exists decides between INSERT and UPDATE; a fresh object with
        // ID -1 finds none and is inserted.
        rsTable=theDAL.DoSelect(strSql);
        if (rsTable==null){
            //把新的专题类型加入数据库
            comIDManager objIDManager=new comIDManager();
            // The new id is written to this.ID before the INSERT is built, so after Save the
            // caller can read the assigned id from the object.
            this.ID = objIDManager.NewID("cms_channel");
            strSql="INSERT INTO subjecttype (id,typename,directory,template,namemethod,uploaddir,preview,siteid) VALUES (";
            strSql +=this.ID + "," + Config.GetFieldString(this.TypeName) + "," + Config.GetFieldString(this.Directory) + "," + Config.GetFieldString(this.Template) + "," + Config.GetFieldString(this.NameMethod) + "," + Config.GetFieldString(this.UploadDir)+ "," + Config.GetFieldString(this.Preview)+ "," + this.SiteID + ")";
        }
        else{
            //保存专题类型
        	strSql="UPDATE subjecttype SET typename=" + Config.GetFieldString(this.TypeName) + ",Directory=" + Config.GetFieldString(this.Directory) + ",template=" + Config.GetFieldString(this.Template) + ",namemethod=" + Config.GetFieldString(this.NameMethod) + ",uploaddir=" + Config.GetFieldString(this.UploadDir) + ",preview=" + Config.GetFieldString(this.Preview)+",siteid="+this.SiteID+" WHERE id=" + this.ID ;
            // Only this branch has an open result set to close; in the insert branch rsTable is
            // null.
            rsTable.close();
        }
        
        theDAL.execCommand(strSql);
        theDAL.close();
        return true;
    }

    /**
     * 删除专题类型，清除其下所有栏目，其他级联内容
     * @param aID 要删除的专题类型编号
     */
    public void Del(int aID) throws Exception {
        // Load throws when aID has no row, and it also overwrites this object's fields with the
        // row about to be deleted.
        if (this.Load(aID)){
            comDAL theDAL = new comDAL();
            //删除专题类型
            strSql="DELETE FROM subjecttype  WHERE id=" + aID;
            theDAL.execCommand(strSql);
            
            //删除专题类型下的栏目
            //删除pages
            strSql="DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM cms_content WHERE columnid in (SELECT ID from SubjectColumn WHERE SubjectTypeID="+aID+"))";
            theDAL.execCommand(strSql);
            
            //删除contentproperty
            strSql="DELETE FROM contentProperty WHERE contentid IN (SELECT ID from cms_content WHERE columnid in (SELECT ID from SubjectColumn WHERE SubjectTypeID="+aID+"))";
            theDAL.execCommand(strSql);
            
            //删除searchmetadata
            strSql="DELETE FROM SearchMetadata WHERE contentid IN (SELECT ID from cms_content WHERE columnid in (SELECT ID from SubjectColumn WHERE SubjectTypeID="+aID+"))";
            theDAL.execCommand(strSql);
            
            //删除cms_content
            strSql="DELETE FROM cms_content WHERE columnid in (SELECT ID from SubjectColumn WHERE SubjectTypeID="+aID+")";
            theDAL.execCommand(strSql);
            
            //删除SubjectColumn
            strSql="DELETE FROM SubjectColumn WHERE SubjectTypeID="+aID;
            theDAL.execCommand(strSql);
            
            //删除专题
            strSql="DELETE FROM Subject WHERE SubjectTypeID="+aID;
            theDAL.execCommand(strSql);
            
            //删除ChannelSchema
            strSql="DELETE FROM ChannelSchema WHERE Channelid="+aID;
            theDAL.execCommand(strSql);
            
            //删除cms_acl
            strSql="DELETE FROM cms_acl WHERE cresource="+aID;
            theDAL.execCommand(strSql);
        	
           theDAL.close();
        }
        else
            throw new Exception("找不到指定的频道");
    }

    /**
     * 列举所有的专题类型
     * @return Vector 专题类型Vector
     */
    public  Vector ListAll() throws Exception {
        comDAL theDAL=new comDAL();
        strSql="SELECT * FROM SubjectType order by id";
        // With no rows this returns an empty Vector, not null.
        rsTable=theDAL.DoSelect(strSql);
        Vector retV=new Vector();
        if (rsTable!=null){
            do{
                SubjectType ast=new SubjectType();
                ast.ID=rsTable.getInt("id");
                ast.TypeName = Config.DealNull(rsTable.getString("typename"));
                ast.Directory = Config.DealNull(rsTable.getString("directory"));
                ast.Template = Config.DealNull(rsTable.getString("template"));
                ast.NameMethod=Config.DealNull(rsTable.getString("namemethod"));
                ast.UploadDir=Config.DealNull(rsTable.getString("uploaddir"));
                ast.Preview=Config.DealNull(rsTable.getString("preview"));
                ast.SiteID=rsTable.getInt("siteid");
                retV.addElement(ast);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    
    /**
     * 列出所有在当前用户的acl中专题类型
     * @param aUserName 当前用户名
     * @return SubjectTypes 当前用户acl中的专题类型集合
     */
    public  Vector MyListAll(String aUserName) throws Exception {
        comDAL theDAL=new comDAL();
        // A type is listed only if at least one cms_acl row has cresource equal to its id and
        // userid equal to the given user name; types without such a row are left out.
        strSql="SELECT * FROM SubjectType WHERE EXISTS (SELECT * FROM cms_acl WHERE cresource=SubjectType.id";
        strSql += " AND userid=" + Config.GetFieldString(aUserName) + ") order by id";
        rsTable=theDAL.DoSelect(strSql);
        Vector retV=new Vector();
        if (rsTable!=null){
            do{
                SubjectType ast=new SubjectType();
                ast.ID=rsTable.getInt("id");
                ast.TypeName = Config.DealNull(rsTable.getString("typename"));
                ast.Directory = Config.DealNull(rsTable.getString("directory"));
                ast.Template = Config.DealNull(rsTable.getString("template"));
                ast.NameMethod=Config.DealNull(rsTable.getString("namemethod"));
                ast.UploadDir=Config.DealNull(rsTable.getString("uploaddir"));
                ast.Preview=Config.DealNull(rsTable.getString("preview"));
                ast.SiteID=rsTable.getInt("siteid");
                retV.addElement(ast);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }

    /**
     * 得到专题类型下所有的子栏目
     * @return Vector 子栏目集合
     */
    public  Vector Columns() throws Exception {
        comDAL theDAL=new comDAL();
        // Columns come back in OrderNum order, and each one is filled by its own
        // SubjectColumn.Load call, so n columns cost n extra queries.
        strSql="SELECT id FROM SubjectColumn WHERE SubjectTypeID="+this.ID+" ORDER BY OrderNum";
        rsTable=theDAL.DoSelect(strSql);
        Vector retV=new Vector();
        if (rsTable!=null){
            do{
                SubjectColumn ast=new SubjectColumn();
                ast.Load(rsTable.getInt("id"));
                retV.addElement(ast);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    
    /**
     * 列举专题类型下有acl的子栏目
     * @param UserID 用户ID
     * @return SubjectColumn 有acl的子栏目集合
     */
    public Vector MyColumns(int UserID) throws Exception {
    	comDAL theDAL=new comDAL();
        strSql="select id from SubjectColumn where SubjectTypeID="+this.ID+" order by OrderNum";
        rsTable=theDAL.DoSelect(strSql);
        Vector retV=new Vector();
        if (rsTable!=null){
            do{
                // Adds the reader, editor, reporter and publish flags over all GroupACL rows with
                // objecttype 4 for this column and any group the user belongs to. For example, one
                // group with reader 1 and the rest 0 gives 1, so the column is kept. With no
                // matching rows SUM yields NULL, which fails opacl > 0.
                strSql="SELECT opacl FROM (SELECT SUM(reader)+SUM(editor)+sum(reporter)+sum(publish) AS opacl FROM GroupACL WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = "+UserID+")) AND (objecttype = 4) AND (object = "+rsTable.getInt("id")+")) DERIVEDTBL WHERE (opacl > 0) ";
                ResultSet rsTable2=theDAL.DoSelect(strSql);
				// Non-null only when the outer filter left a row, so a column is added exactly
				// when the summed flags are positive.
				if (rsTable2!=null){                	
                	SubjectColumn ast=new SubjectColumn();
                    ast.Load(rsTable.getInt("id"));
                    retV.addElement(ast);
                    rsTable2.close();
                }
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;    	
    }
    
    /**
     * 得到专题类型下所有的专题
     * @return Vector 专题集合
     */
    public Vector ListSubject() throws Exception {
    	comDAL theDAL=new comDAL();
    	// Subjects are ordered by ordernum descending, and each is loaded in full by Subject.Load.
    	strSql="SELECT * from Subject WHERE SubjectTypeID="+this.ID+" order by ordernum desc";
        rsTable=theDAL.DoSelect(strSql);
        Vector retV=new Vector();
        if (rsTable!=null){
            do{
                Subject ast=new Subject();
                ast.Load(rsTable.getInt("id"));
                retV.addElement(ast);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    
    /**
     * 增加ACL Entry
     * @param UserID 用户ID
     */
    public void AddACLEntry(String UserID) throws Exception{
        ACL objACL=new ACL();
        // A negative ID means nothing has been loaded or saved, so no entry is added.
        if (this.ID<0) return;
        objACL.AddEntry(this.ID,UserID);
    }

    /**
     * 删除ACL Entry
     * @param UserID 被删除的用户编号
     */
    public void DeleteACLEntry(String UserID)  throws Exception{
        ACL objACL=new ACL();
        if (this.ID<0) return;
        objACL.DeleteEntry(this.ID,UserID);
    }

    /**
     * 清除该专题类型下所有的Acl Entry
     */
    public void ClearACLEntry()  throws Exception{
        comDAL theDAL=new comDAL();
        // Uses ID as it stands, so Load or Save must have set it before this is called.
        strSql="DELETE FROM cms_acl WHERE cresource=" + ID;
        theDAL.execCommand(strSql);
        theDAL.close();
    }
    
    /**
     * 更新/应用 ACL到所有子栏目
     */
    public void ApplyACLToChild() throws Exception{
        GroupACL objACL=new GroupACL();
        // Applies the type's group ACL to each column returned by Columns, using objecttype 4, the
        // same value MyColumns filters on.
        Vector colChild=this.Columns();
        for (int i=0;i<colChild.size();i++){
        	SubjectColumn aChannel=(SubjectColumn)(colChild.get(i));
            objACL.ApplyEntry(4,this.ID,aChannel.ID);
        }
    }
}
