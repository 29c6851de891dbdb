package PribeVio.explorer;

import java.io.FileFilter;

/**
 * Directory-listing filter that keeps only directories; files are excluded.
 */
public class folderfilter implements FileFilter {
	  /**
	   * Tests whether or not the specified abstract pathname should be
	   * included in a pathname list.
	   *
	   * @param  thefile  The abstract pathname to be tested
	   * @return  <code>true</code> if and only if <code>thefile</code>
	   *          is a directory
	   */
	  public boolean accept(java.io.File thefile) {
	    return thefile.isDirectory();
	  }
}
