/*
 * Starts and stops one process-wide set of timed jobs kept in static fields, so every instance
 * sees the same timer and queues. Both methods lock the class, so concurrent calls cannot start
 * two timers or stop one twice.
 */
package PribeVio.server;

import PribeVio.tools.Config;

import java.util.Timer;

/**
 * 自动发布服务：每隔 PublishTimer 秒运行一次 PublishTask（AutoPublish=true 时），由 WorkQueue 生成需重新生成的频道；
 * 同样间隔运行采集任务 SpiderTask 和订阅邮件任务 SendMailTask。
 * 一个进程中只运行一个服务，start 和 stop 可在任何实例上调用。
 */
public class PublishService {

	private static Timer timer = null;
	private static WorkQueue queue = null;
	private static SpiderQueue spiderQueue = null;

	/**
	 * 启动服务，已启动时不做任何事
	 */
	public void start() {
		synchronized (PublishService.class) {
			if (timer != null) return;
			// Converts seconds to milliseconds, and the long literal makes the product a long. A
			// delay of 0 runs each job once right away, and all three jobs share the timer's
			// single thread.
			long period = Config.PublishTimer * 1000L;
			timer = new Timer();
			if (Config.AutoPublish.equalsIgnoreCase("true")) {
				queue = new WorkQueue(Config.MaxThread);
				timer.schedule(new PublishTask(queue), 0, period);
			}
			spiderQueue = new SpiderQueue(Config.MaxThread);
			timer.schedule(new SpiderTask(spiderQueue), 0, period);
			timer.schedule(new SendMailTask(), 0, period);
			System.out.println("发布服务已启动。");
		}
	}

	/**
	 * 停止服务，未启动时不做任何事
	 */
	public void stop() {
		synchronized (PublishService.class) {
			if (timer == null) return;
			timer.cancel();
			// queue is null when AutoPublish was not true at start.
			if (queue != null) queue.stop();
			spiderQueue.stop();
			timer = null;
			queue = null;
			spiderQueue = null;
			System.out.println("发布服务已停止。");
		}
	}
}
