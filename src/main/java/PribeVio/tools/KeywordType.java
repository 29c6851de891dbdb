/*
 * Plain holder for a keyword type's id, name and owning site.
 */
package PribeVio.tools;

public class KeywordType {
    public int TypeID;
    public String TypeName;
    public int SiteID;
    
    public KeywordType()
    {
        
    }
}
