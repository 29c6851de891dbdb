/*
 * Reads and writes cms_attach rows, each tying a template and an output file name to a column id.
 * Load copies one row into this object's public fields, Save inserts or updates by ID, Del loads
 * then deletes, and ListAll turns a column's rows into AttachItem objects. Exists checks the file
 * name against the site's channels and then against the disk.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

//附带对象

public class Attach {
	public int ID;  //发布ID（编号）
	public String Template;                   // 模板文件
	public String FileName;                   //文件文件
	public int columnid;      											// 所属栏目
	private String strSql;

	private ResultSet rsTable;

	/**
	 * 装载一个编号为pID的附带发布(Exception)
	 */
	public boolean Load(int pId) throws Exception {
		comDAL theDAL = new comDAL();
		strSql = "SELECT * FROM cms_attach WHERE id = " +pId;
		rsTable = theDAL.DoSelect(strSql);
		// Null stands for no matching row; otherwise the first row is read without next(), so
		// DoSelect is relied on to return a cursor already on it.
		if (rsTable == null) {
			theDAL.close();
			throw new Exception("找不到指定的附带发布");
		} else {
			ID = rsTable.getInt("id");
			Template = Config.DealNull(rsTable.getString("template"));
			FileName = Config.DealNull(rsTable.getString("filename"));
			columnid = rsTable.getInt("columnid");
			rsTable.close();
			theDAL.close();
			return true;
		}
	}

	/**
	 * 保存 此栏目发布(Exception)
	 */
	public boolean Save() throws Exception {
		comDAL theDAL = new comDAL();
		// 判断主键是否存在
		strSql = "SELECT id FROM cms_attach WHERE id= " + ID;
		rsTable = theDAL.DoSelect(strSql);
		// On insert a fresh ID from comIDManager replaces the one set by the caller.
		if (rsTable == null) {// 不存在
			comIDManager objIDManager = new comIDManager();
			ID = objIDManager.NewID("cms_attach");
			strSql = "INSERT INTO cms_attach (id,template,filename,columnid) VALUES ("
					+ ID
					+ ",'"
					+ String.valueOf(Template).replace("'", "''")
					+ "','"
					+ String.valueOf(FileName).replace("'", "''")
					+ "',"
					+ columnid
					+ ")";
			theDAL.execCommand(strSql);
		} else {// 存在 更新语句
			strSql = "UPDATE cms_attach SET template='"
					+ String.valueOf(Template).replace("'", "''")
					+ "',filename='"
					+ String.valueOf(FileName).replace("'", "''")
					+ "',columnid="
					+ columnid 
					+ " WHERE id=" + ID;
			theDAL.execCommand(strSql);
			rsTable.close();
		}
		theDAL.close();
		return true;
	}

	/**
	 * 删除ID为pID的附带发布(Exception)
	 */
	public boolean Del(int pId) throws Exception {
		// Load throws when no row exists, and also copies the row being deleted into this object's
		// fields.
		if (this.Load(pId)) {
			comDAL theDAL = new comDAL();
			strSql = "DELETE FROM cms_attach  WHERE id=" + pId;
			theDAL.execCommand(strSql);
			theDAL.close();
			return true;
		} else {
			throw new Exception("找不到指定的附带发布");
		}
	}

	/**
	 * 返回此附带发布信息Vector(Exception)
	 */
	public Vector ListAll(int colid) throws Exception {
		comDAL theDAL = new comDAL();
		Vector va = new Vector();
		try {
			strSql = "SELECT * FROM cms_attach WHERE columnid=" + colid + " ORDER BY id";
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable != null) {
				do {
					AttachItem ai = new AttachItem();
					ai.filename = rsTable.getString("filename");
					ai.template = rsTable.getString("template");
					ai.id = rsTable.getInt("id");
					va.addElement(ai);
				} while (rsTable.next());
				rsTable.close();
			}
		} catch (Exception e) {
			// Any read error returns the items gathered so far instead of throwing; finally still
			// closes the connection.
			return va;
		} finally {
			theDAL.close();
		}
		return va;
	}
	
	/**
	 * 判断附带发布文件是否存在(Exception)
	 */
	public boolean Exists(String fname,int sid) throws Exception {
		boolean retv = false;
		comDAL theDAL = new comDAL();
		strSql = "select * from cms_attach where filename = "+Config.GetFieldString(fname)+
		" and exists ( select id from cms_channel where id = cms_attach.COLUMNID and siteid="+sid+")";
		rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			retv = true;
			rsTable.close();
		}
		theDAL.close();
		//特殊文件，不存在于cms_attach但物理文件存在
		if (!retv) {
			//判断物理文件
            fname = "/site"+sid+fname;
            fname = Config.URIMap(fname);
			File f = new File(fname);
            if (f.exists()) {
				retv = true;	
			}else{
				retv = false;
			}
		}
		return retv;
	}
}
