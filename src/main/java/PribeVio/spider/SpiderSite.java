/*
 * Maps rows of the SpiderSite table, each a crawl task with its target URL, proxy settings, date
 * handling and a set of integer flags, to and from this object's public fields. Each method opens
 * its own comDAL, writes its SQL into the shared strSql field and, for reads, takes rows through
 * the shared rsTable field before closing the DAL. Save inserts when no row has this ID and
 * updates otherwise. Delete also removes the task's SpiderRule and WebSpiderSchedule rows. ListAll
 * returns fresh objects, while setStatu and setAuto change a single column for a given id without
 * loading it.
 */
package PribeVio.spider;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

public class SpiderSite {
    /**
     * Primary key, -1 on a new object. Save replaces it with a fresh id when it inserts.
     */
    public int ID;
    public String SpiderName;
    public String SpiderURL;
    /**
     * Site the task belongs to. ListAll filters on this column when it is given a positive site
     * id.
     */
    public int SiteID;
    public int DealRemotePic;
    public int isReverse;
    public int noHtml;
    public int noStyle;
    public int noDiv;
    public int noA;
    public int noClass;
    public int noFont;
    public int noSpan;
    public int noObject;
    public int noIframe;
    public int noScript;
    /**
     * Stored in the valid column. setStatu changes this column directly in the table, bypassing
     * any loaded object.
     */
    public int valid;
    /**
     * Stored in the autospider column. setAuto changes this column directly in the table.
     */
    public int AutoSpider;
    public int AutoAddCMS;
    public int Statu;
    public int TargetStatu;
    public String TargetChannel;
    public String ProxyHost;
    public String ProxyPort;
    public String ProxyUser;
    public String ProxyPass;
    public String SpiderDate;
    public String SpiderDateFormat;
    public String ComeFrom;
    /**
     * Set by Save only when it inserts. The UPDATE never writes it, so the stored value stays as
     * it was at creation.
     */
    public String CreateDate;
    public String SpiderAuthor;

    /**
     * Scratch state shared by all methods. Each call overwrites it, so it never carries meaning
     * between calls.
     */
    private String strSql;
    private ResultSet rsTable;

    /**
     * Every integer flag starts at 0 except TargetStatu, which starts at 1. ID and SiteID start at
     * -1, and the strings start empty except SpiderAuthor.
     */
    public SpiderSite(){
        ID = -1;
        SpiderName = "";
        SpiderURL = "";
        SiteID = -1;
        DealRemotePic = 0;
        isReverse = 0;
        noHtml = 0;
        noStyle = 0;
        noDiv = 0;
        noA = 0;
        noClass = 0;
        noFont = 0;
        noSpan = 0;
        noObject = 0;
        noIframe = 0;
        noScript = 0;
        valid = 0;
        AutoSpider = 0;
        AutoAddCMS = 0;
        Statu = 0;
        TargetStatu = 1;
        TargetChannel = "";
        ProxyHost = "";
        ProxyPort = "";
        ProxyUser = "";
        ProxyPass = "";
        SpiderDate = "";
        SpiderDateFormat = "";
        ComeFrom = "";
        CreateDate = "";
        SpiderAuthor = "TurboSpider";
    }

	public boolean Load(int pId) throws Exception{
		comDAL theDAL = new comDAL();
	    strSql = "SELECT * FROM SpiderSite WHERE id = " + pId;
	    rsTable = theDAL.DoSelect(strSql);
	    // The code treats a null result as a missing task. The DAL is closed before throwing.
	    if(rsTable == null){
	        theDAL.close();
	        throw new Exception("找不到指定的采集任务！");
	    }else{
	    	// Reads the same 31 columns that ListAll reads and overwrites every public field,
	    	// including ID.
	    	ID = rsTable.getInt("id");
            SpiderName = Config.DealNull(rsTable.getString("spidername"));
            SpiderURL = Config.DealNull(rsTable.getString("spiderurl"));
            SiteID = rsTable.getInt("siteid");
            DealRemotePic = rsTable.getInt("DealRemotePic");
            isReverse = rsTable.getInt("isReverse");
            noHtml = rsTable.getInt("noHtml");
            noStyle = rsTable.getInt("noStyle");
            noDiv = rsTable.getInt("noDiv");
            noA = rsTable.getInt("noA");
            noClass = rsTable.getInt("noClass");
            noFont = rsTable.getInt("noFont");
            noSpan = rsTable.getInt("noSpan");
            noObject = rsTable.getInt("noObject");
            noIframe = rsTable.getInt("noIframe");
            noScript = rsTable.getInt("noScript");
            valid = rsTable.getInt("valid");
            Statu = rsTable.getInt("statu");
            AutoSpider = rsTable.getInt("autospider");
            AutoAddCMS = rsTable.getInt("autoaddcms");
            TargetStatu = rsTable.getInt("targetstatu");
            TargetChannel = Config.DealNull(rsTable.getString("targetchannel"));
	        ProxyHost = Config.DealNull(rsTable.getString("proxyhost"));
	        ProxyPort = Config.DealNull(rsTable.getString("proxyport"));
	        ProxyUser = Config.DealNull(rsTable.getString("proxyuser"));
	        ProxyPass = Config.DealNull(rsTable.getString("proxypass"));
            SpiderDate = Config.DealNull(rsTable.getString("spiderdate"));
            SpiderDateFormat = Config.DealNull(rsTable.getString("SpiderDateFormat"));
            ComeFrom = Config.DealNull(rsTable.getString("comefrom"));
            CreateDate = Config.DealNull(rsTable.getString("createdate"));
            SpiderAuthor = Config.DealNull(rsTable.getString("spiderauthor"));
	        
	        // The result set is closed before its DAL, on the success path only.
	        rsTable.close();
	        theDAL.close();
	    }
	    return true;
	}

    public boolean Save() throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "SELECT id FROM SpiderSite WHERE id= " + ID;
        rsTable = theDAL.DoSelect(strSql);
        // No row with this ID means insert. CreateDate is stamped from Config.Now and ID is
        // replaced by NewID before the SQL is built, so both new values go into the INSERT.
        if (rsTable == null) {
            comIDManager objIDManager = new comIDManager();
            CreateDate = Config.GetDateString(Config.Now());
            ID = objIDManager.NewID("SpiderSite");
            // The column list and the value list must stay in the same order and count. Adding a
            // column means adding its value at the same position. String fields pass through
            // Config.GetFieldString, while int fields are concatenated bare.
            strSql =
                    "INSERT INTO SpiderSite (id,spidername,spiderurl,siteid,dealremotepic,isreverse,nohtml,nostyle,nodiv,noa,noclass,nofont,nospan,noobject,noiframe,noscript,valid,statu,autospider,autoaddcms,targetstatu,targetchannel,proxyhost,proxyport,proxyuser,proxypass,spiderdate,SpiderDateFormat,comefrom,spiderauthor,createdate) "
                            + "values ("
                            + ID
                            + ","
                            + Config.GetFieldString(SpiderName)
                            + ","
                            + Config.GetFieldString(SpiderURL)
                            + ","
                            + SiteID
                            + ","
                            + DealRemotePic
                            + ","
                            + isReverse
                            + ","
                            + noHtml
                            + ","
                            + noStyle
                            + ","
                            + noDiv
                            + ","
                            + noA
                            + ","
                            + noClass
                            + ","
                            + noFont
                            + ","
                            + noSpan
                            + ","
                            + noObject
                            + ","
                            + noIframe
                            + ","
                            + noScript
                            + ","
                            + valid
                            + ","
                            + Statu
                            + ","
                            + AutoSpider
                            + ","
                            + AutoAddCMS
                            + ","
                            + TargetStatu
                            + ","
                            + Config.GetFieldString(TargetChannel)
                            + ","
                            + Config.GetFieldString(ProxyHost)
                            + ","
                            + Config.GetFieldString(ProxyPort)
                            + ","
                            + Config.GetFieldString(ProxyUser)
                            + ","
                            + Config.GetFieldString(ProxyPass)
                            + ","
                            + Config.GetFieldString(SpiderDate)
                            + ","
                            + Config.GetFieldString(SpiderDateFormat)
                            + ","
                            + Config.GetFieldString(ComeFrom)
                            + ","
                            + Config.GetFieldString(SpiderAuthor)
                            + ","
                            + Config.GetFieldString(CreateDate) + ")";
        } else {
            // Writes every column except id and createdate, and matches the row by id alone. This
            // is unlike SpiderRule, which also matches on spider id and field name.
            strSql =
                    "Update SpiderSite set SpiderName = "
                            + Config.GetFieldString(SpiderName)
                            + ",SpiderURL="
                            + Config.GetFieldString(SpiderURL)
                            + ",siteid="
                            + SiteID
                            + ",dealremotepic="
                            + DealRemotePic
                            + ",isreverse ="
                            + isReverse
                            + ",nohtml="
                            + noHtml
                            + ",nostyle="
                            + noStyle
                            + ",noDiv="
                            + noDiv
                            + ",noA="
                            + noA
                            + ",noClass="
                            + noClass
                            + ",nofont="
                            + noFont
                            + ",nospan="
                            + noSpan
                            + ",noobject="
                            + noObject
                            + ",noiframe="
                            + noIframe
                            + ",noscript="
                            + noScript
                            + ",valid="
                            + valid
                            + ",statu="
                            + Statu
                            + ",autospider="
                            + AutoSpider
                            + ",autoaddcms="
                            + AutoAddCMS
                            + ",targetstatu="
                            + TargetStatu
                            + ",targetchannel="
                            + Config.GetFieldString(TargetChannel)
                            + ",proxyhost="
                            + Config.GetFieldString(ProxyHost)
                            + ",proxyport="
                            + Config.GetFieldString(ProxyPort)
                            + ",proxyuser="
                            + Config.GetFieldString(ProxyUser)
                            + ",proxypass="
                            + Config.GetFieldString(ProxyPass)
                            + ",SpiderDate="
                            + Config.GetFieldString(SpiderDate)
                            + ",SpiderDateFormat="
                            + Config.GetFieldString(SpiderDateFormat)
                            + ",ComeFrom="
                            + Config.GetFieldString(ComeFrom)
                            + ",SpiderAuthor = "
                            + Config.GetFieldString(SpiderAuthor)
                            + " where id=" + ID;
            // Closed only here, because on the insert branch the result set is null.
            rsTable.close();
        }
        // A single command serves both branches, since strSql holds either the INSERT or the
        // UPDATE at this point.
        theDAL.execCommand(strSql);
        theDAL.close();
        return true;
    }

	public boolean Delete(int pId) throws Exception{
		// Load throws when the task is missing, which is how a bad id reaches the caller. It also
		// overwrites this object's fields with the task being deleted.
		if(Load(pId)){
	        comDAL theDAL = new comDAL(); 

	        // The task's rules are deleted first, then the task itself, then its schedule rows.
	        // Each is a separate command, so if one throws, the later ones do not run.
	        strSql = "DELETE FROM SpiderRule  WHERE spiderid="+pId;
	        theDAL.execCommand(strSql);

	        strSql = "DELETE FROM SpiderSite  WHERE id="+pId;
	        theDAL.execCommand(strSql);

	        // Removes schedule rows that reference this task through their spiderid column.
	        strSql = "DELETE FROM WebSpiderSchedule where spiderid="+pId;
	        theDAL.execCommand(strSql);

	        // Reached only after all three deletes ran without an exception.
	        theDAL.close();
	        return true;
		}else{
			throw new Exception("找不到指定的采集任务");
		}
	}

    /**
     * A positive sid limits the list to that site, while zero or a negative sid lists every task.
     * For example, ListAll(3) runs "select * from SpiderSite where siteid=3 order by createdate
     * desc", and ListAll(0) drops the where clause.
     */
    public Vector ListAll(int sid) throws Exception {
        comDAL theDAL = new comDAL();
        Vector vs = null;
        SpiderSite objSpider = null;
        strSql = "select * from SpiderSite";
        if(sid>0){
            strSql += " where siteid="+sid;
        }
        // Newest tasks come first, by the stored createdate text.
        strSql += " order by createdate desc";
        rsTable = theDAL.DoSelect(strSql);
        // a non-null result set is already positioned on its first row
        if(rsTable != null){
        	// Created only when at least one row exists, so the method returns null rather than an
        	// empty Vector when nothing matches.
        	vs = new Vector();
            do{
                // SiteID is read from the row, so listed objects carry their stored site.
                objSpider = new SpiderSite();
                // Fills the same 31 fields that Load fills, so each listed object has what Load
                // would give for that id.
                objSpider.ID = rsTable.getInt("id");
                objSpider.SpiderName = Config.DealNull(rsTable.getString("spidername"));
                objSpider.SpiderURL = Config.DealNull(rsTable.getString("spiderurl"));
                objSpider.SiteID = rsTable.getInt("siteid");
                objSpider.DealRemotePic = rsTable.getInt("dealremotepic");
                objSpider.isReverse = rsTable.getInt("isreverse");
                objSpider.noHtml = rsTable.getInt("nohtml");
                objSpider.noStyle = rsTable.getInt("noStyle");
                objSpider.noSpan = rsTable.getInt("nospan");
                objSpider.noScript = rsTable.getInt("noScript");
                objSpider.noA = rsTable.getInt("noa");
                objSpider.noDiv = rsTable.getInt("nodiv");
                objSpider.noClass = rsTable.getInt("noclass");
                objSpider.noFont = rsTable.getInt("nofont");
                objSpider.noIframe = rsTable.getInt("noiframe");
                objSpider.noObject = rsTable.getInt("noobject");
                objSpider.valid = rsTable.getInt("valid");
                objSpider.Statu = rsTable.getInt("statu");
                objSpider.AutoSpider = rsTable.getInt("autospider");
                objSpider.AutoAddCMS = rsTable.getInt("autoaddcms");
                objSpider.TargetStatu = rsTable.getInt("targetstatu");
                objSpider.TargetChannel = Config.DealNull(rsTable.getString("targetchannel"));
                objSpider.ProxyHost = Config.DealNull(rsTable.getString("proxyhost"));
                objSpider.ProxyPort = Config.DealNull(rsTable.getString("proxyport"));
                objSpider.ProxyUser = Config.DealNull(rsTable.getString("proxyuser"));
                objSpider.ProxyPass = Config.DealNull(rsTable.getString("proxypass"));
                objSpider.SpiderDate = Config.DealNull(rsTable.getString("SpiderDate"));
                objSpider.SpiderDateFormat = Config.DealNull(rsTable.getString("SpiderDateFormat"));
                objSpider.ComeFrom = Config.DealNull(rsTable.getString("ComeFrom"));
                objSpider.SpiderAuthor = Config.DealNull(rsTable.getString("spiderauthor"));
                objSpider.CreateDate = Config.DealNull(rsTable.getString("createdate"));
                vs.addElement(objSpider);
            }while(rsTable.next());
            rsTable.close();
        }
        // The DAL is closed on both paths, whether or not any rows were found.
        theDAL.close();
        return vs;
    }
    
    /**
     * Sets the valid column, not statu, for task sid. Any flag other than 1 is stored as 0, so
     * flag 2 or -1 both write 0. An unknown sid updates no row and raises no error here.
     */
    public void setStatu(int sid,int flag) throws Exception {
        comDAL theDAL = new comDAL();
        if( flag != 1 ){
            flag = 0;
        }
        strSql = "update spidersite set valid = " + flag + " where id=" + sid;
        theDAL.execCommand(strSql);
        theDAL.close();
    }
    /**
     * Same normalising as setStatu, but it writes the autospider column. For example, setAuto(5,
     * 1) sets autospider to 1 on task 5, and setAuto(5, 7) sets it to 0.
     */
    public void setAuto(int sid,int flag) throws Exception {
        comDAL theDAL = new comDAL();
        if( flag != 1 ){
            flag = 0;
        }
        strSql = "update spidersite set autospider = " + flag + " where id=" + sid;
        theDAL.execCommand(strSql);
        theDAL.close();
    }

	
}
