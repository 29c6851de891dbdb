/*
 * Keeps one row of the cms_pages table in memory and moves it to and from the database. Load fills
 * the public fields from a row, and the three save methods insert or update the scalar columns and
 * then write Content into the content column. Delete and Del remove the row, and Del also removes
 * the page's file from the site folder. ListAllPages builds one Page per row of a content item,
 * each through its own Load. Every method opens and closes its own comDAL, and strSql and rsTable
 * are scratch fields that each call overwrites, so one instance should not run two methods at
 * once.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import oracle.sql.CLOB;

public class Page
{
    /**
     * Scratch query text, reassigned by every database method and never read between calls.
     */
    private String strSql;
    private ResultSet rsTable;

    /**
     * Primary key of the row; -1 until Load or an inserting save assigns one.
     */
    public int    ID;
    public String FileName = "";
    /**
     * -1 marks a page number or owning content id not yet set; the saves write whatever value is
     * held.
     */
    public int    PageNum = -1;
    public int    Contentid = -1;
    public String Content = "";

    public Page()
    {
		ID = -1;
    }

    public int PageID()
    {
        return ID;
    }

    // Doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeSql(String value)
    {
        // For O'Neil this gives O''Neil; null passes through and is concatenated into the SQL as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean Load(int pId) throws Exception
    {
        comDAL theDAL = new comDAL();
        strSql = "SELECT * FROM cms_pages WHERE pageid = " + pId;
        rsTable = theDAL.DoSelect(strSql);
        // A null result means no row matched; the row is read below without calling next(), so
        // DoSelect's result is used as already positioned on its first row.
        if (rsTable==null) {
            theDAL.close();
            throw new Exception("找不到指定的内容页数据");
        }

		if(rsTable.getCharacterStream("content")!=null)
		{

			Reader is = rsTable.getCharacterStream("content");
			// Each line gets \r\n appended, so any line ending becomes CRLF and a final break is
			// always added: stored text a\nb loads as a\r\nb\r\n.
			BufferedReader br = new BufferedReader(is);
			StringBuffer strBuf = new StringBuffer();
			String s = br.readLine();
			while (s != null) {
				strBuf.append(s);
				strBuf.append("\r\n");
				s = br.readLine();
			}
			Content=strBuf.toString();
			br.close();
		}
		else{
			// A NULL column gives an empty Content rather than null, so the later toCharArray and
			// length calls in the saves do not fail.
			Content = "";
		}

		ID = rsTable.getInt("pageid");
        PageNum = rsTable.getInt("pagenum");
        FileName = Config.DealNull(rsTable.getString("filename"));
        Contentid = rsTable.getInt("contentid");

        rsTable.close();
        theDAL.close();
        // Load either returns true or throws; it never returns false.
        return true;
    }

    public boolean Save1() throws Exception
    {
        comDAL theDAL = new comDAL();
        // The lookup decides between insert and update; with a fresh Page (ID -1) and no such row,
        // the insert branch replaces ID with a new key from comIDManager.
        strSql = "SELECT pageid FROM cms_pages WHERE pageid= " + this.ID;
        rsTable = theDAL.DoSelect(strSql);
        if  (rsTable==null)
        {
            comIDManager objIDManager=new comIDManager();
            ID = objIDManager.NewID("cms_pages");
            // EMPTY_CLOB() gives the new row an empty LOB locator, which the SELECT ... FOR UPDATE
            // below needs in order to obtain a writable CLOB.
            strSql = "INSERT INTO cms_pages (pageid,pagenum,filename,contentid,content) VALUES (" + this.ID + "," + this.PageNum + ",'" + escapeSql(this.FileName) + "'," + this.Contentid + ",EMPTY_CLOB())";
        }
        else
        {
            // The update leaves content untouched; the text is written separately below.
            strSql = "UPDATE cms_pages SET pagenum=" + PageNum + ",filename='" + escapeSql(FileName) + "',contentid=" + Contentid + " WHERE pageid=" + this.ID;
            rsTable.close();
        }
        // This statement runs before auto-commit is switched off, so only the CLOB write below
        // falls under the explicit commit and rollback.
        theDAL.execCommand(strSql);

		// The connection's mode is saved here and restored after the write on both the success and
		// the failure path.
		boolean defaultCommit = theDAL.getConnection().getAutoCommit();
		theDAL.getConnection().setAutoCommit(false);
		boolean bSaved = true;
		// Write text into CLOB
		try {
			// FOR UPDATE locks the row and yields a CLOB locator, and the writes through it take
			// effect at the commit.
			ResultSet rs = theDAL.DoSelect("select content from cms_pages where pageid="+this.ID+" for update");
			// If no row comes back, nothing is written and bSaved stays true.
			if(rs!=null){
				CLOB clob = (CLOB)rs.getClob("content");
				Writer outStream = clob.getCharacterOutputStream();

				//put text into the CLOB;
				char [] c = Content.toCharArray();
				outStream.write(c, 0, c.length);
				outStream.flush();
				outStream.close();
				theDAL.getConnection().commit();

				// finally clean up local resource
				rs.close();
			}
		}catch(Exception e)
		{
			// A failed write rolls back the CLOB change and reports false instead of throwing.
			theDAL.getConnection().rollback();
			bSaved = false;
			System.out.println("保存内容："+Content+" 出错："+e.getMessage());
			e.printStackTrace();
		}

		theDAL.getConnection().setAutoCommit(defaultCommit);
        theDAL.close();
		return bSaved;
    }

	/**
	 * Follows the same flow as Save1 but never turns auto-commit off or rolls back. commit is
	 * called in whatever mode the connection is in, and a failed write only makes the result
	 * false.
	 */
	public boolean Save2() throws Exception
    {
        comDAL theDAL = new comDAL();
        strSql = "SELECT pageid FROM cms_pages WHERE pageid= " + this.ID;
        rsTable = theDAL.DoSelect(strSql);
        if  (rsTable==null)
        {
            comIDManager objIDManager=new comIDManager();
            ID = objIDManager.NewID("cms_pages");
            strSql = "INSERT INTO cms_pages (pageid,pagenum,filename,contentid,content) VALUES (" + this.ID + "," + this.PageNum + ",'" + escapeSql(this.FileName) + "'," + this.Contentid + ",EMPTY_CLOB())";
        }
        else
        {
            strSql = "UPDATE cms_pages SET pagenum=" + PageNum + ",filename='" + escapeSql(FileName) + "',contentid=" + Contentid + " WHERE pageid=" + this.ID;
            rsTable.close();
        }
        theDAL.execCommand(strSql);

		// Write text into CLOB
		boolean bSaved = true;
		try {
			ResultSet rs = theDAL.DoSelect("select content from cms_pages where pageid="+this.ID+" for update");
			if(rs!=null){
				CLOB clob = (CLOB)rs.getClob("content");
				Writer outStream = clob.getCharacterOutputStream();

				//put text into the CLOB;
				char [] c = Content.toCharArray();
				outStream.write(c, 0, c.length);
				outStream.flush();
				outStream.close();
				theDAL.getConnection().commit();

				// finally clean up local resource
				rs.close();
			}
		}catch(Exception e)
		{
			bSaved = false;
			System.out.println("保存内容："+Content+" 出错："+e.getMessage());
			e.printStackTrace();
		}
        theDAL.close();
		return bSaved;
    }

    /**
     * Inserts the row with an empty string for content, then binds the text through a
     * PreparedStatement stream, with no CLOB types and no explicit commit.
     */
    public boolean Save() throws Exception
    {
        comDAL theDAL = new comDAL();
        strSql = "SELECT pageid FROM cms_pages WHERE pageid= " + this.ID;
        rsTable = theDAL.DoSelect(strSql);
        if  (rsTable==null)
        {
            comIDManager objIDManager=new comIDManager();
            ID = objIDManager.NewID("cms_pages");
            // In Oracle the empty string '' is stored as NULL, so content is filled only by the
            // update below.
            strSql = "INSERT INTO cms_pages (pageid,pagenum,filename,contentid,content) VALUES (" + this.ID + "," + this.PageNum + ",'" + escapeSql(this.FileName) + "'," + this.Contentid + ",'')";
        }
        else
        {
            strSql = "UPDATE cms_pages SET pagenum=" + PageNum + ",filename='" + escapeSql(FileName) + "',contentid=" + Contentid + " WHERE pageid=" + this.ID;
            rsTable.close();
        }
        theDAL.execCommand(strSql);

		// Write text into CLOB
		boolean bSaved = true;
		try {
			// The text goes in as a bound parameter, so its size and any quotes in it do not touch
			// the SQL text.
			StringReader reader = new StringReader(Content);
			PreparedStatement pstmt = theDAL.getConnection().prepareStatement("update cms_pages set content=? where pageid=?");
			pstmt.setCharacterStream(1,reader,Content.length()); // Give the update a stream of data of a known length
			pstmt.setInt(2,this.ID);
			pstmt.executeUpdate();
			reader.close();
			//finally clean up local resource
			pstmt.close();
			pstmt = null;
		}
		catch(Exception sqle) {
			// Failures are reported as false, with the text and message printed, rather than
			// thrown.
			bSaved = false;
			System.out.println("保存内容："+Content+" 出错："+sqle.getMessage());
			sqle.printStackTrace();
		}
        theDAL.close();
		return bSaved;
    }

    public boolean Delete(int pId) throws Exception
    {
        // Load serves as the existence check and throws for a missing page, so the DELETE only
        // runs for a row that was read.
        if (Load(pId))
        {
            comDAL theDAL = new comDAL();
            strSql = "DELETE FROM cms_pages  WHERE pageid=" + pId;
            theDAL.execCommand(strSql);
            theDAL.close();
            return true;
        }
        else
        {
            throw new Exception("找不到指定的内容页数据");
        }
    }

	public boolean Del(int pId) throws Exception
    {
        // Loading first also fills FileName, which names the site file removed after the row.
        if (Load(pId))
        {
            comDAL theDAL = new comDAL();
            strSql = "DELETE FROM cms_pages  WHERE pageid=" + pId;
            theDAL.execCommand(strSql);
            theDAL.close();
            SiteFolder objVFS = new SiteFolder();
            try
            {
                // With an empty FileName there is no file to look up, so only the row is removed.
                if (!FileName.equals(""))
                {
                    File objFile = objVFS.GetFile(FileName);
                    objFile.Delete();
                }
                return true;
            }
            catch (Exception e)
            {
               // The row is already deleted at this point, so a failed file removal throws while
               // the database change stays.
               throw new Exception("文件" + FileName + "删除失败！");
            }
        }
        else
        {
            throw new Exception("找不到指定的内容页数据");

        }
    }

    public Vector ListAllPages(int cid) throws Exception
    {
        comDAL theDAL = new comDAL();
        Page ap;
		Vector vp = new Vector();
		try
		{
			// Ordering by pagenum returns pages in page order; each row only supplies pageid, and
			// each full page is read again by its own Load.
			strSql = "SELECT * FROM cms_pages WHERE contentid = " + cid + " ORDER BY pagenum";
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable!=null) {
				// do-while because the result is read as already on its first row, and next()
				// advances after each page.
				do {
					ap = new Page();
					ap.Load(rsTable.getInt("pageid"));
					vp.addElement(ap);
				} while (rsTable.next());
				rsTable.close();
			}
        }
        catch(Exception e) {
            // Any error, including a failed Load of one page, returns the pages collected so far
            // instead of throwing.
            return vp;
        }
        finally {
            theDAL.close();
        }
        return vp;
    }

    public String GetFileType(String FileName) {
        // Takes the text after the last dot: a.b.html gives html, while a name without a dot or
        // ending in a dot gives an empty string.
        int pos = FileName.lastIndexOf(".");
        if (pos >= 0) {
            return FileName.substring(pos + 1);
        }
        else {
            return "";
        }
    }

}
