/*
 * Collects static helpers for a content system. When the class is first used, it loads settings
 * from the CMSCONFIG resource bundle into public static fields. It also formats dates and values
 * as SQL literal text, maps site-relative paths to local files, and runs small lookups against the
 * content and channel tables through comDAL. The lookup methods build SQL strings by
 * concatenation, read the current result row without calling next(), and on the normal path close
 * the result and the DAL before returning. URIMap reads and rewrites the shared SiteDirectory
 * field, and the text helpers strip HTML and convert between characters, percent escapes and UTF-8
 * bytes.
 */
package dalririx.tools;

import dalririx.channel.Content;
import dalririx.db.comDAL;

import java.io.File;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {
    
	/**
	 * Each of these fields is set by the static initializer below from the CMSCONFIG bundle. Until
	 * that runs, or for a key at or after a failed load, the field holds null or 0.
	 */
	public static String MasterEmail;	
	public static String AutoRelative;
	public static String DefaultExt;
	public static String ImageLibrary;
	public static String UploadFile;
	public static String SiteDirectory;
	public static String WaterMark;
	public static String WorkDirectory;
	public static String TempPath;	
	public static String Licence;
	public static String Customer;
	public static String Charset;
	public static int MaxThread;
	public static int PoolSize;
	public static String AUTHMETHOD;
	public static String ProxyServer;
	public static String ProxyPort;
	public static String ProxyUserName;
	public static String ProxyPassword;
	public static String DRIVER;
	public static int PublishTimer;
	public static String SiteCache;	
    public static String PASSMETHOD;
    public static String OtherAppRoot;

	/**
	 * Returns a new Date shifted by the given number of seconds. Only the calendar is changed, so
	 * dtBegin itself keeps its value.
	 */
	public static Date DateAdd(Date dtBegin,int second) throws Exception {
		Date dBefore = dtBegin;
		GregorianCalendar gc = (GregorianCalendar)Calendar.getInstance();
		gc.setTime(dBefore);                      
		gc.add(Calendar.SECOND,second);//加上指定秒数(参数可以是负数)
		dBefore = gc.getTime();
		return(dBefore);
	}
	
	/**
	 * Subtracts dtEnd from dtBegin, so the result is positive when dtBegin is later. The
	 * millisecond difference is divided with truncation toward zero: 5999 ms gives 5 and -1500 ms
	 * gives -1.
	 */
	public static long DateDiff(Date dtBegin,Date dtEnd) throws Exception {
		long diff = dtBegin.getTime()-dtEnd.getTime();
		return (diff/(1000));
	}

	/**
	 * Builds yyyy-MM-dd HH:mm:ss by hand in the default time zone. Every part below 10 gets a
	 * leading zero except the year, which is not padded.
	 */
	public static String GetDateString(Date FieldValue) throws Exception {
		String sDate = "";
		Calendar cNow = Calendar.getInstance();
		Date aFieldValue = (Date) FieldValue;
		cNow.setTime(aFieldValue);
		sDate += cNow.get(Calendar.YEAR) + "-";
		// Calendar.MONTH counts from 0, so March gives 2, which becomes 3 and is written as 03.
		if ((1 + cNow.get(Calendar.MONTH)) < 10)
			sDate += "0" + (1 + cNow.get(Calendar.MONTH)) + "-";
		else
			sDate += (1 + cNow.get(Calendar.MONTH)) + "-";
		if (cNow.get(Calendar.DAY_OF_MONTH) < 10)
			sDate += "0" + cNow.get(Calendar.DAY_OF_MONTH);
		else
			sDate += cNow.get(Calendar.DAY_OF_MONTH);
		if (cNow.get(Calendar.HOUR_OF_DAY) < 10)
			sDate += " 0" + cNow.get(Calendar.HOUR_OF_DAY);
		else
			sDate += " " + cNow.get(Calendar.HOUR_OF_DAY);
		if (cNow.get(Calendar.MINUTE) < 10)
			sDate += ":0" + cNow.get(Calendar.MINUTE);
		else
			sDate += ":" + cNow.get(Calendar.MINUTE);
		if (cNow.get(Calendar.SECOND) < 10)
			sDate += ":0" + cNow.get(Calendar.SECOND);
		else
			sDate += ":" + cNow.get(Calendar.SECOND);
		return sDate;
	}

	/**
	 * Uses the same padding rules as GetDateString but with no separators and no time, giving
	 * eight digits (yyyyMMdd) for four-digit years.
	 */
	public static String GetDateString2(Date FieldValue) throws Exception {
		String sDate = "";
		Calendar cNow = Calendar.getInstance();
		Date aFieldValue = (Date) FieldValue;
		cNow.setTime(aFieldValue);
		sDate += cNow.get(Calendar.YEAR) ;
		if ((1 + cNow.get(Calendar.MONTH)) < 10)
			sDate += "0" + (1 + cNow.get(Calendar.MONTH));
		else
			sDate += (1 + cNow.get(Calendar.MONTH));
		if (cNow.get(Calendar.DAY_OF_MONTH) < 10)
			sDate += "0" + cNow.get(Calendar.DAY_OF_MONTH);
		else
			sDate += cNow.get(Calendar.DAY_OF_MONTH);
		return sDate;
	}


	/**
	 * Chooses the literal by the exact runtime class name. Subclasses such as java.sql.Timestamp
	 * match no branch and yield an empty string, while null yields the empty SQL literal ''.
	 */
	public static String GetFieldString(Object FieldValue) throws Exception {
		String retStr = "";
		if (FieldValue == null)
			retStr = "''";
		else if (FieldValue.getClass().toString().equals("class java.lang.String")) {
			String aFieldValue = (String) FieldValue;
			// Doubling each single quote keeps the value inside one literal: O'Neil becomes
			// 'O''Neil'.
			retStr = "'" + aFieldValue.replaceAll("'", "''") + "'";
		} else if (FieldValue.getClass().toString().equals("class java.util.Date")) {
			String sDate = "";
			Calendar cNow = Calendar.getInstance();
			Date aFieldValue = (Date) FieldValue;
			cNow.setTime(aFieldValue);
			sDate += cNow.get(Calendar.YEAR) + "-";
			if ((1 + cNow.get(Calendar.MONTH)) < 10)
				sDate += "0" + (1 + cNow.get(Calendar.MONTH)) + "-";
			else
				sDate += (1 + cNow.get(Calendar.MONTH)) + "-";
			if (cNow.get(Calendar.DAY_OF_MONTH) < 10)
				sDate += "0" + cNow.get(Calendar.DAY_OF_MONTH);
			else
				sDate += cNow.get(Calendar.DAY_OF_MONTH);
			if (cNow.get(Calendar.HOUR_OF_DAY) < 10)
				sDate += " 0" + cNow.get(Calendar.HOUR_OF_DAY);
			else
				sDate += " " + cNow.get(Calendar.HOUR_OF_DAY);
			if (cNow.get(Calendar.MINUTE) < 10)
				sDate += ":0" + cNow.get(Calendar.MINUTE);
			else
				sDate += ":" + cNow.get(Calendar.MINUTE);
			if (cNow.get(Calendar.SECOND) < 10)
				sDate += ":0" + cNow.get(Calendar.SECOND);
			else
				sDate += ":" + cNow.get(Calendar.SECOND);
			// The date is wrapped in plain quotes with no database-specific conversion function.
			retStr = "'" + sDate + "'";
		} else if (FieldValue.getClass().toString().equals("class java.lang.Boolean")) {
			Boolean aFieldValue = (Boolean) FieldValue;
			// Booleans become the bare digits 1 or 0, without quotes.
			if (aFieldValue.toString().equals("true"))
				retStr = "1";
			else
				retStr = "0";
		}
		return retStr;
	}

	/**
	 * Picks the literal form from the declared column type, compared case-insensitively, rather
	 * than from the value's class. The value must already have the Java type that branch casts to,
	 * or a ClassCastException follows. A null value returns '' before FieldType is examined.
	 */
	public static String GetFieldString2(String FieldType, Object FieldValue,
			String DBType) throws Exception {
		String retStr = "";
		if (FieldValue == null)
			retStr = "''";
		else if (FieldType.equalsIgnoreCase("char") || FieldType.equalsIgnoreCase("nchar") 
                  || FieldType.equalsIgnoreCase("varchar") || FieldType.equalsIgnoreCase("nvarchar") 
                  || FieldType.equalsIgnoreCase("varchar2")) {
			String aFieldValue = (String) FieldValue;
			retStr = "'" + aFieldValue.replaceAll("'", "''") + "'";
		} else if (FieldType.equalsIgnoreCase("datetime") || FieldType.equalsIgnoreCase("date")
				|| FieldType.equalsIgnoreCase("timestamp")) {
			String sDate = "";
			Calendar cNow = Calendar.getInstance();
			Date aFieldValue = (Date) FieldValue;
			cNow.setTime(aFieldValue);
			sDate += cNow.get(Calendar.YEAR) + "-";
			if ((1 + cNow.get(Calendar.MONTH)) < 10)
				sDate += "0" + (1 + cNow.get(Calendar.MONTH)) + "-";
			else
				sDate += (1 + cNow.get(Calendar.MONTH)) + "-";
			if (cNow.get(Calendar.DAY_OF_MONTH) < 10)
				sDate += "0" + cNow.get(Calendar.DAY_OF_MONTH);
			else
				sDate += cNow.get(Calendar.DAY_OF_MONTH);
			if (cNow.get(Calendar.HOUR_OF_DAY) < 10)
				sDate += " 0" + cNow.get(Calendar.HOUR_OF_DAY);
			else
				sDate += " " + cNow.get(Calendar.HOUR_OF_DAY);
			if (cNow.get(Calendar.MINUTE) < 10)
				sDate += ":0" + cNow.get(Calendar.MINUTE);
			else
				sDate += ":" + cNow.get(Calendar.MINUTE);
			if (cNow.get(Calendar.SECOND) < 10)
				sDate += ":0" + cNow.get(Calendar.SECOND);
			else
				sDate += ":" + cNow.get(Calendar.SECOND);

			// For a DBType other than these four, no branch assigns, so the date comes back as an
			// empty string.
			if (DBType.equalsIgnoreCase("MSSQL"))
				retStr = "CONVERT(DATETIME,'" + sDate + "')";
			else if (DBType.equalsIgnoreCase("Oracle") || DBType.equalsIgnoreCase("DB2"))
				retStr = "TO_DATE('" + sDate
						+ "','yyyy-mm-dd hh24:mi:ss')";
			else if (DBType.equalsIgnoreCase("MySQL"))
				retStr = "'" + sDate + "'";
		} else if (FieldType.equalsIgnoreCase("Boolean")) {
			Boolean aFieldValue = (Boolean) FieldValue;
			if (aFieldValue.toString().equals("true"))
				retStr = "1";
			else
				retStr = "0";
		} else if (FieldType.equalsIgnoreCase("int") || FieldType.equalsIgnoreCase("number")
				|| FieldType.equalsIgnoreCase("integer")) {
			// Numeric values arrive as strings, are trimmed, and must match the decimal or
			// exponent pattern. For example, " -1.5e3 " is returned as -1.5e3, while 12abc throws.
			String aFieldValue = ((String) FieldValue).trim();
			if (!aFieldValue.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?"))
				throw new Exception("Invalid numeric value: " + aFieldValue);
			retStr = aFieldValue;
		} else
			retStr = "''"; // for other data type
		return retStr;
	}

	/**
	 * A non-null value must be a String; any other type throws ClassCastException.
	 */
	public static String DealNull(Object FieldValue) {
		if (FieldValue == null)
			return "";
		else
			return (String) FieldValue;
	}

	public static Date Now() throws Exception {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * Strips a leading /site<digits> segment from a path. For /site12/a/b.html the first segment
	 * is site12, its suffix 12 has length 2, and cutting 5+2 characters leaves /a/b.html. The
	 * index arithmetic treats the first path segment as the site segment.
	 */
	public static String getFileName(String fname) throws Exception {
		String retV = fname;
		if (fname.indexOf("/site") != -1) {
			String tmp = fname.substring(1);
			String[] tmps = tmp.split("/");
			String sitename = tmps[0];
			String siteid = sitename.substring(4);
			retV = retV.substring(5 + siteid.length());
		}
		return retV;
	}

	/**
	 * Finds a content item's site through its channel, or through the oldplace channel recorded
	 * for it in recyle with objecttype 1. Returns -1 when the query yields no row.
	 */
	public static int getSiteIDByContent(int contentid) throws Exception {
		int retV = -1;
		comDAL theDAL = new comDAL();
		String strSql = "select siteid from cms_channel where id = (select columnid from cms_content where id="
				+ contentid + " and columnid!=-1) or id = (select oldplace from recyle where object="
				+ contentid + " and objecttype=1)";
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			// The row is read without next(), so a non-null result from DoSelect is taken to be
			// already positioned on its first row. The other lookups follow the same pattern.
			retV = rsTable.getInt("siteid");
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	/**
	 * Returns -1 when no channel has the given id.
	 */
	public static int getSiteIDByChannel(int columnid) throws Exception {
		int retV = -1;
		comDAL theDAL = new comDAL();
		ResultSet rsTable = theDAL.DoSelect("select siteid from cms_channel where id=" + columnid);
		if (rsTable != null) {
			retV = rsTable.getInt("siteid");
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	/**
	 * Parses the numeric suffix of the first path segment, so /site12/index.html gives 12. A
	 * non-numeric suffix throws NumberFormatException, and a path without /site gives -1.
	 */
	public static int getSiteID(String fname) throws Exception {
		int retV = -1;
		if (fname.indexOf("/site") != -1) {
			String tmp = fname.substring(1);
			String[] tmps = tmp.split("/");
			String sitename = tmps[0];
			String siteid = sitename.substring(4);
			retV = Integer.parseInt(siteid);
		}
		return retV;
	}
    
	static {
		// Runs once, when the class is first used. Keys are read in this order, so the first
		// missing key or unparsable integer ends the block and leaves that field and every later
		// one at null or 0. The exception is only printed, so class initialization still
		// completes.
		try {
			ResourceBundle rb = ResourceBundle.getBundle("CMSCONFIG");
			MasterEmail=rb.getString("MasterEmail");
			AutoRelative=rb.getString("AutoRelative");
			DefaultExt=rb.getString("DefaultExt");
			DRIVER=rb.getString("DRIVER");
			PublishTimer=Integer.parseInt(rb.getString("PublishTimer"));
			ImageLibrary=rb.getString("ImageLibrary");
			UploadFile=rb.getString("UploadFile");
			SiteDirectory=rb.getString("SiteDirectory");
			WaterMark=rb.getString("WaterMark");
			WorkDirectory=rb.getString("WorkDirectory");
			TempPath=rb.getString("TempPath");
			Licence=rb.getString("LICENCE");
			Customer=rb.getString("Customer");
			Charset=rb.getString("CHARSET");
			MaxThread=Integer.parseInt(rb.getString("MaxThread"));
			PoolSize=Integer.parseInt(rb.getString("PoolSize"));
			AUTHMETHOD=rb.getString("AUTHMETHOD");
			ProxyServer=rb.getString("ProxyServer");
			ProxyPort=rb.getString("ProxyPort");
			ProxyUserName=rb.getString("ProxyUserName");
			ProxyPassword=rb.getString("ProxyPassword");
			SiteCache=rb.getString("SiteCache");			
			PASSMETHOD=rb.getString("PASSMETHOD");
            // OtherAppRoot is filled from the SMTPHost key, not from a key of its own name.
            OtherAppRoot=rb.getString("SMTPHost");
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * 获得系统最近的更新时间
	 */
	public static String getRecentDate() throws Exception {
		String retV = "";
		comDAL theDAL = new comDAL();
		String strSql = "select max(publishdate) as publishdate,max(submitdate) as submitdate from cms_content";
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			String pd=DealNull(rsTable.getString("publishdate"));
			String sd=DealNull(rsTable.getString("submitdate"));
			// Takes the later of the two maxima by comparing their text, which orders them
			// correctly while both share one fixed-width format. A null column becomes an empty
			// string and so loses to the other value.
			retV = pd;
			if(pd.compareTo(sd)<0)
				retV=sd;
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}
	
	
	/**
	 * Turns markup into compact plain text in a fixed order: script blocks, then tags, then
	 * whitespace after line breaks, then comment markers, then entity decoding. A final pass
	 * removes every space, every angle bracket and the two-character texts /r and /n. Because
	 * decoding runs before that pass, decoded < and > vanish too, so <p>a &amp; b</p> ends as a&b.
	 */
	public static String NoHtml(String msg) throws Exception {
		String retv = "";
		Pattern pattern = Pattern
				.compile("<script[^>]*?>.*?</script>", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(msg);
		retv = matcher.replaceAll("");
		pattern = Pattern.compile("<(.[^>]*)>", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll("");
		pattern = Pattern.compile("([\\r\\n])[\\s]+", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll("");
		pattern = Pattern.compile("-->", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll("");
		// Drops a comment opener together with the rest of its line.
		pattern = Pattern.compile("<!--.*", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll("");
		pattern = Pattern.compile("&(quot|#34);", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll("\"");
		pattern = Pattern.compile("&(amp|#38);", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll("&");
		pattern = Pattern.compile("&(lt|#60);", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll("<");
		pattern = Pattern.compile("&(gt|#62);", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll(">");
		pattern = Pattern.compile("&(nbsp|#160);", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll("");
		// Numeric character references not handled above are deleted rather than decoded.
		pattern = Pattern.compile("&#(\\d+);", Pattern.CASE_INSENSITIVE);
		retv = pattern.matcher(retv).replaceAll("");
		retv = retv.replaceAll(" ", "");
		retv = retv.replaceAll("<", "");
		retv = retv.replaceAll(">", "");
		// These patterns match the literal slash-letter pairs, not carriage return or newline
		// characters.
		retv = retv.replaceAll("/r", "");
		retv = retv.replaceAll("/n", "");
		return retv;
	}
	/**
	 * 将URI映射为站点目录下的本地路径,并去掉站点目录最后的目录符
	 */
	public static String URIMap(String uri)throws Exception{
		// Normalizes the uri so it starts with a slash, with an empty uri becoming /. Joining it
		// to SiteDirectory therefore gives exactly one separator: /data/ and a.html give
		// /data/a.html.
		uri=uri.trim();
		if(uri.equals(""))uri="/";
		else if (!uri.startsWith("/")) {
			uri = "/" + uri;
		}
		// This rewrites the shared static SiteDirectory, so every later reader of the field also
		// sees the trimmed value.
		if(SiteDirectory.endsWith(File.separator))
			SiteDirectory=SiteDirectory.substring(0,SiteDirectory.length()-1);
		if(File.separator.equals("\\"))
			uri=uri.replaceAll("/","\\\\");
		return SiteDirectory+uri;
	}
	/**
	 * 查看title在指定站点里面是否重复
	 * @param title
	 * @param sid
	 * @throws Exception
	 */
	public static int CheckDuplicateTitle(String title,int sid)throws Exception{
		// Returns 1 when any content item in a channel of site sid has exactly this title, and 0
		// otherwise. The title is quoted through GetFieldString.
		int retV=0;
		comDAL theDAL = new comDAL();
		String strSql = "select id from cms_content where title="+ GetFieldString(title)+" and columnid in (select id from cms_channel where siteid="+sid+")";
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			retV=1;
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}
	public static Vector GetDuplicate(String title,int sid)throws Exception{
		Vector vc=new Vector();
		comDAL theDAL = new comDAL();
		String strSql = "select cms_content.*,cms_channel.name from cms_content,cms_channel where cms_content.title="+ GetFieldString(title)+" and cms_content.columnid in (select id from cms_channel where siteid="+sid+") and cms_channel.id=cms_content.columnid";
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			// A do-while is used because the first row is already current when DoSelect returns a
			// result.
			do{
			 	Content objContent=new Content();
				objContent.ID=rsTable.getInt("id");
		        objContent.Title=DealNull(rsTable.getString("title"));
		        objContent.Author=DealNull(rsTable.getString("author"));
		        objContent.Url=DealNull(rsTable.getString("url"));
		        // Keyword receives the channel name from the join, not a keyword column.
		        objContent.Keyword=DealNull(rsTable.getString("Name"));
		        // The publishdate text must begin with yyyy-MM-dd HH:mm:ss; otherwise parse throws
		        // ParseException and no list is returned.
		        objContent.PublishDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("publishdate"));
				vc.addElement(objContent);
		    }while(rsTable.next());
		    rsTable.close();
		}
		theDAL.close();
		return vc;
	}
	
	// 将超出0-255范围的字符按UTF-8字节编码为%XX形式
	public static String GBK2Unicode(String s){
        // Keeps characters 0-255 as they are and writes every other character as its UTF-8 bytes
        // in %XX form, so the euro sign U+20AC becomes %E2%82%AC. A character outside the Basic
        // Multilingual Plane arrives as two surrogate chars, and each is encoded on its own.
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<s.length(); i++){ 
        char c = s.charAt(i);
        if(c < 0 || c > 255) {
        	byte []b;
        	try {
        		b = Character.toString(c).getBytes("utf-8");   
        		}
        	catch(Exception ex) {
        			System.out.println(ex);
        			// If encoding fails, the character is left out of the output.
        			b = new byte[0];
        			}       	
        	for(int j=0; j<b.length; j++){
        		int k = b[j];
        		// Java bytes are signed, so adding 256 turns -30 into 226, which prints as E2.
        		if(k < 0) k += 256;
        		sb.append("%" + Integer.toHexString(k).toUpperCase());       	
        		} 
        	} 
        else sb.append(c); 
        }
        return sb.toString();
        }
	
	// 将%uXXXX形式的转义还原为字符
	public static String Unicode2GBK(String input) {
		// Splits on %u, then decodes the first four characters of each later piece as hex and
		// appends the rest: a%u4E2Db gives a, the char 0x4E2D, then b. A piece shorter than four
		// characters, or one whose first four are not a valid number, is copied without its %u
		// prefix.
		StringBuffer sb=new StringBuffer();
		String [] Sinput=input.split("%u");
		// split drops trailing empty pieces, so input made only of %u markers gives a zero-length
		// array and returns an empty string.
		if(Sinput.length<=0){
			return "";
		}else{
		 	String noUnicode="";
		    String Unicode="";
		    for(int i=0;i<Sinput.length;i++){
		      String onestr=Sinput[i];
		      // The first piece comes before any escape and is copied as is.
		      if(i==0){
		      	sb.append(onestr);
		      }else{
		      	if(onestr.length()>=4){
		      	Unicode=onestr.substring(0,4);
		        if(onestr.length()>4)
		        	noUnicode=onestr.substring(4,onestr.length());
		        else
		        	noUnicode="";
		         try{
		          int cha=Integer.parseInt(Unicode,16);
		          // For four hex digits, the short and char casts keep the low 16 bits, which is
		          // the whole value.
		          short mp=(short)cha;
		          char tm=(char)mp;
		          sb.append(tm);
		          sb.append(noUnicode);
		         }catch(Exception e){
		         	sb.append(onestr);
		         }
		        }else{
		        	sb.append(onestr);
		        }
		      }
		     }
		     return sb.toString();
	     }
	  }
	
	// 解码最多三字节的UTF-8数据
	public static final String readUTF(byte[] data) throws Exception{
		// Decodes one-, two- and three-byte sequences by the high nibble of each lead byte. It
		// throws on a four-byte lead, a stray continuation byte, a sequence cut short by the
		// array's end, or a follow byte without the 10xxxxxx form.
		int utflen = data.length;
		StringBuffer str = new StringBuffer(utflen);
		int c, count = 0, char2, char3;
		byte bytearr[] = data;
		while (count < utflen) {
			// Masking with 0xff turns the signed byte into 0-255, so the nibble switch sees 14 for
			// 0xE4.
			c = (int) bytearr[count] & 0xff;
			switch (c >> 4) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					count++;
					str.append((char) c);
					break;
				case 12:
				case 13:
					// count is advanced before the bounds check, so a two-byte lead in the last
					// position pushes count past utflen and throws.
					count += 2;
					if (count > utflen) {
						throw new Exception("UTF Data Format Exception");
					}
					char2 = (int) bytearr[count - 1];
					if ((char2 & 0xC0) != 0x80) {
						throw new Exception();
					}
					str.append((char) (((c & 0x1F) << 6) | (char2 & 0x3F)));
					break;
				case 14:
					count += 3;
					if (count > utflen) {
						
						throw new Exception("UTF Data Format Exception");
					}
					char2 = (int) bytearr[count - 2];
					char3 = (int) bytearr[count - 1];
					if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80)) {
						throw new Exception();
					}
					// For E4 B8 AD this gives (0x4<<12)|(0x38<<6)|0x2D = 0x4E2D.
					str
							.append((char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0)));
					break;
				default:
					throw new Exception("UTF Data Format Exception");
			}
		}
		return new String(str);
	}	
	
}
