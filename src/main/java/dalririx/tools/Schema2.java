/*
 * Holds ten free-form extension strings for one channel, stored as a single row in ChannelSchema2.
 * Load reads that row and remembers the channel ID. Callers then edit the public Ext fields and
 * call Save, which inserts the row if it is missing and updates it otherwise.
 */
package dalririx.tools;

import dalririx.db.comDAL;

import java.sql.ResultSet;

public class Schema2 {
	/**
	 * Remains -1 until Load runs, so Save before Load writes to channel -1.
	 */
	private int p_ChannelID = -1;
	private String strSql;
	private ResultSet rsTable;
	public String Ext1 = "";
	public String Ext2 = "";
	public String Ext3 = "";
	public String Ext4 = "";
	public String Ext5 = "";
	public String Ext6 = "";
	public String Ext7 = "";
	public String Ext8 = "";
	public String Ext9 = "";
	public String Ext10 = "";

	public Schema2() {
	}

	/**
	 * Reads only the first matching row. If the channel has no row, the Ext fields keep their
	 * current values, which are empty strings on a new instance.
	 */
	public void Load(int acid) throws Exception
	{
		comDAL theDAL = new comDAL();
		strSql="SELECT * FROM ChannelSchema2 WHERE ChannelID="+acid;
		rsTable=theDAL.DoSelect(strSql);
		if (rsTable!=null){
			Ext1 = Config.DealNull(rsTable.getString("Ext1"));
			Ext2 = Config.DealNull(rsTable.getString("Ext2"));
			Ext3 = Config.DealNull(rsTable.getString("Ext3"));
			Ext4 = Config.DealNull(rsTable.getString("Ext4"));
			Ext5 = Config.DealNull(rsTable.getString("Ext5"));
			Ext6 = Config.DealNull(rsTable.getString("Ext6"));
			Ext7 = Config.DealNull(rsTable.getString("Ext7"));
			Ext8 = Config.DealNull(rsTable.getString("Ext8"));
			Ext9 = Config.DealNull(rsTable.getString("Ext9"));
			Ext10 = Config.DealNull(rsTable.getString("Ext10"));
			rsTable.close();
		}
		p_ChannelID = acid;
		theDAL.close();
	}


	/**
	 * Checks for an existing row first so that each channel keeps a single row: insert when the
	 * select finds nothing, otherwise overwrite all ten columns.
	 */
	public void Save() throws Exception {
		comDAL theDAL = new comDAL();
		strSql="SELECT ChannelID FROM ChannelSchema2 WHERE ChannelID="+p_ChannelID;
		rsTable=theDAL.DoSelect(strSql);
		if (rsTable==null) {
			strSql="INSERT INTO ChannelSchema2 (ChannelID,Ext1,Ext2,Ext3,Ext4,Ext5,Ext6,Ext7,Ext8,Ext9,Ext10) VALUES (";
			strSql+=p_ChannelID;
			strSql+=","+Config.GetFieldString(Ext1);
			strSql+=","+Config.GetFieldString(Ext2);
			strSql+=","+Config.GetFieldString(Ext3);
			strSql+=","+Config.GetFieldString(Ext4);
			strSql+=","+Config.GetFieldString(Ext5);
			strSql+=","+Config.GetFieldString(Ext6);
			strSql+=","+Config.GetFieldString(Ext7);
			strSql+=","+Config.GetFieldString(Ext8);
			strSql+=","+Config.GetFieldString(Ext9);
			strSql+=","+Config.GetFieldString(Ext10);
			strSql+=")";
		}else{
			strSql="UPDATE ChannelSchema2 SET Ext1="+Config.GetFieldString(Ext1)+",";
			strSql+="Ext2="+Config.GetFieldString(Ext2);
			strSql+=",Ext3="+Config.GetFieldString(Ext3);
			strSql+=",Ext4="+Config.GetFieldString(Ext4);
			strSql+=",Ext5="+Config.GetFieldString(Ext5);
			strSql+=",Ext6="+Config.GetFieldString(Ext6);
			strSql+=",Ext7="+Config.GetFieldString(Ext7);
			strSql+=",Ext8="+Config.GetFieldString(Ext8);
			strSql+=",Ext9="+Config.GetFieldString(Ext9);
			strSql+=",Ext10="+Config.GetFieldString(Ext10);
			strSql+=" WHERE ChannelID="+p_ChannelID;
			rsTable.close();
		}
		theDAL.execCommand(strSql);
		theDAL.close();
	}

}
