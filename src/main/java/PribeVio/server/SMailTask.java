/*
 * Mails failed deployment log entries on each timer tick. run reads the DBDEP_LOG rows whose EDESC
 * contains "失败" within the last MailInterval minutes, joins them newest first into one HTML body,
 * and sends it through sendMail. preDate builds both ends of the window, and getInterval reads its
 * length from the CONFIG bundle.
 */
package PribeVio.server;

import PribeVio.db.comDAL;
import PribeVio.mail.sendMail;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimerTask;

class SMailTask extends TimerTask
{
    /**
     * While this is true, a tick returns at once. It is cleared after the DAL is closed, whether
     * or not the run failed.
     */
    private boolean IsBusyMail = false;
	String strsql;
	ResultSet rs;

	public void run()
	{
		comDAL theDAL = null;
		if (IsBusyMail)
		{
			return;
		}
		IsBusyMail = true;
		try
	    {
		    theDAL	= new comDAL();
			// With MailInterval 3 at 10:05:00, the window runs from 10:02:00 to 10:05:00. Both
			// bounds are inclusive, so a row exactly on a boundary can appear in two mails.
			String eTime = preDate(0);
			int mailInterval=3;
			mailInterval= getInterval();
			String sTime = preDate(mailInterval);
			String dbody="";
			String dtitle = "";
			strsql = "select * from DBDEP_LOG where EDESC like '%失败%' and EDATE>='"+sTime+"' and EDATE<='"+eTime+"'  order by EDATE DESC";
			rs=theDAL.DoSelect(strsql);
			System.out.println(new java.util.Date() + "：开始整理错误记录。");
			// Nothing is sent when DoSelect returns null, that is, when there were no failures in
			// the window.
			if (rs!=null)
			{
				do
				{
					dbody=dbody+rs.getString("EDATE")+"&nbsp;&nbsp;--&nbsp;&nbsp;"+rs.getString("EDESC")+
						"<br>";
				} while (rs.next());
				dtitle="数据库部署失败信息，("+sTime+" - "+eTime+")";
				sendMail sender = new sendMail();
				dbody="<div style=\"font-size:12px\">"+dbody+"</div>";
				sender.send(dtitle,dbody);
				sender=null;
				System.out.println(new java.util.Date() + "：将整理的错误记录发送到管理员信箱完成。");
				rs.close();
				rs=null;
			}
			System.out.println(new java.util.Date() + "：整理错误记录完成。");
			IsBusyMail = false;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		if (theDAL != null)
		{
			theDAL.close();
		}
		IsBusyMail=false;
	}

    /**
     * Returns now minus min minutes as yyyy-MM-dd HH:mm:ss, which the query compares against EDATE
     * as text; 0 gives the current time.
     */
    public String preDate(int min)
	{
        String retval=null;
		Calendar now=Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		now.add(Calendar.MINUTE,-min);
		retval = formatter.format(now.getTime());
		return retval;
	 }

    /**
     * Falls back to 3 minutes when the bundle or key is missing or the value is not an integer.
     */
    public int getInterval()
	{
       int retval=3;

	   try
			{
				 ResourceBundle resBundle = ResourceBundle.getBundle("CONFIG",Locale.SIMPLIFIED_CHINESE);
				 if(resBundle !=null )
				 {
					 String interval=resBundle.getString("MailInterval");
					 if(interval!=null)
					 {
						retval =Integer.parseInt(interval);
					 }
				 }
         }
		 catch(Exception e)
		 {
			return 3 ;
		 }

	   return retval;
	}

   
}
