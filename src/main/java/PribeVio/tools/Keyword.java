/*
 * Stores and queries keywords, keyword types and keyword links by building SQL strings for comDAL.
 * The three Add methods look a row up first and insert only when it is missing, returning either
 * the existing id or one drawn from comIDManager. List, search and last-used queries turn rows
 * into Keyword or KeywordType value objects. Paged queries use LIMIT offset,count, and each
 * GetTotalPage rounds up the matching GetTotalCount. Each method opens and closes its own comDAL.
 */
package PribeVio.tools;

import PribeVio.db.comDAL;

import java.sql.ResultSet;
import java.util.Vector;

public class Keyword {
    /**
     * Scratch fields overwritten by each query method; no method reads back a value left by an
     * earlier call.
     */
    private String strSql;
    private ResultSet rsTable;

    /**
     * Filled from rows when a Keyword serves as a value object in the lists below.
     */
    public int ID;
    public String CreateDate;
    public String KeywordString;
    public String LastUse;

    /**
     * Returns the id of the keyword within the given type, inserting a row when none exists. A new
     * id is drawn before the lookup; when a row already exists, its id is returned instead.
     */
    public int AddKeyword(String aKeyword,int keywordtype) throws Exception
    {
        comDAL theDAL = new comDAL();
        comIDManager objIDM = new comIDManager();
        int ID = objIDM.NewID("keyword");

        strSql = "SELECT id FROM keyword WHERE keyword=" + Config.GetFieldString(aKeyword)+" and keywordtype="+keywordtype;
        rsTable = theDAL.DoSelect(strSql);

        // A null result means no row matched; otherwise the row is read at once without next(), as
        // in every query here.
        if (rsTable == null){
            strSql = "insert into keyword(id,keyword,createdate,keywordtype,lastuse) values (" +
                    ID + "," + Config.GetFieldString(aKeyword) + "," + Config.GetFieldString(Config.Now())
                    +","+keywordtype+","+Config.GetFieldString(Config.GetDateString(Config.Now()))+")";
            theDAL.execCommand(strSql);
        }else{
            ID = rsTable.getInt("id");
            rsTable.close();
        }
        theDAL.close();
        return ID;
    }

    /**
     * Returns all keywords of one type ordered by text, each with id, text and creation date; an
     * empty Vector when there are none.
     */
    public Vector ListKeyword(int keywordtype) throws Exception
    {
        comDAL theDAL = new comDAL();

        rsTable = theDAL.DoSelect("SELECT * FROM keyword where keywordtype="+keywordtype+" ORDER BY KEYWORD");
        Vector retV = new Vector();

        if (rsTable != null){
            // do-while because the result set is read on its first row before any next(); the loop
            // ends when next() finds no more rows.
            do{
            Keyword akey = new Keyword();
                akey.ID = rsTable.getInt("id");
                akey.KeywordString = rsTable.getString("keyword");
                akey.CreateDate = rsTable.getString("createdate");
                retV.addElement(akey);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    /**
     * 分页输出
     * 
     * @param keywordtype
     * @param page
     * @param pageSize
     * @return
     * @throws Exception
     */
    public Vector ListKeyword(int keywordtype,int page,int pageSize) throws Exception
    {
        comDAL theDAL = new comDAL();

        // Pages start at 1, and lower values count as 1. LIMIT takes offset and count: page 3 with
        // pageSize 10 gives LIMIT 20,10.
        if(page < 1) page = 1;
        strSql = "SELECT * FROM keyword where keywordtype="+keywordtype+" ORDER BY KEYWORD LIMIT "+(((page - 1) * pageSize))+","+pageSize;
        rsTable = theDAL.DoSelect(strSql);
        Vector retV = new Vector();

        if (rsTable != null){
            do{
            Keyword akey = new Keyword();
                akey.ID = rsTable.getInt("id");
                akey.KeywordString = rsTable.getString("keyword");
                akey.CreateDate = rsTable.getString("createdate");
                retV.addElement(akey);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    public int GetTotalCount(int keywordtype) throws Exception {
        comDAL theDAL = new comDAL();
        int retv = 0;
        strSql = "select count(*) as rcont from keyword where keywordtype="+keywordtype;
        rsTable = theDAL.DoSelect(strSql);
        if(rsTable != null){
          retv = rsTable.getInt("rcont");
          rsTable.close();
        }
        theDAL.close();
        return retv;
    }
    /**
     * Rounds up: 25 rows with pageSize 10 give 2 full pages plus 1, so 3; no rows give 0. A
     * pageSize of 0 throws ArithmeticException once any row exists.
     */
    public int GetTotalPage(int keywordtype, int pageSize) throws Exception {
        int retv = 0;
        int rsum = GetTotalCount(keywordtype);
        if(rsum <= 0) {
          retv = 0;
        }else{
          retv = rsum / pageSize;
          if((rsum % pageSize) > 0) retv++;
        }
        return retv;
    }
    /**
     * Finds or creates the link for a keyword within a site; when the keyword already has a link
     * there, its id is returned and aLink is not stored.
     */
    public int AddKeywordLink(String aKeyword, String aLink, int sid) throws Exception{
        comDAL theDAL = new comDAL();
        comIDManager objIDM = new comIDManager();
        int ID = objIDM.NewID("keywordlink");

        strSql = "SELECT id FROM keywordlink WHERE keyword=" + Config.GetFieldString(aKeyword)
        +" and siteid="+ sid;
        rsTable = theDAL.DoSelect(strSql);

        if (rsTable == null){
            strSql = "insert into keywordlink(id,keyword,link,siteid) values (" +
                    ID + "," + Config.GetFieldString(aKeyword) + "," + Config.GetFieldString(aLink)
                    +","+sid+")";
            theDAL.execCommand(strSql);
        }else{
            ID = rsTable.getInt("id");
            rsTable.close();
        }
        theDAL.close();
        return ID;
    }
    /**
     * Finds or creates a keyword type by name within a site, with the same draw-then-lookup id
     * handling as AddKeyword.
     */
    public int AddKeywordType(String TypeName,int sid) throws Exception {
        comDAL theDAL = new comDAL();
        comIDManager objIDM = new comIDManager();
        int ID = objIDM.NewID("keywordtype");

        strSql = "select id from keywordtype where typename="+ Config.GetFieldString(TypeName) +
                " and siteid=" + sid;
        rsTable = theDAL.DoSelect(strSql);

        if (rsTable == null) {
          strSql = "insert into keywordtype(id,typename,siteid) values (" + ID + "," +
              Config.GetFieldString(TypeName) + "," + sid + ")";
          theDAL.execCommand(strSql);
        }else{
          ID = rsTable.getInt("id");
          rsTable.close();
        }
        theDAL.close();

        return  ID;
    }

    /* delete keywordtype include keyword */
    public void DelKeywordType(int tid) throws Exception {
        // Keywords of the type are deleted before the type row itself.
        comDAL theDAL = new comDAL();
        theDAL.execCommand("delete from keyword where keywordtype="+tid);
        theDAL.execCommand("delete from keywordtype where id="+tid);
        theDAL.close();
    }
    /**
     * Returns the site's keyword types as KeywordType objects; an empty Vector when the site has
     * none.
     */
    public Vector ListKeywordType(int sid) throws Exception
    {
       comDAL theDAL = new comDAL();

       rsTable = theDAL.DoSelect("select * from keywordtype where siteid=" + sid);
       Vector retV = new Vector();

       if (rsTable != null){
           do{
           KeywordType akt = new KeywordType();
           akt.TypeID = rsTable.getInt("id");
           akt.TypeName = rsTable.getString("typename");
           akt.SiteID = rsTable.getInt("siteID");
           retV.addElement(akt);
           }while (rsTable.next());
           rsTable.close();
       }
       theDAL.close();
       return retV;
    }
    /**
     * Keywords of any type belonging to the site whose text contains key, most recently used
     * first, ties broken by the higher id.
     */
    public Vector SearchKeyword(int sid, String key) throws Exception {
        Vector vc = new Vector();
        comDAL theDAL = new comDAL();
        strSql =
              "select * from keyword where exists(select id from keywordtype where siteid="+
              sid +" and id=keyword.keywordtype) and keyword like '%"+ escapeQuotes(key) +
              "%' order by lastuse desc,id desc";

        rsTable = theDAL.DoSelect(strSql);
        if(rsTable != null){
          do{
            Keyword akey = new Keyword();
            akey.ID = rsTable.getInt("id");
            akey.KeywordString = rsTable.getString("keyword");
            akey.CreateDate = rsTable.getString("createdate");
            akey.LastUse = rsTable.getString("lastuse");
            vc.addElement(akey);
          }while (rsTable.next());
          rsTable.close();
        }
        theDAL.close();
        return vc;
    }
    /**
     * 搜索分页输出
     * @param sid int siteid
     * @param key String search key word
     * @param page int now page number
     * @param pageSize int page size
     * @return
     * @throws Exception
     */
    public Vector SearchKeyword(int sid, String key,int page,int pageSize) throws Exception {
        // The offset is not clamped here, so page must be 1 or more: page 2 with pageSize 20 gives
        // LIMIT 20,20.
        Vector vc = new Vector();
        comDAL theDAL = new comDAL();
        strSql =
              "select * from keyword where exists(select id from keywordtype where siteid="+
              sid +" and id=keyword.keywordtype) and keyword like '%"+ escapeQuotes(key) +
              "%' order by lastuse desc,id desc limit "+((page - 1)*pageSize)+","+pageSize;

        rsTable = theDAL.DoSelect(strSql);
        if(rsTable != null){
          do{
            Keyword akey = new Keyword();
            akey.ID = rsTable.getInt("id");
            akey.KeywordString = rsTable.getString("keyword");
            akey.CreateDate = rsTable.getString("createdate");
            akey.LastUse = rsTable.getString("lastuse");
            vc.addElement(akey);
          }while (rsTable.next());
          rsTable.close();
        }
        theDAL.close();
        return vc;
    }
    /**
     * Counts the same matches as SearchKeyword, so GetTotalPage agrees with the paged search.
     */
    public int GetTotalCount(int sid, String key) throws Exception {
        comDAL theDAL = new comDAL();
        int retv = 0;
        strSql =
            "select count(*) as rcont from keyword where exists(select id from keywordtype where siteid="+
            sid +" and id=keyword.keywordtype) and keyword like '%"+ escapeQuotes(key) +
            "%' order by lastuse desc,id desc";
        rsTable = theDAL.DoSelect(strSql);
        if(rsTable != null){
          retv = rsTable.getInt("rcont");
          rsTable.close();
        }
        theDAL.close();
        return retv;
    }
    /**
     * Same rounding up as the per-type GetTotalPage, including the zero-row and zero-pageSize
     * cases.
     */
    public int GetTotalPage(int sid, String key, int pageSize) throws Exception {
        int retv = 0;
        int rsum = GetTotalCount(sid, key);
        if(rsum <= 0) {
          retv = 0;
        }else{
          retv = rsum / pageSize;
          if((rsum % pageSize) > 0) retv++;
        }
        return retv;
    }
    /**
     * Returns at most the three most recently used keywords across the site's types.
     */
    public Vector LastKeyword(int sid) throws Exception {
        Vector vc = new Vector();
        comDAL theDAL = new comDAL();
        strSql =
              "select * from keyword where exists(select id from keywordtype where siteid="+
              sid +" and id=keyword.keywordtype) order by lastuse desc,id desc limit 0,3";
        rsTable = theDAL.DoSelect(strSql);
        if(rsTable != null){
          do{
            Keyword akey = new Keyword();
            akey.ID = rsTable.getInt("id");
            akey.KeywordString = rsTable.getString("keyword");
            akey.CreateDate = rsTable.getString("createdate");
            akey.LastUse = rsTable.getString("lastuse");
            vc.addElement(akey);
          }while (rsTable.next());
          rsTable.close();
        }
        theDAL.close();
        return vc;
    }

    /* double backslashes and single quotes so a search key stays inside its SQL string literal */
    private static String escapeQuotes(String s) {
        // Example: it's becomes it''s and a\b becomes a\\b; null is returned unchanged.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

}
