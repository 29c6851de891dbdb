/*
 * Stores one special-topic record in the subject table and runs its life cycle: load, save,
 * ordering, status changes, recycling and page generation. Load fills the public fields, the
 * schema-driven custom properties (dProp) and the ordered page list (colPages), and Save writes
 * all three back. Save must run before Generate, because Generate needs a non-negative ID.
 * Generate builds a file path from the subject type's naming pattern, renders the template with
 * the data from Fields, writes the file, stores the resulting Url and rebuilds the type's column
 * indexes. Every method opens its own comDAL and closes it before returning, but they all share
 * the strSql and rsTable scratch fields, so one instance should not run two methods at once.
 */
package PribeVio.subject;

import PribeVio.channel.Channel;
import PribeVio.channel.ChannelManager;
import PribeVio.channel.Content;
import PribeVio.channel.Page;
import PribeVio.channel.Property;
import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.tdl.Link;
import PribeVio.tdl.TDLSubject;
import PribeVio.template.TemplateSystem;
import PribeVio.tools.Config;
import PribeVio.tools.Recyle;
import PribeVio.tools.SubjectSchema;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds a subject's row fields and its pages and custom properties in memory; the tables change
 * only when a method runs a statement.
 */
public class Subject {

	/**
	 * Scratch SQL text that almost every method overwrites; it holds nothing between calls.
	 */
	private String strSql;
    /**
     * Scratch result set that many methods overwrite. The do-while loops read the current row
     * before calling next(), so they rely on DoSelect returning a set already on its first row,
     * with null meaning no rows.
     */
    private ResultSet rsTable;
    /**
     * -1 marks a subject not yet saved; Save assigns a real ID when no row with this ID exists.
     */
    public int ID = -1;
	public int SubjectTypeID =-1;
	public int columnid = -1;
	public String Title = "";
	public String LongTitle="";
	public String TitleColor = "";
	public Date CreateDate ;
	public Date PublishDate ;
	public int Status = 0;
	public String Author = "";
	public String Template = "";
	public int OrderNum = -1;
	public String Keyword ="";
	/**
	 * Set by SetDirty and saved to the dirty column; Generate writes dirty=0 to the row after it
	 * writes the file.
	 */
	public Boolean Dirty =new Boolean(false);
    public String Url ="";
    /**
     * Page objects in page order, so index i holds page i+1; AddPage keeps PageNum equal to
     * position+1 for the pages it appends.
     */
    private Vector colPages = new Vector();
    /**
     * Custom property values keyed by upper-cased property name, which makes Item and SetItem
     * case-insensitive; it is saved only through SaveProperties during Save.
     */
    private Hashtable dProp = new Hashtable();
	/**
	 * Schema of the subject type, reloaded by each SaveProperties call to map property names to
	 * IDs and types.
	 */
	private SubjectSchema objChannelSchema;
    /**
     * Both dates start at the current time; Save replaces CreateDate again when it inserts a new
     * row.
     */
    public Subject() throws Exception{
    	this.CreateDate =Config.Now();
    	this.PublishDate = Config.Now();
    }
    
    /**
     * Builds the tag data for templates. It first adds each custom property of this subject whose
     * schema row belongs to SubjectTypeID, then adds the built-in fields (id, title, longtitle,
     * titlecolor, author, dates, url) after them. Non-TEXT values that are NULL are skipped, and a
     * NULL TEXT value becomes an empty string.
     */
    public TDLSubject Fields() throws Exception {

        TDLSubject colField = new TDLSubject();
        comDAL theDAL = new comDAL();

        strSql = "SELECT ContentProperty.PropertyID, ChannelSchema.PropertyName,ChannelSchema.PropertyType, ContentProperty.BOOLEAN_VALUE,ContentProperty.NUMBER_VALUE, ContentProperty.DOUBLE_VALUE,ContentProperty.STRING_VALUE, ContentProperty.DATETIME_VALUE,ContentProperty.TEXT_VALUE FROM ChannelSchema , ContentProperty ";
        strSql += "where ChannelSchema.PropertyID = ContentProperty.PropertyID and (ChannelSchema.ChannelID =" + SubjectTypeID + ") AND (ContentProperty.ContentID =" + ID + ")";
        strSql += " ORDER BY ContentProperty.PropertyID";

        rsTable = theDAL.DoSelect(strSql);

        if (rsTable != null) {
            do
            {
                // The schema type names the value column, for example STRING becomes STRING_VALUE,
                // so each row reads only the column its type uses.
                String fieldtype = rsTable.getString("PropertyType") + "_VALUE";

                if (fieldtype.equals("TEXT_VALUE"))
                {
                	String textvalue ="";

                    if (rsTable.getCharacterStream(fieldtype) !=null)
                    {
                        java.io.Reader is = rsTable.getCharacterStream(fieldtype);
                        java.io.BufferedReader br = new java.io.BufferedReader(is);
                        StringBuffer strBuf = new StringBuffer();
                        String s = br.readLine();
                        // Reads the text line by line and appends CRLF after every line, the last
                        // one included, so "a\nb" comes back as "a\r\nb\r\n".
                        for (; s != null;s = br.readLine())
                        {
                            strBuf.append(s);
                            strBuf.append("\r\n");
                        }
                        textvalue = strBuf.toString();
                        br.close();
                    }

                    colField.Add(rsTable.getString("PropertyName"), textvalue);

                }
                else
                {
                	if(rsTable.getString(fieldtype)!=null){
                      colField.Add(rsTable.getString("PropertyName"), rsTable.getString(fieldtype));
                	}
                }

            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        
        // The ID is passed as a string; the two dates are passed as Date objects.
        colField.Add("id", ID +"");
        colField.Add("title", this.Title);
        colField.Add("longtitle", this.LongTitle);
        colField.Add("titlecolor", this.TitleColor);
        colField.Add("author", this.Author);
        colField.Add("createdate", this.CreateDate);
        colField.Add("publishdate", this.PublishDate);
        colField.Add("url", this.Url);
        return colField;

    }
    
    /**
     * Drops custom properties from memory only. The rows stay in the database, and Save updates
     * only the keys that are still present.
     */
    public void ClearField() throws Exception{
    	dProp.clear();
    }
    
	public Vector Pages() throws Exception{
		return colPages;
	}
	
	/**
	 * A PageNum from 1 to size replaces that page's content. Any other number appends a new page
	 * numbered size+1, whatever was asked, so with two pages AddPage(5, x) creates page 3.
	 */
	public void AddPage(int PageNum,String pagec) throws Exception{
		   Page objPage ;
		   if (PageNum >= 1 && PageNum <= colPages.size())
		   {
		     objPage = (Page)colPages.get(PageNum - 1);
		   }
		   else
		   {
		    objPage = new Page();
		    // A page added before the first Save gets ID -1 here; Save sets Contentid to the real
		    // ID before it saves each page.
		    objPage.Contentid = this.ID ;
		    objPage.PageNum = colPages.size() + 1;
		    colPages.addElement(objPage) ;
		   }
		   objPage.Content = pagec;
	}
	
	public void ClearPages() throws Exception{
		Page objPage ;
		// Walks backwards so remove(i) never shifts an index that is still to be visited; each
		// page is deleted from storage before it leaves the list.
		for( int i= colPages.size()-1;i>=0 ;i--){
			objPage = (Page)colPages.get(i);
			objPage.Del(objPage.PageID()) ;
			colPages.remove(i);
		}
		colPages.clear() ;
	}
	
	/**
	 * Returns up to 200 Link objects for the subjects linked from cid in RelativeArticles. The
	 * pair of comparisons leaves out cid itself, DISTINCT removes repeated links, and the url
	 * column is read under the alias filename.
	 */
	public Vector RelativeSubjects(int cid) throws Exception{
	       comDAL theDAL = new comDAL();
	       Link objL ;
	       strSql = "SELECT id,url AS filename, title,longtitle,titlecolor,author, createdate,publishdate,columnid";
	       strSql += " FROM ";
	       strSql += " subject WHERE ";
	       strSql += " (id in (SELECT DISTINCT RelativeID FROM RelativeArticles";
	       strSql += " WHERE ContentID=" + cid + " AND (RelativeID>" + cid + " or RelativeID<" + cid + ")))limit 0,200";

	       rsTable = theDAL.DoSelect(strSql);
	       Vector ra = new Vector();
	       if (rsTable != null){
	    	   do{
	              objL = new Link();
	              objL.Contentid = rsTable.getInt("id");
	              objL.Columnid = rsTable.getInt("columnid");
	              objL.Url = Config.DealNull(rsTable.getString("filename"));
	              objL.Title = Config.DealNull(rsTable.getString("title"));
	              objL.LongTitle = Config.DealNull(rsTable.getString("longtitle"));
	              objL.TitleColor = Config.DealNull(rsTable.getString("titlecolor"));
	              objL.Author = Config.DealNull(rsTable.getString("author"));
	              // Dates come back as text and are parsed with a fixed year-month-day
	              // hour:minute:second pattern.
	              objL.SubmitDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("createdate"));
	              objL.PublishDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("publishdate"));

	              ra.addElement(objL) ;
	           } while (rsTable.next());

	              rsTable.close();
	       }
       	   theDAL.close() ;
	       return ra;
	   }
	
	/**
	 * Links this subject to each listed subject ID. The INSERT...SELECT adds rows only for IDs
	 * that exist in the subject table, and every row gets RelDefine 1.
	 */
	public void AddRelativeArticle(String cids) throws Exception{
	       comDAL theDAL = new comDAL();
	     cids=cids.trim();//去除字符串首尾空白
	     // 只保留 ID 列表中的数字、逗号和负号
	     cids=cids.replaceAll("[^0-9,\\-]", "");
       	// When nothing is left after filtering, no statement runs.
       	if(!cids.equals("")){
	       strSql = "insert into RelativeArticles (contentid,relativeid,reldefine) SELECT ";
	       strSql += ID +" AS contentid, id AS relativeid,1 As RelDefine FROM subject WHERE (id IN (";
	       strSql += cids + "))";
	       theDAL.execCommand(strSql);
       	}
	       theDAL.close() ;
	}
	
	/**
	 * Removes every outgoing related-subject link of this subject, so a caller can rebuild the
	 * list with AddRelativeArticle.
	 */
	public void ClearRelativeArticle() throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "DELETE FROM RelativeArticles WHERE ContentID=" + ID;
        theDAL.execCommand(strSql);
        theDAL.close() ;
    }
	
    /**
     * Fills this object from the row with id pId and throws when no row exists, so a normal return
     * is always true.
     */
    public boolean Load(int pId) throws Exception {
        comDAL theDAL = new comDAL();
        rsTable = theDAL.DoSelect("Select * from subject WHERE id=" + pId);
        if (rsTable == null) {
        	theDAL.close() ;
            throw new Exception("找不到指定的专题");
        } else {
            this.ID=rsTable.getInt("id");
            this.columnid=rsTable.getInt("columnid");
            this.SubjectTypeID=rsTable.getInt("subjecttypeid");
            this.Title=Config.DealNull(rsTable.getString("title"));
            this.LongTitle=Config.DealNull(rsTable.getString("longtitle"));
            this.TitleColor=Config.DealNull(rsTable.getString("titlecolor"));
            this.Author=Config.DealNull(rsTable.getString("author"));
            this.CreateDate=(Date)(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("createdate"));
            this.Status = rsTable.getInt("status");
            this.PublishDate=(Date)(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("publishdate"));
            this.Url=Config.DealNull(rsTable.getString("url"));
            this.Keyword=Config.DealNull(rsTable.getString("keyword"));
            this.Template=Config.DealNull(rsTable.getString("template"));
            this.OrderNum=rsTable.getInt("ordernum");
            this.Dirty=new java.lang.Boolean(rsTable.getBoolean("dirty"));
            // LoadProperties filters by ID and SubjectTypeID, so it has to run after both fields
            // are set above.
            LoadProperties();
        }
        rsTable.close();
        theDAL.close() ;
        // 载入 Page
        Page objPage = new Page();
        // Pages are loaded last, once ID holds the loaded value, and they replace any pages
        // already held in memory.
        this.colPages = objPage.ListAllPages(ID);
        return true;
    }
    
    /**
     * Inserts the row when no row has the current ID, otherwise updates every column. After that
     * it saves all pages and all custom properties, and it always returns true.
     */
    public boolean Save() throws Exception {
        int BytesCount;
        comDAL theDAL = new comDAL();
        strSql = "SELECT id FROM subject WHERE id= "+ this.ID;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null) {//如果数据库中不存在，则使用新建ＳＱＬ
            comIDManager objIDManager = new comIDManager();
            // A new ID comes from the shared cms_content counter, and CreateDate is reset to the
            // time of first insert.
            this.ID = objIDManager.NewID("cms_content");
            this.CreateDate =Config.Now();
            //设置ordernum
            strSql ="SELECT Max(OrderNum) AS maxOrdernum FROM Subject WHERE Columnid=" + this.columnid;
            rsTable = theDAL.DoSelect(strSql);
            if (rsTable == null) {
                this.OrderNum = 1;
            } else {
            this.OrderNum = rsTable.getInt("maxOrdernum")+1;
            }
            strSql = "INSERT INTO subject (id,subjecttypeid,columnid,title,longtitle,titlecolor,author,createdate,status,publishdate,keyword,url,template,ordernum,dirty) VALUES (";
            strSql += this.ID + "," + this.SubjectTypeID + "," +this.columnid+ "," + Config.GetFieldString(this.Title) + "," +Config.GetFieldString(this.LongTitle)+ ",";
            strSql += Config.GetFieldString(this.TitleColor) + "," + Config.GetFieldString(this.Author)+ ",";
            strSql += Config.GetFieldString(this.CreateDate) + "," + this.Status + "," + Config.GetFieldString(this.PublishDate)+ ",";
            strSql += Config.GetFieldString(this.Keyword) + "," + Config.GetFieldString(this.Url)+ ",";
            strSql += Config.GetFieldString(this.Template)+ "," +this.OrderNum+ "," +Config.GetFieldString(this.Dirty)  + ")";
        } else {
            strSql = "UPDATE subject  SET columnid=" + this.columnid + ",subjecttypeid=" + this.SubjectTypeID +",title=";
            strSql += Config.GetFieldString(this.Title) + ",longtitle=" + Config.GetFieldString(this.LongTitle)+ ",titlecolor=";
            strSql += Config.GetFieldString(this.TitleColor) + ",author=" + Config.GetFieldString(this.Author)+ ",createdate=";;
            strSql += Config.GetFieldString(this.CreateDate) + ",status=" + this.Status+ ",publishdate=" + Config.GetFieldString(this.PublishDate)+ ",keyword=";
            strSql += Config.GetFieldString(this.Keyword)+ ",url=" +Config.GetFieldString(this.Url)+ ",template=";
            strSql += Config.GetFieldString(this.Template)+ ",ordernum="+this.OrderNum+",dirty=" +Config.GetFieldString(this.Dirty) +" WHERE id=" +this.ID;
            rsTable.close();
        }
        theDAL.execCommand(strSql);
        Page objPage;
        BytesCount = 0;
        for (int i = 0; i<colPages.size(); i++) {
            objPage = (Page)colPages.get(i);
            // Page rows are tied to the subject's current ID, which may have been assigned just
            // above.
            objPage.Contentid = ID;
            objPage.Save();
            BytesCount += objPage.Content.length();
        }
        SaveProperties();
        theDAL.close();
        return true;
    }
    
    /**
     * Loads the subject first so ClearPages can delete its page rows, then removes the subject
     * row, its property values, its search metadata and its outgoing related-subject links.
     */
    public boolean Del(int pId) throws Exception {
        if (this.Load(pId)) {
            this.ClearPages();
            comDAL theDAL = new comDAL();
            strSql = "DELETE FROM subject  WHERE id=" + pId;
            theDAL.execCommand(strSql);
            strSql = "DELETE FROM ContentProperty WHERE contentid=" + pId;
            theDAL.execCommand(strSql);
            strSql = "DELETE FROM SearchMetaData WHERE ContentID=" + pId;
            theDAL.execCommand(strSql);
            strSql = "DELETE FROM RelativeArticles WHERE ContentID=" + pId;
            theDAL.execCommand(strSql);
            theDAL.close();
            return true;
        } else {
            throw new Exception("找不到指定的内容");
        }
    }
    
    /**
     * Counts cms_content rows whose issueid equals this subject's ID.
     */
    public int ContentCount() throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "SELECT count(id) as contentcount FROM cms_content WHERE issueid=" + this.ID;
        rsTable = theDAL.DoSelect(strSql);
        int retv = rsTable.getInt("contentcount");
        rsTable.close();
        theDAL.close();
        return retv;
    }
    
    /**
     * Swaps OrderNum with the nearest subject in the same column that has a higher number; ListAll
     * shows higher numbers first, so this moves the subject up one place. Example: self 4,
     * neighbours 5 and 7, so self takes 5 and the subject that had 5 takes 4.
     */
    public void MoveUp() throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "SELECT id,ordernum FROM subject WHERE ordernum>" +OrderNum+ " AND columnid=" +this.columnid+  " ORDER BY Ordernum";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable!=null) {
            // The neighbour takes the old number first. Its new number is read from the fetched
            // row, which still holds the neighbour's old value.
            strSql = "UPDATE subject SET ordernum=" + OrderNum + " WHERE id=" + rsTable.getInt("id");
            theDAL.execCommand(strSql);
            OrderNum = rsTable.getInt("OrderNum");
            theDAL.execCommand("update subject set OrderNum=" +OrderNum  + " WHERE id=" + this.ID);
            rsTable.close();
        }
        theDAL.close();
    }
    
    public void MoveDown() throws Exception {
        comDAL theDAL = new comDAL();
        // Mirror of MoveUp: finds the nearest lower OrderNum in the column, with DESC making it
        // the first row, and swaps with it.
        strSql="SELECT id,OrderNum FROM subject WHERE OrderNum<" +OrderNum+ " AND columnid=" +this.columnid +" ORDER BY OrderNum DESC";
        rsTable = theDAL.DoSelect(strSql);
        if(rsTable != null) {
            strSql="UPDATE subject SET OrderNum=" +OrderNum+ " WHERE id=" +rsTable.getInt("id");
            theDAL.execCommand(strSql);
            OrderNum = rsTable.getInt("OrderNum");
            theDAL.execCommand("update subject set OrderNum=" +OrderNum  + " WHERE id=" +this.ID);
            rsTable.close();
        }
        theDAL.close();
    }
    
    /**
     * Moves this subject next to the target in the column ordering by shifting the subjects
     * between them by one. The OrderNum of the target row decides the direction, and when the
     * target is missing or already holds the same number nothing changes.
     */
    public void MoveBefore(int Contentid) throws Exception {
        comDAL theDAL = new comDAL();
        strSql="SELECT OrderNum FROM subject WHERE id=" +Contentid;
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null) {//如果目标文章不存在则直接返回
            theDAL.close();
            return;
        }
       int tarUsn = rsTable.getInt("OrderNum");
        //如果目标文章的序号和自身的序号相同，即两者位置相同，则不用继续操作
        if(this.OrderNum==tarUsn){
            theDAL.close();
            return;
        }
        // Self above target. Example: numbers 3 (target), 5, 6, 8 (self). The first number above 3
        // is 5, subjects 5 and 6 become 6 and 7, and self takes 5, just above the target.
        if (this.OrderNum - tarUsn > 0) {//如果自身的序号大于目标文章的，则查找出栏目中序号大于目标的第一篇文章的序号
            strSql="SELECT OrderNum FROM subject WHERE OrderNum>"+tarUsn+" AND columnid="+this.columnid+" ORDER BY OrderNum";
            rsTable = theDAL.DoSelect(strSql);
            if (rsTable == null) {
                 theDAL.close();
                return;
            }
            // Read before the shift below, so it is the pre-shift number that self will take over.
            int tarUsnbefore =rsTable.getInt("OrderNum");
            //将位于目标文章和自身之间的文章的序号+1
            //注意，这里的自身指的还是原来的自身，没有发生任何变化
            strSql="UPDATE subject SET OrderNum=OrderNum+1 WHERE OrderNum<"+this.OrderNum+" AND OrderNum>"+tarUsn+" AND columnid="+this.columnid;
            theDAL.execCommand(strSql);
            //将自身的序号改为刚才找到的那个文章的序号，意即让自身在目标文章的“后面一点”的位置
            this.OrderNum=tarUsnbefore;
           theDAL.execCommand("update subject set OrderNum=" +this.OrderNum  + " WHERE id=" +this.ID);
        }
        // Self below target. Example: 2 (self), 4, 6 (target): 4 and 6 become 3 and 5 and self
        // takes 6, one above the target. After the first branch self is already above tarUsn, so
        // this branch cannot run as well.
        if(this.OrderNum - tarUsn < 0){
            strSql="UPDATE subject set OrderNum=OrderNum-1 WHERE OrderNum>"+this.OrderNum+" AND OrderNum<="+tarUsn+" And Columnid = "+this.columnid;
            theDAL.execCommand(strSql);
            //将自身的序号改为目标的序号而将目标的序号同时更新。使其变小一个单位
            this.OrderNum=tarUsn;
            theDAL.execCommand("update subject set OrderNum=" +this.OrderNum  + " WHERE id=" +this.ID);
        }
        rsTable.close();
        theDAL.close();
    }
    
    /**
     * Renders this subject into a file under its site and returns a log of the files written,
     * separated by <br>. It needs a saved ID, loads the subject type for its naming pattern and
     * default template, and falls back to that template when this subject has none.
     */
    public String Generate() throws Exception {
        String t;
        String retValue = "";
        if (Title.length() > 10) {
			t = Title.substring(0, 10);
		} else {
			retValue = Title;
		}
         if (ID < 0) {
            throw new Exception("请先调用Save");
         }
         StringBuffer Result = new StringBuffer();
         StringBuffer buf = new StringBuffer();
         SiteFolder objVFS =new SiteFolder();
         TemplateSystem objTemplate = new TemplateSystem();
         SubjectColumn objsColumn = new SubjectColumn();
         SubjectType objSubjectType = new SubjectType();
         objSubjectType.Load(SubjectTypeID);
         String NameMethod=objSubjectType.NameMethod;
         String TemplateFile;
         if (this.Template.equals("")) {
             TemplateFile = objSubjectType.Template;
         } else {
             TemplateFile = this.Template;
         }
         //使用日历类初始化日期对象
         Calendar cNow = Calendar.getInstance();
         // The date placeholders below take their values from PublishDate, not CreateDate.
         cNow.setTime(PublishDate);
         //通过命名规则获得稿件生成后的文件名
         //替换稿件文件名规则中的可变标签为实际值
         String uri = Pattern.compile("\\{@sid\\}", Pattern.CASE_INSENSITIVE).matcher(NameMethod).replaceAll(ID+"");
         uri = Pattern.compile("\\{@author\\}", Pattern.CASE_INSENSITIVE).matcher(uri).replaceAll(Matcher.quoteReplacement(Author.replaceAll("[\\\\/]|\\.\\.", "_")));
         uri = uri.replaceAll("\\{@year\\}", cNow.get(Calendar.YEAR)+"");
         uri = Pattern.compile("\\{@year\\}", Pattern.CASE_INSENSITIVE).matcher(uri).replaceAll(cNow.get(Calendar.YEAR)+"");
         // Calendar.MONTH counts from zero, hence +1. Month and day are not zero-padded, so month
         // 3 gives "3", and {@date} gives year_month_day joined by underscores.
         uri = Pattern.compile("\\{@month\\}", Pattern.CASE_INSENSITIVE).matcher(uri).replaceAll((cNow.get(Calendar.MONTH)+1)+"");
         uri = Pattern.compile("\\{@day\\}", Pattern.CASE_INSENSITIVE).matcher(uri).replaceAll(cNow.get(Calendar.DAY_OF_MONTH)+"");
         uri = Pattern.compile("\\{@date\\}", Pattern.CASE_INSENSITIVE).matcher(uri).replaceAll(cNow.get(Calendar.YEAR)+"_"+(cNow.get(Calendar.MONTH)+1)+"_"+cNow.get(Calendar.DAY_OF_MONTH));
         uri = Pattern.compile("\\{@title\\}", Pattern.CASE_INSENSITIVE).matcher(uri).replaceAll(Matcher.quoteReplacement(Title.replaceAll("[\\\\/]|\\.\\.", "_")));
         if(!uri.startsWith("\\")){
             uri = objSubjectType.Directory +uri.substring(1);
         }
         String pageFileName = MakeFileName(uri,1);
         ChannelManager objChannelManager = new ChannelManager();
         Channel objColumn = new Channel();
         objColumn.Load(this.columnid);
         String ChannelPath=objChannelManager.GetPath(this.columnid);
         // Sets the column context the template engine uses for column tags; the cover and list
         // paths are placed under the site's "/site" + SiteID root.
         objTemplate.CurrentSite = objColumn.SiteID;
         objTemplate.CurrentColumn.Init(this.columnid);
         objTemplate.CurrentColumn.Name = objColumn.Name;
         objTemplate.CurrentColumn.Path = ChannelPath;
         objTemplate.CurrentColumn.Alias = objColumn.Alias;
         objTemplate.CurrentColumn.CoverPage = "/site" + objColumn.SiteID +objColumn.HomePage;
         objTemplate.CurrentColumn.ListPage = "/site" + objColumn.SiteID  +objColumn.IndexPath;
         //获得当前稿件对象
         objTemplate.CurrentSubject = this.Fields();
         if(this.colPages.size() > 0){
             Page objPage  = (Page)this.colPages.get(0);
             objTemplate.CurrentSubject.Add("content",objPage.Content);
         }else{
             objTemplate.CurrentSubject.Add("content","");
         }
         pageFileName=uri;
         // Output file and template are both resolved inside the "/site" + SiteID folder of the
         // column's site.
         pageFileName="/site"+ objColumn.SiteID+pageFileName;
         TemplateFile ="/site"+ objColumn.SiteID+TemplateFile;
         if (!pageFileName.trim().equals("")) {
        	 // The final URL goes both into the template data and into the subject row before
        	 // rendering, so the stored url matches the written file.
        	 objTemplate.CurrentSubject.Add("url","/site"+ objColumn.SiteID+uri);//设置模板标签变量的url值
             this.Url ="/site"+ objColumn.SiteID + uri ;
             comDAL theDAL = new comDAL();
             theDAL.execCommand("update subject set url =" +Config.GetFieldString(this.Url)+" where id=" +this.ID);
             if ((TemplateFile.trim().equals(""))) {
                 buf.append("尚未设置模板。");
             } else {
                 buf.append(objTemplate.Execute(TemplateFile));
             }
             // Creates the target folder if needed, with backslashes turned into forward slashes.
             objVFS.MakeFolderSure(objVFS.GetFilePath(pageFileName).replaceAll("\\\\", "/"));
             File objFile;
             // A new file is created, an existing one is overwritten, and each case is logged in
             // the result.
             if (!objVFS.FileExists(pageFileName)) {
                 objFile = objVFS.CreateFile(objVFS.GetFilePath(pageFileName).replaceAll("\\\\", "/"), objVFS.GetFileName(pageFileName));
                 Result.append("CreateFile:" + pageFileName + "<br>");
             } else {
                 objFile = objVFS.GetFile(pageFileName);
                 Result.append("OverWrite:" + pageFileName + "<br>");
             }
             String FileType = GetFileType(pageFileName);
             //为 HTML 页面追加水印注释
             if ((FileType.equalsIgnoreCase("htm")) || (FileType.equalsIgnoreCase("html")) || (FileType.equalsIgnoreCase("shtml"))) {
                 if (Config.WaterMark.equalsIgnoreCase("PribeVio")) {
                     buf.append("\n\n<!--Generated By PribeVio.Java V7.0 Build").append("7022").append(",").append(Config.Now()).append(",http://www.cms-vendor.example-->");
                 }
             }
             objFile.SetContent(buf.toString());
             objFile.Title = Title;
             // Saves under the file's current lock holder.
             objFile.Save(objFile.Locked_By);
             //3、生成栏目索引
             Vector ac = objSubjectType.Columns();
             int aclen = 0 ;
             aclen = ac.size() ;
             for (int i = 0; i < aclen; i++) {
            	 objsColumn = (SubjectColumn)ac.get(i);
            	 Result.append(objsColumn.GenerateIndex(this.ID)).append("<br>");
             }
             // The row is marked clean only after the file and the indexes are written.
             theDAL.execCommand("update subject set dirty =0 where id=" +this.ID);
             theDAL.close();
        }
         retValue = Result.toString();
        return retValue;
    }
    
    /**
     * Counts subjects in column colid whose status is in the comma-separated list; the filter
     * keeps only digits, commas and minus signs, and a null result gives 0.
     */
    public int GetTotalCount(int colid,String pStatus) throws Exception {
        comDAL theDAL = new comDAL();
        if (pStatus != null) {
            pStatus = pStatus.replaceAll("[^0-9,\\-]", "");
        }
        strSql = "SELECT count(id) as ct FROM subject WHERE columnid=" +colid+" AND status in (" +pStatus+ ")";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null) {
        	theDAL.close() ;
            return 0;
        } else {
            int retV = rsTable.getInt("ct");
            rsTable.close();
            theDAL.close();
            return retV;
        }
    }
    
    /**
     * Number of 50-row pages for the same filter as GetTotalCount, rounded up: 101 rows give
     * 101/50 = 2, and the remainder 1 adds a third page.
     */
    public int GetTotalPage(int colid,String pStatus) throws Exception {
    	comDAL theDAL = new comDAL();
        if (pStatus != null) {
            pStatus = pStatus.replaceAll("[^0-9,\\-]", "");
        }
        strSql = "SELECT count(id) as ct FROM subject WHERE columnid=" +colid+" AND status in (" +pStatus+ ")";
        rsTable = theDAL.DoSelect(strSql);
        if (rsTable == null) {
        	theDAL.close() ;
            return 0;
        } else {
            int retV = rsTable.getInt("ct") / 50;
            if(rsTable.getInt("ct") %50 >0){
                retV ++;
            }
            rsTable.close();
            theDAL.close();
            return retV;
        }
    }
    
    /**
     * Loads every cms_content row whose issueid is this subject's ID as a Content object, skipping
     * rows whose columnid is -1, newest USN first.
     */
    public Vector ListAllContent() throws Exception {
       Content ac ;
       Vector vc = new Vector();
       comDAL theDAL =new comDAL();
       strSql = "SELECT * FROM cms_content WHERE issueid=" + this.ID +" and columnid<>-1" + " ORDER BY usn DESC" ;
       rsTable = theDAL.DoSelect(strSql);
       if (rsTable != null){
          do{
             ac = new Content();
             ac.ID = rsTable.getInt("id");
             ac.columnid = rsTable.getInt("columnid");
             ac.Title = Config.DealNull(rsTable.getString("title"));
             ac.LongTitle = Config.DealNull(rsTable.getString("longtitle"));
             ac.TitleColor = Config.DealNull(rsTable.getString("titlecolor"));
             ac.Author = Config.DealNull(rsTable.getString("author"));
             ac.SubmitDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("submitdate"));
             ac.Status = rsTable.getInt("status");
             ac.PutInTopx = rsTable.getString("putintopx");
             ac.IsImageNews = rsTable.getString("isimagenews");
             ac.issueId = rsTable.getInt("issueid");
             ac.PublishDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("publishdate"));
             ac.BytesCount = rsTable.getInt("ctbytes");
             ac.Url = Config.DealNull(rsTable.getString("url"));
             ac.DocType = rsTable.getInt("doctype");
             ac.Refid = rsTable.getInt("refid");
             ac.Priority = rsTable.getInt("priority");
             ac.DownLineDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("downlinedate"));
             ac.CDS = rsTable.getInt("cds");
             ac.LockedBy = Config.DealNull(rsTable.getString("lockedby"));
             ac.USN = rsTable.getInt("usn");
             ac.PSN = rsTable.getInt("psn");
             ac.Keyword = Config.DealNull(rsTable.getString("keyword"));
             ac.IsPutTop = new Boolean(rsTable.getBoolean("puttop"));
             ac.CancelTopTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("canceltop"));
             vc.addElement(ac);
          }while (rsTable.next());
          rsTable.close();
       }
       theDAL.close();
       return vc ;
    }

    /**
     * Returns one page of up to 50 subjects of a column, highest OrderNum first. An empty status
     * string means the default list, and a page below 1 is treated as 1, so page 3 reads with
     * limit 100,50.
     */
    public Vector ListAll(int colid,int page,String pStatus) throws Exception {
       comDAL theDAL = new comDAL();
       if(pStatus.equals("")){
           pStatus = "1,2,3,5,101,102,103,104,105";
       }
       pStatus = pStatus.replaceAll("[^0-9,\\-]", "");
       int pageSize = 50;
       if(page <1){
           page = 1;
       }
       strSql="select * from subject where columnid=" + colid+" and status in (" +pStatus+")" +" order by ordernum desc" + " limit "+(page-1)*pageSize+","+pageSize;

       rsTable = theDAL.DoSelect(strSql);
       Vector vc = new Vector();
       Subject ac;
       if (rsTable != null){
          do{
             // Each row builds a new Subject, which also runs the constructor; pages and custom
             // properties are not loaded for these objects.
             ac = new Subject();
             ac.ID=rsTable.getInt("id");
             ac.columnid=rsTable.getInt("columnid");
             ac.SubjectTypeID=rsTable.getInt("subjecttypeid");
             ac.Title=Config.DealNull(rsTable.getString("title"));
             ac.LongTitle=Config.DealNull(rsTable.getString("longtitle"));
             ac.TitleColor=Config.DealNull(rsTable.getString("titlecolor"));
             ac.Author=Config.DealNull(rsTable.getString("author"));
             ac.CreateDate=(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("createdate"));
             ac.Status = rsTable.getInt("status");
             ac.PublishDate=(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("publishdate"));
             ac.Url=Config.DealNull(rsTable.getString("url"));
             ac.Keyword=Config.DealNull(rsTable.getString("keyword"));
             ac.Template=Config.DealNull(rsTable.getString("template"));
             ac.OrderNum=rsTable.getInt("ordernum");
             ac.Dirty=new java.lang.Boolean(rsTable.getBoolean("dirty"));
             vc.addElement(ac);
          }while (rsTable.next());
          rsTable.close();
       }
       theDAL.close();
       return vc ;
    }

    /**
     * Same filter and order as ListAll but without paging; only the ID is set in each returned
     * Content object.
     */
    public Vector ListAllID(int colid,String pStatus) throws Exception {
       comDAL theDAL = new comDAL();
       if(pStatus.equals("")){
           pStatus = "1,2,3,5,101,102,103,104,105";
       }
       pStatus = pStatus.replaceAll("[^0-9,\\-]", "");
       strSql ="select ID from subject where columnid=" +colid+" and status in (" +pStatus+ ")"+" order by ordernum desc";

       rsTable = theDAL.DoSelect(strSql);
       Vector vc = new Vector();
       Content ac;
       if (rsTable != null) {
            do {
                ac = new Content();
                ac.ID = rsTable.getInt("id");
                vc.addElement(ac);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vc;
    }

    /**
     * Flags subject pId for regeneration; Generate resets the flag.
     */
    public void SetDirty(int pId) throws Exception {
        comDAL theDAL = new comDAL();
        theDAL.execCommand("UPDATE Subject Set DIRTY=1 WHERE id=" +pId);
        theDAL.close();
    }

    /**
     * Title search with LIKE '%key%'. Backslashes and single quotes are doubled for the SQL
     * literal, while "%" and "_" in key still act as wildcards. The offset is (page-1)*pageSize,
     * and only id, title, author, createdate, status and url are set on each result.
     */
    public Vector Search5(String key, int pageSize, int page) throws Exception {
    	Subject ac;
        key = key.replace("\\", "\\\\");
        key = key.replaceAll("'", "''");
        strSql = "SELECT id,title, author, createdate,Status,url FROM subject where title like '%" + key +"%' limit "+(page-1)*pageSize +"," + pageSize;
        comDAL theDAL = new comDAL();
        rsTable = theDAL.DoSelect(strSql);
        Vector vc = new Vector();

        if (rsTable != null) {
            do {
                ac = new Subject();
                ac.ID = rsTable.getInt("id");
                ac.Title = Config.DealNull(rsTable.getString("title"));
                ac.Author = Config.DealNull(rsTable.getString("author"));
                ac.CreateDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rsTable.getString("createdate"));
                ac.Status = rsTable.getInt("status");
                ac.Url = Config.DealNull(rsTable.getString("url"));
                vc.addElement(ac);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vc;
    }

    /**
     * Case-insensitive read of a custom property; an unknown name gives an empty string rather
     * than null.
     */
    public Object Item(String sProperty) throws Exception {
        sProperty = sProperty.toUpperCase();
        if (dProp.containsKey(sProperty)) {
            return dProp.get(sProperty);
        } else {
            return new String("");
        }
    }
    
    /**
     * Changes only memory; the value reaches the database on the next Save.
     */
    public void SetItem(String sProperty, Object sValue) throws Exception {
        sProperty = sProperty.toUpperCase();
        dProp.put(sProperty, sValue);
    }
    
    /**
     * Replaces dProp with the stored values of this subject, keyed by upper-cased name. It uses a
     * local result set, so the loop in Load that still reads rsTable is not disturbed.
     */
    public void LoadProperties() throws Exception {
        comDAL theDAL = new comDAL();
        String sKey;
        dProp.clear();
        strSql = "SELECT ContentProperty.PropertyID, ChannelSchema.PropertyName,ChannelSchema.PropertyType, ContentProperty.BOOLEAN_VALUE,ContentProperty.NUMBER_VALUE, ContentProperty.DOUBLE_VALUE,ContentProperty.STRING_VALUE, ContentProperty.DATETIME_VALUE,ContentProperty.TEXT_VALUE FROM ChannelSchema , ContentProperty ";
        strSql += "where ChannelSchema.PropertyID = ContentProperty.PropertyID and (ChannelSchema.ChannelID =" + this.SubjectTypeID + ") AND (ContentProperty.ContentID =" + ID + ")";
        strSql += " ORDER BY ContentProperty.PropertyID";

        ResultSet rsProperty = theDAL.DoSelect(strSql);

        if (rsProperty != null) {
            do
            {
            	String textvalue ="";
                String PropertyType = rsProperty.getString("PropertyType");
                sKey = PropertyType + "_VALUE";


                // TEXT values are streamed and get CRLF after every line, as in Fields; other
                // types are stored as their string form.
                if (PropertyType.equals("TEXT")) {
                    // TEXT 字段以字符流方式读取
                    if (rsProperty.getCharacterStream("TEXT_VALUE") !=null) {
                        java.io.Reader is = rsProperty.getCharacterStream("TEXT_VALUE");
                        java.io.BufferedReader br = new java.io.BufferedReader(is);
                        StringBuffer strBuf = new StringBuffer();
                        String s = br.readLine();
                        for (; s != null;s = br.readLine()) {
                            strBuf.append(s);
                            strBuf.append("\r\n");
                        }
                        textvalue = strBuf.toString();
                        br.close();
                    }
                    dProp.put(rsProperty.getString("PropertyName").toUpperCase(), textvalue);
                } else {
                    if (rsProperty.getString(sKey)!=null) {
                        dProp.put(rsProperty.getString("PropertyName").toUpperCase(), Config.DealNull(rsProperty.getString(sKey)));
                    }
                }

            } while (rsProperty.next());
            rsProperty.close();
        }
        theDAL.close();
    }
    
    /**
     * Writes every dProp entry back. Each key is matched to its schema property, then the row with
     * the same ContentID and PropertyID is updated, or a new row is inserted when there is none.
     */
    private void SaveProperties() throws Exception {
        comDAL theDAL = new comDAL();
        objChannelSchema = new SubjectSchema();
        objChannelSchema.Load(this.SubjectTypeID);
        Property tmpProperty;
        String aKey;
        Enumeration Keys = dProp.keys();
        int PropertyID ;
        String PropertyType;
        int ValueID ;

        while (Keys.hasMoreElements()) {
        aKey = (String)Keys.nextElement();
            tmpProperty = objChannelSchema.GetPropertyByName(aKey);

            PropertyID = tmpProperty.PropertyID;
            PropertyType  = tmpProperty.PropertyType;
            strSql = "SELECT ValueID FROM ContentProperty WHERE Contentid=" +this.ID+ " AND PropertyID =" + PropertyID;
            ResultSet rsProperty = theDAL.DoSelect(strSql);
            if (rsProperty == null) {
                // 增加相应的VALUE
                comIDManager objIDManager = new comIDManager();
                // New value rows take their ValueID from the PROPERTY_VALUE counter.
                ValueID = objIDManager.NewID("PROPERTY_VALUE");
                if (PropertyType.equals("BOOLEAN") || PropertyType.equals("NUMBER") || PropertyType.equals("DOUBLE")) {
                    strSql = "INSERT INTO ContentProperty (ValueID,PropertyID,ContentID,";
                    strSql += PropertyType + "_VALUE) VALUES (?,?,?,?)";
                    // Numeric and boolean values are held as strings and bound with setString,
                    // leaving the conversion to the driver.
                    java.sql.PreparedStatement pstmt = theDAL.getConnection().prepareStatement(strSql);
                    pstmt.setInt(1, ValueID);
                    pstmt.setInt(2, PropertyID);
                    pstmt.setInt(3, this.ID);
                    pstmt.setString(4, (String)dProp.get(aKey));
                    pstmt.executeUpdate();
                    pstmt.close();
                } else if (PropertyType.equals("STRING") || PropertyType.equals("DATETIME")) {
                    strSql = "INSERT INTO ContentProperty (ValueID,PropertyID,ContentID,";
                    strSql += PropertyType + "_VALUE) VALUES ( ";
                    strSql +=ValueID+","+PropertyID+","+this.ID+","+Config.GetFieldString((String)dProp.get(aKey))+")";
                    theDAL.execCommand(strSql);
                } else if (PropertyType.equals("TEXT")) {
                     //先插入空值
                    strSql = "INSERT INTO ContentProperty (ValueID,PropertyID,ContentID,";
                    strSql += PropertyType + "_VALUE) VALUES ( ";
                    strSql +=ValueID+","+PropertyID+","+this.ID+","+"'')";
                    theDAL.execCommand(strSql);

                    String textValue = (String)dProp.get(aKey);
                    java.io.StringReader reader = new java.io.StringReader(textValue);
                    java.sql.PreparedStatement pstmt = theDAL.getConnection().prepareStatement("update ContentProperty set TEXT_VALUE=? where valueid=?");
                    pstmt.setCharacterStream(1, reader, textValue.length());
                    pstmt.setInt(2, ValueID);
                    pstmt.executeUpdate();
                    reader.close();
                }
            } else {
                if (PropertyType.equals("BOOLEAN") || PropertyType.equals("NUMBER") || PropertyType.equals("DOUBLE")) {
                    strSql = "UPDATE ContentProperty SET ";
                    strSql +=PropertyType+"_VALUE =? WHERE";
                    strSql += " PropertyID=? AND ContentID=?";
                    java.sql.PreparedStatement pstmt = theDAL.getConnection().prepareStatement(strSql);
                    pstmt.setString(1, (String)dProp.get(aKey));
                    pstmt.setInt(2, PropertyID);
                    pstmt.setInt(3, this.ID);
                    pstmt.executeUpdate();
                    pstmt.close();
                } else if (PropertyType.equals("STRING") || PropertyType.equals("DATETIME")) {
                    strSql = "UPDATE ContentProperty SET ";
                    strSql +=PropertyType+"_VALUE =" +Config.GetFieldString((String)dProp.get(aKey))+" WHERE";
                    strSql +=" PropertyID=" +PropertyID+" AND ContentID=" +this.ID;
                    theDAL.execCommand(strSql);
                } else if (PropertyType.equals("TEXT")) {
                    String textValue = (String)dProp.get(aKey);
                    java.io.StringReader reader = new java.io.StringReader(textValue);
                    // Existing TEXT rows are matched on property and content rather than ValueID,
                    // because ValueID is not read here.
                    java.sql.PreparedStatement pstmt = theDAL.getConnection().prepareStatement("update ContentProperty set TEXT_VALUE=? where propertyid=? and contentid=?");
                    pstmt.setCharacterStream(1, reader, textValue.length());
                    pstmt.setInt(2, PropertyID);
                    pstmt.setInt(3, this.ID);
                    pstmt.executeUpdate();
                    reader.close();
                }
                rsProperty.close();
            }
        }
        theDAL.close();
    }

    /**
     * Sets status 3 directly, with no log entry, unlike SetStatus(…, 3, …).
     */
    public void Approval() throws Exception{
        comDAL theDAL = new comDAL();
        theDAL.execCommand("UPDATE subject set status=3 where id=" +this.ID);
        theDAL.close();
    }

    /**
     * Page 1 keeps the name; other numbers go before the extension, so ("/a/b.html", 2) gives
     * "/a/b_2.html".
     */
    public String MakeFileName(String oldfn, int num) {
        if (num == 1) {
            return oldfn;
        }
        String ext = GetFileType(oldfn);
        String Name;
        if (ext.equals("")) {
            Name = oldfn;
        } else {
            Name = oldfn.substring(0, oldfn.length() - ext.length() - 1);
        }
        return Name + "_" + num + "." + ext;
    }
    
    /**
     * Returns the text after the last dot, so "x.tar.gz" gives "gz", and "" when there is no dot.
     */
    public String GetFileType(String FileName) {
        int pos;
        pos = FileName.lastIndexOf(".");
        if (pos >= 0) {
            return FileName.substring(pos + 1);
        } else {
            return "";
        }
    }
    
    /**
     * Inserts one ContentLog row stamped with the current time, with its ID taken from the
     * Contenglog counter.
     */
    private void AddLog(int cid, String e, int etype, String Username) throws Exception {
        comDAL theDAL = new comDAL();
        comIDManager objIDM = new comIDManager();
        int lid = objIDM.NewID("Contenglog");
        objIDM = null;
        String strSql = "INSERT INTO ContentLog (id,cid,event,eventtype,username,edate) VALUES (";
        strSql += lid + "," + cid + "," + Config.GetFieldString(e) + "," + etype + "," + Config.GetFieldString(Username) + "," + Config.GetFieldString(Config.Now()) + ")";
        theDAL.execCommand(strSql);
        theDAL.close();
    }
    
    /**
     * Writes the new status, keeps this.Status in step when cid is this subject, then logs the
     * change and runs the side effect for that status; unlisted codes are logged with their text
     * from ContentStatus.
     */
    public void SetStatus(int cid, int nstatus,String Username) throws Exception{
        comDAL theDAL = new comDAL();
        theDAL.execCommand("UPDATE Subject set status=" + nstatus +  " WHERE id=" + cid);
        if(this.ID==cid){
          this.Status=nstatus;
        }
        switch (nstatus) {
        case 1:
            AddLog(cid, "提交稿件", 1,Username);
            break;
        case 2:
            AddLog(cid, "编辑稿件", 1,Username);
            // Status 2 is logged as an edit, and the row then goes on to 102.
            theDAL.execCommand("UPDATE Subject SET status = 102 WHERE id=" + cid);
            break;
        case 3:
            AddLog(cid, "签发", 3,Username);
            // Status 3 publishes every subject at status 3 whose publish time has passed, not only
            // cid. Their channels are marked dirty first, because that lookup matches status 3 and
            // would find nothing once the rows are set to 5.
            strSql = "UPDATE cms_channel SET Dirty=1 WHERE id in (SELECT columnid FROM Subject WHERE status=3 AND publishdate<=" + Config.GetFieldString(Config.Now()) + ")";
             theDAL.execCommand(strSql);
            strSql = "UPDATE Subject SET status=5 WHERE status=3 AND publishdate<=" + Config.GetFieldString(Config.Now());
            theDAL.execCommand(strSql);
            break;
        case 4:
            // Archive and publish entries are logged under a fixed system operator name instead of
            // Username.
            AddLog(cid, "归档", 7, "系统操作");
            break;
        case 5:
            AddLog(cid, "发布", 8,"系统操作");
            break;
        case 103:
            AddLog(cid, "否决", 4,Username);
            break;
        case 104:
            AddLog(cid, "返工", 5,Username);
            break;
        case 105:
            AddLog(cid, "撤回", 8, Username);
            // Withdrawing (105) and taking offline (106) mark the subject's channel dirty so it is
            // rebuilt without it.
            strSql = "UPDATE cms_channel SET Dirty=1 WHERE id in (SELECT columnid FROM Subject WHERE id=" + cid + ")";
            theDAL.execCommand(strSql);
            break;
        case 106:
            AddLog(cid, "下线", 8, Username);
             strSql = "UPDATE cms_channel SET Dirty=1 WHERE id in (SELECT columnid FROM Subject WHERE id=" + cid + ")";
             theDAL.execCommand(strSql);
            break;
        default:
            AddLog(cid, this.GetStatusText(nstatus), 1, Username);
            break;
        }
        theDAL.close();
    }
	
    /**
     * Returns the statustext column for the code, or a default "unknown" text when no
     * ContentStatus row matches.
     */
    public String GetStatusText(int status) throws Exception {
             comDAL theDAL = new comDAL();
              String retV = "未知";
              rsTable = theDAL.DoSelect("select * from ContentStatus where status=" + status);
              if (rsTable != null) {
                  retV = rsTable.getString("statustext");
                  rsTable.close();
              }
              theDAL.close();
              return retV;
    }
    
    /**
     * Records the subject in the recycle bin with object type 4, then sets its columnid to -1 so
     * column listings no longer match it, and marks the old channel dirty. Title and columnid come
     * from this object, so it should hold subject pId.
     */
    public boolean MovetoRecyle(int pId, String Operator) throws Exception {
        Recyle objRecyle = new Recyle();
        ChannelManager objCM = new ChannelManager();
        //putObjectIntoRecyle(操作者,要删除内容的ID,要删除内容的类型,要删除内容的标题或文件名,内容所在的栏目,内容所在栏目的路径,内容所属用户的Username)
        objRecyle.PutObjectIntoRecyle(Operator, pId, 4, this.Title,this.columnid,objCM.GetPath(this.columnid),Operator);
        comDAL theDAL = new comDAL();
        theDAL.execCommand("update subject set columnid=-1 where id=" + pId);
        // this.columnid still holds the old column because only the row was changed.
        strSql = "UPDATE cms_channel SET Dirty=1 WHERE id=" +this.columnid;
        theDAL.execCommand(strSql);
        objCM = null;
        objRecyle = null;
        theDAL.close();
        return true;
    }

    /**
     * Puts this subject back in column oldplace in the database; the in-memory columnid field is
     * left as it was.
     */
    public boolean RestoreFromRecyle(int oldplace) throws Exception {
        comDAL theDAL = new comDAL();
        theDAL.execCommand("update subject set columnid=" +oldplace+ " where id=" +this.ID);
        theDAL.close();
        return true;
    }
    
}
