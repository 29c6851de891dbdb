/*
 * Sets up a MySQL table in a second database and a task that maps four article fields to its
 * columns for a parent channel and its children. The test then drives the scan and the sync by
 * hand. An insert, an update and a delete of one article each leave the target table matching, and
 * each sync adds one log line, three in all. Clearing the log and deleting the task empty both
 * lists.
 */
package PribeVio.server;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.deploy.DbDeployTask;

/** Articles synced to a table of a second database on this machine, as DbDeployService runs it. */
public class DbDeployTest {

	static Connection target() throws Exception {
		// Connects with no default database, so the queries must name cmssync.synced in full.
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?useSSL=false", "root", "");
	}

	/** Runs the sync until the task's queue is empty. */
	static void sync(DbDeployTask task) throws Exception {
		String pending = "select count(*) from dbdep_execution where taskid=" + task.ID;
		// Polls at most ten times, 600 ms apart, so a queue that never drains fails the assertion
		// after roughly six seconds.
		for (int i = 0; i < 10 && count(pending) > 0; i++) {
			Thread.sleep(600);
			new DBDeployTask().run();
		}
		assertEquals(0, count(pending));
	}

	@Test
	public void aScannedArticleIsCopiedUpdatedAndDeletedInTheSecondDatabase() throws Exception {
		try (Connection c = target(); Statement st = c.createStatement()) {
			st.execute("create database if not exists cmssync");
			st.execute("drop table if exists cmssync.synced");
			// The table is dropped and recreated so that each run starts from an empty target.
			st.execute("create table cmssync.synced (id int primary key, title varchar(255), body text, columnid int)");
		}
		Site site = site("同步站点");
		Channel parent = channel(site, 0, "sync");
		Channel child = channel(site, parent.ID, "syncchild");
		DbDeployTask task = new DbDeployTask();
		task.Columnid = parent.ID;
		task.dbType = "MySql";
		task.Hostname = "127.0.0.1";
		task.dbName = "cmssync";
		task.Username = "root";
		task.Tablename = "synced";
		task.SiteID = site.ID;
		// Child channels are included, so the article saved in the child channel is picked up by a
		// task set on the parent.
		task.IncludeChild = "Y";
		task.Save();
		task.AddField("title", "title");
		task.AddField("CONTENT", "body");
		task.AddField("COLUMNID", "columnid");
		task.AddField("id", "id");
		Content content = article(child.ID, "同步的文章", 5, "第一页", "第二页");

		assertEquals(1, new DbDeployTask().ListAll(site.ID).size());
		assertEquals(4, task.ListField().size());

		task.Scan();
		new DBDeployScan().run();
		assertEquals(1, task.ListAllProcess(site.ID).size());
		assertEquals(1, task.TotalCountProcess(site.ID));
		sync(task);
		try (Connection c = target(); ResultSet rs = c.createStatement().executeQuery("select * from cmssync.synced where id=" + content.ID)) {
			assertTrue(rs.next());
			assertEquals("同步的文章", rs.getString("title"));
			// The two pages arrive joined, with whitespace between them and after them.
			assertTrue(rs.getString("body").matches("(?s)第一页\\s*第二页\\s*"));
			assertEquals(child.ID, rs.getInt("columnid"));
		}

		content.Title = "改过的标题";
		content.Save();
		sync(task);
		try (Connection c = target(); ResultSet rs = c.createStatement().executeQuery("select title from cmssync.synced where id=" + content.ID)) {
			assertTrue(rs.next());
			assertEquals("改过的标题", rs.getString(1));
		}

		content.Del(content.ID);
		sync(task);
		try (Connection c = target(); ResultSet rs = c.createStatement().executeQuery("select * from cmssync.synced where id=" + content.ID)) {
			assertFalse(rs.next());
		}
		assertEquals(3, task.TotalCountLog(site.ID));
		// Each sync moved a single record, so the log entry reports one record handled
		// successfully.
		assertTrue(((PribeVio.deploy.DeployLog) task.ListAllLog(site.ID).get(0)).Edesc.startsWith("成功操作了1条记录"));
		task.ClearLog(site.ID);
		assertEquals(0, task.ListAllLog(site.ID, 1, 10).size());
		task.Del(task.ID);
		assertEquals(0, new DbDeployTask().ListAll(site.ID).size());
	}
}
