/*
 * Loads one site row and answers counting and listing queries about it. Load(bid) fills the public
 * fields from the site table. Every other method reads this.ID, so Load must run first, or ID be
 * set, or they query site 0. Each method opens its own comDAL, writes its SQL into the shared
 * strSql field and its result into rsTable, and closes both before returning normally, so neither
 * field carries meaning between calls.
 */
package PribeVio.tdl;

import PribeVio.channel.ChannelManager;
import PribeVio.channel.Content;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;
import java.util.Vector;

public class TDLSite {
    public int ID;
    public String SiteName;
    public String IP;
    public int Port;
    public String HostName;
    public String Directory;
    public String CreateDate;
    public String CreateOwner;
    public String SiteUrl;
    private String strSql;
    /**
     * Scratch result set shared by all methods; each call overwrites it, so nothing should read it
     * after a method returns.
     */
    private ResultSet rsTable;

    public TDLSite() {
    }
    /**
     * Reads the row whose id is bid; when no row is found, the comDAL is closed and an Exception
     * is thrown, leaving the fields unchanged.
     */
    public void Load(int bid) throws Exception{
        comDAL theDAL = new comDAL();
        this.strSql = "select * from site where id="+bid;
        this.rsTable = theDAL.DoSelect(strSql);
        if (this.rsTable==null) {
           theDAL.close();
           throw new Exception("找不到指定的站点！");
        }
        this.ID = (int)this.rsTable.getLong("ID");
        this.SiteName = Config.DealNull(this.rsTable.getString("SiteName"));
        this.IP = Config.DealNull(this.rsTable.getString("IP"));
        this.Port = this.rsTable.getInt("Port");
        this.HostName = Config.DealNull(this.rsTable.getString("HostName"));
        this.Directory = Config.DealNull(this.rsTable.getString("Directory"));
        this.CreateDate = Config.DealNull(this.rsTable.getString("CreateDate"));
        this.CreateOwner = Config.DealNull(this.rsTable.getString("CreateOwner"));
        this.SiteUrl = Config.DealNull(this.rsTable.getString("SiteUrl"));
        this.rsTable.close();
        theDAL.close();
    }

    public int TotalChannel() throws Exception{
        comDAL theDAL = new comDAL();
        int retV = 0;
        // Counts channels whose siteid is this.ID; the result is 0 when the query gives no result
        // set, as in every Total method here.
        this.strSql = "select count(id) as ct from cms_channel where siteid="+this.ID;
        this.rsTable = theDAL.DoSelect(this.strSql);
        if(this.rsTable!=null){
           retV = (int)this.rsTable.getLong("ct");
           this.rsTable.close();
        }
        theDAL.close();
        return retV;

    }
    public int TotalContent() throws Exception{
        comDAL theDAL = new comDAL();
        int retV = 0;
        // Counts contents in any channel of this site, found through a subquery on cms_channel.
        this.strSql = "select count(id) as ct from cms_content where columnid in (select id from cms_channel where siteid="+this.ID+")";
        this.rsTable = theDAL.DoSelect(this.strSql);
        if(this.rsTable!=null){
           retV = (int)this.rsTable.getLong("ct");
           this.rsTable.close();
        }
        theDAL.close();
        return retV;

    }
    public int TotalGroups() throws Exception{
        comDAL theDAL = new comDAL();
        int retV = 0;
        this.strSql = "select count(id) as ct from groups where siteid="+this.ID;
        this.rsTable = theDAL.DoSelect(this.strSql);
        if(this.rsTable!=null){
           retV = (int)this.rsTable.getLong("ct");
           this.rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    public int TotalUsers() throws Exception{
        comDAL theDAL = new comDAL();
        int retV = 0;
        // Counts distinct user ids across all groups of this site, so a user in two of its groups
        // counts once: user A in groups 1 and 2 plus user B in group 2 gives 2.
        this.strSql = "select count(*) as ct from (select distinct userid from user_groups where groupid in (select id from groups where siteid="+this.ID+")) f";
        this.rsTable = theDAL.DoSelect(this.strSql);
        if(this.rsTable!=null){
           retV = (int)this.rsTable.getLong("ct");
           this.rsTable.close();
        }
        theDAL.close();
        return retV;
    }
    public int TotalWorkflow() throws Exception{
        comDAL theDAL = new comDAL();
        int retV = 0;
        this.strSql = "select count(*) as ct from workflow where siteid="+this.ID;
        this.rsTable = theDAL.DoSelect(this.strSql);
        if(this.rsTable!=null){
           retV = this.rsTable.getInt("ct");
           this.rsTable.close();
        }
        theDAL.close();
        return retV;
    }

    /**
     * 取得本网站的TOP前N
     */
     public Vector TopEx(int x) throws java.lang.Exception {
     Vector mcolDocuments = new Vector();

     comDAL theDAL = new comDAL();
         // Keeps contents of this site's channels that are marked putintopx='Y' with status 4 or
         // 5, ordered by puttop and then PublishDate, both descending, and takes the first x.
         this.strSql =
                 "select * from (select id,columnid from cms_content c where exists(select id from (select id from cms_channel t where siteid="+this.ID+") m where c.COLUMNID=id) and putintopx='Y' AND (status=4 or status=5) ORDER BY puttop DESC,PublishDate DESC) k limit 0,"+x;
         this.rsTable = theDAL.DoSelect(this.strSql);
         if (this.rsTable!=null) {
             do {
                 Content objContent = new Content();
                 // Each id is loaded as a full Content and its Fields() value is stored; a row
                 // whose load throws is left out, so the Vector may hold fewer than x entries.
                 try {
                     objContent.Load(this.rsTable.getInt("id"));
                     mcolDocuments.addElement(objContent.Fields());
                 } catch (Exception ex) {
                 }
             } while (this.rsTable.next());
             this.rsTable.close();
         }
      theDAL.close();
     return mcolDocuments;

 }
 /**
  * @desp 取得网站根频道列表
  */
 public Vector RootChannels() throws Exception{
    comDAL theDAL = new comDAL();
    Vector vChannel = new Vector();
    ChannelManager objCM = new ChannelManager();
        strSql =
                "SELECT id, name,alias,indexpath,homepage FROM cms_channel cms_channel_1 WHERE (cms_channel_1.parent = 0 and cms_channel_1.siteid="+this.ID+") ORDER BY ordernum";
        this.rsTable = theDAL.DoSelect(strSql);
        if(this.rsTable!=null){
           do{
           Channel aChannel = new Channel();
           aChannel.ID =(int)this.rsTable.getLong("ID");
           aChannel.Name= Config.DealNull(this.rsTable.getString("Name"));
           aChannel.Alias = Config.DealNull(this.rsTable.getString("Alias"));
           // The path comes from ChannelManager.GetPath for the channel id, not from a column of
           // this query.
           aChannel.Path = objCM.GetPath(this.rsTable.getInt("id"));
           aChannel.CoverPage = Config.DealNull(this.rsTable.getString("HomePage"));
           aChannel.ListPage = Config.DealNull(this.rsTable.getString("IndexPath"));
           vChannel.addElement(aChannel);
           }while(this.rsTable.next());
           this.rsTable.close();
        }
      theDAL.close();
    // Returns an empty Vector, not null, when the site has no root channels.
    return vChannel;
 }
}
