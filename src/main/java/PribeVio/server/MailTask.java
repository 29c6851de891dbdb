/*
 * Timer task that gathers DEP_LOG entries whose description contains the failure text from the
 * last N minutes and mails them as one HTML message through sendMail. N comes from the
 * MailInterval key of the CONFIG bundle, with 3 as the default. Newest entries come first in the
 * body, and no mail is sent when nothing matches.
 */
package PribeVio.server;

import PribeVio.db.comDAL;
import PribeVio.mail.sendMail;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;

class MailTask extends java.util.TimerTask {
	
	private boolean IsBusyMail = false;

	String strsql;

	ResultSet rs;

	
	public void run() {
        if (IsBusyMail) {
            return;
        }
        IsBusyMail = true;
        comDAL theDAL = null;

        try {
            theDAL = new comDAL();
            
            String eTime=preDate(0);
            int mailInterval=3;
            mailInterval=getInterval();
            // With an interval of 3 at 10:05:00, the window is from 10:02:00 to 10:05:00.
            String sTime=preDate(mailInterval);
            
            String dbody="";
            String dtitle="";
            // The window bounds are compared as strings in the yyyy-MM-dd HH:mm:ss form that
            // preDate produces.
            strsql="select * from DEP_LOG where EDESC like '%失败%' and EDATE>='"+sTime+"' and EDATE<='"+eTime+"'  order by EDATE DESC";
			rs = theDAL.DoSelect(strsql);
			
        	System.out.println(new java.util.Date() + "："+"开始整理错误记录。");
			
			if (rs != null) {

				do {
				  dbody= dbody+ rs.getString("EDATE")+"&nbsp;&nbsp;--&nbsp;&nbsp;"+rs.getString("EDESC")+"<br>";
				} while (rs.next());
				
				dtitle="部署失败信息，(" + sTime + " - " + eTime + ")";
				
				sendMail sender =new sendMail();
				dbody = "<div style=\"font-size:12px\">" + dbody + "</div>";
				sender.send(dtitle, dbody);
				sender=null;
	        	System.out.println(new java.util.Date() + "："+"将整理的错误记录发送到管理员信箱完成。");
	        	rs.close();
	        	rs=null;
			}
			
        	System.out.println(new java.util.Date() + "："+"整理错误记录完成。");
        	

            IsBusyMail = false;
        } catch (Exception e) {
        	System.out.println(e.getMessage());
        } finally {
        	if (theDAL != null) {
        		theDAL.close();
        	}
        }
        IsBusyMail = false;
	}
	

	
	/**
	 * Returns the current time minus the given number of minutes, formatted as yyyy-MM-dd
	 * HH:mm:ss; 0 gives the current time.
	 */
	public String preDate(int inteval) {
		String retval = null;
		Calendar now = Calendar.getInstance();
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");  
  		now.add(Calendar.MINUTE,-inteval);
                retval=formatter.format(now.getTime());
		return retval;
	}

	public int getInterval() {
        int retval = 3;
        try {
            // A missing bundle, a missing key or a non-numeric value throws, and the catch returns
            // 3.
            ResourceBundle resBundle=ResourceBundle.getBundle("CONFIG", Locale.SIMPLIFIED_CHINESE);
            if (resBundle != null) {
            	String interval = resBundle.getString("MailInterval");
            	if (interval != null) {
            		retval = Integer.parseInt(interval);	
            	}
            }
        	return retval;
        } catch(Exception e) {
		return 3;
        }
	}
}
