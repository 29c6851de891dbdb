/*
 * Holds one subject's fields in a dictionary keyed without regard to case, and builds lists from
 * them. Add stores values under upper-cased keys. Item reads them back, giving "" for a missing
 * key and computing the related-subject list for the key RELATIVESUBJECT. RelativeSubjects and
 * GetSubjectColumn both cast Item("ID") to String, so the subject's ID must be added as a String
 * before either runs.
 */
package PribeVio.tdl;

import PribeVio.db.comDAL;
import PribeVio.subject.SubjectType;
import PribeVio.tools.Config;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

public class TDLSubject {
    private String strSql;
    private ResultSet rsTable;
    /**
     * Add and Item both upper-case keys before use, so "id" and "ID" name the same entry.
     */
    private Hashtable Dictionary = new Hashtable();
    public void Add(String key,Object Value){
        key = key.toUpperCase();
        Dictionary.put(key,Value);
    }
    public Object Item(String key) throws Exception{
        // This key is answered by a fresh query for up to 200 related subjects on every call,
        // never from the dictionary, even if a value was added under it.
        if(key.toUpperCase().equals("RELATIVESUBJECT")){
           return this.RelativeSubjects(200);
        }else{
        key = key.toUpperCase();
        Object retv = Dictionary.get(key);
        if(retv==null){
           return new String("");
        }else{
           return retv;
          }
        }
 }
 /**
  * @desp 取得本独立主题的相关独立主题列表
  * @param lngCount 最大数量
  */
 public Vector RelativeSubjects(int lngCount ) throws Exception{
     comDAL theDAL = new comDAL();
     Vector retV = new Vector();
     String strSql = "SELECT id,url, title,author, createdate,publishdate FROM  subject WHERE ";
     strSql = strSql + " (id in (SELECT RelativeID FROM RelativeArticles WHERE ContentID="+(String)this.Item("ID")+"))";
     strSql = strSql + " AND (status in (4,5)) limit 0,"+lngCount;
     ResultSet rsTable = theDAL.DoSelect(strSql);
     if(rsTable!=null){
        do{
           Link objLink = new Link();
           // Rows with an empty url are skipped, so the list can be shorter than the rows matched.
           if(!Config.DealNull(rsTable.getString("url")).equals("")){
           objLink.Contentid = rsTable.getInt("id");
           objLink.Url =Config.DealNull(rsTable.getString("url"));
           objLink.Title = Config.DealNull( rsTable.getString("title"));
           objLink.Author = Config.DealNull(rsTable.getString("author"));
           // createdate fills SubmitDate; both dates must be in yyyy-MM-dd HH:mm:ss form, or parse
           // throws and the whole call fails.
           objLink.SubmitDate =(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("createdate"));
           objLink.PublishDate = (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("publishdate"));
           retV.addElement(objLink);
           }
          }while(rsTable.next());
           rsTable.close();
       }
      theDAL.close();
      return retV;
 }

    /**
     * @desp 取得独立主题的某一栏目
     * @param cName 栏目名字
     * @return 将返回一个栏目部分缓冲。
     */
public TDLSubjectColumn GetSubjectColumn(String cName) throws java.lang.Exception {
    comDAL theDAL = new comDAL();
        // Finds the column named cName among those defined for this subject's subject type; when
        // none exists, the method returns null.
        strSql =
                "SELECT SubjectColumn.* from SubjectColumn,Subject WHERE SubjectColumn.SubjectTypeid=Subject.SubjectTypeid AND Subject.id="+(String)Item("ID")+" AND SubjectColumn.ColumnName="+Config.GetFieldString(cName);
       this.rsTable = theDAL.DoSelect(strSql);
       if(rsTable==null){
       theDAL.close();
       return null;
       }
       TDLSubjectColumn retv = new TDLSubjectColumn();
       retv.Init(this.rsTable.getInt("id"));
       retv.Name = this.rsTable.getString("ColumnName");
       retv.Alias = this.rsTable.getString("ColumnAlias");
       String IndexNameMethod = this.rsTable.getString("IndexNameMethod");
       // The {@sid} token, matched in any letter case, is replaced by the subject ID and then
       // prefixed with the column directory: directory "/subj" and method "/s{@SID}.html" with ID
       // "12" give "/subj/s12.html".
       String uri = Pattern.compile("\\{@sid\\}", Pattern.CASE_INSENSITIVE).matcher(IndexNameMethod).replaceAll((String)Item("ID"));
       uri = this.rsTable.getString("directory")+uri;
       SubjectType objST = new SubjectType();
       // The subject type id is read here, before the set is closed below, because every value
       // from this row must be taken first.
       objST.Load(this.rsTable.getInt("SUBJECTTYPEID"));
       if(rsTable!=null)
       this.rsTable.close();
       int SiteID = objST.SiteID;
       objST = null;
       // The site number is prefixed to form the index page, so site 3 turns "/subj/s12.html" into
       // "/site3/subj/s12.html"; the TOC entry below keeps uri without it.
       retv.IndexPage = "/site"+ SiteID + uri;//替代站点
       //根据栏目ID以及主题ID取得当前栏目的所有文档列表
       strSql = "SELECT id,url, title,author, submitdate,publishdate FROM  cms_content WHERE ";
       // Documents are those of this column whose issueid is the subject ID and whose status is 4
       // or 5, with the highest usn first.
       strSql = strSql + " (cms_content.Columnid = "+retv.ID+")";
       strSql = strSql +" AND cms_content.issueid="+(String)Item("ID");
       strSql = strSql +" AND (cms_content.status in (4,5))";
       strSql = strSql +" ORDER BY cms_content.usn DESC";
       this.rsTable = theDAL.DoSelect(strSql);
       retv.TOC = new comTOC();
       retv.TOC.Pages=1;
       // The first AllPages entry links the column name to uri, and Pages is fixed at 1.
       Link objLink = new Link();
       objLink.Title = retv.Name;
       objLink.Url = uri;
       retv.TOC.AllPages.addElement(objLink);
       if(this.rsTable!=null){
          do{
             objLink = new Link();
             if(!Config.DealNull(this.rsTable.getString("url")).equals("")){
             objLink.Contentid = this.rsTable.getInt("id");
             objLink.Url = Config.DealNull(this.rsTable.getString("url"));
             objLink.Title = Config.DealNull(this.rsTable.getString("title"));
             objLink.Author = Config.DealNull(this.rsTable.getString("author"));
             objLink.SubmitDate = (new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(this.rsTable.getString("submitdate"));
             objLink.PublishDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(this.rsTable.getString("publishdate"));
             retv.TOC.AllLinks.addElement(objLink);//全部列表
             }
        }while(rsTable.next());
        this.rsTable.close();
       }
      theDAL.close();
      return retv;
 }




}
