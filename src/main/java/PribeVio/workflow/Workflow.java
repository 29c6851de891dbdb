/*
 * Defines a content workflow as an ordered list of group steps and moves content through it. Load
 * or ListAll fill the definition, Save stores it, and the step methods edit WFStep rows ordered by
 * ordernum. CreateInstance copies the steps into WfStepInstance rows for one content id and calls
 * SendToNextGroup. That method delivers the content through Inbox to the next step's group, skips
 * steps whose group is empty, and clears the instance rows and inbox entries once no step remains.
 */
package PribeVio.workflow;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

public class Workflow {
    private String strSql;
    private ResultSet rsTable;
    public int WfType;
    public String WfName;
    public String WfDescription;
    public int ID;
    public int SiteID;

    public Workflow() {
    }

    /**
     * Throws if no row has this id, but ID is set to aID even when the load fails.
     */
    public void Load(int aID) throws Exception
    {
        comDAL theDAL = new comDAL();
		ID = aID;
		strSql="SELECT * FROM Workflow WHERE id="+aID;
        rsTable = theDAL.DoSelect(strSql);

		if(rsTable==null)
		{
                    theDAL.close(); 
                    throw new Exception("找不到指定的流程定义");
                }

		WfType = rsTable.getInt("wftype");
		WfName = Config.DealNull(rsTable.getString("wfname"));
		WfDescription = Config.DealNull(rsTable.getString("wfdescription"));
		SiteID = rsTable.getInt("siteid");
		rsTable.close();
        theDAL.close();
    }

    /**
     * Updates the row for the current ID if it exists. Otherwise it inserts a row under a fresh id
     * from comIDManager, so ID changes after saving a workflow that was not yet stored.
     */
    public void Save() throws Exception
	{
        comDAL theDAL = new comDAL();
        strSql ="SELECT id FROM Workflow WHERE id="+ID;
        rsTable = theDAL.DoSelect(strSql);

        if(rsTable==null)
        {
            comIDManager objIDM = new comIDManager();
            ID = objIDM.NewID("Workflow");
            objIDM = null;

            strSql ="INSERT INTO Workflow (ID,wftype,wfname,wfdescription,siteid) VALUES ("+ID+","+WfType+","+Config.GetFieldString(WfName)+","+Config.GetFieldString(WfDescription)+","+SiteID+")";
        }
        else
        {
            strSql = "UPDATE Workflow SET wftype="+WfType+",wfname="+Config.GetFieldString(WfName)+",wfdescription="+Config.GetFieldString(WfDescription)+",siteid="+SiteID+" WHERE id="+ID;
            rsTable.close();
        }

        theDAL.execCommand(strSql);
        theDAL.close();
    }
    public void Delete() throws Exception
	{
        comDAL theDAL = new comDAL();
        // Channels pointing at this workflow are reset to -1 first; then its steps, and finally
        // the workflow row, are removed.
        theDAL.execCommand("UPDATE cms_channel SET workflow=-1 WHERE workflow="+ID);
        theDAL.execCommand("DELETE FROM WfStep WHERE wfid="+ID);
        theDAL.execCommand("DELETE FROM Workflow WHERE id="+ID);
        theDAL.close();
    }

    /**
     * Returns the workflows of site sid in id order; a site with none gives an empty Vector.
     */
    public Vector ListAll(int sid) throws Exception
	{
        comDAL theDAL = new comDAL();
        strSql = "SELECT * from Workflow where siteid="+sid+" ORDER BY id";
        Vector retV = new Vector();
        rsTable = theDAL.DoSelect(strSql);
        if(rsTable!=null)
        {
            do
            {
                Workflow awf = new Workflow();
                awf.ID          = rsTable.getInt("id");
                awf.WfType      = rsTable.getInt("wftype");
                awf.WfName      =Config.DealNull(rsTable.getString("wfname"));
                awf.WfDescription      =Config.DealNull(rsTable.getString("wfdescription"));
                awf.SiteID      = rsTable.getInt("siteid");
                retV.addElement(awf);
            }
            while(rsTable.next());
            rsTable.close();

        }
        theDAL.close();
        return retV;
    }
    /**
     * No ORDER BY is used here. CreateInstance copies each step's stored ordernum, so instance
     * order does not depend on this list's order.
     */
    public Vector StepList() throws Exception
    {
    	  comDAL theDAL = new comDAL();
		  strSql = "SELECT * FROM WFStep WHERE wfid="+ID;
		  Vector retV = new Vector();
		  rsTable = theDAL.DoSelect(strSql);
		  if(rsTable!=null)
		  {
		  	do
			{
				WFStep awf = new WFStep();
				awf.ID          = rsTable.getInt("id");
				awf.WfID      = rsTable.getInt("wfid");
				awf.UserID      = rsTable.getInt("userid");
				awf.UserName      =Config.DealNull(rsTable.getString("username"));
				awf.OrderNum      = rsTable.getInt("ordernum");
				awf.StepType      = rsTable.getInt("steptype");
				retV.addElement(awf);
			}
		  	while(rsTable.next());
            rsTable.close();
            }
            theDAL.close();
            return retV;
    }
    public void ClearStep() throws Exception
    {
        comDAL theDAL = new comDAL();
        theDAL.execCommand("DELETE FROM WFStep WHERE wfid="+ID);
        theDAL.close();
    }
    /**
     * Returns the instance steps of the same content from instance iid onward, sorted by ordernum.
     * An unknown iid falls back to cid -1 and ordernum 0.
     */
    public Vector StepListAfterInstance(int iid) throws Exception
    {
        comDAL theDAL = new comDAL();
        strSql = "select ordernum,cid from WFStepInstance where id="+iid;
        rsTable = theDAL.DoSelect(strSql);
        int OrderNum;
        int cid;
        Vector vwf = new Vector();
        if(rsTable!=null)
        {
            OrderNum = rsTable.getInt("ordernum");
            cid = rsTable.getInt("cid");
            rsTable.close();
        }
        else
        {
            OrderNum = 0;
            cid =-1;
        }

        strSql = "SELECT * FROM WFStepInstance WHERE cid="+cid+" and ordernum>="+OrderNum+" order by ordernum";
        rsTable = theDAL.DoSelect(strSql);

        if(rsTable!=null)
        {
            do
            {
                WFStepInstance awf = new WFStepInstance();
                awf.ID          = rsTable.getInt("id");
                awf.WFType      = rsTable.getInt("wftype");

                awf.UserID      = rsTable.getInt("userid");
                awf.UserName      =Config.DealNull(rsTable.getString("username"));
                awf.OrderNum      = rsTable.getInt("ordernum");

                awf.Status         =rsTable.getInt("status");
                awf.StepType      = rsTable.getInt("steptype");
                vwf.addElement(awf);
            }
            while(rsTable.next());
            rsTable.close();
        }
        theDAL.close();
        return vwf;
    }
    /**
     * Inserts a step whose userid column holds GroupID. With a known preNode, the step goes right
     * after it: for steps 1,2,3 with preNode at 2, the old 3 becomes 4 and the new step takes 3.
     * Otherwise the step is appended after the highest ordernum.
     */
    public void AddStep(int GroupID,String GroupName,int StepType,int preNode) throws Exception
	{
        // Any exception here is caught and only its message printed, so the caller is not told
        // whether the step was added.
        try
        {
            comDAL theDAL = new comDAL();

            comIDManager objIDM = new comIDManager();

            int OrderNum=1,sid;
            strSql="select ordernum from WFStep where id="+preNode;
            rsTable = theDAL.DoSelect(strSql);
            if(rsTable!=null)
            {
                OrderNum = rsTable.getInt("ordernum")+1;
                // The shift runs before the insert so that the new step's ordernum is free when it
                // is written.
                strSql = "update wfstep set ordernum=ordernum+1 where wfid="+ID+" and ordernum>"+rsTable.getInt("ordernum");
                theDAL.execCommand(strSql);
                rsTable.close();
            }
            else
            {
                strSql="select max(ordernum) as maxordernum from wfstep where wfid="+ID;
                rsTable = theDAL.DoSelect(strSql);
                if(rsTable!=null)
                {
                    // max over no rows yields NULL, which getInt reads as 0, so the first step of
                    // an empty workflow gets ordernum 1.
                    OrderNum = rsTable.getInt("maxordernum")+1;
                    rsTable.close();
                }
            }
            
            sid = objIDM.NewID("WFStep");
            objIDM = null;

            strSql = "INSERT INTO WFStep (id,wfid,userid,username,ordernum,steptype) VALUES ("+sid+","+ID+","+GroupID+","+Config.GetFieldString(GroupName)+","+OrderNum+","+StepType+")";
            theDAL.execCommand(strSql);
            theDAL.close();
            theDAL = null;

        }
        catch(Exception e) {System.out.println(e.getMessage());}
    }
    public void UpdateStep(int GroupID,String GroupName,int StepType,int sid) throws Exception
    {
        comDAL theDAL = new comDAL();

        strSql = "update WFStep set userid="+GroupID+",username="+Config.GetFieldString(GroupName)+",steptype="+StepType+" where id="+sid;
        theDAL.execCommand(strSql);
        theDAL.close();
        theDAL = null;

    }
    /**
     * Remaining steps are not renumbered; the gap does not affect SendToNextGroup, which only
     * looks for the next larger ordernum.
     */
    public void DeleteStep(int sid) throws Exception
    {
        comDAL theDAL = new comDAL();
        theDAL.execCommand("delete from WFStep where id="+sid);
        theDAL.close();
        theDAL = null;
    }
    /**
     * Requires ID and WfType to be set, for example by Load. Each step becomes a WfStepInstance
     * row for cid with status 0, then delivery starts from onum 0.
     */
    public void CreateInstance(int cid) throws Exception
	{
        comIDManager objIDM = new comIDManager();
        Vector sl = StepList();
        comDAL theDAL = new comDAL();
        int vsize = 0,iid;
		vsize = sl.size();

        for(int i=0;i<vsize;i++)
		{
			WFStep aws = (WFStep)sl.get(i);

            iid = objIDM.NewID("WFStepInstance");

			strSql = "INSERT INTO WfStepInstance (id,wftype,cid,userid,username,ordernum,status,steptype,wfid) VALUES ("+iid+","+WfType+","+cid+","+aws.UserID+","+Config.GetFieldString(aws.UserName)+","+aws.OrderNum+",0,"+aws.StepType+","+ID+")";

            theDAL.execCommand(strSql);
        }
        SendToNextGroup(cid,0);
        theDAL.close();
    }
    /**
     * Picks the instance step for cid with the smallest ordernum above onum, using a LIMIT 0,1
     * subquery, and treats its userid as a group id.
     */
    public void SendToNextGroup(int cid,int onum) throws Exception
	{
        comDAL theDAL = new comDAL();

        Inbox objInbox = new Inbox();
        strSql = "select * from (SELECT userid,id,ordernum FROM WfStepInstance WHERE cid="+cid+" AND OrderNum>"+onum+" ORDER BY ordernum) k limit 0,1" ;
        ResultSet rsTable = theDAL.DoSelect(strSql);

        // No later step remains, so the content's inbox entries and instance rows are deleted and
        // its status is set to 102.
        if(rsTable==null)
		{
			theDAL.execCommand("DELETE FROM Inbox WHERE cid="+cid);
			theDAL.execCommand("DELETE FROM WfStepInstance WHERE cid="+cid);
			theDAL.execCommand("UPDATE cms_content SET status=102 WHERE id="+cid);
        }
		else
		{
			// An empty group is skipped by recursing from its ordernum. For groups at 1,2,3 with
			// group 2 empty, a call with onum 1 passes over 2 and delivers to 3; each recursion
			// opens its own DAL.
			if(objInbox.GroupHaveUser(rsTable.getInt("userid")))
				objInbox.ReceiveDocGroup(cid,rsTable.getInt("userid"),rsTable.getInt("id"));
			else
				SendToNextGroup(cid,rsTable.getInt("ordernum"));
            rsTable.close();
        }
        theDAL.close();
    }

}
