/*
 * Keeps a tree of content channels in the cms_channel table, where each row points to its parent
 * by id and parent 0 marks the top level. Creating a channel picks an alias no sibling uses and
 * the next order number, saves it, clears the parent's cached descendant list, and applies a
 * GroupACL entry when there is a parent. Deleting walks the whole subtree with a recursive query,
 * removing each channel's site folder and then its row. Path helpers turn an id into a
 * slash-separated name path (cached per id), or walk down from the root one name at a time to find
 * a channel. Listing methods read one parent's direct children, filtered by navigation flag, ACL,
 * group rights or delegation. Each loop reads the current row before calling next() and treats a
 * null ResultSet as no rows.
 */
package PribeVio.channel;

import PribeVio.cache.CacheOperation;
import PribeVio.db.comDAL;
import PribeVio.explorer.Folder;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import PribeVio.user.GroupACL;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Has no fields: all state lives in the database and in the shared CacheOperation instance, so any
 * instance behaves the same as any other.
 */
public class ChannelManager
{
    /**
     * Saves a new channel under PARENT in SiteID and returns the object as saved. A null
     * NameMethod, UploadDir, Template, IndexTemplate, IndexPath, HomePage, TodayTemplate,
     * TodayNameMethod or Alias throws NullPointerException partway through, after the lookup
     * queries but before Save.
     */
    public Channel AddChannel(int SiteID,int PARENT, String ChannelName,String NameMethod, String UploadDir, String Template, String IndexTemplate, String IndexPath, String HomePage, int IndexPagesize, int Maxpage, int ReserveDays, String TodayTemplate, String TodayNameMethod, boolean ShowInNavigate, String Description, int aWorkflow,String Alias, String OrderField, int ChannelType, String Application,boolean SpecialFlow,int PicSize,int FileSize,String PicType,String FileType) throws Exception
    {
        comDAL theDAL=new comDAL();
	    ResultSet rsTable;
	    // A row with this site, parent and alias means a sibling already uses the alias, so
	    // getAlias appends "_1" until it finds one that is free.
	    String strSql ="select id from cms_channel where siteid="+SiteID+" and parent="+PARENT+" and alias="+Config.GetFieldString(Alias);
	    rsTable=theDAL.DoSelect(strSql);
	    if (rsTable!=null)
	    {
	        Alias=getAlias(Alias, SiteID,PARENT);
		    rsTable.close();
		    
	    }
	    // The maximum is taken over every row with this Parent, with no site filter, so siblings
	    // from any site share one order sequence.
	    strSql="SELECT Max(OrderNum) AS maxOrdernum FROM cms_channel WHERE Parent="+PARENT;
        rsTable=theDAL.DoSelect(strSql);
        int OrderNum;
        // MAX over no rows gives SQL NULL, which is why the string is tested first. For example,
        // siblings with OrderNum 1, 2 and 5 give 6, and no siblings give 1.
        if (rsTable.getString("maxOrdernum")==null)
            OrderNum=1;
        else
            OrderNum=rsTable.getInt("maxOrdernum")+1;
        Channel objColumn=new Channel();
        objColumn.Name=ChannelName;
        objColumn.SiteID=SiteID;
        // An empty alias falls back to the channel name. The uniqueness check above ran on the
        // empty alias, not on this name.
        if (!Alias.equals(""))
        	objColumn.Alias=Alias;
        else
        	objColumn.Alias=ChannelName;
	    objColumn.NameMethod=NameMethod.trim();
	    objColumn.UploadDir=UploadDir.trim();
	    objColumn.Template=Template.trim();
        objColumn.IndexTemplate=IndexTemplate.trim();
        objColumn.IndexPath=IndexPath.trim();
        // With no explicit home page, the index path serves as the home page.
        if (HomePage.equals(""))
			objColumn.HomePage=IndexPath.trim();
		else
			objColumn.HomePage=HomePage.trim();
        objColumn.TodayTemplate=TodayTemplate.trim();
        objColumn.TodayNameMethod=TodayNameMethod.trim();
        objColumn.IndexPagesize=IndexPagesize;
        objColumn.ReserveDays=ReserveDays;
	    objColumn.Maxpage=Maxpage;
        objColumn.Dirty=new Boolean(true);
        objColumn.PARENT=PARENT;
        objColumn.OrderNum=OrderNum;
        objColumn.ShowInNavigate=new Boolean(ShowInNavigate);
        objColumn.Description=Description;
        objColumn.Workflow=aWorkflow;
        objColumn.PublishBeginTime="00:00:00";
        objColumn.PublishEndTime="23:59:59";
        objColumn.OrderField=OrderField;
        objColumn.channeltype=ChannelType;
        objColumn.application=Application;
        objColumn.SpecialFlow=new Boolean(SpecialFlow);
        objColumn.UpPicSize=PicSize;
        objColumn.UpFileSize=FileSize;
        objColumn.UpPicType=PicType;
        objColumn.UpFileType=FileType;
        // Save must come before ApplyEntry below, because that call reads objColumn.ID, which is
        // not set anywhere in this method and so is left to Save to fill in.
        objColumn.Save();
        rsTable.close();
        theDAL.close();
        CacheOperation objcache=CacheOperation.getInstance();
	    // getChannelIDS caches the parent's descendant id list under this key. Removing it makes
	    // the next call rebuild the list so that it includes the new channel.
	    objcache.removeCacheData("SUBCOLUMNS"+PARENT);
        if(PARENT>0)//把新增的目录权限赋权
        {
            GroupACL objACL=new GroupACL();
            objACL.ApplyEntry(1,PARENT,objColumn.ID);
        }
        return objColumn;
    }
    
    /**
     * Removes the channel, every channel below it, and their site folders.
     */
    public void DelChannel(int ChannelId) throws Exception
    {
        DelThread(ChannelId);
    }
    
    
    /**
     * Deletes subID and its whole subtree. Each channel is loaded so its site and NameMethod can
     * locate its folder, and then the row is deleted. An id that does not exist matches no rows,
     * and nothing happens.
     */
    private void DelThread(int subID) throws Exception
    {
    	comDAL theDAL=new comDAL();
		// The recursive query gives subID level 0, its children level 1, and so on. Ordering by
		// level deletes parents before children, and every id comes from this one query, issued
		// before any row is removed.
		String strSql="with recursive sub(id, lvl) as (select id, 0 from cms_channel where id="+subID+" union all select c.id, s.lvl + 1 from cms_channel c join sub s on c.parent = s.id) select id from sub order by lvl";
	    ResultSet rsTable=theDAL.DoSelect(strSql);
	    Channel objChannel=null;
	    String filepath="";
	    int siteid=-1;
	    int pid=-1;
	    if(rsTable!=null)//找到的所有ID一步步删除，知道结束为止
	    {
	    	do
	    	{
	    		pid=rsTable.getInt("id");
	    		objChannel=new Channel();
	    		objChannel.Load(pid);
	    		siteid=objChannel.SiteID;
	    		filepath=objChannel.NameMethod;
	    		// For example, NameMethod "/news/{yyyy}/{id}.html" on site 3 is cut to "/news" and
	    		// becomes "/site3/news/". With no "/{" in NameMethod, indexOf returns -1 and
	    		// substring throws, so the folder step is skipped like any other folder error.
	    		try
	    		{
	    			filepath=filepath.substring(0,filepath.indexOf("/{"));//去除模版标签
		            filepath="/site"+siteid+filepath;
		    	    if (!filepath.endsWith("/"))
		    		    filepath+="/";
		    	    SiteFolder objVFS=new SiteFolder();
		    	    Folder objFolder=objVFS.GetFolder(filepath);
		    		objFolder.Delete();
				}catch(Exception e)
		        {
		        	System.out.print("删除频道文件出错："+e.getMessage());
		        }
		        // The row is deleted whether or not the folder removal succeeded.
		        objChannel.Del(pid);
			    
	    	}while(rsTable.next());
	    	rsTable.close();
	    }
	    theDAL.close();
	    theDAL=null;
	    
    }
    
    
    /**
     * Builds the channel's name path from the root down, for example "/A/B/C". The result is
     * cached under CHANNELPATH_ plus the id, so later renames are not reflected until that entry
     * leaves the cache.
     */
    public String GetPath(int columnid) throws Exception
    {
     	String tmpPath=null;
     	CacheOperation objcache=CacheOperation.getInstance();
     	tmpPath=(String) objcache.getCacheData("CHANNELPATH_"+columnid,0,0);
    	if (tmpPath==null)
    	{
            // An id with no row leaves the path as "", and that empty string is cached like any
            // other result.
            tmpPath="";
            comDAL theDAL=new comDAL();
            ResultSet rsTable;
            String strSql;
            // Rows run from the channel up to the root; prepending each one puts the root first.
            strSql="with recursive anc(id, name, parent, lvl) as (select id, name, parent, 0 from cms_channel where id="+columnid+" union all select c.id, c.name, c.parent, a.lvl + 1 from cms_channel c join anc a on c.id = a.parent) select name from anc order by lvl";
            rsTable=theDAL.DoSelect(strSql);
            if (rsTable!=null)
            {
                do
                {
                    tmpPath="/"+Config.DealNull(rsTable.getString("name"))+tmpPath;
                }while (rsTable.next());
                rsTable.close();
            }
            theDAL.close();
            objcache.addCacheData("CHANNELPATH_"+columnid, tmpPath);
    	}
        return tmpPath;
    }
    
    /**
     * Same walk and caching as GetPath, under its own cache key.
     */
    public String GetPath2(int columnid) throws Exception//跟方法1的区别，方法2会返回每个目录ID
    {
     	String tmpPath=null;
     	CacheOperation objcache=CacheOperation.getInstance();
     	tmpPath=(String) objcache.getCacheData("CHANNELPATH2_"+columnid,0,0);
    	if (tmpPath==null)
    	{
            tmpPath="";
            comDAL theDAL=new comDAL();
            ResultSet rsTable;
            String strSql;
            strSql="with recursive anc(id, name, parent, lvl) as (select id, name, parent, 0 from cms_channel where id="+columnid+" union all select c.id, c.name, c.parent, a.lvl + 1 from cms_channel c join anc a on c.id = a.parent) select id,name from anc order by lvl";
            rsTable=theDAL.DoSelect(strSql);
            if (rsTable!=null)
            {
                do
                {
                    // Each segment is "/name,id". For a chain A(1) to B(5) to C(9), the rows come
                    // C, B, A and give "/A,1/B,5/C,9".
                    tmpPath="/"+Config.DealNull(rsTable.getString("name"))+","+rsTable.getString("id")+tmpPath;
                }while (rsTable.next());
                rsTable.close();
            }
            theDAL.close();
            objcache.addCacheData("CHANNELPATH2_"+columnid, tmpPath);
    	}
        return tmpPath;
    }

    /**
     * Resolves a path such as "/news/sports" in site sid. It finds "news" under parent 0, then
     * "sports" under that id, and loads the last id found. It returns null for "" or "/".
     */
    public Channel GetChannelByPath(String Path,int sid) throws Exception
    {
        if (Path.equals("") || Path.equals("/"))
            return null;
        comDAL theDAL=new comDAL();

        int cuParent = 0;
        // Drops the first character on the assumption that it is "/". StringTokenizer skips empty
        // tokens, so doubled or trailing slashes change nothing.
        Path = Path.substring(1);
        StringTokenizer nameArry = new StringTokenizer(Path, "/");
        
        while (nameArry.hasMoreTokens())
        {
            String itemName = nameArry.nextToken();
            ResultSet rsTable = theDAL.DoSelect("select id from cms_channel WHERE parent="+cuParent+" AND siteid="+sid+" AND name="+Config.GetFieldString(itemName));
            // As soon as one segment has no match under the current parent, the whole lookup gives
            // null.
            if (rsTable == null)
            {
                theDAL.close();
                return null;
            }
            // If several siblings share the name, the first row returned is used.
            cuParent = rsTable.getInt("id");
            rsTable.close();
        }
        theDAL.close();
        Channel tmpc=new Channel();
        tmpc.Load(cuParent);
        return tmpc;
    }
	/**
	 * Same walk with no site filter. A segment that matches nothing is passed over, so
	 * "/news/missing" yields the "news" channel. If no segment matches, Load is called with 0.
	 */
	public Channel GetChannelByPath(String Path) throws Exception
    {
        if (Path.equals("")||Path.equals("/"))
            return null;
        comDAL theDAL=new comDAL();
        String itemName="";
        int cuParent=0;
        ResultSet rsTable;
        Path=Path.substring(1);
        StringTokenizer nameArry=new StringTokenizer(Path,"/");

        while(nameArry.hasMoreTokens())
        {
            itemName=nameArry.nextToken();
            rsTable=theDAL.DoSelect("select id from cms_channel WHERE parent="+cuParent+" AND name="+Config.GetFieldString(itemName));
            if (rsTable!=null)
            {
                cuParent=rsTable.getInt("id");
                rsTable.close();
            }
            
        }
        theDAL.close();
        Channel tmpc=new Channel();
        tmpc.Load(cuParent);
        return tmpc;
    }

	/**
	 * The path must resolve. A null from GetChannelByPath (an empty path or "/") makes the ID
	 * access throw NullPointerException.
	 */
	public int GetChannelID(String ColumnPath)throws Exception
	{
		Channel objChannel=GetChannelByPath(ColumnPath);
		return objChannel.ID;
	}
    /**
     * Same as the one-argument form, but the site-filtered lookup also returns null on any missing
     * segment, so every segment must exist in site sid.
     */
    public int GetChannelID(String ColumnPath,int sid)throws Exception
    {
        Channel objChannel=GetChannelByPath(ColumnPath,sid);
        return objChannel.ID;
    }
 
    /**
     * Lists the top-level channels of every site in order, filled with most of their stored
     * settings.
     */
    public Vector RootChannels() throws Exception
    {
	   	 comDAL theDAL=new comDAL();
	     // NewCC counts the channel's content rows whose status is below 3.
	     String strSql="SELECT cms_channel.*,(select count(id) from cms_content where cms_content.columnid=cms_channel.id and cms_content.status<3) as NewCC FROM cms_channel WHERE Parent=0 ORDER BY OrderNum";
	     ResultSet rsTable=theDAL.DoSelect(strSql);
	     Vector colCol=new Vector();
	     if (rsTable!=null)
	     {
	        do
	        {
	           Channel objChannel=new Channel();
	           objChannel.ID=rsTable.getInt("id");
	           objChannel.SiteID=rsTable.getInt("SiteID");
	           objChannel.Name=Config.DealNull(rsTable.getString("name"));
	           objChannel.Alias=Config.DealNull(rsTable.getString("alias"));
	           objChannel.Template=Config.DealNull(rsTable.getString("template"));
	           objChannel.NameMethod=Config.DealNull(rsTable.getString("namemethod"));
	           objChannel.IndexTemplate=Config.DealNull(rsTable.getString("indextemplate"));
	           objChannel.IndexPath=Config.DealNull(rsTable.getString("indexpath"));
	           objChannel.HomePage=Config.DealNull(rsTable.getString("homepage"));
	           objChannel.TodayTemplate=Config.DealNull(rsTable.getString("TodayTemplate"));
	           objChannel.TodayNameMethod=Config.DealNull(rsTable.getString("todaynamemethod"));
	           objChannel.UploadDir=Config.DealNull(rsTable.getString("uploaddir"));
	           objChannel.IndexPagesize=rsTable.getInt("indexpagesize");
	           objChannel.Maxpage=rsTable.getInt("maxpage");
	           objChannel.ReserveDays=rsTable.getInt("reservedays");
	           objChannel.IsOpen=new Boolean(rsTable.getBoolean("isopen"));
	           objChannel.Dirty=new Boolean(rsTable.getBoolean("dirty"));
	           objChannel.PARENT=rsTable.getInt("PARENT");
	           objChannel.OrderNum=rsTable.getInt("ORDERNUM");
               // The stored text must match this pattern exactly. Any other value makes parse
               // throw ParseException, and that aborts the whole listing.
               objChannel.LastTodayListDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("LastTodayListDate"));
               objChannel.NewContentCount=rsTable.getInt("NewCC");
               objChannel.ShowInNavigate=new Boolean(rsTable.getBoolean("showinnavigate"));
               objChannel.Description=Config.DealNull(rsTable.getString("description"));
			   objChannel.Workflow=rsTable.getInt("workflow");
			   objChannel.PublishBeginTime=Config.DealNull(rsTable.getString("publishbegintime"));
			   objChannel.PublishEndTime=Config.DealNull(rsTable.getString("publishendtime"));
			   objChannel.OrderField=Config.DealNull(rsTable.getString("OrderField"));
               objChannel.channeltype=rsTable.getInt("channeltype");
               objChannel.application=Config.DealNull(rsTable.getString("application"));
               colCol.addElement(objChannel);
	        } while(rsTable.next());
	        rsTable.close();
	     }
	     theDAL.close();
	     return colCol;
    }
    
    /**
     * Lists the direct children of parentChannel with a few display fields. Any exception returns
     * whatever was collected so far instead of propagating. The finally block still closes the
     * DAL.
     */
    public Vector SubChannels(int parentChannel) throws Exception
    {
    	 comDAL theDAL=new comDAL();
    	 Vector colCol=new Vector();
    	 try
    	 {
		     String strSql="SELECT * FROM cms_channel WHERE Parent="+parentChannel+" ORDER BY OrderNum";
		     ResultSet rsTable=theDAL.DoSelect(strSql);
		     
		     if (rsTable!=null)
		     {
		        do
		        {
		            Channel objChannel=new Channel();
		            objChannel.ID=rsTable.getInt("id");
		            objChannel.SiteID=rsTable.getInt("SiteID");
		            objChannel.Name=Config.DealNull(rsTable.getString("name"));
		            objChannel.Alias=Config.DealNull(rsTable.getString("alias"));
		            objChannel.IndexPath=Config.DealNull(rsTable.getString("indexpath"));
		            objChannel.HomePage=Config.DealNull(rsTable.getString("homepage"));
		            objChannel.Description=Config.DealNull(rsTable.getString("description"));
		            colCol.addElement(objChannel);
		        } while(rsTable.next());
		        rsTable.close();
		     }
    	 }catch(Exception e)
    	 {
    		 return colCol;
    	 }
    	 finally
    	 {
    		 theDAL.close();
    	 }
    	 return colCol;
    }
 
    /**
     * Same as SubChannels, but keeps only children with showinnavigate=1.
     */
    public Vector SubChannels(int parentChannel,String type) throws Exception
    {
    	 comDAL theDAL=new comDAL();
    	 Vector colCol=new Vector();
    	 try
    	 {
		     String strSql="SELECT * FROM cms_channel WHERE Parent="+parentChannel+" and showinnavigate=1 ORDER BY OrderNum";
		     ResultSet rsTable=theDAL.DoSelect(strSql);
		     
		     if (rsTable!=null)
		     {
		        do
		        {
		            Channel objChannel=new Channel();
		            objChannel.ID=rsTable.getInt("id");
		            objChannel.SiteID=rsTable.getInt("SiteID");
		            objChannel.Name=Config.DealNull(rsTable.getString("name"));
		            objChannel.Alias=Config.DealNull(rsTable.getString("alias"));
		            objChannel.IndexPath=Config.DealNull(rsTable.getString("indexpath"));
		            objChannel.HomePage=Config.DealNull(rsTable.getString("homepage"));
		            objChannel.Description=Config.DealNull(rsTable.getString("description"));
		            colCol.addElement(objChannel);
		        } while(rsTable.next());
		        rsTable.close();
		     }
    	 }catch(Exception e)
    	 {
    		 return colCol;
    	 }
    	 finally
    	 {
    		 theDAL.close();
    	 }
    	 return colCol;
    }
    
    /**
     * Lists the children for which cms_ACL holds an entry with cresource equal to the child id and
     * this user id. On error it returns the partial list, as SubChannels does.
     */
    public Vector MySubChannels(int parentChannel,String aUserID) throws Exception
    {
        comDAL theDAL=new comDAL();
        Vector colCol=new Vector();
        try
        {
	        String strSql="SELECT id,name,siteid,channeltype,application From cms_channel WHERE (PARENT =" + parentChannel + ") AND EXISTS (SELECT id From cms_ACL WHERE cresource = cms_channel.id AND userid =" + Config.GetFieldString(aUserID) + ") ORDER BY OrderNum";
	        ResultSet rsTable=theDAL.DoSelect(strSql);
	        if (rsTable!=null)
	        {
	           do
	           {
	              Channel objChannel=new Channel();
	              objChannel.ID=rsTable.getInt("id");
	              objChannel.Name=Config.DealNull(rsTable.getString("name"));
	              objChannel.SiteID=rsTable.getInt("SiteID");
	              objChannel.channeltype=rsTable.getInt("channeltype");
	              objChannel.application=Config.DealNull(rsTable.getString("application"));
	              colCol.addElement(objChannel);
	           } while(rsTable.next());
	           rsTable.close();
	        }
        }catch(Exception e)
        {
        	return colCol;
        }
        finally
        {
        	theDAL.close();
        }
        return colCol;
    }
    
	/**
	 * Lists children along with subchannelcount, the number of direct children each one has.
	 * Unlike SubChannels, exceptions propagate here.
	 */
	public Vector TreeSubChannels(int parentChannel) throws Exception
    {
    	comDAL theDAL=new comDAL();
    	ResultSet rsTable;
    	String strSql="SELECT id,siteid, name,alias,indexpath,homepage,isopen, showinnavigate,description,channeltype,application,(SELECT COUNT(id) FROM cms_channel cms_channel_2 WHERE cms_channel_2.parent = cms_channel_1.id) AS subchannelcount FROM cms_channel cms_channel_1 WHERE (cms_channel_1.parent = "+parentChannel+") ORDER BY ordernum";
        rsTable=theDAL.DoSelect(strSql);
        Vector colCol=new Vector();
        if (rsTable!=null)
        {
          do
          {
            Channel objChannel=new Channel();
            objChannel.ID=rsTable.getInt("id");
            objChannel.SiteID=rsTable.getInt("SiteID");
            objChannel.Name=Config.DealNull(rsTable.getString("name"));
            objChannel.Alias=Config.DealNull(rsTable.getString("alias"));
            objChannel.IndexPath=Config.DealNull(rsTable.getString("indexpath"));
            objChannel.HomePage=Config.DealNull(rsTable.getString("homepage"));
            objChannel.IsOpen=new Boolean(rsTable.getBoolean("isopen"));
            objChannel.ShowInNavigate=new Boolean(rsTable.getBoolean("showinnavigate"));
            objChannel.Description=Config.DealNull(rsTable.getString("description"));
            objChannel.SubChannelCount=rsTable.getInt("subchannelcount");
            objChannel.channeltype=rsTable.getInt("channeltype");
            objChannel.application=Config.DealNull(rsTable.getString("application"));
            colCol.addElement(objChannel);
          } while(rsTable.next());
          rsTable.close();
        }
        theDAL.close();
        return colCol;
    }
    
    /**
     * Lists the children the user's groups hold rights on, as ChannelList entries, keeping opacl
     * and NewCC for each.
     */
    public Vector TreeMySubChannels(int parentChannel,int aUserID) throws Exception
    {
    	comDAL theDAL=new comDAL();
    	ResultSet rsTable;
    	String strSql;
	    strSql = "select * from (";

	    strSql += "SELECT id,Name,isopen,OrderNum,channeltype,application,(select count(id) from cms_content where cms_content.columnid=tab3.id and cms_content.status<3) as NewCC, ";

	    // This value is a sum of right flags, not a row count. It adds reader, editor, reporter
	    // and publish over the group rows on each grandchild, so any right anywhere below gives a
	    // positive number.
	    strSql += "(SELECT SUM(reader+editor+reporter+publish) FROM GroupACL,cms_channel WHERE groupid IN (SELECT groupid FROM user_groups WHERE userid = " + aUserID + ") AND objecttype = 1 AND object = cms_channel.id and cms_channel.PARENT =tab3.id) as SubChannelCount,";
        
	    // opacl adds up the flags from every group the user belongs to. For example, one group
	    // with reader=1 and another with reader=1 and editor=1 give 3.
	    strSql += " (SELECT SUM(reader+editor+reporter+publish) FROM GroupACL WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = " + aUserID + ")) AND (objecttype = 1) AND (object = tab3.id)) AS opacl ";

	    strSql += "FROM cms_channel tab3 WHERE (tab3.PARENT =" + parentChannel + ")";
	    // A child with no matching GroupACL rows has a NULL sum, which fails the >0 test, so it is
	    // dropped along with children whose flags are all zero.
	    strSql += ") tab1 where tab1.opacl>0 order by ordernum";
        rsTable=theDAL.DoSelect(strSql);
        Vector colCol=new Vector();
        if (rsTable!=null)
        {
          do
          {
            ChannelList objChannel=new ChannelList();
            objChannel.ID=rsTable.getInt("id");
            objChannel.Name=Config.DealNull(rsTable.getString("name"));
            objChannel.IsOpen=new Boolean(rsTable.getBoolean("isopen"));
            objChannel.SubChannelCount=rsTable.getInt("subchannelcount");
            objChannel.NewCC=rsTable.getInt("newcc");
            objChannel.opACL=rsTable.getInt("OPACL");
            objChannel.OrderNum=rsTable.getInt("ORDERNUM");
            objChannel.channeltype=rsTable.getInt("channeltype");
            objChannel.application=Config.DealNull(rsTable.getString("application"));
            colCol.addElement(objChannel);
          } while(rsTable.next());
          rsTable.close();
        }
        theDAL.close();
        return colCol;
    }
	
	/**
	 * Lists children that have a Delegate row for this user. SubChannelCount counts only those of
	 * each child's own children that are also delegated to the user.
	 */
	public Vector DelegateTreeSubChannels(int parentChannel,String aUserID) throws Exception
    {
    	comDAL theDAL=new comDAL();
    	String strSql="SELECT id,siteid,Name,isopen,channeltype,application,"
                       +"(select count(id) from cms_channel cms_channel_2 Where cms_channel_2.PARENT = cms_channel_1.ID And Exists (select id from Delegate WHERE cresource = cms_channel_2.id AND userid ="+Config.GetFieldString(aUserID)+" )) as SubChannelCount,"
                       +"(select count(id) from cms_content where cms_content.columnid=cms_channel_1.id and cms_content.status<3) as NewCC FROM cms_channel cms_channel_1 "
	               +" WHERE (cms_channel_1.PARENT ="+parentChannel+") AND EXISTS  (SELECT id From Delegate WHERE cresource = cms_channel_1.id AND userid ="+Config.GetFieldString(aUserID)+") ORDER BY OrderNum";
        ResultSet rsTable=theDAL.DoSelect(strSql);
        Vector colCol=new Vector();
        if (rsTable!=null)
        {
          do
          {
            Channel objChannel=new Channel();
            objChannel.ID=rsTable.getInt("id");
            objChannel.SiteID=rsTable.getInt("SiteID");
            objChannel.Name=Config.DealNull(rsTable.getString("name"));         
            objChannel.IsOpen=new Boolean(rsTable.getBoolean("isopen"));
            objChannel.SubChannelCount= rsTable.getInt("subchannelcount");
            objChannel.NewContentCount=rsTable.getInt("newcc");
            objChannel.channeltype=rsTable.getInt("channeltype");
            objChannel.application=Config.DealNull(rsTable.getString("application"));
            colCol.addElement(objChannel);
          } while(rsTable.next());
          rsTable.close();
        }
        theDAL.close();
        return colCol;
    }
    
    /**
     * Returns the loaded parent channel, or null for a top-level channel. An unknown id throws
     * instead of returning null.
     */
    public Channel parentChannel(int ChannelId) throws Exception
    {
    	comDAL theDAL=new comDAL();
	    String strSql="SELECT parent FROM cms_Channel WHERE id="+ChannelId;
	    ResultSet rsTable=theDAL.DoSelect(strSql);
	    if (rsTable==null)
	    {
	       theDAL.close();
	       throw new Exception("找不到指定的目录，Channelid="+ChannelId);
	    }
        Channel retValue;
	    if (rsTable.getInt("parent")==0)
	       retValue=null;
	    else
        {
           Channel objColumn=new Channel();
           objColumn.Load(rsTable.getInt("parent"));
           retValue=objColumn;
        }
	   rsTable.close();
	   theDAL.close();
	   return retValue;
    }

	public void GenerateNavigate(String tarFile) throws Exception
	{}
	
	/**
	 * Returns the ids found by findLChild as a comma-led list and caches it under SUBCOLUMNS plus
	 * cid, the key that AddChannel clears.
	 */
	public String getChannelIDS(int cid) throws Exception
	{
		String retV=null;
		CacheOperation objcache=CacheOperation.getInstance();
		retV=(String)objcache.getCacheData("SUBCOLUMNS"+cid,0,0);
		if (retV==null)
		{
			retV="";
			comDAL theDAL=new comDAL();
			ResultSet rsTable;
			String strSql;
			
			// The procedure's result set must have an "id" column. The second argument is passed
			// through unchanged.
			strSql="call findLChild("+cid+",8);";
	        rsTable=theDAL.DoSelect(strSql);
	        if (rsTable!=null)
	        {
	            do
	            {
	            	// Each id is prefixed with a comma, so ids 3, 7 and 9 give ",3,7,9". No rows
	            	// give "".
	            	retV=retV+","+rsTable.getString("id");
	            }while (rsTable.next());
	            rsTable.close();
	        }
	        theDAL.close();
	        theDAL=null;
	        objcache.addCacheData("SUBCOLUMNS"+cid, retV);
	    }
		return retV;
	}
	
	//获取指定ID下有多少栏目，包括自身
	public int getChannelNum(int cid) throws Exception
	{
		// For example, ",3,7,9" splits into "", "3", "7" and "9", and subtracting the leading
		// empty piece gives 3. An empty list has no comma and gives 0.
		String retV=getChannelIDS(cid);
		if (retV.indexOf(",")==-1)
			return 0;
		String[] tmpStr=retV.split(",");
		return tmpStr.length-1;
	}
	
	//统计栏目下的内容数
	//status在0到6之间时按状态过滤，否则忽略status
	//flag为0时把子栏目算进来，否则只统计该栏目自身
	public int getContentNum(int cid,int status, int flag) throws Exception
	{
		// Every branch must produce a single row with a column named rcont, since that is the only
		// thing read below.
		comDAL theDAL=new comDAL();
		int retV=0;
		String  strSql="select count(id) as rcont from cms_content c where ";
		if(flag==0)//递归把该目录下的子目录信息都显示出来
		{
			strSql="call findCmsContent("+cid+",8)";
		}
		else//只有自己该目录下的信息
		{	
			strSql+=" columnid="+cid+" and columnid>-1";
		}
		// For example, (5,2,1) queries columnid=5 and status 2, and (5,-1,1) applies no status
		// filter. (5,2,0) calls findStuCmsContent, and (5,-1,0) calls findCmsContent.
		if (status>=0&&status<=6&&flag!=0)
			strSql+=" and status ="+status;
		else
			if (status>=0&&status<=6&&flag==0)
				strSql="call findStuCmsContent("+cid+","+status+",8);";
		// When no row comes back, the count stays 0.
		ResultSet rsTable=theDAL.DoSelect(strSql);
	    if (rsTable!=null)
	    {
	       retV=rsTable.getInt("rcont");
	       rsTable.close();
	    }
	    theDAL.close();
	    theDAL=null;
	    return retV;
	}
	
	/**
	 * Returns 1 if a sibling under the same site and parent already has this alias, otherwise 0.
	 */
	public int checkAlias(String alias,int sid,int parent) throws Exception
	{
		int retv=0;
		comDAL theDAL=new comDAL();
		ResultSet rsTable;
		String strSql="select id from cms_channel where siteid="+sid+" and parent="+parent+" and alias="+Config.GetFieldString(alias);
		rsTable=theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			retv=1;//已存在这个ALIAS
			rsTable.close();
		}
		theDAL.close();
		return retv;
	}
	/**
	 * Appends "_1" and checks again, recursing until an alias is free, with one query per attempt.
	 * If "news" and "news_1" are both taken, the result is "news_1_1".
	 */
	public String getAlias(String alias,int sid,int parent) throws Exception
	{
		String retv=alias;
	 	if( checkAlias(alias, sid,parent)>0)
	 	{
	 		retv=getAlias(alias+"_1", sid,parent);
	 	}
		return retv;
	}
}
