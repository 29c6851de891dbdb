package PribeVio.server;

public class Monitor {

	private static String url = "";
	private static String arg1 = "";
	private static String arg2 = "";
	
	public static void main(String[] args) {
		url = "/usr/local/PribeVio/bin/restart.sh";
		java.util.Timer t = new java.util.Timer();
		// Runs the check immediately and then every 60,000 ms.
		long interval = 60 * 1000;
		try {
			t.schedule(new MonitorTask(url, arg1, arg2),0,interval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
