/*
 * Keeps mail users' subscriptions to mail magazines: each userMailMagz row links a MailLib address
 * to a MailMagz magazine and also holds a CurrentIssue value. Each method opens its own comDAL,
 * runs one or two concatenated SQL statements and closes the connection, using strSql and rsTable
 * as scratch that every call overwrites. Reads join the link, address and magazine tables and
 * either fill instances of this class or join one column into a comma-separated string. Save and
 * Delete each write a single row chosen by its ID.
 */
package PribeVio.mail;

import PribeVio.db.comDAL;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import java.sql.ResultSet;
import java.util.Vector;

/**
 *
 * 邮件杂志的订阅
 *
 */
public class userMailMagz{
	
	public int ID = -1;		//主键id
	public int MailID = -1;		//用户邮箱id
	public int MailMagzID = -1;	//邮件杂志id
	
	public String Email = "";	//用户邮箱
	public String MailMagzName = ""; //邮件杂志名称
	public String MagzIDList = ""; //该杂志的所有期刊id
	/**
	 * Filled only by the reading methods; Save never writes it, so the stored value is left
	 * unchanged by a save.
	 */
	public int CurrentIssue = -1;    //用户最近订阅的期刊号

	private String strSql;
	private ResultSet rsTable;

	/**
	 * 
	 * 提取某个用户的具体订阅
	 * 
	 */
	public void Load(int pid)throws Exception{
		comDAL theDAL=new comDAL();
     		
                // A missing MailLib or MailMagz row makes the join empty, so it throws just
                // like a missing subscription.
                strSql = "select a.Email as Email,b.MailMagzName as MailMagzName,b.MagzIDList as MagzIDList,c.* from userMailMagz c,MailLib a,MailMagz b where a.ID=c.mailid and b.id=c.MailMagzID and c.id=" + pid;
		// DoSelect returns null when nothing matches; a non-null result is read straight away
		// without next().
		rsTable = theDAL.DoSelect(strSql);
		
		if( rsTable == null ){
			theDAL.close();
			throw new Exception("找不到该用户订阅的内容！");
		}
		
                ID = rsTable.getInt("id");
                MailID = rsTable.getInt("MailID");
                MailMagzID = rsTable.getInt("MailMagzID");
                Email = Config.DealNull(rsTable.getString("Email"));
                MailMagzName = Config.DealNull(rsTable.getString("MailMagzName"));
                MagzIDList = Config.DealNull(rsTable.getString("MagzIDList"));
                CurrentIssue =  rsTable.getInt("CurrentIssue");

		rsTable.close();
		theDAL.close();
	}
	/**
	 * 
	 * 保存用户订阅信息
	 * 
	 */
	public void Save() throws Exception{

		comDAL theDAL=new comDAL();
		
		//
		//check with the id
		//
		strSql="select * from userMailMagz where id="+ ID;
		// A fresh instance has ID -1, which is expected to find no row and so take the insert
		// branch.
		rsTable=theDAL.DoSelect(strSql);
		if( rsTable == null ){
			// insert a new record
			
                    comIDManager objIDM = new comIDManager();

                    // There is no lookup by MailID and MailMagzID first, so each save of a fresh
                    // instance inserts a new row, even for a magazine the user already has.
                    ID = objIDM.NewID("usermailmagz");
                    strSql = "Insert into userMailMagz (ID,MailID,MailMagzID) values("+ ID +","+ MailID +","+ MailMagzID +")";

		}else{
			// update it
			rsTable.close();
			strSql="Update userMailMagz set Mailid="+ MailID +"," +
					"MailMagzID="+ MailMagzID +" where ID="+ ID;
		}
		
		// Both branches only set strSql, and this single call runs whichever statement was chosen.
		theDAL.execCommand(strSql);
		
	
		theDAL.close();
	}

	
        /**
         * 
         * 删除订阅内容
         * 
         */
	public void Delete(int cid) throws Exception {
		
		// cid is the ID of one userMailMagz row, so only that subscription is removed.
		comDAL theDAL=new comDAL();
		
		//
		//delete it
		//
		
                strSql = "Delete from userMailMagz where id=" + cid;
		theDAL.execCommand(strSql);
		theDAL.close();
	}

        /**
         * 
         * 列出某用户的所有杂志订阅
         * 
         */
	public Vector ListAll(int cid) throws Exception {

		comDAL theDAL=new comDAL();
		Vector vmc = new Vector();
		
                // All of user cid's magazine subscriptions, across every site, since no site
                // column is checked.
                strSql = "select a.Email as Email,b.MailMagzName as MailMagzName,b.MagzIDList as MagzIDList,c.* from userMailMagz c,MailLib a,MailMagz b where a.ID=c.mailid and b.id=c.MailMagzID and c.mailid=" + cid;
		rsTable = theDAL.DoSelect(strSql);
		
		if( rsTable == null ){
			//no records
		}else{
			do{
				userMailMagz amc = new userMailMagz();

				amc.ID = rsTable.getInt("id");
                                amc.MailID = rsTable.getInt("MailID");
                                amc.MailMagzID = rsTable.getInt("MailMagzID");
                                amc.Email = Config.DealNull(rsTable.getString("Email"));
                                amc.MailMagzName = Config.DealNull(rsTable.getString("MailMagzName"));
                                amc.MagzIDList = Config.DealNull(rsTable.getString("MagzIDList"));
                                amc.CurrentIssue =  rsTable.getInt("CurrentIssue");
				//add each record
				vmc.addElement( amc );
				
			} while( rsTable.next() );
		
			rsTable.close();
		}
	
		theDAL.close();
		return vmc;
	}

        /**
         * 
         * 列出该杂志的所有订阅用户
         * 
         */
	public Vector ListAll2(int cid) throws Exception {

		comDAL theDAL=new comDAL();
		Vector vmc = new Vector();
		
                // One instance per subscriber of magazine cid; a row whose address or magazine is
                // missing drops out of the inner join.
                strSql = "select a.Email as Email,b.MailMagzName as MailMagzName,b.MagzIDList as MagzIDList,c.* from userMailMagz c,MailLib a,MailMagz b where a.ID=c.mailid and b.id=c.MailMagzID and c.MailMagzID=" + cid;
		rsTable = theDAL.DoSelect(strSql);
		
		if( rsTable == null ){
			//no records
		}else{
			do{
				userMailMagz amc = new userMailMagz();

				amc.ID = rsTable.getInt("id");
                                amc.MailID = rsTable.getInt("MailID");
                                amc.MailMagzID = rsTable.getInt("MailMagzID");
                                amc.Email = Config.DealNull(rsTable.getString("Email"));
                                amc.MailMagzName = Config.DealNull(rsTable.getString("MailMagzName"));
                                amc.MagzIDList = Config.DealNull(rsTable.getString("MagzIDList"));
                                amc.CurrentIssue =  rsTable.getInt("CurrentIssue");
				//add each record
				vmc.addElement( amc );
				
			} while( rsTable.next() );
		
			rsTable.close();
		}
	
		theDAL.close();
		return vmc;
	}

        /**
         * 
         * 列出该杂志订阅用户的email，以逗号分隔
         * 
         */
	public String ListAllMail(int cid) throws Exception {
		comDAL theDAL=new comDAL();
		
		String retV = "";
		
                
                strSql = "select a.Email as Email,b.MailMagzName as MailMagzName,b.MagzIDList as MagzIDList,c.* from userMailMagz c,MailLib a,MailMagz b where a.ID=c.mailid and b.id=c.MailMagzID and c.MailMagzID=" + cid;
		rsTable = theDAL.DoSelect(strSql);
		if( rsTable != null ){
			int i = 0;
			do{
				// A comma goes before every address but the first, and an empty string comes back
				// when there are no subscribers.
				if( i++ > 0 )
					retV +=  ",";
				retV =  retV + rsTable.getString("Email");

			} while( rsTable.next() );
			
			rsTable.close();
		}

		theDAL.close();
		return retV;
	}

        /**
         * 
         * 列出某用户订阅的杂志名称
         * 
         */
	public String ListAllChannel(int cid) throws Exception {
		comDAL theDAL=new comDAL();
		
		String retV = "";
		
                
                // Joins the magazine names (MailMagzName) of user cid's subscriptions, for example
                // "A,B" for two magazines.
                strSql = "select a.Email as Email,b.MailMagzName as MailMagzName,b.MagzIDList as MagzIDList,c.* from userMailMagz c,MailLib a,MailMagz b where a.ID=c.mailid and b.id=c.MailMagzID and c.mailid=" + cid;
		rsTable = theDAL.DoSelect(strSql);
		if( rsTable != null ){
			int i = 0;
			do{
				if( i++ > 0 )
					retV +=  ",";
				retV =  retV + rsTable.getString("MailMagzName");

			} while( rsTable.next() );
			
			rsTable.close();
		}

		theDAL.close();
		return retV;
	}


        /**
         * 
         * 列出所有的订阅
         * 
         */
	public Vector ListAll() throws Exception {

		comDAL theDAL=new comDAL();
		Vector vmc = new Vector();

                // Lists every subscription in the table, keeping only rows whose address and
                // magazine both still exist.
                strSql = "select a.Email as Email,b.MailMagzName as MailMagzName,b.MagzIDList as MagzIDList,c.* from userMailMagz c,MailLib a,MailMagz b where a.ID=c.mailid and b.id=c.MailMagzID ";
		rsTable = theDAL.DoSelect(strSql);

		if( rsTable == null ){
			//no records
		}else{
			do{
				userMailMagz amc = new userMailMagz();

				amc.ID = rsTable.getInt("id");
                                amc.MailID = rsTable.getInt("MailID");
                                amc.MailMagzID = rsTable.getInt("MailMagzID");
                                amc.Email = Config.DealNull(rsTable.getString("Email"));
                                amc.MailMagzName = Config.DealNull(rsTable.getString("MailMagzName"));
                                amc.MagzIDList = Config.DealNull(rsTable.getString("MagzIDList"));
                                amc.CurrentIssue =  rsTable.getInt("CurrentIssue");
				//add each record
				vmc.addElement( amc );

			} while( rsTable.next() );

			rsTable.close();
		}

		theDAL.close();
		return vmc;
	}

}
