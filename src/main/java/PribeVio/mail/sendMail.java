/*
 * Sends one HTML mail over SMTP with JavaMail and reports the outcome as a returned string instead
 * of throwing. Built-in defaults are overwritten from the CONFIG resource bundle, which also
 * supplies the recipient when none is given. The two-argument send delegates with an empty
 * recipient, and main is a manual test that sends through that path.
 */
package PribeVio.mail;

import com.sun.mail.smtp.SMTPSendFailedException;

import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class sendMail {
    public sendMail() {
    }

    public String send(String mailSubject, String mailBody) {

        // An empty recipient makes the three-argument send take the MailReceiver entry from the
        // bundle.
        String res = send("", mailSubject, mailBody);

        return res;
    }

    public String send(String mailTo, String mailSubject, String mailBody) {

        try {
            // SMTP邮件服务器
            String smtpServer = "smtp.tom.com";
            // 是否需要身份验证
            String smtpAuth = "true";
            // 邮件服务器上的登录名称
            String smtpUser = "SMTP_USER";
            // 邮件服务器上的登录密码
            String smtpPassword = "SMTP_PASSWORD";
            // 发件人
            String From = "sender@mail.example";
            // 发件人姓名
            String FromName = "示例发件人";
            // 邮件标题
            String mSubject = mailSubject;
            // 邮件正文
            String mText = mailBody;
            String CONFIG = "CONFIG";
            // getBundle throws when CONFIG cannot be found, and getString throws for a missing
            // key; both end in the generic catch below, so send returns an error string without
            // sending.
            ResourceBundle resBundle = ResourceBundle.getBundle(CONFIG, Locale.SIMPLIFIED_CHINESE);
            if (resBundle != null) {
                smtpServer = resBundle.getString("SMTPHost");
                smtpAuth = resBundle.getString("SMTPAuth");
                smtpUser = resBundle.getString("SMTPUser");
                smtpPassword = resBundle.getString("SMTPPasswd");
                From = resBundle.getString("SMTPFrom");
                FromName = resBundle.getString("SMTPFromName");
                // Only an empty mailTo is replaced; a non-empty one is kept as given.
                if (mailTo.equals("")) {
                    mailTo = resBundle.getString("MailReceiver");
                }
            }

            // 初始化邮件服务器的一些设置
            Properties props = new Properties();
            props.put("mail.smtp.host", smtpServer);
            props.put("mail.smtp.auth", smtpAuth);
            Session sendMailSession;

            // 如果SMTP需要身份验证
            if ("true".equals(smtpAuth)) {
                // 取得发送邮件的用户，密码的验证类
                MyAuthenticator myauth = new MyAuthenticator(smtpUser, smtpPassword);
                // Reached only when smtpAuth is exactly the lowercase text true; any other value,
                // such as TRUE, creates a session with no authenticator.
                sendMailSession = Session.getInstance(props, myauth);
            } else {
                // 创建邮件发送会话
                sendMailSession = Session.getInstance(props);
            }

            //处理发件人姓名乱码
            FromName = MimeUtility.encodeText(new String(FromName.getBytes("ISO8859-1")), "gb2312", "B");
            // FromName has just been re-read from its ISO8859-1 bytes under the platform charset
            // and B-encoded as gb2312. mailTo may hold several comma-separated addresses, and all
            // of them become TO recipients.
            Address addrs[] = InternetAddress.parse(mailTo);

            // 创建一个信息
            MimeMessage newMessage = new MimeMessage(sendMailSession);
            // 设置邮件的基本属性
            newMessage.setFrom(new InternetAddress(From, FromName));
            // The subject is B-encoded as gb2312 to match the charset given for the HTML body.
            newMessage.setSubject(MimeUtility.encodeText(mSubject, "gb2312", "B"));
            newMessage.setRecipients(Message.RecipientType.TO, addrs);
            newMessage.setSentDate(new Date());
            // 设置邮件的内容
            newMessage.setContent(mText, "text/html;charset=gb2312");
            // 邮件的一些基本设置
            newMessage.saveChanges();
            newMessage.setHeader("Content-Transfer-Encoding", "base64");
            newMessage.setHeader("X-Mailer", "TurboMail Sender");

            // 发送邮件
            Transport transport = sendMailSession.getTransport("smtp");
            // The user name and password are passed to connect even when smtpAuth is not true.
            transport.connect(smtpServer, smtpUser, smtpPassword);
            transport.sendMessage(newMessage, newMessage.getAllRecipients());
            transport.close();
            return "OK";
        } catch (SMTPSendFailedException e) {
            // A send failure whose message starts with 354 is still reported as OK; any other
            // failure returns its message with a prefix.
            if (e.getMessage().startsWith("354")) {
                return "OK";
            } else {
                return "SMTPSendFaileException:" + e.getMessage();
            }
        }
        catch (Exception mailEx) {
            // Every other exception, such as a bad address or a connection error, is turned into a
            // returned error string.
            return "Send Mail Error:" + mailEx.getMessage();
        }
    }

    /**
     * Sends the sample subject and HTML body to the configured receiver and prints the result
     * string, which is OK on success.
     */
    public static void main(String[] args) {
        System.out.println("Hello World!");

        sendMail sendmail = new sendMail();
        String res = sendmail.send("this is send by jsp中文标题", "<font color=red>this is content!这是中文</font>");
        System.out.println(res);
    }
}
