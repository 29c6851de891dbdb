/*
 * Command-line tool that takes one site folder name and walks it depth first. Every file found is
 * registered with each deploy task whose directory covers the file's physical path. publishfolder
 * recurses into subfolders before listing the folder's own files, and publishfile queues each
 * mapped path on the matching tasks.
 */
package PribeVio.channel;

import PribeVio.deploy.DeployTask;
import PribeVio.explorer.File;
import PribeVio.explorer.Folder;
import PribeVio.explorer.SiteFolder;

import java.util.Vector;

class pubContent
{
/**
 * Publishes every file below the given site folder to its deploy tasks.
 *
 * @param args Command line args
 */
  public static void main(String[] args)
  {

    if (args.length != 1)
	{
		System.err.println( "Usage: java PribeVio.channel.pubContent dirname" );
		return;
	}
     String path = args[0];
	 try{
		 // Surrounding spaces are trimmed; any failure anywhere in the walk stops the run and
		 // prints only its message.
		 publish(path.trim());
	 }catch(Exception e){
		 System.out.print(e.getMessage());
	 }
  }

  private static void publishfolder(Folder objFolder) throws Exception
  {
    Vector subf = objFolder.SubFolder();
    for(int i=0;i<subf.size();i++)
    {
        Folder objf = (Folder)subf.get(i);
        publishfolder(objf);
    }

    File objf;
    Vector fl = objFolder.ListFile();
	System.out.println("Deploy Folder:  "+objFolder.Name+" 有文件："+fl.size()+"  开始!");
    for(int i=0;i<fl.size();i++)
    {
        objf = (File)fl.get(i);
        publishfile(objf);
		// Progress is printed for files 0, 5, 10 and so on.
		if(i%5==0)
		System.out.println("File: "+objf.Name+" OK!");
    }
    System.out.println("Deploy Folder:  "+objFolder.Name+"  结束!");
  }

    private static void publishfile(File objf) throws Exception
    {
        String FileName = objf.Name;
        SiteFolder objVFS = new SiteFolder();
        String phisicalpath = objVFS.URIMap(FileName);
		DeployTask objDep = new DeployTask();
        // Matches tasks whose directory prefixes the path: /web/news/a.html matches directory
        // /web/news/ because the path is LIKE /web/news/%; quotes are doubled.
        Vector rsDep = objDep.Search("'"+phisicalpath.replaceAll("'","''")+"' LIKE directory || '%'");
        for(int j=0;j<rsDep.size();j++)
        {
            objDep = (DeployTask)rsDep.get(j);
            objDep.AddFileToUpdate(phisicalpath);
        }

		objDep=null;
		objVFS=null;
        objf = null;
    }

	private static void publish(String FileName) throws Exception
    {
        SiteFolder objVFS = new SiteFolder();
        Folder objFolder = new Folder();
		objFolder = objVFS.GetFolder(FileName);
        publishfolder(objFolder);
		objFolder = null;
		objVFS=null;
    }
}
