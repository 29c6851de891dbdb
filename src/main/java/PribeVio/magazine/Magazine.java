/*
 * Maps one row of the Magazine table onto public fields and publishes the magazine's cover and
 * attachment pages. Load fills the fields from a row, Save writes them back as an insert or an
 * update, and Del removes the magazine after deleting its columns and issues. Columns, Issues and
 * MyColumns each select ids and then load a full Column or Issue for every row. Generate fills the
 * shared objTemplate with a TDLMagazine built by PrepareMagazineObject, renders the templates and
 * writes the output into the site's folder tree, so the fields must be loaded or set before it
 * runs.
 */
package PribeVio.magazine;

import PribeVio.channel.Attach;
import PribeVio.channel.AttachItem;
import PribeVio.channel.Channel;
import PribeVio.channel.ChannelManager;
import PribeVio.db.comDAL;
import PribeVio.explorer.File;
import PribeVio.explorer.SiteFolder;
import PribeVio.tdl.Document;
import PribeVio.tdl.TDLColumn;
import PribeVio.tdl.TDLIssue;
import PribeVio.tdl.TDLMagazine;
import PribeVio.template.TemplateSystem;
import PribeVio.tools.ACL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;
import PribeVio.user.GroupACL;

import java.sql.ResultSet;
import java.util.Vector;

public class Magazine {
    /**
     * Every query method reassigns strSql and rsTable, so they only ever hold the state of the
     * most recent query.
     */
    private String strSql;
    private ResultSet rsTable;
    /**
     * -1 marks a magazine that has not been saved: Save then finds no row and inserts one, and the
     * ACL add and delete methods return early while ID is negative.
     */
    public int ID=-1; //期刊ID
    public String Name=""; //期刊名称
    public String Alias=""; //别名
    public String Directory=""; //生成目录
    public String CoverPage=""; //封面页
    public String CoverTemplate=""; //封面模板
    public String IndexPage=""; //期刊首页
    public String IndexTemplate=""; //期刊首页模板
    public String CoverPicture=""; //期刊封面
    public String ExtProperty=""; //扩展属性
    public Boolean IsOpen = new Boolean(true); //是否处于开放状态
    public String CurrentYear=""; //进行中的年份
    public String CurrentIssue=""; //进行中的期数
    public int SiteID=-1; //站点ID
    public int CurrentIssueId=-1; //当前期ID
    /**
     * Rendering context shared between Generate and PrepareMagazineObject; Generate sets its site,
     * document and magazine before executing any template.
     */
    public TemplateSystem objTemplate=new TemplateSystem();

    public Magazine() throws Exception {
    }

    //初始化
    public boolean Load(int pId) throws Exception {
        comDAL theDAL=new comDAL();
        strSql="SELECT * FROM Magazine WHERE id = "+pId;
        // A null result means no row matched; otherwise the row is read at once without calling
        // next, so the set arrives already on its first row.
        rsTable=theDAL.DoSelect(strSql);
        if(rsTable==null){
            theDAL.close();
            // Load never returns false: a missing id raises this exception instead.
            throw new Exception("找不到指定的期刊！");
        }
        ID=rsTable.getInt("id");
        Name=Config.DealNull(rsTable.getString("name"));
        Alias=Config.DealNull(rsTable.getString("alias"));
        Directory=Config.DealNull(rsTable.getString("directory"));
        CoverPage=Config.DealNull(rsTable.getString("coverpage"));
        CoverTemplate=Config.DealNull(rsTable.getString("covertemplate"));
        IndexPage=Config.DealNull(rsTable.getString("indexpage"));
        IndexTemplate=Config.DealNull(rsTable.getString("indextemplate"));
        CoverPicture=Config.DealNull(rsTable.getString("coverpicture"));
        IsOpen=new Boolean(rsTable.getBoolean("isopen"));
        CurrentYear=Config.DealNull(rsTable.getString("currentyear"));
        CurrentIssue=Config.DealNull(rsTable.getString("currentissue"));
        // Every field is overwritten here, including ID, so this object fully takes on the loaded
        // row.
        CurrentIssueId=rsTable.getInt("currentissueid");
        ExtProperty=Config.DealNull(rsTable.getString("extproperty"));
        SiteID=rsTable.getInt("SiteID");
        rsTable.close();
        theDAL.close();
        return true;
    }

    //保存
    public boolean Save() throws Exception {
        comDAL theDAL = new comDAL();
        //首先判断是否已经存在
        strSql = "SELECT id FROM Magazine WHERE id= " + ID;
        // This lookup only decides between INSERT and UPDATE; a null result means no row has this
        // ID.
        rsTable = theDAL.DoSelect(strSql);
        // An empty alias is replaced by the name on this object itself before it is written, so
        // the field stays changed after Save.
        if (Alias.equals("")) Alias = Name;
        //开始保存
        if (rsTable == null) {
            //需要添加一条记录
            comIDManager objIDManager = new comIDManager();
            // Any ID the object held is discarded here: a row that was not found always gets a
            // fresh id from the comIDManager counter.
            ID = objIDManager.NewID("cms_channel");
            strSql = "INSERT INTO Magazine (id,name,alias,directory,coverpage,covertemplate,indexpage,indextemplate,coverpicture,isopen,currentyear,currentissue,currentissueid,extproperty,siteid) VALUES (" + ID + "," + Config.GetFieldString(Name) + "," + Config.GetFieldString(Alias) + "," + Config.GetFieldString(Directory) + "," + Config.GetFieldString(CoverPage) + "," + Config.GetFieldString(CoverTemplate) + "," + Config.GetFieldString(IndexPage) + "," + Config.GetFieldString(IndexTemplate) + "," + Config.GetFieldString(CoverPicture) + "," + Config.GetFieldString(IsOpen) + "," + Config.GetFieldString(CurrentYear) + "," + Config.GetFieldString(CurrentIssue) + "," + CurrentIssueId + "," + Config.GetFieldString(ExtProperty) + "," + SiteID + ")";
        } else {
            //更新原先的记录
            strSql = "UPDATE Magazine SET name=" + Config.GetFieldString(Name) + ",alias=" + Config.GetFieldString(Alias) + ",directory=" + Config.GetFieldString(Directory) + ",CoverPage=" + Config.GetFieldString(CoverPage) + ",CoverTemplate=" + Config.GetFieldString(CoverTemplate) + ",IndexPage=" + Config.GetFieldString(IndexPage) + ",indextemplate=" + Config.GetFieldString(IndexTemplate) + ",CoverPicture=" + Config.GetFieldString(CoverPicture) + ",isopen=" + Config.GetFieldString(IsOpen) + ",CurrentYear=" + Config.GetFieldString(CurrentYear) + ",CurrentIssue=" + Config.GetFieldString(CurrentIssue) + ",CurrentIssueid=" + CurrentIssueId + ",SiteID=" + SiteID + ",extproperty=" + Config.GetFieldString(ExtProperty) + " WHERE id=" + ID;
            // Only the update branch has an open result set to close, because the insert branch is
            // reached when rsTable is null.
            rsTable.close();
        }
        theDAL.execCommand(strSql);
        theDAL.close();
        return true;
    }

    //删除
    public boolean Del(int pId) throws Exception {
        // Load replaces this object's fields with row pId, so the Columns and Issues calls below
        // list that magazine's children and not the previous state.
        if(Load(pId)){
            //首先删除所有的栏目、期
            Vector cs=Columns();
            for(int i=0;i<cs.size();i++){
                Column subColumn=(Column)cs.get(i);
                subColumn.Del(subColumn.ID);
            }
            Vector is=Issues();
            for(int i=0;i<is.size();i++){
                Issue aIssue=(Issue)is.get(i);
                aIssue.Del(aIssue.ID);
            }
            //删除期刊自己
            comDAL theDAL=new comDAL();
            strSql="DELETE FROM Magazine  WHERE id="+pId;
            theDAL.execCommand(strSql);
            //删除期刊的扩展属性
            strSql="Delete from MagazineProperty where magazineid="+pId;
            theDAL.execCommand(strSql);
            //删除栏目的所有附件
            strSql="DELETE FROM cms_attach WHERE columnid="+pId;
            theDAL.execCommand(strSql);
            //删除期刊的ACL
            strSql="DELETE FROM groupacl WHERE objecttype=5 and object="+pId;
            theDAL.execCommand(strSql);

            theDAL.close();
            return true;
        }else{
            throw new Exception("找不到指定的期刊");
        }
    }

    //列出所有的期刊
    public Vector ListAll() throws Exception {
        // ListAll does not depend on this instance's ID; each row is reloaded through its own
        // Load, which costs one extra query per magazine.
        comDAL theDAL = new comDAL();
        strSql = "SELECT * FROM Magazine order by id";
        rsTable = theDAL.DoSelect(strSql);
        Vector vMag = new Vector();
        if (rsTable != null) {
            // A do-while is used because the first row is already current; calling next first
            // would skip it.
            do{
                Magazine objMag = new Magazine();
                objMag.Load(rsTable.getInt("id"));
                vMag.addElement(objMag);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vMag;
    }

    //列出所有栏目
    public Vector Columns() throws Exception {
        comDAL theDAL = new comDAL();
        // Columns come back in OrderNum order, and that order is kept in the TDL column list that
        // templates see.
        strSql = "SELECT id FROM cms_column WHERE MagazineID=" + ID+" order by OrderNum";
        rsTable = theDAL.DoSelect(strSql);
        Vector retV = new Vector();
        if (rsTable != null) {
            do{
                Column objCol = new Column();
                objCol.Load(rsTable.getInt("id"));
                retV.addElement(objCol);
            }while(rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }

    //列出我的栏目
    public Vector MyColumns(int UserID) throws Exception {
        Vector retV = new Vector();
        comDAL theDAL=new comDAL();
        // For each column of this magazine, the subquery sums the reader, editor, reporter and
        // publish flags over every group the user belongs to. For example, one group with reader 1
        // and another with all 0 gives 1, so the column is kept. A column with no matching ACL
        // rows gives a NULL sum and fails opacl>0. Results are ordered by id, not OrderNum.
        strSql="select * from (SELECT cms_column.*,(SELECT SUM(reader+editor+reporter+publish) FROM GroupACL WHERE (groupid IN (SELECT groupid FROM user_groups WHERE userid = "+UserID+")) AND (objecttype = 5) AND (object = cms_column.id)) as opacl FROM cms_column  WHERE (MagazineID="+ID+")) tab1 where tab1.opacl>0 ORDER BY id";
        rsTable=theDAL.DoSelect(strSql);
        if(rsTable!=null){
            do{
                Column ast=new Column();
                ast.Load(rsTable.getInt("id"));
                retV.addElement(ast);
            }while(rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }

    //列出所有期
    public Vector Issues() throws Exception {
        comDAL theDAL = new comDAL();
        // Newest first: year descending, then creation date, then id as the final tie-breaker.
        strSql = "SELECT id FROM Issue WHERE MagazineID=" + ID+" order by IssueYear DESC,CreateDate DESC,id DESC";
        rsTable = theDAL.DoSelect(strSql);
        Vector retV = new Vector();
        if (rsTable != null) {
            do{
                Issue objCol = new Issue();
                objCol.Load(rsTable.getInt("id"));
                retV.addElement(objCol);
            }while (rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return retV;
    }

    //所有期刊级别的附件
    public Vector AttachPublish() throws Exception {
        Attach objAttach = new Attach();
        return objAttach.ListAll(ID);
    }

    //添加ACL
    public void AddACLEntry(String UserID) throws Exception {
        ACL objACL = new ACL();
        // The ACL object is built before this check, but no entry is written for an unsaved
        // magazine.
        if (ID < 0) return;
        objACL.AddEntry(ID,UserID);
        ChannelManager objCM = new ChannelManager();
        try{
            // Adding the entry to the parent channel is best effort: a failed lookup or add is
            // swallowed, and the magazine-level entry written above is kept.
            Channel objParent = objCM.parentChannel(ID);
            objParent.AddACLEntry(UserID);
        } catch (Exception ex) {
            //Do Nothing
        }
    }

    //删除ACL
    public void DeleteACLEntry(String UserID) throws Exception {
        ACL objACL = new ACL();
        if (ID < 0) return;
        // Unlike AddACLEntry, the removal is not passed on to the parent channel.
        objACL.DeleteEntry(ID,UserID);
    }

    //清除该栏目下面的ACL
    public void ClearACLEntry() throws Exception{
        comDAL theDAL = new comDAL();
        strSql = "DELETE FROM cms_acl WHERE cresource=" + ID;
        theDAL.execCommand(strSql);
        theDAL.close();
    }

    //将当前ACL应用到子栏目
    public void ApplyACLToChild() throws Exception {
        GroupACL objACL = new GroupACL();
        Vector colChild = Columns();
        for (int i = 0; i < colChild.size(); i++) {
            Column aColumn = (Column)colChild.get(i);
            // The same call is made for every column, with object type 5, this magazine's ID and
            // the column's ID.
            objACL.ApplyEntry(5, ID, aColumn.ID);
        }
    }

    //发布
    public String Generate()throws Exception{
        StringBuffer retValue=new StringBuffer();
        String Result; //生成结果
        String theTemplate; //模板名称
        String pageFileName; //输出文件名
        String uri; //网页的URI
        //1、首先预先输出首页
        SiteFolder objVFS=new SiteFolder();
        objTemplate.CurrentSite=SiteID;
        objTemplate.CurrentDocument=new Document();
        objTemplate.CurrentDocument.Add("title",Name);
        PrepareMagazineObject(objTemplate.CurrentMagazine,this);
        // Template and output paths are both prefixed with /site plus the site id; for example,
        // SiteID 3 and CoverTemplate "/tpl/cover.htm" give "/site3/tpl/cover.htm".
        theTemplate="/site"+SiteID+CoverTemplate;
        Result=objTemplate.Execute(theTemplate);

        // With Directory "/mag/" and CoverPage "index.html", the cover is written to
        // "/site3/mag/index.html".
        uri=Directory+CoverPage;
        pageFileName="/site"+SiteID+uri;
        //判断目录是否存在，若不存在则生成
        objVFS.MakeFolderSure(objVFS.GetFilePath(pageFileName).replaceAll("\\\\", "/"));

        File objFile;
        if (!objVFS.FileExists(pageFileName)) {
            objFile = objVFS.CreateFile(objVFS.GetFilePath(pageFileName).replaceAll("\\\\", "/"), objVFS.GetFileName(pageFileName));
            // The returned text is a log with one entry per page, each ending in an HTML line
            // break and marked CreateFile or OverWrite.
            retValue.append("CreateFile:"+pageFileName+"<br>");
        } else {
            objFile = objVFS.GetFile(pageFileName);
            retValue.append("OverWrite:"+pageFileName+"<br>");
        }
        objFile.SetContent(Result);
        // The page title combines the name, the current year and the current issue, for example
        // "Weekly 2020 第5期".
        objFile.Title= Name+" "+CurrentYear+" 第"+CurrentIssue+"期";
        objFile.Save(objFile.Locked_By);

        //清除原先存储的目录属性
        objTemplate.CurrentColumn2.TOC.AllLinks = new Vector();
        objTemplate.CurrentColumn2.TOC.Pages = 1;
        objTemplate.CurrentColumn2.TOC.PrevPage = "";
        objTemplate.CurrentColumn2.TOC.NextPage = "";

        Attach objAttach=new Attach();
        Vector va=objAttach.ListAll(ID);
        // Each attachment is rendered with the same template context as the cover, so it sees the
        // same magazine and document.
        for(int i=0;i<va.size();i++){
            AttachItem ai=(AttachItem)va.get(i);
            theTemplate="/site"+SiteID+ai.template;
            Result=objTemplate.Execute(theTemplate);

            // The attachment's filename is used as the full site-relative path, without the
            // magazine Directory in front.
            uri=ai.filename;
            pageFileName="/site"+SiteID+uri;
            objVFS.MakeFolderSure(objVFS.GetFilePath(pageFileName).replaceAll("\\\\","/"));

            if(!objVFS.FileExists(pageFileName)){
                objFile=objVFS.CreateFile(objVFS.GetFilePath(pageFileName).replaceAll("\\\\","/"),objVFS.GetFileName(pageFileName));
                retValue.append("CreateFile:"+pageFileName+"<br>");
            }else{
                objFile=objVFS.GetFile(pageFileName);
                retValue.append("OverWrite:"+pageFileName+"<br>");
            }
            objFile.SetContent(Result);
            objFile.Title= Name+" "+CurrentYear+" 第"+CurrentIssue+"期";
            objFile.Save(objFile.Locked_By);
        }
        return retValue.toString();
    }

    //准备导航对象
    private void PrepareMagazineObject(TDLMagazine objTMagazine,Magazine objMagazine) throws Exception {
        objTMagazine.Init(objMagazine.ID);
        objTMagazine.Name = objMagazine.Name;
        objTMagazine.Alias = objMagazine.Alias;
        objTMagazine.CoverPage = objMagazine.CoverPage;
        objTMagazine.IndexPage = "/site" + SiteID + objMagazine.IndexPage;
        objTMagazine.CoverPicture = objMagazine.CoverPicture;
        objTMagazine.CurrentYear = objMagazine.CurrentYear;
        objTMagazine.CurrentIssue = objMagazine.CurrentIssue;
        objTMagazine.ExtProperty=objMagazine.ExtProperty;
        Vector colIssue = objMagazine.Issues();
        objTMagazine.Issues = new Vector();
        for (int i = 0; i < colIssue.size(); i++) {
            Issue aIssue = (Issue) colIssue.get(i);
            // Only issues whose Status is 2 or higher go into the navigation list; the others are
            // skipped.
            if (aIssue.Status >= 2) {
                TDLIssue tIssue = new TDLIssue();
                tIssue.IssueYear = aIssue.IssueYear;
                tIssue.IssueNumber = aIssue.IssueNumber;
                tIssue.PublishDate = aIssue.PublishDate;
                tIssue.CoverPicture = aIssue.CoverPicture;
                // An issue page name is built from the issue id and the extension of the magazine
                // IndexPage; for example, Directory "/mag/", issue 42 and IndexPage
                // "/mag/home.shtml" give "/site3/mag/issue42.shtml".
                tIssue.IndexPage = "/site" + SiteID + objMagazine.Directory + "issue"+aIssue.ID+"."+GetFileType(objMagazine.IndexPage);
                tIssue.ExtProperty=aIssue.ExtProperty;
                tIssue.TotalIssueNumber = aIssue.TotalIssueNumber;
                objTMagazine.Issues.addElement(tIssue);
            }
        }
        Vector colColumn = objMagazine.Columns();
        objTMagazine.Columns = new Vector();
        for (int i = 0; i < colColumn.size(); i++) {
            Column aColumn = (Column) colColumn.get(i);
            TDLColumn tColumn = new TDLColumn();
            tColumn.Init(aColumn.ID);
            tColumn.Name = aColumn.Name;
            tColumn.Alias = aColumn.Alias;
            tColumn.IndexPage = "/site" + SiteID +aColumn.IndexPage;
            // Every column is tied to the magazine's current issue id, whatever issue the column
            // belongs to.
            tColumn.IssueID=CurrentIssueId;
            objTMagazine.Columns.addElement(tColumn);
        }
    }

    //获得文件的扩展名
    public String GetFileType(String FileName) throws Exception{
        // Only the last dot counts, so "a.b.html" gives "html". The pos>0 test means a name with
        // no dot, or whose only dot is its first character, returns "".
        int pos=FileName.lastIndexOf(".");
        if(pos>0){
            return FileName.substring(pos+1);
        }else{
            return "";
        }
    }

}
