/*
 * Maps one row of the pagelink table onto public fields and writes it back through comDAL using
 * SQL strings built by concatenation. Load fills the fields from a row by id, and Save chooses
 * between insert and update before writing them. Del and DelListLink remove a link and zero any
 * link1 to link5 slots in pagecolumnline that point to it. isUse checks those same five slots
 * within one column. Each method opens its own comDAL and closes it on its normal path, so no
 * connection is shared between calls.
 */
package PribeVio.page;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;

public class PageLink {

	/**
	 * -1 marks a link not yet stored; Save looks this id up first and assigns a fresh one when no
	 * row matches.
	 */
	public int ID = -1;

	public int ColumnID;

	public String Channel;

	public String ChannelURL;

	public String Title;

	public String TitleColor;

	public String URL;

	public String Summary;

	public String Pic;

	public String Alt;

	public String SmallImage;

	/**
	 * Defaults to the current date as formatted by Config, so a new link saved without a date gets
	 * today's.
	 */
	public String PublishDate = Config.GetDateString(Config.Now());

	public int Style = 0;

	public Boolean isImage = new Boolean(false);

	public Boolean isVideo = new Boolean(false);

	/**
	 * Together with ColumnID, this identifies an existing link in Save when ID matches no row;
	 * values of 0 or below never match because of the contentid>0 condition.
	 */
	public int ContentID;

	/**
	 * Shared scratch SQL used by Load and Del; Save, isUse and DelListLink build theirs in locals.
	 */
	private String strSql;

	public PageLink() throws Exception {
	}

	public boolean Load(int pId) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "select * from pagelink where id=" + pId;
		// A null result means no row; otherwise the fields are read at once without calling
		// next(), so the first row is taken as already current.
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			ID = rsTable.getInt("id");
			ColumnID = rsTable.getInt("columnid");
			ContentID = rsTable.getInt("contentid");
			Channel = Config.DealNull(rsTable.getString("channel"));
			ChannelURL = Config.DealNull(rsTable.getString("channelurl"));
			Title = Config.DealNull(rsTable.getString("title"));
			TitleColor = Config.DealNull(rsTable.getString("titlecolor"));
			URL = Config.DealNull(rsTable.getString("url"));
			Summary = Config.DealNull(rsTable.getString("summary"));
			Pic = Config.DealNull(rsTable.getString("pic"));
			Alt = Config.DealNull(rsTable.getString("alt"));
			SmallImage = Config.DealNull(rsTable.getString("smallimage"));
			PublishDate = Config.DealNull(rsTable.getString("publishdate"));
			Style = rsTable.getInt("style");
			isImage = new Boolean(rsTable.getBoolean("isImage"));
			isVideo = new Boolean(rsTable.getBoolean("isvideo"));
			rsTable.close();
			theDAL.close();
			return true;
		}
		theDAL.close();
		// Reached only when no row has the id; the DAL is closed before the throw.
		throw new Exception("找不到指定的链接数据");
	}

	public boolean Save() throws Exception {
		boolean isnew = false;
		comDAL theDAL = new comDAL();
		String strSql = "select id from pagelink where id=" + ID;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		// A row with this id exists, so the save becomes an update in place.
		if (rsTable != null) {
			isnew = false;
			rsTable.close();

		} else {
			// No row has this id, so the code falls back to matching column and content and adopts
			// that row's id, so the same content is not inserted twice into one column.
			strSql = "select * from pagelink where columnid=" + this.ColumnID
					+ " and contentid=" + this.ContentID + " and contentid>0";
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null) {
				isnew = false;
				ID = rsTable.getInt("id");
				rsTable.close();
			} else {
				isnew = true;
			}

		}

		// Caps Summary at 4000 characters, so a 5000-character summary keeps its first 4000; the
		// empty catch lets a null Summary through unchanged.
		try {
			if (this.Summary.length() > 4000) {
				Summary = Summary.substring(0, 4000);
			}
		} catch (Exception e) {
		}
		if (isnew) {
			comIDManager comIDM = new comIDManager();
			// Draws a new id per table name from comIDManager, replacing -1 or any unmatched id.
			ID = comIDM.NewID("pagelink");
			// New rows start with deletetag 0, so they count as not deleted.
			strSql = "insert into pagelink (id,columnid,channel,channelurl,title,titlecolor,url,summary,pic,alt,smallimage,publishdate,style,isimage,isvideo,deletetag,contentid) values("
					+ ID
					+ ","
					+ ColumnID
					+ ","
					+ Config.GetFieldString(Channel)
					+ ","
					+ Config.GetFieldString(ChannelURL)
					+ ","
					+ Config.GetFieldString(Title)
					+ ","
					+ Config.GetFieldString(TitleColor)
					+ ","
					+ Config.GetFieldString(URL)
					+ ","
					+ Config.GetFieldString(Summary)
					+ ","
					+ Config.GetFieldString(Pic)
					+ ","
					+ Config.GetFieldString(Alt)
					+ ","
					+ Config.GetFieldString(SmallImage)
					+ ","
					+ Config.GetFieldString(PublishDate)
					+ ","
					+ Style
					+ ","
					+ Config.GetFieldString(isImage)
					+ ","
					+ Config.GetFieldString(isVideo)
					+ ",0,"
					+ this.ContentID
					+ ")";
		} else {
			// The update leaves contentid and deletetag untouched.
			strSql = "update pagelink set columnid=" + ColumnID + ",channel="
					+ Config.GetFieldString(Channel) + ",channelurl="
					+ Config.GetFieldString(ChannelURL) + ",title="
					+ Config.GetFieldString(Title) + ",titlecolor="
					+ Config.GetFieldString(TitleColor) + ",url="
					+ Config.GetFieldString(URL) + ",summary="
					+ Config.GetFieldString(Summary) + ",pic="
					+ Config.GetFieldString(Pic) + ",alt="
					+ Config.GetFieldString(Alt) + ",smallimage="
					+ Config.GetFieldString(SmallImage) + ",publishdate="
					+ Config.GetFieldString(PublishDate) + ",style=" + Style
					+ ",isimage=" + Config.GetFieldString(isImage)
					+ ",isvideo=" + Config.GetFieldString(isVideo) + " where id="
					+ ID;
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close();
		return true;
	}

	/**
	 * Soft delete: the row stays with deletetag 1, and every pagecolumnline slot holding this id,
	 * in any column, is reset to 0.
	 */
	public boolean Del(int pid) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "update pagelink set deletetag=1 where id=" + pid;
		theDAL.execCommand(strSql);
		strSql = "update pagecolumnline set link1=0 where link1=" + pid;
		theDAL.execCommand(strSql);
		strSql = "update pagecolumnline set link2=0 where link2=" + pid;
		theDAL.execCommand(strSql);
		strSql = "update pagecolumnline set link3=0 where link3=" + pid;
		theDAL.execCommand(strSql);
		strSql = "update pagecolumnline set link4=0 where link4=" + pid;
		theDAL.execCommand(strSql);
		strSql = "update pagecolumnline set link5=0 where link5=" + pid;
		theDAL.execCommand(strSql);

		theDAL.close();
		return true;
	}

	public boolean isUse(int linkid, int columnid) throws Exception {
		boolean retv = false;
		comDAL theDAL = new comDAL();
		// The placeholders are swapped by replaceAll below; for linkid 7 and columnid 3, the first
		// clause becomes ((link1 = 7) AND (Columnid = 3)).
		String strSql = "Select * FROM PageColumnLine  WHERE "
				+ "((link1 = @LinkID) AND (Columnid = @Columnid)) "
				+ "Or ((link2 = @LinkID) AND (Columnid = @Columnid)) "
				+ "OR  ((link3 = @LinkID) AND (Columnid = @Columnid)) "
				+ "OR ((link4 = @LinkID) AND (Columnid = @Columnid)) "
				+ "OR ((link5 = @LinkID) AND (Columnid = @Columnid))";
		strSql = strSql.replaceAll("@Columnid", new StringBuffer(columnid + "")
				.toString());
		strSql = strSql.replaceAll("@LinkID", new StringBuffer(linkid + "")
				.toString());
		ResultSet rsTable = theDAL.DoSelect(strSql);
		// Any returned row means the link sits in at least one slot of that column.
		if (rsTable != null) {
			retv = true;
			rsTable.close();
		} else
			retv = false;
		theDAL.close();
		return retv;
	}

	/**
	 * Unlike Del, this clears slots only within the given column and then deletes the pagelink row
	 * outright, whether or not any slot held it; the return value reports only whether a slot did.
	 */
	public boolean DelListLink(int linkid, int columnid) throws Exception {
		boolean retv = false;
		comDAL theDAL = new comDAL();
		String strSql = "Select * FROM PageColumnLine  WHERE "
				+ "((link1 = @LinkID) AND (Columnid = @Columnid)) "
				+ "Or ((link2 = @LinkID) AND (Columnid = @Columnid)) "
				+ "OR  ((link3 = @LinkID) AND (Columnid = @Columnid)) "
				+ "OR ((link4 = @LinkID) AND (Columnid = @Columnid)) "
				+ "OR ((link5 = @LinkID) AND (Columnid = @Columnid))";
		strSql = strSql.replaceAll("@Columnid", new StringBuffer(columnid + "")
				.toString());
		strSql = strSql.replaceAll("@LinkID", new StringBuffer(linkid + "")
				.toString());

		System.out.println(strSql);
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			retv = true;
			// A do-while is used because the first row is already current when DoSelect returns;
			// each of the five updates zeroes slot i only where it equals linkid, so other links
			// on the same line stay.
			do {
				for (int i = 1; i <= 5; i++) {
					strSql = "update PageColumnLine SET link" + i + "=0 WHERE "
							+ "id=" + rsTable.getString("id") + " AND "
							+ "Columnid=" + columnid + " AND " + "link" + i
							+ "=" + linkid;
					System.out.println(strSql);
					theDAL.execCommand(strSql);
				}
			} while (rsTable.next());
			rsTable.close();
		} else
			retv = false;
		strSql = "delete from pagelink where id=" + linkid;
		theDAL.execCommand(strSql);

		theDAL.close();
		return retv;
	}
}
