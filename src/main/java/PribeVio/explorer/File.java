/*
 * Wraps one site file addressed by a virtual name, Name, which Config.URIMap turns into a disk
 * path for reading, writing, copying, moving, renaming and deleting. It keeps the file's
 * cms_fileattribute row (title, lock owner) in step with those operations. Writes, copies and
 * moves register the physical path with every DeployTask whose directory is a prefix of it, while
 * deletion marks the path for removal there instead. Save, Delete and the lock methods read
 * Locked_By without a null check, so it must be assigned before they are called.
 */
package PribeVio.explorer;

import PribeVio.db.comDAL;
import PribeVio.deploy.DeployTask;
import PribeVio.tools.Config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Vector;

public class File{
	/**
	 * Holds the SQL text most recently built by Save, Delete or Rename; each of those calls
	 * overwrites it.
	 */
	private String strSql;
	public String Name="";
	/**
	 * Empty means unlocked; otherwise it holds the user name that owns the lock.
	 */
	public String Locked_By;
	public String Title="";
	
	//获取文件类型
	public String FileType() throws Exception{
		// Gives the text after the last dot of Name, or "UNKNOWN" when there is no dot or the only
		// dot is the first character.
		return GetFileType(Name);
	}
	
	//获取文件内容
	public String Content() throws Exception{
		// Only editable text types are read; other types also give "" (see FillFileContent).
		if(Name.equals("")) return "";
		return FillFileContent(Name);
	}
	
	public void SetContent(String newval) throws Exception{
		SetContent( newval, 1);
	}
	
	//保存文件内容
	public void SetContent(String newval, int isAllowPub) throws Exception{
		if(Name.equals("")) return;
		// Any value other than exactly 1 becomes 0, so only 1 triggers deployment.
		if(isAllowPub!=1) isAllowPub=0;
		String Physical_Path= Config.URIMap(Name);
		FileOutputStream fos;
		OutputStreamWriter osw;
		java.io.File objf=new java.io.File(Physical_Path);
		if(!objf.exists()){
			objf.createNewFile();
		}
		String targetCharset = Config.Charset;
		// XML is always written as UTF-8, matching ReadFile, so a read-then-write round trip keeps
		// the same encoding.
		if(FileType().toLowerCase().equals("xml")) targetCharset = "UTF-8";
		 // FileOutputStream truncates an existing file, so the whole content is replaced rather
		 // than appended.
		 fos = new FileOutputStream(Physical_Path);//Creating a FileOutputStream object based on the file path.
		 osw = new OutputStreamWriter(fos,targetCharset);
		try {
			osw.write(newval);
		}
		finally{
			osw.close();
			fos.close();
		}
		// Deployment runs only after the write succeeded, because a write exception leaves the
		// method through the finally block first.
		if(isAllowPub==1){
			AddToDeploy(Physical_Path);
		}
	}//end SetContent
	
	//把文件加入其所在目录的部署任务
	private void AddToDeploy(String phisicalpath) throws Exception{
		DeployTask objDep=new DeployTask();
		// Matches tasks whose directory column is a prefix of the path (path LIKE directory ||
		// '%'), with quotes doubled for the literal. For example, /www/a/b.htm matches both
		// /www/a/ and /www/.
		Vector rsDep=objDep.Search("'"+phisicalpath.replaceAll("'","''")+"' LIKE directory || '%'");
		for(int j=0;j<rsDep.size();j++){
			objDep=(DeployTask)rsDep.get(j);
			objDep.AddFileToUpdate(phisicalpath);
		}
	}
	
	/**
	 * Deletes and recreates FileName, then writes newval converted by SiteFolder.GB2Utf through a
	 * FileWriter. Exceptions from the conversion or the write are caught here and not rethrown;
	 * the writer is still closed.
	 */
	private void SetUTFContent(String newval, String FileName) throws Exception{
		java.io.File objf=new java.io.File(FileName);
		if(objf.exists()) objf.delete();
		objf.createNewFile();
		FileWriter fw;
		fw=new FileWriter(FileName);
		SiteFolder objsf=new SiteFolder();
		try {
			fw.write(objsf.GB2Utf(newval));
		} catch (Exception e) {

		}
		finally{
			fw.close();
		}
	}
	
	public long Size() throws Exception{
		// java.io.File.length also returns 0 for a missing file, so a missing file and an empty
		// one look alike.
		if(Name.equals("")) return 0;
		String Physical_Path= Config.URIMap(Name);
		java.io.File objf=new java.io.File(Physical_Path);
		return objf.length();
	}

	public Date DateCreated() throws Exception{//返回的是文件的修改时间
		if(Name.equals("")) return null;		
		String Physical_Path= Config.URIMap(Name);
		java.io.File objf=new java.io.File(Physical_Path);
		return new Date(objf.lastModified());
	}
	
	public Date DateLastModified() throws Exception{
		// When the file is missing, lastModified is 0, so the Date is the epoch rather than null.
		if(Name.equals("")) return null;		
		String Physical_Path= Config.URIMap(Name);
		java.io.File objf=new java.io.File(Physical_Path);
		return new Date(objf.lastModified());
	}
	
	/**
	 * Matching is a case-sensitive substring test on the extension, taken in branch order. So
	 * "shtml" and "xhtml" hit the htm branch, "docx" gives msword, and "HTM" falls through to
	 * application/binary.
	 */
	public String ContentType() throws Exception{
		if(Name.equals("")) return "";
		String ft;
		ft=FileType();
		
		if(ft.indexOf("htm")>=0){
			return "text/html";
		}else if(ft.indexOf("asp")>=0 || ft.indexOf("php")>=0 || ft.indexOf("jsp")>=0 ){
			return "text/html";
		}else if(ft.indexOf("xml")>=0){
			return "text/xml";
		}else if(ft.indexOf("doc")>=0){
			return "application/msword";
		}else if(ft.indexOf("xls")>=0){
			return "application/vnd.ms-excel";
		}else if(ft.indexOf("pdf")>=0){
			return "application/pdf";
		}else if(ft.indexOf("ppt")>=0){
			return "application/vnd.ms-powerpoint";
		}else if(ft.indexOf("txt")>=0){
			return "text/plaintext";
		}else{
			return "application/binary";
		}
	}
	
	public Folder ParentFolder() throws Exception{//返回本文件所属目录
		if(Name.equals("")) return null;
		Folder objFolder=new Folder();
		// The name comes from java.io.File.getParent, so it uses the platform separator and is
		// null when Name has no separator.
		objFolder.Name= GetFolderPath(Name);
		return objFolder;
	}
	
	public void Save(String Username) throws Exception{
		// The check passes when the file is unlocked or locked by Username. Copy and Move call
		// Save(""), which passes only when the target is unlocked.
		if(!Locked_By.equals("") && !Locked_By.equals(Username)){
			throw new Exception("文件已被锁定");
		}
		comDAL theDAL=new comDAL();
		String tmpLocked_By=Locked_By;
		strSql="UPDATE cms_fileattribute SET lockedby='"+tmpLocked_By.replaceAll("'","''")+"',Title='"+Title.replaceAll("'","''")+"' WHERE filename='"+Name.replaceAll("'","''")+"'";
		try {
			// A negative result from execCommand becomes an exception carrying the DAL's message;
			// the finally block closes the DAL either way.
			if(theDAL.execCommand(strSql)<0) throw new Exception(theDAL.getErrMsg());//执行SQL
		}
		finally{
			theDAL.close();
		}
	}//end Save
	
	public void Copy(String tarFile) throws Exception{
		File objTarFile;
		SiteFolder objVFS=new SiteFolder();
		// A target ending in "/" gets the source name appended, so copying /a/x.htm to /b/ targets
		// /b/x.htm.
		if(GetFileName(tarFile).equals(""))	tarFile+= GetFileName(Name);
		if(objVFS.FileExists(tarFile)){//目标文件已经存在时
			objTarFile=objVFS.GetFile(tarFile);
		}else{//目标文件不存在，则创建文件
			if(java.io.File.separator.equals("\\")){
				// On backslash platforms getParent returns backslashes, which are turned back into
				// "/" before CreateFile.
				objTarFile=objVFS.CreateFile(GetFolderPath(tarFile).replaceAll("\\\\","/"), GetFileName(tarFile));
			}else{
				objTarFile=objVFS.CreateFile(GetFolderPath(tarFile), GetFileName(tarFile));
			}
		}
		NtfsCopyFile( Config.URIMap(Name), Config.URIMap(tarFile));//复制文件
		objTarFile.Title=Title;//设置目标文件的信息
		// If another user has locked the target, this throws after the bytes have already been
		// copied.
		objTarFile.Save("");
		// From here on this object refers to the copy, so later calls act on the target.
		Name=objTarFile.Name;
		AddToDeploy(Config.URIMap(tarFile));//复制后需要增加至部署表
	}
	
	public void Copy(String tarFile, int flag) throws Exception{
		File objTarFile;
		SiteFolder objVFS=new SiteFolder();
		if(GetFileName(tarFile).equals("")) tarFile+= GetFileName(Name);//加入文件名
		if(objVFS.FileExists(tarFile)){//目标文件已经存在
			objTarFile=objVFS.GetFile(tarFile);//取得目标文件信息
		}else{//目标文件不存在，则创建文件
			if(java.io.File.separator.equals("\\")){
				objTarFile=objVFS.CreateFile(GetFolderPath(tarFile).replaceAll("\\\\","/"), GetFileName(tarFile));
			}else{
				objTarFile=objVFS.CreateFile(GetFolderPath(tarFile), GetFileName(tarFile));
			}
		}
		// The web-page test uses the target's extension, not the source's.
		String FileExtName=GetFileType(tarFile);
		// Flag 1 copies bytes. Flags 2 and 3 rewrite site paths in page types and copy other types
		// unchanged. Any other flag copies nothing, yet still saves the title, switches Name and
		// deploys.
		if(flag==1){//直接复制
			NtfsCopyFile( Config.URIMap(Name), Config.URIMap(tarFile));
		}else if(flag==2){//复制本网站内容(不同目录之间)
			if(FileExtName.equalsIgnoreCase("htm") || FileExtName.equalsIgnoreCase("html") || FileExtName.equalsIgnoreCase("shtml") || FileExtName.equalsIgnoreCase("asp") || FileExtName.equalsIgnoreCase("php") || FileExtName.equalsIgnoreCase("jsp")){//为网页文件则更换路径
				NtfsCopyFile2( Config.URIMap(Name), Config.URIMap(tarFile));
			}else{
				NtfsCopyFile( Config.URIMap(Name), Config.URIMap(tarFile));
			}
		}else if(flag==3){//复制到同级目录下(同目录之间复制)
			if(FileExtName.equalsIgnoreCase("htm") || FileExtName.equalsIgnoreCase("html") || FileExtName.equalsIgnoreCase("shtml") || FileExtName.equalsIgnoreCase("asp") || FileExtName.equalsIgnoreCase("php") || FileExtName.equalsIgnoreCase("jsp")){//为网页文件则更换路径
				NtfsCopyFile3( Config.URIMap(Name), Config.URIMap(tarFile));
			}else{
				NtfsCopyFile( Config.URIMap(Name), Config.URIMap(tarFile));
			}
		}
		objTarFile.Title=Title;//修改目标文件的标题
		objTarFile.Save("");//保存目标文件信息
		Name=objTarFile.Name;//设置当前文件为目标文件
		AddToDeploy(Config.URIMap(tarFile));//复制后需要增加至部署表
	}//end Copy
	
	/**
	 * Copies to the target the same way Copy does, then deletes the source. Name is never
	 * switched, so Delete acts on the source, and afterwards this object still names the removed
	 * source.
	 */
	public void Move(String tarFolderUri) throws Exception{
		File objTarFile;
		SiteFolder objVFS=new SiteFolder();
		String tarFile;
		if(GetFileName(tarFolderUri).equals("")){
			tarFile=tarFolderUri + GetFileName(Name);
		}else{
			tarFile=tarFolderUri;
		}
		if(objVFS.FileExists(tarFile)){//目标文件已经存在
			objTarFile=objVFS.GetFile(tarFile);
		}else{//目标文件不存在，则创建文件
			if(java.io.File.separator.equals("\\")){
				objTarFile=objVFS.CreateFile(GetFolderPath(tarFile).replaceAll("\\\\","/"), GetFileName(tarFile));
			}else{
				objTarFile=objVFS.CreateFile(GetFolderPath(tarFile), GetFileName(tarFile));
			}
		}
		NtfsCopyFile( Config.URIMap(Name), Config.URIMap(tarFile));//复制文件
		objTarFile.Title=Title;
		objTarFile.Save("");
		AddToDeploy(Config.URIMap(tarFile));//移动后需要增加至部署表
		// Delete throws if the source is locked, but only after the target has already been
		// written and deployed.
		Delete();//删除源文件
	}
	
	public void Delete() throws Exception{
		// Any non-empty Locked_By blocks deletion, even a lock held by the caller.
		if(!Locked_By.equals("")) 
			throw new Exception("文件已被锁定");
		String Physical = Config.URIMap(Name);
		NtfsDeleteFile(Physical);
		comDAL theDAL=new comDAL();
		strSql="DELETE FROM cms_fileattribute WHERE filename='"+Name.replaceAll("'","''")+"'";
		// The result of execCommand is not examined here, so this step does not throw on a
		// negative result the way Save does.
		theDAL.execCommand(strSql);
		theDAL.close();
		DeployTask objDep=new DeployTask();//标记部署表中的文件为删除
		String phisicalpath = Physical;
		// Uses the same prefix match as AddToDeploy, but marks the path for deletion instead of
		// update.
		Vector rsDep=objDep.Search("'"+phisicalpath.replaceAll("'","''")+"' LIKE directory || '%'");
		for(int j=0;j<rsDep.size();j++){
			objDep=(DeployTask)rsDep.get(j);
			objDep.MarkFileToDelete(phisicalpath);
		}
		objDep=null;
	}
	
	public boolean LockFile(String Username) throws Exception{
		if(Username.equals("")) 
			return false;
		if(!Locked_By.equals("") && !Locked_By.equals(Username))
			return false;
		// Succeeds when the file is unlocked or already held by the same user, and persists the
		// owner through Save.
		Locked_By=Username;
		Save(Username);
		return true;
	}
	
	public boolean UnlockFile(String Username) throws Exception{
		if(Username.equals("")) 
			return false;
		if(!Locked_By.equals("") && !Locked_By.equals(Username)) 
			return false;
		// Save(Username) still passes its lock check, because by then Locked_By is empty.
		Locked_By="";
		Save(Username);
		return true;
	}
	
	public int LockStatus(String Username) throws Exception{
		//0为未锁定，1为开锁，-1为当前用户不能执行解锁操作（被他人锁定）
		 Username=Username.trim();
		if(Username.equals("")) 
			return -1;
		if(Locked_By.trim().equals("")) 
			return 0;
		// Username was trimmed but Locked_By is compared untrimmed, so a stored "bob " against the
		// caller "bob" yields -1.
		if(!Locked_By.equals("") && !Locked_By.equals(Username))
			return -1;
		return 1;
	}
	
	/**
	 * Copies the file to os in 5120-byte chunks, mapping Name through SiteFolder.URIMap. Read and
	 * write exceptions are caught, and os is flushed and closed, so the caller cannot write to it
	 * afterwards.
	 */
	public void BinaryOutput(OutputStream os) throws Exception{
		SiteFolder objsf=new SiteFolder();
		String Physical_Path= objsf.URIMap(Name);
		FileInputStream input=new FileInputStream(Physical_Path);
		byte[] b = new byte[5120];
		int len;
		try
		{
			while((len = input.read(b)) != -1){
				os.write(b, 0, len);//输出文件
			}
		} catch(Exception e){
		} finally {
			os.flush();
			os.close();
			input.close();
		}
	}
	
	public void Rename(String newname) throws Exception{
		// Only the last path component is kept, so "sub/b.htm" becomes "b.htm" and a rename never
		// moves the file to another folder.
		newname = GetFileName(newname);
		if(newname.equals("")) 
			throw new Exception("文件名不能为空");
		if(newname.indexOf("\\")>=0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if(newname.indexOf("/")>=0)
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if(newname.indexOf(":")>=0) 
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if(newname.indexOf("*")>=0) 
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if(newname.indexOf("?")>=0) 
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if(newname.indexOf("\"")>=0) 
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if(newname.indexOf("<")>=0) 
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if(newname.indexOf(">")>=0) 
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		if(newname.indexOf("|")>=0) 
			throw new Exception("FileName Can't include \\/:*?\" <>|");
		String newFileName;
		if(java.io.File.separator.equals("\\")){
			newFileName= GetFolderPath(Name).replaceAll("\\\\","/") + "/" + newname;
		}else{
			newFileName= GetFolderPath(Name) + "/" + newname;
		}
		java.io.File objFile=new java.io.File(Config.URIMap(Name));
		java.io.File objnf=new java.io.File(Config.URIMap(newFileName));
		// The database row and Name change only when renameTo returns true; a false result throws.
		if(objFile.renameTo(objnf)){
			comDAL theDAL= new comDAL();
			strSql="UPDATE cms_fileattribute SET filename='"+newFileName.replaceAll("'","''")+"' WHERE filename='"+Name.replaceAll("'","''")+"'";
			theDAL.execCommand(strSql);
			theDAL.close();
			Name=newFileName;
		}else{
			throw new Exception("文件重命名失败，目标文件已经存在!");
		}
	}
	
	/**
	 * Copies bytes in 5120-byte chunks; the target is created or truncated, and both streams are
	 * closed in finally.
	 */
	public void NtfsCopyFile(String srcFile, String tarFile) throws Exception{
		FileInputStream input=new FileInputStream(srcFile);
		FileOutputStream output=new FileOutputStream(tarFile);
		byte[] b = new byte[5120];
		int len;
		try
		{
			while((len = input.read(b)) != -1){
				output.write(b, 0, len);
			}
		} finally {
			output.flush();
			output.close();
			input.close();
		}
	}//end NtfsCopyFile
	
	/**
	 * Reads the source as text in Config.Charset and rejoins lines with "\r", so CRLF or LF
	 * endings become CR and the last line gains one. Each "/site…/" prefix derived from the source
	 * path is then replaced by the getSiteFromPath mode-1 value plus "/". replaceAll treats the
	 * pattern as a regex.
	 */
	public void NtfsCopyFile2(String srcFile, String tarFile) throws Exception{
		FileInputStream input=new FileInputStream(srcFile);
		FileOutputStream output=new FileOutputStream(tarFile);
		String sLine;
		StringBuffer Cont = new StringBuffer();//文件内容
		BufferedReader rd = new BufferedReader(new InputStreamReader(input, Config.Charset));
		String tmp,site,siteUrl;
		site = "/site" + Config.getSiteFromPath(srcFile, 0) + "/";//源路径
		siteUrl = Config.getSiteFromPath(srcFile, 1) + "/";//目标路径
		while((sLine = rd.readLine()) != null){
			Cont.append(sLine + "\r");
		}
		tmp = Cont.toString();
		tmp = tmp.replaceAll(site, siteUrl);//本网站内复制文件
		output.write(tmp.getBytes(Config.Charset));
		output.flush();
		output.close();
		input.close();
	}
	
	/**
	 * Reads the file the same way as NtfsCopyFile2, but the replacement is the "/site…/" prefix
	 * derived from the target path rather than the mode-1 value.
	 */
	public void NtfsCopyFile3(String srcFile, String tarFile) throws Exception{
		FileInputStream input=new FileInputStream(srcFile);
		FileOutputStream output=new FileOutputStream(tarFile);
		String sLine;
		StringBuffer Cont = new StringBuffer();//文件内容
		BufferedReader rd = new BufferedReader(new InputStreamReader(input, Config.Charset));
		String tmp,site1,site2;
		site1 = "/site" + Config.getSiteFromPath(srcFile, 0) + "/";//源路径
		site2 = "/site" + Config.getSiteFromPath(tarFile, 0) + "/";//目标路径
		while((sLine = rd.readLine()) != null){
			Cont.append(sLine + "\r");
		}
		tmp = Cont.toString();
		tmp = tmp.replaceAll(site1, site2);//本网站内复制(同目录)
		output.write(tmp.getBytes(Config.Charset));
		output.flush();
		output.close();
		input.close();
	}
	
	public String GetFileType(String FileName) throws Exception{
		int pos = 0;
		pos = FileName.lastIndexOf(".");
		// The dot is searched across the whole path, so "/a.b/file" gives "b/file", and
		// ".htaccess" gives "UNKNOWN".
		if (pos > 0)
			return FileName.substring(pos + 1);
		else
			return "UNKNOWN";
	}
	
	public String GetFileName(String FileName) throws Exception{
		java.io.File objFile=new java.io.File(FileName);
		// A trailing "/" means a folder and returns "", which Copy and Move use to append the
		// source name.
		if(FileName.endsWith("/")) return "";
		return objFile.getName();
	}
	
	public String GetFolderPath(String FolderName) throws Exception{
		java.io.File objFile=new java.io.File(FolderName);
		return objFile.getParent();
	}
	
	public void NtfsDeleteFile(String FileName) throws Exception{
		java.io.File objFile=new java.io.File(FileName);
		// A missing file is ignored, and the boolean returned by delete is not used.
		if(objFile.exists()) objFile.delete();
	}
	
	private String FillFileContent(String FileName) throws Exception{
		String FileType,physicalName;
		FileType= GetFileType(FileName);
		physicalName=Config.URIMap(FileName);
		String acceptType="HTML,TXT,ASP,PHP,JSP,HTM,JS,VBS,INC,ASA,ASPX,ASAX,ASCX,ASMX,SHTML,SHTM";
		// The test is a substring search on a comma-joined string, so fragments such as "AS" or
		// "S" also pass. "XML" is absent, so XML content returns "" here.
		if(acceptType.indexOf(FileType.toUpperCase())>=0){//允许编辑
			return ReadFile(physicalName);
		}else{
			return "";
		}
	}
	
	private String ReadFile(String filepath) throws Exception
	{
		String targetCharset = Config.Charset;
		// The charset follows this object's Name, not filepath.
		if(FileType().toLowerCase().equals("xml")) targetCharset = "UTF-8";
		return ReadFile(filepath ,targetCharset);
	}
	
	private String ReadFile(String filepath, String Charset) throws Exception{
		StringBuffer strBuf =new StringBuffer();
		FileInputStream fis = new FileInputStream(filepath);
		InputStreamReader isr = new InputStreamReader(fis,Charset);
		BufferedReader br = new BufferedReader(isr);
		String Line;
		try{
			Line = br.readLine();
			while (Line != null) {
				strBuf.append(Line);
				// Every line, including the last, ends with CRLF. A read exception is caught, and
				// the text read so far is returned.
				strBuf.append("\r\n");
				Line = br.readLine();
			}
		}catch (Exception e) {

		}
		finally{
			br.close();
			isr.close();
			fis.close();
		}
		return strBuf.toString();
	}
	
}//end class
