/*
 * Holds public fields that link an app's name and URL to a user and a site.
 */
package PribeVio.user;

public class UserApps
{
	public int ID;
	public String AppName;
	public String AppUrl;
	public int AppID;
	public int UserID;
	public String UserName;
	public int SiteID;
	public String SiteName;
	public int Valid;

}
