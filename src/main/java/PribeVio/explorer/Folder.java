/*
 * Treats a site folder, named by its site URI in Name, as a node of a folder tree. Config.URIMap
 * or SiteFolder turns that URI into a disk path. Size, SubFolder and the file listings walk the
 * directory and turn each child path back into a URI with SiteFolder.GetUri. The two ListFile
 * methods also make sure each listed file has a row in cms_fileattribute. Delete, Copy, Move and
 * Rename recurse through SubFolder and ListFile, so Name must be set before any of them is called.
 */
package PribeVio.explorer;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Vector;

public class Folder {
	private String strSql;
	private ResultSet rsTable;
	/**
	 * Set by the paged ListFile before it returns, including when the folder is empty.
	 */
	public int TotalPage;
	public int TotalCount;
	public String Name = "";

	public Folder() {
	}

	/**
	 * Adds up the lengths of the files passed by filefilter, then recurses into every subfolder;
	 * an unset Name gives 0.
	 */
	public long Size() throws Exception {
		if (Name.equals("")) {
			return 0;
		}
		String Physical_Path = Config.URIMap(Name);
		java.io.File objf = new java.io.File(Physical_Path);
		long size = 0;
		java.io.File[] files = objf.listFiles(new filefilter());
		for (int i = 0; i < files.length; i++) {
			size += files[i].length();
		}
		Vector Folders = SubFolder();
		for (int i = 0; i < Folders.size(); i++) {
			size += ((Folder) Folders.get(i)).Size();
		}
		return size;
	}

	public Date DateCreated() throws Exception {
		if (Name.equals("")) {
			return null;
		}
		String Physical_Path = Config.URIMap(Name);
		java.io.File objf = new java.io.File(Physical_Path);
		// Returns the last-modified time of the mapped path, not a creation time.
		return new Date(objf.lastModified());
	}

	public Vector SubFolder() throws Exception {
		String Physical_Path = Config.URIMap(Name);
		SiteFolder objsf = new SiteFolder();
		java.io.File objdir = new java.io.File(Physical_Path);
		java.io.File[] files = objdir.listFiles(new folderfilter());
		Vector colFolder = new Vector();
		Folder objFolder;
		for (int i = 0; i < files.length; i++) {
			objFolder = new Folder();
			// Rebuilds the child's full disk path and converts it back to a site URI, so the child
			// Folder can be mapped again in turn.
			objFolder.Name = objsf.GetUri(files[i].getParent() + java.io.File.separator + files[i].getName());
			colFolder.addElement(objFolder);
		}
		return colFolder;
	}

	public Vector ListFile() throws Exception {
		comDAL theDAL = new comDAL();

		String Physical_Path = Config.URIMap(Name);
		SiteFolder objsf = new SiteFolder();
		comIDManager objIDManager = new comIDManager();

		String strSql = "";
		ResultSet rsTable = null;

		java.io.File objdir = new java.io.File(Physical_Path);
		java.io.File[] files = objdir.listFiles(new filefilter());
		Vector colFile = new Vector();
		File objFile;
		String lockby = "";
		String title = "";

		for (int i = 0; i < files.length; i++) {
			objFile = new File();
			objFile.Name = objsf.GetUri(files[i].getParent() + java.io.File.separator + files[i].getName());
			// Single quotes in the URI are doubled so the value stays inside the SQL string
			// literal.
			strSql = "SELECT * FROM cms_fileattribute WHERE filename='" + objFile.Name.replaceAll("'", "''") + "'";
			rsTable = theDAL.DoSelect(strSql);
			// DoSelect returning null is read as no attribute row: a row is inserted with a new
			// id, the bare file name as title and an empty lock.
			if (rsTable == null) {
				// no attribute row yet, create one
				int cfaid = objIDManager.NewID("cms_fileattribute");
				strSql = "INSERT INTO cms_fileattribute (id,filename,title,lockedby) VALUES (";
				strSql += cfaid + ",'" + objFile.Name.replaceAll("'", "''") + "','"
						+ objFile.GetFileName(objFile.Name).replaceAll("'", "''") + "','')";
				theDAL.execCommand(strSql);
				lockby = "";
				title = "";
				objFile.Locked_By = "";
				objFile.Title = "";
			} else {
				// saved
				lockby = Config.DealNull(rsTable.getString("lockedby"));
				title = Config.DealNull(rsTable.getString("title"));
				rsTable.close();
			}
			objFile.Locked_By = lockby;
			objFile.Title = title;
			// Every listed file is saved with its lock owner, whether its row was found or just
			// created.
			objFile.Save(lockby);
			colFile.addElement(objFile);
		}

		// One DAL connection serves the whole loop and is closed only after every file is handled.
		theDAL.close();
		return colFile;
	}

	/**
	 * Lists the same files as ListFile but returns plain URI strings and never touches the
	 * database.
	 */
	public Vector ListFiles() throws Exception {

		String Physical_Path = Config.URIMap(Name);
		SiteFolder objsf = new SiteFolder();

		java.io.File objdir = new java.io.File(Physical_Path);
		java.io.File[] files = objdir.listFiles(new filefilter());
		Vector colFile = new Vector();
		String Fname = "";

		for (int i = 0; i < files.length; i++) {
			Fname = objsf.GetUri(files[i].getParent() + java.io.File.separator + files[i].getName());
			colFile.addElement(Fname);
		}

		return colFile;
	}

	// pagesize begins from 1
	public Vector ListFile(int page, int pagesize) throws Exception {
		comDAL theDAL = new comDAL();
		if (page < 1) {
			page = 1;
		}

		if (pagesize < 1) {
			pagesize = 1;
		}

		String Physical_Path = Config.URIMap(Name);
		SiteFolder objsf = new SiteFolder();
		comIDManager objIDManager = new comIDManager();

		String strSql = "";
		ResultSet rsTable = null;

		java.io.File objdir = new java.io.File(Physical_Path);
		java.io.File[] files = objdir.listFiles(new filefilter());
		Vector colFile = new Vector();
		File objFile;
		String lockby = "";
		String title = "";
		// Integer division with pagesize - 1 added rounds up; for example 10 files at pagesize 3
		// give (10+2)/3 = 4 pages, and 0 files give 0 pages.
		int pc = (int) Math.ceil((files.length + pagesize - 1) / pagesize);
		TotalPage = pc;
		TotalCount = files.length;

		if (page > pc) {
			page = pc;
		}

		// The end index is clamped to the file count; on page 4 of 10 files at pagesize 3, t drops
		// from 12 to 10, so only index 9 is returned.
		int t = page * pagesize;
		if (t > files.length) {
			t = files.length;
		}

		// An empty folder returns null rather than an empty Vector, though TotalPage and
		// TotalCount were already set to 0.
		if (files.length == 0) {
			theDAL.close();
			return null;
		}

		for (int i = (page - 1) * pagesize; i < t; i++) {

			objFile = new File();
			objFile.Name = objsf.GetUri(files[i].getParent() + java.io.File.separator + files[i].getName());
			strSql = "SELECT * FROM cms_fileattribute WHERE filename='" + objFile.Name.replaceAll("'", "''") + "'";
			rsTable = theDAL.DoSelect(strSql);
			if (rsTable == null) {
				// no attribute row yet, create one
				int cfaid = objIDManager.NewID("cms_fileattribute");
				strSql = "INSERT INTO cms_fileattribute (id,filename,title,lockedby) VALUES (";
				strSql += cfaid + ",'" + objFile.Name.replaceAll("'", "''") + "','"
						+ objFile.GetFileName(objFile.Name).replaceAll("'", "''") + "','')";
				theDAL.execCommand(strSql);
				lockby = "";
				title = "";
				objFile.Locked_By = "";
				objFile.Title = "";
			} else {
				// saved
				lockby = Config.DealNull(rsTable.getString("lockedby"));
				title = Config.DealNull(rsTable.getString("title"));
				rsTable.close();
			}
			objFile.Locked_By = lockby;
			objFile.Title = title;
			objFile.Save(lockby);
			colFile.addElement(objFile);
		}
		theDAL.close();
		return colFile;
	}

	public void Delete() throws Exception {
		DeleteThread(this);
	}

	private void DeleteThread(Folder objFolder) throws Exception {
		// The site root and /templates/ (any case) are never deleted; the check runs at every
		// level of the recursion.
		if (objFolder.Name.equals("/")) {
			return;
		}
		if (objFolder.Name.toLowerCase().equals("/templates/")) {
			return;
		}
		Vector Files = objFolder.ListFile();
		File aFile;
		for (int i = 0; i < Files.size(); i++) {
			aFile = (File) Files.get(i);
			aFile.Delete();
		}
		Vector Folders = objFolder.SubFolder();
		Folder aFolder;
		for (int i = 0; i < Folders.size(); i++) {
			aFolder = (Folder) Folders.get(i);
			DeleteThread(aFolder);
		}
		SiteFolder objVFS = new SiteFolder();
		String Physical = objVFS.URIMap(objFolder.Name);

		java.io.File ntfsFolder = new java.io.File(Physical);
		// java.io.File.delete removes only an empty directory, which is why files and subfolders
		// are removed before this call.
		ntfsFolder.delete();
	}

	public void Copy(String tarFolderUri) throws Exception {

		// Backslashes become slashes and a trailing slash is added, so folder names can be
		// appended directly.
		tarFolderUri = tarFolderUri.replaceAll("\\\\", "/");
		if (!tarFolderUri.endsWith("/")) {
			tarFolderUri = tarFolderUri + "/";
		}
		CopyThread(this, tarFolderUri);
	}

	/**
	 * Copies disk paths directly with no URI mapping. Names containing .shtml, .html, .htm, .asp
	 * or .jsp anywhere go to NtfsCopyFile2 when flag is 2 and NtfsCopyFile3 when flag is 3, and
	 * are not copied for any other flag. All other files use NtfsCopyFile.
	 */
	public void CopyFolder(java.io.File sourceFolder, java.io.File tarFolder, int flag) throws Exception {
		java.io.File[] fl = sourceFolder.listFiles();
		File objFile = new File();

		for (int i = 0; i < fl.length; i++) {
			java.io.File objf = fl[i];
			SiteFolder objVFS = new SiteFolder();
			objVFS.FolderExist(tarFolder.getPath());

			if (objf.isDirectory()) {
				CopyFolder(objf, new java.io.File(tarFolder + "/" + objf.getName()), flag);
			}
			if (objf.isFile()) {
				if ((objf.getName().indexOf(".shtml") >= 0) || (objf.getName().indexOf(".html") >= 0)
						|| (objf.getName().indexOf(".htm") >= 0) || (objf.getName().indexOf(".asp") >= 0)
						|| (objf.getName().indexOf(".jsp") >= 0)) {
					if (flag == 2) {
						objFile.NtfsCopyFile2(objf.getPath(), tarFolder.getPath() + java.io.File.separator + objf.getName());
					} else if (flag == 3) {
						objFile.NtfsCopyFile3(objf.getPath(), tarFolder.getPath() + java.io.File.separator + objf.getName());
					}
				} else {
					objFile.NtfsCopyFile(objf.getPath(), tarFolder.getPath() + java.io.File.separator + objf.getName());
				}
			}
		}
	}

	private void CopyThread(Folder objFolder, String tarFolderUri) throws Exception {
		if (objFolder.Name.equals("/")) {
			return;
		}

		SiteFolder objVFS = new SiteFolder();
		CheckFolder(tarFolderUri);
		// GetFolderName drops the trailing slash, so "/a/b/" yields "b" and the target becomes
		// tarFolderUri + "b".
		CheckFolder(tarFolderUri + GetFolderName(objFolder.Name).replaceAll("\\\\", "/"));
		// Subfolders are copied before this folder's files, each into the target folder just
		// ensured.
		Vector Folders = objFolder.SubFolder();
		Folder aFolder;
		for (int i = 0; i < Folders.size(); i++) {
			aFolder = (Folder) Folders.get(i);
			CopyThread(aFolder,
					tarFolderUri + GetFolderName(objFolder.Name).replaceAll("\\\\", "/") + "/");
		}
		Vector Files = objFolder.ListFile();
		File aFile;
		for (int i = 0; i < Files.size(); i++) {
			aFile = (File) Files.get(i);
			aFile.Copy(tarFolderUri + GetFolderName(objFolder.Name).replaceAll("\\\\", "/") + "/");

		}
	}

	private void CheckFolder(String folderuri) throws Exception {
		SiteFolder objVFS = new SiteFolder();
		objVFS.MakeFolderSure(folderuri);
	}

	/**
	 * Unlike Copy, the target URI is not converted from backslashes here.
	 */
	public void Move(String tarFolderUri) throws Exception {
		String newUri;
		if (!tarFolderUri.endsWith("/")) {
			tarFolderUri = tarFolderUri + "/";
		}
		newUri = tarFolderUri + GetFolderName(Name).replaceAll("\\\\", "/") + "/";
		// The copy must finish before Delete removes the source; Name is changed only after both
		// succeed.
		CopyThread(this, tarFolderUri);
		Delete();
		Name = newUri;
	}

	public void Rename(String newname) throws Exception {

		if (Name.equals("/")) {
			return;
		}
		if (Name.toLowerCase().equals("/templates/")) {
			return;
		}
		java.io.File f, newf;
		// Only the last path part of newname is kept, so the folder stays under the same parent.
		newname = GetFolderName(newname);
		if (!Name.endsWith("/")) {
			Name += "/";
		}
		// For Name "/docs/old/" and newname "new", the parent "/docs" gives "/docs/new/".
		String newFolderName = GetFolderPath(Name).replaceAll("\\\\", "/") + "/" + newname + "/";
		f = new java.io.File(Config.URIMap(Name));
		newf = new java.io.File(Config.URIMap(newFolderName));
		if (f.renameTo(newf)) {
			// rewrite the stored path prefix of every file under the renamed folder
			comDAL theDAL = new comDAL();
			// The stored prefix is replaced by keeping everything after Name: for
			// "/docs/old/a.htm", SUBSTR from position 11 gives "a.htm", which yields
			// "/docs/new/a.htm". At most 255 characters of that remainder are kept.
			String strSql = "UPDATE cms_fileattribute SET filename = concat(" + Config.GetFieldString(newFolderName)
					+ ", SUBSTR(filename, " + (Name.length() + 1) + ", 255)) WHERE (filename LIKE '"
					+ Name.replaceAll("'", "''") + "%')";
			theDAL.execCommand(strSql);
			theDAL.close();

			Name = newFolderName;
		} else {
			// renameTo returning false, for example when the target exists, leaves Name and the
			// database unchanged.
			throw (new Exception("目录重命名失败，目标目录已经存在!"));
		}
	}

	public String GetFolderName(String FileName) throws Exception {
		java.io.File objFile = new java.io.File(FileName);
		// java.io.File.getName returns the last part of the path with any trailing separator
		// ignored.
		return objFile.getName();
	}

	public String GetFolderPath(String FolderName) throws Exception {
		java.io.File objFile = new java.io.File(FolderName);
		return objFile.getParent();
	}
}
