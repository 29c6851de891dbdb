/*
 * Runs one publishing pass over the CMS database on each timer tick. It first works out which
 * channel schedules are due, then marks channels, subjects and pages dirty once timed publish or
 * take-down dates have passed, and moves the content statuses forward. Dirty channel ids go to the
 * shared WorkQueue, while dirty subjects and pages are regenerated on this thread. The pass then
 * starts workflow instances for submitted content, cancels expired top placements and carries out
 * pending CDS distributions. Every query in run goes through the one comDAL opened at its start,
 * and run returns at once while IsBusyPublish is set.
 */
package PribeVio.server;

import PribeVio.channel.CDS;
import PribeVio.channel.CDSExecution;
import PribeVio.channel.Content;
import PribeVio.db.comDAL;
import PribeVio.page.HomePage;
import PribeVio.subject.Subject;
import PribeVio.tdl.Document;
import PribeVio.tools.Config;
import PribeVio.workflow.Workflow;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;

class PublishTaskOut extends TimerTask
{

    /**
     * Set for the length of a pass; run clears it on both the normal and the exception path.
     */
    private boolean IsBusyPublish;
    comDAL theDAL;
    String strSql;
    ResultSet rsTable;
    String errStr;
    /**
     * Receives the id of each dirty channel; this task only enqueues them and does not wait for
     * their generation.
     */
    WorkQueue theQueue;

    public PublishTaskOut(WorkQueue aqueue)
    {
        IsBusyPublish = false;
        errStr = "";
        theQueue = aqueue;
    }

    /**
     * Zero-pads to two digits so the built times compare correctly as strings: 7 gives "07" and 12
     * gives "12". Values of 100 or more are left as they are.
     */
    private String ts(int num)
    {
        String retV = "";
        if(num < 10)
            retV = "0";
        retV = (new StringBuilder(String.valueOf(retV))).append(num).toString();
        return retV;
    }

    public void run()
    {
        if(IsBusyPublish)
            return;
        IsBusyPublish = true;
        try {
			theDAL = new comDAL();
			System.out.println(new java.util.Date() + "：开始处理。");
			// Now is read once, so every schedule in this pass is judged and rescheduled against
			// the same moment.
			Date nDate = Config.Now();
			String NowTime = Config.GetDateString(nDate);
			String theTime = "";
			String NextTime = "";
			boolean dothisSpider = false;
			ResultSet rs = null;
			// The do-while reads the current row before calling next(), so it relies on DoSelect
			// returning null when there are no rows and otherwise a set already on its first row;
			// the later loops in run follow the same pattern.
			strSql = "select * from channelschedule";
			rs = theDAL.DoSelect(strSql);
			if(rs != null)
			{
			    do
			    {
			        dothisSpider = false;
			        switch(rs.getInt("scheduletype"))
			        {
			        // Interval schedule: it is due as soon as the stored NextTime is behind now.
			        // All these checks are plain string comparisons, which order correctly only
			        // because both sides share one zero-padded layout.
			        case 0:
			            if(NowTime.compareTo(rs.getString("NextTime")) > 0)
			                dothisSpider = true;
			            break;

			        // Daily schedule: the run time is today's date plus thour:tminute, so thour 9
			        // and tminute 5 give "... 09:05". Now must be past both that time and
			        // NextTime.
			        case 1:
			            theTime = (new StringBuilder(String.valueOf(NowTime.substring(0, 10)))).append(" ").append(ts(rs.getInt("thour"))).append(":").append(ts(rs.getInt("tminute"))).toString();
			            if(NowTime.compareTo(rs.getString("NextTime")) > 0 && NowTime.compareTo(theTime) > 0)
			                dothisSpider = true;
			            break;

			        // Handled exactly like type 1, both here and when NextTime is advanced.
			        case 2:
			            theTime = (new StringBuilder(String.valueOf(NowTime.substring(0, 10)))).append(" ").append(ts(rs.getInt("thour"))).append(":").append(ts(rs.getInt("tminute"))).toString();
			            if(NowTime.compareTo(rs.getString("NextTime")) > 0 && NowTime.compareTo(theTime) > 0)
			                dothisSpider = true;
			            break;

			        // Type 3 keeps "yyyy-MM" from now and appends tday, giving a monthly time
			        // such as "2024-05-15 09:00".
			        case 3:
			            theTime = (new StringBuilder(String.valueOf(NowTime.substring(0, 7)))).append("-").append(ts(rs.getInt("tday"))).append(" ").append(ts(rs.getInt("thour"))).append(":").append(ts(rs.getInt("tminute"))).toString();
			            if(NowTime.compareTo(rs.getString("NextTime")) > 0 && NowTime.compareTo(theTime) > 0)
			                dothisSpider = true;
			            break;

			        // One-off schedule built from a full tyear-tmonth-tday date. Because ts pads
			        // only below 10, tyear must hold the full four-digit year for the string to
			        // compare correctly.
			        case 4:
			            theTime = (new StringBuilder(String.valueOf(ts(rs.getInt("tyear"))))).append("-").append(ts(rs.getInt("tmonth"))).append("-").append(ts(rs.getInt("tday"))).append(" ").append(ts(rs.getInt("thour"))).append(":").append(ts(rs.getInt("tminute"))).toString();
			            if(NowTime.compareTo(rs.getString("NextTime")) > 0 && NowTime.compareTo(theTime) > 0)
			                dothisSpider = true;
			            break;
			        }
			        if(dothisSpider)
			        {
			            // Only marks the channel; the actual generation happens later, when the
			            // dirty channels are queued.
			            theDAL.execCommand("update cms_channel set dirty=1 where id=" + rs.getInt("channelid"));
			            switch(rs.getInt("scheduletype"))
			            {
			            case 0:
			                // The next run is now plus timelength times 300 in DateAdd's unit, so
			                // timelength 2 adds 600.
			                NextTime = Config.GetDateString(Config.DateAdd(nDate, rs.getInt("timelength") * 5 * 60));
			                break;

			            case 1:
			                // Tomorrow's date with the configured hour and minute, so a daily
			                // schedule fires at most once per day even if this pass runs late.
			                NextTime = Config.GetDateString(Config.DateAdd("d", 1, nDate));
			                NextTime = (new StringBuilder(String.valueOf(NextTime.substring(0, 10)))).append(" ").append(ts(rs.getInt("thour"))).append(":").append(ts(rs.getInt("tminute"))).toString();
			                break;

			            case 2:
			                NextTime = Config.GetDateString(Config.DateAdd("d", 1, nDate));
			                NextTime = (new StringBuilder(String.valueOf(NextTime.substring(0, 10)))).append(" ").append(ts(rs.getInt("thour"))).append(":").append(ts(rs.getInt("tminute"))).toString();
			                break;

			            case 3:
			                // The same day and time in the next month; the day comes from tday,
			                // not from now.
			                NextTime = Config.GetDateString(Config.DateAdd("M", 1, nDate));
			                NextTime = (new StringBuilder(String.valueOf(NextTime.substring(0, 7)))).append("-").append(ts(rs.getInt("tday"))).append(" ").append(ts(rs.getInt("thour"))).append(":").append(ts(rs.getInt("tminute"))).toString();
			                break;

			            case 4:
			                // A far-future NextTime means a one-off schedule is never due again.
			                NextTime = "2099-12-31 23:59:59";
			                break;
			            }
			            // The update is keyed by channelid, so every schedule row of that channel
			            // gets this NextTime.
			            theDAL.execCommand((new StringBuilder("update channelschedule set nexttime='")).append(NextTime).append("' where channelid=").append(rs.getString("channelid")).toString());
			        }
			    } while(rs.next());
			    rs.close();
			}
			// The batch runs in the order added. The four dirty-marking statements look for
			// content still at status 3 or at 4/5, so they must come before the two status changes
			// that move those rows on.
			Statement statement = theDAL.getConnection().createStatement();
			strSql = (new StringBuilder("UPDATE cms_channel SET Dirty=1 WHERE exists (SELECT columnid FROM cms_content WHERE status=3 AND publishdate<")).append(Config.GetFieldString(Config.Now())).append(" and columnid=cms_channel.id)").toString();
			statement.addBatch(strSql);
			strSql = (new StringBuilder("UpDate cms_channel set dirty=1 where exists (select columnid from subject where status=3 and publishdate<")).append(Config.GetFieldString(Config.Now())).append(" and columnid=cms_channel.id)").toString();
			statement.addBatch(strSql);
			strSql = (new StringBuilder("UPDATE cms_channel SET Dirty=1 WHERE exists (SELECT columnid FROM cms_content WHERE (status=4 or status=5) AND downlinedate<")).append(Config.GetFieldString(Config.Now())).append(" and columnid=cms_channel.id)").toString();
			statement.addBatch(strSql);
			strSql = (new StringBuilder("UPDATE Subject SET Dirty=1 WHERE exists (SELECT issueid FROM cms_content WHERE status=3 AND publishdate<")).append(Config.GetFieldString(Config.Now())).append(" and issueid=subject.id)").toString();
			statement.addBatch(strSql);
			// Due content goes from 3 to 5. Because the next statement runs after this one, an
			// item whose publish and take-down dates have both passed ends at 106 in a single
			// pass.
			strSql = (new StringBuilder("UPDATE cms_content SET status=5 WHERE status=3 AND publishdate<")).append(Config.GetFieldString(Config.Now())).toString();
			statement.addBatch(strSql);			
			strSql = (new StringBuilder("UPDATE cms_content SET status=106 WHERE (status =4 or status=5) AND downlinedate<")).append(Config.GetFieldString(Config.Now())).toString();
			statement.addBatch(strSql);				
			statement.executeBatch();
			statement.close();
			System.out.println(new java.util.Date() + "：检查结束。");
			rsTable = null;
			// Channels whose parent is -1 are left out; each remaining dirty channel id goes to
			// the queue.
			rsTable = theDAL.DoSelect("SELECT id FROM cms_channel WHERE Dirty=1 and parent>-1");
			if(rsTable != null)
			{
			    do
			    {
			        Integer aThread = new Integer(rsTable.getInt("id"));
			        theQueue.execute(aThread);
			    } while(rsTable.next());
			    rsTable.close();
			}
			rsTable = null;
			rsTable = theDAL.DoSelect("SELECT id FROM Subject WHERE Dirty=1");
			// One Subject object is reloaded for each row.
			Subject oneSubject = new Subject();
			if(rsTable != null)
			{
			    do
			    {
			        oneSubject.Load(rsTable.getInt("id"));
			        errStr = oneSubject.Title;
			        System.out.println("专题『" + oneSubject.Title + "』有内容需要发布。");
			        WriteLog("专题『" + oneSubject.Title + "』有内容需要发布。");
			        try
			        {
			            oneSubject.Generate();
			            // Dirty is cleared only after Generate succeeds, so a subject that fails
			            // stays dirty and is retried on the next pass.
			            theDAL.execCommand("UPDATE Subject SET Dirty=0 WHERE id=" + oneSubject.ID);
			        }
			        catch(Exception e)
			        {
			            // The failure is logged with the subject title held in errStr, and the
			            // loop moves on to the next subject.
			            WriteLog((new StringBuilder("内容发布服务：")).append(e).append(",专题 ").append(errStr).toString());
			            System.out.println((new StringBuilder("内容发布服务：")).append(e).append(",专题 ").append(errStr).toString());
			        }
			    } while(rsTable.next());
			    rsTable.close();
			}
			oneSubject = null;
			ResultSet rsPage = null;
			rsPage = theDAL.DoSelect("select id,pagename from Page");
			HomePage objPage = null;
			if(rsPage != null)
			{
			    do
			    {
			        // A fresh HomePage for each row, so Dirty starts from whatever Load sets for
			        // that page.
			        objPage = new HomePage();
			        objPage.Load(rsPage.getInt("id"));
			        errStr = objPage.PageName;
			        strSql = (new StringBuilder("SELECT id FROM PageContent WHERE status=3 AND exists(SELECT id FROM PageColumn WHERE Pageid=")).append(objPage.ID).append(" and id=PageContent.columnid)").toString();
			        rsTable = theDAL.DoSelect(strSql);
			        // A non-null result means the page has at least one column entry waiting at
			        // status 3. Those entries are moved to 5 and the page is forced dirty.
			        if(rsTable != null)
			        {
			            WriteLog((new StringBuilder("内容发布服务：页面")).append(objPage.PageName).append("需要重新生成.").toString());
			            System.out.println((new StringBuilder(String.valueOf(new java.util.Date()))).append("：内容发布服务：页面『").append(objPage.PageName).append("』需要重新生成.").toString());
			            strSql = (new StringBuilder("UPDATE PageContent SET status=5 WHERE status=3 AND columnid in (SELECT id FROM PageColumn WHERE Pageid=")).append(objPage.ID).append(")").toString();
			            theDAL.execCommand(strSql);
			            objPage.Dirty = new Boolean(true);
			            rsTable.close();
			        }
			        // Regenerates both the pages flagged above and any whose loaded Dirty is
			        // already true. A failure is logged and the next page is tried.
			        if(objPage.Dirty.equals(new Boolean(true)))
			            try
			            {
			                objPage.GeneratePage();
			                System.out.println((new StringBuilder(String.valueOf(new java.util.Date()))).append("：内容发布服务：页面『").append(objPage.PageName).append("』已经重新生成.").toString());
			            }
			            catch(Exception e)
			            {
			                WriteLog((new StringBuilder("内容发布服务：")).append(e).append(",").append(objPage.PageName).toString());
			                System.out.println((new StringBuilder(String.valueOf(new java.util.Date()))).append("：").append("内容发布服务：").append(e).append(",").append(objPage.PageName).toString());
			            }
			    } while(rsPage.next());
			    rsPage.close();
			}
			objPage = null;
			errStr = "工作流";
			// Submitted content (status 2) in channels with workflow -1 skips approval and goes
			// straight to 102.
			strSql = "UPDATE cms_content SET status = 102 where exists(select id from cms_channel where id=cms_content.columnid and  workflow = - 1) and status=2";
			theDAL.execCommand(strSql);
			// Each remaining status-2 item gets a workflow instance from its channel's workflow
			// id. This must happen before the update below, which moves the same rows to 102 so
			// they are not picked up again on the next pass.
			strSql = "select id,(select workflow from cms_channel where id=cms_content.columnid) as workflow from cms_content where status=2 and exists(select workflow from cms_channel where id=cms_content.columnid and workflow>-1)";
			rsTable = theDAL.DoSelect(strSql);
			Workflow objWorkflow = new Workflow();
			if(rsTable != null)
			{
			    do
			    {
			        objWorkflow.Load(rsTable.getInt("workflow"));
			        objWorkflow.CreateInstance(rsTable.getInt("id"));
			    } while(rsTable.next());
			    rsTable.close();
			}
			objWorkflow = null;
			strSql = "UPDATE cms_content SET status = 102 where exists(select * from cms_channel where id=cms_content.columnid and  workflow > - 1 ) and status=2";
			theDAL.execCommand(strSql);
			Content objContent = new Content();
			// Cancels each top placement whose canceltop time has passed; an error on one item is
			// ignored so the rest still run.
			rsTable = theDAL.DoSelect((new StringBuilder("select id from cms_content where puttop=1 and canceltop<")).append(Config.GetFieldString(Config.Now())).toString());
			if(rsTable != null)
			{
			    do
			        try
			        {
			            objContent.CancelTop(rsTable.getInt("id"));
			        }
			            catch(Exception exception) { }
			    while(rsTable.next());
			    rsTable.close();
			}
			CDS objCDS = new CDS();
			Content objNewContent = new Content();
			int targetStatu = -1;
			// Each pending CDS execution carries a content id, the accepted statuses, a title
			// keyword, an optional field test and a target channel.
			Vector ve = objCDS.ListExecution();
			int flag = 1;
			int velen = 0;
			velen = ve.size();
			for(int i = 0; i < velen; i++)
			{
			    CDSExecution cde = (CDSExecution)ve.get(i);
			    objContent.Load(cde.contentid);
			    // A target status of -1 means the copy keeps the source's current status.
			    targetStatu = Integer.parseInt(cde.targetstatu);
			    if(targetStatu == -1)
			        targetStatu = objContent.Status;
			    System.out.println((new StringBuilder("CDS:处理文章ID:")).append(objContent.ID).append(",Title:").append(objContent.Title).toString());
			    // Both sides of the status test are wrapped in commas. A status list of "3,5"
			    // against content status 5 searches ",3,5," for ",5," and matches, while status 15
			    // searches for ",15," and fails. An empty keyword matches every title, and when
			    // field or fieldvalue is empty the field test is skipped.
			    if((new StringBuilder(",")).append(cde.status).append(",").toString().indexOf((new StringBuilder(",")).append(objContent.Status).append(",").toString()) >= 0)
			        if(objContent.Title.indexOf(cde.keyword) >= 0)
			            if(cde.field.equals("") || cde.fieldvalue.equals(""))
			            {
			                WriteLog((new StringBuilder("CDS,ID:")).append(objContent.ID).append(",Title:").append(objContent.Title).append(",channel:").append(cde.targetchannelname).toString());
			                System.out.println((new StringBuilder("CDS,ID:")).append(objContent.ID).append(",Title:").append(objContent.Title).append(",channel:").append(cde.targetchannelname).toString());
			                // A reference copy is not generated here, while a full copy is
			                // generated at once. Either way the target channel is marked dirty and
			                // the source is flagged cds=1.
			                if(cde.isreference)
			                {
			                    objContent.CopyToByReference(cde.targetchannel, targetStatu);
			                } else
			                {
			                    objNewContent = objContent.CopyTo(cde.targetchannel, targetStatu);
			                    objNewContent.Generate();
			                }
			                theDAL.execCommand((new StringBuilder("update cms_channel set dirty=1 where id=")).append(cde.targetchannel).toString());
			                theDAL.execCommand((new StringBuilder("update cms_content set cds=1 where id=")).append(cde.contentid).toString());
			            } else
			            {
			                Document objFields = objContent.Fields();
			                // The named field's value must contain fieldvalue; only this branch
			                // reads the content's field document.
			                if(((String)objFields.Item(cde.field)).indexOf(cde.fieldvalue) >= 0)
			                {
			                    WriteLog((new StringBuilder("CDS,ID:")).append(objContent.ID).append(",Title:").append(objContent.Title).append(",channel:").append(cde.targetchannelname).toString());
			                    System.out.println((new StringBuilder("CDS,ID:")).append(objContent.ID).append(",Title:").append(objContent.Title).append(",channel:").append(cde.targetchannelname).toString());
			                    if(cde.isreference)
			                    {
			                        objContent.CopyToByReference(cde.targetchannel, targetStatu);
			                    } else
			                    {
			                        objNewContent = objContent.CopyTo(cde.targetchannel, targetStatu);
			                        objNewContent.Generate();
			                    }
			                    theDAL.execCommand((new StringBuilder("update cms_channel set dirty=1 where id=")).append(cde.targetchannel).toString());
			                    theDAL.execCommand((new StringBuilder("update cms_content set cds=1 where id=")).append(cde.contentid).toString());
			                } else
			                {
			                    System.out.println("字段不匹配，放弃分发。");
			                    // Any mismatch in the loop clears flag for the whole pass.
			                    flag = 0;
			                }
			            }
			        else
			        {
			            System.out.println("标题关键字不匹配，放弃分发。");
			            flag = 0;
			        }
			    else
			    {
			        System.out.println("状态不匹配，放弃分发。");
			        flag = 0;
			    }
			}

			// DeleteExecution runs when every execution matched, or after a mismatch when the last
			// content loaded in the loop has status 5. Otherwise it is not called in this pass.
			if(flag == 1)
			    objCDS.DeleteExecution();
			if(flag == 0 && objContent.Status == 5)
			    objCDS.DeleteExecution();
			System.out.println(new java.util.Date() + "：结束处理。");
			IsBusyPublish = false;
			theDAL.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the connection is closed here.
			if (theDAL!=null) {
				theDAL.close();
			}
		}
        // Also cleared after the try, so an exception in any step does not leave later ticks
        // returning at once.
        IsBusyPublish = false;
    }

    private void WriteLog(String desc)
        throws Exception
    {
    }
}
