/*
 * Builds an in-memory tree of named nodes and renders it depth-first into one HTML string of
 * nested div elements, using indent, connector and folder images and JavaScript click handlers.
 * Callers create a root with the three-argument constructor, add nodes with CreateChild, call Draw
 * on the root, then read the markup with DrawString. The output buffer, the current depth and the
 * per-depth sibling flags are static, so every node shares them. Building the whole tree before
 * drawing is required, because each CreateChild goes through init(), which resets the shared
 * buffer and counters.
 */
package PribeVio.tools;

import java.util.Enumeration;
import java.util.Vector;

public class TreeNode {


	/**
	 * Children in insertion order; a child's Index is its 1-based position in this vector.
	 */
	public Vector mcolChildren = new Vector();
      
    private String meName; 
    private String parentName;
    private String childName;
    private String aName;
    private String treeName;
    private String folderName;
    private boolean mbChildrenInitialized;
    public String Path;
    public String Value;
    public long Index;
    public TreeNode Parent;
    public static String rn="\r\n";
    public static int gblLayer=0;
    public static int gblCount=0;  
    /**
     * Indexed by drawing depth (the root is depth 1), so trees deeper than 99 levels overflow this
     * array in Draw.
     */
    public static boolean[] ArrayHaveBrother=new boolean[100];
    public static String OutputBuffer;
       
        
    public int ChildCount(){
           return mcolChildren.size();
    }
    
        
    /**
     * Derives the HTML element names from uriid, e.g. "7" gives "m7Parent", "m7Child" and
     * "m7Folder", which the emitted script calls refer to.
     */
    public void InitName(String uriid){
            meName="m"+uriid;
            parentName="m"+uriid+"Parent";
            childName="m"+uriid+"Child";
            aName="m"+uriid+"a";
            treeName="m"+uriid+"Tree";
            folderName="m"+uriid+"Folder";
            mbChildrenInitialized=false;
    }
    
    public TreeNode(String szValue,String szPath,String szUriid){
            Path=szPath;
   		    Value=szValue;
            Parent=null;
            Index=0;
            init();
            InitName(szUriid);          
    }
    
    /**
     * Building the throwaway node runs init(), so this constructor also clears the shared
     * OutputBuffer and depth counters.
     */
    public TreeNode(){
            TreeNode tmpTree=new TreeNode("","","");
    }
    
    private void InitChildList(){
		   mcolChildren=new Vector();
	       mbChildrenInitialized=true;
    }
    
    /**
     * The child list is created lazily, so mbChildrenInitialized later tells Draw whether this
     * node gets an expand link.
     */
    public TreeNode CreateChild(String szValue,String szPath,String szUriid){
           if (!mbChildrenInitialized)
              InitChildList();
           TreeNode tmp=new TreeNode();
           tmp.Path=szPath;
           tmp.Value=szValue;
		   tmp.Parent = this;
		   // Index is 1-based: with two existing children the new one gets 3.
		   tmp.Index = (mcolChildren.size() + 1);
		   tmp.InitName(szUriid);
		   mcolChildren.addElement(tmp);
           return tmp;
   }
		   
   public void Draw(){
        // Depth goes up on entry and back down at the end, so each node sees its own depth during
        // recursion.
        gblLayer ++;
		boolean HaveBrother;
		if (Parent != null){
		   // A node has a later sibling when its Index is below the parent's child count: with 3
		   // children, Index 2 gives true and Index 3 gives false.
		   if (Parent.mcolChildren.size() > Index)
		      HaveBrother = true;
		   else 
			  HaveBrother = false;
		}else
		   HaveBrother = false;
		ArrayHaveBrother[gblLayer] = HaveBrother;
		OutputBuffer = OutputBuffer + rn + "<div ID=\"" + parentName + "\" class=\"parent\">";
		// Draws one image for each ancestor depth, choosing i.gif when that ancestor still had
		// later siblings and white.gif otherwise.
		for(int i=1;i<gblLayer;i++){
			if (ArrayHaveBrother[i]) 
			   OutputBuffer = OutputBuffer + "<img src=\"images/i.gif\" align=\"absmiddle\" border=\"0\">";
			else
			   OutputBuffer = OutputBuffer + "<img src=\"images/white.gif\" align=\"absmiddle\" border=\"0\">";
		}
			 // Only nodes that have had CreateChild called get the clickable expander; others get
			 // a plain t or l connector image.
			 if (mbChildrenInitialized){
                if (HaveBrother){                	
                   OutputBuffer = OutputBuffer +"<a name=\""+ aName +"\" href=\"#\" onClick=\"FolderExpand('"+ meName+"','"+Path+"')\">";
                   OutputBuffer = OutputBuffer +"<img name=\""+ treeName +"\" src=\"images/tminus.gif\" align=absmiddle border=0>";                   
                }else{
                   OutputBuffer = OutputBuffer +"<a name=\""+ aName +"\" href=\"#\" onClick=\"FolderExpand('"+ meName+"','"+Path+"','last')\">";
                   OutputBuffer = OutputBuffer +"<img name=\""+ treeName +"\" src=\"images/lminus.gif\" align=absmiddle border=0>";                   
                }
                OutputBuffer = OutputBuffer +"</a>" + rn;
             }else{
                if (HaveBrother){
                   OutputBuffer = OutputBuffer +"<img name=\""+ treeName +"\" src=\"images/t.gif\" align=absmiddle border=0>" + rn;
                }else{
                   OutputBuffer = OutputBuffer +"<img name=\""+ treeName +"\" src=\"images/l.gif\" align=absmiddle border=0>" + rn;
                }
             }
             
        OutputBuffer = OutputBuffer +"<span onmouseup=\"OpenFolder('"+meName+"','"+Path+"');\">"+
                         "<img name=\""+folderName+"\" src=\"images/foldericon.gif\" class=\"icon\" align=absmiddle border=0>" +
                          "<font class=\"item\"><a class=dir href=#>"+Value+"</a></font></span>"+rn;

		OutputBuffer = OutputBuffer + "</div>" + rn;
		OutputBuffer = OutputBuffer + "<div ID=\"" + childName + "\" class=\"child\">" + rn;
		// Children are drawn recursively inside this node's child div, so the markup nesting
		// follows the tree.
		if (mbChildrenInitialized){				
		Enumeration enu = mcolChildren.elements();
		while (enu.hasMoreElements()){	
			TreeNode c = (TreeNode)enu.nextElement();
			c.Draw();	
		}		   
		}
		OutputBuffer = OutputBuffer + "</div>" + rn;
		gblLayer --;
                
   }
   public String DrawString(){
       return OutputBuffer;
   }
   
   /**
    * Resets the shared depth, counters, sibling flags and buffer, and starts the output with the
    * rolenav.js script tag.
    */
   public void init(){
   		gblLayer=0;
                gblCount=0;
                for(int i=0;i< 100; i++)
                     ArrayHaveBrother[i]=false;
                mcolChildren.clear();
                OutputBuffer="<script language=\"javascript\" src=\"rolenav.js\"></script>";
   }

   
   
   protected void finalize(){
     mcolChildren.clear();     
   }
	
}
