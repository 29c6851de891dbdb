/*
 * Maps one row of the cms_pages table to a page object: Load fills the public fields, Save inserts
 * or updates the row, Del removes it, and ListAllPages loads every page of one content item in
 * page-number order. Each call opens its own comDAL and closes it before returning. The content
 * column is read through a character stream and written by a separate parameterised update after
 * the main statement.
 */
package dalririx.channel;

import dalririx.db.comDAL;
import dalririx.tools.Config;
import dalririx.tools.comIDManager;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * 表示内容页面的类对象
 */
public class Page {
	public int ID;
	public String FileName;
	public int PageNum;
	public int Contentid;
	public String Content;

	private String strSql;
	private ResultSet rsTable;

	public Page() {
		ID = -1;
		FileName = "";
		PageNum = -1;
		Contentid = -1;
		Content = "";
	}

	public int PageID() {
		return ID;
	}

	public boolean Load(int pId) throws Exception {
		comDAL theDAL = new comDAL();

		strSql = "SELECT * FROM cms_pages WHERE pageid = " + pId;
		rsTable = theDAL.DoSelect(strSql);

		// DoSelect returns null both when no row matches and when the query fails. Otherwise the
		// set it returns is already on its first row, so the fields below are read without calling
		// next.
		if (rsTable == null) {
			theDAL.close();
			throw new Exception("找不到指定的内容页数据");
		}
		
		if (rsTable.getCharacterStream("content") != null) {
			Reader is = rsTable.getCharacterStream("content");
			BufferedReader br = new BufferedReader(is);
			StringBuffer strBuf = new StringBuffer();
			// Reading line by line turns every line ending into CRLF and adds one after the last
			// line, so stored text "a\nb" loads as "a\r\nb\r\n".
			String s = br.readLine();
			while (s != null) {
				strBuf.append(s);
				strBuf.append("\r\n");
				s = br.readLine();
			}
			Content = strBuf.toString();
			br.close();
		} else
			Content = "";
		
		ID = rsTable.getInt("pageid");
		PageNum = rsTable.getInt("pagenum");
		FileName = Config.DealNull(rsTable.getString("filename"));
		Contentid = rsTable.getInt("contentid");

		rsTable.close();
		theDAL.close();

		return true;
	}

	public boolean Save() throws Exception {
		comDAL theDAL = new comDAL();

		strSql = "SELECT pageid FROM cms_pages WHERE pageid= " + ID;
		rsTable = theDAL.DoSelect(strSql);

		// 文件名中的单引号需转义后才能放入 SQL 字符串
		String safeFileName = (FileName == null) ? null : FileName.replace("'", "''");

		// No row means a new page. The insert writes an empty content value, and the streamed
		// update below then fills it, which needs the row to exist first.
		if (rsTable == null) {
			comIDManager objIDManager = new comIDManager();

			ID = objIDManager.NewID("cms_pages");
			strSql = "INSERT INTO cms_pages (pageid,pagenum,filename,contentid,content) VALUES ("
					+ ID
					+ ","
					+ PageNum
					+ ",'"
					+ safeFileName
					+ "',"
					+ Contentid + ",'')";
		} else {
			strSql = "UPDATE cms_pages SET pagenum=" + PageNum + ",filename='"
					+ safeFileName + "',contentid=" + Contentid + " WHERE pageid="
					+ ID;
			rsTable.close();
		}

		theDAL.execCommand(strSql);
		
		StringReader reader = new StringReader(Content);
        PreparedStatement pstmt = 
            theDAL.getConnection().prepareStatement("update cms_pages set content=? where pageid=?");
        // Content must not be null here, since its length sets the stream length.
        pstmt.setCharacterStream(1, reader, Content.length());
        pstmt.setInt(2, ID);
        pstmt.executeUpdate();
        reader.close();
        pstmt.close();
        pstmt = null;
        
		theDAL.close();

		return true;
	}

	public boolean Del(int pId) throws Exception {
		if (Load(pId)) {
			comDAL theDAL = new comDAL();

			strSql = "DELETE FROM cms_pages  WHERE pageid=" + pId;
			theDAL.execCommand(strSql);
			theDAL.close();
			return true;
		}
		throw new Exception("找不到指定的内容页数据");
	}

	public Vector ListAllPages(int cid) throws Exception {
		comDAL theDAL = new comDAL();

		strSql = "SELECT * FROM cms_pages WHERE contentid = " + cid
				+ " ORDER BY pagenum";
		rsTable = theDAL.DoSelect(strSql);

		Vector vp = new Vector();
		if (rsTable != null) {
			// A do-while is needed because DoSelect has already moved to the first row. Each row
			// then costs a separate Load with its own query and connection.
			do {
				Page ap = new Page();
				ap.Load(rsTable.getInt("pageid"));
				vp.addElement(ap);
			} while (rsTable.next());
			rsTable.close();
		}
		theDAL.close();
		return vp;
	}

	public String GetFileType(String FileName) {
		// Returns the text after the last dot: "a.tar.gz" gives "gz", while "x." and a name with
		// no dot both give an empty string.
		int pos = FileName.lastIndexOf(".");
		if (pos >= 0)
			return FileName.substring(pos + 1);
		return "";
	}
}
