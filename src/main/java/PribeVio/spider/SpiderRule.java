/*
 * Maps rows of the SpiderRule table to objects, where each rule ties a spider id and a field name
 * to a HeadSTR and FootSTR pair of strings. Each method opens its own comDAL, builds its SQL in
 * the shared strSql field, reads through the shared rsTable field, and closes the DAL on its
 * normal path. Load fills this object from one row, Save inserts or updates from this object's
 * fields, and Delete loads the row and then removes it. List, getID and getRule read rows by
 * spider id and return new objects or values.
 */
package PribeVio.spider;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

public class SpiderRule {
    /**
     * Primary key, -1 until loaded or saved. With -1, Save takes its insert branch unless a row
     * with id -1 exists.
     */
    public int ID;
    public int SpiderID;
    public String FieldName;
    public String HeadSTR;
    public String FootSTR;

    /**
     * Scratch state reused by every method. Each call overwrites both fields, so after a call they
     * describe only the last query.
     */
    private String strSql;
    private ResultSet rsTable;

    public SpiderRule(){
        ID = -1;
        SpiderID = -1;
        FieldName = "";
        HeadSTR = "";
        FootSTR = "";
    }

	public boolean Load(int pId) throws Exception{
		comDAL theDAL = new comDAL();
	    strSql = "SELECT * FROM SpiderRule WHERE id = " + pId;
	    rsTable = theDAL.DoSelect(strSql);
	    // The code treats a null result as "no matching row". The DAL is closed before throwing,
	    // so this failure leaves no connection open.
	    if(rsTable == null){
	        theDAL.close();
	        throw new Exception("装载" + pId + "规则，找不到指定的采集规则！");
	    }else{
	    	ID = rsTable.getInt("ID");
	    	SpiderID = rsTable.getInt("SpiderID");
            FieldName = Config.DealNull(rsTable.getString("fieldname"));
            HeadSTR = Config.DealNull(rsTable.getString("headstr"));
            FootSTR = Config.DealNull(rsTable.getString("footstr"));
	        
	        rsTable.close();
	        theDAL.close();
	    }
	    // Reached only when no exception was thrown, so callers such as Delete always get true
	    // from this method.
	    return true;
	}

    public boolean Save() throws Exception {
        comDAL theDAL = new comDAL();
        strSql = "SELECT id FROM SpiderRule WHERE id= " + ID;
        rsTable = theDAL.DoSelect(strSql);
        // No row has this ID, so Save inserts. NewID replaces ID, and after the call this object
        // refers to the new row.
        if (rsTable == null) {
            comIDManager objIDManager = new comIDManager();
            ID = objIDManager.NewID("SpiderRule");
            strSql =
                    "INSERT INTO SpiderRule (id,spiderid,fieldname,headstr,footstr) "
                            + "VALUES ("
                            + ID
                            + ","
                            + SpiderID
                            + ","
                            + Config.GetFieldString(FieldName)
                            + ","
                            + Config.GetFieldString(HeadSTR)
                            + ","
                            + Config.GetFieldString(FootSTR)
                            + ")";
        } else {
            // Only headstr and footstr are written. The row must match id, SpiderID and FieldName
            // together, so if SpiderID or FieldName is changed on a loaded object, this UPDATE
            // matches no row.
            strSql =
                    "Update SpiderRule set HeadStr = "
                            + Config.GetFieldString(HeadSTR)
                            + ",footstr="
                            + Config.GetFieldString(FootSTR)
                            + " where id="
                            + ID
                            + " and spiderid ="
                            + SpiderID
                            + " and FieldName = "
                            + Config.GetFieldString(FieldName);
            // Closed only on this branch, because on the insert branch the result set is null.
            rsTable.close();
        }
        theDAL.execCommand(strSql);
        theDAL.close();
        return true;
    }

	public boolean Delete(int pId) throws Exception{
		// Load either returns true or throws when the row is missing, so a missing rule surfaces
		// as Load's exception. Load also overwrites this object's fields with the row about to be
		// deleted.
		if(Load(pId)){
	        comDAL theDAL = new comDAL(); 
	
	        strSql = "DELETE FROM SpiderRule  WHERE id="+pId;
	        theDAL.execCommand(strSql);
	
	        theDAL.close();
	        return true;
		}else{
			throw new Exception("删除:找不到指定的采集规则");
		}
	}

    /**
     * Returns null, not an empty Vector, when the spider has no rules. Otherwise the Vector holds
     * new SpiderRule objects in ascending id order.
     */
    public Vector List(int sid) throws Exception {
        comDAL theDAL = new comDAL();
        Vector vs = null;
        SpiderRule objRule = null;
        strSql = "select * from SpiderRule where spiderid = " + sid + " order by id";
        rsTable = theDAL.DoSelect(strSql);
        // a non-null result set is already positioned on its first row
        if(rsTable != null){
        	vs = new Vector();
            do{
                objRule = new SpiderRule();
                objRule.ID = rsTable.getInt("id");
                objRule.SpiderID = rsTable.getInt("spiderid");
                objRule.FieldName = Config.DealNull(rsTable.getString("fieldname"));
                objRule.HeadSTR = Config.DealNull(rsTable.getString("headstr"));
                objRule.FootSTR = Config.DealNull(rsTable.getString("footstr"));
                vs.addElement(objRule);
            }while(rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vs;
    }
    
    /**
     * Returns -1 when nothing matches. If several rows share the spider id and field name, only
     * the row the result set is positioned on is read.
     */
    public int getID(int sid,String fieldname) throws Exception {
        int rid = -1;
        comDAL theDAL = new comDAL();
        strSql = "select id from SpiderRule where spiderid = " + sid + " and fieldname = " + Config.GetFieldString(fieldname);
        rsTable = theDAL.DoSelect(strSql);
        if(rsTable != null){
        	rid = rsTable.getInt("id");
            rsTable.close();
        }
        theDAL.close();
        return rid;
    }

    /**
     * Same lookup as getID, but it builds a full, separate SpiderRule and leaves this object
     * unchanged. Returns null when no row matches.
     */
    public SpiderRule getRule(int sid,String fieldname) throws Exception {
        SpiderRule objRule = null;
        comDAL theDAL = new comDAL();
        strSql = "select * from SpiderRule where spiderid = " + sid + " and fieldname = " + Config.GetFieldString(fieldname);
        rsTable = theDAL.DoSelect(strSql);
        if(rsTable != null){
            objRule = new SpiderRule();
            objRule.ID = rsTable.getInt("id");
            objRule.SpiderID = rsTable.getInt("spiderid");
            objRule.FieldName = Config.DealNull(rsTable.getString("fieldname"));
            objRule.HeadSTR = Config.DealNull(rsTable.getString("headstr"));
            objRule.FootSTR = Config.DealNull(rsTable.getString("footstr"));
            rsTable.close();
        }
        theDAL.close();
        return objRule;
    }

	
}
