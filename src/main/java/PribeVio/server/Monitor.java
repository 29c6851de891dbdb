/*
 * Entry point that runs the script named by the first argument every 60 seconds through
 * MonitorTask. The extra arguments are used only when two are given.
 */
package PribeVio.server;

public class Monitor {

	private static String url = "";
	private static String arg1 = "";
	private static String arg2 = "";
	
	public static void main(String[] args) {
		// 参数：重启脚本 [脚本的两个参数]
		url = args[0];
		if (args.length > 2) {
			arg1 = args[1];
			arg2 = args[2];
		}
		java.util.Timer t = new java.util.Timer();
		long interval = 60 * 1000;
		try {
			t.schedule(new MonitorTask(url, arg1, arg2),0,interval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
