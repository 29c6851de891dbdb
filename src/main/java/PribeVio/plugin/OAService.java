package PribeVio.plugin;

import PribeVio.tools.Config;

import java.util.Timer;

/**
 * 定时把 OA 系统的信息导入内容：每隔 PublishTimer 秒运行一次 OATask
 */
public class OAService {
	public static void main(String[] args) {
		// The first run is immediate. Seconds are multiplied as long, so a large PublishTimer
		// cannot overflow int.
		new Timer().schedule(new OATask(), 0, Config.PublishTimer * 1000L);
	}
}
