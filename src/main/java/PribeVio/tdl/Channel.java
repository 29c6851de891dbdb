/*
 * Answers page-template queries about one channel. Most list methods build a SQL string from ID,
 * run it through a fresh comDAL, load each returned id into a Content or Subject, and collect its
 * Fields() in a Vector. Count methods return a single number read the same way. The Ex variants
 * first call the cms_channel procedure, which leaves a channel id list in the session variable @a,
 * and then search every channel in that list. Sub-channel, ancestor and sub-column lookups are
 * cached in the CacheOperation singleton under keys built from the channel id.
 */
package PribeVio.tdl;

import PribeVio.cache.CacheOperation;
import PribeVio.channel.ChannelManager;
import PribeVio.channel.Content;
import PribeVio.db.comDAL;
import PribeVio.subject.Subject;
import PribeVio.tools.Config;

import java.sql.ResultSet;
import java.util.Vector;

/**
 * Template-side view of a channel. ID stays -1 until Init is called, and every query is built from
 * ID.
 */
public class Channel {
	/**
	 * Display name. SubChannels keeps only the last slash-separated segment of the manager's name,
	 * while Ancestors copies the NAME column as stored.
	 */
	public String Name;
	public String Alias;
	/**
	 * Slash-joined names leading down to this channel. It is filled by SubChannels, Ancestors or
	 * ChannelManager.GetPath, and is left null when the object is built directly.
	 */
	public String Path;
	/**
	 * Created in the constructor, so it is non-null on every instance built here.
	 */
	public comTOC TOC;
	/**
	 * Home page URL. A site-relative home page gets a "/site" plus SiteID prefix; any other value
	 * is copied as it is.
	 */
	public String CoverPage;
	/**
	 * Index path, always given the "/site" plus SiteID prefix by the builders in this class.
	 */
	public String ListPage;
	public int SiteID;
	/**
	 * Every query and cache key below is built from this value.
	 */
	public int ID = -1;
	
	public Channel() throws Exception
	{
		TOC = new comTOC();
	}
	
	/**
	 * Sets only ID. Name, Path and the page fields stay as the caller assigned them.
	 */
	public void Init(int columnid){
		ID = columnid;
	}
	
	
	/**
	 * Counts content rows in this channel alone whose status is 4 or 5. It returns 0 when DoSelect
	 * gives back null.
	 */
	public int ContentCount() throws Exception{
		String strSql;
		ResultSet rsTable;
		comDAL theDAL = new comDAL();
		int retV = 0;
		strSql = "SELECT count(id) as contentcount FROM cms_content WHERE columnid="+String.valueOf(ID)+" AND (status=4 or status=5)";
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			// The value is read without calling next(), so the result set is expected to arrive
			// already positioned on its single row.
			retV = ((Integer)rsTable.getInt("contentcount")).intValue();
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	/**
	 * Adds two procedure results, one for status 4 and one for status 5, each read from an rcont
	 * column. For example, 3 and 2 give 5. A null result from either call counts as 0.
	 */
	public int ContentCountEx() throws Exception{
		String strSql;
		comDAL theDAL = new comDAL();
		strSql = "call findStuCmsContent("+ String.valueOf(ID)+ ",4,8);";
		String strSql5 = "call findStuCmsContent("+ String.valueOf(ID)+ ",5,8);";
		int retV = 0;
		int retV4 = 0;
		int retV5 = 0;
		// Both result sets are opened on the same comDAL before either is closed.
		ResultSet rsTable4 = theDAL.DoSelect(strSql);
		ResultSet rsTable5 = theDAL.DoSelect(strSql5);
		if(rsTable4 != null){
			retV4 = ((Integer)rsTable4.getInt("rcont")).intValue();
			rsTable4.close();
		}
		if(rsTable5 != null){
			retV5 = ((Integer)rsTable5.getInt("rcont")).intValue();
			rsTable5.close();
		}
		retV = retV4+retV5;
		theDAL.close();
		return retV;
	}

	/**
	 * Returns at most x subjects of this channel, ordered by OrderNum descending. The ordered
	 * query sits inside derived table k, and the outer query applies "limit 0,x".
	 */
	public Vector TopSubject(int x) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		strSql = "SELECT id FROM (select id from Subject WHERE columnid="+String.valueOf(ID)+" AND (status=4 or status=5) ORDER BY OrderNum DESC) k limit 0,"+String.valueOf(x);
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Subject objContent;
			// The do-while reads the current row before advancing, so the first row is used
			// without a next() call. A row whose Load throws is dropped silently, so the Vector
			// can hold fewer than x entries.
			do{
				objContent = new Subject();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}

	/**
	 * The TopSubjectEx procedure picks and orders the rows; the loop only needs an id column from
	 * each one.
	 */
	public Vector TopSubjectEx(int x) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		strSql = "call TopSubjectEx("+ String.valueOf(ID)+ "," + String.valueOf(x)+ ",8)";
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Subject objContent;
			do{
				objContent = new Subject();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}

	/**
	 * Pinned items come first (puttop DESC), then items by USN descending. Only rows with
	 * putintopx='Y' and status 4 or 5 are included.
	 */
	public Vector Top(int x) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		strSql = "SELECT id FROM (select id from cms_content WHERE columnid="+String.valueOf(ID)+" AND putintopx='Y' AND (status=4 or status=5) ORDER BY puttop DESC,USN DESC) k limit 0,"+String.valueOf(x);
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Content objContent;
			do{
				objContent = new Content();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}
	
	/**
	 * Counts the rows Query would page through, using the same escaping, order keyword and flag
	 * scope. A change made here must also be made in Query, or the count and the pages will
	 * disagree.
	 */
	public int QueryCount(String querystr,String OrderField,int page,int pagesize,int flag) throws Exception{
		String strSql;
		ResultSet rsTable;
		int retV = 0;
		comDAL theDAL = new comDAL();
		String ids="";

		// A null or empty querystr becomes "", and the title filter is then skipped.
		if(querystr!=null && !querystr.equals("")){
			// Backslashes are doubled first. None of the later replacements add a backslash, so
			// none is doubled twice.
			querystr = replace(querystr, "\\", "\\\\");
			querystr = replace(querystr, "<", "&lt;");
			querystr = replace(querystr, ">", "&gt;");
			querystr = replace(querystr, "script", "&#115;cript");
			querystr = replace(querystr, "SCRIPT", "&#083;CRIPT");
			querystr = replace(querystr, "Script", "&#083;cript");
			// Matching in replace is case-sensitive, so each spelling of a word needs its own
			// line. Each keyword has one letter swapped for an HTML numeric character reference,
			// so the word no longer appears as written.
			querystr = replace(querystr, "script", "&#083;cript");
			querystr = replace(querystr, "object", "&#111;bject");
			querystr = replace(querystr, "OBJECT", "&#079;BJECT");
			querystr = replace(querystr, "Object", "&#079;bject");
			querystr = replace(querystr, "object", "&#079;bject");
			querystr = replace(querystr, "applet", "&#097;pplet");
			querystr = replace(querystr, "APPLET", "&#065;PPLET");
			querystr = replace(querystr, "Applet", "&#065;pplet");
			querystr = replace(querystr, "applet", "&#065;pplet");
			querystr = replace(querystr, "[", "&#091;");
			querystr = replace(querystr, "]", "&#093;");
			querystr = replace(querystr, "=", "&#061;");
			// Each single quote is doubled, which is the SQL way to write a quote inside the
			// '%...%' literal built below.
			querystr = replace(querystr, "'", "''");
			querystr = replace(querystr, "select", "sel&#101;ct");
			// "execute" is handled before "exec", so the longer word gets its own form. The text
			// it produces no longer contains "exec", so the next line leaves it alone.
			querystr = replace(querystr, "execute", "&#101xecute");
			querystr = replace(querystr, "exec", "&#101xec");
			querystr = replace(querystr, "join", "jo&#105;n");
			querystr = replace(querystr, "union", "un&#105;on");
			querystr = replace(querystr, "where", "wh&#101;re");
			querystr = replace(querystr, "insert", "ins&#101;rt");
			querystr = replace(querystr, "delete", "del&#101;te");
			querystr = replace(querystr, "update", "up&#100;ate");
			querystr = replace(querystr, "like", "lik&#101;");
			querystr = replace(querystr, "drop", "dro&#112;");
			querystr = replace(querystr, "create", "cr&#101;ate");
			querystr = replace(querystr, "rename", "ren&#097;me");
			querystr = replace(querystr, "count", "co&#117;nt");
			querystr = replace(querystr, "chr", "c&#104;r");
			// Matches are substrings, so these words are also altered inside longer words. The
			// title is then searched with the altered text.
			querystr = replace(querystr, "mid", "m&#105;d");
			querystr = replace(querystr, "truncate", "trunc&#097;te");
			// "nchar" comes before "char" for the same reason "execute" comes before "exec".
			querystr = replace(querystr, "nchar", "nch&#097;r");
			querystr = replace(querystr, "char", "ch&#097;r");
			querystr = replace(querystr, "alter", "alt&#101;r");
			querystr = replace(querystr, "cast", "ca&#115;t");
			querystr = replace(querystr, "exists", "e&#120;ists");
		}	else
			querystr = "";

		// Each order starts with pinned items (puttop DESC). The keyword match ignores case, so
		// "clicksdesc" gives "puttop DESC,clicks desc,usn desc". Any other value falls back to usn
		// desc. OrderField must not be null, because equalsIgnoreCase is called on it.
		String tmpSql = "";
		if(OrderField.equalsIgnoreCase("SUBMITDATE"))
			tmpSql += " ORDER BY puttop DESC,submitdate";
		else if(OrderField.equalsIgnoreCase("SUBMITDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,submitdate desc";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATE"))
			tmpSql += " ORDER BY puttop DESC,publishdate";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,publishdate desc";
		else if(OrderField.equalsIgnoreCase("AUTHOR"))
			tmpSql += " ORDER BY puttop DESC,author";
		else if(OrderField.equalsIgnoreCase("PSN"))
			tmpSql += " ORDER BY puttop DESC,psn,usn desc";
		else if(OrderField.equalsIgnoreCase("PSNDESC"))
			tmpSql += " ORDER BY puttop DESC,psn desc,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKS"))
			tmpSql += " ORDER BY puttop DESC,clicks,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKSDESC"))
			tmpSql += " ORDER BY puttop DESC,clicks desc,usn desc";
		else
			tmpSql += " ORDER BY puttop DESC,usn desc";

		// Clamps page so that Query's offset (page-1)*pagesize is never negative.
		if(page<1) page = 1;
		// Chooses the column scope. 0 is any column except -1, 1 is every channel on this
		// channel's site, 2 is this channel only, and 3 is this channel plus its sub-columns. For
		// flag 3 with ID 7 and FindSubColumns returning ",12,15", the result is "columnid
		// in(7,12,15)".
		switch(flag){
			case 0:  ids = " columnid<>-1"; break;
			case 1:  ids = " columnid in("+FindSiteColumns()+")"; break;
			case 2:  ids = " columnid="+String.valueOf(ID); break;
			case 3:  ids = " columnid in("+String.valueOf(ID) + FindSubColumns(ID)+")"; break;
			default: break;
		}
		// The escaped text is wrapped in % wildcards, so it matches anywhere in the title.
		if(!querystr.equals("")) ids += " AND title like '%"+querystr+"%'";
		// A count query returns one row, so the appended ORDER BY has no effect on the number
		// read.
		strSql = "select count(id) as rcont from cms_content WHERE "+ids+" AND putintopx='Y' AND status IN (4,5) "+tmpSql;
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			retV = ((Integer)rsTable.getInt("rcont")).intValue();
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}	
	
	/**
	 * Returns one page of content Fields() under the same filters as QueryCount.
	 */
	public Vector Query(String querystr,String OrderField,int page,int pagesize,int flag) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		String ids ="";

		if(querystr!=null && !querystr.equals("")){
			querystr = replace(querystr, "\\", "\\\\");
			querystr = replace(querystr, "<", "&lt;");
			querystr = replace(querystr, ">", "&gt;");
			querystr = replace(querystr, "script", "&#115;cript");
			querystr = replace(querystr, "SCRIPT", "&#083;CRIPT");
			querystr = replace(querystr, "Script", "&#083;cript");
			querystr = replace(querystr, "script", "&#083;cript");
			querystr = replace(querystr, "object", "&#111;bject");
			querystr = replace(querystr, "OBJECT", "&#079;BJECT");
			querystr = replace(querystr, "Object", "&#079;bject");
			querystr = replace(querystr, "object", "&#079;bject");
			querystr = replace(querystr, "applet", "&#097;pplet");
			querystr = replace(querystr, "APPLET", "&#065;PPLET");
			querystr = replace(querystr, "Applet", "&#065;pplet");
			querystr = replace(querystr, "applet", "&#065;pplet");
			querystr = replace(querystr, "[", "&#091;");
			querystr = replace(querystr, "]", "&#093;");
			querystr = replace(querystr, "=", "&#061;");
			querystr = replace(querystr, "'", "''");
			querystr = replace(querystr, "select", "sel&#101;ct");
			querystr = replace(querystr, "execute", "&#101xecute");
			querystr = replace(querystr, "exec", "&#101xec");
			querystr = replace(querystr, "join", "jo&#105;n");
			querystr = replace(querystr, "union", "un&#105;on");
			querystr = replace(querystr, "where", "wh&#101;re");
			querystr = replace(querystr, "insert", "ins&#101;rt");
			querystr = replace(querystr, "delete", "del&#101;te");
			querystr = replace(querystr, "update", "up&#100;ate");
			querystr = replace(querystr, "like", "lik&#101;");
			querystr = replace(querystr, "drop", "dro&#112;");
			querystr = replace(querystr, "create", "cr&#101;ate");
			querystr = replace(querystr, "rename", "ren&#097;me");
			querystr = replace(querystr, "count", "co&#117;nt");
			querystr = replace(querystr, "chr", "c&#104;r");
			querystr = replace(querystr, "mid", "m&#105;d");
			querystr = replace(querystr, "truncate", "trunc&#097;te");
			querystr = replace(querystr, "nchar", "nch&#097;r");
			querystr = replace(querystr, "char", "ch&#097;r");
			querystr = replace(querystr, "alter", "alt&#101;r");
			querystr = replace(querystr, "cast", "ca&#115;t");
			querystr = replace(querystr, "exists", "e&#120;ists");
		}	else
			querystr = "";

		String tmpSql = "";
		if(OrderField.equalsIgnoreCase("SUBMITDATE"))
			tmpSql += " ORDER BY puttop DESC,submitdate";
		else if(OrderField.equalsIgnoreCase("SUBMITDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,submitdate desc";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATE"))
			tmpSql += " ORDER BY puttop DESC,publishdate";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,publishdate desc";
		else if(OrderField.equalsIgnoreCase("AUTHOR"))
			tmpSql += " ORDER BY puttop DESC,author";
		else if(OrderField.equalsIgnoreCase("PSN"))
			tmpSql += " ORDER BY puttop DESC,psn,usn desc";
		else if(OrderField.equalsIgnoreCase("PSNDESC"))
			tmpSql += " ORDER BY puttop DESC,psn desc,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKS"))
			tmpSql += " ORDER BY puttop DESC,clicks,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKSDESC"))
			tmpSql += " ORDER BY puttop DESC,clicks desc,usn desc";
		else
			tmpSql += " ORDER BY puttop DESC,usn desc";

		// For example, page 3 with pagesize 10 gives offset 20, so the query ends with "limit
		// 20,10". A page of 0 is clamped to 1, which gives offset 0.
		if(page<1) page = 1;
		switch(flag){
			case 0:  ids = " columnid<>-1"; break;
			case 1:  ids = " columnid in("+FindSiteColumns()+")"; break;
			case 2:  ids = " columnid="+String.valueOf(ID); break;
			case 3:  ids = " columnid in("+String.valueOf(ID) + FindSubColumns(ID)+")"; break;
			default: break;
		}
		if(!querystr.equals("")) ids += " AND title like '%"+querystr+"%'";
		// limit takes an offset and a row count
		strSql = "select id from cms_content WHERE "+ids+" AND putintopx='Y' AND status IN (4,5) "+tmpSql+" limit "+String.valueOf((page-1)*pagesize)+","+String.valueOf(pagesize);
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Content objContent;
			do{
				objContent = new Content();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}

	/**
	 * Orders this channel's content by a custom property whose name in channelschema matches
	 * OrderField, ignoring case. It returns null instead of an empty Vector when no property
	 * matches, when the property type fails isColumnPrefix, or when the final select gives back
	 * null.
	 */
	public Vector Top(int x,String OrderField,int flag) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector vc = null;
		// Any nonzero flag becomes 1, which means descending on the property value.
		if(flag!=0) flag = 1;
		comDAL theDAL = new comDAL();
		String propertyName = OrderField.toUpperCase();
		
		strSql = "select propertyid,propertytype,propertyname from channelschema where channelid="+ String.valueOf(ID);
		
		rsTable = theDAL.DoSelect(strSql);
		int pid = 0;
		String ptype = "";
		if(rsTable != null){
			do{
				// The first row whose name matches wins, and the loop breaks there.
				if(propertyName.equalsIgnoreCase(Config.DealNull(rsTable.getString("propertyname")))){
					pid = ((Integer)rsTable.getInt("propertyid")).intValue();
					ptype = (String)rsTable.getString("propertytype");
					break;
				}
			}while(rsTable.next());
			rsTable.close();
		}	
		// ptype is pasted into a column name ending in _VALUE, so it is used only when it is
		// non-empty and made solely of letters, digits and underscores.
		if(pid>0&&(!ptype.equals(""))&&isColumnPrefix(ptype))
		{
			// A correlated subquery fetches each item's property value. Items with no value get '
			// ' through IFNULL, so they sort together. For example, a type "X" reads column
			// X_VALUE.
			strSql = "select cms_content.*,IFNULL((select "+ptype+"_VALUE from contentproperty where propertyid="+pid+" and contentid=cms_content.id),' ') as customfield from cms_content where columnid="+String.valueOf(ID)+" AND putintopx='Y' and (status=4 or status=5) order by puttop DESC,customfield ";
			if(flag==1) strSql += "desc";
			strSql += ",usn desc";
			// The ordered select is wrapped as derived table k so that the limit applies after the
			// full ordering.
			strSql = "select id from ("+strSql+") k limit 0,"+String.valueOf(x);
			rsTable = theDAL.DoSelect(strSql);
			if(rsTable != null){
				vc=new Vector();
				Content objContent=null;
				do{
					objContent = new Content();
					try
					{
						objContent.Load(rsTable.getInt("id"));
						vc.addElement(objContent.Fields());
					}
					catch(Exception ee)
					{
						// A row that fails to load is printed and then skipped, so the result can
						// hold fewer than x items.
						System.out.print(ee.getMessage());
					}
				}while(rsTable.next());
				rsTable.close();
			}
		}
		theDAL.close();
		return vc;
	}
	
	/**
	 * Works like Top(x) but with an order keyword. Unlike QueryCount, it also accepts "Title",
	 * which orders pinned items first and then by title.
	 */
	public Vector Top(int x, String OrderField) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		String tmpSql = "";
		if(OrderField.equalsIgnoreCase("SUBMITDATE"))
			tmpSql += " ORDER BY puttop DESC,submitdate";
		else if(OrderField.equalsIgnoreCase("SUBMITDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,submitdate desc";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATE"))
			tmpSql += " ORDER BY puttop DESC,publishdate";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,publishdate desc";
		else if(OrderField.equalsIgnoreCase("AUTHOR"))
			tmpSql += " ORDER BY puttop DESC,author";
		else if(OrderField.equalsIgnoreCase("PSN"))
			tmpSql += " ORDER BY puttop DESC,psn,usn desc";
		else if(OrderField.equalsIgnoreCase("PSNDESC"))
			tmpSql += " ORDER BY puttop DESC,psn desc,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKS"))
			tmpSql += " ORDER BY puttop DESC,clicks,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKSDESC"))
			tmpSql += " ORDER BY puttop DESC,clicks desc,usn desc";
		else if(OrderField.equalsIgnoreCase("Title"))
			tmpSql +=" ORDER BY puttop Desc,title";
		else
			tmpSql += " ORDER BY puttop DESC,usn desc";

		strSql = "SELECT id FROM (select id from cms_content WHERE columnid="+String.valueOf(ID)+" AND putintopx='Y' AND (status=4 or status=5) "+tmpSql+") g limit 0,"+String.valueOf(x);
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Content objContent;
			do{
				objContent = new Content();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}

	/**
	 * The findTopExContent procedure chooses and orders the rows; this method only loads each
	 * returned id.
	 */
	public Vector TopEx(int x) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		
		strSql = "call findTopExContent("+ String.valueOf(ID)+ ","+String.valueOf(x)+",7)";
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Content objContent;
			do{
				objContent = new Content();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}


	/**
	 * Works like Top(x, OrderField, flag) but searches every channel in the list that cms_channel
	 * produces for this ID. It returns null under the same conditions.
	 */
	public Vector TopEx(int x,String OrderField,int flag) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector vc = null;
		if(flag!=0) flag = 1;
		comDAL theDAL = new comDAL();
		String propertyName = OrderField.toUpperCase();
		String channel="";
		// the procedure leaves the channel id list in @a
		theDAL.execCommand("call cms_channel ("+ String.valueOf(ID) +",8,@a);");
		// @a is read back through the same comDAL right after the call, because a MySQL user
		// variable is visible only in the session that set it. If every read fails, channel stays
		// "".
		String StrSql2 = "select @a zz";
		ResultSet rsTable2 = theDAL.DoSelect(StrSql2);
		if(rsTable2 != null)
		{
			do
			{
				try
				{
					// If there are several rows, the last readable one wins.
					channel = (String)rsTable2.getString("zz");
				}
				catch(Exception e)
				{
				}
			}while(rsTable2.next());
			rsTable2.close();
		}
		
		strSql = "select propertyid,propertytype,propertyname from channelschema where channelid="+ String.valueOf(ID);
		rsTable = theDAL.DoSelect(strSql);
		int pid = 0;
		String ptype = "";
		if(rsTable != null){
			do{
				if(propertyName.equalsIgnoreCase(Config.DealNull(rsTable.getString("propertyname")))){
					pid = ((Integer)rsTable.getInt("propertyid")).intValue();
					ptype = (String)rsTable.getString("propertytype");
					break;
				}
			}while(rsTable.next());
			rsTable.close();
		}	
		// The pid found here belongs to this channel's schema. The query below uses its name to
		// find the matching property in each item's own channel.
		if(pid>0&&(!ptype.equals(""))&&isColumnPrefix(ptype))
		{
			// For each content row, the subquery finds the property in that row's own column
			// schema with the same type and the same name as pid. This lets items from
			// sub-channels sort by their own copy of the property. channel is pasted directly
			// after IN, so the procedure output must already include its parentheses.
			strSql = "select cms_content.*,IFNULL((select "+ptype+"_VALUE from contentproperty where propertyid=(select propertyid from channelschema where channelid=cms_content.columnid and propertytype='"+ptype+"' and propertyname=(select propertyname from channelschema where propertyid="+pid+"))"+ 
				" and contentid=cms_content.id),' ') as customfield from cms_content where columnid in "+channel+""+ 
				" AND putintopx='Y' and (status=4 or status=5) order by puttop DESC,customfield ";
			if(flag==1) strSql += "desc";
			strSql += ",usn desc";
			strSql = "select id from ("+strSql+") k limit 0,"+String.valueOf(x);
			rsTable = theDAL.DoSelect(strSql);
			if(rsTable != null){
				vc=new Vector();
				Content objContent=null;
				do{
					objContent = new Content();
					try
					{
						objContent.Load(rsTable.getInt("id"));
						vc.addElement(objContent.Fields());
					}
					catch(Exception ee)
					{
						System.out.print(ee.getMessage());
					}
				}while(rsTable.next());
				rsTable.close();
			}
		}
		theDAL.close();
		return vc;
	}
	
	/**
	 * Takes the first x items across the cms_channel list, using the same order keywords as Top(x,
	 * OrderField).
	 */
	public Vector TopEx(int x, String OrderField) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		String tmpSql = "";
		if(OrderField.equalsIgnoreCase("SUBMITDATE"))
			tmpSql += " ORDER BY puttop DESC,submitdate";
		else if(OrderField.equalsIgnoreCase("SUBMITDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,submitdate desc";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATE"))
			tmpSql += " ORDER BY puttop DESC,publishdate";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,publishdate desc";
		else if(OrderField.equalsIgnoreCase("AUTHOR"))
			tmpSql += " ORDER BY puttop DESC,author";
		else if(OrderField.equalsIgnoreCase("PSN"))
			tmpSql += " ORDER BY puttop DESC,psn,usn desc";
		else if(OrderField.equalsIgnoreCase("PSNDESC"))
			tmpSql += " ORDER BY puttop DESC,psn desc,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKS"))
			tmpSql += " ORDER BY puttop DESC,clicks,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKSDESC"))
			tmpSql += " ORDER BY puttop DESC,clicks desc,usn desc";
		else if(OrderField.equalsIgnoreCase("Title"))
			tmpSql +=" ORDER BY puttop Desc,title";
		else
			tmpSql += " ORDER BY puttop DESC,usn desc";

		String channel = "";
		theDAL.execCommand("call cms_channel ("+ String.valueOf(ID) +",8,@a);");
		String StrSql2 = "select @a zz";
		ResultSet rsTable2 = theDAL.DoSelect(StrSql2);
		if(rsTable2 != null)
		{
			do
			{
				try
				{
					channel = (String)rsTable2.getString("zz");
				}
				catch(Exception e)
				{
				}
			}while(rsTable2.next());
			rsTable2.close();
		}

		// The exists clause keeps content whose COLUMNID is one of the listed cms_channel ids.
		strSql = "select id from (select id from cms_content c where exists(select id from (select id from cms_channel t where t.id in "+channel+") m where c.COLUMNID=id) and putintopx='Y' AND (status=4 or status=5) "+tmpSql+") k limit 0,"+String.valueOf(x);
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Content objContent;
			do{
				objContent = new Content();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}

	/**
	 * Lists image items (isimagenews='Y') of this channel. Unlike Top, it does not require
	 * putintopx='Y'.
	 */
	public Vector ImageNews(int x) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		strSql = "SELECT id FROM (select id from cms_content WHERE columnid="+String.valueOf(ID)+" AND isimagenews='Y' AND (status=4 or status=5) ORDER BY puttop DESC,USN DESC) k limit 0,"+String.valueOf(x);
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Content objContent;
			do{
				objContent = new Content();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}

	/**
	 * The same image-item filter as ImageNews(x), with an order keyword that accepts the same
	 * values as Top(x, OrderField).
	 */
	public Vector ImageNews(int x, String OrderField) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		String tmpSql = "";
		if(OrderField.equalsIgnoreCase("SUBMITDATE"))
			tmpSql += " ORDER BY puttop DESC,submitdate";
		else if(OrderField.equalsIgnoreCase("SUBMITDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,submitdate desc";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATE"))
			tmpSql += " ORDER BY puttop DESC,publishdate";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,publishdate desc";
		else if(OrderField.equalsIgnoreCase("AUTHOR"))
			tmpSql += " ORDER BY puttop DESC,author";
		else if(OrderField.equalsIgnoreCase("PSN"))
			tmpSql += " ORDER BY puttop DESC,psn,usn desc";
		else if(OrderField.equalsIgnoreCase("PSNDESC"))
			tmpSql += " ORDER BY puttop DESC,psn desc,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKS"))
			tmpSql += " ORDER BY puttop DESC,clicks,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKSDESC"))
			tmpSql += " ORDER BY puttop DESC,clicks desc,usn desc";
		else if(OrderField.equalsIgnoreCase("Title"))
			tmpSql +=" ORDER BY puttop Desc,title";
		else
			tmpSql += " ORDER BY puttop DESC,usn desc";

		strSql = "SELECT id FROM (select id from cms_content WHERE columnid="+String.valueOf(ID)+" AND isimagenews='Y' AND (status=4 or status=5) "+tmpSql+") k limit 0,"+String.valueOf(x);
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Content objContent;
			do{
				objContent = new Content();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}

	/**
	 * Lists image items across the cms_channel list, ordered pinned first and then by PublishDate
	 * descending. The result is limited to x.
	 */
	public Vector ImageNewsEx(int x) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		String channel="";
		theDAL.execCommand("call cms_channel (" + String.valueOf(ID) + ",8,@a);");
		String StrSql2 = "select @a zz";
		ResultSet rsTable2 = theDAL.DoSelect(StrSql2);
		if(rsTable2 != null)
		{
			do
			{
				try
				{
					channel = (String)rsTable2.getString("zz");
				}
				catch(Exception e)
				{
				}
			}while(rsTable2.next());
			rsTable2.close();
		}
	
		strSql = "select id from(select id from cms_content c where exists(select id from (select id from cms_channel t where t.id in "+channel+") m where c.columnid=m.id) and isimagenews='Y' AND (status=4 or status=5) ORDER BY puttop DESC,PublishDate DESC)k limit 0,"+String.valueOf(x);
		
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Content objContent;
			do{
				objContent = new Content();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}
	
	/**
	 * The multi-channel image list with a chosen order keyword, limited to x.
	 */
	public Vector ImageNewsEx(int x, String OrderField) throws Exception{
		String strSql;
		ResultSet rsTable;
		Vector mcolDocuments = new Vector();
		comDAL theDAL = new comDAL();
		String tmpSql = "";
		if(OrderField.equalsIgnoreCase("SUBMITDATE"))
			tmpSql += " ORDER BY puttop DESC,submitdate";
		else if(OrderField.equalsIgnoreCase("SUBMITDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,submitdate desc";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATE"))
			tmpSql += " ORDER BY puttop DESC,publishdate";
		else if(OrderField.equalsIgnoreCase("PUBLISHDATEDESC"))
			tmpSql += " ORDER BY puttop DESC,publishdate desc";
		else if(OrderField.equalsIgnoreCase("AUTHOR"))
			tmpSql += " ORDER BY puttop DESC,author";
		else if(OrderField.equalsIgnoreCase("PSN"))
			tmpSql += " ORDER BY puttop DESC,psn,usn desc";
		else if(OrderField.equalsIgnoreCase("PSNDESC"))
			tmpSql += " ORDER BY puttop DESC,psn desc,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKS"))
			tmpSql += " ORDER BY puttop DESC,clicks,usn desc";
		else if(OrderField.equalsIgnoreCase("CLICKSDESC"))
			tmpSql += " ORDER BY puttop DESC,clicks desc,usn desc";
		else if(OrderField.equalsIgnoreCase("Title"))
			tmpSql +=" ORDER BY puttop Desc,title";
		else
			tmpSql += " ORDER BY puttop DESC,usn desc";
	

		String channel = "";
		theDAL.execCommand("call cms_channel ("+ String.valueOf(ID) +",8,@a);");
		String StrSql2 = "select @a zz";
		ResultSet rsTable2 = theDAL.DoSelect(StrSql2);
		if(rsTable2 != null)
		{
			do
			{
				try
				{
					channel = (String)rsTable2.getString("zz");
				}
				catch(Exception e)
				{
				}
			}while(rsTable2.next());
			rsTable2.close();
		}

		strSql = "select id from (select id from cms_content c where exists(select id from (select id from cms_channel t  where t.id in "+channel+") m where c.COLUMNID=id) and isimagenews='Y' AND (status=4 or status=5) "+tmpSql+") k limit 0,"+String.valueOf(x);
		rsTable = theDAL.DoSelect(strSql);
		if(rsTable != null){
			Content objContent;
			do{
				objContent = new Content();
				try{
					objContent.Load(rsTable.getInt("id"));
					mcolDocuments.addElement(objContent.Fields());
				}catch(Exception e){
				}
			}while(rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return mcolDocuments;
	}

	/**
	 * Returns a comma-led id list of the channels under pID, such as ",12,15", so the caller can
	 * append it directly after its own id. The result is cached per pID.
	 */
	private String FindSubColumns(int pID) throws Exception{
		String strSql;
		String retV = null;
		CacheOperation objcache = CacheOperation.getInstance();
		retV = (String)objcache.getCacheData("SUBCOLUMNS"+String.valueOf(pID),0L,0);

		if(retV == null){
			retV="";
			comDAL theDAL2 = new comDAL();
			String channel = "";
			// The procedure is called with ID. Both callers in this class pass ID as pID, so the
			// cache key and the list agree.
			theDAL2.execCommand("call cms_channel ("+ String.valueOf(ID) +",8,@a);");
			String StrSql2 = "select @a zz";
			ResultSet rsTable2 = theDAL2.DoSelect(StrSql2);
			if(rsTable2 != null)
			{
				do
				{
					try
					{
						channel = (String)rsTable2.getString("zz");
					}
					catch(Exception e)
					{
					}
				}while(rsTable2.next());
				rsTable2.close();
			}
			
			try{
				// pID is excluded because the caller already writes it before this list.
				strSql = "select id from cms_channel t where t.ID<>"+String.valueOf(pID)+"  and t.ID in "+channel;
				ResultSet rsTable = theDAL2.DoSelect(strSql);
				if(rsTable != null){
					do{
                        // Every id is prefixed with a comma, so an empty result stays "".
                        retV += ","+rsTable.getString("id");
                     }while(rsTable.next());
					rsTable.close();
				}
			}catch(Exception e){
			}finally{
				theDAL2.close();
				theDAL2 = null;
			}
			// The result is cached even when it is empty or cut short by a swallowed error, so
			// later calls reuse it without querying the database.
			objcache.addCacheData("SUBCOLUMNS"+String.valueOf(pID),retV);
		}
		return retV;
	}
	
	/**
	 * Returns the ids of all channels on the same site as this one, joined by commas, such as
	 * "3,4,9". It returns "" when none are found. The result is not cached.
	 */
	private String FindSiteColumns() throws Exception{
		comDAL theDAL = new comDAL();
		String retV="";
		ResultSet rsID = theDAL.DoSelect("select id from cms_channel where siteid=(select siteid from cms_channel where id="+String.valueOf(ID)+")");
		if(rsID != null){
			do{
				// A comma goes before every id except the first.
				if(!retV.equals("")) retV +=",";
				retV += String.valueOf(rsID.getInt("id"));
			}while(rsID.next());
			rsID.close();
		}
		theDAL.close();
		return retV;
	}

	/**
	 * Asks for the default sub-channel set, not the "ALL" set.
	 */
	public Vector SubChannels() throws Exception{
		return SubChannels("");
	}
	

	/**
	 * The result is cached per channel ID, with a separate entry when s is "ALL". s
	 * equal to "ALL" asks ChannelManager for the wider sub-channel set.
	 */
	public Vector SubChannels(String s) throws Exception{
		Vector mcolDocuments = null;
		CacheOperation objcache = CacheOperation.getInstance();
		// For ID 7 the cache key is "SUBCHANNELS7", or "SUBCHANNELS7ALL" when s is "ALL". s must
		// not be null.
		mcolDocuments = (Vector)objcache.getCacheData("SUBCHANNELS"+String.valueOf(ID)+(s.equals("ALL")?"ALL":""),0L,0);
		if(mcolDocuments==null){
			mcolDocuments = new Vector();
			ChannelManager objProject = new ChannelManager();
			PribeVio.channel.Channel objColumn = new PribeVio.channel.Channel();
			Channel tmpColumn;
			objColumn.Load(ID);
			Vector pSubColumns ;
			if(s.equals("ALL"))
			{
				pSubColumns = objProject.SubChannels(ID,s);
			}
			else
			{
				pSubColumns = objProject.SubChannels(ID);
			}
			// Turns each manager channel into a template Channel whose URL fields are built the
			// same way parentChannel builds them.
			for(int i=0;i<pSubColumns.size();i++){
				objColumn = (PribeVio.channel.Channel)pSubColumns.get(i);
				tmpColumn = new Channel();
				// For example, "news/sports" becomes "sports".
				tmpColumn.Name = GetChannelName(objColumn.Name);
				tmpColumn.Alias = objColumn.Alias;
				// The child path joins this channel's Path with the manager's name. For example,
				// Path "/news" and name "sports" give "/news/sports".
				tmpColumn.Path = Path+"/"+objColumn.Name;
				// A home page starting with "/" gets the site prefix. For example, SiteID 3 and
				// "/a/index.html" give "/site3/a/index.html".
				if(objColumn.HomePage.startsWith("/"))
					tmpColumn.CoverPage = "/site"+objColumn.SiteID+objColumn.HomePage;
				else
					tmpColumn.CoverPage = objColumn.HomePage;
				tmpColumn.ListPage = "/site"+objColumn.SiteID+objColumn.IndexPath;
				tmpColumn.SiteID = objColumn.SiteID;
				// Gives the child its own ID, so its queries and cache keys point at it.
				tmpColumn.Init(objColumn.ID);
				mcolDocuments.addElement(tmpColumn);
			}
			objcache.addCacheData("SUBCHANNELS"+String.valueOf(ID)+(s.equals("ALL")?"ALL":""),mcolDocuments);
			return mcolDocuments;
		}else return mcolDocuments;			
	}


	/**
	 * Builds a template Channel for the parent that ChannelManager reports. Its Path comes from
	 * GetPath, and its page fields follow the same prefix rule as SubChannels.
	 */
	public Channel parentChannel() throws Exception
	{

		ChannelManager objChannelManager = new ChannelManager();
		PribeVio.channel.Channel objColumn = objChannelManager.parentChannel(ID);
		int colid = objColumn.ID;
		Channel tCol = new Channel();
		tCol.Init(colid);
		tCol.Name = objColumn.Name;
		tCol.Path = objChannelManager.GetPath(objColumn.ID);
		tCol.Alias = objColumn.Alias;
		if(objColumn.HomePage.startsWith("/"))
			tCol.CoverPage = "/site"+objColumn.SiteID+objColumn.HomePage;
		else
			tCol.CoverPage = objColumn.HomePage;
		tCol.ListPage = "/site"+objColumn.SiteID+objColumn.IndexPath;
			tCol.SiteID = objColumn.SiteID;
			return tCol;
	}

	/**
	 * Loads this channel first to learn its SiteID, then loads that site.
	 */
	public TDLSite GetSite() throws Exception{
		TDLSite objSite = new TDLSite();
		PribeVio.channel.Channel objColumn = new PribeVio.channel.Channel();
		objColumn.Load(ID);
		objSite.Load(objColumn.SiteID);
		return objSite;
	}

	/**
	 * Returns this channel's ancestors from the top down to its direct parent; the channel itself
	 * is not included. The list is cached per ID.
	 */
	public Vector Ancestors() throws Exception
	{
		ResultSet rsTable;
		Vector tmpCol = new Vector();
		CacheOperation objcache = CacheOperation.getInstance();
		tmpCol = (Vector)objcache.getCacheData("ANCESTORS"+String.valueOf(ID),0L,0);
		if(tmpCol==null){
			tmpCol = new Vector();
			comDAL theDAL = new comDAL();

			Vector va = new Vector();
			int curParent = 0;
			String tmpPath = "";
			try
			{
				rsTable = theDAL.DoSelect("SELECT PARENT from CMS_CHANNEL where ID="+String.valueOf(ID));
				if(rsTable == null){
					// If this channel's own row is not found, null is returned and nothing is
					// cached.
					return null;
				}else{
					curParent = (int)rsTable.getInt("PARENT");
					if(rsTable != null) rsTable.close();
					rsTable = theDAL.DoSelect("SELECT * FROM CMS_CHANNEL WHERE ID="+String.valueOf(curParent));
					if(rsTable != null) {
						Channel tColumn;
						// walk up the parent chain until no row is found
						do{
							// Each found row becomes a Channel. Here CoverPage always gets the
							// site prefix, even when HOMEPAGE does not start with "/".
							tColumn = new Channel();
							tColumn.Init(rsTable.getInt("ID"));
							tColumn.Name = Config.DealNull(rsTable.getString("NAME"));
							tColumn.Alias = Config.DealNull(rsTable.getString("ALIAS"));
							tColumn.SiteID = (int)rsTable.getInt("SITEID");
							tColumn.CoverPage = "/site"+rsTable.getString("SITEID")+Config.DealNull(rsTable.getString("HOMEPAGE"));
							tColumn.ListPage = "/site"+rsTable.getString("SITEID")+Config.DealNull(rsTable.getString("INDEXPATH"));
							va.addElement(tColumn);
							curParent = (int)rsTable.getInt("PARENT");
							if(rsTable != null) rsTable.close();
							rsTable = theDAL.DoSelect("SELECT * FROM cms_channel WHERE id="+String.valueOf(curParent));
						}while(rsTable != null);
						if(rsTable != null) rsTable.close();
					}

					// va runs from the parent upward, so reading it backwards builds the paths
					// from the top. For a parent B under root A, va is [B, A], which gives A "/A"
					// and then B "/A/B".
					for(int i=va.size()-1;i>=0;i--){
						Channel tColumn = (Channel)va.get(i);
						tmpPath += "/"+tColumn.Name;
						tColumn.Path = tmpPath;
						tmpCol.addElement(tColumn);
					}
				}
			}
			catch(Exception e)
			{
			}
			finally
			{
				theDAL.close();
			}
			// Anything collected before a swallowed exception is still cached, and an empty list
			// is cached too.
			objcache.addCacheData("ANCESTORS"+String.valueOf(ID),tmpCol);
		}
		return tmpCol;
	}

	/**
	 * Returns true when every character is a letter, a digit or an underscore, and true for an
	 * empty string. Character.isLetterOrDigit also accepts non-ASCII letters.
	 */
	private boolean isColumnPrefix(String s){
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(!(Character.isLetterOrDigit(c) || c=='_')) return false;
		}
		return true;
	}

	/**
	 * Returns the text after the last "/", or the whole name when it has none. For example,
	 * "a/b/c" gives "c".
	 */
	private String GetChannelName(String fullname){
		if(fullname.equals("")) return "";
		int pos = fullname.lastIndexOf("/");
		return fullname.substring(pos+1);
	}
	
	/**
	 * Replaces every occurrence, scanning only the text after each replacement, so the new text is
	 * never matched again; for example replace("a<b<c", "<", "&lt;") gives "a&lt;b&lt;c". An empty
	 * strFrom returns the source unchanged, because indexOf("") is always 0 and the loop would
	 * never end.
	 */
	private String replace(String strSource, String strFrom, String strTo){
        if ((strFrom == null) || (strFrom.equals("")))
            return strSource; 
        String strDest = ""; 
        int intFromLen = strFrom.length(); 
        int intPos; 
        while ((intPos = strSource.indexOf(strFrom)) != -1) 
        { 
            strDest = strDest + strSource.substring(0, intPos); 
            strDest = strDest + strTo; 
            strSource = strSource.substring(intPos + intFromLen); 
        } 
        // Adds whatever follows the last match, or the whole source when nothing matched.
        strDest = strDest + strSource; 
        return strDest; 
    }
}
