/*
 * Imports pending rows from T_HZOA_APP_INFORMATION into the CMS on each timer tick. A run first
 * flags every unimported row (CMS_FLAG=0) with CMS_DEAL_FLAG=1 and then reads those flagged rows
 * in ID order. For each row it builds a Content with channel, dates, body and attached files, then
 * saves and generates it. Finally it marks all flagged rows imported. The comDAL in theDAL is
 * opened per run and shared with WriteLog, so WriteLog only works while run holds it open.
 */
package PribeVio.plugin;

import PribeVio.channel.Content;
import PribeVio.db.comDAL;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.ResultSet;
import java.util.Date;
import java.util.TimerTask;

class OATask extends TimerTask {

    /**
     * Set for the duration of a run; a tick that starts while it is true returns at once without
     * touching the database.
     */
    private boolean IsBusyDeploy = false;
    comDAL theDAL;
    String strSql;
    ResultSet rsTable;
    String errStr = "";


    /**把定时读取的数据导入内容中*/
    public void run() {
        if (IsBusyDeploy) {
            return;
        }
        IsBusyDeploy = true;
        Content objc;
        String LogStr = "";
        try {
            theDAL = new comDAL();
            Content objdoc;
            System.out.println(new Date() + "：开始处理。");
            // Flagging before selecting ties this run's batch together: the select and the final
            // completion update both key on CMS_DEAL_FLAG=1.
            strSql = "UPDATE T_HZOA_APP_INFORMATION set CMS_DEAL_FLAG=1 WHERE CMS_FLAG=0";
            theDAL.execCommand(strSql);
            strSql = "SELECT * FROM T_HZOA_APP_INFORMATION  WHERE CMS_DEAL_FLAG=1 AND CMS_FLAG=0 order by ID";
            rsTable = theDAL.DoSelect(strSql);
            if (rsTable != null) {
                // DoSelect's result is used as already positioned on its first row, with null
                // meaning no rows, hence the do-while that calls next() at the end.
                do {
                    objdoc = new Content();
                    String strhtml = "";
                    System.out
                            .println(new Date()
                                    + "："
                                    + Config
                                            .DealNull(rsTable
                                                    .getString("F_TITLE")));
                    // The OA column name is matched exactly against cms_channel names; when no
                    // channel matches, the article goes into channel 2.
                    strSql = "SELECT id from cms_channel where name="
                            + Config.GetFieldString(Config.DealNull(rsTable
                                    .getString("F_COLUMN")));
                    ResultSet rsChannel = theDAL.DoSelect(strSql);
                    if (rsChannel != null) {
                        objdoc.columnid = rsChannel.getInt("id");
                        rsChannel.close();
                    } else {
                        objdoc.columnid = 2;
                    }
                    objdoc.Title = Config.DealNull(rsTable.getString("F_TITLE"));
                    objdoc.Author = Config.DealNull(rsTable
                            .getString("F_DRAFT"));
                    // A null F_DRAFTDATE, F_ISSUEDATE or F_OVERDATE keeps the article's default date.
                    objdoc.SubmitDate = toDate(rsTable.getDate("F_DRAFTDATE"), objdoc.SubmitDate);
                    objdoc.PublishDate = toDate(rsTable.getDate("F_ISSUEDATE"), objdoc.PublishDate);
                    objdoc.DownLineDate = toDate(rsTable.getDate("F_OVERDATE"), objdoc.DownLineDate);
                    objdoc.PutInTopx = "Y";
                    objdoc.IsImageNews = "N";
                    objdoc.Keyword = "";
                    objdoc.Priority = 0;
                    objdoc.PSN = 50;

                    // The body is read line by line and each line is re-terminated with CRLF, so
                    // "a\nb" becomes "a\r\nb\r\n".
                    if (rsTable.getCharacterStream("F_CONTENT") != null) {
                        Reader is = rsTable.getCharacterStream("F_CONTENT");
                        BufferedReader br = new BufferedReader(is);
                        StringBuffer strBuf = new StringBuffer();
                        for (String s = br.readLine(); s != null; s = br
                                .readLine()) {
                            strBuf.append(s).append("\r\n");
                        }
                        strhtml = strBuf.toString();
                        br.close();
                    }
                    // Attachments belong to the OA row whose ID equals DOCUMENTD.
                    strSql = "select * from T_HZOA_FILES where DOCUMENTD="
                            + rsTable.getInt("ID");
                    ResultSet rsFile = theDAL.DoSelect(strSql);
                    if (rsFile != null) {
                        do {
                            String FileName = Config.DealNull(rsFile
                                    .getString("FILENAME"));
                            SiteFolder objVFS = new SiteFolder();
                            // Files are stored in a per-day folder under /images/, created if
                            // missing. The stored name comes from a new UploadFile ID plus the
                            // original extension rather than the uploaded name.
                            String curPath = "/images/";
                            curPath = curPath
                                    + Config.GetDateString2(Config.Now())
                                    + "/";
                            if (objVFS.FolderExists(curPath) == false) {
                                objVFS.MakeFolderSure(curPath);
                            }
                            String physicalPath = objVFS.URIMap(curPath);
                            comIDManager objIDM = new comIDManager();
                            String ExtName;
                            ExtName = getFileExtName(FileName);

                            String newName = objIDM.NewID("UploadFile") + "."
                                    + ExtName;
                            // The blob is copied to the physical path in 1 KB chunks.
                            java.sql.Blob blob = rsFile.getBlob("CONTENT");
                            InputStream ins = blob.getBinaryStream();
                            File file = new File(physicalPath + newName);
                            OutputStream fout = new FileOutputStream(file);
                            byte[] b = new byte[1024];
                            int len = 0;
                            while ((len = ins.read(b)) != -1) {
                                fout.write(b, 0, len);
                            }
                            fout.close();
                            ins.close();
                            // Only jpg and gif, compared case-insensitively, become images. Each
                            // image is prepended, so with two images the later one ends up on top.
                            // Every other type, including a name with no dot and so an empty
                            // extension, is appended as a link labelled with the original file
                            // name.
                            ExtName = ExtName.toLowerCase();
                            if (ExtName.equals("jpg") || ExtName.equals("gif")) {
                                strhtml = "<img src=\"" + curPath + newName + "\">"
                                        + "<br>" + strhtml;
                            } else {
                                strhtml += "<br>"+"<a href=\"" + curPath + newName + "\">"
                                        + FileName + "</a>";
                            }

                            if (rsFile.next() == false) {
                                rsFile.close();
                                break;
                            }
                        } while (true);
                    }
                    objdoc.AddPage(-1, strhtml);
                    // If saving or generating one article fails, the error is logged and the loop
                    // continues, so that row is still marked imported by the final update.
                    try {
                        objc = objdoc;
                        // OAID records the source row ID; Notify reads it back to set F_ISSUEFLAG
                        // on that row.
                        objc.SetItem("OAID", rsTable.getInt("ID") + "");
                        objc.Save();
                        objc.SetStatus(objc.ID, 1, objc.Author);
                        objc.Generate();
                    } catch (Exception e) {
                        System.out.println("导入内容时出错:" + e.getMessage());
                        WriteLog("导入内容时出错:" + e.getMessage());
                    }
                } while (rsTable.next());
                rsTable.close();
            }
            // This is reached only when nothing escaped the loop. Otherwise the rows keep
            // CMS_DEAL_FLAG=1 and CMS_FLAG=0, and the next run selects them again.
            strSql = "UPDATE T_HZOA_APP_INFORMATION set CMS_FLAG=1,CMS_DEAL_FLAG=0 where CMS_DEAL_FLAG=1";
            theDAL.execCommand(strSql);
            System.out.println(new Date() + "：结束处理。");
            IsBusyDeploy = false;
        } catch (Exception e) {
            System.out.print(e.toString());
        } finally {
            if (theDAL != null) {
                theDAL.close();
            }
            theDAL = null;
        }
        // Reset after the try as well, so an exception does not leave every later tick returning
        // immediately.
        IsBusyDeploy = false;
    }

    /**
     * Uses run's open theDAL. The log ID comes from the dep_log row in IDMANAGER. If that row is
     * absent, this entry gets 1 and the counter row is created at 2. Otherwise the stored id is
     * used and then incremented, so a stored 7 gives log ID 7 and leaves 8.
     */
    private void WriteLog(String desc) throws Exception {
        comIDManager objIDM = new comIDManager();
        int logId;
        strSql = "SELECT * FROM IDMANAGER WHERE tablename='dep_log'";
        ResultSet rsID = theDAL.DoSelect(strSql);
        if (rsID == null) {
            logId = 1;
            theDAL
                    .execCommand("INSERT INTO IDMANAGER(id,tablename) VALUES (2,'dep_log')");
        } else {
            logId = (int) rsID.getLong("ID");
            theDAL
                    .execCommand("UPDATE IDManager set id=id+1 WHERE tablename='dep_log'");
            rsID.close();
        }

        strSql = "INSERT INTO dep_log (id,edesc,edate) VALUES (" + logId + ","
                + Config.GetFieldString(desc) + ","
                + Config.GetFieldString(Config.Now()) + ")";
        theDAL.execCommand(strSql);
    }

    /**
     * Converts a SQL date to java.util.Date, returning the supplied fallback for a null column.
     */
    private Date toDate(java.sql.Date d, Date empty) {
        return d == null ? empty : new Date(d.getTime());
    }

    /**
     * Returns the text after the last dot: "a.b.JPG" gives "JPG", while "readme" and "x." both
     * give "".
     */
    public String getFileExtName(String FileName) throws Exception {
        String ExtName;
        int pos;
        pos = FileName.lastIndexOf(".");
        if (pos >= 0) {
            ExtName = FileName.substring(pos + 1);
        } else {
            ExtName = "";
        }
        return ExtName;
    }

}
