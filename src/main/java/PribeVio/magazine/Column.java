/*
 * Keeps one magazine column as a row of cms_column and builds its published index pages. Load
 * fills the public fields from a row by id, and Save writes them back, inserting when the id is
 * absent or updating otherwise. Del removes the row together with its content, schema, attachment
 * and group ACL rows. MoveUp and MoveDown swap the position with the neighbouring column of the
 * same magazine. GenerateIndex fills the shared TemplateSystem with magazine, column and per-year
 * article links, then writes one page per issue year. The strSql and rsTable fields are reused by
 * every method, so calls on one instance must not overlap.
 */
package PribeVio.magazine;

import PribeVio.channel.Channel;
import PribeVio.channel.ChannelManager;
import PribeVio.channel.Property;
import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.tdl.Document;
import PribeVio.tdl.Link;
import PribeVio.tdl.TDLColumn;
import PribeVio.tdl.TDLIssue;
import PribeVio.tdl.TDLMagazine;
import PribeVio.tdl.comTOC;
import PribeVio.template.TemplateSystem;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.Schema;
import PribeVio.tools.Schema2;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Across this class, comDAL.DoSelect returning null is treated as "no rows", and a non-null result
 * is read at once, as if already placed on its first row; that is why row loops are do-while.
 */
public class Column{
    private String strSql;
    private ResultSet rsTable;
    /**
     * -1 means the column has not been loaded or saved yet; the ACL methods return early on a
     * negative id.
     */
    public int ID = -1;
    public String Name = "";
    public String Alias = "";
    public String Directory = "";
    public String Template = "";
    public String NameMethod = "";
    public String IndexTemplate = "";
    public String IndexPage = "";
    public String UploadDir = "";
    public Boolean IsOpen = new Boolean(true);
    /**
     * Owning magazine; it scopes OrderNum, the move methods and the sibling list in
     * ApplySchemaToBrother.
     */
    public int MagazineID = -1;
    /**
     * Position among the columns of the same magazine; Save assigns it on insert and
     * MoveUp/MoveDown swap it.
     */
    public int OrderNum = -1;
    /**
     * Template engine whose Current* members GenerateIndex and PrepareMagazineObject fill before
     * each Execute call.
     */
    public TemplateSystem objTemplate = new TemplateSystem();

    public Column() throws Exception{
    }

    //获取其Schema信息
    public Schema ChannelSchema() throws Exception{
        // Builds a fresh Schema loaded from storage for the current ID on every call, so edits to
        // one returned object are not seen by the next call.
        Schema as = new Schema();
        as.Load(ID);
        return as;
    }

    public boolean Load(int pId) throws Exception{
        comDAL theDAL = new comDAL();
        // Finds the row by primary key; a null result means no such column and leads to the
        // exception below.
        strSql = "SELECT * FROM cms_column WHERE id = " + pId;
        rsTable = theDAL.DoSelect( strSql );
        if ( rsTable == null ){
            theDAL.close();
            throw new Exception( "找不到指定的栏目！" );
        }

        ID = rsTable.getInt("id");
        // DealNull is applied to every text column so the string fields are not left holding SQL
        // NULLs.
        Name = Config.DealNull(rsTable.getString("name"));
        Alias = Config.DealNull(rsTable.getString("alias"));
        Directory = Config.DealNull(rsTable.getString("directory"));
        Template = Config.DealNull(rsTable.getString("template"));
        NameMethod = Config.DealNull(rsTable.getString("namemethod"));
        IndexPage = Config.DealNull(rsTable.getString("indexpage"));
        IndexTemplate = Config.DealNull(rsTable.getString("indextemplate"));
        UploadDir = Config.DealNull(rsTable.getString("Uploaddir"));
        IsOpen = new Boolean(rsTable.getBoolean("isopen"));

        MagazineID = rsTable.getInt("magazineid");
        OrderNum = rsTable.getInt("OrderNum");

        // Both the result set and the connection are closed before returning; the method returns
        // true or throws.
        rsTable.close();
        theDAL.close();

        return true;
    }//function Load()

    public boolean Save() throws Exception{
        comDAL theDAL = new comDAL();

        // Tests whether the current ID already exists, choosing between INSERT and UPDATE below.
        strSql = "SELECT id FROM cms_column WHERE id= " + ID;
        rsTable = theDAL.DoSelect( strSql );
        // An empty alias falls back to the name, for both the insert and the update path.
        if(Alias.equals("")) Alias=Name;
        if ( rsTable == null ){
            comIDManager objIDManager = new comIDManager();
            // A new id is drawn from the id manager under the key "cms_channel", replacing
            // whatever ID held before.
            ID = objIDManager.NewID( "cms_channel" );

            // The new column goes after the last one of its magazine, e.g. a maximum of 3 gives
            // OrderNum 4. If the maximum comes back as SQL NULL, getInt yields 0, so the first
            // column still gets 1.
            strSql = "SELECT Max(OrderNum) AS maxOrdernum FROM cms_column WHERE MagazineID=" + MagazineID;
            rsTable = theDAL.DoSelect( strSql );
            if(rsTable == null)//才是空
                 OrderNum = 1;
            else
            {
                OrderNum = rsTable.getInt("maxOrdernum")+1;
                rsTable.close();
            }

            strSql = "INSERT INTO cms_column (id,name,alias,directory,template,namemethod,indextemplate,indexpage,uploaddir,isopen,magazineid,ordernum) VALUES ("
                     + ID + "," + Config.GetFieldString(Name) + "," + Config.GetFieldString(Alias) + "," +
                     Config.GetFieldString(Directory) + "," + Config.GetFieldString(Template) + "," +
                     Config.GetFieldString(NameMethod) + "," + Config.GetFieldString(IndexTemplate) + "," +
                     Config.GetFieldString(IndexPage) + "," + Config.GetFieldString(UploadDir) + "," +
                     Config.GetFieldString(IsOpen) + "," + MagazineID + "," + OrderNum + ")";
        } //if( rsTable == null )
        else{
            // The update path writes the OrderNum currently held in the field, so it must have
            // been loaded first or the stored position is overwritten.
            strSql =
                "UPDATE cms_column SET name=" + Config.GetFieldString(Name) + ",alias=" + Config.GetFieldString(Alias) +
                ",directory=" + Config.GetFieldString(Directory) + ",template=" + Config.GetFieldString(Template) +
                ",namemethod=" + Config.GetFieldString(NameMethod) + ",indextemplate=" +
                Config.GetFieldString(IndexTemplate) + ",indexpage=" + Config.GetFieldString(IndexPage) +
                ",uploaddir=" + Config.GetFieldString(UploadDir) + ",isopen=" + Config.GetFieldString(IsOpen) +
                ",magazineid=" + MagazineID + ",OrderNum=" +
                OrderNum + " WHERE id=" + ID;
            rsTable.close();
        }
        theDAL.execCommand( strSql );
        theDAL.close();

        return true;
    }

    public boolean Del(int pId) throws Exception{
        // Load throws when the id is missing, so the row is confirmed before any delete runs, and
        // the fields end up holding the deleted column's values.
        if ( Load(pId) ){
            comDAL theDAL = new comDAL();
            strSql = "DELETE FROM cms_column  WHERE id=" + pId;
            theDAL.execCommand( strSql );
            // Pages, properties and search metadata are found through cms_content by column, so
            // these deletes must run before cms_content is cleared; after it, the subqueries would
            // match nothing.
            strSql =
                "DELETE FROM cms_pages WHERE contentid IN (SELECT id FROM cms_content WHERE columnid=" +
                pId + ")";
            theDAL.execCommand( strSql );
            strSql =
                "DELETE FROM contentProperty WHERE contentid IN (SELECT ID from cms_content WHERE columnid=" +
                pId + ")";
            theDAL.execCommand( strSql );
            strSql =
                "DELETE FROM SearchMetadata WHERE contentid IN (SELECT ID from cms_content WHERE columnid=" +
                pId + ")";
            theDAL.execCommand( strSql );
            strSql = "DELETE FROM cms_content WHERE columnid=" + pId;
            theDAL.execCommand( strSql );
            strSql = "DELETE FROM ChannelSchema WHERE Channelid=" + pId;
            theDAL.execCommand( strSql );
            strSql = "DELETE FROM cms_attach WHERE columnid=" + pId;
            theDAL.execCommand( strSql );
            // Group ACL rows are tied to this column through object type 5 and the column id.
            strSql = "DELETE FROM groupacl WHERE objecttype=5 and object=" + pId;
            theDAL.execCommand( strSql );
            theDAL.close();
            return true;
        } //if ( Load(pId) )
        else{
            throw new Exception( "找不到指定的期刊" );
        }
    } //del

    /**
     * Returns every column of every magazine, ordered by id, by running a separate Load query for
     * each id found; an empty table gives an empty Vector.
     */
    public Vector ListAll() throws Exception{
        comDAL theDAL = new comDAL();
        strSql = "SELECT id FROM cms_column order by id";
        rsTable = theDAL.DoSelect( strSql );

        Vector retV = new Vector();
        if ( rsTable != null ){
            do{
                Column objCol = new Column();
                objCol.Load(rsTable.getInt("id"));
                retV.addElement(objCol);
            }
            while( rsTable.next() );
            rsTable.close();
        }
        theDAL.close();
        return retV;
    } //function

    /**
     * Counts all content rows of the column id passed in, not of this instance's ID.
     */
    public int ContentCount(int clid) throws Exception{
        comDAL theDAL = new comDAL();
        strSql = "SELECT count(id) as contentcount FROM cms_content WHERE columnid=" + clid;
        rsTable = theDAL.DoSelect( strSql );
        int ret = rsTable.getInt( "contentcount" );
        rsTable.close();
        theDAL.close();
        return ret;
    } //function

    /**
     * Counts this column's content whose Status is below 3, e.g. statuses 0, 1 and 2.
     */
    public int NewContentCount() throws Exception{
        comDAL theDAL = new comDAL();
        strSql =
                "SELECT count(id) as contentcount FROM cms_content WHERE columnid=" + ID + " AND Status<3";
        rsTable = theDAL.DoSelect( strSql );
        int ret = rsTable.getInt( "contentcount" );
        rsTable.close();
        theDAL.close();
        return ret;
    } //function

    /**
     * Grants the user access to this column, then tries to grant the same on the parent channel;
     * any failure finding or updating the parent is caught and ignored, so only the first grant is
     * required to succeed.
     */
    public void AddACLEntry(String UserID) throws Exception{
        ACL objACL = new ACL();
        if ( ID < 0 ) return;
        objACL.AddEntry( ID, UserID );

        ChannelManager objCM = new ChannelManager();
        Channel objParent;
        try{
            objParent = objCM.parentChannel( ID );
            objParent.AddACLEntry( UserID );
        } //try{
        catch( Exception e ){
        }
    } //function

    /**
     * Removes only this column's own entry; unlike AddACLEntry it does not touch the parent
     * channel.
     */
    public void DeleteACLEntry(String UserID) throws Exception{
        ACL objACL = new ACL();
        if ( ID < 0 ) return;
        objACL.DeleteEntry( ID, UserID );
    } //function

    /**
     * Drops every cms_acl entry whose resource is this column's id, whatever the user.
     */
    public void ClearACLEntry() throws Exception{
        comDAL theDAL = new comDAL();
        strSql = "DELETE FROM cms_acl WHERE cresource=" + ID;
        theDAL.execCommand( strSql );
        theDAL.close();
    } //function

    public void MoveUp() throws Exception{
        comDAL theDAL = new comDAL();
        // Ordering by OrderNum descending puts the nearest smaller position first, e.g. with
        // positions 1, 3 and 5 and this column at 5, the row with 3 is read.
        strSql =
                "SELECT id,OrderNum FROM cms_column WHERE OrderNum<" + OrderNum + " AND Magazineid=" + MagazineID +
                " ORDER BY OrderNum DESC";
        rsTable = theDAL.DoSelect( strSql );

        // No row means the column is already first, and nothing changes.
        if ( rsTable != null ){
            //与相邻栏目交换位置
            strSql =
                "UPDATE cms_column SET OrderNum=" + OrderNum + " WHERE id=" + rsTable.getInt("id");
            theDAL.execCommand(strSql);
            OrderNum = rsTable.getInt("OrderNum");
            strSql = "UPDATE cms_column SET OrderNum=" +OrderNum + " WHERE id=" + ID;
            theDAL.execCommand(strSql);
            rsTable.close();
        }
        theDAL.close();
    } //function

    public void MoveDown() throws Exception{
        comDAL theDAL = new comDAL();
        // Mirror of MoveUp: ascending order puts the nearest larger position first, and when there
        // is none the column is already last.
        strSql =
                "SELECT id,OrderNum FROM cms_column WHERE OrderNum>" + OrderNum + " AND Magazineid=" + MagazineID +
                " ORDER BY OrderNum";
        rsTable = theDAL.DoSelect( strSql );

        if ( rsTable != null ){
            //与相邻栏目交换位置
            strSql =
                "UPDATE cms_column SET OrderNum=" + OrderNum + " WHERE id=" + rsTable.getInt("id");
            theDAL.execCommand(strSql);
            OrderNum = rsTable.getInt("OrderNum");
            strSql = "UPDATE cms_column SET OrderNum=" + OrderNum + " WHERE id=" + ID;
            theDAL.execCommand(strSql);
            rsTable.close();
        }
        theDAL.close();
    } //function movedown

    /**
     * Returns an HTML log of the files created or overwritten, or a single message when the
     * template, index page or directory is not set.
     */
    public String GenerateIndex() throws Exception{
        SiteFolder objVFS = new SiteFolder();
        comDAL theDAL = new comDAL();
        Magazine objMagazine = new Magazine();
        objMagazine.Load(MagazineID);
        StringBuffer retValue = new StringBuffer();
        retValue.append("Magazine:");
        retValue.append(objMagazine.Name);
        retValue.append("，ColumnName:");
        retValue.append(Name);
        retValue.append("<br>");

        // These checks run after the log header is built, so an early return gives only the
        // message, without the header.
        if ( IndexTemplate.equals("") ) return "尚未设置栏目页模板！";
        if ( IndexPage.equals("") ) return "尚未设置栏目页文件！";
        if ( Directory.equals("") ) return "尚未设置存放路径！";
        // Relative page path later prefixed with "/site" plus the site id, e.g. Directory "/news/"
        // and IndexPage "index.html" give "/news/index.html".
        String uri = Directory + IndexPage;

        objTemplate.CurrentDocument = new Document();
        //取出本栏目的值
        //CurrentColumn:栏目名称,栏目URL,Title
        objTemplate.CurrentDocument.Add( "title", Name );
        objTemplate.CurrentColumn2.Init( ID );
        objTemplate.CurrentColumn2.Name = Name;
        objTemplate.CurrentColumn2.Alias = Alias;
        // Links handed to the template carry the "/site" + SiteID prefix, matching the physical
        // page paths written below.
        objTemplate.CurrentColumn2.IndexPage = "/site" + objMagazine.SiteID + IndexPage;
        objTemplate.CurrentColumn2.TOC = new comTOC();
        objTemplate.CurrentColumn2.TOC.Pages = 1;

        objTemplate.CurrentSite = objMagazine.SiteID;
        //准备期刊
        PrepareMagazineObject(objTemplate.CurrentMagazine, objMagazine);
        //取出本期刊所有不同年份
        strSql =
                "SELECT DISTINCT IssueYear From Issue Where (MagazineID = " + MagazineID + " AND Status=2) ORDER BY IssueYear DESC";
        ResultSet rsYear = theDAL.DoSelect( strSql );
        int YearCount = 0;
        String cyear = "";
        if ( rsYear != null ){
            cyear = rsYear.getString( "IssueYear" );
            cyear = cyear.replaceAll( "[\\u4e00-\\u9fa5]", "" );
        }
        String iyears = "";
        if ( rsYear != null ){
            //栏目页数与所有年份有关 准备栏目页
            do{
                Link objLink = new Link();
                objLink.Title = rsYear.getString( "IssueYear" ) + "年";
                // The newest year is written to the plain uri, the others to uri_<year>.
                objLink.Url = "/site" + objMagazine.SiteID + (YearCount == 0 ? uri : MakeFileName(uri, rsYear.getString( "IssueYear" )));
                objTemplate.CurrentColumn.TOC.AllPages.addElement( objLink );
                YearCount++;
                if ( !iyears.equals( "" ) ){ //已有年份时加分隔符
                    iyears += ",";
                }
                iyears += rsYear.getString( "IssueYear" );
            } while ( rsYear.next() );
            rsYear.close();
        } //if rsyear
        // Number of generated pages equals the number of published years; zero years means the
        // loop below writes no file.
        objTemplate.CurrentColumn.TOC.Pages = YearCount;
        //生成栏目页
        //栏目的年份生成目录

        String pageFileName = "";
        //栏目==年
        StringTokenizer ids = new StringTokenizer( iyears, "," );
        int isFirstYear = 0;
        String issueList = "";

        while ( ids.hasMoreTokens() ){
            String iyear = ids.nextToken();

            // This issue lookup by year has no status filter, unlike the year query above.
            strSql =
                    "SELECT id FROM Issue WHERE MagazineID=" + MagazineID + " AND IssueYear=" +
                    Config.GetFieldString( iyear );
            ResultSet rsIssue = theDAL.DoSelect( strSql );
            // The list starts with -1 so the IN clause below is never empty, even for a year with
            // no issues.
            issueList = "-1";
            if ( rsIssue != null ){
                //获取本年的所有期
                do{
                    issueList += "," + rsIssue.getString( "id" );
                }
                while ( rsIssue.next() );
                rsIssue.close();
            }

            //如果是第一页
            if ( isFirstYear == 0 ){
                pageFileName = uri;
                isFirstYear = 1;
            }
            else{
                pageFileName = MakeFileName(uri, iyear);
            }

            //读出栏目中所有的条目
            strSql =
                    "SELECT id,url, title,author, submitdate,publishdate FROM  cms_content WHERE (cms_content.issueid IN ( " +
                    issueList + ")" + ")" +
                    " AND (cms_content.status IN (4,5)) and columnid=" + ID +
                    " ORDER BY cms_content.usn DESC"; //获取期的文章

            rsTable = theDAL.DoSelect( strSql );
            // The link list is cleared for each year, so each page holds only its own year's
            // articles.
            objTemplate.CurrentColumn2.TOC.AllLinks.clear();

            if ( rsTable != null ){
                do{
                    Link objLink = new Link();
                    objLink.Contentid = rsTable.getInt( "id" );
                    objLink.Url = Config.DealNull(rsTable.getString( "url" ));
                    objLink.Title = Config.DealNull(rsTable.getString( "title" ));
                    objLink.Author = Config.DealNull(rsTable.getString( "author" ));
                    // Both dates must be text in the "yyyy-MM-dd HH:mm:ss" form, or parse throws
                    // and the rest of the generation stops.
                    objLink.SubmitDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).parse(
                            rsTable.getString( "submitdate" ) );
                    objLink.PublishDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).parse(
                            rsTable.getString( "publishdate" ) );
                    objTemplate.CurrentColumn2.TOC.AllLinks.addElement( objLink );
                } while ( rsTable.next() );
                rsTable.close();
            } //if rstable

            //生成
            pageFileName = "/site" + objMagazine.SiteID + pageFileName;
            String thisTemplate = "/site" + objMagazine.SiteID + IndexTemplate;
            // The template runs once per year, against the state filled above.
            String Result = objTemplate.Execute( thisTemplate );
            // The folder is created before the file, and backslashes from the returned path are
            // turned into forward slashes.
            objVFS.MakeFolderSure(objVFS.GetFilePath(pageFileName).replaceAll("\\\\", "/"));
            File objFile;
            // A new file is created when missing and otherwise overwritten, and the log records
            // which of the two happened.
            if ( objVFS.FileExists( pageFileName ) == false ){
                objFile = objVFS.CreateFile( objVFS.GetFilePath( pageFileName ).replaceAll("\\\\", "/"),
                                            objVFS.GetFileName( pageFileName ) );
                retValue.append("CreateFile:");
                retValue.append(pageFileName);
                retValue.append("<br>");
            } //if ( objVFS.FileExists( pageFileName ) == false )
            else{
                objFile = objVFS.GetFile( pageFileName );
                retValue.append("OverWrite:");
                retValue.append(pageFileName);
                retValue.append("<br>");
            }
            objFile.SetContent( Result );
            // The file is saved under whatever lock owner it already records.
            objFile.Save(objFile.Locked_By);
        } //while hasmoreTokens
        theDAL.close();
        return retValue.toString();
    } //function

    // 在期刊页面准备好资源
    private void PrepareMagazineObject(TDLMagazine objTMagazine, Magazine objMagazine) throws Exception{
        // 当前期刊
        // 首先复制objmagazine的属性
        objTMagazine.Init( objMagazine.ID );
        objTMagazine.Name = objMagazine.Name;
        objTMagazine.Alias = objMagazine.Alias;
        objTMagazine.CoverPage = "/site" + objMagazine.SiteID + objMagazine.CoverPage;
        objTMagazine.IndexPage = "/site" + objMagazine.SiteID + objMagazine.IndexPage;
        objTMagazine.ExtProperty = objMagazine.ExtProperty;
        objTMagazine.CoverPicture = "/site" + objMagazine.SiteID + objMagazine.CoverPicture;
        objTMagazine.CurrentYear = objMagazine.CurrentYear;
        objTMagazine.CurrentIssue = objMagazine.CurrentIssue;

        // 期刊下面的期
        Vector colIssue = objMagazine.Issues();
        TDLIssue tIssue;
        objTMagazine.Issues = new Vector();
        for ( int i = 0; i < colIssue.size(); i++ ){
            Issue aIssue = (Issue) (colIssue.get( i ));
            //只拷贝已经发布的期
            if(aIssue.Status >=2)
            {
                tIssue = new TDLIssue();
                tIssue.IssueYear = aIssue.IssueYear;
                tIssue.IssueNumber = aIssue.IssueNumber;
                tIssue.CoverPicture = "/site" + objMagazine.SiteID + aIssue.CoverPicture;
                // An issue page is named after the issue id with the magazine index page's
                // extension, e.g. SiteID 3, Directory "/mag/", issue 12 and "index.html" give
                // "/site3/mag/issue12.html".
                tIssue.IndexPage =
                    "/site" + objMagazine.SiteID + objMagazine.Directory + "issue" + aIssue.ID + "." +
                    GetFileType(objMagazine.IndexPage);
                tIssue.ExtProperty = aIssue.ExtProperty;
                objTMagazine.Issues.addElement( tIssue );
            }
        }

        // 期刊下面的栏目
        Vector colColumn = objMagazine.Columns();
        TDLColumn tColumn;
        objTMagazine.Columns = new Vector();
        comDAL theDAL = new comDAL();
        for ( int i = 0; i < colColumn.size(); i++ ){
            Column aColumn = (Column) (colColumn.get( i ));
            tColumn = new TDLColumn();
            tColumn.Init( aColumn.ID );
            tColumn.Name = aColumn.Name;
            tColumn.Alias = aColumn.Alias;
            tColumn.IndexPage = "/site" + objMagazine.SiteID + aColumn.IndexPage;
            // Every column is tied to the magazine's current issue, whatever year page is being
            // generated.
            tColumn.IssueID = objMagazine.CurrentIssueId;
            // 栏目的内容 由本期取出
            strSql = "SELECT id,url, title,author, submitdate";
            strSql = strSql + " FROM ";
            strSql = strSql + " cms_content WHERE ";
            strSql = strSql + " (cms_content.issueid =" + objMagazine.CurrentIssueId + ")";
            // This per-column list takes content of the magazine's current issue with status 3 or
            // higher.
            strSql = strSql + " AND (cms_content.status>=3)";
            strSql = strSql + " AND (cms_content.columnid=" + aColumn.ID + ")";
            strSql = strSql + " ORDER BY USN DESC";

            rsTable = theDAL.DoSelect( strSql );
            if ( rsTable != null ){
                //以下为文章
                do{
                    Link objLink = new Link();
                    // Rows with a null url are skipped, so a listed article always has a link;
                    // only SubmitDate is parsed here, not PublishDate.
                    if ( rsTable.getString( "url" ) != null ){ //如果文章非空
                        objLink.Contentid = rsTable.getInt( "id" );
                        objLink.Url = rsTable.getString( "url" );
                        objLink.Title = rsTable.getString( "title" );
                        objLink.Author = rsTable.getString( "author" );
                        objLink.SubmitDate =
                                new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).
                                parse( rsTable.getString( "submitDate" ) );

                        tColumn.TOC.AllLinks.addElement( objLink );
                    }
                } while ( rsTable.next() ); //Do
                rsTable.close();
            } //if rsTable!=null
            objTMagazine.Columns.addElement( tColumn );
        }
        theDAL.close();
    }

    //在文件名后缀前加上编号
    public String MakeFileName(String oldfn, String num) throws Exception{
        if(num.equals("1")) return oldfn;
        String ext = GetFileType(oldfn);
        String Name;
        if(ext.equals("")) Name=oldfn;
        else if(ext.equals("UNKNOWN")) Name=oldfn;
        else
       {
           //去掉后缀名。
           Name=oldfn.substring(0, oldfn.length()-ext.length()-1);
       }
       //产生新文件名
       return Name+"_"+num+"."+ext;

    }

    //Get FileType
    public String GetFileType(String FileName) throws Exception{

          // Takes the text after the last dot anywhere in the string; a dot at position 0 or no
          // dot at all gives "".
          int pos= FileName.lastIndexOf(".");
          if(pos>0) return FileName.substring(pos+1);
          else return "";
      }

    //Apply this column's schema to other columns in the same magazine
    public void ApplySchemaToBrother() throws Exception{
      // For every other column of the same magazine, adds this column's schema fields except five
      // fixed names, copies the ten extension settings and saves both; this column itself is
      // skipped.
      Magazine objMag = new Magazine();
      Column aColumn = new Column();
      Schema2 ExtSchema = new Schema2();

      objMag.Load(MagazineID);
      Vector vColumn = objMag.Columns();
      for (int i=0;i<vColumn.size();i++)
        {
        aColumn = (Column)(vColumn.get(i));
        if (aColumn.ID != ID)
            {
              Schema cs = aColumn.ChannelSchema();
              // This column's schema is reloaded from storage for each sibling, so every sibling
              // gets the currently stored fields.
              Vector vFields = ChannelSchema().GetFields();
              for (int j=0;j<vFields.size();j++)
                {
                    Property aField = (Property)(vFields.get(j));
                    // TITLE, ISIMAGENEWS, PUTINTOPX, PUBLISHDATE and KEYWORD are never copied;
                    // every other field goes through AddProperty on the sibling's schema.
                    if (aField.PropertyName.equals("TITLE") == false && aField.PropertyName.equals("ISIMAGENEWS") == false && aField.PropertyName.equals("PUTINTOPX") == false
                          && aField.PropertyName.equals("PUBLISHDATE") == false && aField.PropertyName.equals("KEYWORD") == false)
                   cs.AddProperty(aField.PropertyName,aField.Alias,aField.PropertyType,aField.InputType,aField.Options);
                }
              //extschema
              ExtSchema = aColumn.ChannelSchema().ExtSchema;
              // Each ChannelSchema() call here loads a new Schema for this column, and only its
              // Ext value is read.
              ExtSchema.Ext1 = ChannelSchema().ExtSchema.Ext1;
              ExtSchema.Ext2 = ChannelSchema().ExtSchema.Ext2;
              ExtSchema.Ext3 = ChannelSchema().ExtSchema.Ext3;
              ExtSchema.Ext4 = ChannelSchema().ExtSchema.Ext4;
              ExtSchema.Ext5 = ChannelSchema().ExtSchema.Ext5;
              ExtSchema.Ext6 = ChannelSchema().ExtSchema.Ext6;
              ExtSchema.Ext7 = ChannelSchema().ExtSchema.Ext7;
              ExtSchema.Ext8 = ChannelSchema().ExtSchema.Ext8;
              ExtSchema.Ext9 = ChannelSchema().ExtSchema.Ext9;
              ExtSchema.Ext10 = ChannelSchema().ExtSchema.Ext10;

              // The extension schema is saved first, then the added properties are written through
              // cs.Update.
              ExtSchema.Save();
              cs.Update();
            }//if( aColumn.ID != ID )
        }



    }

}//public class Column
