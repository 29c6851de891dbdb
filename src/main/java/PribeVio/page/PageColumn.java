/*
 * Maps one PageColumn database row onto public fields and carries out the column's database work
 * through comDAL: Load fills the fields, Save inserts or updates the row, and Del removes the
 * column together with its content, links, lines and group ACL rows. The instance queries use the
 * loaded ID as their filter, so Load, or setting ID and PageID by hand, has to come first. Those
 * queries page through linked items in pagelink, content in PageContent and ordered lines in
 * PageColumnLine, and UpdateLine, NewLine, MoveUp and MoveDown also flag the owning Page row
 * dirty. Generate and GetPreview run the column's template through TemplateSystem with a site and
 * page context derived from PageID. Generate writes the output into the site folder only when
 * checkContentOK accepts it. Each method opens and closes its own comDAL, while strSql and rsTable
 * are scratch fields that every call overwrites.
 */
package PribeVio.page;

import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.template.TemplateSystem;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.MyUtil;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageColumn{
	/**
	 * Scratch state shared by the methods. GetTotalCount, ListContent(int,int), Search and several
	 * others declare a local ResultSet with the same name, which hides this field inside them.
	 */
	private String strSql;
	private ResultSet rsTable;

	/**
	 * Set by Load and replaced by a freshly issued id in Save when no row with this id exists. The
	 * ACL helpers do nothing while it is negative.
	 */
	public int ID;
	//栏目ID
	public String ColumnName; 
	//栏目名称
	public int Lines; 
	//栏目行数
	public int MaxTitleSize;
	public int PageID;
	//栏目所属页面
	public Boolean sChannel; 
	public Boolean sChannelURL; 
	public Boolean sTitle; 
	public Boolean sURL; 
	public Boolean sSummary; 
	public Boolean sPic; 
	public Boolean sPublishDate; 
	public String Prompt;
	public String UploadDir;
	public String EditStyle; 
	//编辑器名称
	public String FileName;
	//文件名
	public String Template;
	public String Editor;
	/**
	 * Active moves this from 0 to 1 and records the editor. Freeze puts it back to 0 and blanks
	 * the editor.
	 */
	public int Status;
	/**
	 * Fields keep their Java defaults (0 for ints, null for the rest) until Load runs or the
	 * caller sets them. Generate and GetPreview call trim on FileName and Template, so those two
	 * must be set before either is called.
	 */
	public PageColumn()
	{
	}


	/**
	 * Returns true or throws; it never returns false. It overwrites every public field with the
	 * row for pId, including ID itself.
	 */
	public boolean Load(int pId) throws Exception
	{

		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM PageColumn WHERE id=" + pId;

		rsTable = theDAL.DoSelect(strSql);

		// A null result means no row. The getters are called without next, so a non-null set from
		// DoSelect is treated as already sitting on its first row.
		if (rsTable!=null)
		{
			ID = rsTable.getInt("id");
			ColumnName = Config.DealNull(rsTable.getString("columnname"));
			Lines = rsTable.getInt("lines");
			MaxTitleSize = rsTable.getInt("maxtitlesize");
			PageID = rsTable.getInt("pageid");
		
			sChannel= new Boolean(rsTable.getBoolean("sChannel")); 
			sChannelURL= new Boolean(rsTable.getBoolean("sChannelurl")); 
			sTitle= new Boolean(rsTable.getBoolean("stitle")); 
			sURL= new Boolean(rsTable.getBoolean("surl")); 
			sSummary= new Boolean(rsTable.getBoolean("ssummary")); 
			sPic= new Boolean(rsTable.getBoolean("spic")); 
			sPublishDate= new Boolean(rsTable.getBoolean("spublishdate")); 
			Prompt = Config.DealNull(rsTable.getString("prompt"));
			UploadDir= Config.DealNull(rsTable.getString("uploaddir"));
			EditStyle= Config.DealNull(rsTable.getString("editstyle"));
			Template= Config.DealNull(rsTable.getString("template"));
			FileName= Config.DealNull(rsTable.getString("filename"));
			Editor= Config.DealNull(rsTable.getString("editor"));
			Status= rsTable.getInt("status");
			
			rsTable.close();
			theDAL.close();
		}
		else
		{
			theDAL.close();
			throw new Exception("找不到指定的栏目");
		}
		return true;
	}
	/**
	 * Decides between insert and update by probing for the current ID. A new object with ID 0 is
	 * inserted under a fresh id unless a row with id 0 exists.
	 */
	public void Save() throws Exception
	{
		comDAL theDAL=new comDAL();

		strSql= "SELECT id FROM Pagecolumn WHERE id= " + ID;
		rsTable= theDAL.DoSelect(strSql);
		if (rsTable==null)//新插入
		{
			
			comIDManager objIDManager = new comIDManager();
			// The new id is written into this.ID before the INSERT, so the caller can read it
			// after Save returns.
			ID= objIDManager.NewID("cms_channel"); //更新ID

			// The column list and the VALUES list run in the same order. Lines is backquoted
			// because LINES is a reserved word in MySQL, whose backquote and LIMIT offset,count
			// syntax these queries use.
			strSql = "INSERT INTO PageColumn " +
					"(id,Columnname,`Lines`,MaxtitleSize," +
				"Pageid,sChannel,sChannelURL,sTitle," +
				"sURL,sSummary,sPic,sPublishDate," +
				"Prompt,uploaddir,editstyle,template,filename,editor,status) VALUES (" +
				ID + "," +
				Config.GetFieldString(ColumnName) + "," +
				Lines + "," + MaxTitleSize + "," +
				PageID + "," + Config.GetFieldString(sChannel)
				+ "," + Config.GetFieldString(sChannelURL) + "," + Config.GetFieldString(sTitle)
				 + "," + Config.GetFieldString(sURL) + "," + Config.GetFieldString(sSummary)
				 + "," + Config.GetFieldString(sPic) + "," + Config.GetFieldString(sPublishDate)
				+ "," + Config.GetFieldString(Prompt) + "," + Config.GetFieldString(UploadDir) + ","
				+ Config.GetFieldString(EditStyle) + "," + Config.GetFieldString(Template) + ","
				+ Config.GetFieldString(FileName) + "," + Config.GetFieldString(Editor) + "," + Status
				+ ")";
		}
		else//更新现有
		{
			strSql = "UPDATE PageColumn SET " + "columnname=" + Config.GetFieldString(ColumnName) + ","
					+ "`lines`=" + Lines + "," + "maxtitlesize=" + MaxTitleSize + "," + "pageid="
					+ PageID + "," + "sChannel=" + Config.GetFieldString(sChannel) + "," + "sChannelurl="
					+ Config.GetFieldString(sChannelURL) + "," + "stitle=" + Config.GetFieldString(sTitle) + ","
					+ "surl=" + Config.GetFieldString(sURL) + "," + "ssummary="
					+ Config.GetFieldString(sSummary) + "," + "spic=" + Config.GetFieldString(sPic) + ","
					+ "spublishdate=" + Config.GetFieldString(sPublishDate) + "," + "Prompt = "
					+ Config.GetFieldString(Prompt) + "," + "Uploaddir="
					+ Config.GetFieldString(UploadDir) + "," + "EditStyle="
					+ Config.GetFieldString(EditStyle) + "," + "Template="
					+ Config.GetFieldString(Template) + "," + "FileName="
					+ Config.GetFieldString(FileName) + "," + "Editor=" + Config.GetFieldString(Editor) + ","
					+ "Status=" + Status + " WHERE id=" + ID;
			// Only this branch holds an open result set; in the insert branch rsTable is null.
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close();

	}
	public void Del(int pId) throws Exception
	{
		// Load either throws or returns true, so the else branch is reached only through Load's
		// own exception. As a side effect, this object's fields become those of the deleted
		// column.
		if (Load(pId))
		{
			comDAL theDAL = new comDAL();
			// Removes the column row first, then the rows in PageContent, pagelink, pagecolumnline
			// and groupacl that point at it, all on one comDAL.
			strSql = "DELETE FROM PageColumn  WHERE id=" + pId;

			theDAL.execCommand(strSql);
			strSql = "DELETE FROM PageContent WHERE Columnid=" + pId;
			theDAL.execCommand(strSql);
			strSql = "Delete from pagelink where columnid=" + pId;
			theDAL.execCommand(strSql);
			strSql = "Delete from pagecolumnline where columnid=" + pId;
			theDAL.execCommand(strSql);
			strSql = "DELETE FROM groupacl WHERE objecttype=2 and object=" + pId;
			theDAL.execCommand(strSql);
			theDAL.close();
		}
		else
			throw new Exception("找不到指定的栏目");
	}
	/**
	 * 栏目内容的总记录数
	 * @return 总记录数
	 */
	public int GetTotalCount() throws Exception
	{
		// Counts this column's pagelink rows whose cms_content entry has status 4 or 5, plus the
		// contentid -999 rows. The filter matches ListContent(int,int), so the page count agrees
		// with what that method returns.
		int retv = 0;
		comDAL theDAL = new comDAL();
		strSql = "select count(id) as ct from pagelink where columnid="
				+ ID + " and (exists(select id from cms_content where id=pagelink.contentid and (status=4 or status=5))"
				+ " "
				+ " or contentid=-999)";
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			retv = rsTable.getInt("ct");
			rsTable.close();
		}
		theDAL.close();
		return retv;
	}
	/**
	 * 栏目内容的总页数
	 * @param PageSize 每页大小
	 * @return 总页数
	 */
	public int GetTotalPage(int PageSize) throws Exception
	{
		int retv = 0;
		int rcont = GetTotalCount();
		// A page size of zero or less yields 0 pages instead of a division by zero.
		if (PageSize<=0)
			retv = 0;
		else
		{
			// Ceiling division. For example, 23 rows with a page size of 10 gives 23/10 = 2, and
			// the remainder 3 adds one page, for 3.
			retv = rcont/PageSize;
			if ((rcont % PageSize) >0)
				retv++;
		}
		return retv;
	}
	/**
	 * 枚举一个栏目中指定页的内容
	 * @param page 页号
	 * @param PageSize 每页大小
	 * @return 枚举结果
	 */
	public Vector ListContent(int page,int PageSize) throws Exception
	{
		// Starts as an empty Vector, so this method returns an empty Vector, not null, when no
		// rows match. Search and ListLine return null in that case.
		Vector retv = new Vector();
		comDAL theDAL=new comDAL();
		strSql= "select * from pagelink where columnid=" + ID +
				" and ("
				+ "exists(select id from cms_content where " +
				"id=pagelink.contentid and (status=4 or status=5))" +   //还应该注意  这些状态!!感觉混淆了，有些是contentid,有些是id
				""
				+" or contentid=-999)"//这里的contentid=-999表示是栏目链接。
				+ " order by id desc "
				+	"limit " +(page-1)*PageSize
				+ "," + PageSize;

		ResultSet rsTable = theDAL.DoSelect(strSql);
		PageLink objLink=null;
		if (rsTable!=null)
		{
			// do/while because the first row is already current when DoSelect returns. Calling
			// next first would skip it.
			do
			{
				objLink = new PageLink();
				objLink.ID= rsTable.getInt("id");
				objLink.ColumnID=rsTable.getInt("columnid");
				objLink.Channel=Config.DealNull(rsTable.getString("Channel"));
				objLink.ChannelURL= Config.DealNull(rsTable.getString("channelurl"));
				objLink.Pic= Config.DealNull(rsTable.getString("pic"));
				objLink.Alt= Config.DealNull(rsTable.getString("alt"));
				objLink.SmallImage= Config.DealNull(rsTable.getString("smallimage"));
				objLink.PublishDate= Config.DealNull(rsTable.getString("publishdate"));
				objLink.Title= Config.DealNull(rsTable.getString("title"));
				objLink.TitleColor=Config.DealNull(rsTable.getString("titlecolor"));
				objLink.Summary= Config.DealNull(rsTable.getString("summary"));
				objLink.isImage = new Boolean(rsTable.getBoolean("isimage"));
				objLink.isVideo = new Boolean(rsTable.getBoolean("isvideo"));
				objLink.Style= rsTable.getInt("style");
				objLink.URL= Config.DealNull(rsTable.getString("url"));
				objLink.ContentID= rsTable.getInt("contentid");
				retv.addElement(objLink);
			}while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return retv;
	}
	/**
	 * 按标题关键字搜索的总记录数
	 * @param Keyword 关键字
	 * @return 总记录数
	 */
	public int SearchTotalCount(String Keyword) throws Exception
	{
		int retv = 0;
		comDAL theDAL = new comDAL();
		// Doubles each backslash and then each single quote before the keyword is placed inside
		// '%...%'. For example, a\b'c becomes a\\b''c. The order matters: doing the quotes first
		// would not change the result here, but the backslash pass must see only the original
		// backslashes.
		Keyword = Keyword.replace("\\", "\\\\").replaceAll("'", "''");
		// No columnid condition appears, so the count covers matching links in every column, under
		// the same status 4/5 or -999 rule as the listing.
		strSql = "select count(id) as ct from pagelink where title like '%" + Keyword
				+ "%' and (exists(select id from cms_content where id=pagelink.contentid and (status=4 or status=5)) or contentid=-999)";
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			retv = rsTable.getInt("ct");
			rsTable.close();
		}
		else
			retv = 0;
		theDAL.close();
		return retv;
	}
	/**
	 * 按标题关键字搜索的总页数
	 * @param Keyword 关键字
	 * @param PageSize 每页大小
	 * @return 总页数
	 */
	public int SearchTotalPage(String Keyword,int PageSize) throws Exception
	{
		int retv = 0;
		int rcont = SearchTotalCount(Keyword);
		if (PageSize<=0)
			retv = 0;
		else
		{
			retv = rcont/PageSize;
			if ((rcont % PageSize) >0)
				retv++;
		}
		return retv;
	}
	/**
	 * 按标题关键字搜索，返回指定页的结果，没有结果时返回null
	 * @param Keyword 关键字
	 * @param page 页号
	 * @param PageSize 每页大小
	 * @return 搜索结果
	 */
	public Vector Search(String Keyword,int page,int PageSize) throws Exception
	{
		// Stays null unless at least one row comes back, so callers must check for null before
		// iterating.
		Vector retv = null;
		comDAL theDAL=new comDAL();
		Keyword = Keyword.replace("\\", "\\\\").replaceAll("'", "''");
		// The same escaping and filter as SearchTotalCount, so SearchTotalPage agrees with the
		// pages this returns. Results come newest id first, paged from page 1.
		strSql= "select * from pagelink where title like '%" + Keyword
				+ "%'  and (exists(select id from cms_content where id=pagelink.contentid and (status=4 or status=5))"
				+ "  or contentid=-999) order by id desc "
				+ "limit " + (page-1)*PageSize
				+ "," + PageSize;

		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			retv = new Vector();
			do
			{
				PageLink objLink = new PageLink();
				objLink.ID= rsTable.getInt("id");
				objLink.Title= Config.DealNull(rsTable.getString("title"));
				objLink.TitleColor=Config.DealNull(rsTable.getString("titlecolor"));
				objLink.Channel=Config.DealNull(rsTable.getString("channel"));
				objLink.ChannelURL= Config.DealNull(rsTable.getString("channelurl"));
				objLink.URL= Config.DealNull(rsTable.getString("url"));
				objLink.ColumnID=rsTable.getInt("columnid");
				objLink.PublishDate= Config.DealNull(rsTable.getString("publishdate"));
				objLink.Pic= Config.DealNull(rsTable.getString("pic"));
				objLink.Alt= Config.DealNull(rsTable.getString("alt"));
				objLink.SmallImage= Config.DealNull(rsTable.getString("smallimage"));
				objLink.Style= rsTable.getInt("style");
				objLink.Summary= Config.DealNull(rsTable.getString("summary"));
				objLink.isImage = new Boolean(rsTable.getBoolean("isimage"));
				objLink.isVideo = new Boolean(rsTable.getBoolean("isvideo"));
				retv.addElement(objLink);
			}while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return retv;
	}
	/**
	 * 栏目行的总记录数
	 * @return 总记录数
	 */
	public int GetLineTotalCount() throws Exception
	{
		int retv = 0;
		comDAL theDAL = new comDAL();
		// Counts every line of the column, with no status filter, to pair with ListLine.
		strSql = "select count(id) as ct from pagecolumnline where columnid=" + ID;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			retv = rsTable.getInt("ct");
			rsTable.close();
		}
		theDAL.close();
		return retv;
	}
	/**
	 * 栏目行的总页数
	 * @param PageSize 每页大小
	 * @return 总页数
	 */
	public int GetLineTotalPage(int PageSize) throws Exception
	{
		int retv = 0;
		int rcont = GetLineTotalCount();
		if (PageSize<=0)
			retv = 0;
		else
		{
			retv = rcont/PageSize;
			if ((rcont % PageSize) >0)
				retv++;
		}
		return retv;
	}
	/**
	 * 枚举栏目中指定页的行，没有结果时返回null
	 * @param page 页号
	 * @param PageSize 每页大小
	 * @return 枚举结果
	 */
	public Vector ListLine(int page,int PageSize) throws Exception
	{
		Vector retv = null;
		comDAL theDAL=new comDAL();
		// The highest ordernum comes first, and ties fall back to the newest id. This is the order
		// that MoveUp and MoveDown rearrange.
		strSql= "select * from pagecolumnline where columnid=" + ID
				+ "  order by ordernum desc,id desc limit " + (page-1)*PageSize
				+ "," + PageSize;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			retv = new Vector();
			do
			{
				PageColumnLine objLine = new PageColumnLine();
				objLine.ID= rsTable.getInt("id");
				objLine.ColumnID= rsTable.getInt("columnid");
				objLine.OrderNum= rsTable.getInt("ordernum");
				objLine.Content= Config.DealNull(rsTable.getString("content"));
				objLine.Link1= rsTable.getInt("link1");
				objLine.Link2= rsTable.getInt("link2");
				objLine.Link3= rsTable.getInt("link3");
				objLine.Link4= rsTable.getInt("link4");
				objLine.Link5= rsTable.getInt("link5");
				retv.addElement(objLine);
			}while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return retv;
	}

	/**
	 * Runs only when linenumber is between 1 and 5. That value goes into the WHERE id clause, and
	 * linknumber picks the column name: linknumber 3 writes link3.
	 */
	private void UpdateLineLink(int linenumber,int linknumber,int linkid) throws Exception
	{
		if (linenumber>=1 && linenumber<=5)
		{
			strSql = "update pagecolumnline set link" + linknumber + "=" + linkid + " where id=" + linenumber;
			comDAL theDAL=new comDAL();
			theDAL.execCommand(strSql);
			theDAL.close();
		}
	}
	/**
	 * 与ListContent类似。不同的是，这是专门用于后台的，不同状态下的内容放在一个Vector里一起输出
	 * @param pStatus 要输出的状态
	 * @return 栏目内容
	 */
	public Vector ListContent(String pStatus) throws Exception
	{
		comDAL theDAL=new comDAL();
		// pStatus is rebuilt by toStatusList as plain integers before it goes inside IN (...).
		strSql = "SELECT * FROM PageContent WHERE columnid=" + ID +
				" AND status in (" + toStatusList(pStatus) + ") ORDER BY OrderNum DESC";

		rsTable = theDAL.DoSelect(strSql);
		Vector retV = new Vector();

		if (rsTable!=null)
		{
			do{
				PageContent apc = new PageContent();
				apc.ID= rsTable.getInt("id");
				apc.Title= Config.DealNull(rsTable.getString("title"));
				apc.Author= Config.DealNull(rsTable.getString("author"));
				apc.Summary= Config.DealNull(rsTable.getString("summary"));
				apc.ColumnID= rsTable.getInt("columnid");
				apc.Channel= Config.DealNull(rsTable.getString("channel"));
				apc.ChannelURL= Config.DealNull(rsTable.getString("channelurl"));
				apc.URL= Config.DealNull(rsTable.getString("url"));
				apc.Pic= Config.DealNull(rsTable.getString("pic"));
				// Both dates must be text in the yyyy-MM-dd HH:mm:ss pattern. Any other form makes
				// SimpleDateFormat.parse throw, and that aborts the whole listing.
				apc.PublishDate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
				apc.CreateDate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("createdate"));
				apc.Status= rsTable.getInt("status");
				retV.addElement(apc);
			}while(rsTable.next());
		}

		theDAL.close();
		return retV;
	}

	/**
	 * 将逗号分隔的状态列表转换为整数列表
	 * @param pStatus 状态列表
	 * @return 用于IN子句的状态列表
	 */
	private static String toStatusList(String pStatus)
	{
		StringBuffer sb = new StringBuffer();
		// Each comma-separated piece is trimmed and parsed with Integer.parseInt. For example, "
		// 4, 5" becomes "4,5".
		String[] items = pStatus.split(",");
		for (int i = 0; i < items.length; i++)
		{
			if (sb.length() > 0)
				sb.append(",");
			// Any piece that is not an integer throws NumberFormatException. An empty pStatus also
			// throws here, because splitting it yields one empty piece.
			sb.append(Integer.parseInt(items[i].trim()));
		}
		return sb.toString();
	}

	/**
	 * 列出该用户在本栏目下创建的内容
	 * @param sUser 用户名
	 */
	public Vector ListMyContent(String sUser) throws Exception
	{
		comDAL theDAL=new comDAL();
		// Matches the author text exactly as the database compares it, for this column only,
		// highest OrderNum first.
		strSql= "SELECT * FROM PageContent WHERE columnid=" + ID +
			" AND Author=" + Config.GetFieldString(sUser) + " ORDER BY OrderNum DESC";
		rsTable= theDAL.DoSelect(strSql);

		Vector retV=new Vector();
		// The if has no braces; the whole do/while is its single statement, so nothing is read
		// when no row came back.
		if (rsTable!=null)
			do{
				PageContent apc = new PageContent();
				apc.ID= rsTable.getInt("id");
				apc.Title= Config.DealNull(rsTable.getString("title"));
				apc.Author= Config.DealNull(rsTable.getString("author"));
				apc.Summary= Config.DealNull(rsTable.getString("summary"));
				apc.ColumnID= rsTable.getInt("columnid");
				apc.Channel= Config.DealNull(rsTable.getString("channel"));
				apc.ChannelURL= Config.DealNull(rsTable.getString("channelurl"));
				apc.URL= Config.DealNull(rsTable.getString("url"));
				apc.Pic= Config.DealNull(rsTable.getString("pic"));
				apc.PublishDate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
				apc.CreateDate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("createdate"));
				apc.Status= rsTable.getInt("status");
				retV.addElement(apc);
			}while(rsTable.next());
		theDAL.close();
		return retV;
	}

	public Vector AllContent() throws Exception
	{
		comDAL theDAL=new comDAL();
		strSql="SELECT * FROM (select * from PageContent WHERE columnid=" + ID
				+ " AND status=5" // 发布状态
				+ " ORDER BY OrderNum DESC) k "
				+ "limit 0," + Lines;

		rsTable = theDAL.DoSelect(strSql);
		Vector retV = new Vector();
		if (rsTable!=null)
		{
			do{
				PageContent apc = new PageContent();
				apc.ID= rsTable.getInt("id");
				apc.Title= Config.DealNull(rsTable.getString("title"));
				apc.Author= Config.DealNull(rsTable.getString("author"));
				apc.Summary= Config.DealNull(rsTable.getString("summary"));
				apc.ColumnID= rsTable.getInt("columnid");
				apc.Channel= Config.DealNull(rsTable.getString("channel"));
				apc.ChannelURL= Config.DealNull(rsTable.getString("channelurl"));
				apc.URL= Config.DealNull(rsTable.getString("url"));
				apc.Pic= Config.DealNull(rsTable.getString("pic"));
				// Only PublishDate is parsed here. CreateDate and Status stay at whatever
				// PageContent's constructor gives them.
				apc.PublishDate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
				retV.addElement(apc);
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}


	//行数指定显示的内容数
	public Vector TopLine(int linenumber) throws Exception
	{
		comDAL theDAL=new comDAL();
		// Returns at most linenumber lines, in the same ordernum order as ListLine. Only id,
		// column, content and ordernum are filled; the link fields are left unset.
		strSql="SELECT * FROM (select * from PageColumnLine WHERE columnid=" + ID + " ORDER BY OrderNum DESC)  k limit 0,"+linenumber;
		rsTable = theDAL.DoSelect(strSql);
		Vector retV = new Vector();

		if (rsTable!=null)
		{
			do{
				PageColumnLine apc = new PageColumnLine();
				apc.ID= rsTable.getInt("id");
				apc.ColumnID= rsTable.getInt("columnid");
				apc.Content= Config.DealNull(rsTable.getString("content"));
				apc.OrderNum= rsTable.getInt("ordernum");
				retV.addElement(apc);
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	public void DeleteLine(int linenumber) throws Exception
	{
		comDAL theDAL=new comDAL();
		// Deletes by line id alone, without checking that the line belongs to this column.
		theDAL.execCommand(  "delete from PageColumnLine where id= " + linenumber );
		theDAL.close();
	}

	public void UpdateLine(int lineid,String Content) throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql= "update PageColumnLine set Content=" + Config.GetFieldString(Content) + " where id=" + lineid ;
		theDAL.execCommand(strSql);
		// Marks the page that owns this column (through pagecolumn.pageid) as dirty. The column is
		// this.ID, not the column stored on the edited line.
		strSql="update Page set dirty=1 where id in (select pageid from pagecolumn where id=" + ID + ")";
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	public int NewLine() throws Exception
	{
		int retV=0;
		comDAL theDAL=new comDAL();

		int lordernum=1;
		comIDManager objIDM=new comIDManager();
		// The id is taken from comIDManager before the ordernum lookup, and it is the value this
		// method returns.
		int lid=objIDM.NewID("pagecolumnline");
		objIDM=null;

		//取最大的orderbum,再加1
		strSql = "select max(ordernum) as mon from pagecolumnline where columnid=" + ID;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable ==null)
			lordernum= 1;
		else
		{
			// MAX over no rows gives NULL, so a column without lines starts at 1. If the current
			// maximum is 7, the new line gets 8 and so sorts first in ListLine and TopLine.
			if (rsTable.getString("mon")!= null && ! rsTable.getString("mon").trim().equals(""))
				lordernum=rsTable.getInt("mon")+1;
			else
				lordernum=1;
			rsTable.close();
		}

		// The new line starts with empty content. UpdateLine fills it in later using the returned
		// id.
		strSql= "insert into PageColumnLine (id,Content,columnid,ordernum) values ("+lid+",'',"+ID+","+lordernum+")";
		theDAL.execCommand(strSql);

		theDAL.execCommand(  "update Page set dirty=1 where id in (select pageid from pagecolumn where id=" + ID + ")");
		theDAL.close();

		retV = lid;
		return retV;
	}

	public void MoveUp(int lid) throws Exception
	{
		comDAL theDAL=new comDAL();
		int cid=0,onum=0;
		strSql="select * from PageColumnLine where id="+lid;
		rsTable=theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			cid=rsTable.getInt("columnid");
			onum=rsTable.getInt("ordernum");
			rsTable.close();
		}

		// Finds the neighbour with the smallest ordernum above this line's, which is the line
		// shown just before it under the descending order.
		strSql = "SELECT id,ordernum FROM PageColumnLine WHERE ordernum>" + onum
				+ " AND columnid=" + cid + " ORDER BY ordernum";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			// Swaps the two ordernums. For example, with lines A=3, B=5 and C=8, MoveUp(A) sets B
			// to 3 and then A to 5. If there is no higher line, nothing changes.
			strSql = "UPDATE PageColumnLine SET ordernum=" + onum + " WHERE id=" + rsTable.getInt("id");
			theDAL.execCommand(strSql);
			onum=rsTable.getInt("ordernum");
			theDAL.execCommand(  "update PageColumnLine set ordernum= " + onum + " where id=" + lid );
			rsTable.close();
		}
		// Runs whether or not a swap happened, and uses this.ID rather than the line's column.
		strSql = "update Page set dirty=1 where id in (select pageid from pagecolumn where id="
				+ ID + ")";
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	public void MoveDown(int lid) throws Exception
	{
		comDAL theDAL=new comDAL();
		int cid=0,onum=0;
		strSql="select * from PageColumnLine where id="+lid;
		rsTable=theDAL.DoSelect(strSql);
		if (rsTable != null)
		{
			cid=rsTable.getInt("columnid");
			onum=rsTable.getInt("ordernum");
			rsTable.close();
		}

		// The mirror of MoveUp: finds the nearest lower ordernum and swaps. With A=3, B=5 and C=8,
		// MoveDown(C) sets B to 8 and C to 5.
		strSql = "SELECT id,ordernum FROM PageColumnLine WHERE ordernum<" + onum
				+ " AND columnid=" + cid + " ORDER BY ordernum desc";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null)
		{
			strSql = "UPDATE PageColumnLine SET ordernum=" + onum + " WHERE id=" + rsTable.getInt("id");
			theDAL.execCommand(strSql);
			onum = rsTable.getInt("ordernum");
			theDAL.execCommand(  "update PageColumnLine set ordernum= " + onum + " where id=" + lid );
			rsTable.close();
		}

		strSql = "update Page set dirty=1 where id in (select pageid from pagecolumn where id="
				+ ID + ")";
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	//激活一个栏目，定编辑者为指定用户,status=1
	public boolean Active(int SourceID,String Username) throws Exception
	{
		boolean retv=false;
		comDAL theDAL=new comDAL();
		// The update applies only while the column's status is 0, so a column that is already
		// active keeps its current editor.
		strSql = "update pagecolumn set editor=" + Config.GetFieldString(Username) + ",status=1 where id="
				+ SourceID+" and status=0";
		theDAL.execCommand(strSql);

		strSql = "select editor,status from pagecolumn where id=" + SourceID;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable!=null)
		{
			// Reads the row back, so the method returns true if this user now holds the column,
			// including when this user already held it. It returns false if another editor holds
			// it or the row is missing. The name comparison ignores case.
			if (Config.DealNull(rsTable.getString("editor")).equalsIgnoreCase(Username) &&rsTable.getInt("status")==1)
				retv = true;
			else
				retv = false;
			rsTable.close();
		}
		theDAL.close();
		// The in-memory Editor and Status are set whenever SourceID is this column, even when the
		// database check returned false.
		if (SourceID == ID)
		{
			this.Editor=Username;
			this.Status=1;
		}
		return retv;
	}
	public String Freeze(String Username) throws Exception
	{
		String retv = "";
		// Only the current editor, compared without case, may release the column. Anyone else gets
		// the message text back, and an empty string means success.
		if (Editor.equalsIgnoreCase(Username))
		{
			comDAL theDAL=new comDAL();
			strSql = "update pagecolumn set status=0,editor='' where id=" + ID;
			theDAL.execCommand(strSql);
			theDAL.close();
		}
		else
			retv="当前用户不能执行此操作！";

		// Regenerates the file in both branches, and Generate's report is discarded.
		Generate();
		return retv;
	}

	public String Generate() throws Exception
	{
		SiteFolder objVFS = new SiteFolder();
		StringBuffer retStr = new StringBuffer();
		StringBuffer Result = new StringBuffer();
		// Trims the fields in place. A blank file name or template after trimming means there is
		// nothing to generate, and the method returns an empty string.
		FileName = FileName.trim();
		Template = Template.trim();
		if (FileName.equals(""))
			return "";
		if (Template.equals(""))
			return "";

		//处理路径
		HomePage objPage = new HomePage();
		objPage.Load(PageID);
		int SiteID=objPage.SiteID;
		String uri = "/site" + SiteID + FileName;
		String template = "/site" + SiteID + Template;

		//执行模板
		TemplateSystem objTemplate=new TemplateSystem();
		objTemplate.CurrentSite=SiteID;
		objTemplate.CurrentSiteObject.Load(SiteID);
		objTemplate.CurrentPage.Load(PageID);
		objTemplate.CurrentPageColumn.ID=ID;
		objTemplate.CurrentPageColumn.Name=ColumnName;
		objTemplate.CurrentPageColumn.MaxLine=Lines;

		Result.append( objTemplate.Execute(template));
		// The target folder is created before the content check, so it can exist even when nothing
		// is written. Backslashes in the path are turned into forward slashes first.
		objVFS.MakeFolderSure(objVFS.GetFilePath(uri).replaceAll("\\\\", "/"));
		String content = Result.toString();
		if (this.checkContentOK(content)) //模板解释不出错
		{
			File objFile;
			// Creates the file the first time and overwrites it afterwards. The report line
			// records which of the two happened, followed by <br>.
			if (! objVFS.FileExists(uri))
			{
				objFile = objVFS.CreateFile(objVFS.GetFilePath(uri).replaceAll("\\\\", "/"), objVFS.GetFileName(uri));
				retStr.append("CreateFile:").append(uri).append("<br>");
			}
			else
			{
				objFile = objVFS.GetFile(uri);
				retStr.append("OverWrite:").append(uri).append("<br>");
			}
			objFile.SetContent(content);
			objFile.Title = this.ColumnName;
			// Saves with the file's existing Locked_By value as the user argument.
			objFile.Save(objFile.Locked_By);
		}
		else
		{
			
			// Rejected output is written to standard output and also returned inside the HTML
			// report, so the earlier file on disk is left untouched.
			System.out.println("模板有错误，请检查，具体错误信息如下：");
			System.out.println(content);
			retStr.append("Error:").append(uri).append("，模板有错误，请检查！错误信息：<br>")
					.append(content).append("<br>");
		}
		return retStr.toString();
	}

	/**
	 * 检测模板执行结果是否正确，如果等于false，则根本不保存新的生成文件，也不覆盖原来存在的文件！
	 * @param content 执行模板的结果
	 * @return 如果执行结果正确，返回true，否则返回false
	 * @throws Exception
	 */
	private boolean checkContentOK(String content) throws Exception
	{
		// The three checks are independent, and any one of them rejects the output.
		boolean retv = true;
		if (content.indexOf("PribeVio encounted some error when compile the template,see error info above")>-1)
			retv = false;
		// The two markers may appear anywhere in the output; they need not be next to each other.
		if (content.indexOf("Exception:")>-1 && content.indexOf("java.")>-1)
			retv = false;
		// Empty or whitespace-only output is rejected, so a template that produces nothing never
		// blanks an existing file.
		if (content.trim().equals(""))
			retv = false;
		return retv;
	}


	/**
	 * 根据传递进来的内容生成并返回此页面的预览
	 * @param before 左边的内容
	 * @param after 右边的内容
	 * @return 生成并返回此页面的预览
	 */
	public String GetPreviewContent(String before,String after) throws Exception
	{
		String retv="";
		SiteFolder objVFS= new SiteFolder();
		
		//得到网站ID
		HomePage objPage = new HomePage();
		objPage.Load(PageID);
		int SiteID=objPage.SiteID;

		// The column's own file path, in the same /site<id> form as the include paths it is
		// compared against.
		String fileName = "/site" + SiteID + this.FileName;

		File objFile = objVFS.GetFile("/site" + SiteID + objPage.FileName);
		String content = objFile.Content();
		// Matches server-side include tags without regard to case, for example <!--#include
		// virtual="/site3/news/col.html" -->. Group 2 is the quoted path.
		String regEx = "<!--#include(.+?)\"(.+?)\"\\s*-->";
		Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		// The matcher keeps scanning the original page text while content is rewritten. Text
		// pulled in from included files is therefore never searched for further includes.
		Matcher m = p.matcher(content);
		boolean found = m.find();
		StringBuffer strSSI = null;
		File objIncludeFile = null;
		while (found)
		{
			String strTag = m.group(0);
			String strFile = m.group(2);
			strSSI = new StringBuffer();
			// The include that points at this column is replaced by before + GetPreview() + after.
			// Every other include is inlined from its file.
			if (strFile.equalsIgnoreCase(fileName))
				strSSI.append(before).append(this.GetPreview() ).append(after);
			else
			{
				try{
					objIncludeFile= objVFS.GetFile(strFile);
					strSSI.append( objIncludeFile.Content() );
				}
				catch(Exception ee)
				{
					// A failing include is replaced by an error message instead of aborting the
					// whole preview.
					strSSI.append("处理SSI文件").append(strFile).append("出错：").append(ee.getMessage());
				}
			}
			// Replaces the tag with the text built for it. The rest of the page keeps the form
			// stored in the page's file.
			content = MyUtil.replace(content, strTag, strSSI.toString());

			found = m.find();
		}
		retv = content;

		return retv;
	}

	/**
	 * 用于界面中的预览，通过模板生成显示在界面上的预览结果
	 * @return 预览结果
	 */
	public String GetPreview() throws Exception
	{
		// Runs the same template with the same context as Generate but writes nothing. It also
		// skips checkContentOK, so template errors show up in the preview text.
		StringBuffer Result = new StringBuffer();
		FileName = FileName.trim();
		Template = Template.trim();
		if (FileName.equals(""))
			return "";
		if (Template.equals(""))
			return "";
		HomePage objPage = new HomePage();
		objPage.Load(PageID);
		int SiteID=objPage.SiteID;
		String template = "/site" + SiteID + this.Template;

		TemplateSystem objTemplate =new TemplateSystem();
		objTemplate.CurrentSite=SiteID;
		objTemplate.CurrentSiteObject.Load(SiteID);
		objTemplate.CurrentPage.Load(PageID);
		objTemplate.CurrentPageColumn.ID=ID;
		objTemplate.CurrentPageColumn.Name=ColumnName;
		objTemplate.CurrentPageColumn.MaxLine=Lines;
		Result.append( objTemplate.Execute(template));
		return Result.toString();
	}
	public void AddACLEntry(String UserID) throws Exception
	{
		ACL objACL=new ACL();
		// An ID below zero means the column has no valid id yet, so no ACL entry is added.
		if (ID<0) 
			return ;
		objACL.AddEntry(this.ID,UserID);
	}
	public void DeleteACLEntry(String UserID) throws Exception
	{
		ACL objACL=new ACL();
		if (ID<0) 
			return ;
		objACL.DeleteEntry(this.ID,UserID);
	}
	public void ClearACLEntry() throws Exception
	{
		comDAL theDAL=new comDAL();
		// Unlike the two methods above, this runs even when ID is negative, deleting cms_acl rows
		// whose cresource matches it.
		strSql="DELETE FROM cms_acl WHERE cresource=" + this.ID;
		theDAL.execCommand(strSql);
		theDAL.close();
	}
}
