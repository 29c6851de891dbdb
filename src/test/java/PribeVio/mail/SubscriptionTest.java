/*
 * Keeps mail subscriptions per site. JoinMailLib registers an address once and getID finds it.
 * Mail channels carry comma lists of channel ids, and each subscription links an address to one
 * mail channel, with the address's channel list being the ordered union. Magazine subscriptions
 * work the same way, and LeaveMailLib removes the address with all of its subscriptions.
 * mailConfig stores a site's mail settings.
 */
package PribeVio.mail;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import org.junit.Test;

import PribeVio.channel.Site;

/** Mail subscriptions as the subscription pages make them: the address book, mail channels and magazines, leaving. */
public class SubscriptionTest {

	/**
	 * ids is a comma list of channel ids for this mail channel.
	 */
	public static mailChannel mailChannel(Site site, String name, String ids) throws Exception {
		mailChannel channel = new mailChannel();
		channel.MailChannelName = name;
		channel.ChannelIDList = ids;
		channel.SiteID = site.ID;
		channel.Save();
		return channel;
	}

	public static userMailChannel subscribe(int mail, mailChannel channel) throws Exception {
		userMailChannel subscription = new userMailChannel();
		subscription.MailID = mail;
		subscription.MailChannelID = channel.ID;
		subscription.Save();
		return subscription;
	}

	@Test
	public void aReaderSubscribesToMailChannelsWhoseChannelListsMergeWithoutGaps() throws Exception {
		Site site = site("订阅站点");
		userMailChannel users = new userMailChannel();
		assertTrue(users.JoinMailLib("reader@localhost", site.ID));
		// A second join of the same address to the same site returns false.
		assertFalse(users.JoinMailLib("reader@localhost", site.ID));
		int mail = users.getID("reader@localhost", site.ID);
		mailChannel news = mailChannel(site, "新闻", "1,2");
		mailChannel sports = mailChannel(site, "体育", "2,3");
		userMailChannel first = subscribe(mail, news);
		subscribe(mail, sports);
		// Subscribing twice to the same mail channel adds no second row, so ListAll gives 2.
		subscribe(mail, sports);

		// 1,2 and 2,3 merge into 1,2,3, with each id once and in order.
		assertEquals("1,2,3", users.getChannelID(mail, site.ID));
		assertEquals(2, users.ListAll(mail, site.ID).size());
		// Names and ids come back comma-joined in subscription order.
		assertEquals("新闻,体育", users.ListAllChannel(mail, site.ID));
		assertEquals(news.ID + "," + sports.ID, users.ListChannel(mail, site.ID));
		assertEquals("reader@localhost", users.ListAllMail(news.ID));
		assertEquals(1, users.ListAll2(sports.ID).size());
		userMailChannel loaded = new userMailChannel();
		loaded.Load(first.ID);
		// A loaded subscription carries its mail channel's id list.
		assertEquals("1,2", loaded.ChannelIDList);
		users.Delete(first.ID);
		assertEquals(1, users.ListAll(site.ID).size());
		// DeleteMail removes the address's remaining subscription in that site.
		users.DeleteMail(mail, site.ID);
		assertEquals(0, users.ListAll(site.ID).size());
	}

	@Test
	public void aReaderOfMailMagazinesIsListedAndLeavingRemovesAllHisSubscriptions() throws Exception {
		Site site = site("杂志订阅站点");
		userMailChannel users = new userMailChannel();
		users.JoinMailLib("magazine@localhost", site.ID);
		int mail = users.getID("magazine@localhost", site.ID);
		mailMagz magazine = new mailMagz();
		magazine.MailMagzName = "周刊";
		magazine.MagzIDList = "7";
		magazine.Save();
		userMailMagz subscription = new userMailMagz();
		subscription.MailID = mail;
		subscription.MailMagzID = magazine.ID;
		subscription.Save();
		userMailMagz loaded = new userMailMagz();
		loaded.Load(subscription.ID);
		assertEquals("周刊", loaded.MailMagzName);
		assertEquals("magazine@localhost", loaded.Email);
		assertEquals("周刊", new userMailMagz().ListAllChannel(mail));
		assertEquals("magazine@localhost", new userMailMagz().ListAllMail(magazine.ID));
		subscribe(mail, mailChannel(site, "要闻", "4"));

		assertTrue(users.LeaveMailLib(mail, site.ID));
		// Leaving also clears the magazine subscriptions, though they carry no site id.
		assertEquals(0, new userMailMagz().ListAll(mail).size());
		assertEquals(0, users.ListAll(site.ID).size());
		// After leaving, getID no longer finds the address and returns -1.
		assertEquals(-1, users.getID("magazine@localhost", site.ID));
	}

	@Test
	public void theMailSettingsOfASiteAreSavedAndSwitchedOn() throws Exception {
		Site site = site("邮件配置站点");
		mailConfig config = new mailConfig();
		config.FromName = "内容中心";
		config.SmtpHost = "127.0.0.1";
		config.State = 1;
		config.Save(site.ID);
		mailConfig loaded = new mailConfig();
		loaded.Load(site.ID);
		// The first Save stores State as 0 even though it was set to 1. Only a Save after Load
		// keeps 1.
		assertEquals(0, loaded.State);
		assertEquals("内容中心", loaded.FromName);
		loaded.State = 1;
		loaded.Save(site.ID);
		loaded.Load(site.ID);
		assertEquals(1, loaded.State);
	}
}
