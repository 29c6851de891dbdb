/*
 * Each tick asks ServiceControl for the status of port 9001 and starts a new PublishService when
 * it is 0.
 */
package PribeVio.server;

import java.util.TimerTask;

class ServiceTask extends TimerTask{
	public ServiceTask(){

	}
	public void run(){
		int port = 9001;
		ServiceControl sc = new ServiceControl();
		PublishService ps = new PublishService();
		int status = sc.GetStatus(port);
		if(status == 0){
			 ps.start();
		}
	}
}
