/*
 * Holds one delegate listed for a resource: the user id, the real name and the department.
 */
package PribeVio.tools;

public class DelegateEntry {
	public String userid;
	public String TrueName;
	public String Department;

}
