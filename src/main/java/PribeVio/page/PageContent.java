/*
 * Maps one row of the PageContent table onto public fields, and runs the table's create, update,
 * delete, ordering, status-workflow and recycle operations against it. Load fills the fields from
 * a row and Save writes them back. The ordering and recycle methods read ColumnID, OrderNum and ID
 * from the fields, so they rely on Load or Save having been called first. The strSql and rsTable
 * fields are scratch state that each method overwrites. Each method opens its own comDAL and
 * closes it before returning normally.
 */
package PribeVio.page;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.Recyle;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PageContent {
	private String strSql;
	private ResultSet rsTable;

	/**
	 * -1 means the object holds no stored row yet, which is why Save's existence check on it takes
	 * the insert path.
	 */
	public int ID = -1;

	public int ColumnID = -1;

	public String Author = "";

	public String Title = "";

	public String Summary = "";

	public String Channel = "";

	public String ChannelURL = "";

	public String URL = "";

	public String Pic = "";

	public Date CreateDate = new Date();

	public Date PublishDate = new Date();

	public int Status = 1;

	public int OrderNum = 0;

	public String ApprovalBy = "";

	public Date ApprovalDate = new Date();

	/**
	 * A null result from DoSelect is treated as "no such row", and the method throws after closing
	 * the DAL.
	 */
	public void Load(int pId) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT * from PageContent WHERE id=" + pId;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			ID = rsTable.getInt("id");
			ColumnID = rsTable.getInt("columnid");
			Channel = Config.DealNull(rsTable.getString("channel"));
			ChannelURL = Config.DealNull(rsTable.getString("channelurl"));
			Title = Config.DealNull(rsTable.getString("title"));
			URL = Config.DealNull(rsTable.getString("url"));
			Summary = Config.DealNull(rsTable.getString("summary"));
			Pic = Config.DealNull(rsTable.getString("pic"));
			// Each date column must hold text in exactly this pattern; otherwise parse throws and
			// Load stops partway through, with only the earlier fields filled.
			PublishDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(rsTable.getString("publishdate"));
			Author = Config.DealNull(rsTable.getString("author"));

			CreateDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(rsTable.getString("createdate"));

			Status = rsTable.getInt("status");
			OrderNum = rsTable.getInt("ordernum");
			ApprovalBy = Config.DealNull(rsTable.getString("approvalby"));
			ApprovalDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(rsTable.getString("approvaldate"));

			rsTable.close();
		} else {
			theDAL.close();
			throw new Exception("找不到指定的内容页数据");
		}
		theDAL.close();

	}

	/**
	 * Whether a row with the current ID already exists decides between INSERT and UPDATE.
	 */
	public void Save() throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT id FROM PageContent WHERE id= " + ID;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null) {
			CreateDate = Config.Now();
			comIDManager objIDManager;
			objIDManager = new comIDManager();
			// New rows get a fresh ID, plus an OrderNum from a counter kept separately for each
			// column, so a new item takes the next number in its column's sequence.
			ID = objIDManager.NewID("pagecontent");
			OrderNum = objIDManager.NewID("USN" + ColumnID);
			strSql = "INSERT INTO PageContent (id,columnid,channel,channelurl,title,url,summary,pic,publishdate,status,ordernum,author,createdate,approvaldate,approvalby) VALUES ("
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
					+ Config.GetFieldString(URL)
					+ ","
					+ Config.GetFieldString(Summary)
					+ ","
					+ Config.GetFieldString(Pic)
					+ ","
					+ Config.GetFieldString(PublishDate)
					+ ","
					+ Status
					+ ","
					+ OrderNum
					+ ","
					+ Config.GetFieldString(Author)
					+ ","
					+ Config.GetFieldString(CreateDate)
					+ ","
					+ Config.GetFieldString(ApprovalDate)
					+ ","
					+ Config.GetFieldString(ApprovalBy)
					+ ")";
		} else {
			// Saving an existing item whose status is 1 moves it to 2 in both the field and the
			// stored row; other statuses are written unchanged.
			if (Status == 1) {
				Status = 2;

			}
			strSql = "UPDATE PageContent SET columnid=" + ColumnID
					+ ",Channel=" + Config.GetFieldString(Channel)
					+ ",Channelurl=" + Config.GetFieldString(ChannelURL)
					+ ",title=" + Config.GetFieldString(Title) + ",url="
					+ Config.GetFieldString(URL) + ",summary="
					+ Config.GetFieldString(Summary) + ",pic="
					+ Config.GetFieldString(Pic) + ",publishdate="
					+ Config.GetFieldString(PublishDate) + ",status=" + Status
					+ ",Ordernum=" + OrderNum + ",author="
					+ Config.GetFieldString(Author) + ",createdate="
					+ Config.GetFieldString(CreateDate) + ",Approvaldate="
					+ Config.GetFieldString(ApprovalDate) + ",ApprovalBy="
					+ Config.GetFieldString(ApprovalBy) + " WHERE id=" + ID;
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close();

	}

	public void Del(int pId) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "DELETE FROM PageContent  WHERE id=" + pId;
		theDAL.execCommand(strSql);
		theDAL.close();

	}

	/**
	 * Swaps OrderNum with the nearest higher-numbered item in the same column. For example, with
	 * this item at 5 and neighbours at 7 and 9, the ascending query returns 7 first. The neighbour
	 * gets 5 and this item gets 7. If nothing is higher, nothing changes.
	 */
	public void MoveUp() throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT id,OrderNum FROM PageContent WHERE OrderNum>"
				+ OrderNum + " AND columnid=" + ColumnID
				+ " ORDER BY OrderNum";

		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {

			strSql = "UPDATE PageContent SET OrderNum=" + OrderNum
					+ " WHERE id=" + rsTable.getInt("id");

			theDAL.execCommand(strSql);
			OrderNum = rsTable.getInt("OrderNum");

			strSql = "UPDATE PageContent SET OrderNum=" + OrderNum
					+ " WHERE id=" + ID;
			theDAL.execCommand(strSql);
			rsTable.close();

		}
		theDAL.close();
	}

	/**
	 * Mirror of MoveUp: the descending query picks the nearest lower OrderNum in the column and
	 * the two values are swapped.
	 */
	public void MoveDown() throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT id,OrderNum FROM PageContent WHERE OrderNum<"
				+ OrderNum + " AND columnid=" + ColumnID
				+ " ORDER BY OrderNum DESC";

		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {

			strSql = "UPDATE PageContent SET OrderNum=" + OrderNum
					+ " WHERE id=" + rsTable.getInt("id");

			theDAL.execCommand(strSql);
			OrderNum = rsTable.getInt("OrderNum");

			strSql = "UPDATE PageContent SET OrderNum=" + OrderNum
					+ " WHERE id=" + ID;
			theDAL.execCommand(strSql);
			rsTable.close();

		}
		theDAL.close();

	}

	/**
	 * Renumbers the column so that this item ends up just above the target's OrderNum, shifting
	 * the items in between by one.
	 */
	public void MoveBefore(int Contentid) throws Exception {
		comDAL theDAL = new comDAL();
		int tarUsn;
		int tarUsnbefore;
		strSql = "SELECT OrderNum FROM PageContent WHERE id=" + Contentid;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null) {
			theDAL.close();
			return;
		}
		tarUsn = rsTable.getInt("OrderNum");
		if (OrderNum == tarUsn) {
			rsTable.close();
			theDAL.close();
			return;
		}
		// When this item ranks above the target, it takes the lowest number above the target and
		// the items in between shift up. Example: target 3 and this item 8, with items at 5 and 6.
		// tarUsnbefore is 5, the items at 5 and 6 become 6 and 7, and this item becomes 5.
		if (OrderNum - tarUsn > 0) {
			strSql = "SELECT OrderNum FROM PageContent WHERE OrderNum>"
					+ tarUsn + " AND columnid=" + ColumnID
					+ " ORDER BY OrderNum";
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable == null) {
				theDAL.close();
				return;
			}
			tarUsnbefore = rsTable.getInt("OrderNum");
			strSql = "UPDATE PageContent SET OrderNum=OrderNum+1 WHERE OrderNum<"
					+ OrderNum
					+ " AND OrderNum>"
					+ tarUsn
					+ " AND columnid="
					+ ColumnID;
			theDAL.execCommand(strSql);
			OrderNum = tarUsnbefore;
			strSql = "UPDATE PageContent SET OrderNum=" + OrderNum
					+ " WHERE id=" + ID;
			theDAL.execCommand(strSql);

		}
		// This runs only if the first branch did not, because that branch leaves OrderNum above
		// tarUsn. Example: this item 2 and target 6. Items 3 to 6 drop to 2 to 5, and this item
		// takes 6.
		if (OrderNum - tarUsn < 0) {
			strSql = "UPDATE PageContent set OrderNum=OrderNum-1 WHERE OrderNum>"
					+ OrderNum
					+ " AND OrderNum<="
					+ tarUsn
					+ " And Columnid = " + ColumnID;
			theDAL.execCommand(strSql);
			OrderNum = tarUsn;
			strSql = "UPDATE PageContent SET OrderNum=" + OrderNum
					+ " WHERE id=" + ID;
			theDAL.execCommand(strSql);
		}
		rsTable.close();
		theDAL.close();
	}

	private void AddLog(int cid, String e, int etype, String Username)
			throws Exception {
		comDAL theDAL = new comDAL();
		comIDManager objIDM = new comIDManager();
		// Each log entry takes its id from a counter that is separate from the content counters.
		int lid = objIDM.NewID("Contenglog");
		String strSql = "INSERT INTO ContentLog (id,cid,event,eventtype,username,edate) VALUES ("
				+ lid
				+ ","
				+ cid
				+ ","
				+ Config.GetFieldString(e)
				+ ","
				+ etype
				+ ","
				+ Config.GetFieldString(Username)
				+ ","
				+ Config.GetFieldString(Config.Now()) + ")";
		theDAL.execCommand(strSql);
		theDAL.close();
	}

	/**
	 * Writes the new status, mirrors it into this object only when cid is the loaded item, and
	 * then writes a log entry for the statuses handled below. Any other status value is stored
	 * without a log entry.
	 */
	public void SetStatus(int cid, int nstatus, String Username)
			throws Exception {
		comDAL theDAL = new comDAL();
		theDAL.execCommand("UPDATE PageContent set status=" + nstatus
				+ " WHERE id=" + cid);
		if (ID == cid) {
			Status = nstatus;
		}
		switch (nstatus) {
		case 1:
			AddLog(cid, "提交稿件 ", 1, Username);
			break;
		case 2:
			// 内容编辑
			AddLog(cid, "编辑稿件 ", 1, Username);
			// Status 2 is immediately overwritten with 102 in the table, while the in-memory
			// Status stays 2.
			theDAL
					.execCommand("UPDATE PageContent SET status = 102 WHERE id="
							+ cid);
			break;
		case 103:
			// 否决
			AddLog(cid, "否决 ", 4, Username);
			break;
		case 104:
			// 返工
			AddLog(cid, "返工 ", 5, Username);
			break;
		case 3:
			// 签发
			AddLog(cid, "签发 ", 3, Username);
			// 签发时强制更新首页内容
			strSql = "UPDATE Page SET Dirty=1 WHERE id in (select pageid from pagecolumn where id in (SELECT columnid FROM PageContent WHERE status=3 AND publishdate<"
					+ Config.GetFieldString(Config.Now()) + "))";
			theDAL.execCommand(strSql);
			strSql = "UPDATE PageContent SET status=5 WHERE status=3 AND publishdate<="
					+ Config.GetFieldString(Config.Now());
			theDAL.execCommand(strSql);

			break;
		case 4:
			// 归档
			AddLog(cid, "归档 ", 7, "系统操作");
			break;
		case 5:
			// 发布
			AddLog(cid, "发布 ", 8, "系统操作");
			break;
		case 105:
			// 撤回
			AddLog(cid, "撤回 ", 8, Username);
			// 撤回时强制更新首页内容
			strSql = "UPDATE Page SET Dirty=1 WHERE id in (select pageid from pagecolumn where id in (SELECT columnid FROM PageContent WHERE id="
					+ cid + "))";
			theDAL.execCommand(strSql);
			break;
		case 106:
			// 下线
			AddLog(cid, "下线 ", 8, Username);
			// 下线时强制更新首页内容
			strSql = "UPDATE Page SET Dirty=1 WHERE id in (select pageid from pagecolumn where id in (SELECT columnid FROM PageContent WHERE id="
					+ cid + "))";
			theDAL.execCommand(strSql);
			break;
		}
		theDAL.close();

	}

	public String GetStatusText(int status) throws Exception {
		String retV = "未知";
		comDAL theDAL = new comDAL();
		// Falls back to the default text when no ContentStatus row matches.
		rsTable = theDAL.DoSelect("select * from ContentStatus where status="
				+ status);
		if (rsTable != null) {
			retV = rsTable.getString("statustext");
			rsTable.close();
		}
		theDAL.close();
		return retV;
	}

	/**
	 * Load throws if pId does not exist. An item whose ColumnID is already -1 is left alone, and
	 * the method still returns true.
	 */
	public boolean MovetoRecyle(int pId, String Operator) throws Exception {
		Recyle objRecyle = new Recyle();

		HomePage objPage = new HomePage();
		PageColumn objColumn = new PageColumn();
		Load(pId);
		objColumn.Load(ColumnID);
		objPage.Load(objColumn.PageID);

		if (ColumnID != -1) {
			// The recycle entry records the original ColumnID and a page/column path, which gives
			// RestoreFromRecyle a place to return the item to.
			objRecyle.PutObjectIntoRecyle(Operator, pId, 3, Title, ColumnID,
					objPage.PageName + "/" + objColumn.ColumnName, Operator);
			comDAL theDAL = new comDAL();
			// Setting columnid to -1 detaches the item from every column, and the page that showed
			// it is marked dirty.
			strSql = "update PageContent set columnid=-1 where id=" + pId;
			theDAL.execCommand(strSql);
			strSql = "UPDATE Page SET Dirty=1 WHERE id =" + objPage.ID;
			theDAL.execCommand(strSql);

			theDAL.close();
		}
		objRecyle = null;
		objColumn = null;
		objPage = null;
		return true;

	}

	/**
	 * Acts on this.ID, so that field must be set first. Only the stored columnid changes; the
	 * ColumnID field keeps its old value.
	 */
	public boolean RestoreFromRecyle(int oldplace) throws Exception {
		comDAL theDAL = new comDAL();
		theDAL.execCommand("update PageContent set columnid=" + oldplace
				+ " where id=" + this.ID);
		theDAL.close();
		return true;
	}
}
