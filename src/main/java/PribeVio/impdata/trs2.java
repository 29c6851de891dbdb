/*
 * Imports source articles into the CMS from the book table, for docsiteid 9. It prints the
 * matching total and then goes through the rows in docdate order. Each row's source channel is
 * mapped through cms_anquan by getidbytrs, and the loaded Channel supplies the upload path that
 * dealTRS uses. The content type decides the body and WLINK. A Content object carrying the docfrom
 * value as LAIYUAN is saved and generated, and succ counts the rows that got through. Row
 * variables live for the whole loop and are overwritten on each mapped row.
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

public class trs2 {
    /**
     * Does the whole import in one call and ignores its arguments; errors outside the save block,
     * such as queries, channel loads and content fetches, are not caught and stop the run.
     */
    public static void main(String[] args) throws Exception {
        // 源站点自己的网址前缀（逗号分隔），这些网址的文章导入本地
        String[] oldsite = StringUtils.split(ResourceBundle.getBundle("TurboData").getString("OldSiteUrls"), ",");
        int PribeVio_ID = 0;
        int TRS_ID = 0;
        int succ = 0;
        comDAL theDAL = new comDAL();
        Channel objChannel = new Channel();
        // Same filter as the count query below (docsiteid 9, type 0, non-empty docPubDate, staid
        // under 7), so the logged total matches the rows processed.
        String strSql = "select * from book where docsiteid=9 and type=0 and docPubDate<>'' and staid<7  order by docdate";        
        ResultSet rs = theDAL.DoSelect("select count(*) as rcont from book where docsiteid=9 and type=0 and docPubDate<>''  and staid<7 ");
        int rsum = 0;

        // DoSelect results are read at once without next(), so each set must already sit on its
        // first row; null is the only case checked.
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
           
            // The do-while reads the current row first; a continue inside it goes straight to
            // rs.next(), so the row is dropped with no save and no error line.
            do {
            	docid = rs.getString("docID");
                TRS_ID = rs.getInt("docChannel");
                // -1 comes back when cms_anquan has no mapping; only a positive id leads to
                // processing.
                PribeVio_ID = getidbytrs(TRS_ID);
                String uploadPath="";
                
                if (PribeVio_ID > 0){                
                    objChannel.Load(PribeVio_ID);
                    
                    // For example SiteID 4 and UploadDir "/files" give "/site4/upload"-style paths
                    // such as "/site4/files", used by every dealTRS call below.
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

                    // Missing HTML, whether null, empty or the string "null", falls back to the
                    // raw docContent; otherwise dealHTML rewrites the HTML for this docID and
                    // upload path.
                    if (content == null || content.equals("") || content.equals("null")) {
                        content = tcontent;
                    } else {
                        content = objTRS.dealHTML(content, docid, uploadPath);
                    }

                    if (doctype == 1) {
                        // Only links under the OldSiteUrls prefixes are fetched into the CMS; all other link
                        // rows keep the URL as WLINK and an empty body.
                        if (StringUtils.startsWithAny(docurl, oldsite)) {
                            if (docurl.endsWith(".shtml") || docurl.endsWith(".htm") || docurl.endsWith(".html")) {
                                String newdocid = "";
                                // The text between the last "/" and the last "." names another
                                // book row, so "/a/567.htm" looks up docid "567" and imports that
                                // row's body instead.
                                newdocid = docurl.substring(docurl.lastIndexOf("/") + 1, docurl.lastIndexOf("."));
                                // Single quotes are doubled so the id cannot end the SQL literal
                                // early.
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
                                    // No matching row leaves the link article with an empty body.
                                    content = "";
                                }

                                wlink = "";
                            } //endif endsWith
                            else {
                                // Other prefix URLs with a dot are fetched through dealRemote, and
                                // an empty result skips the row; URLs with no dot are skipped
                                // outright.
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
                            // Outside the prefixes, the URL is kept as WLINK and the body is
                            // emptied.
                            wlink = docurl;
                            content = "";
                        }
                    }

                    else if (doctype == 2) {
                        content = "";
                        // Type 2 rows keep no body and take WLINK from dealOneAttach.
                        wlink = objTRS.dealOneAttach(docid, uploadPath);
                    } else {
                        wlink = "";
                        // Ordinary articles get "<br>" and the dealAttach output appended after
                        // the resolved body.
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
                        // A null or non-matching docdate throws here; the catch logs it, and the
                        // row is not counted.
                        objContent.PublishDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(docdate);
                        objContent.SubmitDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(docdate);
                        objContent.IsImageNews = "N";
                        objContent.PutInTopx = "Y";
                        objContent.PSN=50;
                        objContent.ObjectType=1;
                        // LAIYUAN takes the row's docfrom value, which is read only in the mapped
                        // branch.
                        objContent.SetItem("LAIYUAN", comefrom);
                        objContent.SetItem("WLINK", wlink);
                        
                        objContent.AddPage( -1, content);
                        // Save2 comes before Generate, and succ increases only if both finish
                        // without throwing.
                        objContent.Save2();
                        objContent.Generate();
                        System.out.println("文章 " + title + "已经写入SinoWCMS.ID=" + objContent.ID);
                        succ++;
                    } catch (Exception e) {
                        // The message is printed and the loop continues with the next row.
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
        // The main connection stays open for the whole loop, including the linked-row lookups, and
        // closes here.
        theDAL.close();         
        System.out.println("共成功" + succ + "条.");
    } //end main

    /**
     * Opens its own comDAL, reads newid for the old id from cms_anquan, prints the pair and
     * returns -1 when DoSelect yields null; the int is concatenated into the SQL.
     */
    public static int getidbytrs(int trsid) throws Exception {
        comDAL nDAL = new comDAL();
        int newid = -1;
        ResultSet rsid = nDAL.DoSelect("select newid from cms_anquan where oldid=" + trsid);

        if (rsid != null) {
            newid = rsid.getInt("newid");
            rsid.close();
        }
        System.out.println(trsid + "->" + newid);
        nDAL.close();
        return newid;
    }
 // end getid
}
