/*
 * Timer job that checks the service status on port 9001 and, when GetStatus returns nonzero, stops
 * a new PublishService.
 */
package PribeVio.server;

import java.util.TimerTask;

/**
 * 端口9001上的服务未停止时，停止发布服务。
 *
 */
class StopTask extends TimerTask {

    public StopTask() {

    }

    public void run() {
        int port = 9001;
        ServiceControl sc = new ServiceControl();
        PublishService ps = new PublishService();
        int s = sc.GetStatus(port);
        if (s != 0) {
            ps.stop();
        }
    }
}
