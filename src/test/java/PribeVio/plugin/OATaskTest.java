/*
 * Inserts two rows into the office system's information table, one with an attached image, and
 * runs OATask once. Each row whose column matches the channel name becomes an article in that
 * channel, and the row is flagged cms_flag=1. The attached image is written into the site and
 * linked from the article page. Notify then sets the issued flag for status 5 but not for status
 * 1.
 */
package PribeVio.plugin;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.io.File;
import java.sql.PreparedStatement;

import org.junit.Test;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;

/** Rows of the office system's tables become articles; publishing an article marks its row issued. */
public class OATaskTest {

	/**
	 * Bytes of the attachment, compared byte for byte with the file that the import writes.
	 */
	static final byte[] IMAGE = { (byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9 };

	@Test
	public void twoOfficeRowsBecomePublishedArticlesAndAnIssuedOneIsFlagged() throws Exception {
		// A unique column name, given to the channel below, ties the office rows to this channel
		// alone.
		String column = "OA通知" + System.nanoTime();
		Channel channel = channel(site("办公"), 0, "oa");
		exec("update cms_channel set name='" + column + "' where id=" + channel.ID);
		channel.ChannelSchema().AddProperty("OAID", "OA编号", "STRING", "TEXT", "");
		// New ids continue after the table's highest id, or start at 1 when the table is empty.
		int first = count("select ifnull(max(id),0)+1 from t_hzoa_app_information");
		comDAL dal = new comDAL();
		PreparedStatement row = dal.getConnection().prepareStatement("insert into t_hzoa_app_information (id,cms_deal_flag,cms_flag,f_column,f_content,"
				+ "f_draft,f_draftdate,f_issuedate,f_overdate,f_title) values (?,0,0,?,?,'拟稿人','2007-01-01','2007-01-02','2099-01-01',?)");
		for (int i = 0; i < 2; i++) {
			row.setInt(1, first + i);
			row.setString(2, column);
			row.setString(3, "<p>通知正文" + i + "</p>");
			row.setString(4, "通知" + i);
			row.executeUpdate();
		}
		PreparedStatement file = dal.getConnection().prepareStatement("insert into t_hzoa_files (id,documentd,filename,content) values (?,?,?,?)");
		file.setInt(1, first);
		file.setInt(2, first);
		file.setString(3, "照片.jpg");
		file.setBytes(4, IMAGE);
		file.executeUpdate();
		dal.close();
		// The second row gets no end date, so the import is also exercised with a null f_overdate.
		exec("update t_hzoa_app_information set f_overdate=null where id=" + (first + 1));

		new OATask().run();
		assertEquals(2, count("select count(*) from t_hzoa_app_information where cms_flag=1 and id>=" + first));
		Content withImage = new Content();
		withImage.Load(count("select id from cms_content where title='通知0' and columnid=" + channel.ID));
		assertEquals(1, withImage.Status);
		assertEquals("" + first, withImage.Item("OAID"));
		String page = read(withImage.Url);
		assertTrue(page, page.contains("<p>通知正文0</p>"));
		// Keeps only the src of the last img tag, because the leading greedy .* skips any earlier
		// ones; (?s) lets the dots match line breaks.
		String image = page.replaceAll("(?s).*<img src=\"([^\"]+)\".*", "$1");
		assertArrayEquals(IMAGE, java.nio.file.Files.readAllBytes(new File(Config.URIMap(image)).toPath()));
		assertEquals(1, count("select count(*) from cms_content where title='通知1' and columnid=" + channel.ID));

		Notify.Notify(withImage.ID, 1);
		assertNull(value("select f_issueflag from t_hzoa_app_information where id=" + first));
		Notify.Notify(withImage.ID, 5);
		assertEquals("Y", value("select f_issueflag from t_hzoa_app_information where id=" + first));
	}
}
