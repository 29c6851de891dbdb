/*
 * Maps keywordlink table rows, each pairing a keyword with a link and an HTML fragment for one
 * site. Load, Save and Delete work on one row by id. ListKeyword and TotalCount share a
 * site-scoped substring filter, so TotalPage can turn the count into pages for the list. Each
 * method opens and closes its own comDAL and builds its SQL as text.
 */
package PribeVio.tools;

import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.ArrayList;

public class KeywordLink {
    /**
     * Stays -1 until Load finds a row or Save inserts one.
     */
    public int ID=-1;
    public int SiteID=-1;
    public String Keyword="";
    public String Link="";
    public String InsertHTML="";
    
    public KeywordLink()
    {
        
    }
    
    public void Load(int lid) throws Exception
    {
        // Ids below 1 return at once, leaving all fields unchanged.
        if(lid<1){return;}
        comDAL theDAL = new comDAL();
        String strSql="";
        ResultSet rsTable = null;
        strSql="select * from keywordlink where id="+lid;

        rsTable=theDAL.DoSelect(strSql);
        // Columns are read before any next() call, so a non-null result is taken to be on its row
        // already.
        if(rsTable!=null)
        {
            ID=lid;
            SiteID=(int)rsTable.getLong("siteid");
            Keyword=Config.DealNull(rsTable.getString("keyword"));
            Link=Config.DealNull(rsTable.getString("link"));
            InsertHTML=Config.DealNull(rsTable.getString("inserthtml"));
            rsTable.close();
        }
        theDAL.close();
    }

    public void Save() throws Exception
    {
        comDAL theDAL = new comDAL();
        String strSql="";
        ResultSet rsTable = null;
        // The existing-row check matches on id alone, so a loaded object whose Keyword changed
        // is updated in place.
        strSql="select * from keywordlink where id="+ID;
        rsTable=theDAL.DoSelect(strSql);
        if(rsTable!=null)
        {
            //exists
            strSql="update keywordlink set keyword="+Config.GetFieldString(Keyword)+",link="+Config.GetFieldString(Link)+",InsertHtml="+Config.GetFieldString(InsertHTML)+" where id="+ID;
            rsTable.close();
        }
        else
        {
            // The new id is kept in ID, so a second Save updates that row.
            comIDManager objIDM = new comIDManager();
            ID=objIDM.NewID("keywordlink");
            objIDM=null;
            strSql="insert into keywordlink(id,keyword,link,siteid,inserthtml) values ("+ID+","+Config.GetFieldString(Keyword)+","+Config.GetFieldString(Link)+","+SiteID+","+Config.GetFieldString(InsertHTML)+")";
        }
        theDAL.execCommand(strSql);
        theDAL.close();
    }
    
    public void Delete(int lid) throws Exception
    {
        comDAL theDAL = new comDAL();
        String strSql="";
        strSql="Delete from keywordlink where id="+lid;
        theDAL.execCommand(strSql);
        theDAL.close();
    }
    
    public ArrayList ListKeyword(String keyword,int sid,int page,int pageSize) throws Exception
    {
        comDAL theDAL = new comDAL();
        String strSql="";
        ResultSet rsTable = null;
        // The offset is (page-1)*pageSize, so page 3 with pageSize 20 gives limit 40,20.
        if(page<1){page=1;}
        // An empty keyword gives '%%', which matches any non-null keyword.
        strSql="SELECT * FROM keywordlink where keyword like '%"+EscapeText(keyword)+"%' and siteid="+sid+" ORDER BY KEYWORD limit "+(page-1)*pageSize+","+pageSize;
        rsTable=theDAL.DoSelect(strSql);
        KeywordLink akey=null;
        ArrayList retV = new ArrayList();
        if(rsTable!=null)
        {
            do
            {
                akey=new KeywordLink();
                akey.ID=rsTable.getInt("id");
                akey.Keyword=Config.DealNull(rsTable.getString("keyword"));
                akey.Link=Config.DealNull(rsTable.getString("link"));
                akey.SiteID=rsTable.getInt("siteid");
                akey.InsertHTML=Config.DealNull(rsTable.getString("inserthtml"));
                retV.add(akey);
            }while(rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    
    public int TotalCount(String keyword,int sid) throws Exception
    {
        int retv=0;
        comDAL theDAL = new comDAL();
        String strSql="";
        ResultSet rsTable = null;
        // This uses the same filter as ListKeyword, so the count matches the rows that paging
        // walks through.
        strSql="select count(*) as ct from keywordlink where siteid="+sid+" and keyword like '%"+EscapeText(keyword)+"%'";
        rsTable=theDAL.DoSelect(strSql);
        if(rsTable!=null)
        {
            retv=rsTable.getInt("ct");
            rsTable.close();
        }
        else
        {
            retv=0;
        }
        theDAL.close();
        return retv;
    }
    
    public int TotalPage(String key,int sid,int pageSize) throws Exception
    {
        int retv=0;
        int rsum=TotalCount(key,sid);
        if(rsum<=0)
        {
            retv=0;    
        }
        else
        {
            // Rounds up: 45 rows at pageSize 20 give 2, plus 1 for the remainder of 5, so 3. A
            // pageSize of 0 throws ArithmeticException once any row exists.
            retv=rsum/pageSize;
            if(rsum%pageSize>0){retv=retv+1;}
        }
        return retv;
    }

    // escapes text placed inside a quoted SQL literal
    private static String EscapeText(String text)
    {
        // Doubles backslashes and single quotes, so it's becomes it''s; null passes through.
        if(text==null){return null;}
        return text.replace("\\","\\\\").replace("'","''");
    }
}
