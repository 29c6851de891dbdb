/*
 * Manages the channel tree stored in cms_channel, where each row points to its parent through
 * PARENT (0 for top level) and keeps its place among siblings in OrderNum. Each querying method
 * opens its own comDAL, runs SQL built by string concatenation, and closes the DAL on its normal
 * return path. Results are read as if DoSelect returns null for no rows and otherwise a result
 * already on its first row, which is why the loops are do-while. Creation appends a channel after
 * its siblings, deletion recurses through SubChannels and closes the ordering gap, and the path,
 * ID and count helpers walk the tree up or down with one query per level.
 */
package dalririx.channel;

import dalririx.db.comDAL;
import dalririx.tools.Config;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

public class ChannelManager {

	/**
	 * Creates a channel under PARENT, placed last among its siblings, fills a new Channel from the
	 * arguments and persists it with Save. The path and template strings are trimmed before
	 * storage, while Alias and Description are stored as given.
	 */
	public Channel AddChannel(int SiteID, int PARENT, String ChannelName,
			String NameMethod, String UploadDir, String Template,
			String IndexTemplate, String IndexPath, String HomePage,
			int IndexPagesize, int Maxpage, int ReserveDays,
			String TodayTemplate, String TodayNameMethod, boolean ShowInNavigate,
			String Description, int aWorkflow, String Alias, String OrderField,
			int ChannelType, String Application) throws Exception {

		comDAL theDAL = new comDAL();

		// The new order number is one past the largest OrderNum among channels with the same
		// parent. The aggregate row is read without calling next, so this relies on DoSelect
		// already being positioned on it.
		String strSql = new StringBuilder()
				.append("SELECT Max(OrderNum) AS maxOrdernum FROM cms_channel WHERE Parent=")
				.append(PARENT).toString();
		ResultSet rsTable = theDAL.DoSelect(strSql);

		int OrderNum;
		// MAX yields SQL NULL when the parent has no children yet, so the first child gets 1. With
		// siblings numbered 1 to 4, the new channel gets 5.
		if (rsTable.getString("maxOrdernum") == null) {
			OrderNum = 1;
		} else {
			OrderNum = rsTable.getInt("maxOrdernum") + 1;
		}

		// 2 建立对象
		Channel objColumn = new Channel();

		objColumn.Name = ChannelName;
		objColumn.SiteID = SiteID;
		// An empty alias falls back to the channel name.
		if (!Alias.equals("")) {
			objColumn.Alias = Alias;
		} else
			objColumn.Alias = ChannelName;
		objColumn.NameMethod = NameMethod.trim();
		objColumn.UploadDir = UploadDir.trim();
		objColumn.Template = Template.trim();
		objColumn.IndexTemplate = IndexTemplate.trim();
		objColumn.IndexPath = IndexPath.trim();
		// With no home page given, the home page defaults to the trimmed index path. An IndexPath
		// of "index.html" with an empty HomePage stores "index.html" in both.
		if (HomePage.equals(""))
			objColumn.HomePage = IndexPath.trim();
		else
			objColumn.HomePage = HomePage.trim();
		objColumn.TodayTemplate = TodayTemplate.trim();
		objColumn.TodayNameMethod = TodayNameMethod.trim();
		objColumn.IndexPagesize = IndexPagesize;
		objColumn.ReserveDays = ReserveDays;
		objColumn.Maxpage = Maxpage;
		objColumn.Dirty = new Boolean(true);
		objColumn.PARENT = PARENT;
		objColumn.OrderNum = OrderNum;
		objColumn.ShowInNavigate = new Boolean(ShowInNavigate);
		objColumn.Description = Description;
		objColumn.Workflow = aWorkflow;

		// The default publishing window covers the whole day, from midnight to the last second.
		objColumn.PublishBeginTime = "00:00:00";
		objColumn.PublishEndTime = "23:59:59";

		objColumn.OrderField = OrderField;

		objColumn.channeltype = ChannelType;
		objColumn.application = Application;

		objColumn.Save();

		rsTable.close();
		theDAL.close();

		return objColumn;
	}

	/**
	 * Deletes the channel together with its whole subtree.
	 */
	public void DelChannel(int ChannelId) throws Exception {
		DelThread(ChannelId);
	}

	/**
	 * Deletes depth first, removing every child subtree before the channel itself. SubChannels is
	 * used here only for the child IDs.
	 */
	private void DelThread(int subID) throws Exception {
		Vector colCata = SubChannels(subID);
		for (int i = 0; i < colCata.size(); i++) {
			Channel itemCata = (Channel) colCata.get(i);
			DelThread(itemCata.ID);
		}
		// The channel is loaded before it is deleted because its PARENT and OrderNum are needed to
		// renumber its siblings.
		Channel objCata = new Channel();
		objCata.Load(subID);

		comDAL theDAL = new comDAL();
		// Later siblings move up one place to close the gap. With siblings ordered 1, 2, 3, 4 and
		// number 2 deleted, 3 and 4 become 2 and 3.
		String strSql = new StringBuilder()
				.append("UPDATE cms_channel SET Ordernum=Ordernum-1 WHERE PARENT=")
				.append(objCata.PARENT).append(" AND OrderNum>")
				.append(objCata.OrderNum).toString();
		theDAL.execCommand(strSql);
		theDAL.close();

		// The row is removed only after renumbering, once its position has been used.
		objCata.Del(subID);
	}

	/**
	 * Builds a slash-separated path of channel names from the root down to columnid by following
	 * parent links upward, with one query per level.
	 */
	public String GetPath(int columnid) throws Exception {
		comDAL theDAL = new comDAL();
		ResultSet rsTable = theDAL
				.DoSelect(new StringBuilder()
						.append("SELECT name,parent from CMS_CHANNEL where ID=")
						.append(columnid).toString());
		String tmpPath = Config.DealNull(rsTable.getString("name"));

		// Each pass replaces rsTable with the parent's row and prepends the parent's name,
		// stopping at a channel whose parent is 0. For C under B under A, the result is "/A/B/C".
		while (rsTable.getInt("parent") > 0) {
			rsTable = theDAL.DoSelect(new StringBuilder()
					.append("SELECT name,parent from CMS_CHANNEL where ID=")
					.append(rsTable.getInt("parent")).toString());
			tmpPath = new StringBuilder()
					.append(Config.DealNull(rsTable.getString("name")))
					.append("/").append(tmpPath).toString();
		}
		rsTable.close();
		theDAL.close();
		tmpPath = new StringBuilder().append("/").append(tmpPath).toString();
		return tmpPath;
	}

	/**
	 * Uses the same upward walk as GetPath, but each segment carries the channel id after a comma.
	 * C(3) under B(2) under A(1) yields "/A,1/B,2/C,3".
	 */
	public String GetPath2(int columnid) throws Exception {
		comDAL theDAL = new comDAL();
		ResultSet rsTable = theDAL
				.DoSelect(new StringBuilder()
						.append("SELECT name,parent from CMS_CHANNEL where ID=")
						.append(columnid).toString());
		String tmpPath = new StringBuilder()
				.append(Config.DealNull(rsTable.getString("name"))).append(",")
				.append(columnid).toString();

		while (rsTable.getInt("parent") > 0) {
			// The parent query also selects id because each prepended segment needs the parent's
			// own id. In the first query the id is already known as columnid.
			rsTable = theDAL.DoSelect(new StringBuilder()
					.append("SELECT name,parent,id from CMS_CHANNEL where ID=")
					.append(rsTable.getInt("parent")).toString());
			tmpPath = new StringBuilder()
					.append(Config.DealNull(rsTable.getString("name")))
					.append(",").append(rsTable.getInt("id")).append("/")
					.append(tmpPath).toString();
		}
		rsTable.close();
		theDAL.close();
		tmpPath = new StringBuilder().append("/").append(tmpPath).toString();
		return tmpPath;
	}

	/**
	 * Resolves a path to a channel within site sid by matching one name per level. It starts from
	 * top-level channels (parent 0) and uses each match's id as the next parent.
	 */
	public Channel GetChannelByPath(String Path, int sid) throws Exception {

		if (Path.equals("") || Path.equals("/")) {
			return null;
		} else {
			comDAL theDAL = new comDAL();

			int cuParent = 0;
			// The first two characters are dropped before splitting on slashes. For a remainder
			// such as "A/B", A is looked up under parent 0 and then B under A's id.
			Path = Path.substring(2);

			StringTokenizer nameArry = new StringTokenizer(Path, "/");
			while (nameArry.hasMoreTokens()) {
				String itemName = nameArry.nextToken();
				ResultSet rsTable = theDAL.DoSelect(new StringBuilder()
						.append("select id from cms_channel WHERE parent=")
						.append(cuParent).append(" AND siteid=").append(sid)
						.append(" AND name=").append(Config.GetFieldString(itemName))
						.toString());
				// A null result means the segment matched no channel in this site, so resolution
				// stops and returns null.
				if (rsTable == null) {
					theDAL.close();
					return null;
				}

				cuParent = rsTable.getInt("id");

				rsTable.close();
			}
			theDAL.close();

			// After the loop, cuParent holds the id of the last matched segment, which is then
			// loaded into a full Channel.
			Channel tmpc = new Channel();
			tmpc.Load(cuParent);
			return tmpc;
		}
	}

	/**
	 * Performs the same level-by-level lookup, but without a site filter and without a null check
	 * on each segment's result.
	 */
	public Channel GetChannelByPath(String Path) throws Exception {

		if (Path.equals("") || Path.equals("/")) {
			return null;
		} else {
			comDAL theDAL = new comDAL();

			int cuParent = 0;
			Path = Path.substring(2);
			StringTokenizer nameArry = new StringTokenizer(Path, "/");
			while (nameArry.hasMoreTokens()) {
				String itemName = nameArry.nextToken();
				ResultSet rsTable = theDAL.DoSelect(new StringBuilder()
						.append("select id from cms_channel WHERE parent=")
						.append(cuParent).append(" AND name=")
						.append(Config.GetFieldString(itemName)).toString());

				cuParent = rsTable.getInt("id");

				rsTable.close();
			}
			theDAL.close();

			Channel tmpc = new Channel();
			tmpc.Load(cuParent);
			return tmpc;
		}
	}

	/**
	 * Resolves the path across all sites and returns the matched channel's ID. The overload below
	 * restricts the match to site sid.
	 */
	public int GetChannelID(String ColumnPath) throws Exception {
		Channel objChannel = GetChannelByPath(ColumnPath);
		return objChannel.ID;
	}

	public int GetChannelID(String ColumnPath, int sid) throws Exception {
		Channel objChannel = GetChannelByPath(ColumnPath, sid);
		return objChannel.ID;
	}

	/**
	 * Loads every top-level channel (Parent=0) in OrderNum order, mapping all of its columns onto
	 * Channel fields.
	 */
	public Vector RootChannels() throws Exception {

		comDAL theDAL = new comDAL();

		String strSql = "SELECT * FROM cms_channel WHERE Parent=0 ORDER BY OrderNum";
		ResultSet rsTable = theDAL.DoSelect(strSql);

		Vector colCol = new Vector();
		if (rsTable != null) {
			// The do-while handles the row DoSelect is already positioned on before advancing with
			// next.
			do {
				Channel objChannel = new Channel();

				objChannel.ID = rsTable.getInt("id");
				objChannel.SiteID = rsTable.getInt("SiteID");
				objChannel.Name = Config.DealNull(rsTable.getString("name"));
				objChannel.Alias = Config.DealNull(rsTable.getString("alias"));
				objChannel.Template = Config.DealNull(rsTable
						.getString("template"));

				objChannel.NameMethod = Config.DealNull(rsTable
						.getString("namemethod"));
				objChannel.IndexTemplate = Config.DealNull(rsTable
						.getString("indextemplate"));
				objChannel.IndexPath = Config.DealNull(rsTable
						.getString("indexpath"));
				objChannel.HomePage = Config.DealNull(rsTable
						.getString("homepage"));
				objChannel.TodayTemplate = Config.DealNull(rsTable
						.getString("TodayTemplate"));

				objChannel.TodayNameMethod = Config.DealNull(rsTable
						.getString("todaynamemethod"));
				objChannel.UploadDir = Config.DealNull(rsTable
						.getString("uploaddir"));
				objChannel.IndexPagesize = rsTable.getInt("indexpagesize");
				objChannel.Maxpage = rsTable.getInt("maxpage");
				objChannel.ReserveDays = rsTable.getInt("reservedays");
				objChannel.IsOpen = new Boolean(rsTable.getBoolean("isopen"));
				objChannel.Dirty = new Boolean(rsTable.getBoolean("dirty"));

				objChannel.PARENT = rsTable.getInt("PARENT");
				objChannel.OrderNum = rsTable.getInt("ORDERNUM");

				// LastTodayListDate is stored as text and parsed with the pattern yyyy-MM-dd
				// HH:mm:ss. A value in any other layout makes the whole call throw ParseException.
				objChannel.LastTodayListDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").parse(rsTable
						.getString("LastTodayListDate"));
				objChannel.NewContentCount = rsTable.getInt("NewCC");

				objChannel.ShowInNavigate = new Boolean(rsTable
						.getBoolean("showinnavigate"));
				objChannel.Description = Config.DealNull(rsTable
						.getString("description"));
				objChannel.Workflow = rsTable.getInt("workflow");
				objChannel.PublishBeginTime = Config.DealNull(rsTable
						.getString("publishbegintime"));
				objChannel.PublishEndTime = Config.DealNull(rsTable
						.getString("publishendtime"));

				objChannel.OrderField = Config.DealNull(rsTable
						.getString("OrderField"));
				objChannel.channeltype = rsTable.getInt("channeltype");
				objChannel.application = Config.DealNull(rsTable
						.getString("application"));

				colCol.addElement(objChannel);
			} while (rsTable.next());

			rsTable.close();
		}
		theDAL.close();

		return colCol;
	}

	/**
	 * Loads the direct children of parentChannel in OrderNum order. Only id, site, name, alias,
	 * index path, home page and description are filled.
	 */
	public Vector SubChannels(int parentChannel) throws Exception {

		comDAL theDAL = new comDAL();

		String strSql = new StringBuilder()
				.append("SELECT * FROM cms_channel WHERE Parent=")
				.append(parentChannel).append(" ORDER BY OrderNum").toString();
		ResultSet rsTable = theDAL.DoSelect(strSql);

		Vector colCol = new Vector();
		if (rsTable != null) {
			do {
				Channel objChannel = new Channel();

				objChannel.ID = rsTable.getInt("id");
				objChannel.SiteID = rsTable.getInt("SiteID");
				objChannel.Name = Config.DealNull(rsTable.getString("name"));
				objChannel.Alias = Config.DealNull(rsTable.getString("alias"));
				objChannel.IndexPath = Config.DealNull(rsTable
						.getString("indexpath"));
				objChannel.HomePage = Config.DealNull(rsTable
						.getString("homepage"));
				objChannel.Description = Config.DealNull(rsTable
						.getString("description"));

				colCol.addElement(objChannel);
			} while (rsTable.next());

			rsTable.close();
		}
		theDAL.close();

		return colCol;
	}

	/**
	 * Lists the direct children that have at least one cms_ACL row whose cresource is the channel
	 * id for this user. Only id, name, site, type and application are filled.
	 */
	public Vector MySubChannels(int parentChannel, String aUserID)
			throws Exception {
		comDAL theDAL = new comDAL();

		String strSql = new StringBuilder()
				.append("SELECT id,name,siteid,channeltype,application From cms_channel WHERE (PARENT =")
				.append(parentChannel)
				.append(") AND EXISTS (SELECT id From cms_ACL")
				.append(" WHERE cresource = cms_channel.id AND userid =")
				.append(Config.GetFieldString(aUserID)).append(") ORDER BY OrderNum")
				.toString();
		ResultSet rsTable = theDAL.DoSelect(strSql);
		Vector colCol = new Vector();
		if (rsTable != null) {
			do {
				Channel objChannel = new Channel();
				objChannel.ID = rsTable.getInt("id");
				objChannel.Name = Config.DealNull(rsTable.getString("name"));
				objChannel.SiteID = rsTable.getInt("SiteID");
				objChannel.channeltype = rsTable.getInt("channeltype");
				objChannel.application = Config.DealNull(rsTable
						.getString("application"));

				colCol.addElement(objChannel);

			} while (rsTable.next());

			rsTable.close();
		}
		theDAL.close();

		return colCol;
	}

	/**
	 * Lists direct children for a tree view, adding IsOpen, ShowInNavigate and a SubChannelCount.
	 * That count comes from a correlated subquery over each child's own children, so a leaf
	 * reports 0.
	 */
	public Vector TreeSubChannels(int parentChannel) throws Exception {
		comDAL theDAL = new comDAL();

		String strSql = new StringBuilder()
				.append("SELECT id,siteid, name,alias,indexpath,homepage,isopen, showinnavigate,description,channeltype,application,(SELECT COUNT(id) FROM cms_channel cms_channel_2 WHERE cms_channel_2.parent = cms_channel_1.id) AS subchannelcount FROM cms_channel cms_channel_1 WHERE (cms_channel_1.parent = ")
				.append(parentChannel).append(") ORDER BY ordernum").toString();

		ResultSet rsTable = theDAL.DoSelect(strSql);
		Vector colCol = new Vector();
		if (rsTable != null) {
			do {
				Channel objChannel = new Channel();

				objChannel.ID = rsTable.getInt("id");
				objChannel.SiteID = rsTable.getInt("SiteID");
				objChannel.Name = Config.DealNull(rsTable.getString("name"));
				objChannel.Alias = Config.DealNull(rsTable.getString("alias"));
				objChannel.IndexPath = Config.DealNull(rsTable
						.getString("indexpath"));
				objChannel.HomePage = Config.DealNull(rsTable
						.getString("homepage"));
				objChannel.IsOpen = new Boolean(rsTable.getBoolean("isopen"));
				objChannel.ShowInNavigate = new Boolean(rsTable
						.getBoolean("showinnavigate"));
				objChannel.Description = Config.DealNull(rsTable
						.getString("description"));
				objChannel.SubChannelCount = rsTable
						.getInt("subchannelcount");

				objChannel.channeltype = rsTable.getInt("channeltype");
				objChannel.application = Config.DealNull(rsTable
						.getString("application"));
				colCol.addElement(objChannel);
			} while (rsTable.next());

			rsTable.close();
		}

		theDAL.close();

		return colCol;
	}

	/**
	 * Lists the direct children a user can reach through group permissions, returning ChannelList
	 * items rather than Channel objects.
	 */
	public Vector TreeMySubChannels(int parentChannel, int aUserID)
			throws Exception {
		comDAL theDAL = new comDAL();

		// opacl sums reader+editor+reporter+publish over GroupACL rows with objecttype 1 for the
		// channel and any group the user belongs to, and only rows with opacl above 0 are kept.
		// SubChannelCount is the same sum taken over the channel's children, so it is a permission
		// total rather than a row count. NewCC counts the channel's content with status below 3.
		// When no rows match, the sums are SQL NULL: a NULL opacl fails the filter, and getInt
		// reads a NULL SubChannelCount as 0.
		String strSql = new StringBuilder()
				.append("select * from (SELECT id,Name,isopen,OrderNum,channeltype,application,(select count(id) from cms_content where cms_content.columnid=tab3.id and cms_content.status<3) as NewCC, (SELECT SUM(reader+editor+reporter+publish) FROM GroupACL,cms_channel WHERE groupid IN (SELECT groupid FROM user_groups WHERE userid = ")
				.append(aUserID)
				.append(")")
				.append(" AND objecttype = 1 AND object = cms_channel.id and cms_channel.PARENT =tab3.id) as SubChannelCount,")
				.append(" (SELECT SUM(reader+editor+reporter+publish) FROM GroupACL WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = ")
				.append(aUserID)
				.append("))")
				.append(" AND (objecttype = 1) AND (object = tab3.id)) AS opacl FROM cms_channel tab3 WHERE (tab3.PARENT =")
				.append(parentChannel).append(")) tab1 where tab1.opacl>0 order by ordernum")
				.toString();

		ResultSet rsTable = theDAL.DoSelect(strSql);
		Vector colCol = new Vector();

		if (rsTable != null) {
			do {
				ChannelList objChannel = new ChannelList();

				objChannel.ID = rsTable.getInt("id");
				objChannel.Name = Config.DealNull(rsTable.getString("name"));

				objChannel.IsOpen = new Boolean(rsTable.getBoolean("isopen"));
				objChannel.SubChannelCount = rsTable
						.getInt("subchannelcount");
				objChannel.NewCC = rsTable.getInt("newcc");
				objChannel.opACL = rsTable.getInt("OPACL");
				objChannel.OrderNum = rsTable.getInt("ORDERNUM");
				objChannel.channeltype = rsTable.getInt("channeltype");
				objChannel.application = Config.DealNull(rsTable
						.getString("application"));

				colCol.addElement(objChannel);
			} while (rsTable.next());

			rsTable.close();
		}

		theDAL.close();

		return colCol;
	}

	/**
	 * Lists the direct children for which the user holds a Delegate row. SubChannelCount counts
	 * only the children of each channel that also have a Delegate row for the same user.
	 * NewContentCount counts content with status below 3.
	 */
	public Vector DelegateTreeSubChannels(int parentChannel, String aUserID)
			throws Exception {
		comDAL theDAL = new comDAL();

		String strSql = new StringBuilder()
				.append("SELECT id,siteid,Name,isopen,channeltype,application,(select count(id) from cms_channel cms_channel_2 Where cms_channel_2.PARENT = cms_channel_1.ID And Exists (select id from Delegate WHERE cresource = cms_channel_2.id AND userid =")
				.append(Config.GetFieldString(aUserID))
				.append(" )) as SubChannelCount,(select count(id) from cms_content where cms_content.columnid=cms_channel_1.id and cms_content.status<3) as NewCC FROM cms_channel cms_channel_1  WHERE (cms_channel_1.PARENT =")
				.append(parentChannel)
				.append(") AND EXISTS  (SELECT id From Delegate WHERE cresource = cms_channel_1.id AND userid =")
				.append(Config.GetFieldString(aUserID)).append(") ORDER BY OrderNum")
				.toString();

		ResultSet rsTable = theDAL.DoSelect(strSql);
		Vector colCol = new Vector();

		if (rsTable != null) {
			do {
				Channel objChannel = new Channel();

				objChannel.ID = rsTable.getInt("id");
				objChannel.SiteID = rsTable.getInt("SiteID");
				objChannel.Name = Config.DealNull(rsTable.getString("name"));

				objChannel.IsOpen = new Boolean(rsTable.getBoolean("isopen"));
				objChannel.SubChannelCount = rsTable
						.getInt("subchannelcount");
				objChannel.NewContentCount = rsTable.getInt("newcc");
				objChannel.channeltype = rsTable.getInt("channeltype");
				objChannel.application = Config.DealNull(rsTable
						.getString("application"));

				colCol.addElement(objChannel);
			} while (rsTable.next());

			rsTable.close();
		}
		theDAL.close();

		return colCol;
	}

	/**
	 * Returns the parent channel, fully loaded. It returns null for a top-level channel (parent 0)
	 * and throws when no row exists for ChannelId.
	 */
	public Channel parentChannel(int ChannelId) throws Exception {
		comDAL theDAL = new comDAL();
		String strSql = new StringBuilder()
				.append("SELECT parent FROM cms_Channel WHERE id=")
				.append(ChannelId).toString();
		ResultSet rsTable = theDAL.DoSelect(strSql);

		// The DAL is closed here because throwing skips the close further down.
		if (rsTable == null) {
			theDAL.close();
			throw new Exception(new StringBuilder()
					.append("找不到指定的目录，Channelid=").append(ChannelId).toString());
		}

		Channel retValue;
		if (rsTable.getInt("parent") == 0) {
			retValue = null;
		} else {
			Channel objColumn = new Channel();
			objColumn.Load(rsTable.getInt("parent"));
			retValue = objColumn;
		}

		rsTable.close();

		theDAL.close();

		return retValue;
	}

	public void GenerateNavigate(String tarFile) throws Exception {
	}

	/**
	 * Collects the ids of all descendants of cid, depth first, each preceded by a comma, and
	 * returns an empty string for a leaf. If cid has children 5 and 6 and 5 has child 7, the
	 * result is ",5,7,6". Each recursive call opens its own DAL while the caller's result set is
	 * still open.
	 */
	public String getChannleIDS(int cid) throws Exception {
		comDAL theDAL = new comDAL();
		String retV = "";
		String strSql = new StringBuilder()
				.append("SELECT id FROM cms_channel WHERE PARENT=").append(cid)
				.toString();
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			do {
				retV += "," + rsTable.getString("id");
				retV += getChannleIDS(rsTable.getInt("id"));
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		theDAL = null;
		return retV;
	}

	/**
	 * Counts descendants from that comma list. ",5,7,6" splits into an empty first element plus
	 * three ids, giving 4 - 1 = 3, and an empty list contains no comma and gives 0.
	 */
	public int getChannelNum(int cid) throws Exception {
		String retV = getChannleIDS(cid);
		if (retV.indexOf(",") == -1)
			return 0;
		else {
			String[] tmpStr = retV.split(",");
			return tmpStr.length - 1;
		}

	}

	/**
	 * Counts content in cid and all its descendants through an IN list made of cid followed by the
	 * comma list, such as in(3,5,7,6). Rows with columnid -1 are excluded. A flag of 1 limits the
	 * count to status 5, and any other flag counts every status.
	 */
	public int getContentNum(int cid, int flag) throws Exception {
		comDAL theDAL = new comDAL();
		int retV = 0;
		String strSql = new StringBuilder()
				.append("select count(id) as rcont from cms_content where columnid in(")
				.append(cid).append(getChannleIDS(cid))
				.append(") and columnid!=-1").toString();
		if (flag == 1) {
			strSql += " and status =5";
		}
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			retV = rsTable.getInt("rcont");
			rsTable.close();
		}
		theDAL.close();
		theDAL = null;
		return retV;
	}

}
