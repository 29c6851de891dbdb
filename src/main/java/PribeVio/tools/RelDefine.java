/*
 * Plain holder for a named relation and its numeric id.
 */
package PribeVio.tools;

public class RelDefine {
    public String RelName;
    public int ID;//编号
    
    public RelDefine()
    {
        
    }
    
}
