/*
 * Answers every authentication request the JDK routes to it with the same stored user name and
 * password, once installed through Authenticator.setDefault.
 */
package PribeVio.tools;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * 代理服务器的用户名和密码
 */
public class SimpleAuthenticator extends Authenticator {
    private String username;
    private String password;

    public SimpleAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password.toCharArray());
    }
}
