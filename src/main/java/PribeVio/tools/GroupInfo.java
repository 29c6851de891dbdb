/*
 * Holds a group's numeric id, its name and its site name.
 */
package PribeVio.tools;

public class GroupInfo {
	public int ID;
	public String GroupName;
	public String SiteName;
	
}
