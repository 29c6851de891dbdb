/*
 * Configuration values are loaded once from the "CONFIG" resource bundle into public static
 * fields, and static helpers turn dates and Java values into text for SQL statements. The static
 * initializer fills every field before any helper runs. URIMap reads and rewrites the shared
 * SiteDirectory field. GetFieldString picks a SQL literal form by the value's runtime class.
 * GetFieldString2 picks it by a column type name and a database kind.
 */
package dbtools.tools;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

public class Config {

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

	/**
	 * Character encoding name, read from the CHARSET key.
	 */
	public static String Charset;// HTML编码

	/**
	 * Parsed with Integer.parseInt, so a non-numeric value stops loading at this key.
	 */
	public static int MaxThread;// 并发线程数
	public static int PoolSize;// 连接池大小

	public static String AUTHMETHOD;

	public static String ProxyServer;// 代理服务器
	public static String ProxyPort;// 代理端口
	public static String ProxyUserName;// 代理用户名
	public static String ProxyPassword;// 代理密码

	static {
		// Each getString throws MissingResourceException for an absent key; the catch only prints
		// it, so that field and every one assigned after it keep null or 0.
		try {
			// 初始化说明文件
			ResourceBundle bundle = ResourceBundle.getBundle("CONFIG");
			MasterEmail = bundle.getString("MasterEmail");
			AutoRelative = bundle.getString("AutoRelative");
			DefaultExt = bundle.getString("DefaultExt");
			// DRIVER is declared at the end of the class without an initializer, so the value
			// assigned here is kept.
			DRIVER = bundle.getString("DRIVER");
			ImageLibrary = bundle.getString("ImageLibrary");
			UploadFile = bundle.getString("UploadFile");
			SiteDirectory = bundle.getString("SiteDirectory");
			WaterMark = bundle.getString("WaterMark");
			WorkDirectory = bundle.getString("WorkDirectory");
			TempPath = bundle.getString("TempPath");

			Licence = bundle.getString("LICENCE");
			Customer = bundle.getString("Customer");
			Charset = bundle.getString("CHARSET");

			MaxThread = Integer.parseInt(bundle.getString("MaxThread"));
			PoolSize = Integer.parseInt(bundle.getString("PoolSize"));

			AUTHMETHOD = bundle.getString("AUTHMETHOD");

			ProxyServer = bundle.getString("ProxyServer");
			ProxyPort = bundle.getString("ProxyPort");
			ProxyUserName = bundle.getString("ProxyUserName");
			ProxyPassword = bundle.getString("ProxyPassword");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shifts the instant by sec seconds, with negative values moving it back; olddate itself is
	 * not changed because Calendar works on its own copy of the time.
	 */
	public static Date DateAdd(Date olddate, int sec) throws Exception {
		Date date = olddate;
		GregorianCalendar gc = (GregorianCalendar) Calendar.getInstance();

		gc.setTime(date);
		gc.add(Calendar.SECOND, sec);
		date = gc.getTime();
		return date;
	}

	/**
	 * Returns date1 minus date2 in whole seconds, positive when date1 is later; integer division
	 * truncates toward zero, so 2500 ms gives 2 and -2500 ms gives -2.
	 */
	public static long DateDiff(Date date1, Date date2) throws Exception {
		long t1;
		long t2;
		long l;
		t1 = date1.getTime();
		t2 = date2.getTime();
		l = t1 - t2;
		return l / 1000;
	}

	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" in the default time zone, zero-padding each field after the
	 * year. Calendar.MONTH is zero-based, so 1 is added: index 2 becomes "03". Hour 9 becomes
	 * "09".
	 */
	public static String GetDateString(Date date) throws Exception {
		String date_str = "";

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// 年
		date_str += cal.get(Calendar.YEAR) + "-";

		// 月
		if (cal.get(Calendar.MONTH) + 1 < 10)
			date_str += "0" + (1 + cal.get(Calendar.MONTH)) + "-";
		else
			date_str += (1 + cal.get(Calendar.MONTH)) + "-";

		// 日
		if (cal.get(Calendar.DAY_OF_MONTH) < 10)
			date_str += "0" + cal.get(Calendar.DAY_OF_MONTH);
		else
			date_str += cal.get(Calendar.DAY_OF_MONTH);

		// 时
		if (cal.get(Calendar.HOUR_OF_DAY) < 10)
			date_str += " 0" + cal.get(Calendar.HOUR_OF_DAY);
		else
			date_str += " " + cal.get(Calendar.HOUR_OF_DAY);

		// 分
		if (cal.get(Calendar.MINUTE) < 10)
			date_str += ":0" + cal.get(Calendar.MINUTE);
		else
			date_str += ":" + cal.get(Calendar.MINUTE);

		// 秒
		if (cal.get(Calendar.SECOND) < 10)
			date_str += ":0" + cal.get(Calendar.SECOND);
		else
			date_str += ":" + cal.get(Calendar.SECOND);
		return date_str;
	}

	/**
	 * Same padding as GetDateString, but with date parts only and no separators, as yyyyMMdd.
	 */
	public static String GetDateString2(Date date) throws Exception {
		String date_str = "";

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// 年
		date_str += cal.get(Calendar.YEAR);

		// 月
		if (cal.get(Calendar.MONTH) + 1 < 10)
			date_str += "0" + (1 + cal.get(Calendar.MONTH));
		else
			date_str += (1 + cal.get(Calendar.MONTH));

		// 日
		if (cal.get(Calendar.DAY_OF_MONTH) < 10)
			date_str += "0" + cal.get(Calendar.DAY_OF_MONTH);
		else
			date_str += cal.get(Calendar.DAY_OF_MONTH);

		return date_str;
	}

	/**
	 * Returns a SQL literal. Null gives '' (an empty quoted string). Text has quotes doubled, so
	 * O'Neil gives 'O''Neil'. A Date gives the quoted GetDateString form. A Boolean gives 1 or 0.
	 * Any other type, such as Integer, gives an empty string.
	 */
	public static String GetFieldString(Object obj) throws Exception {
		String field_str = "";
		if (obj == null) {
			field_str = "''";
		} else if (obj.getClass().toString().equals("class java.lang.String")) {
			// string
			String temp_str = (String) obj;
			temp_str = temp_str.replaceAll("'", "''");
			field_str = "'" + temp_str + "'";
		} else if (obj instanceof Date) {
			// date
			String date_str = "";

			Calendar cal = Calendar.getInstance();
			Date date = (Date) obj;
			cal.setTime(date);
			// 年
			date_str += cal.get(Calendar.YEAR) + "-";

			// 月
			if (cal.get(Calendar.MONTH) + 1 < 10)
				date_str += "0" + (1 + cal.get(Calendar.MONTH)) + "-";
			else
				date_str += (1 + cal.get(Calendar.MONTH)) + "-";

			// 日
			if (cal.get(Calendar.DAY_OF_MONTH) < 10)
				date_str += "0" + cal.get(Calendar.DAY_OF_MONTH);
			else
				date_str += cal.get(Calendar.DAY_OF_MONTH);

			// 时
			if (cal.get(Calendar.HOUR_OF_DAY) < 10)
				date_str += " 0" + cal.get(Calendar.HOUR_OF_DAY);
			else
				date_str += " " + cal.get(Calendar.HOUR_OF_DAY);

			// 分
			if (cal.get(Calendar.MINUTE) < 10)
				date_str += ":0" + cal.get(Calendar.MINUTE);
			else
				date_str += ":" + cal.get(Calendar.MINUTE);

			// 秒
			if (cal.get(Calendar.SECOND) < 10)
				date_str += ":0" + cal.get(Calendar.SECOND);
			else
				date_str += ":" + cal.get(Calendar.SECOND);
			field_str = "'" + date_str + "'";
		} else if (obj.getClass().toString().equals("class java.lang.Boolean")) {
			// Boolean
			Boolean temp_b = (Boolean) obj;
			if (temp_b.toString().equals("true"))
				field_str = "1";
			else
				field_str = "0";
		}
		return field_str;
	}

	/**
	 * The branch is chosen by the case-insensitive column type name, not by obj's class. obj must
	 * match it: a char-type column needs a String, and a date type needs a Date, or the cast
	 * throws.
	 */
	public static String GetFieldString2(String type, Object obj, String databaseType) throws Exception {
		String field_str = "";
		if (obj == null) {
			field_str = "''";
		} else if (type.equalsIgnoreCase("char") || type.equalsIgnoreCase("nchar") || type.equalsIgnoreCase("varchar") || type.equalsIgnoreCase("nvarchar")
				|| type.equalsIgnoreCase("varchar2")) {
			// string
			String temp_str = (String) obj;
			temp_str = temp_str.replaceAll("'", "''");
			field_str = "'" + temp_str + "'";
		} else if (type.equalsIgnoreCase("datetime") || type.equalsIgnoreCase("date") || type.equalsIgnoreCase("timestamp")) {
			// date
			String date_str = "";

			Calendar cal = Calendar.getInstance();
			Date date = (Date) obj;
			cal.setTime(date);
			// 年
			date_str += cal.get(Calendar.YEAR) + "-";

			// 月
			if (cal.get(Calendar.MONTH) + 1 < 10)
				date_str += "0" + (1 + cal.get(Calendar.MONTH)) + "-";
			else
				date_str += (1 + cal.get(Calendar.MONTH)) + "-";

			// 日
			if (cal.get(Calendar.DAY_OF_MONTH) < 10)
				date_str += "0" + cal.get(Calendar.DAY_OF_MONTH);
			else
				date_str += cal.get(Calendar.DAY_OF_MONTH);

			// 时
			if (cal.get(Calendar.HOUR_OF_DAY) < 10)
				date_str += " 0" + cal.get(Calendar.HOUR_OF_DAY);
			else
				date_str += " " + cal.get(Calendar.HOUR_OF_DAY);

			// 分
			if (cal.get(Calendar.MINUTE) < 10)
				date_str += ":0" + cal.get(Calendar.MINUTE);
			else
				date_str += ":" + cal.get(Calendar.MINUTE);

			// 秒
			if (cal.get(Calendar.SECOND) < 10)
				date_str += ":0" + cal.get(Calendar.SECOND);
			else
				date_str += ":" + cal.get(Calendar.SECOND);

			// The date literal is wrapped for the target database. A databaseType other than
			// MSSQL, Oracle, DB2 or MySQL leaves field_str empty.
			if (databaseType.equalsIgnoreCase("MSSQL")) {
				field_str = "CONVERT(DATETIME,'" + date_str + "')";
			} else if (databaseType.equalsIgnoreCase("Oracle") || databaseType.equalsIgnoreCase("DB2"))// 是oracle
			{
				field_str = "TO_DATE('" + date_str + "','yyyy-mm-dd hh24:mi:ss')";
			} else if (databaseType.equalsIgnoreCase("MySQL"))// 是mysql
			{
				field_str = "'" + date_str + "'";
			}
		} else if (type.equalsIgnoreCase("Boolean")) {
			// Boolean
			Boolean temp_b = (Boolean) obj;
			if (temp_b.toString().equals("true"))
				field_str = "1";
			else
				field_str = "0";
		} else if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("number") || type.equalsIgnoreCase("integer")) {
			// Number
			String num_str = (String) obj;
			// Parsing only checks the text; a non-numeric value throws NumberFormatException. The
			// untrimmed original string is returned.
			new java.math.BigDecimal(num_str.trim());
			field_str = num_str;
		} else {
			// An unrecognised type name gives an empty quoted string.
			field_str = "''";
		}
		return field_str;
	}

	/**
	 * 给NULL数据加""
	 */
	public static String DealNull(Object input) {
		// A non-String, non-null input throws ClassCastException.
		if (input == null)
			return "";
		else
			return (String) input;
	}

	/**
	 * 获取当前时间
	 */
	public static java.util.Date Now() throws Exception {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * URIMap功能
	 */
	public static synchronized String URIMap(String uri) throws Exception {
		// Normalises the path to start with "/". Blank input becomes "/".
		uri = uri.trim();
		if (uri.equals("")) {
			uri = "/";
		} else {
			if (!uri.startsWith("/")) {
				uri = "/" + uri;
			}
		}
		// Removes one trailing separator from the shared SiteDirectory field itself. The method is
		// synchronized because this write is visible to all callers.
		if (SiteDirectory.endsWith(File.separator)) {
			SiteDirectory = SiteDirectory.substring(0, SiteDirectory.length() - 1);
		}

		// On Windows the forward slashes become backslashes. With SiteDirectory "C:\site\" and uri
		// "a/b.html", the result is "C:\site\a\b.html".
		if (File.separator.equals("\\")) {
			uri = uri.replaceAll("/", "\\\\");
		}
		return SiteDirectory + uri;
	}

	public static String DRIVER;
}
