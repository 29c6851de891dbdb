/*
 * Moves the six daily-finance categories of the source database into their matching PribeVio
 * channels, one category at a time. main connects with the settings from the TurboData bundle and
 * then calls dealjrcj. For each category, dealjrcj prints the channel's name and upload path,
 * counts the category's rows, and walks them in creation order. It joins each row to its body text
 * by code and builds a published Content. It then saves and generates that Content, and prints how
 * many rows succeeded.
 */
package PribeVio.impdata;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.tools.Config;

import java.io.BufferedReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Batch import of the 今日财经 rows from the cginfo/cgnr source tables into PribeVio channels. It
 * reads all state from the static connection and statements that main opens, so dealjrcj must run
 * only after main has set them up.
 */
public class jrcj {
    /**
     * Opened by main and used by dealjrcj to prepare one body lookup per source row.
     */
    private static Connection con = null;
    /**
     * stmt runs both the count query and the listing query for each category, one after the other.
     */
    private static Statement stmt = null, stmt2 = null;
    private static Properties sProps = new Properties();
    /**
     * Shared query text that the row loop overwrites with the body lookup; the listing result set
     * is already open by then, and each category rebuilds the text at the top of its loop.
     */
    private static String strSql;

    public static void dealjrcj() throws Exception {
		// tbtips and cmsid are parallel arrays matched by index, so they must keep the same length
		// and order; for example i=2 pairs the third category with channel 168.
		String[] tbtips = {"国内财经要闻", "国际财经要闻", "政府采购动态", "IT动态", "每日生活提示", "行业聚焦"};
		// The prefix forms both table names: "cg"+"info" for the listing and "cg"+"nr" for the
		// bodies.
		String tbname = "cg";	
		String tblb = "今日财经";	
		int[] cmsid = {166, 167, 168, 169, 170, 171};
		int succ = 0;
	
		ResultSet rsTable = null, rs = null;
		
		String title = "", keyword = "", author = "", content = "", publishdate = "", uploadpath = "";
		
        for (int i = 0; i < tbtips.length; i++) {
            // Reset for each category, so the total printed at the end covers only the current
            // category.
            succ = 0;

            Channel objChannel = new Channel();
            objChannel.Load(cmsid[i]);
            // 取得上传到的目录
            uploadpath = "/site" + objChannel.SiteID + objChannel.UploadDir;
            // 显示归档目录信息
            System.out.println("导『" + tbtips[i] + "』数据到CMS的频道：" + objChannel.Name + "(ID:" + cmsid[i] + ")中：" + "\r\n" + "=========================");
            objChannel = null;
            
            strSql = "select * from " + tbname + "info where lb='" + tblb + "' and zl='" + tbtips[i] + "' order by CREATEDATE";

            // Wraps the listing query as a derived table aliased tmp, so the count uses exactly
            // the same filter as the rows imported below.
            rsTable = stmt.executeQuery("select count(*) as rcont from (" + strSql + ") tmp");
            int rsum = 0;
            if (rsTable.next()) {
                rsum = rsTable.getInt("rcont");
            }
            rsTable.close();

            // 显示归档目录信息
            System.out.println("从源库导入到 PribeVio，总共记录有" + rsum + "条，图片保存路径：" + uploadpath);

            rsTable = stmt.executeQuery(strSql);
            // The do/while reads the row that next() has already reached; with no rows the whole
            // block is skipped.
            if (rsTable.next()) {
                do {
                    title = Config.DealNull(rsTable.getString("bt"));
                    keyword = Config.DealNull(rsTable.getString("gjz"));
                    author = Config.DealNull(rsTable.getString("CREATOR"));
                    if (author.equals("")) {
                        author = "admin";
                    }
                    // This string is parsed later with yyyy-MM-dd HH:mm:ss, so any other format
                    // makes that parse throw and the row is counted as failed.
                    publishdate = Config.GetDateString(rsTable.getTimestamp("CREATEDATE"));

                    strSql = "select * from " + tbname + "nr where n1=?";
                    PreparedStatement ps = con.prepareStatement(strSql);
                    // Only the first cgnr row whose n1 equals this row's code is used.
                    ps.setString(1, rsTable.getString("code"));
                    rs = ps.executeQuery();
                    // Cleared so that a row with no body row never keeps the previous row's text.
                    content = "";
                    if (rs.next()) {
                        if (rs.getCharacterStream("content") != null) {
                            Reader is = rs.getCharacterStream("content");
                            //得到字符串
                            BufferedReader br = new BufferedReader(is);
                            StringBuffer strBuf = new StringBuffer();
                            // readLine drops line endings, and each line is written back with
                            // \r\n, so the body ends with CRLF even after its last line.
                            String s = br.readLine();
                            while (s != null) {
                                strBuf.append(s);
                                strBuf.append("\r\n");
                                s = br.readLine();
                            }
                            content = strBuf.toString();
                            br.close();
                        } else {
                            content = "";
                        }
                    }
                    rs.close();
                    ps.close();

                    // A non-positive channel ID skips the row with a message instead of saving it.
                    if (cmsid[i] > 0) {
                        try {
                            // 建立Content对象
                            Content objContent = new Content();
                            // 设置状态为已经审核通过、可发布
                            objContent.Status = 5;
                            // 设置作者
                            objContent.Author = author;
                            // 设置栏目ID
                            objContent.columnid = cmsid[i];
                            // 设置标题
                            objContent.Title = title;
                            // 设置关键字
                            objContent.Keyword = keyword;
                            // 设置发布日期
                            objContent.PublishDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);
                            // 设置提交日期
                            objContent.SubmitDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(publishdate);

// 设置是否图片新闻
                            objContent.IsImageNews = "N";
// 设置是否置顶
                            objContent.PutInTopx = "Y";
// 设置优先级
                            objContent.PSN = (short) 50;
// 设置类型
                            objContent.ObjectType = 1;
// 初始化内容
                            objContent.AddPage(-1, content);

// 保存到CMS数据库中
                            objContent.Save2();
                            // Generate runs after Save2; an exception from either one jumps to the
                            // catch, so succ is not incremented for that row.
                            objContent.Generate();

// 显示
                            System.out.println("文章 " + title + "已经写入SinoWCMS.ID=" + objContent.ID);
                            succ++;

                            objContent = null;

                        } catch (Exception e) {
                            // A failed row is only logged, and the loop goes on to the next source
                            // row.
                            System.out.println(e.getMessage());
                            System.out.flush();
                        }
                    } else {
                        System.out.println("没找到对应SinoWCMS频道，没有处理.");
                    }
                }

                while (rsTable.next());

            }
            rsTable.close();

            System.out.println("共成功导入了" + succ + "条记录。\r\n" + "=========================");

        }

    }


	/**
	 * Needs the keys DRIVER, URL, user and password in TurboData; a missing key throws before any
	 * connection is opened.
	 */
	public static void main(String[] args) throws Exception {
		//加载数据库配置
		ResourceBundle rb = ResourceBundle.getBundle("TurboData");
		String sDriver = rb.getString("DRIVER");
		String sURL = rb.getString("URL");
		String sUser = rb.getString("user");
		String sPassword = rb.getString("password");

		sProps.setProperty("user", sUser);
		sProps.setProperty("password", sPassword);

		// Loads the JDBC driver class so DriverManager can resolve the URL.
		Class.forName(sDriver);
		con = DriverManager.getConnection(sURL, sProps);
		stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		stmt2 = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		
		// Must run after both statements exist, because dealjrcj reads the static fields directly.
		dealjrcj();
		
		stmt.close();
		stmt2.close();
	}

}
