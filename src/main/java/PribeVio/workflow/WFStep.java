/*
 * Holds one workflow step row. Workflow.StepList fills these directly, while Load reads a single
 * step by id.
 */
package PribeVio.workflow;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;

public class WFStep {
    public int ID;
    public int WfID;
    public int UserID;
    public String UserName;
    public int OrderNum;
    public int StepType;
    private String strSql;
    private ResultSet rsTable;

    public WFStep() {
    }

    public void Load(int aID) throws Exception
    {
        comDAL theDAL = new comDAL();
        ID = aID;
        strSql="SELECT * FROM WFStep WHERE id="+aID;
        rsTable = theDAL.DoSelect(strSql);

        // A null result means no step has this id; ID has already been set to aID, and the DAL is
        // closed before throwing.
        if(rsTable==null)
        {
            theDAL.close();
            throw new Exception("找不到指定的流程定义");
        }

        WfID = rsTable.getInt("wfid");
        UserID = rsTable.getInt("userid");
        UserName= Config.DealNull(rsTable.getString("username"));
        OrderNum = rsTable.getInt("ordernum");
        StepType = rsTable.getInt("steptype");
        rsTable.close();
        theDAL.close();
    }



}
