/*
 * When a content item reaches status 3 or 5, this reads its OAID item and marks the matching
 * T_HZOA_APP_INFORMATION row as issued. Other statuses do nothing.
 */
package PribeVio.plugin;

import PribeVio.channel.Content;
import PribeVio.db.comDAL;

public class Notify {

	/**
	 * 功能：通知类
	 * */

	public Notify() {
	}

	public static void Notify(int cid,
			int status) throws Exception {
		if (status == 3 || status == 5) {
			Content objc = new Content();
			objc.Load(cid);
			String oaid = (String) objc.Item("OAID");
			if (!oaid.equals("")) {
				try {
					// A non-numeric OAID makes parseInt throw, and the empty catch also absorbs
					// database errors.
					int intoaid = Integer.parseInt(oaid);
					comDAL theDAL = new comDAL();
					theDAL
							.execCommand("update T_HZOA_APP_INFORMATION set F_ISSUEFLAG='Y' where ID="
									+ intoaid);
					theDAL.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
