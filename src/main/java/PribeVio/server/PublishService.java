package PribeVio.server;

import PribeVio.tools.Config;

import java.util.Timer;

/**
 * 自动发布服务：每隔 PublishTimer 秒运行一次 PublishTask，由 WorkQueue 生成需重新生成的频道。
 * 一个进程中只运行一个服务，start 和 stop 可在任何实例上调用。
 */
public class PublishService {

	private static Timer timer = null;
	private static WorkQueue queue = null;

	/**
	 * 启动服务，已启动时不做任何事
	 */
	public void start() {
		synchronized (PublishService.class) {
			if (timer != null) return;
			queue = new WorkQueue(Config.MaxThread);
			timer = new Timer();
			timer.schedule(new PublishTask(queue), 0, Config.PublishTimer * 1000L);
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
			queue.stop();
			timer = null;
			queue = null;
			System.out.println("发布服务已停止。");
		}
	}
}
