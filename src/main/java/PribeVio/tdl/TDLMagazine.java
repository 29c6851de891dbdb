/*
 * Gives template code a magazine view. GetColumn looks up a column of this magazine by name,
 * copies its details into a TDLColumn, and lists that column's content for one issue as Links in
 * the column's TOC. Init must be called first because the lookup filters on the id it stores.
 */
package PribeVio.tdl;

import PribeVio.db.comDAL;
import PribeVio.magazine.Column;
import PribeVio.tools.Config;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class TDLMagazine {
    public String Name="";
    public String Alias="";
    public String CoverPage="";
    public String IndexPage="";
    public String CoverPicture="";
    public String ExtProperty="";
    public String CurrentYear="";
    public String CurrentIssue="";
    public Vector Issues=new Vector();
    public Vector Columns=new Vector();
    /**
     * Set by Init; GetColumn matches columns by this MagazineID.
     */
    private int ID;
    
    public void Init(int pid) throws Exception{
        ID=pid;
    }

    /**
     * 得到栏目
     * @param cName 栏目名称
     * @param issueId 期号编号
     * @return TDLColumn
     * @throws Exception
     */
    public TDLColumn GetColumn(String cName,int issueId)  throws Exception{
        TDLColumn tColumn=new TDLColumn();
        Column aColumn=new Column();
        // The column must match the name exactly within this magazine; only the first matching row
        // is used.
        String strSql="select id from cms_column where MagazineID="+this.ID+" and Name="+Config.GetFieldString(cName);
        comDAL theDAL=new comDAL();
        ResultSet rsTable=theDAL.DoSelect(strSql);
        // When no column matches, a TDLColumn with default values (ID -1, empty TOC) is returned
        // rather than an error.
        if (rsTable!=null){
            aColumn.Load(rsTable.getInt("id"));
            rsTable.close();
            tColumn.Init(aColumn.ID);
            tColumn.Alias=aColumn.Alias;
            tColumn.Name=aColumn.Name;
            tColumn.IndexPage=aColumn.IndexPage;
            tColumn.IssueID=issueId;
            // Content with status 3 or above is listed, which is wider than the 4 and 5 that Top
            // and ImageNews accept, ordered by USN descending.
            strSql="SELECT id,url, title,author, submitdate,publishdate FROM  cms_content WHERE  (cms_content.issueid =" + issueId + ") AND (cms_content.status>=3)";
            strSql+=" AND (cms_content.columnid="+aColumn.ID+") ORDER BY USN DESC";
            rsTable=theDAL.DoSelect(strSql);
            if (rsTable!=null){
                do{
                    // Rows with an empty URL are skipped; unlike RelativeArticles, repeated titles
                    // or urls are all kept.
                    if (!Config.DealNull(rsTable.getString("URL")).equals("")){
                        Link objLink=new Link();
                        objLink.Contentid=rsTable.getInt("id");
                        objLink.Url=Config.DealNull(rsTable.getString("url"));
                        objLink.Title=Config.DealNull(rsTable.getString("title"));
                        objLink.Author=Config.DealNull(rsTable.getString("author"));
                        objLink.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("submitdate"));
                        objLink.PublishDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
                        tColumn.TOC.AllLinks.addElement(objLink);
                    }
                }while (rsTable.next());
                rsTable.close();
            }
        }
        theDAL.close();
        return tColumn;
    }
}
