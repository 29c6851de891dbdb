/*
 * Saves the binary attachments and pictures of a document as files in site folders and points HTML
 * at them, running every query through comDAL2. The two attachment methods stream BookAppendix
 * rows to disk and return links or a path. dealRemote fetches a URL into a file. dealHTML exports
 * each picture through dealImage and substitutes the resulting path for its placeholder, and
 * getComeFrom just extracts text. Every database method builds a fresh comDAL2 and closes it at
 * its end, so calls share no connection.
 */
package dbtools.tools;

import PribeVio.explorer.SiteFolder;

import dbtools.db.comDAL2;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;

public class dealTRS2 {
    public dealTRS2() {

    }

    /**
     * Exports all attachments of docid whose docAppendixType differs from -1 and builds one "<a>"
     * link per row, each followed by <br>. When a row throws, its error message is appended as an
     * HTML comment and the next row is still processed. A null result from DoSelect gives "".
     */
    public String dealAttach(String docid, String path) throws Exception {
        String retV = "";
        comDAL2 theDAL = new comDAL2();
        String fname = "";
        String facename = "";
        String fsort = "";
        String spath = "";
        SiteFolder objVFS = new SiteFolder();
        // Doubling single quotes keeps docid inside the quoted SQL literal.
        String strSql = "select docFace,docSortID,docExt,docData from BookAppendix where docid = '" + docid.replace("'", "''") + "' and docAppendixType!=-1";

        ResultSet rs = theDAL.DoSelect(strSql);
        byte[] buf = new byte[8096];
        BufferedInputStream bis = null;

        if (rs != null) {
            // Values are read from the current row before next() runs, so a non-null result set
            // must already be positioned on a row.
            do {
                try {
                    fname = docid;
                    facename = rs.getString("docFace");
                    fsort = rs.getString("docSortID");
                    // A sort of "0" adds no suffix: docid "9", sort "3", ext "pdf" yields
                    // "9_3.pdf", and sort "0" yields "9.pdf".
                    if (!fsort.equals("0")) {
                        fname += "_" + fsort;
                    }
                    fname += "." + rs.getString("docExt");
                    if (!objVFS.FolderExists(path)) {
                        objVFS.MakeFolderSure(path);
                    }
                    // The mapped path is where the bytes go, and the link keeps the site path path
                    // + fname.
                    spath = objVFS.URIMap(path + fname);
                    System.out.println(spath);
                    String sfname = path + fname;
                    FileOutputStream fos = new FileOutputStream(spath);
                    bis = new BufferedInputStream(rs.getBinaryStream("docData"));
                    int size = 0;
                    // Streams the blob through buf until read reports -1.
                    while ((size = bis.read(buf)) != -1) {
                        fos.write(buf, 0, size);
                    }
                    bis.close();
                    fos.close();

                    retV += "<a href=\"" + sfname + "\">" + facename + "</a><br>";
                } catch (Exception e) {
                    retV += "<!--Error:" + e.getMessage() + "--><br>";
                }
            } while (rs.next());
            rs.close();
        }
        theDAL.close();
        return retV;
    }

    /**
     * Exports only the current row among attachments with docAppendixType -1. It returns the site
     * path of the written file, an HTML error comment if anything throws, or "" for a null result
     * set.
     */
    public String dealOneAttach(String docid, String path) throws Exception {
        String retV = "";
        comDAL2 theDAL = new comDAL2();
        String fname = "";
        String facename = "";
        String fsort = "";
        String spath = "";
        SiteFolder objVFS = new SiteFolder();
        String strSql = "select docFace,docSortID,docExt,docData from BookAppendix where docid = '" + docid.replace("'", "''") + "' and docAppendixType=-1";
        System.out.println(strSql);
        ResultSet rs = theDAL.DoSelect(strSql);
        byte[] buf = new byte[8096];
        BufferedInputStream bis = null;

        if (rs != null) {
            try {
                fname = docid;
                facename = rs.getString("docFace");
                fsort = rs.getString("docSortID");
                if (!fsort.equals("0")) {
                    fname += "_" + fsort;
                }
                fname += "." + rs.getString("docExt");
                if (!objVFS.FolderExists(path)) {
                    objVFS.MakeFolderSure(path);
                }
                spath = objVFS.URIMap(path + fname);
                System.out.println(spath);
                String sfname = path + fname;
                FileOutputStream fos = new FileOutputStream(spath);
                bis = new BufferedInputStream(rs.getBinaryStream("docData"));
                int size = 0;
                while ((size = bis.read(buf)) != -1) {
                    fos.write(buf, 0, size);
                }
                bis.close();
                fos.close();
                retV = sfname;
                System.out.print("  fname:" + sfname);
            } catch (Exception e) {
                retV = "<!--Error:" + e.getMessage() + "--><br>";
            }
            rs.close();
        }

        theDAL.close();
        return retV;
    }

    /**
     * Fetches docurl over HTTP and saves it as path + "ex_" + docid + extension, returning that
     * site path, or "" if any step throws.
     */
    public String dealRemote(String docurl, String docid, String path) throws Exception {
        String retV = "";
        String fname = "";
        String extname = "";
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpUrl = null;
        URL url = null;
        byte[] buf = new byte[8096];
        int size = 0;

        try {
            url = new URL(docurl);
            httpUrl = (HttpURLConnection) url.openConnection();
            httpUrl.connect();
            bis = new BufferedInputStream(httpUrl.getInputStream());

            int pos = docurl.lastIndexOf(".");
            if (pos > docurl.lastIndexOf("/")) {
                extname = docurl.substring(pos);
            }

            SiteFolder objVFS = new SiteFolder();
            if (!objVFS.FolderExists(path)) {
                objVFS.MakeFolderSure(path);
            }
            fname = path + "ex_" + docid + extname;
            // Config.URIMap maps the site path for this download instead of SiteFolder.
            fos = new FileOutputStream(Config.URIMap(fname));

            while ((size = bis.read(buf)) != -1) {
                fos.write(buf, 0, size);
            }
            fos.close();
            bis.close();
            httpUrl.disconnect();
            retV = fname;
        } catch (Exception e) {
            retV = "";
        }
        return retV;
    }

    /**
     * For each pictures row of docid with usage greater than 0, exports the picture and replaces
     * its placeholder in content with the returned site path. With a null result set the content
     * comes back as given.
     */
    public String dealHTML(String content, String docid, String imagePath) throws Exception {
        comDAL2 theDAL = new comDAL2();
        String tmpStr = "";
        String fname = "";
        String strSql = "select docext,picid,usage from pictures where docid='" + docid.replace("'", "''") + "' and usage>0";
        System.out.println(strSql);
        ResultSet rsTable = theDAL.DoSelect(strSql);
        if (rsTable != null) {
            do {
                // export the picture and replace its TRS placeholder in the content
                fname = dealImage(rsTable.getString("picid"), imagePath);
                // Usage 2 gives the TRS_ORGHTMLPICS_ prefix and other values give TRS_HTMLPICS_,
                // with docext uppercased. For example, docid "4", picid "8", docext "gif" and
                // usage 2 give "TRS_ORGHTMLPICS_4_8.GIF", which is replaced by imagePath +
                // "8.gif".
                if (rsTable.getInt("usage") == 2) {
                    tmpStr = "TRS_ORGHTMLPICS_" + docid + "_" + rsTable.getString("picid") + "." + rsTable.getString("docext").toUpperCase();
                } else {
                    tmpStr = "TRS_HTMLPICS_" + docid + "_" + rsTable.getString("picid") + "." + rsTable.getString("docext").toUpperCase();
                }
                System.out.println(tmpStr + "；" + fname);
                // The pattern is interpreted as a regular expression, fname as a replacement
                // string, and all occurrences are replaced.
                content = content.replaceAll(tmpStr, fname);
            } while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return content;
    }

    /**
     * Takes the part after the first source marker, checking the full-width colon form before the
     * ASCII one, up to a following marker if any, then strips tags and &nbsp;. Content without
     * either marker gives "".
     */
    public String getComeFrom(String content) throws Exception {
        String retV = "";
        if (content.indexOf("信息来源：") != -1) {
            String[] tmp = content.split("信息来源：");
            retV = tmp[1];
        } else if (content.indexOf("信息来源:") != -1) {
            String[] tmp = content.split("信息来源:");
            retV = tmp[1];
        }
        // The reluctant quantifier ends each match at the first ">", so only the tags are dropped.
        retV = retV.replaceAll("<.+?>", "");
        retV = retV.replaceAll("&nbsp;", "");

        return retV;
    }

    /**
     * Saves picture picid as picid.docExt inside imagePath and returns imagePath followed by that
     * name. Errors are only printed, so the name is returned anyway; a null result set returns
     * imagePath by itself.
     */
    public String dealImage(String picid, String imagePath) throws Exception {
        comDAL2 theDAL = new comDAL2();
        // Because picid is concatenated without quotes, it has to be numeric text.
        String strSql = "select docExt,piccontent from pictures where picid = " + picid;
        ResultSet rs = theDAL.DoSelect(strSql);
        String fname = "";
        SiteFolder objVFS = new SiteFolder();
        byte[] buf = new byte[8096];
        BufferedInputStream bis = null;
        if (rs != null) {
            try {
                if (!objVFS.FolderExists(imagePath)) {
                    objVFS.MakeFolderSure(imagePath);
                }
                fname = picid + "." + rs.getString("docExt");
                // Only the folder goes through URIMap; the file name is appended to the mapped
                // folder.
                FileOutputStream fos = new FileOutputStream(objVFS.URIMap(imagePath) + fname);
                bis = new BufferedInputStream(rs.getBinaryStream("piccontent"));
                int size = 0;
                while ((size = bis.read(buf)) != -1) {
                    fos.write(buf, 0, size);
                }
                bis.close();
                fos.close();
            } catch (Exception e) {
                System.out.println("Error:" + e.getMessage());
            }
            rs.close();
        }
        theDAL.close();
        fname = imagePath + fname;
        System.out.println("图片名称：" + fname);
        return fname;
    }
}
