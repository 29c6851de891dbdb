/*
 * Keeps a FIFO of crawl task IDs served by a fixed pool of SpiderWorker threads, which all wait on
 * the queue's monitor. execute adds an ID unless it is already queued or being run by a worker,
 * then wakes the workers. Each worker takes the first ID, records it in currentTask, loads the
 * SpiderSite and crawls it. stop clears every worker's running flag and wakes them, so idle
 * workers exit and busy ones exit after their current task.
 */
package PribeVio.server;

import PribeVio.spider.SpiderPage;
import PribeVio.spider.SpiderSite;

import java.util.LinkedList;

/**
 * 采集任务队列
 */

public class SpiderQueue {
  private final int nThreads;
  public final SpiderWorker[] threads;
  private final LinkedList queue;

  public SpiderQueue(int nThreads) {
    this.nThreads = nThreads;
    queue = new LinkedList();
    threads = new SpiderWorker[nThreads];
    for (int i = 0; i < nThreads; i++) {
      threads[i] = new SpiderWorker();
      threads[i].start();
      threads[i].setid(i);
    }
  }

  public int getQueueSize()
  {
	  return queue.size();
  }
  
  public void printStatus()
  {
	  for(int i=0;i<nThreads;i++)
	  {
		  // An idle worker shows -1, so with three workers the output might read "-1,7,-1,".
		  System.out.print(threads[i].currentTask+",");
	  }
  }
  
  public void execute(Integer taskId) {
    synchronized (queue) {
   		//判断此任务加入队列是否合理：即当前任务是否已经在队列里或正在处理
   		boolean addthis=true;
    	for (int i=0;i<queue.size();i++)
    	{
    		Integer ct=(Integer)queue.get(i);
    		Integer tr=taskId;
    		if (ct.equals(tr))
    		{
    			addthis=false;
    			break;
    		}
    	}
   		//判断正在处理的线程中是否已有要处理的任务
    	for (int i=0;i<threads.length;i++)
    	{
    		// Checking currentTask keeps an ID that a worker is already crawling from being queued
    		// a second time.
    		if (threads[i].currentTask==taskId.intValue())
    		{
    			addthis=false;
    			break;
    		}
    	}
    	if (addthis)
    	{
    		queue.addLast(taskId);
    		System.out.println("任务"+taskId+"已放入队列。");
    	}
    	// All waiters are woken even when the ID was a duplicate; workers that find the queue
    	// empty go back to waiting.
    	queue.notifyAll();
    }
  }

  public void stop() {
	  for (int i=0;i<nThreads;i++)
	  {
	    SpiderWorker aworker = threads[i];
	    aworker.SetRunning(false);
	  }
	  synchronized(queue){
		  queue.notifyAll();
	  }
  }

  private class SpiderWorker extends Thread {
    String errStr = "";
	  private boolean RunningFlag;
	  public int threadid;
      public int currentTask=-1;

	  public void SetRunning(boolean rflag)
	  {
		  this.RunningFlag=rflag;
	  }
	  public void setid(int newid)
	  {
		  threadid=newid;
	  }
    public void run()
    {
    	RunningFlag=true;
      while (true) {

    	//从等待列表中获取一项任务
        Integer taskId = null;
        synchronized (queue) {
          // An interrupt is swallowed and the loop rechecks the queue, so an idle worker leaves
          // only once RunningFlag is false.
          while (queue.isEmpty()) {
        	if (RunningFlag)
        	{  
              try {
                  queue.wait();
              }
              catch (InterruptedException ignored)
              {}        		
        	}
        	else
        		{break;}
          }
          // When stopped, the worker leaves without taking an item, so IDs still queued are not
          // run.
          if (RunningFlag==false) break;
          taskId = (Integer)queue.removeFirst();
          currentTask=taskId.intValue(); //设置本线程正在处理的任务ID
        }
  	    //执行取得的任务
	    try
	    {
	        dealexecution(taskId.intValue());
	    }
	    catch(Exception e)
	    {
	        System.out.println("线程"+threadid+"执行时遇到错误：");
	        e.printStackTrace();
	    }
	    //释放当前线程所领取的任务
	    currentTask=-1;
	    if (!RunningFlag) break;
      }
      System.out.println("Thread "+threadid+" end run."+RunningFlag);
    }


    /**
     * 根据任务ID执行采集
     */
    private void dealexecution(int eid) throws Exception
    {
        SpiderSite objSpider=new SpiderSite();
        objSpider.Load(eid);
		String curPath="";
            curPath = "/site"+objSpider.SiteID+"/images/web/";
            // Only sites with both valid and AutoSpider above zero are crawled; for SiteID 3 the
            // path passed is "/site3/images/web/".
            if (objSpider.valid>0 && objSpider.AutoSpider>0)
            {
            	System.out.println("开始采集 "+objSpider.SpiderName+"："+objSpider.SpiderURL);
                SpiderPage objPage = new SpiderPage();
                objPage.Spider(eid,curPath,0);
            	System.out.println("结束采集 "+objSpider.SpiderName+"："+objSpider.SpiderURL);
            }
    }

  }
}
