/*
 * Serves a local source site, creates a crawl task for it with a daily schedule already overdue,
 * and runs SpiderTask once with a SpiderQueue. The test waits until two fetched items and two
 * articles exist. It then checks that the schedule's next time moved to tomorrow at 00:00 and that
 * the first spider log entry records the start.
 */
package PribeVio.server;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import PribeVio.channel.Channel;
import PribeVio.channel.Site;
import PribeVio.spider.SourceSite;
import PribeVio.spider.SpiderLog;
import PribeVio.spider.SpiderSite;
import PribeVio.spider.WebSpider;
import PribeVio.spider.WebSpiderSchedule;
import PribeVio.tools.Config;

public class SpiderTaskTest {

	@Test
	public void aDueTaskIsCrawledThroughTheQueueLoggedAndItsScheduleAdvanced() throws Exception {
		Site site = site("定时采集");
		Channel channel = channel(site, 0, "crawled");
		HttpServer server = SourceSite.start();
		SpiderQueue queue = new SpiderQueue(1);
		try {
			SpiderSite spider = SourceSite.task(server, site.ID, channel.ID);
			WebSpiderSchedule schedule = new WebSpiderSchedule();
			schedule.SpiderID = spider.ID;
			schedule.ScheduleType = 1;
			schedule.tHour = 0;
			schedule.tMinute = 0;
			// A next time far in the past makes the schedule due on the first run.
			schedule.NextTime = "2000-01-01 00:00:00";
			schedule.Save();
			new SpiderTask(queue).run();
			assertEquals(2, waitFor("select count(*) from spidercontent where flag=0 and spiderid=" + spider.ID, 2));
			assertEquals(2, waitFor("select count(*) from cms_content where columnid=" + channel.ID, 2));
			schedule.GetSchedule(spider.ID);
			// The expected date is today plus one day, keeping the date part only.
			String tomorrow = Config.GetDateString(Config.DateAdd("d", 1, Config.Now())).substring(0, 10);
			assertTrue(schedule.NextTime, schedule.NextTime.startsWith(tomorrow + " 00:00"));
			assertEquals("采集任务『本机新闻』开始采集。", ((SpiderLog) new WebSpider().ListAllLog().get(0)).EDesc);
		} finally {
			queue.stop();
			server.stop(0);
		}
	}
}
