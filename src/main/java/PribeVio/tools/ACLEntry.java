/*
 * Plain holder for one listed user: the id, the real name and the department.
 */
package PribeVio.tools;

public class ACLEntry {
	public String userid;
	public String TrueName;
	public String Department;

}
