/*
 * Builds JNDI LDAP directory contexts from an Env's factory, URL, optional connect timeout,
 * optional SSL settings and admin credentials, always binding with simple authentication. The
 * two-argument variant also asks the LDAP provider to pool connections, while the one-argument
 * variant, which LdapManager.ConnLDAP uses, does not. Both variants report a failed bind by
 * printing the error and returning null, so callers must null-check, and each context is released
 * through closeDirContext.
 */
package PribeVio.ldap;

import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.lang.StringUtils;

public class LdapConnectionFactory {
  private LdapConnectionFactory() {
  }
  // 初始化连接池, 设置poolName 连接池名称,env 连接池配置参数
  public static DirContext getDirContext(String poolName, Env env) {
    try {
      Properties mEnv = new Properties();
      mEnv.put("java.naming.authoritative", "true");
      // 采用连接池方式连接ldap服务器
      mEnv.put("com.sun.jndi.ldap.connect.pool", "true");
      mEnv.put("java.naming.factory.initial", env.factory);
      // Url 用于远程环境提供名字服务的主机与端口号
      mEnv.put("java.naming.provider.url", env.url);
      // The connect timeout is set only when timeOut is non-empty, and the provider reads it as
      // milliseconds.
      if (!StringUtils.isEmpty(env.timeOut)) {
	  mEnv.put("com.sun.jndi.ldap.connect.timeout", env.timeOut);
      }
      // Security
      mEnv.put("java.naming.security.authentication", "simple");
      if (env != null) {
	  if ("ssl".equals(env.securityProtocol)
		  ) {
	      mEnv.put("java.naming.security.protocol", env.securityProtocol);
	      // This sets a JVM-wide system property, so the trust store chosen here applies to every
	      // later SSL connection in the process, not only to this context.
	      System.setProperty("javax.net.ssl.trustStore", env.sslTrustStore);
	  }
      }
      // 验证用户
      mEnv.put("java.naming.security.principal", env.adminUID);
      // 验证密码
      mEnv.put("java.naming.security.credentials", env.adminPWD);
      // 初始化环境
      DirContext ctx = new InitialDirContext(mEnv);
      return ctx;
    } catch (NamingException ex) {
    	ex.printStackTrace();
      System.out.println("LdapConnectionFactory:初始化DirContext失败");
	  System.out.println(ex.getMessage());
      return null;
    }
  }

  /**
   * Accepts null so callers can pass getDirContext's result without checking it first; close
   * errors are printed and swallowed.
   */
  public static void closeDirContext(DirContext dirContext) {
    try {
      if (dirContext != null) {
        dirContext.close();
      }
    } catch (Exception ex) {
    	ex.printStackTrace();
        System.out.println("not close DirContext");
    }
  }
  /**
   * 不使用连接池获取Context
   */
  @SuppressWarnings("unchecked")
public static DirContext getDirContext(Env env) {
    try {
      Properties mEnv = new Properties();
      mEnv.put("java.naming.authoritative", "true");
      mEnv.put("java.naming.factory.initial", env.factory);
      // Url 用于远程环境提供名字服务的主机与端口号
      mEnv.put("java.naming.provider.url", env.url);
      if (!StringUtils.isEmpty(env.timeOut)) {
	  mEnv.put("com.sun.jndi.ldap.connect.timeout", env.timeOut);
      }
      // Security
      mEnv.put("java.naming.security.authentication", "simple");
      if (env != null) {
	  if ("ssl".equals(env.securityProtocol)) {
	      mEnv.put("java.naming.security.protocol", env.securityProtocol);
	      System.setProperty("javax.net.ssl.trustStore", env.sslTrustStore);
	  }
      }
      // 验证用户
      mEnv.put("java.naming.security.principal", env.adminUID);
      // 验证密码
      mEnv.put("java.naming.security.credentials", env.adminPWD);

      // 初始化环境
      DirContext ctx = new InitialDirContext(mEnv);
      return ctx;
    } catch (NamingException ex) {
      System.out.println("LdapConnectionFactory:初始化DirContext失败");
	  System.out.println(ex.getMessage());
      return null;
    }
  }
}
