/*
 * Crawls one configured site. It loads the site's settings and its named head/foot rules,
 * downloads the list page and collects article links from it. For each link not yet stored it
 * fetches the page, extracts title, date, source and body, follows pager links and joins their
 * bodies, strips tags chosen by site flags, and saves the article. The instance field flag picks
 * whether getCont matches markers by escaped regex or plain indexOf, and most extractions in
 * Spider go through getCont. Static helpers normalize URLs and resolve relative links, and
 * strfilter unwraps or removes HTML tags and attributes.
 */
package PribeVio.spider;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.HttpDownload;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public class SpiderPage {
	/**
	 * Chooses the extraction mode used by getCont: 1 matches head and foot markers as literal text
	 * via an escaped regex (getContent), and any other value uses plain indexOf (getContents).
	 */
	public int flag = 1;

    
    /**
     * Replaces every non-overlapping occurrence of oldString, scanning on from the end of the
     * previous match; for example replace("a//b//c", "//", "/") gives "a/b/c". A null string
     * returns null, and an empty oldString returns the input unchanged, which also keeps
     * indexOf("") from looping forever.
     */
    public static String replace(String string, String oldString, String newString){
        if (string == null) return null;
        if (oldString == null || oldString.length() == 0) return string;
        StringBuffer stringbuffer = new StringBuffer();
        int i = 0;
        for (int j = string.indexOf(oldString); j >= 0; j = string.indexOf(oldString, i)){
            stringbuffer.append(string.substring(i, j));
            stringbuffer.append(newString);
            i = j + oldString.length();
        }
        stringbuffer.append(string.substring(i));
        return stringbuffer.toString();
    }
    
    /**
     * Leaves the first pst characters untouched and replaces only in the rest; pst must not exceed
     * the string length or substring throws.
     */
    public static String replace(String string, String oldString, String newString, int pst){
        String str1 = string.substring(0, pst);
        String str2 = string.substring(pst);
        return str1 + replace(str2, oldString, newString);
    }
    
    public static String getHostName(String s){
        if (s.indexOf(":")>=0){
            int h = s.indexOf("//")+2;
            int i = s.substring(h).indexOf("/");
            if (i>=0){
                return s.substring(0, i+h);
            }else{
                return s;
            }
        }else{
            return s;
        }
    }

    public static String dealUrl(String s){
        s = replace(s, "/./", "/");
        s = replace(s, "\\", "/");
        s = replace(s, "//", "/", 7);
        int i = s.indexOf(63);
        if (i>=0){
            return s.substring(0, i);
        }else{
            return s;
        }
    }
    
    
    // Resolves toPath against the page fromPath, collapsing "." and ".." segments
    public static String ComputeRelPath(String fromPath, String toPath){
        // Backslashes become slashes first so the absolute-URL test and the segment handling below
        // see a single separator.
        toPath = toPath.replaceAll("\\\\", "/");
        if (toPath.startsWith("http://") || toPath.startsWith("https://")) {
            return toPath;
        }

        if (toPath.startsWith("/")) {
        	return getHostName(fromPath) + "" + toPath;
        }
        
        String s1 = "";
        // The query of the source page is dropped before its directory is taken, so a slash inside
        // the query cannot be taken for a path separator.
        int i = fromPath.indexOf("?");
        if (i > 0){
        	fromPath = fromPath.substring(0, i);
        }
        // The directory is everything up to and including the last slash; a source with no slash
        // after position 0 is used whole as the prefix.
        i = fromPath.lastIndexOf("/");
        if (i > 0){
            s1 = fromPath.substring(0, i + 1);
        } else{
            s1=fromPath;
        }
        s1 = s1 + toPath;
        
        s1 = replace(s1, "/./", "/");
        if (s1.endsWith("/."))s1=s1.substring(0, s1.length()-1);
        
        for (i = s1.indexOf("/../"); i>1; i = s1.indexOf("/../")){
            int i2 = s1.lastIndexOf("/", i-1);
            if (i2>0){
                s1=s1.substring(0, i2+1) + s1.substring(i + 4);
            }else{
                s1=s1.substring(i + 4);
            }
        }

        if (s1.endsWith("/..")){
            int i2 = s1.lastIndexOf("/", s1.length()-4);
            if (i2>0){
                s1=s1.substring(0, i2+1);
            }else{
                s1=s1.substring(s1.length()-1);
            }
        }
        return s1;
    }
    
    
    
/**
 * Applies one of four operations chosen by flag, with str inserted unescaped into the regex: 0
 * unwraps each <str ...>...</str> pair and keeps the inner text, 1 removes pairs with their
 * content, 2 removes only the opening and closing tags, and 3 removes an attribute named str. Any
 * other flag returns s unchanged. Matching is lazy, so for nested tags of one name an opening tag
 * pairs with the first closing tag after it.
 */
public static String strfilter(String str, String s, int flag) throws Exception{
        
        String str2="<"+str+"[^>]*>([\\s\\S]*?)</"+str+">";
        Pattern pattern = Pattern.compile(str2, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
        Matcher matcher;
        StringBuffer sb;
        boolean result;
        if(flag==0){
        sb = new StringBuffer();
        matcher = pattern.matcher(s);
        result = matcher.find();
        if(!result)return s;
        while(result) {
            // appendReplacement gets an empty replacement and the captured text is appended
            // directly, so '$' or '\' in page content is never read as a group reference. Example:
            // "x<div class=a>hi</div>y" becomes "xhiy".
            matcher.appendReplacement(sb, "");
            sb.append(matcher.group(1));
            result = matcher.find();
        }
        matcher.appendTail(sb);
        return sb.toString();
        }else if(flag==1){
            // The inline (?i) is needed because String.replaceAll compiles its own pattern without
            // the case-insensitive option set on pattern above.
            s=s.replaceAll("(?i)"+str2, "");
            return s;
        }else if(flag==2){
        s=s.replaceAll("(?i)<"+str+"[^>]*>|</"+str+">", "");
        return s;
        }else if(flag==3){
            str2=s;
            // Removes str="..." and str='...' everywhere first. Only when that changed nothing is
            // the unquoted form tried, which replaces everything from the attribute name to the
            // end of the tag with ">". So "<p style=color:red id=1>" becomes "<p >", and later
            // attributes in that tag go too.
            str2=str2.replaceAll("(?i)"+str+"\\s*=\\s*(\"[^\"]*\"|'[^']*')","");
            if(str2.equals(s))
             str2=str2.replaceAll("(?i)"+str+"\\s*=[^>]*>",">");
            s=str2;
            return s;
        }else
            
        return s;
    }
    
    /**
     * Crawls the site with id SpiderID and returns an HTML log with a "<br>URL:" entry per link
     * and its outcome. path is passed on to image handling, and num caps the number of saved
     * articles, with 0 or less meaning no cap. Returns an empty string when the site is not valid
     * or has no "list" rule.
     */
    public String Spider(int SpiderID,String path,int num) throws Exception {
    	StringBuffer retv=new StringBuffer(); 
        SpiderSite objSpider= new SpiderSite();
        objSpider.Load(SpiderID);
        if (objSpider.valid<1) {
            objSpider=null;
            return "";
        }
        HttpDownload objHttp=new HttpDownload();
        SpiderRule objRule=new SpiderRule();
        String content="";
        StringBuffer buf=new StringBuffer();
        // Rules are looked up by site id and a fixed name, and -1 means the rule is absent. The
        // same SpiderRule object is reloaded for each rule, so its head and foot are copied out
        // right after each Load.
        int rid=objRule.getID(SpiderID,"list");
        if (rid != -1) {
            objRule.Load(rid);
            String listhead=objRule.HeadSTR;
            String listfoot=objRule.FootSTR;

            content=objHttp.GetFileFromRemote(objSpider.SpiderURL,objSpider.ID);
            // Narrows the list page to the region between the list rule's head and foot, so only
            // links inside it are collected below.
            content=getCont(content,listhead,listfoot);
            
            rid=objRule.getID(SpiderID,"listurl");
            if (rid != -1) {
                objRule.Load(rid);
                String listurlhead=objRule.HeadSTR;
                String listurlfoot=objRule.FootSTR;
                String tmp="";
                
                // With both listurl markers set they are compiled as a regex without escaping,
                // unlike in getContent. Every match between them becomes a link, tab-separated in
                // buf.
                if (!listurlhead.equals("") && !listurlfoot.equals("")) {
                    Pattern p=Pattern.compile(listurlhead+"(.*?)"+listurlfoot,Pattern.MULTILINE |Pattern.DOTALL |Pattern.CASE_INSENSITIVE);
                    Matcher m=p.matcher(content);
                    while (m.find()) {
                        buf.append(m.group(1)).append("\t");
                    }
                    
                    if (buf.toString().equals("")) {
                        // Fallback link scan: \x3d is '=', and the href value runs up to the first
                        // space, '|', '>' or '#'. For <a href="news/1.html">, group 2 is
                        // "news/1.html" with its quotes, which the next lines strip.
                        p=Pattern.compile("<a(.+?)href\\s*\\x3d\\s*(.+?)[ |>|#]",Pattern.MULTILINE |Pattern.DOTALL |Pattern.CASE_INSENSITIVE);
                        m=p.matcher(content);
                        while (m.find()) {
                            tmp=m.group(2);
                            tmp=tmp.replaceAll("'","");
                            tmp=tmp.replaceAll("\"","");
                            buf.append(tmp).append("\t");
                        }

                    }
                }else{
                	// Same anchor scan as the fallback above, used when the listurl markers are
                	// not both set.
                	Pattern p=Pattern.compile("<a(.+?)href\\s*\\x3d\\s*(.+?)[ |>|#]",Pattern.MULTILINE |Pattern.DOTALL |Pattern.CASE_INSENSITIVE);
                    Matcher m=p.matcher(content);
                    while (m.find()) {
                        tmp=m.group(2);
                        tmp=tmp.replaceAll("'","");
                        tmp=tmp.replaceAll("\"","");
                        buf.append(tmp).append("\t");
                    }
                } 
                
            }
            
  
            // Splitting an empty buffer yields one empty string, which ComputeRelPath turns into
            // the list page's directory.
            String[] urls=buf.toString().split("\t");
            // Each field has a primary rule and a b-prefixed backup rule; a missing rule leaves
            // its markers empty, which the checks below treat as not configured.
            String titlehead="",titlefoot="",comefromhead="",comefromfoot="",pubdatehead="",pubdatefoot="",contenthead="",contentfoot="",btitlehead="",btitlefoot="",bcomefromhead="",bcomefromfoot="",bpubdatehead="",bpubdatefoot="",bcontenthead="",bcontentfoot="";
            String  title="", comefrom="", pubdate="", pagecontent="",pagehead="",pagefoot="";
            rid=objRule.getID(SpiderID,"title");
            if (rid!=-1) {
                objRule.Load(rid);
                titlehead=objRule.HeadSTR;
                titlefoot=objRule.FootSTR;
            }
            
            rid=objRule.getID(SpiderID,"comefrom");
            if (rid!=-1) {
                objRule.Load(rid);
                comefromhead=objRule.HeadSTR;
                comefromfoot=objRule.FootSTR;
            }
            
            rid=objRule.getID(SpiderID,"pubdate");
            if (rid!=-1) {
                objRule.Load(rid);
                pubdatehead=objRule.HeadSTR;
                pubdatefoot=objRule.FootSTR;
            }
            
            rid=objRule.getID(SpiderID,"page");
            if (rid!=-1) {
                objRule.Load(rid);
                pagehead=objRule.HeadSTR;
                pagefoot=objRule.FootSTR;
            }
            
            rid=objRule.getID(SpiderID,"content");
            if (rid!=-1) {
                objRule.Load(rid);
                contenthead=objRule.HeadSTR;
                contentfoot=objRule.FootSTR;
            }
            
            rid=objRule.getID(SpiderID,"btitle");
            if (rid!=-1) {
                objRule.Load(rid);
                btitlehead=objRule.HeadSTR;
                btitlefoot=objRule.FootSTR;
            }
            
            rid=objRule.getID(SpiderID,"bcomefrom");
            if (rid!=-1) {
                objRule.Load(rid);
                bcomefromhead=objRule.HeadSTR;
                bcomefromfoot=objRule.FootSTR;
            }
            
            rid=objRule.getID(SpiderID,"bpubdate");
            if (rid!=-1) {
                objRule.Load(rid);
                bpubdatehead=objRule.HeadSTR;
                bpubdatefoot=objRule.FootSTR;
            }
            
            rid=objRule.getID(SpiderID,"bcontent");
            if (rid!=-1) {
                objRule.Load(rid);
                bcontenthead=objRule.HeadSTR;
                bcontentfoot=objRule.FootSTR;
            }
            
            

            SpiderContent objContent = new SpiderContent();
            int j=0,cont=0;
            
            // Links are processed from last to first in page order, and cont counts saved articles
            // for the num cap.
            for (j=urls.length-1;j>=0;j--) {
                String url=urls[j];
                
                try{
                	// Each link is resolved against the list page URL; an exception there logs the
                	// link and skips it.
                	url=ComputeRelPath(objSpider.SpiderURL,url);	
                }catch(Exception e){
                	System.out.print("URL:"+url+"有错误，跳过！");
                	continue;
                }
                
                
                System.out.print("URL:"+url);
                retv.append("<br>URL:"+url);
                
                // Links already stored for any spider of the same site are logged and not fetched
                // again.
                if (isExist(url, objSpider.SiteID)) {
                	System.out.println("...已经采集过！");
                	retv.append("...已经采集过！");
                } else {
                    content=objHttp.GetFileFromRemote(url,objSpider.ID);
                    //**取标题
                    if (!titlehead.equals("") && !titlefoot.equals("")) {
                        title=getCont(content,titlehead,titlefoot);
                        if (title.equals("")){
                        	if (!titlehead.equals("") && !titlefoot.equals("")){
                        		title=getCont(content,btitlehead,btitlefoot);
                        	}
                        	if (title.equals("")) title=getCont(content,"<title>","</title>");
                        }
                    } else {
                        title=getCont(content,"<title>","</title>");
                    }
                    
                    title=dealStr(title);
                    
                    //** 取时间
                    if (objSpider.SpiderDate.equals("")) {
                        if (!pubdatehead.equals("") && !pubdatefoot.equals("")) {
                            pubdate=getCont(content,pubdatehead,pubdatefoot);
                            if (!pubdatehead.equals("") && !pubdatefoot.equals("")) {
                                if (pubdate.equals("")){
                                	pubdate=getCont(content,bpubdatehead,bpubdatefoot);
                                }
                            }else{
                            	pubdate="";
                            }
                        }else {
                            pubdate="";
                        }
                        pubdate=dealStr(pubdate);
                        if (pubdate.equals("")){
                        	pubdate=objSpider.SpiderDate;
                        }
                    } else {
                        pubdate=objSpider.SpiderDate;
                    }
                    
                    // An empty date becomes the current time. Otherwise it is parsed with the
                    // site's SpiderDateFormat and rewritten by Config.GetDateString. A bad pattern
                    // or an unparsable date also falls back to the current time.
                    if (pubdate.equals("")) {
                        pubdate=Config.GetDateString(Config.Now());
                    } else {
                        try {
                            Date tmpdate=null;
                            SimpleDateFormat sdf=new SimpleDateFormat(objSpider.SpiderDateFormat);
                            tmpdate=sdf.parse(pubdate);
                            pubdate=Config.GetDateString(tmpdate);
                        } catch (Exception e) {
                            pubdate=Config.GetDateString(Config.Now());
                        }
                    }
                    
                    //**取来源
                    if (objSpider.ComeFrom.equals("")) {
                        if (!comefromhead.equals("") && !comefromfoot.equals("")) {
                            comefrom=getCont(content,comefromhead,comefromfoot);
                            if (comefrom.equals("")) {
                                if (!bcomefromhead.equals("") && !bcomefromfoot.equals("")) {
                                    comefrom=getCont(content,bcomefromhead,bcomefromfoot);
                                    if (comefrom.equals("")) comefrom="TurboSpider";
                                } else {
                                    comefrom="TurboSpider";
                                }
                            }
                        } else {
                            comefrom="TurboSpider";
                        }
                        comefrom=dealStr(comefrom);
                        if (comefrom.equals("")) comefrom="TurboSpider";
                    } else {
                        comefrom=objSpider.ComeFrom;
                    }
                    
                    //**********取分页内容**********
                    if (!pagehead.equals("") && !pagefoot.equals("")) {
                        pagecontent=getCont(content,pagehead,pagefoot);
                    }else{
                    	pagecontent="";
                    }
                    
                    //**取内容
                    if (!contenthead.equals("") && !contentfoot.equals("")) {
                        String pagesource=content;
                        content=getCont(content,contenthead,contentfoot);
                        if (content.equals("") && !contenthead.equals("") && !contentfoot.equals("")) {
                            content=getCont(pagesource,bcontenthead,bcontentfoot);
                        }
                    }
                    
                    
                    System.out.print("..."+title);
                    retv.append("..."+title);
    				        
                    
                    // Each pager link is resolved against the article URL, downloaded, and cut
                    // with the content markers through getContent, which matches by escaped regex
                    // whatever flag is. The pager region is removed from both the main and the
                    // sub-page text before the sub-page is appended.
                    if (!pagecontent.equals("")) {
                        Pattern p=Pattern.compile("<a(.+?)href\\s*\\x3d\\s*(.+?)[ |>|#]",Pattern.MULTILINE |Pattern.DOTALL |Pattern.CASE_INSENSITIVE);
                        Matcher m=p.matcher(pagecontent);
                        String scont="";
                        String pcont="";
                        String murl="";
                        while (m.find()) {
                            murl=m.group(2);
                            murl=murl.replaceAll("'","");
                            murl=murl.replaceAll("\"","");
                            murl=ComputeRelPath(url,murl);
                            pcont=objHttp.GetFileFromRemote(murl,objSpider.ID);
                            scont=getContent(pcont,contenthead,contentfoot);
                            content=content.replaceAll(dealRegStr(pagehead)+"[\\s\\S]*?"+dealRegStr(pagefoot),"");
                            scont=scont.replaceAll(dealRegStr(pagehead)+"[\\s\\S]*?"+dealRegStr(pagefoot),"");
                                    
                            if (!scont.equals("")) {
                                // Sub-pages are joined with a marker that opens with a single
                                // dash, so the HTML comment removal further down leaves it in
                                // place. Each sub-page is also saved as its own record with Flag 1
                                // and the article URL in Keyword.
                                content+="<!-TurboSpiderPage->"+scont;
                                SpiderContent objSC = new SpiderContent();
                                objSC.SpiderID = objSpider.ID;
                                objSC.URL = murl;
                                objSC.Keyword = url;
                                objSC.SpiderDate = Config.GetDateString(Config.Now());
                                objSC.Flag = 1;
                                objSC.Save();
                                objSC = null;
                            }
                        }						
                    }
                    
                    // Site flags choose which tags are unwrapped (div, a, font, span), which are
                    // removed with their content (iframe, script, noscript, object), and whether
                    // style and class attributes are stripped; noHtml removes only table tags.
                    // Embed elements and HTML comments are removed for every site.
                    if(objSpider.noDiv==1) content=strfilter("div",content,0);
		            if(objSpider.noA==1) content=strfilter("a",content,0);
		            if(objSpider.noFont==1) content=strfilter("font",content,0);
		            if(objSpider.noSpan==1) content=strfilter("span",content,0);
		            if(objSpider.noIframe==1) content=strfilter("iframe",content,1);
		            if(objSpider.noScript==1){
		            	content=strfilter("script",content,1);
		            	content=strfilter("noscript",content,1);
		            }
		            if(objSpider.noObject==1) content=strfilter("object",content,1);
		            if(objSpider.noStyle==1) content=strfilter("style",content,3);
		            if(objSpider.noClass==1) content=strfilter("class",content,3);
		            if(objSpider.noHtml==1) content=strfilter("table",content,2);
		            content=strfilter("embed",content,1);
		            content=content.replaceAll("<!--[\\s\\S]*?-->","");
                    // DealRemoteImage receives the filtered body together with path and the
                    // article URL.
                    content=objHttp.DealRemoteImage(content,path,url);
                    // An empty title or body skips the article without saving it, and the skipped
                    // article does not count toward num.
                    if (title.trim().equals("") || content.trim().equals("")) {
                        System.out.println("...有错误，跳过!");
                        retv.append("...有错误，跳过!");
                        continue;
                    }

                    
                    // The article is saved with Flag 0, the crawl time as SpiderDate and the
                    // normalized publication date.
                    objContent = new SpiderContent();
                    objContent.Title = title.trim();
                    objContent.Author = "TurboSpider";
                    objContent.SpiderID = objSpider.ID;
                    objContent.URL = url;
                    objContent.SpiderDate = Config.GetDateString(Config.Now());
                    objContent.PubDate = pubdate;
                    objContent.Source = comefrom.trim();
                    objContent.Content = content.trim();
                    objContent.Flag = 0;
                    objContent.Save();
                    cont++;
                    
                    System.out.println("...完成。");
                    retv.append("...完成。");
                    // When automatic crawling and CMS publishing are both on, the article is added
                    // to each channel id in the comma list TargetChannel, with a negative
                    // TargetStatu replaced by 1. Ids must be bare integers: parseInt rejects a
                    // space after a comma, and that exception ends the whole crawl. A false result
                    // from addToCMS is only logged.
                    if (objSpider.AutoSpider==1)
                        if (objSpider.AutoAddCMS==1)
                            if (!objSpider.TargetChannel.equals("")) {
                                String cids=objSpider.TargetChannel;
                                int targetstatu=objSpider.TargetStatu;
                                if (targetstatu < 0) targetstatu=1;
                                
                                String[] tmps=cids.trim().split(",");
                                for (int kk=0;kk<tmps.length;kk++) {
                                    if (Integer.parseInt(tmps[kk]) >-1) {
                                        if (!objContent.addToCMS(objContent.ID,Integer.parseInt(tmps[kk]),targetstatu,1,0)) {
                                            System.out.println("该文章同名标题文章已经存在！");
                                        }
                                    }
                                }
                            }
                    objContent=null;
                    // A num of 0 or less never stops the loop; with num 5 the loop ends after the
                    // fifth saved article.
                    if (cont >= num && num > 0) break;
                } //end if isexists
            } //end for
            
            
            objContent=null;
            objRule =null;
            objSpider =null;
            objHttp =null;
            String retV=retv.toString();
            retv = null;
            return retV;
            
        }
        
    objSpider =null;
    return  "";
    }

    public String dealPage(int sType, String s, String path, String sbaseurl) throws Exception{
        return "";
    }

    /**
     * Turns extracted HTML into plain text: removes every tag, then carriage returns, line feeds
     * and tabs, then &nbsp; in any letter case, and trims. Example: "<b>Hi&nbsp;</b>\n" becomes
     * "Hi".
     */
    public String dealStr(String str) throws Exception {
        String retv="";
        retv=str.replaceAll("<[^>]*>","");
        retv=retv.replaceAll("[\\r\\n\\t]","");
        Pattern pattern = Pattern.compile("&nbsp;",Pattern.CASE_INSENSITIVE);
        retv=pattern.matcher(retv).replaceAll("");
        retv=retv.trim();
        return retv;
    }
    
    /**
     * Checks whether curl was already stored by any spider of site sid. Single quotes in the URL
     * are doubled for the SQL literal, and a non-null result set from DoSelect counts as found.
     */
    public boolean isExist(String curl,int sid) throws Exception {
        boolean retv=false;
        comDAL theDAL=new comDAL();
        String strSql="select * from SpiderContent where url='"+curl.replace("'", "''")+"" +
        		"' and spiderid in (select id from SpiderSite where siteid="+sid+")";
        ResultSet rsTable=theDAL.DoSelect(strSql);
        if (rsTable!=null) {
            retv=true;
            rsTable.close();
        } else {
            retv=false;
        }
        theDAL.close();
        return retv;
    }
    
    /**
     * Percent-encodes double and single quotes as %22 and %27.
     */
    public String gStr(String str){
        String retv=str.replaceAll("\"","%22");
        retv=retv.replaceAll("'","%27");
        return retv;
    }
    
    /**
     * Dispatches on the flag field and trims the result; both paths give an empty string when
     * nothing is found.
     */
    public String getCont(String content,String mq,String mh) {
        String retv="";
        if (flag==1) {
            retv=getContent(content,mq,mh);
        }else {
            retv=getContents(content,mq,mh);
        }
        return  retv.trim();
    }
    
    /**
     * Plain-text extraction between the first mq and the first mh anywhere in content. If mh first
     * occurs before the end of mq, substring throws and the catch returns an empty string. For
     * "x</b><b>y</b>" with "<b>" and "</b>", posq is 5 and posh is 1.
     */
    public String getContents(String content,String mq,String mh) {
        String retv="";
        try {
            int posq=content.indexOf(mq);
            int posh=content.indexOf(mh);
            if (posq >-1 && posh >-1) {
                retv=content.substring(posq+mq.length(), posh);
            }
        }catch (Exception e) {
            
        }
        return retv;
    }
    
    /**
     * Backslash-escapes each regex metacharacter in the list so a marker matches literally; "(a)"
     * becomes "\(a\)". Backslash and '$' are not in the list, so inserted backslashes are never
     * escaped again, and a marker containing either keeps its regex meaning.
     */
    public String dealRegStr(String str){
        String retv="";
        String reg="^.|?*+()[]{}";
        retv=str;
        for (int i=0;i < reg.length(); i++){
            // The pattern "\c" matches the character literally, and the replacement "\\c" writes
            // one backslash before it.
            retv=retv.replaceAll("\\"+reg.charAt(i),"\\\\"+reg.charAt(i));
        }
        return retv;
    }
    
    /**
     * Returns the first, shortest stretch between the escaped markers, matched across lines and
     * ignoring case. Empty markers or no match give an empty string, and a pattern error is
     * printed and also yields an empty string.
     */
    public String getContent(String content,String mq,String mh) {
        String retv="";
        String nw=content;
        if (!mq.equals("") && !mh.equals("")) {
            mq=dealRegStr(mq);
            mh=dealRegStr(mh);
            try {
                Pattern p=Pattern.compile(mq+"(.*?)"+mh, Pattern.MULTILINE |Pattern.DOTALL |Pattern.CASE_INSENSITIVE);
                Matcher m=p.matcher(nw);
                if (m.find() ) retv = m.group(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retv;
        }else{
            return "";
        }
    }
    
    
    /**
     * Fetches uri with commons-httpclient and prints the body to standard output after re-decoding
     * it as GBK; the user-agent system property is set before the request runs.
     */
    public void Spider(int SpiderID,String uri,String linktext)throws Exception {
        HttpClient objHttp= new HttpClient();
        System.getProperties().setProperty("httpclient.useragent","Mozilla/4.0");
        String url=uri;
        GetMethod objget=new GetMethod(url);
        
        objHttp.executeMethod(objget);
        System.out.println(ConverterStringCode(objget.getResponseBodyAsString(),objget.getResponseCharSet(),"GBK"));
        // Releases the connection back to the client once the body has been read.
        objget.releaseConnection();
        objHttp=null;
    }
    
    /**
     * Encodes src back to bytes with srcEncode and decodes them as destEncode. When a body was
     * decoded with the wrong single-byte charset, this recovers its original bytes under the
     * intended one. A null src or an unsupported charset gives an empty string.
     */
    private static String ConverterStringCode(String src,String srcEncode,String destEncode) {
        if (src!=null) {
            try {
                return new String(src.getBytes(srcEncode),destEncode);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }else
            return "";
    }
    
    /**
     * Crawls site 1 with no article cap, using an image path built from that site's SiteID.
     */
    public static void main(String args[]){
    	SpiderPage objSpiderPage=new SpiderPage();
    	try {
			SpiderSite objSpider=new SpiderSite();
			objSpider.Load(1);
			System.out.println(objSpiderPage.Spider(1,"/site"+objSpider.SiteID+"/images/web/",0));
		} catch (Exception e) {
			e.printStackTrace();
		}
 
    }
    
} //end class
