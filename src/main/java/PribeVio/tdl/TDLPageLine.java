/*
 * Groups up to five page links shown on one line, as filled by TDLPageColumn.Lines, and lists the
 * ones present.
 */
package PribeVio.tdl;

import java.util.Vector;

public class TDLPageLine {
    public TDLPageLink Link1;
    public TDLPageLink Link2;
    public TDLPageLink Link3;
    public TDLPageLink Link4;
    public TDLPageLink Link5;

    public TDLPageLine(){
        Link1 = null;
        Link2 = null;
        Link3 = null;
        Link4 = null;
        Link5 = null;
    }
    
    /**
     * Returns a new Vector of the non-null links in slot order, so positions shift past an empty
     * slot: with Link2 null, Link3 lands at index 1.
     */
    public Vector Links() throws Exception{
       Vector retv = new Vector();
       if(this.Link1!=null){
           retv.addElement(this.Link1);
       }
       if(this.Link2 != null){
           retv.addElement(this.Link2);
       }
       if(this.Link3 != null){
           retv.addElement(this.Link3);
       }
       if(this.Link4 != null){
           retv.addElement(this.Link4);
       }
       if(this.Link5 != null){
           retv.addElement(this.Link5);
       }
       return retv;
    }
}
