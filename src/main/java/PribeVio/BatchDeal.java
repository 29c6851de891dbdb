/*
 * Walks a source folder recursively and mirrors its layout under a target folder. For each entry,
 * SiteFolder.FolderExist is called on the current target path, and subfolders recurse with the
 * target extended by the folder name. Files whose names contain ".shtml" are rewritten by
 * NtfsCopyFile2; every other file goes to NtfsCopyFile, which only prints the source and target
 * paths.
 */
package PribeVio;

import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class BatchDeal {

	public static void main(String[] args) throws Exception {
           // 参数：源文件夹 目标文件夹
           DealFolder(new File(args[0]),new File(args[1]));

	}

public static void DealFolder(File sourcefolder,File tar) throws Exception{
	// listFiles returns null when sourcefolder is not a readable directory, and fl.length then
	// throws NullPointerException.
	File[] fl=sourcefolder.listFiles();
	  for (int i=0;i<fl.length;i++){
		File objf=fl[i];
        SiteFolder objVFS=new SiteFolder();
        objVFS.FolderExist(tar.getPath());
		if (objf.isDirectory()){
		   DealFolder(objf,new File(tar+"/"+objf.getName()));
		}
		if (objf.isFile()){
		  // The match is anywhere in the name, so "a.shtml.bak" also takes the rewriting path.
		  if (objf.getName().indexOf(".shtml")>=0){
            NtfsCopyFile2(objf.getPath(),tar.getPath()+File.separator+objf.getName());
          }else{	
            NtfsCopyFile(objf.getPath(),tar.getPath()+File.separator+objf.getName());
          }
		}
	  }
}

public static void NtfsCopyFile2(String srcFile, String tarFile) throws Exception{
	SiteFolder objVFS=new SiteFolder();
	File tarfile = new File(tarFile);
	objVFS.MakeFolderSure(tarfile.getPath());
	FileInputStream input = new FileInputStream(srcFile);	
	FileOutputStream output = new FileOutputStream(tarFile);
	String sLine;
	StringBuffer Cont = new StringBuffer();
	// The reader decodes with the platform default charset, while the output is encoded with
	// Config.Charset.
	BufferedReader rd = new BufferedReader(new InputStreamReader(input));
	String site="/site"+Config.getSiteFromPath(srcFile,0)+"/";
	String siteUrl=Config.getSiteFromPath(srcFile,1)+"/";
	while ((sLine = rd.readLine())!= null) {
		// Each line's original terminator is replaced by a single "\r" before the text is
		// rewritten.
		Cont.append(sLine + "\r");
	};	
	//替换路径，只限于cms输出的文件，所以用了个 /xx/ 的特殊替换格式
	String tmp=Cont.toString();
	// replaceAll reads site as a regular expression, and every "/site<x>/" occurrence becomes the
	// site URL followed by "/".
	tmp=tmp.replaceAll(site,siteUrl); 
	output.write(tmp.getBytes(Config.Charset));
	output.flush();
	output.close();
	input.close();
	System.out.println(srcFile+"->"+tarFile);
}

public static void NtfsCopyFile(String srcFile, String tarFile) throws Exception{
	System.out.println(srcFile+"->"+tarFile);
}

}
