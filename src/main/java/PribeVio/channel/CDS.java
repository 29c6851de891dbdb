/*
 * Stores content distribution rules in cds_rule and a queue of content waiting to be matched
 * against them in cds_execution. Rule methods list, add, update and delete rows, joining
 * cms_channel so each listed rule carries its source channel's name. A processing round calls
 * AddExecution as content is queued, then ListExecution, which marks every queued row as taken and
 * returns one CDSExecution per pairing of queued content with a rule of its channel, then
 * DeleteExecution, which removes only taken rows. The strSql and rsTable fields are scratch state
 * overwritten by every method.
 */
package PribeVio.channel;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class CDS {
	// 内容分发规则及执行队列

	private String strSql;
	private ResultSet rsTable;

/**
* 列出来源栏目的所有规则
* @param ChannelId 来源栏目
* @throws Exception
*/
public Vector ListRule(int ChannelId) throws Exception {
    comDAL theDAL = new comDAL();
    // The inner join keeps only rules whose source channel exists in cms_channel; the name column
    // is that channel's name, aliased so it can be read as name.
    strSql = "SELECT cds_rule.*, cms_channel.name AS name FROM cds_rule ,cms_channel where cds_rule.sourcechannel = cms_channel.id and (cds_rule.sourcechannel = " + ChannelId + ")";
    rsTable = theDAL.DoSelect(strSql);
    Vector vr = new Vector();
    // A null result means no rules and yields an empty Vector; otherwise the first row is read
    // before next(), as DoSelect is relied on to return a cursor already on it.
    if (rsTable != null) {
        do {
            CDSRule aRule = new CDSRule();
            aRule.name = Config.DealNull(rsTable.getString("name"));
            aRule.ID = rsTable.getInt("id");
		    aRule.sourcechannel = rsTable.getInt("sourcechannel");
		    // A new SimpleDateFormat is built per value; a null begintime or endtime makes parse
		    // throw, which ends the whole listing with no partial result.
		    aRule.begintime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("begintime"));
		    aRule.endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("endtime"));
		    aRule.status  = Config.DealNull(rsTable.getString("status"));
		    aRule.keyword = Config.DealNull(rsTable.getString("keyword"));
		    aRule.field = Config.DealNull(rsTable.getString("field"));
		    aRule.fieldvalue = Config.DealNull(rsTable.getString("fieldvalue"));
		    aRule.targetchannel = rsTable.getInt("targetchannel");
			aRule.isreference = rsTable.getBoolean("isreference");
			aRule.targetchannelname  = Config.DealNull(rsTable.getString("targetchannelname"));
			aRule.targetstatu  = Config.DealNull(rsTable.getString("targetstatu"));
		    vr.addElement(aRule);
        } while (rsTable.next());
        rsTable.close();
    }
    theDAL.close();
    return vr;
}

/**
* 列出指定规则
* @param ChannelId 来源栏目
* @param RuleID 规则id
* @return java.util.Vector
* @throws Exception
*/
public Vector ListRule(int ChannelId, int RuleID) throws Exception {
    comDAL theDAL = new comDAL();
    // Same query as the one-argument overload, additionally filtered by rule id, so the Vector is
    // empty when the rule belongs to another source channel.
    strSql = "SELECT cds_rule.*, cms_channel.name AS name FROM cds_rule ,cms_channel where cds_rule.sourcechannel = cms_channel.id and (cds_rule.sourcechannel = " + ChannelId + ") and (cds_rule.ID= " + RuleID + ")";
    rsTable = theDAL.DoSelect(strSql);
    Vector vr = new Vector();
    if (rsTable != null) {
        do {
            CDSRule aRule = new CDSRule();
            aRule.name = Config.DealNull(rsTable.getString("name"));
            aRule.ID = rsTable.getInt("id");
		    aRule.sourcechannel = rsTable.getInt("sourcechannel");
		    aRule.begintime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("begintime"));
		    aRule.endtime	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("endtime"));
		    aRule.status  = Config.DealNull(rsTable.getString("status"));
		    aRule.keyword = Config.DealNull(rsTable.getString("keyword"));
		    aRule.field = Config.DealNull(rsTable.getString("field"));
		    aRule.fieldvalue = Config.DealNull(rsTable.getString("fieldvalue"));
		    aRule.targetchannel = rsTable.getInt("targetchannel");
			aRule.isreference = rsTable.getBoolean("isreference");
			aRule.targetchannelname  = Config.DealNull(rsTable.getString("targetchannelname"));
			aRule.targetstatu  = Config.DealNull(rsTable.getString("targetstatu"));
		    vr.addElement(aRule);
        } while (rsTable.next());
        rsTable.close();
    }
    theDAL.close();
    return vr;
	}

/**
* 删除一个规则
* @param ruleid 规则id
* @throws Exception
*/
public void DeleteRule(int ruleid) throws Exception {
    comDAL theDAL = new comDAL();
    strSql = "DELETE FROM cds_rule WHERE id=" + ruleid;
    theDAL.execCommand(strSql);
    theDAL.close();
}

/**
* 添加规则
* @param sourcechannel 来源栏目
* @param BeginTime 有效开始时间
* @param endtime 有效结束时间
* @param Status 文章状态
* @param Keyword 关键字
* @param field 采集字段
* @param FieldValue 字段值
* @param targetchannel 目标栏目
* @param targetchannelname 目标栏目名称
* @param isreference 是否为引用文章
* @param targetstatu 目标文章状态
* @throws Exception
*/
public void AddRule(int sourcechannel, Date BeginTime, Date endtime, String Status, String Keyword, String field, String FieldValue,int targetchannel, String targetchannelname,Boolean isreference, String targetstatu) throws Exception {
    comDAL theDAL = new comDAL();
    comIDManager objIDM = new comIDManager();
    // The id comes from comIDManager for the cds_rule table before the insert; no check is made
    // for an identical rule already present.
    int ruleid = objIDM.NewID("cds_rule");
    objIDM = null;
    strSql = "INSERT INTO cds_rule (id,sourcechannel,begintime,endtime,status,keyword,field,fieldvalue,targetchannel,targetchannelname,isreference,targetstatu) values (" +
    ruleid+"," +
    sourcechannel+"," +
	Config.GetFieldString(BeginTime) + "," +
	Config.GetFieldString(endtime) + "," +
	Config.GetFieldString(Status) + "," +
	Config.GetFieldString(Keyword) + "," +
	Config.GetFieldString(field) + "," +
	Config.GetFieldString(FieldValue) + "," +
	targetchannel+","+
	Config.GetFieldString(targetchannelname)+","+
	Config.GetFieldString(isreference)+","+
	Config.GetFieldString(targetstatu)+")";
	theDAL.execCommand(strSql);
	theDAL.close();
}

/**
* 更新规则
* @param sourcechannel 来源栏目
* @param ruleid 规则id
* @param BeginTime 有效开始时间
* @param endtime 有效结束时间
* @param Status 文章状态
* @param Keyword 关键字
* @param field 采集字段
* @param FieldValue 字段值
* @param targetchannel 目标栏目
* @param targetchannelname 目标栏目名称
* @param isreference 是否为引用文章
* @param targetstatu 目标文章状态
* @throws Exception
*/
public void UpdateRule(int sourcechannel, int ruleid, Date BeginTime, Date endtime, String Status, String Keyword, String field, String FieldValue,int targetchannel, String targetchannelname,Boolean isreference,String targetstatu) throws Exception {
 comDAL theDAL = new comDAL();
    strSql =
    "Update cds_rule set " +
    "sourcechannel="+sourcechannel+"," +
	"begintime=" + Config.GetFieldString(BeginTime) + "," +
	"endtime=" + Config.GetFieldString(endtime) + "," +
	"status=" + Config.GetFieldString(Status) + "," +
	"keyword=" + Config.GetFieldString(Keyword) + "," +
	"field=" + Config.GetFieldString(field) + "," +
	"fieldvalue=" + Config.GetFieldString(FieldValue)+"," +
	"targetchannel="+targetchannel+"," +
	"targetchannelname="+Config.GetFieldString(targetchannelname)+"," +
	"isreference="+Config.GetFieldString(isreference)+
	",targetstatu=" + Config.GetFieldString(targetstatu) +
	" where id=" + ruleid;
    theDAL.execCommand(strSql);
    theDAL.close();
}

/**
* 添加执行队列
* @param Contentid 文章id
* @param ChannelId 当前栏目
*/
public void AddExecution(int Contentid, int ChannelId) throws Exception {
    comDAL theDAL = new comDAL();
    comIDManager objIDM = new comIDManager();
    //判断是否存在
    rsTable = theDAL.DoSelect("select id from cds_execution where contentid="+Contentid);
    // Content already present in the queue, whatever its channel or isdeal state, is not queued
    // again, so repeated calls leave one row only.
    if (rsTable == null){
	    int ruleid = objIDM.NewID("cds_execution");
	    objIDM = null;
	    // New queue rows start with isdeal 0, meaning not yet taken by ListExecution.
	    strSql = "INSERT INTO cds_execution (id,contentid,channelid,isdeal) values (" +
	    ruleid+"," +
	    Contentid+"," +
	    ChannelId+","+
		0+")";
		theDAL.execCommand(strSql);
	}else{
		rsTable.close();
	}
	theDAL.close();
}


/**
* 将执行队列标记为已处理，并列出其对应的规则
*/
public Vector ListExecution() throws Exception {

    comDAL theDAL = new comDAL();
    // Marking every queued row first fixes the batch: rows queued after this update keep isdeal 0,
    // survive DeleteExecution, and are picked up next round.
    strSql = "update cds_execution set isdeal=1";
    theDAL.execCommand(strSql);
    // Content matches a rule only when it has cds 0, was queued from the rule's source channel,
    // and its submitdate lies strictly between begintime and endtime; content matching two rules
    // yields two entries.
    strSql = "SELECT cms_content.id as contentid,cds_rule.* FROM cms_content, cds_execution, cds_rule where cms_content.id = cds_execution.contentid and cds_execution.channelid = cds_rule.sourcechannel AND cms_content.cds=0 AND cms_content.submitdate > cds_rule.begintime AND cms_content.submitdate < cds_rule.endtime AND cds_execution.isdeal = 1";
    rsTable = theDAL.DoSelect(strSql);
    Vector ve = new Vector();
    if (rsTable != null) {
        do {
            CDSExecution aRule = new CDSExecution();
            aRule.contentid = rsTable.getInt("contentid");
			// With cms_content.id aliased to contentid, the plain id column here is the rule's id
			// from cds_rule.*.
			aRule.ID = rsTable.getInt("id");
		    aRule.sourcechannel = rsTable.getInt("sourcechannel");
		    aRule.begintime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("begintime"));
		    aRule.endtime	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rsTable.getString("endtime"));
		    aRule.status  = Config.DealNull(rsTable.getString("status"));
		    aRule.keyword = Config.DealNull(rsTable.getString("keyword"));
		    aRule.field = Config.DealNull(rsTable.getString("field"));
		    aRule.fieldvalue = Config.DealNull(rsTable.getString("fieldvalue"));
		    aRule.targetchannel = rsTable.getInt("targetchannel");
			aRule.isreference = rsTable.getBoolean("isreference");
			aRule.targetchannelname  = Config.DealNull(rsTable.getString("targetchannelname"));
			aRule.targetstatu  = Config.DealNull(rsTable.getString("targetstatu"));
			ve.addElement(aRule);
        } while (rsTable.next());
        rsTable.close();
    }
    theDAL.close();
    return ve;
}

/**
* 删除已处理的执行队列
*/
public void DeleteExecution() throws Exception {
    comDAL theDAL = new comDAL();
    // Only rows taken by ListExecution are removed, so calling this before ListExecution leaves
    // untaken rows in place.
    strSql = "DELETE FROM cds_execution WHERE isdeal=1";
    theDAL.execCommand(strSql);
    theDAL.close();
}
}
