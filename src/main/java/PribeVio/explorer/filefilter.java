package PribeVio.explorer;

import java.io.FileFilter;

/**
 * Directory-listing filter that keeps only regular files; directories are excluded.
 */
public class filefilter implements FileFilter {
	  /**
	   * Tests whether or not the specified abstract pathname should be
	   * included in a pathname list.
	   *
	   * @param  thefile  The abstract pathname to be tested
	   * @return  <code>true</code> if and only if <code>thefile</code>
	   *          is a normal file
	   */
	  public boolean accept(java.io.File thefile) {
	    return thefile.isFile();
	  }
}
