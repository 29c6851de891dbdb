/*
 * Plain holder for one ImgLib row, filled by ImageLibrary.ListImage.
 */
package PribeVio.channel;

import java.util.Date;

public class Image {
	public int id;
	public String title;
	public String thumbfile;
	public String filename;
	public Date uploadtime;
	public int siteid;
}
