/*
 * Fetches remote resources over HTTP and localizes images that HTML refers to. Text fetches go
 * through commons HttpClient, then choose a charset from the page's meta tag or response header
 * and decode the text again. Binary downloads use HttpURLConnection and write to the physical path
 * that Config maps a virtual path to. The three DealRemoteImage variants scan img tags, give each
 * image a GUID-based name under a target folder, rewrite the HTML, then download or copy the file
 * and queue it for matching deploy tasks. Proxy settings taken from Config are set as JVM-wide
 * system properties and a default Authenticator, so they persist for later connections in the
 * process.
 */
package PribeVio.tools;

import PribeVio.deploy.DeployTask;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.spider.SpiderPage;
import PribeVio.spider.SpiderSite;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

public class HttpDownload {
    private String ProxyServer = "";
    private String ProxyPort = "";
    private String ProxyUserName = "";
    private String ProxyPassWord = "";

    /**
     * Copies the proxy settings from Config only when a proxy server is configured; otherwise all
     * four fields stay as empty strings.
     */
    public HttpDownload() {
      if (!Config.ProxyServer.trim().equals(""))
      {
        ProxyServer = Config.ProxyServer;
        ProxyPort = Config.ProxyPort;
        ProxyUserName = Config.ProxyUserName;
        ProxyPassWord = Config.ProxyPassword;
      }
    }
    /**
     * Each blank argument falls back to its own Config value independently, so a caller can
     * override only the server and keep the configured port and credentials. Arguments must be
     * non-null, since trim() is called on each.
     */
    public HttpDownload(String proxyServer, String proxyPort, String proxyUserName, String proxyPassWord) {
        if (!proxyServer.trim().equals("")) ProxyServer = proxyServer; else ProxyServer = Config.ProxyServer;
        if (!proxyPort.trim().equals("")) ProxyPort = proxyPort; else ProxyPort = Config.ProxyPort;
        if (!proxyUserName.trim().equals("")) ProxyUserName = proxyUserName; else ProxyUserName = Config.ProxyUserName;
        if (!proxyPassWord.trim().equals("")) ProxyPassWord = proxyPassWord; else ProxyPassWord = Config.ProxyPassword;

    }


    /**
     * Read file content with charset known.
     * @param destUrl
     * @return
     * @throws Exception
     */
    public String GetFileFromRemote(String destUrl) throws Exception {
        // Returns the page body as text, or an empty string for the listed binary extensions and
        // for failures before the body is read.
        String content = "";
        // The extension is wrapped in dots so the lookup matches whole entries: "a.JPG" gives
        // ".jpg.", found in the list; "page.php?id=1.5" gives ".5.", not found, and a URL with no
        // dot gives "..", which is also fetched.
        String extname = "." + getFileExtName(destUrl).toLowerCase() + ".";
        // binary files are not read as text
        if (".jpg.gif.bmp.tif.psd.doc.xls.ppt.pps.avi.mp3.exe.3gp.rm.rmvb.swf.wmv.wma."
                .indexOf(extname) > -1) {
          return "";
        }
        HttpClient httpclient = new HttpClient();
        // The proxy is installed as JVM-wide system properties and a default Authenticator, so it
        // stays in effect for later HttpURLConnection use in the process, including the file
        // download overload.
        if (!Config.ProxyServer.trim().equals(""))
        {
          System.setProperty("http.proxyHost", Config.ProxyServer);
          System.setProperty("http.proxyPort", Config.ProxyPort);
          if(!Config.ProxyUserName.trim().equals(""))
          {
            Authenticator.setDefault(new SimpleAuthenticator(Config.ProxyUserName,Config.ProxyPassword));
          }
        }

       // Set as a JVM system property before the request is built; the value is a fixed
       // browser-like user agent string.
       System.getProperties().setProperty("httpclient.useragent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
        GetMethod get = new GetMethod(destUrl);
       try {
           httpclient.executeMethod(get);
           String line = null;
           StringBuffer buff = new StringBuffer();
           BufferedReader in = new BufferedReader(
                                   new InputStreamReader(
                                       get.getResponseBodyAsStream(),get.getResponseCharSet()));
           // readLine strips the original line endings and each line is re-terminated with CRLF,
           // so non-empty text always ends with a CRLF.
           while ((line = in.readLine()) != null) {
             buff.append(line);
             buff.append("\r\n");
           }
           in.close();
           content = buff.toString();
           String scharset = get.getResponseCharSet();
           // 1. filted charset='(.+?)' from html meta
           String tcharset = "";
           // Group 2 takes the text after charset= up to the next quote: for content="text/html;
           // charset=utf-8" it yields utf-8.
           Pattern p = Pattern.compile("<meta\\s*http-equiv(.+?)charset\\s*\\x3d\\s*(.+?)\\s*[\\x22\\x27]",Pattern.CASE_INSENSITIVE);
           Matcher m = p.matcher(content);
           if(m.find()) { tcharset = m.group(2); }
           // With no meta charset, a charset in the Content-Type header keeps the response
           // charset, so the conversion below leaves the text unchanged; with neither, GBK is
           // assumed.
           if(tcharset.equals(""))tcharset = (get.getResponseHeader("Content-Type") != null && get.getResponseHeader("Content-Type").getValue().toLowerCase().indexOf("charset") > -1) ? scharset : "GBK";
           // 2. 转换目标文本编码，从响应编码转换到页面声明的编码(默认GBK)
           content = new String(content.getBytes(scharset),tcharset);
           return content;
       } catch (Exception  e) {
           System.out.println("Error:" + e.getMessage());
           return content;
       } finally {
           // Runs on every path so the connection is given back to HttpClient even after a
           // failure.
           get.releaseConnection();
       }
    }
    /**
     * Same text fetch as the one-argument overload, but the proxy comes from the spider site
     * loaded by sid and is passed per request through a HostConfiguration rather than JVM-wide
     * properties.
     */
    public String GetFileFromRemote(String destUrl,int sid) throws Exception {
      String content = "";
      String extname = "." + getFileExtName(destUrl).toLowerCase() + ".";
      if (".jpg.gif.bmp.tif.psd.doc.xls.ppt.pps.avi.mp3.exe.3gp.rm.rmvb.swf.wmv.wma."
              .indexOf(extname) > -1) {
        return "";
      }
      HttpClient httpclient = new HttpClient();
      SpiderSite objSpider = new SpiderSite();
      objSpider.Load(sid);
      HostConfiguration hcf = new HostConfiguration();
      // Proxy credentials apply to any host and realm. ProxyPort is parsed here, outside the try,
      // so a non-numeric port throws NumberFormatException to the caller.
      if (!objSpider.ProxyHost.trim().equals("")) {
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(objSpider.ProxyUser,objSpider.ProxyPass);
        httpclient.getState().setProxyCredentials(AuthScope.ANY,creds);
        hcf.setProxy(objSpider.ProxyHost,Integer.parseInt(objSpider.ProxyPort));
        // The timeout is in milliseconds: 3000000 ms is 50 minutes, and it is only set when a
        // proxy is used.
        httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(3000000);
      System.out.println("use proxy "+objSpider.ProxyHost+":"+objSpider.ProxyPort
            +",user:"+objSpider.ProxyUser);
      }
      objSpider = null;

     System.getProperties().setProperty("httpclient.useragent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
      GetMethod get = new GetMethod(destUrl);
     try {
         // When the site has no proxy host, the HostConfiguration is passed without a proxy.
         httpclient.executeMethod(hcf, get);
         String line = null;
         StringBuffer buff = new StringBuffer();
         BufferedReader in = new BufferedReader(
                                 new InputStreamReader(
                                     get.getResponseBodyAsStream(),get.getResponseCharSet()));
         while ((line = in.readLine()) != null) {
           buff.append(line);
           buff.append("\r\n");
         }
         in.close();
         content = buff.toString();
         String scharset = get.getResponseCharSet();
         // 1. filted charset='(.+?)' from html meta
         String tcharset = "";
         Pattern p = Pattern.compile("<meta\\s*http-equiv(.+?)charset\\s*\\x3d\\s*(.+?)\\s*[\\x22\\x27]",Pattern.CASE_INSENSITIVE);
         Matcher m = p.matcher(content);
         if(m.find()) { tcharset = m.group(2); }
         if(tcharset.equals(""))tcharset = (get.getResponseHeader("Content-Type") != null && get.getResponseHeader("Content-Type").getValue().toLowerCase().indexOf("charset") > -1) ? scharset : "GBK";
         // 2. 转换目标文本编码，从响应编码转换到页面声明的编码(默认GBK)
         content = new String(content.getBytes(scharset),tcharset);
         return content;
     } catch (Exception  e) {
         System.out.println("Error:" + e.getMessage());
         return content;
     } finally {
         get.releaseConnection();
     }
  }

    /**
     * Distinct file ext name with string's backward
     * @param FileName string of url
     * @return
     * @throws Exception
     */
    public String getFileExtName(String FileName) throws Exception {
        int pos = FileName.lastIndexOf(".");
        if (pos >= 0) {
            return FileName.substring(pos + 1);
        }
        return "";

    }

    /**
     * Save remote file from url to disk
     * @param destUrl Url string source
     * @param fileName Local disk file name,maybe Physical path string
     * @throws Exception
     */
    public void GetFileFromRemote(String destUrl,  String fileName) throws Exception {
        // Copies the response byte for byte to the physical file that Config.URIMap maps the
        // virtual path fileName to. Exceptions propagate to the caller.
        FileOutputStream    fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection   httpUrl = null;
        URL                 url = null;
        byte[]              buf = new byte[8096];
        int                 size = 0;

        // Same JVM-wide proxy setup as the text fetch; the HttpURLConnection below picks up these
        // properties and the default Authenticator.
        if(!Config.ProxyServer.trim().equals("")){
          System.setProperty("http.proxyHost", Config.ProxyServer);
          System.setProperty("http.proxyPort", Config.ProxyPort);
          if(!Config.ProxyUserName.trim().equals("")) {
            Authenticator.setDefault(new SimpleAuthenticator(Config.ProxyUserName,Config.ProxyPassword));
          }
        }
        url = new URL(destUrl);
        httpUrl = (HttpURLConnection) url.openConnection();
        httpUrl.connect();
        // For an HTTP error status getInputStream throws, so no folder is created and no file is
        // written.
        bis = new BufferedInputStream(httpUrl.getInputStream());
        // make sure the vfs path exists
        SiteFolder objVFS = new SiteFolder();
        // The parent folder of the virtual path is created first, with backslashes turned into
        // forward slashes, because FileOutputStream does not create missing directories.
        objVFS.MakeFolderSure(objVFS.GetFilePath(fileName).replaceAll("\\\\","/"));

        fos = new FileOutputStream(Config.URIMap(fileName));
        // read returns -1 at end of stream; each chunk writes only the bytes actually read into
        // the 8096-byte buffer.
        while ((size = bis.read(buf)) != -1) {
          fos.write(buf, 0, size);
        }
        fos.close();
        bis.close();
        httpUrl.disconnect();
    }

    /**
     * Download all image referenced in html with url formed
     * @param html String html source
     * @param localPath String vfs-path of save the images
     * @return
     * @throws Exception
     */
    public String DealRemoteImage(String html,  String localPath,String remoteURL) throws Exception {
        // Group 2 is the src value up to the first space, '>', '#' or '|' (the bars in the class
        // are literal): <img src="img/a.gif" alt=""> yields "img/a.gif" with quotes, which are
        // stripped below.
        String reg = "<img(.+?)src\\s*\\x3d\\s*(.+?)[ |>|#]";
        Pattern p = Pattern.compile(reg,Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher m = p.matcher(html);
        boolean found = m.find();
        // The matcher keeps scanning the html string passed in, not the rewritten one, so
        // replacements never shift the positions still to be searched.
        while (found) {
          String strimg = m.group(2);
          System.out.println(strimg);
          strimg = strimg.replaceAll("'", "");
          strimg = strimg.replaceAll("\"", "");
          // The new name is localPath plus a fresh GUID and the old extension, so each match gets
          // a distinct name even when the same src appears twice.
          String newImage = getNewFilename(strimg, localPath);
          try {
            System.out.println("oldPic:"+strimg);
            html = SpiderPage.replace(html,strimg, newImage);
            // The rewrite above uses the src as written in the tag; only afterwards is it resolved
            // against the page URL for the download.
            strimg  = SpiderPage.ComputeRelPath(remoteURL,strimg);
            GetFileFromRemote(strimg, newImage);
            System.out.println("pic:"+newImage);
          } catch (Exception e) {
            e.printStackTrace();
          }
          found = m.find();
        }
        return html;
    }

  /**
   * Download all image referenced in html with vfs-path formed
   * @param html String html source
   * @param localPath String vfs-path of save the images
   * @param flag 1 mean copy to vfs,0 mean gain from vfs only
   * @return
   * @throws Exception
   */
  public String DealRemoteImage(String html,  String localPath,int flag) throws Exception {
    // For flag 1 each image is copied into localPath under a GUID name and the html rewritten to
    // point at the copy; for any other flag the html is returned as given. Either way an image
    // under /site is queued for each deploy task covering its physical path.
    String newImage = "";
    String reg = "<img(.+?)src\\s*\\x3d\\s*(.+?)[ |>|#]";
    Pattern p = Pattern.compile(reg,Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    Matcher m = p.matcher(html);
    boolean found = m.find();
    SiteFolder objVFS = new SiteFolder();
    while (found) {
      String strimg = m.group(2);
      strimg = strimg.replaceAll("'","");
      strimg = strimg.replaceAll("\"","");
      // Ensures the GUID is appended after a separator; only the first pass changes localPath.
      if(!localPath.endsWith("/")) localPath += "/";
      String FileName = strimg;
      try {
        if(flag == 1) {
          // The copy source must resolve inside the site root; otherwise the exception is caught
          // below and this image is skipped, leaving its reference in the html unchanged.
          if(!isInsideSiteRoot(strimg)) {
            throw new Exception("Image path outside site folder: " + strimg);
          }
          newImage = getNewFilename(strimg, localPath);
          html = SpiderPage.replace(html,strimg, newImage);
          objVFS.MakeFolderSure(objVFS.GetFilePath(newImage).replaceAll("\\\\","/"));
          // Copy file to new place
          File objFile = new File();
          objFile.Name = strimg;
          // Both virtual paths are mapped to physical paths; the target folder was created just
          // above.
          objFile.NtfsCopyFile(Config.URIMap(strimg),Config.URIMap(newImage));
          // From here on the copy, not the source, is the file considered for deployment.
          FileName = newImage;
        }
        // 如果是系统单个文件夹，则进行部署！
        if(FileName.startsWith("/site")) {
          String phisicalpath = objVFS.URIMap(FileName);
          DeployTask objDep = new DeployTask();
          // Matches tasks whose directory is a prefix of the physical path: the quoted path is
          // compared with LIKE against directory followed by %, and single quotes in the path are
          // doubled to stay inside the literal.
          Vector rsDep = objDep.Search("'"+phisicalpath.replaceAll("'", "''") + "' LIKE directory || '%'");
          for (int j = 0; j < rsDep.size(); j++) {
            objDep = (DeployTask) rsDep.get(j);
            objDep.AddFileToUpdate(phisicalpath);
          }
        }
      }
      catch (Exception e) {
        // Each image fails on its own; the exception is printed and the scan goes on.
        e.printStackTrace();
      }
      found = m.find();
    }
    return html;
  }

    /**
     * Deal remote html,search img label, using deal with local file content.
     * @param html String html source
     * @param curPath String local path
     * @return
     * @throws Exception
     */
    public String DealRemoteImage(String html,String curPath) throws Exception {
        // The single group captures a whole img tag, so the inner group loop runs once per tag.
        String regEx = "(<img.+?>)";
        Pattern p = Pattern.compile(regEx,Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);
        boolean found = m.find();
        while (found) {
            for (int i = 1; i <= m.groupCount(); i++) {
                String strimg = m.group(i);
                String regEx2 = "(http://.+?[ |>])";

                Pattern p2 = Pattern.compile(regEx2,Pattern.CASE_INSENSITIVE);
                Matcher m2 = p2.matcher(strimg);
                boolean found2 = m2.find();
                if(found2) {
                    for (int j = 1; j <= m2.groupCount(); j++) {
                        String oldImage = m2.group(j);
                        oldImage = oldImage.substring(0,oldImage.length()-1);
                        oldImage = oldImage.replaceAll("'", "");
                        oldImage = oldImage.replaceAll("\"", "");
                        String newImage = getNewFilename(oldImage, curPath);
                        try {
                            // The html is rewritten only after the download succeeds, and
                            // String.replace changes every occurrence of the old address.
                            GetFileFromRemote(oldImage, newImage);
                            html = html.replace(oldImage, newImage);
                            /* 查询部署任务，如果存在，则加入待部署文件*/
                            DeployTask objDep = new DeployTask();
                            // The new file is added to each deploy task whose directory is a
                            // prefix of its physical path, as in the flag overload.
                            String phisicalpath = Config.URIMap(newImage);
                            Vector rsDep = objDep.Search("'"+phisicalpath.replaceAll("'", "''") + "' LIKE directory || '%'");
                            for (int k = 0; k < rsDep.size(); k++) {
                                objDep = (DeployTask) rsDep.get(k);
                                objDep.AddFileToUpdate(phisicalpath);
                            }
                        } catch (Exception e) {
                            // A failed download or deploy lookup is printed and the next tag is
                            // processed.
                            System.out.println(e);
                        }
                    }
                }
            }
            found = m.find();
        }
        return html;
    }

    private static boolean isInsideSiteRoot(String vfsPath) throws Exception {
        // Both paths are made canonical, resolving . and .. segments, before they are compared.
        String root = new java.io.File(Config.URIMap("/")).getCanonicalPath();
        String target = new java.io.File(Config.URIMap(vfsPath)).getCanonicalPath();
        // The separator on the prefix stops a sibling folder from passing: with root /data/site,
        // /data/site2/x fails while /data/site/x passes.
        String prefix = root.endsWith(java.io.File.separator) ? root : root + java.io.File.separator;
        return target.equals(root) || target.startsWith(prefix);
    }

    public String getNewFilename(String Filename, String curPath) throws Exception {
        // The extension keeps its case, and a name without a dot ends in a bare dot: "a.JPG" under
        // "/img/" becomes "/img/" followed by the GUID and ".JPG".
        String fname = curPath + Config.getGUID() + "." +
                       getFileExtName(Filename);
        return fname;
    }

}
