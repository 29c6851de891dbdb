/*
 * Imports source articles into the CMS from the book table, for docsiteid 8. It prints how many
 * rows match and walks them in docdate order. For each row, getidbytrs maps the source channel to
 * a CMS channel, and Channel.Load supplies the upload path that every dealTRS call uses. Each row
 * then gets a body and a WLINK value chosen by its content type. A Content object is then filled,
 * saved and generated, and succ counts the rows that got through. The working variables are
 * declared once and reused for every row, so each branch must set every value it later writes.
 */
package PribeVio.impdata;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;

import dbtools.db.comDAL;
import dbtools.tools.dealTRS;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * Batch import of source "book" rows for site 8 into PribeVio, one Content per row whose channel
 * maps to a positive PribeVio channel ID; rows without a mapping are logged and skipped.
 */
public class trs {
    /**
     * Runs the whole import in one pass and ignores its arguments; an exception outside the
     * per-row try block, such as a failed query, channel load or content fetch, ends the run.
     */
    public static void main(String[] args) throws Exception {
        // 源站点自己的网址前缀（逗号分隔），这些网址的文章导入本地
        String[] oldsite = StringUtils.split(ResourceBundle.getBundle("TurboData").getString("OldSiteUrls"), ",");
        int PribeVio_ID = 0;
        int TRS_ID = 0;
        int succ = 0;
        comDAL theDAL = new comDAL();
        Channel objChannel = new Channel();
        // The count query below uses the same filter (docsiteid 8, type 0, non-empty docPubDate,
        // staid below 7), so the printed total matches the rows walked; ordering by docdate
        // imports older articles first.
        String strSql = "select * from book where docsiteid=8 and type=0 and docPubDate<>'' and staid<7 order by docdate";        
        ResultSet rs = theDAL.DoSelect("select count(*) as rcont from book where docsiteid=8 and type=0 and docPubDate<>''  and staid<7 ");
        int rsum = 0;

        // The count is read without calling next(), as is every set returned by DoSelect here, so
        // each set must arrive already on its first row; the null check is the only guard before
        // reading.
        if (rs != null) {
            rsum = rs.getInt("rcont");
            rs.close();
        }
        System.out.println("从源库导入到 PribeVio，总共记录有" + rsum + "条");
        rs = theDAL.DoSelect(strSql);
        ResultSet rso = null;
        int ostatu = 1;
        int statu = 1;
        int doctype = 0;
        String keyword = "";
        String author = "";
        String content = "";
        String title="";
        String comefrom = "";
        String tcontent = "";
        String docurl = "";
        String docdate = "";
        String ocomefrom = "";
        String docid = "";
        String zhaiyao = "";
        String wlink = "";
        int i=0;

        if (rs != null) {
            dealTRS objTRS = new dealTRS();
           
            // A do-while fits a set that is already on its first row; any continue below jumps to
            // the rs.next() test, so a skipped row is neither saved nor reported as a failure.
            do {
            	docid = rs.getString("docID");
                TRS_ID = rs.getInt("docChannel");
                // Zero or less, including -1 when the mapping table has no row, means no target
                // channel, and the row is only logged.
                PribeVio_ID = getidbytrs(TRS_ID);
                String uploadPath="";
                
                if (PribeVio_ID > 0){                
                    objChannel.Load(PribeVio_ID);
                    
                    // With SiteID 3 and UploadDir "/upload" this gives "/site3/upload", the
                    // directory passed to every dealTRS call for this row.
                    uploadPath = "/site" + objChannel.SiteID + objChannel.UploadDir;
                    
                    title = rs.getString("doctitle");
                    docdate = rs.getString("docdate");
                    content = "";
                    tcontent = rs.getString("docContent");
                    zhaiyao = rs.getString("docAbstract");
                    comefrom = rs.getString("docfrom");
                    keyword = rs.getString("dockeywords");
                    doctype = rs.getInt("docContentType");
                    docurl = rs.getString("docUrl");
                    author = rs.getString("userid");
                    ostatu = rs.getInt("staid");
                    
                    // map the source status to the CMS status
                    if (ostatu == 4) {
                        statu = 2;
                    } else if (ostatu == 5) {
                        statu = 3;
                    } else if (ostatu == 6) {
                        statu =5;
                    } else {
                        statu = 1;
                    }
                    content = rs.getString("docHtmlContent");

                    // Null, empty and the literal text "null" all count as no HTML, and then the
                    // plain docContent is used unprocessed; only real HTML passes through dealHTML
                    // with this row's docID.
                    if (content == null || content.equals("") || content.equals("null")) {
                        content = tcontent;
                    } else {
                        content = objTRS.dealHTML(content, docid, uploadPath);
                    }

                    if (doctype == 1) {
                        // Type 1 rows are links; only URLs under the OldSiteUrls prefixes are
                        // pulled in locally, and other URLs are kept as an external WLINK with no body.
                        if (StringUtils.startsWithAny(docurl, oldsite)) {
                            if (docurl.endsWith(".shtml") || docurl.endsWith(".htm") || docurl.endsWith(".html")) {
                                String newdocid = "";
                                // The name between the last slash and the last dot is taken as the
                                // docid of another book row, so a link ending "/news/1234.shtml"
                                // looks up "1234" and that row's body replaces this one.
                                newdocid = docurl.substring(docurl.lastIndexOf("/") + 1, docurl.lastIndexOf("."));
                                // Doubling single quotes keeps the id inside the SQL string
                                // literal.
                                rso = theDAL.DoSelect("select * from book where docid='" + newdocid.replace("'", "''") + "'");
                                if (rso != null) {
                                    tcontent = rso.getString("docContent");
                                    content = rso.getString("docHtmlContent");

                                    if (content == null || content.equals("") || content.equals("null")) {
                                        content = tcontent;
                                    } else {
                                        content = objTRS.dealHTML(content, newdocid, uploadPath);
                                    }
                                    rso.close();
                                } //end rso
                                else {
                                    // If no row has that docid, the link row is saved with an
                                    // empty body.
                                    content = "";
                                }

                                wlink = "";
                            } //endif endsWith
                            else {
                                // A prefix URL that has no HTML extension but contains a dot goes
                                // to dealRemote; a URL with no dot at all skips the row.
                                if (docurl.trim().indexOf(".") != -1) {
                                    // An empty result skips the row entirely, so it is never
                                    // saved and never counted.
                                    wlink = objTRS.dealRemote(docurl.trim(), docid, uploadPath);
                                    if (wlink.equals("")) {
                                        continue;
                                    }
                                    content = "";
                                } // endif indexOf  
                                else {
                                    continue;
                                }
                            } // end else
                        } // end startwith
                        else {
                            // For an external link the URL itself becomes WLINK and no body is
                            // stored.
                            wlink = docurl;
                            content = "";
                        }
                    }

                    else if (doctype == 2) {
                        // Type 2 rows store no body; WLINK is whatever dealOneAttach returns for
                        // this docID.
                        content = "";
                        wlink = objTRS.dealOneAttach(docid, uploadPath);
                    } else {
                        wlink = "";
                        // Every other type keeps the resolved body and appends "<br>" plus the
                        // dealAttach result for the row.
                        content = content + "<br>" + objTRS.dealAttach(docid, uploadPath);
                    }
                }
                i++;
                System.out.print("文章ID：" + docid + "&nbsp;&nbsp;&nbsp;&nbsp;");
                System.out.println("文章标题：" + title);
            
                if (PribeVio_ID > 0) {
                    try {
                        Content objContent = new Content();
                        objContent.Status = statu;
                        objContent.Author = author;
                        objContent.columnid = PribeVio_ID;
                        objContent.Title = title;
                        objContent.Keyword = keyword;
                        // docdate must start with the yyyy-MM-dd HH:mm:ss pattern; a null or
                        // unparseable value throws inside the try, so the row is logged and not
                        // counted. Both dates come from docdate, not docPubDate.
                        objContent.PublishDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(docdate);
                        objContent.SubmitDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(docdate);
                        objContent.IsImageNews = "N";
                        objContent.PutInTopx = "Y";
                        objContent.PSN=50;
                        objContent.ObjectType=1;
                        // WLINK is set on every saved row and is empty for ordinary articles.
                        objContent.SetItem("WLINK", wlink);
                        
                        objContent.AddPage( -1, content);
                        // Save2 runs before Generate, and succ rises only when both return without
                        // an exception.
                        objContent.Save2();
                        objContent.Generate();
                        System.out.println("文章 " + title + "已经写入SinoWCMS.ID=" + objContent.ID);
                        succ++;
                    } catch (Exception e) {
                        // Only the exception message is printed, and the loop goes on with the
                        // next row.
                        System.out.println(e.getMessage());
                        System.out.flush();
                    }
                } else {
                    System.out.println("没找到对应SinoWCMS频道，没有处理.");
                }
                
            } while (rs.next());
            //end while
            rs.close();
                
        } //end rs
        // The shared connection closes once, after all rows; getidbytrs opens and closes its own
        // connection on each call.
        theDAL.close();         
        System.out.println("共成功" + succ + "条.");
    } //end main

    /**
     * Reads newid from cms_system for the given old channel id through a fresh comDAL, prints
     * "old->new" and returns -1 when DoSelect gives null; the int goes into the SQL directly.
     */
    public static int getidbytrs(int trsid) throws Exception {
        comDAL nDAL = new comDAL();
        int newid = -1;
        ResultSet rsid = nDAL.DoSelect("select newid from cms_system where oldid=" + trsid);

        if (rsid != null) {
            newid = rsid.getInt("newid");
            rsid.close();
        }
        nDAL.close();
        System.out.println(trsid + "->" + newid);
        return newid;
    }
 // end getid
}
