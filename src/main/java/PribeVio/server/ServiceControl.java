package PribeVio.server;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 检查本机端口上的服务
 */
public class ServiceControl {

	/**
	 * @param port 端口
	 * @return 1 有服务在监听，0 没有
	 */
	public int GetStatus(int port) {
		Socket socket = new Socket();
		try {
			// Waits at most one second. Any failure, refused or timed out, reports 0.
			socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
			return 1;
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
