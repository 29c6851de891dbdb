/*
 * Timer job whose run only sets and clears its IsBusy flag and starts no other work.
 */
package PribeVio.server;

import java.util.TimerTask;

class WebSpiderTask extends TimerTask {
	  private boolean IsBusy=false;
    public void run() {
        if (IsBusy) return;
        IsBusy=true;
        try {
            //结束处理
            IsBusy=false;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        IsBusy=false;
    }
  }
