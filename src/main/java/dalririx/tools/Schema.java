/*
 * Keeps an in-memory list of a channel's field definitions, which always starts with five built-in
 * fields, and saves changes to them in the ChannelSchema table. Load fills the list and records
 * the channel ID, and AddProperty, DeleteProperty and Update refuse to run until it has. Add and
 * delete write to the database and then call Load again, so the list matches the table. Property
 * IDs and order numbers come from comIDManager counters, MoveUp and MoveDown swap order numbers
 * directly in the table, and a Schema2 holding per-channel extension strings is loaded alongside.
 */
package dalririx.tools;

import dalririx.channel.Property;
import dalririx.db.comDAL;

import java.sql.ResultSet;
import java.util.Vector;

public class Schema {
	/**
	 * Property objects in display order: the five built-ins first, then stored rows. Replaced as a
	 * whole on every Load.
	 */
	private Vector colProperty = new Vector();
	public Schema2 ExtSchema;
	/**
	 * Stays -1 until Load finishes. The guards in the mutating methods test for a negative value,
	 * and the RelDefine queries use it as the column ID.
	 */
	private int p_ChannelID = -1;
	/**
	 * strSql and rsTable are scratch state shared by every querying method and overwritten on each
	 * call, so one instance must not be used from two threads at once.
	 */
	private String strSql;
	private ResultSet rsTable;

	public Schema() {
	}

	/**
	 * Linear scan that keeps the last match, so if two entries share an ID the later one wins. An
	 * unknown ID throws rather than returning null; the built-ins answer to IDs 9995 through 9999.
	 */
	public Property GetProperty(int sPropertyID) throws Exception {
		Property aP;
		Property tmpProperty;
		tmpProperty = null;
		for (int i = 0; i < colProperty.size(); i++) {
			aP = (Property) colProperty.get(i);
			if (aP.PropertyID == sPropertyID) {
				tmpProperty = aP;
			}
		}
		if (tmpProperty == null) {
			throw new Exception("Channel的Schema错误，属性未定义：" + sPropertyID);
		} else {
			return tmpProperty;
		}
	}

	/**
	 * Same scan as GetProperty but by exact, case-sensitive name, so "title" does not find the
	 * built-in "TITLE".
	 */
	public Property GetPropertyByName(String sPropertyName) throws Exception {
		Property aP;
		Property tmpProperty;
		tmpProperty = null;
		for (int i = 0; i < colProperty.size(); i++) {
			aP = (Property) colProperty.get(i);
			if (aP.PropertyName.equals(sPropertyName)) {
				tmpProperty = aP;
			}
		}
		if (tmpProperty == null) {
			throw new Exception("Channel的Schema错误，属性未定义：" + sPropertyName);
		} else {
			return tmpProperty;
		}
	}

	/**
	 * Creates a property, or if the name already exists in this channel, rewrites its type, input
	 * type, alias and options while keeping its ID and order number. Types are upper-cased before
	 * the check, so "string" is accepted and stored as "STRING". NameValid trims only its own
	 * copy, so the name is written as passed.
	 */
	public void AddProperty(String PropertyName, String Alias,
							String PropertyType, String InputType, String Options) throws Exception {
		if (p_ChannelID < 0) {
			throw new Exception("Schema对象尚未初始化，请调用Load");
		}
		comDAL theDAL;
		int OrderNum;
		int PropertyID;
		comIDManager objIDManager;
		NameValid(PropertyName);
		if (Alias.equals("")) {
			Alias = PropertyName;
		}
		PropertyType = PropertyType.toUpperCase();
		if (!(PropertyType.equals("BOOLEAN") || PropertyType.equals("NUMBER") ||
			  PropertyType.equals("DOUBLE") ||
			  PropertyType.equals("STRING") || PropertyType.equals("TEXT") ||
			  PropertyType.equals("DATETIME"))) {
			throw new Exception("属性类型不合法！");
		}
		InputType = InputType.toUpperCase();
		if (!(InputType.equals("SELECT") || InputType.equals("TEXT") ||
			  InputType.equals("TEXTAREA") ||
			  InputType.equals("DATETIME") || InputType.equals("IMAGE") ||
			  InputType.equals("FILE") || InputType.equals("LABEL") ||
			  InputType.equals("CHANNEL"))) {
			throw new Exception("输入类型不合法！");
		}
		theDAL = new comDAL();
		strSql = "SELECT PropertyID,OrderNum FROM ChannelSchema WHERE PropertyName=" + Config.GetFieldString(PropertyName) + " AND Channelid=" + p_ChannelID;
		rsTable = theDAL.DoSelect(strSql);
		// A null result means no row with this name exists in the channel.
		if (rsTable == null) {
			objIDManager = new comIDManager();
			PropertyID = objIDManager.NewID("Schema");
			// Order numbers come from a separate counter for each channel, named by appending the
			// channel ID (channel 7 uses "schemaordernum7"), so new properties sort after earlier
			// ones.
			OrderNum = objIDManager.NewID("schemaordernum" + p_ChannelID);
			strSql =
					"INSERT INTO ChannelSchema (PropertyID,Channelid,PropertyName,Alias,PropertyType,InputType,Options,OrderNum) VALUES (";
			strSql += PropertyID;
			strSql += "," + p_ChannelID;
			strSql += "," + Config.GetFieldString(PropertyName);
			strSql += "," + Config.GetFieldString(Alias);
			strSql += "," + Config.GetFieldString(PropertyType);
			strSql += "," + Config.GetFieldString(InputType);
			strSql += "," + Config.GetFieldString(Options);
			strSql += "," + OrderNum;
			strSql += ")";
			objIDManager = null;
		} else {
			strSql = "UPDATE ChannelSchema SET ";
			strSql += "PropertyType=" + Config.GetFieldString(PropertyType);
			strSql += ",InputType=" + Config.GetFieldString(InputType);
			strSql += ",Alias=" + Config.GetFieldString(Alias);
			strSql += ",Options=" + Config.GetFieldString(Options);
			strSql += " WHERE PropertyName=" +
					Config.GetFieldString(PropertyName) + " AND Channelid=" +
					p_ChannelID;
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close();
		Load(p_ChannelID);
	}

	/**
	 * A name with no row deletes nothing. Load always re-adds the five built-ins, so they cannot
	 * be removed this way.
	 */
	public void DeleteProperty(String PropertyName) throws Exception {
		comDAL theDAL = new comDAL();
		if (p_ChannelID < 0) {
			throw new Exception("Schema对象尚未初始化，请调用Load");
		} else {
			strSql =
					"DELETE FROM ChannelSchema WHERE Propertyname=" +
					Config.GetFieldString(PropertyName) + " AND Channelid=" +
					p_ChannelID;
			theDAL.execCommand(strSql);
		}
		theDAL.close();
		Load(p_ChannelID);
	}

	/**
	 * Builds the list in two stages: the five built-ins with fixed IDs 9999 down to 9995, then
	 * this channel's rows sorted by OrderNum and then PropertyID. p_ChannelID is set only after
	 * both queries succeed, so a failure leaves the previous channel ID in place.
	 */
	public void Load(int ChannelId) throws Exception {
		comDAL theDAL;
		//先初始化缺省属性
		colProperty = new Vector();
		Property itemProperty = new Property();
		//缺省的标题
		itemProperty.PropertyID = 9999;
		itemProperty.PropertyName = "TITLE";
		itemProperty.PropertyType = "STRING";
		itemProperty.InputType = "TEXT";
		itemProperty.Options = "";
		itemProperty.Alias = "标题";
		colProperty.addElement(itemProperty);
		//缺省的是否头条
		itemProperty = new Property();
		itemProperty.PropertyID = 9998;
		itemProperty.PropertyName = "PUTINTOPX";
		itemProperty.PropertyType = "STRING";
		itemProperty.InputType = "SELECT";
		itemProperty.Options = "Y,N";
		itemProperty.Alias = "是否头条";
		colProperty.addElement(itemProperty);
		//缺省的是否图片新闻
		itemProperty = new Property();
		itemProperty.PropertyID = 9997;
		itemProperty.PropertyName = "ISIMAGENEWS";
		itemProperty.PropertyType = "STRING";
		itemProperty.InputType = "SELECT";
		itemProperty.Options = "Y,N";
		itemProperty.Alias = "图片新闻";
		colProperty.addElement(itemProperty);
		//缺省的发布时间
		itemProperty = new Property();
		itemProperty.PropertyID = 9996;
		itemProperty.PropertyName = "PUBLISHDATE";
		itemProperty.PropertyType = "DATETIME";
		itemProperty.InputType = "TEXT";
		itemProperty.Options = "";
		itemProperty.Alias = "发布时间";
		colProperty.addElement(itemProperty);
		//缺省的关键字
		itemProperty = new Property();
		itemProperty.PropertyID = 9995;
		itemProperty.PropertyName = "KEYWORD";
		itemProperty.PropertyType = "STRING";
		itemProperty.InputType = "TEXT";
		itemProperty.Options = "";
		itemProperty.Alias = "关键字";
		colProperty.addElement(itemProperty);

		theDAL = new comDAL();
		strSql = "SELECT * FROM ChannelSchema WHERE ChannelID=" + ChannelId +
				" ORDER BY OrderNum,PropertyID";
		rsTable = theDAL.DoSelect(strSql);
		// DoSelect is used as returning null for no rows and otherwise a result already on the
		// first row, hence the do-while that reads before calling next.
		if (rsTable != null) {
			do {
				// Names are compared upper-cased, so a stored "Title" row is also skipped. The
				// continue inside the do-while still reaches rsTable.next(), so the loop advances.
				String pn = Config.DealNull(rsTable.getString("propertyname")).
						toUpperCase();
				// 缺省属性已在上面加入，跳过
				if (pn.equals("TITLE") || pn.equals("PUTINTOPX") ||
					pn.equals("ISIMAGENEWS") ||
					pn.equals("PUBLISHDATE") || pn.equals("KEYWORD"))
					continue;

				itemProperty = new Property();
				itemProperty.PropertyID = rsTable.getInt("PropertyID");
				itemProperty.PropertyName = Config.DealNull(rsTable.getString(
						"PropertyName"));
				itemProperty.Alias = Config.DealNull(rsTable.getString("Alias"));
				if (itemProperty.Alias.equals("")) {
					itemProperty.Alias = Config.DealNull(rsTable.getString(
							"PropertyName"));
				}
				itemProperty.PropertyType = Config.DealNull(rsTable.getString(
						"PropertyType"));
				itemProperty.InputType = Config.DealNull(rsTable.getString(
						"InputType"));
				itemProperty.Options = Config.DealNull(rsTable.getString(
						"Options"));
				colProperty.addElement(itemProperty);
			} while (rsTable.next());

			rsTable.close();
		}
		ExtSchema = new Schema2();
		ExtSchema.Load(ChannelId);
		p_ChannelID = ChannelId;
		theDAL.close();
	}

	/**
	 * Writes every listed property back by PropertyID, including edits callers made to objects
	 * from GetFields or GetProperty. The built-in entries are included, and their updates change a
	 * row only if one has that ID in this channel.
	 */
	public void Update() throws Exception {
		if (p_ChannelID < 0) {
			throw new Exception("Schema对象尚未初始化，请调用Load");
		}
		Property tmpProperty;
		comDAL theDAL = new comDAL();
		for (int i = 0; i < colProperty.size(); i++) {
			tmpProperty = (Property) colProperty.get(i);
			strSql = "UPDATE ChannelSchema SET PropertyName=" +
					Config.GetFieldString(tmpProperty.PropertyName);
			strSql += ",PropertyType=" +
					Config.GetFieldString(tmpProperty.PropertyType);
			strSql += ",Alias=" + Config.GetFieldString(tmpProperty.Alias);
			strSql += ",InputType=" +
					Config.GetFieldString(tmpProperty.InputType);
			strSql += ",Options=" + Config.GetFieldString(tmpProperty.Options);
			strSql += " WHERE PropertyID=" + tmpProperty.PropertyID +
					" AND Channelid=" + p_ChannelID;
			theDAL.execCommand(strSql);
		}
		theDAL.close();
	}

	/**
	 * Returns the live list, not a copy, so changes to it or its Property objects show up here and
	 * are saved by Update.
	 */
	public Vector GetFields() throws Exception {
		return colProperty;
	}

	/**
	 * Accepts a trimmed, non-empty name of letters, digits and underscores that starts with a
	 * letter and is not a reserved column name, compared case-insensitively. For example "2abc"
	 * passes the character check but fails the first-letter rule, "my-field" fails at the hyphen,
	 * and "Title" is reserved.
	 */
	private void NameValid(String aName) throws Exception {
		//检验字段名是否合法
		char aChar;
		aName = aName.trim();
		if (aName.equals("")) {
			throw new Exception("名称不能为空!");
		}
		for (int i = 0; i < aName.length(); i++) {
			aChar = aName.charAt(i);
			if (!(Character.isLetterOrDigit(aChar) || aChar == '_')) {
				throw new Exception("名称中包含不被允许的字符!");
			}
			if (i == 0) {
				if (!Character.isLetter(aChar)) {
					throw new Exception("名称中第一个字符必须为字母!");
				}
			}
		}
		//系统保留字段内容
		aName = aName.toUpperCase();
		if (aName.equals("COLUMNID") || aName.equals("CONTENTID") ||
			aName.equals("CONTENT") || aName.equals("PUBLISHDATE") ||
			aName.equals("TITLE") || aName.equals("PUTINTOPX") ||
			aName.equals("ISIMAGENEWS") || aName.equals("PSN") ||
			aName.equals("KEYWORD") || aName.equals("PRIORITY") ||
			aName.equals("STATUS") || aName.equals("DOWNLINEDATE") ||
			aName.equals("AUTHOR")) {
			throw new Exception("该名称已经被系统作为关键字保留,请换一个名字!");
		}
	}

	/**
	 * Lists relations whose columnid equals the loaded channel; before Load this queries columnid
	 * -1. Returns an empty vector when there are none.
	 */
	public Vector ListRelDefine() throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM RelDefine WHERE columnid=" +
				p_ChannelID;
		Vector retV = new Vector();
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			RelDefine ard;
			do {
				ard = new RelDefine();
				ard.ID = rsTable.getInt("id");
				ard.RelName = rsTable.getString("relname");
				retV.addElement(ard);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return retV;

	}

	/**
	 * A name already defined for this channel is ignored, so two calls with the same name add one
	 * row.
	 */
	public void AddRelDefine(String RelName) throws Exception {
		comDAL theDAL = new comDAL();
		comIDManager objIDM = new comIDManager();
		strSql = "SELECT * FROM RelDefine WHERE columnid=" +
				p_ChannelID + " AND RelName=" + Config.GetFieldString(RelName);
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable == null) {
			int ID = objIDM.NewID("RelDefine");
			strSql = "INSERT INTO RelDefine(id,columnid,relname) VALUES (" +
					ID + "," +
					p_ChannelID + "," + Config.GetFieldString(RelName) + ")";
			theDAL.execCommand(strSql);
		} else {
			rsTable.close();
		}
		theDAL.close();
	}

	/**
	 * Deletes by ID alone, whatever channel the row belongs to.
	 */
	public void DelRelDefine(int ID) throws Exception {
		comDAL theDAL = new comDAL();
		theDAL.execCommand("DELETE FROM RelDefine WHERE id=" + ID);
		theDAL.close();
	}

	/**
	 * Swaps the property's order number with that of its nearest predecessor in its own channel,
	 * read from the row rather than from p_ChannelID. For orders 3, 5 and 8, moving the 5 up gives
	 * the neighbour 5 and this property 3. With no lower number nothing changes, and the in-memory
	 * list is not reloaded.
	 */
	public void MoveUp(int pid) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "select ordernum,channelid from channelschema where propertyid=" +
				pid;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			int OrderNum = rsTable.getInt("OrderNum");
			int cid = rsTable.getInt("ChannelID");
			rsTable.close();

			strSql = "SELECT PropertyID,OrderNum FROM channelschema WHERE OrderNum<" +
					OrderNum + " AND channelid=" + cid +
					" ORDER BY OrderNum DESC";
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null) {
				//交换顺序
				strSql = "UPDATE channelschema SET OrderNum=" + OrderNum +
						" WHERE PropertyID=" + rsTable.getInt("PropertyID");
				theDAL.execCommand(strSql);
				strSql = "UPDATE channelschema SET OrderNum=" +
						rsTable.getInt("OrderNum") + " WHERE PropertyID=" + pid;
				theDAL.execCommand(strSql);
				rsTable.close();
			}
		}
		theDAL.close();
	}

	/**
	 * Mirror of MoveUp using the nearest higher number: with orders 3, 5 and 8, moving the 5 down
	 * gives it 8 and the neighbour 5.
	 */
	public void MoveDown(int pid) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "select ordernum,channelid from channelschema where propertyid=" +
				pid;
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			int OrderNum = rsTable.getInt("OrderNum");
			int cid = rsTable.getInt("ChannelID");
			rsTable.close();
			strSql = "SELECT PropertyID,OrderNum FROM channelschema WHERE OrderNum>" +
					OrderNum + " AND channelid=" + cid +
					" ORDER BY OrderNum";
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null) {
				//交换顺序
				strSql = "UPDATE channelschema SET OrderNum=" + OrderNum +
						" WHERE PropertyID=" + rsTable.getInt("PropertyID");
				theDAL.execCommand(strSql);
				strSql = "UPDATE channelschema SET OrderNum=" +
						rsTable.getInt("OrderNum") + " WHERE PropertyID=" + pid;
				theDAL.execCommand(strSql);
				rsTable.close();
			}
		}
		theDAL.close();
	}

}
