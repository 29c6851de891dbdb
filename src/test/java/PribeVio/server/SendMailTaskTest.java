/*
 * Sets up three channels with articles backdated one day, one article from today, a mail config
 * for the site, and a reader subscribed to two mail channels that overlap on sports. Running
 * SendMailTask twice against a local GreenMail server must deliver exactly one message. That
 * message holds only yesterday's subscribed articles, links them through the configured site name,
 * and leaves one success line in the mail log.
 */
package PribeVio.server;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.mail.SubscriptionTest;
import PribeVio.mail.mailConfig;
import PribeVio.mail.userMailChannel;

/** The daily subscriber mail: yesterday's articles of the subscribed channels, once a day. */
public class SendMailTaskTest {

	static Content yesterday(Channel ch, String title) throws Exception {
		Content content = article(ch.ID, title, 5, "正文");
		// Backdates submitdate by one day and sets a known url, so the link inside the mail can be
		// checked.
		exec("update cms_content set submitdate=date_sub(now(), interval 1 day), url='/site" + ch.SiteID + "/" + ch.ID + ".html' where id=" + content.ID);
		return content;
	}

	@Test
	public void aSubscriberGetsYesterdaysArticlesOfHisChannelsOnce() throws Exception {
		// Disables every existing mail config, so only this site's mail is sent.
		exec("update mailconfig set state=0");
		Site site = site("每日邮件站点");
		Channel news = channel(site, 0, "mailnews");
		Channel sports = channel(site, 0, "mailsports");
		Channel other = channel(site, 0, "mailother");
		yesterday(news, "昨天的新闻");
		yesterday(sports, "昨天的体育");
		yesterday(other, "没有订阅的");
		article(news.ID, "今天的新闻", 5, "正文");

		mailConfig config = new mailConfig();
		config.FromMail = "cms@localhost";
		config.FromName = "内容中心";
		config.MailSubject = "每日新闻";
		config.SiteName = "127.0.0.1";
		config.SmtpHost = java.util.ResourceBundle.getBundle("CONFIG").getString("SMTPHost");
		// Saved first with its default state, then saved again with State set to 1.
		config.Save(site.ID);
		config.State = 1;
		config.Save(site.ID);
		userMailChannel users = new userMailChannel();
		users.JoinMailLib("reader@localhost", site.ID);
		int mail = users.getID("reader@localhost", site.ID);
		SubscriptionTest.subscribe(mail, SubscriptionTest.mailChannel(site, "新闻和体育", news.ID + "," + sports.ID));
		SubscriptionTest.subscribe(mail, SubscriptionTest.mailChannel(site, "体育", "" + sports.ID));

		GreenMail smtp = smtp();
		try {
			new SendMailTask().run();
			// A second run on the same day must send nothing more.
			new SendMailTask().run();
			MimeMessage[] received = smtp.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("内容中心", ((InternetAddress) received[0].getFrom()[0]).getPersonal());
			assertEquals("每日新闻", received[0].getSubject());
			String body = (String) received[0].getContent();
			assertTrue(body.contains("昨天的新闻") && body.contains("昨天的体育"));
			assertTrue(body.contains("href=\"http://127.0.0.1/site" + site.ID + "/" + news.ID + ".html\""));
			assertFalse(body.contains("没有订阅的") || body.contains("今天的新闻"));
			assertEquals(1, count("select count(*) from maillog where edesc like '%reader@localhost，成功%' and siteid=" + site.ID));
		} finally {
			smtp.stop();
		}
	}
}
