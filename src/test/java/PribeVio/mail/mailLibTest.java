/*
 * Checks that subscriber addresses saved for one site are returned page by page by ListAll. It
 * also checks that an address added directly and one joined through userMailChannel take
 * consecutive ids, and that the direct one keeps today's date on reload.
 */
package PribeVio.mail;

import static org.junit.Assert.*;

import org.junit.Test;

import PribeVio.tools.Config;

public class mailLibTest {

	@Test
	public void listsTheSubscribersOfASitePageByPage() throws Exception {
		// A site id derived from the clock keeps rows from earlier runs out of this site's pages.
		int site = (int) (System.nanoTime() % 100000) + 1000;
		for (int i = 0; i < 3; i++) {
			mailLib m = new mailLib();
			m.Email = "reader" + i + "@localhost";
			m.SiteID = site;
			m.Save();
		}
		// Three addresses in pages of two: page 1 holds 2 and page 2 holds the remaining 1.
		assertEquals(2, new mailLib().ListAll(1, 2, site).size());
		assertEquals(1, new mailLib().ListAll(2, 2, site).size());
	}

	@Test
	public void anAddressOfTheAdminAndOneOfASubscriberTakeIdsFromOneSequenceAndKeepTheirDate() throws Exception {
		int site = (int) (System.nanoTime() % 100000) + 1000;
		userMailChannel users = new userMailChannel();
		users.JoinMailLib("subscriber@localhost", site);
		mailLib added = new mailLib();
		added.Email = "added@localhost";
		added.SiteID = site;
		added.Save();
		// The directly added address takes the id right after the joined subscriber's, so both
		// draw from one counter.
		assertEquals(users.getID("subscriber@localhost", site) + 1, added.ID);
		mailLib loaded = new mailLib();
		loaded.Load(added.ID);
		assertEquals("added@localhost", loaded.Email);
		assertTrue(loaded.CreateDate, loaded.CreateDate.startsWith(Config.GetDateString(Config.Now()).substring(0, 10)));
	}
}
