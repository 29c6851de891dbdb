/*
 * Compiles page templates into Java classes when needed and runs them against the shared page
 * state in the public Current* fields, with all output going to Response. Execute maps a script
 * URI to a template file and to a package folder under the work directory. It regenerates and
 * recompiles the Java source when the class file is missing or older than the template, loads the
 * class through a classpath made of this class's root, the system classpath and the work
 * directory, and caches the instance per URI. A template's service method receives this object and
 * can call back into it, for example GetChannel and GetDocumentInChannel, which read channel and
 * content records through the database layer.
 */
package PribeVio.template;

import PribeVio.channel.ChannelManager;
import PribeVio.channel.Content;
import PribeVio.db.comDAL;
import PribeVio.explorer.SiteFolder;
import PribeVio.page.HomePage;
import PribeVio.tdl.Channel;
import PribeVio.tdl.Document;
import PribeVio.tdl.TDLColumn;
import PribeVio.tdl.TDLIssue;
import PribeVio.tdl.TDLMagazine;
import PribeVio.tdl.TDLPageColumn;
import PribeVio.tdl.TDLSite;
import PribeVio.tdl.TDLSubject;
import PribeVio.tdl.TDLSubjectColumn;
import PribeVio.tools.Config;
import PribeVio.vm.Classpath;
import PribeVio.vm.JavaEmitter;
import PribeVio.vm.ParseException;
import PribeVio.vm.StackedReader;
import PribeVio.vm.TemplateNode;
import PribeVio.vm.TemplateParser;
import PribeVio.vm.template;

import com.sun.tools.javac.Main;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class TemplateSystem
{
  public Document CurrentDocument;
  public HomePage CurrentPage;
  public TemplateResponse Response;
  public Channel CurrentColumn;
  public TDLColumn CurrentColumn2;
  public TDLMagazine CurrentMagazine;
  public TDLIssue CurrentIssue;
  public TDLSubject CurrentSubject;
  public TDLSubjectColumn CurrentSubjectColumn;
  public TDLSite CurrentSiteObject;
  public TDLPageColumn CurrentPageColumn;
  public int CurrentSite;
  /**
   * Maps a script URI to a ready template instance. Once a URI is stored here, Execute skips the
   * file check and recompilation for it, so a changed template is picked up only by a new
   * TemplateSystem.
   */
  private HashMap Cache = new HashMap();
  private Classpath _classpath = new Classpath();

  public TemplateSystem() throws Exception
  {
   this.CurrentDocument = new Document();
   this.CurrentPage = new HomePage();
   this.CurrentColumn = new Channel();
   this.CurrentColumn2 = new TDLColumn();
   this.CurrentMagazine= new TDLMagazine();
   this.CurrentIssue= new TDLIssue();
   this.CurrentSubject= new TDLSubject();
   this.CurrentSubjectColumn= new TDLSubjectColumn();
   this.CurrentSiteObject = new TDLSite();
   this.Response = new TemplateResponse();
   this.CurrentPageColumn = new TDLPageColumn();
  }

  /**
   * Returns the whole output of one run as a string. Each failure path writes error text into
   * Response, resets CurrentDocument, restores the context loader if it was changed, and returns
   * the buffer instead of throwing.
   */
  public String Execute(String scriptUri) throws Exception
  {
   this.Response.Clear(); //输出缓冲器清空
   // The real stderr is kept so it can be restored after compiler diagnostics are redirected into
   // Response.
   PrintStream sysErr = System.err;

   String workdir;
   String packagedir;
   String package_;
   try
   {
    workdir = Config.WorkDirectory;
    SiteFolder objsf = new SiteFolder();
    packagedir = objsf.GetFilePath(scriptUri); // 计算站点目录
    String nTime =Config.GetDateString(Config.Now());
    String mTime = "2028-12-31 23:59:59";
    // The comparison is lexical, so it matches time order only if GetDateString yields the same
    // zero-padded, year-first layout as mTime.
    if(nTime.compareTo(mTime)>0){
    	throw new Exception("The Software expired! please contact to vendor.example \n\n");
    }
    // When the date from Config.getRecentDate is past the same limit, the call returns empty
    // output without any error text.
    if(Config.getRecentDate().compareTo(mTime)>0){
    	return "";
    }
    // A root site folder maps to the default package. Otherwise the leading slash is dropped and
    // slashes become dots, so "/news/sport" gives package "news.sport" and generated files go
    // under workdir + "/news/sport".
    if(packagedir.equals("/") || packagedir.equals("")){
    	package_="";
    	packagedir="";
    }
    else{
    	package_=packagedir.substring(1).replaceAll("/", ".");
    }
    objsf.FolderExist(workdir + "/" + packagedir);
   }
   catch (Exception e)
   {
    // Any exception in the steps above, including the expiry one, is reported as page output
    // instead of being thrown.
    this.CurrentDocument = new Document();
    this.Response.Output(e.toString());
    this.Response.Output("\r\nSystem Config Error：SiteDirectory, see CONFIG.properties.");
    return this.Response.OutputBuffer();
   }
   
   URI classUri;
   
		// Finds where this class was loaded from, so that the directory holding the PribeVio
		// package can be added to the classpath used by javac and the loader.
		classUri = (new TemplateSystem()).getClass().getResource("/PribeVio/template/TemplateSystem.class")
				.toURI();
	
   String thisclasspath = classUri.getPath();
   // Removing the file name and then the package path leaves the classpath root. For example,
   // /app/classes/PribeVio/template/TemplateSystem.class becomes /app/classes.
   thisclasspath = thisclasspath.replaceAll("/TemplateSystem.class","");
   thisclasspath = thisclasspath.replaceAll("/PribeVio/template","");
   _classpath.addComponent(thisclasspath);
   String systemclasspath = System.getProperty("java.class.path");
   
   if(systemclasspath!=null)
   {
    StringTokenizer tok = new StringTokenizer(systemclasspath, File.pathSeparator);
    while (tok.hasMoreTokens())
    {
     _classpath.addComponent(tok.nextToken());
    }
   }
   // The work directory is added last, so compiled template classes under it resolve by package
   // names that match their folders.
   _classpath.addComponent(workdir);

   // Sets the process-wide class path to the combined list before compiling and loading. The
   // change stays in effect after this call returns.
   System.setProperty("java.class.path", _classpath.toString());
   
   // The saved loader is put back on every return path after this point.
   ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
   ClassLoader cl = this._classpath.getClassLoader();

   Thread.currentThread().setContextClassLoader(cl);

   template templateObject; //当前执行对象
   // The lock is the class object, so compiling, loading and caching are serialized across all
   // instances. The template's service call runs outside the lock.
   synchronized (TemplateSystem.class)
   {
    Class cls;
    //缓存中没有
    if (Cache.containsKey(scriptUri) == false)
    {
     //转换为实际模板文件
     String physicaltemplate = Config.URIMap(scriptUri);
     File objf1 = new File(physicaltemplate);
     // A missing template file returns a placeholder message and nothing is cached, so the file is
     // checked again on the next call.
     if (objf1.exists() == false)
     {
      this.CurrentDocument = new Document();
      this.Response.Output("\r\nTemplate File not set yet,this is the templary output.");
      Thread.currentThread().setContextClassLoader(oldCl);
      return this.Response.OutputBuffer();
     }

     String classfile = objf1.getName();
     // The class name is the file name with dots replaced. For example, "index.html" becomes
     // "index_html", written as index_html.java with index_html.class beside it.
     String classname = classfile.replaceAll("\\.", "_");
     String outputdir = workdir + "/" + packagedir;
     String outputfile = outputdir + "/" + classname + ".java";
     String outputclass = outputfile.replaceAll("\\.java", ".class");

     boolean needrecompile = false;
     
     // A class file that exists and is not older than the template is reused without recompiling,
     // even across restarts.
     File classFile = new File(outputclass);
     if(!classFile.exists()){
    	 needrecompile=true; 
     }else{
    	 if(classFile.lastModified()<objf1.lastModified()){
    		 needrecompile=true;
    	 }
     }
     
     if (needrecompile)
     {
      URL templateURL = new URL("file:" + physicaltemplate);
      StackedReader sr = new StackedReader(new InputStreamReader(templateURL.openStream(), Config.Charset),physicaltemplate,templateURL);
      TemplateParser parser = new TemplateParser();
      TemplateNode body;

      try
      {
       body = parser.parse(sr);
      }
      catch (ParseException e)
      {
       this.CurrentDocument = new Document();
       this.Response.Output(e.toString());
       this.Response.Output("\r\nPribeVio encounted some error when parse the template,see error info above.");
       Thread.currentThread().setContextClassLoader(oldCl);
       return this.Response.OutputBuffer();
      }
      finally
      {
       // The reader is closed on both a successful parse and a parse error.
       sr.close();
      }

      // These attributes give JavaEmitter the class and package to declare. They must match
      // outputdir for loadClass to find the class later.
      body.setAttribute("class", classname);
      body.setAttribute("package", package_);

      BufferedWriter w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputfile),Config.Charset));

      JavaEmitter objem = new JavaEmitter();
      objem.emit(w, body);
      // The writer is closed before compiling so javac reads the complete source.
      w.close();
      System.out.println("开始重定向输出，编译模板。");
      // javac prints diagnostics to System.err. Redirecting that into Response.ps puts them in the
      // page output, which the messages below call "error info above".
      System.setErr(this.Response.ps);   
      String[] javacargs = {outputfile,"-encoding",Config.Charset};
      // A nonzero status means compilation failed. No -d option is passed, so javac writes the
      // class file next to the source, where outputclass points.
      int status=Main.compile(javacargs);
      if(status!=0)
      {
    	  System.setErr(sysErr);
          System.out.println("编译模板时出错，返回。");
          this.CurrentDocument = new Document();
          this.Response.Output("\r\nPribeVio encounted some error when compile the template,see error info above.");
          Thread.currentThread().setContextClassLoader(oldCl);
          return this.Response.OutputBuffer();        	  
      }
      System.setErr(sysErr);
      System.out.println("编译模板结束。");

     } // 重新编译

     try
     {
      String fullclassname;
      if(package_.equals("")){
    	  fullclassname = classname;
      }else{
    	  fullclassname = package_ + "." + classname;
      }
      // Loads through cl, whose classpath includes the work directory holding the compiled
      // template.
      cls = cl.loadClass(fullclassname);
      if (cls==null)
      {
       this.CurrentDocument = new Document();
       this.Response.Output("\r\nPribeVio encounted some error when load the class,class is null,check the system config.");
       Thread.currentThread().setContextClassLoader(oldCl);
       return this.Response.OutputBuffer();
      }
      
      // The generated class needs an accessible no-argument constructor and must be a template.
      // Otherwise the exception is caught below and its text is returned.
      templateObject = (template) cls.newInstance();
     }
     catch (Exception e)
     {
      this.CurrentDocument = new Document();
      this.Response.Output(e.toString());
      Thread.currentThread().setContextClassLoader(oldCl);
      return this.Response.OutputBuffer();
     }

     // Clears anything written during a successful compile, such as compiler warnings, so only
     // template output remains.
     this.Response.Clear();
     // Only an instance that loaded and was created successfully is cached. That single instance
     // serves every later call for this URI.
     Cache.put(scriptUri, templateObject);

    }
    else
    {
     this.Response.Clear();
     templateObject = (template) Cache.get(scriptUri);
    }// 缓存是否存在

   }// synchronized

   try
   {
    // The template gets this object, reads the Current* fields and writes to Response. An
    // exception it throws is discarded, and whatever it had already written is still returned.
    templateObject.service(this);
   }
   catch (Exception e)
   {}

   Thread.currentThread().setContextClassLoader(oldCl);

   return this.Response.OutputBuffer();

  }

 	

  /**
   * Resolves the URI to a channel id within CurrentSite, loads that channel and copies its name,
   * home page, index path and site id into a template-facing Channel. Path is set to the URI as
   * given.
   */
  public Channel GetChannel(String columnUri) throws Exception
  {
    Channel objTColumn = new Channel();
    ChannelManager objProject = new ChannelManager();
    PribeVio.channel.Channel objChannel = new PribeVio.channel.Channel();
   
    int ChannelId = objProject.GetChannelID(columnUri,this.CurrentSite);
    objChannel.Load(ChannelId);
    
    objTColumn.Init(ChannelId);
    objTColumn.Name = objChannel.Name;
    objTColumn.Path = columnUri;
    objTColumn.CoverPage=objChannel.HomePage;
    objTColumn.ListPage=objChannel.IndexPath;
    objTColumn.SiteID =objChannel.SiteID;

    return objTColumn;

  }

  /**
   * Works like GetChannel but starts from an id. Path comes from ChannelManager.GetPath instead of
   * a caller-supplied URI.
   */
  public Channel GetChannelByID(int cid) throws Exception{
    Channel objTColumn = new Channel();
    ChannelManager objProject = new ChannelManager();
    PribeVio.channel.Channel objChannel = new PribeVio.channel.Channel();
    objChannel.Load(cid);
   
    objTColumn.Init(cid);
    objTColumn.Name = objChannel.Name;
    objTColumn.Path = objProject.GetPath(cid);
    objTColumn.CoverPage=objChannel.HomePage;
    objTColumn.ListPage=objChannel.IndexPath;
    objTColumn.SiteID =objChannel.SiteID;
   
    return objTColumn;

  
  }
  
  
  //站点栏目文档
  public Vector GetDocumentInChannel(int x,String ids,String OrderField) throws Exception
  {
    // Returns the Fields of up to x content items from the listed columns. An empty Vector is
    // returned when ids fails the digits-and-commas check.
    Vector mcolDocuments = new Vector();
    // ids 只允许逗号分隔的数字
    if (ids == null || !ids.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*"))
      return mcolDocuments;
    comDAL theDAL = new comDAL();
    String strSql="";
    String tmpSql="";
    // Each known OrderField value maps to a fixed ORDER BY clause that starts with puttop DESC, so
    // pinned items come first. Any other value falls back to newest published first.
    if(OrderField.equalsIgnoreCase("SUBMITDATE")){
        tmpSql+= " ORDER BY puttop DESC,submitdate";
    }
    else if(OrderField.equalsIgnoreCase("SUBMITDATEDESC")){
        tmpSql+= " ORDER BY puttop DESC,submitdate desc";
    }
    else if(OrderField.equalsIgnoreCase("PUBLISHDATE")){
        tmpSql+= " ORDER BY puttop DESC,publishdate";
    }
    else if(OrderField.equalsIgnoreCase("PUBLISHDATEDESC")){
        tmpSql+= " ORDER BY puttop DESC,publishdate desc";
    }
    else if(OrderField.equalsIgnoreCase("AUTHOR")){
        tmpSql+= " ORDER BY puttop DESC,author";
    }
    else if(OrderField.equalsIgnoreCase("PSN")){
        tmpSql+= " ORDER BY puttop DESC,psn,usn desc";
    }
    else if(OrderField.equalsIgnoreCase("PSNDESC")){
        tmpSql+= " ORDER BY puttop DESC,psn desc,usn desc";
    }
    else if(OrderField.equalsIgnoreCase("CLICKS")){
        tmpSql+= " ORDER BY puttop DESC,clicks,usn desc";
    }
    else if(OrderField.equalsIgnoreCase("CLICKSDESC")){
        tmpSql+= " ORDER BY puttop DESC,clicks desc,usn desc";
    }
    else{
        tmpSql+= " ORDER BY puttop DESC,publishdate DESC";
    }
    
    // ids has passed the check above and x is an int, so the query holds only digits, commas and
    // fixed text. For example, x=5 and ids "3,7" select up to five ids from columns 3 and 7 with
    // putintopx 'Y' and status 4 or 5.
    strSql="SELECT id FROM (select id from cms_content WHERE columnid in("+ids+") AND putintopx='Y' AND status IN (4,5) "+tmpSql+") k limit 0,"+x;

    ResultSet rsTable = theDAL.DoSelect(strSql);
    if (rsTable != null)
    {
     // Each id is loaded as Content and its Fields are added. A row that fails to load is skipped,
     // so the Vector can hold fewer than x entries.
     do
     {
      Content objContent = new Content();
      try
      {
       objContent.Load(rsTable.getInt("id"));
       mcolDocuments.addElement(objContent.Fields());
      }
      catch (Exception e)
      {
       // ignore the exception
      }
     }
     while (rsTable.next());
     rsTable.close();
    }

    theDAL.close();
    return mcolDocuments;
  }
  //站点栏目文档
  public Vector GetDocumentInChannel(int x,String ids) throws Exception
  {
    // Same as the overload above but always uses the default newest-published order.
    Vector mcolDocuments = new Vector();
    // ids 只允许逗号分隔的数字
    if (ids == null || !ids.matches("\\s*\\d+(\\s*,\\s*\\d+)*\\s*"))
      return mcolDocuments;
    comDAL theDAL = new comDAL();
    String strSql="";
    String tmpSql="";
    tmpSql+= " ORDER BY puttop DESC,publishdate DESC";
    // Same filter and default order as the overload above.
    strSql="SELECT id FROM (select id from cms_content WHERE columnid in("+ids+") AND putintopx='Y' AND status IN (4,5) "+tmpSql+") k limit 0,"+x;

    ResultSet rsTable = theDAL.DoSelect(strSql);
    if (rsTable != null)
    {
     do
     {
      Content objContent = new Content();
      try
      {
       objContent.Load(rsTable.getInt("id"));
       mcolDocuments.addElement(objContent.Fields());
      }
      catch (Exception e)
      {
       // ignore the exception
      }
     }
     while (rsTable.next());
     rsTable.close();
    }

    theDAL.close();
    return mcolDocuments;
  }

}
