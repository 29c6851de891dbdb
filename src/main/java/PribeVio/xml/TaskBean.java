/*
 * Exports one channel's contents to an XML file on a worker thread while other threads poll its
 * progress. The constructor sets sum to the content count of channel 12. run creates the file
 * named after that channel, then calls work until running is cleared or counter reaches sum. work
 * appends the content at index counter of vc and advances counter. The progress methods are
 * synchronized, so polling sees current values.
 */
package PribeVio.xml;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;

import java.io.Serializable;
import java.util.Vector;

public class TaskBean implements Runnable, Serializable {
	private static final long serialVersionUID = 5288068313886595012L;

	private int counter = 0, sum = 0;

	private boolean started = false, running = false;

	Vector vc;

	public TaskBean()
	{
		getChannelSum(12);
	}
	
	public void getChannelSum(int columnid)
	{
 		int ret=0;
		try {
			Channel objChannel=new Channel();
			ret=objChannel.ContentCount(columnid);
		} catch (Exception e) {
			System.out.println("\u88c5\u8f7d\u9891\u9053\u51fa\u9519\uff1a"+e.getMessage());
 			ret=0;
		}
		// A failed count leaves sum 0, so getPercent reports 100 and isCompleted is true at once.
		sum=ret;
		Channel objChannel = null;
	}
	
	public void getContentID(int columnid)
	{
		try {	
			PribeVio.channel.Content objdoc=new PribeVio.channel.Content();
			// Fills vc with the column's content records; on failure vc keeps its previous value
			// and only a message is printed.
			vc = objdoc.ListAllID(columnid,"");
		} catch (Exception e) {
			System.out.println("\u88c5\u8f7d\u6587\u7ae0\u51fa\u9519\uff1a"+e.getMessage());
		}
	}
	
	public String getChannelName(int columnid) throws Exception
	{
		Channel objChannel=new Channel();
		objChannel.Load(columnid);
		return objChannel.Name;
	}
	
	protected void work(XMLBean xml,String fname) 
	{
		try {
			// Entries in vc are Content objects; counter moves on only after a write succeeds.
			int cid=((Content)vc.get(counter)).ID;
			xml.OutputXML(fname,"UTF-8",cid);
			counter++;
		} catch (Exception e) {
			// Any failure stops the run loop by clearing running; counter stays on the item that
			// failed.
			this.setRunning(false);
		}		
	}

	public synchronized int getPercent() {
		if (sum == 0)
			return 100;
		// Integer division: counter 3 of sum 12 gives 300 / 12 = 25.
		return counter * 100 / sum;
	}
	
	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized boolean isCompleted() {
		if (counter == sum)
			return true;
		else
			return false;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void setRunning(boolean running) {
		this.running = running;
		// started latches: it turns true the first time running is set true and is never reset.
		if (!started) {
			started = running;
		}
	}

	public synchronized Object getResult() {
		return new Integer(counter);
	}

	public void run() {
		XMLBean xml=new XMLBean();
		try {
			this.setRunning(true);
			// The file sits under d:/ and is named after channel 12, e.g. a channel named News
			// gives d:/News.xml; CreatXML overwrites it with an empty root before contents are
			// appended.
			String fname="d:/"+getChannelName(12)+".xml";
			xml.CreatXML(fname);
			while (this.isRunning() && !this.isCompleted()) {
				this.work(xml,fname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.setRunning(false);
		}
	}

}
