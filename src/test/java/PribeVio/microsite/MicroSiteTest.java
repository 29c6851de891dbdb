/*
 * Builds a cluster and a micro-site under a fresh site and checks that saving the micro-site
 * creates its folder. It then registers an active deploy task on the cluster's directory and
 * checks that Publish adds one execution row per file, counting a file in a subfolder. After
 * publishing, the micro-site's status is 5 and the cluster lists it.
 */
package PribeVio.microsite;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import org.junit.Test;

import PribeVio.channel.Site;
import PribeVio.deploy.DeployTask;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;

/** A micro-site gets its folder when saved and queues every file for deployment when published. */
public class MicroSiteTest {

	@Test
	public void savingMakesTheFolderAndPublishingQueuesItsFiles() throws Exception {
		Site site = site("微站点");
		MicroSiteCluster cluster = new MicroSiteCluster();
		cluster.ClusterName = "活动";
		cluster.Directory = "/site" + site.ID + "/events/";
		cluster.Save();
		MicroSite micro = new MicroSite();
		micro.ClusterID = cluster.ID;
		micro.SiteName = "春节活动";
		micro.Directory = "/site" + site.ID + "/events/spring/";
		micro.Author = "编辑";
		micro.Save();
		assertTrue(new SiteFolder().FolderExists(micro.Directory));
		DeployTask task = new DeployTask();
		// The task's directory is the mapped path of the cluster directory, which is a parent of
		// the micro-site's folder.
		task.Directory = Config.URIMap("/site" + site.ID + "/events/");
		task.Method = "ntfs";
		task.Target = "/tmp/mirror";
		task.SiteID = site.ID;
		task.SetActive(true);
		task.Save();
		new SiteFolder().CreateFile(micro.Directory, "index.html").SetContent("<p>活动</p>", 0);
		new SiteFolder().CreateFile(micro.Directory + "img", "a.gif").SetContent("GIF", 0);
		// Writing the two files queues nothing by itself; the count moves from 0 to 2 only after
		// Publish.
		assertEquals(0, count("select count(*) from dep_execution where taskid=" + task.ID));
		micro.Publish();
		assertEquals(2, count("select count(*) from dep_execution where taskid=" + task.ID));
		assertEquals(5, count("select status from microsite where id=" + micro.ID));
		assertEquals(1, cluster.ListSite().size());
	}
}
