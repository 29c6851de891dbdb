/*
 * Holds one per-content copy of a workflow step, filled by Workflow.StepListAfterInstance.
 */
package PribeVio.workflow;

public class WFStepInstance {
	  public int ID;
	  public int WFType;
	  public int CID;
	  public int UserID;
	  public String UserName;
	  public int OrderNum;
	  public int Status;
	  public int StepType;
	  public int WFID;

	public WFStepInstance() {
	}



}
