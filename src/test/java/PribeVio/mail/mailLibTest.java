package PribeVio.mail;

import static org.junit.Assert.*;

import org.junit.Test;

public class mailLibTest {

	@Test
	public void listsTheSubscribersOfASitePageByPage() throws Exception {
		int site = (int) (System.nanoTime() % 100000) + 1000;
		for (int i = 0; i < 3; i++) {
			mailLib m = new mailLib();
			m.Email = "reader" + i + "@localhost";
			m.SiteID = site;
			m.Save();
		}
		assertEquals(2, new mailLib().ListAll(1, 2, site).size());
		assertEquals(1, new mailLib().ListAll(2, 2, site).size());
	}
}
