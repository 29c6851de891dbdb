/*
 * Supplies a fixed user name and password to JavaMail whenever a mail session asks for
 * authentication, as sendMail does when SMTP authentication is on.
 */
package PribeVio.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MyAuthenticator extends Authenticator{
	private String strUser;
	private String strPwd;
	public MyAuthenticator(String user, String password) {
		this.strUser = user;
		this.strPwd = password;
	}

	protected PasswordAuthentication getPasswordAuthentication(){
		return new PasswordAuthentication(strUser, strPwd);
	}
}
