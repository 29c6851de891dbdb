/*
 * Holds one row of the SpiderRecord table as a link waiting to be crawled; Load fills the public
 * fields from the row with the given id.
 */
package PribeVio.spider;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.sql.ResultSet;

public class SpiderQueue {
    //采集队列表
    public int ID=-1;				//记录号
    public int SpiderID=-1;		//采集规则编号
    public int RecordType=-1;	
    public String URI="";		//待采集的网址
    public String LinkText="";	//链接文本
    public String LastUpdate="";
    private String strSql;
    private ResultSet rsTable;
    
    /**
     * Throws when DoSelect returns no result set. String columns pass through Config.DealNull, and
     * the result set and connection are both closed before it returns true.
     */
    public boolean Load(int pId)throws Exception{
        comDAL theDAL=new comDAL();
        strSql="SELECT * FROM "+"SpiderRecord"+" WHERE id = "+pId;
        rsTable=theDAL.DoSelect(strSql);
        if(rsTable==null) {
	    theDAL.close();
	    throw new Exception("找不到指定的采集目标页面！");
        }
        ID=rsTable.getInt("id");
        SpiderID=rsTable.getInt("spiderid");
        RecordType=rsTable.getInt("recordtype");
        URI=Config.DealNull(rsTable.getString("uri"));
        LinkText=Config.DealNull(rsTable.getString("linktext"));
        LastUpdate=Config.DealNull(rsTable.getString("lastupdate"));
        rsTable.close();
        theDAL.close();
        return true;
    }
    
}
