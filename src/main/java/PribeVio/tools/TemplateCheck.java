/*
 * Finds template files under a site's templates directory that no database record refers to, and
 * marks them for deletion. getTemplateList collects the referenced paths from channel, page,
 * subject, magazine and column tables, each prefixed with the site directory. getTemplateFileList
 * walks the disk into the fileSet field. comp removes the referenced paths from the disk set and
 * prints what remains, and deleteFile schedules those files for removal. main runs this sequence
 * for site 1.
 */
package PribeVio.tools;

import PribeVio.db.comDAL;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

public class TemplateCheck {
    private ResultSet rsTable;
    
    public Set getTemplateList(int siteid){
        String siteDir = Config.SiteDirectory ;
        // Each database value is appended directly to this prefix. With SiteDirectory "/data/cms",
        // "/templates/a.html" becomes "/data/cms/site1/templates/a.html", which must equal the
        // disk path exactly to count as used.
        siteDir += "/site" + siteid;
        Set set = new HashSet();
        try{
            comDAL theDAL=new comDAL();
            String sql = "select distinct indextemplate as tpath from cms_channel t order by tpath";
            rsTable=theDAL.DoSelect(sql);
            if (rsTable!=null){
                do{
                    set.add(siteDir + rsTable.getString("tpath"));                       
                }while (rsTable.next());
                rsTable.close();
            
            }
            sql = "select distinct template as tpath from cms_channel t order by tpath";
            rsTable=theDAL.DoSelect(sql);
            if (rsTable!=null){
                do{
                    set.add(siteDir + rsTable.getString("tpath"));             
                }while (rsTable.next());
                rsTable.close();
            
            }
            // A UNION removes duplicates across all the listed template columns, and its result
            // column takes the name tpath from the first select.
            sql = "select distinct template  as tpath from cms_attach t union select todaytemplate from cms_channel union select imagetemplate from cms_channel"
                + " union select template from page union select template from pagecolumn union select template from subjecttype union select template from subject"
                + " union select indextemplate from subjectcolumn union select contenttemplate from subjectcolumn union select covertemplate from magazine"
                + " union select indextemplate from magazine union select indextemplate from cms_column union select template from cms_column order by tpath";
            rsTable=theDAL.DoSelect(sql);
            if (rsTable!=null){
                do{
                    set.add(siteDir + rsTable.getString("tpath"));
                }while (rsTable.next());
                rsTable.close();
            }
            set.remove(null);
             
        }catch(Exception e){
            e.printStackTrace();
            // Any database error is printed and then rethrown unchecked, so callers get no partial
            // set.
            throw new RuntimeException(e);
        }
        return set;
    }
   public Set getTemplateFileList(int siteid){
        String siteDir = Config.SiteDirectory ;
        siteDir += "/site" + siteid + "/templates/";       
        File file = new File(siteDir);
        Set set = new HashSet();
        set = listFile(file);
        return set;
    }
    /**
     * Accumulates across every listFile call on this instance. Each call therefore returns the
     * same set, containing the files of all directories walked so far.
     */
    Set fileSet = new HashSet();
    public Set listFile(File file){
        File[] files = file.listFiles();
        // Recurses into subdirectories and ignores their return value, because the recursive calls
        // add to the same fileSet.
        for(File f : files){
            if(f.isDirectory()){
                listFile(f);
            }else{
                // Absolute paths get forward slashes so that Windows paths can match the
                // slash-separated database paths.
                fileSet.add(f.getAbsolutePath().replace("\\","/"));
            }
        }
        return fileSet;
    }
    public Set comp(Set tset, Set fset){
    
        // Removes the matches from fset itself, so the argument is changed and returned. Only the
        // unreferenced files remain.
        for(Object o : tset){
            if(fset.contains((String) o)){
                fset.remove((String) o);
            }
        }
        // Prints the count with no line break, followed by one path per line.
        System.out.print(fset.size());
        for(Object o : fset){
            System.out.println(o);
        }
        return fset;
    }
    public void deleteFile(Set set){
        for(Object o : set){
            File file = new  File((String)o);
            // deleteOnExit only registers the file. Deletion happens when the JVM terminates
            // normally, not during this call.
            file.deleteOnExit();
        }
    }
    public static void main(String[] args){
        TemplateCheck tc = new TemplateCheck();
        Set set = tc.comp(tc.getTemplateList(1),tc.getTemplateFileList(1));
        tc.deleteFile(set);
    }
}
