/*
 * Holds one name and value pair of a magazine extension property.
 */
package PribeVio.magazine;

public class MagazineProperty {
    public int ID;
    public String Name;
    public String Value;
}
