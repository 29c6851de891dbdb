/*
 * Holds one htmlversion row as built by HtmlBlock.ListVersion.
 */
package PribeVio.page;

public class HtmlVersion {
	public int ID=-1;
	public int HtmlBlockID=-1;
	public String Creator="";
	public String Version="";
	public String Content="";
	
	public HtmlVersion()
	{
		
	}
}
