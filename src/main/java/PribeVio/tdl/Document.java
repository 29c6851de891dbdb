/*
 * Holds the fields of one content item for templates as a case-insensitive key/value map, and
 * fetches related items on demand. Add and Item go through the same upper-cased keys, and Item
 * turns the key RELATIVEARTICLE into a live query. RelativeArticles uses the stored ID entry to
 * build Link objects. DocumentChannel uses the channel id given to Init to build a Channel view.
 */
package PribeVio.tdl;

import PribeVio.channel.ChannelManager;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.MyUtil;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

public class Document {
    /**
     * Keys are always upper-cased by Add and Item, so "title" and "Title" reach the same entry;
     * RelativeArticles reads the entry "ID" directly.
     */
    private Hashtable Dictionary=new Hashtable();
    /**
     * Set only by Init; DocumentChannel loads the channel with this id.
     */
    private int ChannelId;
    
    public void Init(int aChannelID){
        this.ChannelId = aChannelID;
    }

    /**
     * 把Key，Value加入到Dictionary中
     * @param Key String
     * @param Value Object
     */
    public void Add(String Key, Object Value){
        Key=Key.toUpperCase();
        Dictionary.put(Key,Value);
    }

    /**
     * 根据Key获得Dictionary中对应的Value
     * @param Key String
     * @return Object
     * @throws Exception
     */
    public Object Item(String Key) throws Exception {
        // This key is checked before the map lookup and returns a Vector of at most 200 Links from
        // the default relation rather than a stored value.
        if (Key.toUpperCase().equals("RELATIVEARTICLE"))  return RelativeArticles(200,"");
        Key=Key.toUpperCase();
        Object retv=Dictionary.get(Key);
        // A missing key yields an empty string, so templates never receive null.
        if (retv==null)return new String("");
        return retv;
    }

    /**
     * 根据Key获得value，并截取到指定长度
     * @param Key String
     * @param len 截取长度
     * @return String
     * @throws Exception
     */
    public String Item(String Key,int len) throws Exception {
        // In the length-limited form the related-articles key gives an empty string instead of a
        // list.
        if (Key.toUpperCase().equals("RELATIVEARTICLE")) return "";
        Key=Key.toUpperCase();
        Object retv=Dictionary.get(Key);
        String str=MyUtil.substring((String)retv,len);
        if (str==null) return new String("");
        return str;
    }

    /**
     * 获得相关文章
     * @param lngCount 数量
     * @param RelDefine 关联类别，为空时取默认关联
     * @return Vector
     * @throws Exception
     */
    public Vector RelativeArticles(int lngCount,String RelDefine)  throws Exception{
        comDAL theDAL=new comDAL();
        Vector retV=new Vector();
        ResultSet rsTable=null;
        String str=null;
        String strSql="select * from ";
        strSql+=" (select *  FROM  cms_content WHERE ";
        // An empty RelDefine selects relations stored with RelDefine 0.
        if (RelDefine.equals("")){
        	strSql+=" (id in (SELECT RelativeID FROM RelativeArticles WHERE ContentID="+this.Dictionary.get("ID")+" AND RelDefine=0))";
        	System.out.println(strSql);
		}
        else{
        	// For a non-empty RelDefine, the argument's text is not used. The RelDefine id of the
        	// first row for this content's column is taken instead. With no such row, -1 is used.
        	str="SELECT id FROM RelDefine WHERE columnid in (select columnid from cms_content where id="+this.Dictionary.get("ID")+")";
        	rsTable=theDAL.DoSelect(str);
            if (rsTable!=null){
            	strSql+=" (id in (SELECT RelativeID FROM RelativeArticles WHERE ContentID="+this.Dictionary.get("ID")+" AND RelDefine="+rsTable.getInt("id")+"))";
            	rsTable.close();
            }
            else{
            	strSql+=" (id in (SELECT RelativeID FROM RelativeArticles WHERE ContentID="+this.Dictionary.get("ID")+" AND RelDefine=-1))";            	
            }
        }
        // Twice lngCount rows are fetched because duplicates are dropped below; for example,
        // lngCount 200 gives limit 0,400, newest publishdate first, and only published statuses 4
        // and 5.
        strSql+=" AND (status in (4,5)) order by publishdate desc ) s limit 0,"+lngCount*2;
        
        rsTable=theDAL.DoSelect(strSql);
        Link objLink=null;
        if (rsTable!=null){
            do{
                // Rows with an empty url are skipped entirely.
                if (!Config.DealNull(rsTable.getString("url")).equals("")){
                    boolean b=false;
                    boolean v=false;
                    // A row is kept only if no link already kept has the same title or the same
                    // url, so the most recently published of duplicates wins.
                    for (int i=0;i<retV.size();i++){
                        objLink=(Link) retV.get(i);
                        if (objLink.Title.equals(Config.DealNull(rsTable.getString("title")))) {
                            b=true;
                            break;
                        }
                        else if (objLink.Url.equals(Config.DealNull(rsTable.getString("url")))) {
                            v=true;
                            break;
                        }
                    }
                    if ((b==false)&&(v==false)) {
                        objLink=new Link();
                        objLink.Contentid=rsTable.getInt("id");
                        objLink.Url=Config.DealNull(rsTable.getString("url"));
                        objLink.Title=Config.DealNull(rsTable.getString("title"));
                        objLink.Author=Config.DealNull(rsTable.getString("author"));
                        objLink.SubmitDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("submitdate"));
                        objLink.PublishDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
                        retV.addElement(objLink);
                    }
                }
                // The loop ends when the rows run out or lngCount links have been collected,
                // whichever comes first.
                if (!rsTable.next()) break;
                if (retV.size()>=lngCount) break;
            }while (true);
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }

    /**
     * 得到当前文档的频道
     * @return Channel
     * @throws Exception
     */
    public Channel DocumentChannel()  throws Exception{
        Channel tCol=new Channel();
        PribeVio.channel.Channel objCol=new PribeVio.channel.Channel();
        ChannelManager objChannelManager=new ChannelManager();
        objCol.Load(this.ChannelId);
        
        // The Name is reduced to its last path segment, and Path comes from ChannelManager.GetPath
        // for the same channel id.
        tCol.Init(this.ChannelId);
        tCol.Name=GetChannelName(objCol.Name);
        tCol.Path=objChannelManager.GetPath(objCol.ID);
        tCol.Alias=objCol.Alias;
        tCol.CoverPage=objCol.IndexPath;
        return tCol;
    }

    /**
     * 根据频道的全名路径称返回频道名称。即去掉频道路径，只取频道的名字。例如把”新闻/国内新闻/快报“转换成”快报“。
     * @param fullname 频道全名称。
     * @return 修改后的频道名称。
     */
    private String GetChannelName(String fullname) {
        if (fullname.equals("")) return "";
        // Without a slash, lastIndexOf returns -1 and substring(0) keeps the whole name, so "news"
        // stays "news".
        int pos = fullname.lastIndexOf("/");
        return fullname.substring(pos + 1);
    }
    
}
