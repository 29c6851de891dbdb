/*
 * Represents one magazine column within one issue. It fills Vectors with the Documents of its
 * content items that are marked as top items or as image news. Both queries filter on ID and
 * IssueID, so Init and the IssueID field must be set first, as TDLMagazine.GetColumn does.
 */
package PribeVio.tdl;

import PribeVio.channel.Content;
import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Vector;

public class TDLColumn {
    public String Name="";
    public String Alias="";
    public comTOC TOC;
    public String IndexPage="";
    /**
     * -1 until set; Top and ImageNews filter on it together with ID.
     */
    public int IssueID=-1;
    public int ID=-1;
    private String strSql;
    private ResultSet rsTable;

    public TDLColumn()  throws Exception{
        this.TOC=new comTOC();
    }

    public void Init(int columnid){
        ID=columnid;
    }

    /**
     * 得到栏目顶部信息
     * @param x 信息条数
     * @return Vector
     * @throws Exception
     */
    public Vector Top(int x)  throws Exception{
        Vector mcolDocuments=new Vector();
        comDAL theDAL=new comDAL();
        // Takes items of this column and issue flagged putintopx Y with status 4 or 5, pinned
        // items first, then higher USN. It keeps the first x, so x = 5 returns at most 5
        // documents.
        strSql="SELECT id FROM (select id from cms_content WHERE columnid=" + ID + " AND issueid=" + IssueID + " AND putintopx='Y' AND status IN (4,5) ORDER BY puttop DESC,USN DESC) k limit 0," + x;
        rsTable=theDAL.DoSelect(strSql);
        if (rsTable!=null){
            do{
                Content objContent=new Content();
                try{
                    objContent.Load(rsTable.getInt("id"));
                    mcolDocuments.addElement(objContent.Fields());
                }catch(Exception e){}
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return mcolDocuments;
    }

    /**
     * 得到栏目新闻图片
     * @param x 信息条数
     * @return Vector
     * @throws Exception
     */
    public Vector ImageNews(int x)  throws Exception{
        Vector mcolDocuments=new Vector();
        comDAL theDAL=new comDAL();
        // Same selection and order as Top, but on the isimagenews flag instead of putintopx.
        strSql="SELECT id FROM (select id from cms_content WHERE columnid=" + ID + " AND issueid=" + IssueID + " AND isimagenews='Y' AND status IN (4,5) ORDER BY puttop DESC,USN DESC) k limit 0," + x;
        rsTable=theDAL.DoSelect(strSql);
        if (rsTable!=null){
            do
            {
                Content objContent=new Content();
                try{
                    objContent.Load(rsTable.getInt("id"));
                    mcolDocuments.addElement(objContent.Fields());
                }catch(Exception e){}
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return mcolDocuments;
    }
}
