package PribeVio.ldap;

/**
 * LDAP连接参数
 */
public class Env {
	// JNDI初始上下文工厂
	public String factory;
	// 服务器地址 ldap://host:port
	public String url;
	// 管理员DN
	public String adminUID;
	// 管理员密码
	public String adminPWD;
	// 连接超时(毫秒)
	public String timeOut;
	// 安全协议，ssl
	public String securityProtocol;
	// SSL信任库
	public String sslTrustStore;
}
