/*
 * Imports source articles from the book table, docsiteid 8, reaching the source through comDAL2
 * and processing content with dealTRS2. OldSiteUrls comes from the TurboData2 bundle. Rows are
 * counted, then walked in docdate order. Each source channel is mapped through cms_office, and the
 * loaded Channel's name is printed and its upload path built. The content type chooses the body
 * and WLINK, and each Content is saved, generated and counted in succ. The same variables are
 * reused for every row.
 */
package PribeVio.impdata;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;

import dbtools.db.comDAL2;
import dbtools.tools.dealTRS2;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

public class trs3{
    /**
     * Performs the full import and ignores its arguments; exceptions from queries, channel loading
     * or content fetching escape main and stop the run.
     */
    public static void main(String[] args) throws Exception{
        // 源站点自己的网址前缀（逗号分隔），这些网址的文章导入本地
        String[] oldsite = StringUtils.split(ResourceBundle.getBundle("TurboData2").getString("OldSiteUrls"), ",");
        int PribeVio_ID = 0;
        int TRS_ID = 0;
        int succ = 0;
        comDAL2 theDAL = new comDAL2();
        Channel objChannel = new Channel();
        // The filter matches the count query below, so the printed total is the number of rows
        // this loop visits.
        String strSql = "select * from book where docsiteid=8 and type=0 and docPubDate<>'' and staid<7 order by docdate";        
        ResultSet rs = theDAL.DoSelect("select count(*) as rcont from book where docsiteid=8 and type=0 and docPubDate<>''  and staid<7 ");
        int rsum = 0;

        // No next() call precedes the read, so comDAL2.DoSelect must return a set already on its
        // first row; only null is guarded.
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
            dealTRS2 objTRS = new dealTRS2();
           
            // Because of the do-while, the first row is used before rs.next(), and each continue
            // below moves on without saving or logging a failure.
            do {
                docid = rs.getString("docID");
                TRS_ID = rs.getInt("docChannel");
                // Any id not above zero, including -1 for no cms_office row, means the row is only
                // reported.
                PribeVio_ID = getidbytrs(TRS_ID);
                String uploadPath="";
                
                if (PribeVio_ID > 0){                
                    objChannel.Load(PribeVio_ID);
                    System.out.println(objChannel.Name);
                    
                    // SiteID 2 with UploadDir "/up" gives "/site2/up", the target path for files
                    // handled by dealTRS2.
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

                    // When docHtmlContent is null, empty or "null", plain docContent is used
                    // unchanged; otherwise dealHTML processes it with this docID.
                    if (content == null || content.equals("") || content.equals("null")) {
                        content = tcontent;
                    } else {
                        content = objTRS.dealHTML(content, docid, uploadPath);
                    }

                    if (doctype == 1) {
                        // Only the OldSiteUrls prefixes are fetched into the CMS; other link rows keep
                        // docurl as WLINK and store no body.
                        if (StringUtils.startsWithAny(docurl, oldsite)) {
                            if (docurl.endsWith(".shtml") || docurl.endsWith(".htm") || docurl.endsWith(".html")) {
                                String newdocid = "";
                                // "/x/890.html" yields "890", the docid of the book row whose body
                                // is imported for this link.
                                newdocid = docurl.substring(docurl.lastIndexOf("/") + 1, docurl.lastIndexOf("."));
                                // Quotes are doubled so the looked-up id stays a SQL string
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
                                    // An unmatched id saves the link row with no body.
                                    content = "";
                                }

                                wlink = "";
                            } //endif endsWith
                            else {
                                // Prefix URLs without an HTML extension need a dot to reach
                                // dealRemote; an empty dealRemote result, or no dot, skips the
                                // row.
                                if (docurl.trim().indexOf(".") != -1) {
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
                            // Links outside the prefixes keep docurl as WLINK.
                            wlink = docurl;
                            content = "";
                        }
                    }

                    else if (doctype == 2) {
                        content = "";
                        // Type 2 rows take WLINK from dealOneAttach and store no body.
                        wlink = objTRS.dealOneAttach(docid, uploadPath);
                    } else {
                        wlink = "";
                        // Other types append "<br>" and the dealAttach result to the body.
                        content = content + "<br>" + objTRS.dealAttach(docid, uploadPath);
                    }
                }
                i++;
                System.out.print("文章ID：" + docid + "&nbsp;&nbsp;&nbsp;&nbsp;");
                System.out.println("文章标题：" + title + "<br>");
            
                if (PribeVio_ID > 0) {
                    try {
                        Content objContent = new Content();
                        objContent.Status = statu;
                        objContent.Author = author;
                        objContent.columnid = PribeVio_ID;
                        objContent.Title = title;
                        objContent.Keyword = keyword;
                        // docdate must begin in yyyy-MM-dd HH:mm:ss form; a parse failure is
                        // caught below and the row is not counted.
                        objContent.PublishDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(docdate);
                        objContent.SubmitDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(docdate);
                        objContent.IsImageNews = "N";
                        objContent.PutInTopx = "Y";
                        objContent.PSN=50;
                        objContent.ObjectType=1;
                        objContent.SetItem("WLINK", wlink);
                        
                        objContent.AddPage( -1, content);
                        // Generate follows Save2, and succ counts only rows where both return
                        // without an exception.
                        objContent.Save2();
                        objContent.Generate();
                        System.out.println("文章 " + title + "已经写入SinoWCMS.ID=" + objContent.ID);
                        succ++;
                    } catch (Exception e) {
                        // Only the message is printed, and processing continues with the next row.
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
        // The shared comDAL2 closes after the loop, since the linked-row lookups use it too.
        theDAL.close();  
        System.out.println("共成功" + succ + "条.");
    } //end main

    /**
     * Looks up newid in cms_office through a fresh comDAL2, prints "old->new" and returns -1 when
     * nothing comes back.
     */
    public static int getidbytrs(int trsid) throws Exception {
        comDAL2 nDAL = new comDAL2();
        int newid = -1;
        ResultSet rsid = nDAL.DoSelect("select newid from cms_office where oldid=" + trsid);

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
