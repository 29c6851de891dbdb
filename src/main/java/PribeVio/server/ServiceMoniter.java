/*
 * Starts two timers at once: ServiceTask every 1000 ms and StopTask every 6000 ms.
 */
package PribeVio.server;

import java.util.Timer;

public class ServiceMoniter {
	public static void main(String[] args) {
		Timer t = new Timer();
		t.schedule(new ServiceTask(), 0, 1000);
		Timer t2 = new Timer();
		t2.schedule(new StopTask(), 0, 6000);
	}
}
