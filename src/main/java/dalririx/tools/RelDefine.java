/*
 * Plain holder pairing an int ID with a RelName string, with no behavior.
 */
package dalririx.tools;

public class RelDefine {
	public int ID;
	public String  RelName;
}
