/*
 * Sends a daily digest mail per site. Each mailconfig row with nonzero State selects its MailLib
 * subscribers not yet mailed today; getChannelID collects a subscriber's channel ids, and
 * getContent turns yesterday's content in those channels into HTML. The digest goes out over SMTP
 * with a gb2312 Base64-encoded sender name and subject. After a site's subscribers are processed,
 * all its MailLib rows get today's sendtime and a summary goes to maillog through WriteLog. The
 * helpers open their own comDAL and reuse the strSql field, so it holds only the latest statement.
 */
package PribeVio.server;

import PribeVio.db.comDAL;
import PribeVio.mail.MyAuthenticator;
import PribeVio.tools.Config;
import PribeVio.tools.comIDManager;

import com.sun.mail.smtp.SMTPSendFailedException;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimerTask;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

class SendMailTask extends TimerTask {

	/**
	 * Guards against overlapping runs; it is cleared both at the end of the try and after the
	 * catch, so an exception does not leave it set.
	 */
	private boolean IsBusyDeploy = false;
	String strSql;
	String errStr = "";

	public void run() {
		if (IsBusyDeploy)
			return;
		IsBusyDeploy = true;

		String LogStr = "";
		try {
			comDAL theDAL = new comDAL();
			System.out.println(new Date() + "：开始处理。");
			strSql = "select * from mailconfig order by siteid";
			ResultSet rsTable = theDAL.DoSelect(strSql);
			ResultSet rsUser = null;
			if (rsTable != null) {
				do {
					String smtpServer = rsTable.getString("SmtpHost");
					String smtpAuth = rsTable.getString("SmtpAuth");
					String smtpUser = rsTable.getString("MailName");
					String smtpPassword = rsTable.getString("MailPwd");
					String From = rsTable.getString("FromMail");
					String FromName = rsTable.getString("FromName");
					String mSubject = rsTable.getString("MailSubject");
					String mText = "";
					String SiteName = rsTable.getString("SiteName");
					String SiteID = rsTable.getString("SiteID");
					int state = rsTable.getInt("State");
					Date myDate = new Date();
					long myTime = (myDate.getTime() / 1000);
					myDate.setTime(myTime * 1000);
					SimpleDateFormat fmd = new SimpleDateFormat("yyyy-MM-dd");
					// Today as yyyy-MM-dd; MailLib rows whose sendtime equals it are skipped,
					// which limits each site to one pass per day.
					String curDate = fmd.format(myDate);
					if (state != 0) {
						strSql = "select * from MailLib where siteid=" + Integer.parseInt(SiteID)
								+ " and (sendtime is null or sendtime!='" + curDate + "')";
						rsUser = theDAL.DoSelect(strSql);
						if (rsUser != null) {
							LogStr = "发送邮件：";
							do {
								String ids = getChannelID(rsUser
										.getInt("id"), Integer
										.parseInt(SiteID));
								String mContent = getContent(SiteName, ids);
								mText = mContent;
								// An empty digest means no matching content yesterday, so nothing
								// is sent and the address is not logged.
								if (!mText.equals("")) {
									LogStr += rsUser.getString("Email") + "，";
									System.out.print("Send Mail:" + rsUser.getString("Email") + ",");
									try {
										Properties props = new Properties();
										props.put("mail.smtp.host", smtpServer);
										props.put("mail.smtp.auth", smtpAuth); // SMTP校验开关
										Session sendMailSession;
										// An authenticator is attached only when SmtpAuth is
										// exactly "true"; transport.connect below passes the
										// credentials in either case.
										if ("true".equals(smtpAuth)) {
											MyAuthenticator myauth = new MyAuthenticator(smtpUser, smtpPassword);
											sendMailSession = Session.getInstance(props, myauth);
										}
										else {
											sendMailSession = Session.getInstance(props);
										}
										
										FromName=MimeUtility.encodeText(FromName,"gb2312","B");
										// InternetAddress.parse accepts a comma-separated list, so
										// one EMail value can hold several recipients.
										Address[] addrs = InternetAddress.parse(rsUser.getString("EMail"));
										MimeMessage newMessage = new MimeMessage(sendMailSession);
										newMessage.setFrom(new InternetAddress(From, FromName));
										newMessage.setSubject(MimeUtility.encodeText(
												mSubject,"gb2312","B"));
										newMessage.setRecipients(
												Message.RecipientType.TO, addrs);
										newMessage.setSentDate(new Date());
										newMessage
												.setContent(
														mText,
														"text/html;charset=gb2312");
										newMessage.saveChanges();
										newMessage.setHeader(
												"Content-Transfer-Encoding",
												"base64");
										newMessage.setHeader("X-Mailer",
												"TurboMail Sender");
										Transport transport = sendMailSession
												.getTransport("smtp");
										transport.connect(smtpServer, smtpUser,
												smtpPassword);
										transport.sendMessage(newMessage,
												newMessage.getAllRecipients());
										transport.close();
										LogStr += "成功；";
										System.out.println("OK!");
									}
									catch(SMTPSendFailedException e) {
										// 354 is the SMTP reply that invites message data, so this
										// case is logged as success.
										if(e.getMessage().startsWith("354")) {
											//354 回复按发送成功处理
											LogStr += "成功";
										}
										else {
											LogStr += "SMTPSendFaileException:"+e.getMessage();	
										}
										System.out.println("error:" + e.getMessage());
									}
									catch (Exception mailEx) {
										LogStr += "失败(原因：" + mailEx.getMessage() + ");";
										System.out.println("error:" + mailEx.getMessage());
									}
								}
							} while (rsUser.next());
							rsUser.close();
							// Marks every subscriber of the site, including those skipped or
							// failed, so none is retried until the next day.
							theDAL.execCommand("update maillib "
									+ "set sendtime='" + curDate
									+ "' where siteid=" + Integer.parseInt(SiteID));
							// Swaps the trailing full-width semicolon after the last success for
							// an exclamation mark.
							if(LogStr.endsWith("；")) {
								LogStr = LogStr.substring(0, LogStr.length()-1) + "！";
							}
							if(!LogStr.equals("")) {
								WriteLog(LogStr,Integer.parseInt(SiteID));
							}
						}
					}
				} while (rsTable.next());
				rsTable.close();
			}
			System.out.println(new Date() + "：结束处理。");
			IsBusyDeploy = false;
			theDAL.close();
		} catch (Exception e) {
			System.out.print(e.toString());
		}
		IsBusyDeploy = false;

	}

	private void WriteLog(String desc,int siteid) throws Exception {
		comDAL theDAL = new comDAL();
		comIDManager objIDManager = new comIDManager();
		// Log ids come from comIDManager; the text and the current time go through
		// Config.GetFieldString.
		int logId = objIDManager.NewID("maillog");
		strSql = "INSERT INTO maillog (id,edesc,edate,siteid) VALUES (" + logId
				+ "," + Config.GetFieldString(desc) + ","
				+ Config.GetFieldString(Config.Now()) + ","+siteid+")";
		theDAL.execCommand(strSql);
		theDAL.close();
		theDAL = null;
	}

	/**
	 * Returns the member's channel ids for one site as a comma list without duplicates or
	 * non-integer tokens; rows "3, 5" and "5,7" give "3,5,7", and no rows gives an empty string.
	 */
	public String getChannelID(int mid, int sid) throws Exception {
		String retV = "";
		String ids = "";
		StringTokenizer st = null;
		String cid = "";
		comDAL theDAL = new comDAL();
		// 查询该用户的所有栏目，并去除重复的
		strSql = "select * from usermailchannel a , mailchannel b where a.mailchannelid=b.id and a.mailid="
				+ mid + " and b.siteid=" + sid;
		ResultSet rsTable = theDAL.DoSelect(strSql);
		if (rsTable != null) {
			while (true) {
				ids = rsTable.getString("ChannelIDList");
				st = new StringTokenizer(ids, ",");
				while (st.hasMoreTokens()) {
					cid = (String) st.nextToken();
					if (!isIntegerId(cid))
						continue;
					cid = cid.trim();
					// Wrapping both sides in commas makes the match whole-token, so "1" is not
					// found inside "12".
					if ((","+retV+",").indexOf(","+cid+",") == -1)
						retV += (retV.equals("") ? "" : ",") + cid;
				}
				if (!rsTable.next())
					break;
			}
			rsTable.close();
			rsTable = null;
		}
		theDAL.close();
		theDAL = null;
		return retV;
	}

	private static boolean isIntegerId(String s) {
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public String getContent(String SiteName, String ids) throws Exception {
		String retV = "";
		comDAL theDAL = new comDAL();
		Date myDate = new Date();
		// Subtracting 86400 seconds yields yesterday's date, from which a window of 00:00:01 to
		// 23:59:59 is built for the string comparison against SubmitDate.
		long myTime = (myDate.getTime() / 1000) - 86400;
		myDate.setTime(myTime * 1000);
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
		String minDate = fm.format(myDate);
		String maxDate = minDate + " 23:59:59";
		minDate = minDate + " 00:00:01";
		// 查询这些栏目中昨天提交的内容
		strSql = "SELECT a.title as title,a.url as url,a.publishdate as publishdate,b.name as channelname"
				+ " FROM cms_content a,cms_channel b"
				+ " WHERE a.columnid = b.id and a.columnid in (" + ids
				+ ") and a.SubmitDate>='" + minDate + "' and a.SubmitDate<='"
				+ maxDate + "' order by a.columnid";
		// Ordering by columnid keeps each channel's items together in the digest.
		ResultSet rsCont = theDAL.DoSelect(strSql);
		if (rsCont != null) {
			while (true) {
				retV += "[<font color=red>" + rsCont.getString("channelname")
						+ "</font>]<a href=\"http://" + SiteName
						+ rsCont.getString("url") + "\">"
						+ rsCont.getString("title")
						+ "</a>&nbsp;<font color=gray>("
						+ rsCont.getString("publishdate") + ")</font> <br>";
				if (!rsCont.next())
					break;
			}
			rsCont.close();
			rsCont = null;
		}
		theDAL.close();
		theDAL = null;
		return retV;
	}
}
