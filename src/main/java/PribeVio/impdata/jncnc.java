/*
 * Copies published articles from a source database into content channels and pulls each article's
 * images from a remote site onto local storage. Deal walks two parallel arrays that pair each
 * source column ID with a target channel ID. For each pair it counts and then selects the column's
 * published articles in a fixed date window. getContent assembles each article's body,
 * DealRemoteImage and DealImage fetch its images through GetFileFromRemote, and the result is
 * saved as a multi-page Content. Text read from the database is re-decoded by gStr before it is
 * stored.
 */
package PribeVio.impdata;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import PribeVio.tools.SimpleAuthenticator;
import PribeVio.tools.comIDManager;

import dbtools.db.comDAL;

import java.io.BufferedReader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>从源库的文章表导入文章到 PribeVio 的频道，并下载文章中的远程图片。<br>
 * 类名: jncnc
 * </p>
 */
public class jncnc
{
	public jncnc()
	{
	}

	/**
	 * Runs the whole import. Each source row becomes one Content, and rows whose assembled body is
	 * blank are only reported. Per-channel success counts are printed as it goes.
	 */
	public void Deal() throws Exception
	{
		String strSql = "";

		String[] tips = new String[]
				 {
				 "山东通信",
				 "公司动态",
				 "市地传真",
				 "海外电信",
				 "企业巡礼",
				 "齐鲁掠影",
				 "视频新闻",
				 "短讯荟萃",
				 "企业视点",
				 "宽带网发展",
				 "网络时代",
				 "热点聚焦",
				 "学习与探讨",
				 "本地电话业务",
				 "长途电话业务",
				 "智能网业务",
				 "卡类业务",
				 "数据业务",
				 "INTERNET业务",
				 "资费标准",
				 "服务质量指标",
				 "客户之声",
				 "山东黄页",
				 "电话卡天地",
				 "政策法规",
				 "网络安全",
				 "电子商务",
				 "2002年第1期",
				 "2002年第2期",
				 "2002年第3期",
				 "2002年第4期",
				 "2003年第1期",
				 "2003年第2期",
				 "2003年第3期",
				 "2003年第4期",
				 "2004年第1期",
				 "2004年第2期",
				 "2004年第3期",
				 "技术新知",
				 "摄影天地",
				 "职工风采",
				 "网络人生",
				 "网络征文",
				 "读书论坛",
				 "献计献策",
				 "精神文明建设",
				 "员工培训",
				 "招聘信息",
				 "人才政策",
				 "运维之窗",
				 "思想政治工作网",
				 "传输概况",
				 "企业动态",
				 "线路维护",
				 "安全生产",
				 "兰台信息",
				 "档案论坛",
				 "文史天地",
				 "知识窗",
				 "工会概况",
				 "法律指南",
				 "先模人物",
				 "工作动态",
				 "特别推荐",
				 "济南",
				 "泰安",
				 "烟台",
				 "青岛",
				 "威海",
				 "济宁",
				 "淄博",
				 "潍坊",
				 "菏泽",
				 "临沂",
				 "德州",
				 "滨州",
				 "东营",
				 "枣庄",
				 "莱芜",
				 "聊城",
				 "日照",
				 "网通时空",
				 "公益活动",
				 "新业务案例",
				 "员工风采"
				 };

		// 源站点（主机[:端口]），文章中的图片从这里下载
		String hostname = java.util.ResourceBundle.getBundle("TurboData").getString("OldSite");

		// 源库的栏目ID，与下面的 cmsid 一一对应
		String[] oldid = new String[]
				 {
				 "74874542828290048",     // 0
				 "74875646634885120",     // 1
				 "74875655224819712",     // 2
				 "74875650929852416",     // 3
				 "74875659519787008",     // 4
				 "74875663814754304",     // 5
				 "74875668109721600",     // 6
				 "74875672404688896",     // 7
				 "74876746146512896",     // 8
				 "74876754736447488",     // 9
				 "74876759031414784",     // 10
				 "74876763326382080",     // 11
				 "74876767621349376",     // 12
				 "74877845658140672",     // 13
				 "74877854248075264",     // 14
				 "74877858543042560",     // 15
				 "74877849953107968",     // 16
				 "74877862838009856",     // 17
				 "74877867132977152",     // 18
				 "74878945169768448",     // 19
				 "74878949464735744",     // 20
				 "74878953759703040",     // 21
				 "74878958054670336",     // 22
				 "74878962349637632",     // 23
				 "74880040386428928",     // 24
				 "74881144193024000",     // 25
				 "74881148487991296",     // 26
				 "74881152799735808",     // 27
				 "74881152816513024",     // 28
				 "74881152833290240",     // 29
				 "74881152850067456",     // 30
				 "74881152866844672",     // 31
				 "74881152883621888",     // 32
				 "74881152900399104",     // 33
				 "74881152917176320",     // 34
				 "74881152933953536",     // 35
				 "74881152950730752",     // 36
				 "74881152967507968",     // 37
				 "74881157077925888",     // 38
				 "74882243704651776",     // 39
				 "74882247999619072",     // 40
				 "74882252294586368",     // 41
				 "74882256589553664",     // 42
				 "74882260884520960",     // 43
				 "74882265179488256",     // 44
				 "74882269474455552",     // 45
				 "74883343216279552",     // 46
				 "74883347511246848",     // 47
				 "74883351806214144",     // 48
				 "74873443316662272",     // 49
				 "74884438432940032",     // 50
				 "74886641751162880",     // 51
				 "74886646046130176",     // 52
				 "74886650341097472",     // 53
				 "74886654636064768",     // 54
				 "74885546534502400",     // 55
				 "74885555124436992",     // 56
				 "74885559419404288",     // 57
				 "74885550829469696",     // 58
				 "74887741262790656",     // 59
				 "74887745557757952",     // 60
				 "74887749852725248",     // 61
				 "74887754147692544",     // 62
				 "74889935991078912",     // 63
				 "74892139309301760",     // 64
				 "74892143604269056",     // 65
				 "74892147899236352",     // 66
				 "74892152194203648",     // 67
				 "74892156489170944",     // 68
				 "74892160784138240",     // 69
				 "74892165079105536",     // 70
				 "74892169374072832",     // 71
				 "74892173669040128",     // 72
				 "74892177964007424",     // 73
				 "74892182258974720",     // 74
				 "74892186553942016",     // 75
				 "74892190848909312",     // 76
				 "74892195143876608",     // 77
				 "74892199438843904",     // 78
				 "74892203733811200",     // 79
				 "74892208028778496",     // 80
				 "74893238820929536",     // 81
				 "74893243115896832",     // 82
				 "74893247410864128",     // 83
				 "74893251705831424"      // 84
				 };

		int cmsid[] = new int[]
				{
				88, 90, 92, 93, 94,
				95, 96, 97, 99, 100,
				101, 102, 103, 105, 106,
				107, 108, 109, 110, 112,
				113, 114, 115, 116, 117,
				119, 120, 122, 123, 124,
				125, 126, 127, 128, 129,
				130, 131, 132, 133, 135,
				136, 137, 138, 139, 140,
				141, 143, 144, 145, 146,
				147, 149, 150, 151, 152,
				154, 155, 156, 157, 159,
				160, 161, 162, 163, 170,
				171, 172, 173, 174, 175,
				176, 177, 178, 179, 180,
				181, 182, 183, 184, 185,
				186, 435, 436, 437, 439
				};

		ResultSet rsTable = null;
		int succ = 0, rsum = 0;
		comDAL theDAL = new comDAL();
		String title = "", keyword = "", author = "", content = "",
			 publishdate = "", uploadpath = "",
			 fromwhere = "", picimg = "", dstr = "",
			 bdate = "", edate = "", summary = "";

		bdate = "2000-01-20 00:00:01";
		edate = "2007-11-20 23:59:59";
		dstr = " and b.timepublish>To_Date('" + bdate +
			 "','yyyy-mm-dd hh24:mi:ss') and b.timepublish<To_Date('" + edate +
			 "','yyyy-mm-dd hh24:mi:ss') ";

		// oldid[i] and cmsid[i] form a pair, so both arrays must keep the same length and order
		// (85 entries each). Adding a column means appending to both at the same index.
		for (int i = 0; i < oldid.length; i++)
		{
			// succ is reset for each channel, so the final line reports that channel's imports
			// only.
			succ = 0;

			Channel objChannel = new Channel();
			objChannel.Load(cmsid[i]);
			// Downloaded images are stored under this per-site upload directory, for example
			// "/site3" followed by the channel's UploadDir when SiteID is 3.
			uploadpath = "/site" + objChannel.SiteID + objChannel.UploadDir;
			System.out.println("导数据到CMS的频道：" + objChannel.Name + "(ID:" +
								  cmsid[i] + ")中：\r\n=========================");

			// Only rows with status 8 inside the dstr window are taken. They come in publish-time
			// order, so articles are created oldest first.
			strSql = "select b.* from articlecolumn a inner join articleinfo b on a.articleid=b.id" +
				 " where a.columnid=" + oldid[i] +
				 " and b.status=8 " + dstr +
				 " order by b.timepublish";

			// Counts the same query by wrapping it as a subquery, so the printed total always
			// matches the filter used below.
			rsTable = theDAL.DoSelect("select count(*) as rcont from (" +
									strSql + ") tmp");
			rsum = 0;
			if (rsTable != null)
			{
				rsum = rsTable.getInt("rcont");
				rsTable.close();
			}
			System.out.println("从源库导入到 PribeVio，总共记录有" + rsum + "条，图片保存路径：" + uploadpath);

			rsTable = theDAL.DoSelect(strSql);

			if (rsTable != null)
			{
				// 我们从rsTable中做普通的插入
				do
				{
					// 2.得到标题,并保存（title:标题）
					title = Config.DealNull(rsTable.getString("title"));

					// 3.得到信息来源（fromwhere：来源？可以没有）
					fromwhere = Config.DealNull(rsTable.getString("fromwhere"));

					// 4.得到关键字（keyword:关键词）
					keyword = Config.DealNull(rsTable.getString("keyword"));
					// DealNull can still leave the literal text "null", which is blanked here;
					// summary gets the same treatment.
					if (keyword.equals("null"))
					{
						keyword = "";
					}

					// 5.得到作者,并保存（author：作者名？）
					author = Config.DealNull(rsTable.getString("author"));
					// An empty or "null" author falls back to "admin".
					if (author.equals("") || author.equals("null"))
					{
						author = "admin";
					}

					// 6.得到摘要部份:
					summary = Config.DealNull(rsTable.getString("DIGEST"));
					if (summary.equals("null"))
					{
						summary = "";
					}

					publishdate = rsTable.getString("timepublish");
					String pdate = "";
					SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					Date publish = null;

					// Source times are read as MM/dd/yyyy HH:mm:ss. If parsing fails, publishdate
					// keeps the raw column text and pdate stays empty, so the image host path
					// below lacks its date segment.
					try
					{
						// 2.5.得到时间
						publish = df.parse(publishdate);
						publishdate = Config.GetDateString(publish);
						pdate = Config.GetDateString2(publish);
					}
					catch (Exception e)
					{
						System.out.print(e.getMessage());
					}

					// 7.得到内容部份:
					content = getContent(rsTable.getString("id"));

					// Step 1: 首先处理远程的Image
					String host = "http://" + hostname + "/" + oldid[i] + "/" + pdate + "/";
					content = DealRemoteImage(content, uploadpath, host);

					// 8.得到主要图片:
					picimg = Config.DealNull(rsTable.getString("PRIMARYIMAGE"));

					// 9. 处理远程的Image
					if (!picimg.equals("") && !picimg.equals("null"))
					{
						picimg = DealImage(picimg, uploadpath, host);
					}

					// 10. 转换字符编码
					title = gStr(title);
					keyword = gStr(keyword);
					author = gStr(author);
					fromwhere = gStr(fromwhere);
					summary = gStr(summary);

					if (cmsid[i] > 0 && !content.trim().equals(""))
					{
						try
						{
							Content objContent = new Content();

							objContent.Status = 5;
							objContent.Author = author;
							objContent.columnid = cmsid[i];
							objContent.Title = title;
							objContent.Keyword = keyword;

							// publishdate is parsed with the yyyy-MM-dd HH:mm:ss pattern. If that
							// throws, the catch below prints the message and the article is
							// skipped without counting toward succ.
							objContent.PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
							objContent.SubmitDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
							objContent.IsImageNews = "N";
							objContent.PutInTopx = "Y";
							objContent.PSN = 50;
							objContent.ObjectType = 1;

							// Each extra field is set in its own try, so one failed field does not
							// stop the article from being saved.
							try
							{
								objContent.SetItem2("pic", picimg);
							}
							catch (Exception e2)
							{
							}
							try
							{
								objContent.SetItem2("summary", summary);
							}
							catch (Exception e2)
							{
							}
							try
							{
								objContent.SetItem2("laiyuan", fromwhere);
							}
							catch (Exception e2)
							{
							}

							// This splits the body on the page marker that getContent inserts, and
							// each non-empty piece becomes one page.
							String[] tmp = content.split("----abcdefghijklmnopqrstuvwxyz----");
							if (tmp != null)
							{
								if (tmp.length > 0)
								{
									for (int pi = 0; pi < tmp.length; pi++)
									{
										String pp = tmp[pi];
										if (!pp.equals(""))
										{
											objContent.AddPage( -1, pp);
										}
									}
								}
								else
								{
									objContent.AddPage( -1, "");
								}
							}
							else
							{
								objContent.AddPage( -1, "");
							}

							// objContent.ID is printed only after Save2 has run.
							objContent.Save2();
							objContent.Generate();

							System.out.println("文章 " + title + "已经写入SinoWCMS.ID=" + objContent.ID);
							succ++;
						}
						catch (Exception e)
						{
							System.out.println(e.getMessage());
							System.out.flush();
						}
					}
					else
					{
						System.out.println("没找到对应SinoWCMS频道，没有处理.");
					}
				}
				while (rsTable.next());
				rsTable.close();
			}
			System.out.println("共成功导入了" + succ + "条记录。\r\n=========================");
		}

		theDAL.close();
	}

	private String DealImage(String oldImage, String curPath, String hostname) throws Exception
	{
		String retV = "";
		String newImage = "";
		String strimg = "";

		strimg = hostname + oldImage;
		// A new file name is reserved even when no download happens, because getNewFilename
		// consumes an ID on every call.
		newImage = getNewFilename(oldImage, curPath);
		retV = oldImage;

		if (!oldImage.equals("") && !oldImage.startsWith("http://"))
		{
			try
			{
				GetFileFromRemote(strimg, newImage);
				retV = newImage;
			}
			catch (Exception e2)
			{
				System.out.println(e2);
			}
		}

		return retV;
	}

	/**
	 * Rebuilds the article body from its page rows, ordered by pageno. Each CLOB is read line by
	 * line, every line goes through gStr, and lines are joined with \r\n. Blank pages are dropped.
	 * The marker is inserted only before the second and later non-empty pages, so a single page
	 * has no marker at all.
	 */
	private String getContent(String cid) throws Exception
	{
		String Content = "";
		comDAL theDAL = new comDAL();
		StringBuffer buf = new StringBuffer();

		String strSql = "select * from articlecontents where articleid=" + cid + " order by pageno";
		ResultSet rsTable = theDAL.DoSelect(strSql);

		int pageno = 0;
		if (rsTable != null)
		{
			// The do-while reads the current row before calling next().
			do
			{
				Clob clob = rsTable.getClob("contents");
				if (clob != null && clob.length() > 0)
				{
					java.io.Reader is = clob.getCharacterStream(); // 得到流
					BufferedReader br = new BufferedReader(is);
					String s = br.readLine();
					StringBuffer strBuf = new StringBuffer();
					while (s != null)
					{
						strBuf.append(gStr(s));
						strBuf.append("\r\n");
						s = br.readLine();
					}
					Content = strBuf.toString();

					is.close();
					br.close();
				}
				else
				{
					Content = "";
				}

				// 多页内容用分页标记连接
				if (!Content.trim().equals(""))
				{
					pageno++;
					if (pageno > 1)
					{
						buf.append("----abcdefghijklmnopqrstuvwxyz----");
					}
					buf.append(Content.trim());
				}
			}
			while (rsTable.next());
			rsTable.close();
			Content = buf.toString();
		}
		else
		{
			Content = "";
		}

		theDAL.close();
		return Content;
	}

	/**
	 * Re-reads the string's characters as ISO-8859-1 bytes and decodes those bytes as GBK. On any
	 * exception the input is returned as is, so a null input returns null.
	 */
	public String gStr(String str)
	{
		String retv = "";
		retv = str;
		try
		{
			retv = new String(str.getBytes("iso8859-1"), "GBK");
		}
		catch (Exception e)
		{
		}
		return retv;
	}

	/**
	 * Finds every img tag and captures its src value up to the first space, '|', '>' or '#'. Each
	 * relative path is downloaded from hostname, and every occurrence of that path in the text is
	 * replaced with the new local name.
	 */
	public String DealRemoteImage(String str, String curPath, String hostname) throws Exception
	{
		// Group 1 needs at least one character between "<img" and "src". As an example, <img
		// border=0 src="pic/a.gif" > captures "pic/a.gif" with its quotes, which are removed
		// below.
		String regEx = "<img(.+?)src\\s*\\x3d\\s*(.+?)[ |>|#]";
		Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE + Pattern.MULTILINE);
		Matcher m = p.matcher(str);
		// The matcher scans the original text, so replacing within str does not shift the later
		// matches.
		for (boolean result = m.find(); result; result = m.find())
		{
			String strimg = m.group(2);
			strimg = strimg.replaceAll("'", "");
			strimg = strimg.replaceAll("\"", "");
			if (!strimg.startsWith("http://"))
			{
				String oldImage = hostname + strimg;
				String newImage = getNewFilename(strimg, curPath);

				try
				{
					GetFileFromRemote(oldImage, newImage);
					str = str.replace(strimg, newImage);
				}
				catch (Exception e2)
				{
					System.out.println(e2);
				}
			}
		}
		return str;
	}

	/**
	 * Streams destUrl into the local file named by fileName, creating the folder first. Exceptions
	 * from connecting or reading propagate to the caller, which decides whether to keep the old
	 * reference.
	 */
	public void GetFileFromRemote(String destUrl, String fileName) throws Exception
	{
		java.io.FileOutputStream fos = null;
		java.io.BufferedInputStream bis = null;
		java.net.HttpURLConnection httpUrl = null;
		java.net.URL url = null;
		byte[] buf = new byte[8096];
		int size = 0;

		// The proxy host, port and authenticator are JVM-wide settings. They therefore apply to
		// every later HTTP connection in the process, not only to this download.
		if (!Config.ProxyServer.trim().equals(""))
		{
			System.setProperty("http.proxyHost", Config.ProxyServer);
			System.setProperty("http.proxyPort", Config.ProxyPort);
			if (!Config.ProxyUserName.trim().equals(""))
				java.net.Authenticator.setDefault(new SimpleAuthenticator(Config.ProxyUserName, Config.ProxyPassword));
		}

		url = new java.net.URL(destUrl);

		httpUrl = (java.net.HttpURLConnection) url.openConnection();

		httpUrl.connect();

		bis = new java.io.BufferedInputStream(httpUrl.getInputStream());

		SiteFolder objVFS = new SiteFolder();
		// The parent folder is created from the path with backslashes turned into '/', before any
		// file is opened.
		objVFS.MakeFolderSure(objVFS.GetFilePath(fileName).replaceAll("\\\\", "/"));

		// The output file is opened at the path that Config.URIMap returns for fileName.
		fos = new java.io.FileOutputStream(Config.URIMap(fileName));

		// The body is copied in chunks of up to 8096 bytes until read returns -1.
		while ( (size = bis.read(buf)) != -1)
		{
			fos.write(buf, 0, size);
		}

		fos.close();
		bis.close();

		httpUrl.disconnect();
	}

	/**
	 * 获取新的文件名：curPath + 新ID + "." + 原扩展名
	 *
	 * @param Filename String
	 * @param curPath String
	 * @throws Exception
	 * @return String
	 */
	public String getNewFilename(String Filename, String curPath) throws Exception
	{
		comIDManager idm = new comIDManager();
		// For example, with curPath "/site3/img/", a new upload_file ID of 77, and "pic/a.gif",
		// the result is "/site3/img/77.gif". A name without a dot yields a name ending in ".".
		return curPath + idm.NewID("upload_file") + "." + getFileExtName(Filename);
	}

	/**
	 * 得到文件扩展名.
	 *
	 * @param FileName String
	 * @return String
	 */
	public String getFileExtName(String FileName) throws Exception
	{
		// The last dot is used, so "a.b/c.tar.gz" gives "gz". With no dot at all, the result is an
		// empty extension.
		int pos = FileName.lastIndexOf(".");
		if (pos >= 0)
		{
			return FileName.substring(pos + 1);
		}
		return "";
	}

	public static void main(String[] args) throws Exception
	{
		jncnc obj = new jncnc();
		obj.Deal();
	}

}
