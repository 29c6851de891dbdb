/*
 * Queues channel IDs for publishing and serves them with a fixed pool of PoolWorker threads that
 * wait on the queue's monitor. execute skips an ID that is already queued or held by a worker. A
 * worker loads the Channel; if it is dirty, the worker logs to dep_log, regenerates the index and
 * clears the dirty flag in cms_channel. stop clears every worker's running flag and wakes them
 * all.
 */
package PribeVio.server;

import PribeVio.channel.Channel;
import PribeVio.db.comDAL;
import PribeVio.tools.Config;

import java.util.Date;
import java.util.LinkedList;

/**
 * 频道发布队列
 */

public class WorkQueue {
  private final int nThreads;
  private final PoolWorker[] threads;
  private final LinkedList queue;

  public WorkQueue(int nThreads) {
    this.nThreads = nThreads;
    queue = new LinkedList();
    threads = new PoolWorker[nThreads];
    for (int i = 0; i < nThreads; i++) {
      threads[i] = new PoolWorker();
      threads[i].start();
    }
  }

  /**
   * 将频道添加到发布队列执行
   * @param channelId Integer：频道ID
   */
  public void execute(Integer channelId) {
    synchronized (queue) {
   		//判断此频道加入队列是否合理：即当前频道是否已经在队列里或正在处理
   		boolean addthis=true;
    	for (int i=0;i<queue.size();i++)
    	{
    		Integer ct=(Integer)queue.get(i);
    		Integer tr=channelId;
    		if (ct.equals(tr))
    		{
    			addthis=false;
    			break;
    		}
    	}
   		//判断正在处理的线程中是否已有要处理的频道
    	for (int i=0;i<threads.length;i++)
    	{
    		// Comparing with each worker's currentTask keeps a channel that is being published
    		// from being queued again.
    		if (threads[i].currentTask==channelId.intValue())
    		{
    			addthis=false;
    			break;
    		}
    	}
    	if (addthis)
    	{
    		queue.addLast(channelId);
    		System.out.println("频道"+channelId+"已放入队列。");
    		// notify wakes a single waiting worker, and only when an ID was actually added.
    		queue.notify();
    	}
    }
  }

  public void stop() {
    for (int i=0;i<nThreads;i++)
    {
      PoolWorker aworker = threads[i];
      aworker.SetRunning(false);
    }
    synchronized(queue){
      // notifyAll wakes every waiting worker so each one sees the cleared flag and leaves its wait
      // loop.
      queue.notifyAll();
    }
  }

  private class PoolWorker extends Thread {
    String errStr = "";
    public int currentTask=-1;
	  public boolean RunningFlag;
	  public void SetRunning(boolean rflag)
	  {
		  this.RunningFlag=rflag;
	  }
    public void run() {
    	RunningFlag=true;
    	Channel oneColumn;
      while (true) {

    	//从等待列表中获取一项任务
        Integer channelId = null;
        synchronized (queue) {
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
          // A stopped worker exits here even if channels remain queued.
          if (RunningFlag==false) break;
          channelId = (Integer)queue.removeFirst();
          currentTask=channelId.intValue(); //设置本线程正在处理的任务ID
        }
        try
        {
        try
        {
          oneColumn = new Channel();
	      oneColumn.Load(channelId);
	      System.out.println(new Date()+"：开始处理频道:"+oneColumn.Name+",(ID="+oneColumn.ID+")。");
	      if (oneColumn.Dirty.equals(new Boolean(true)))
	      {
          // errStr keeps the last dirty channel's name and is appended to the error message below;
          // it is not reset between channels.
          errStr=oneColumn.Name;
          WriteLog("频道 "+oneColumn.Name+"(ID="+oneColumn.ID+") 有内容需要发布。",oneColumn.SiteID);
          System.out.println("频道 "+oneColumn.Name+"(ID="+oneColumn.ID+") 有内容需要发布。");
          oneColumn.GenerateIndex();
	      System.out.println(new Date()+"：频道"+oneColumn.Name+"(ID="+oneColumn.ID+") 完成。");
          //修改频道状态，把Dirty改为False
          comDAL theDAL=new comDAL();
          theDAL.execCommand("update cms_channel set dirty=0 where id="+oneColumn.ID);
          theDAL.close();
          }
          else
          {
	      System.out.println(new Date()+"：频道"+oneColumn.Name+"(ID="+oneColumn.ID+") 无需处理。");
          }
	      oneColumn=null;
        }
        catch (Exception e)
        {
	      System.out.println(new Date()+"：处理出错：。"+e.toString()+errStr);
        }
	    }
	    catch(RuntimeException e)
	    {
	        System.out.println("线程执行时遇到错误："+e);
	    }
	     //释放当前线程所领取的任务
	     currentTask=-1;
	    // A worker stopped while publishing finishes that channel, resets currentTask and returns
	    // here.
	    if (RunningFlag==false) return;
      }
    }
    
    /**
     * 写入发布日志
     * @param desc：日志的内容
     * @param siteid：站点标识
     * @throws Exception：异常
     */
    private void WriteLog(String desc,int siteid) throws Exception
    {
       comDAL theDAL=new comDAL();
       // The id is max(id)+1 over dep_log, or 2 when the table is empty, since IFNULL turns a
       // missing maximum into 1.
       String strSql="INSERT INTO dep_log (id,edesc,edate,siteid) VALUES ((select IFNULL(max(id),1)+1 from dep_log temp),"+Config.GetFieldString(desc)+","+Config.GetFieldString(Config.Now())+","+siteid+")";
       theDAL.execCommand(strSql);
       theDAL.close();
    }
    
  }
}
