/*
 * Int fields for one group's permission record on an object: group id, object type and object id,
 * the Reader, Reporter, Editor and Publish values, and ten ext slots.
 */
package PribeVio.tools;

public class GroupACLEntry {
	public int GroupID;
	public int ObjectType;
	public int Object;
	
	public int Reader;
	public int Reporter;
	public int Editor;
	public int Publish;
	public int ext1;
	public int ext2;
	public int ext3;
	public int ext4;
	public int ext5;
	public int ext6;
	public int ext7;
	public int ext8;
	public int ext9;
	public int ext10;
}
