/*
 * Plain public-field holder with an int ID and two strings.
 */
package PribeVio.spider;

public class SpiderLog {
    public int ID;
    public String EDesc;
    public String EDate;
}
