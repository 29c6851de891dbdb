/*
 * Holds a user name and a last-visit time in milliseconds since the epoch. The one-argument
 * constructor and the no-argument setVistTime both stamp the current time.
 */
package PribeVio.user;

public class OnlineUser {
	private String UserName;

	private long visttime;

	public OnlineUser() {
	}

	public OnlineUser(String UserName, long visttime) {
		this.UserName = UserName;
		this.visttime = visttime;
	}

	public OnlineUser(String UserName) {
		this.UserName = UserName;
		this.visttime = System.currentTimeMillis();
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public long getVistTime() {
		return visttime;
	}

	public void setVistTime(long visttime) {
		this.visttime = visttime;
	}
	
	public void setVistTime() {
		this.visttime = System.currentTimeMillis();
	}
}
