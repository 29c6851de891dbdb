package PribeVio;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import PribeVio.channel.Channel;
import PribeVio.channel.ChannelManager;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.db.comDAL;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;

/** Data the tests make: a site with a list and an article template, channels, articles. */
public class Fixtures {

	/** A new site whose templates/index.html lists the channel's links and templates/article.html shows an article. */
	public static Site site(String name) throws Exception {
		Site site = new Site();
		site.SiteName = name;
		site.Save();
		SiteFolder vfs = new SiteFolder();
		// Paths include the site ID, so the site must be saved first.
		String templates = "/site" + site.ID + "/templates";
		vfs.CreateFile(templates, "index.html").SetContent("<h1><!--%= templateSystem.CurrentDocument.Item(\"title\") %--></h1>"
				+ "<!--% for (int i = 0; i < templateSystem.CurrentColumn.TOC.AllLinks.size(); i++) { %-->"
				+ "<a href=\"<!--%= ((PribeVio.tdl.Link) templateSystem.CurrentColumn.TOC.AllLinks.get(i)).Url %-->\">"
				+ "<!--%= ((PribeVio.tdl.Link) templateSystem.CurrentColumn.TOC.AllLinks.get(i)).Title %--></a><!--% } %-->");
		vfs.CreateFile(templates, "article.html").SetContent("<h1><!--%= templateSystem.CurrentDocument.Item(\"title\") %--></h1>"
				+ "<div><!--%= templateSystem.CurrentDocument.Item(\"content\") %--></div>");
		return site;
	}

	/** A channel /alias/ of the site, its articles at /alias/{@UID}.html, its list at /alias/index.html. */
	public static Channel channel(Site site, int parent, String alias) throws Exception {
		return new ChannelManager().AddChannel(site.ID, parent, alias, "/" + alias + "/{@UID}.html", "/" + alias + "/images/",
				"/templates/article.html", "/templates/index.html", "/" + alias + "/index.html", "", 1, 20, 365, "", "",
				true, "", -1, alias, "", 1, "", false, 1024, 1024, "jpg", "doc");
	}

	/** A channel of the site with the given id (a fixed id the code names); channels made later get higher ids. */
	public static Channel channelWithId(Site site, int id) throws Exception {
		Channel made = channel(site, 0, "c" + id);
		// Clears any row that already holds the id, then renumbers the new channel to it.
		exec("delete from cms_channel where id=" + id);
		exec("update cms_channel set id=" + id + " where id=" + made.ID);
		// Raises the id counter past the fixed id so later channels get higher ids; greatest never
		// lowers it.
		exec("update idmanager set id=greatest(id," + (id + 1) + ") where tablename='cms_channel'");
		// Reloads so the returned object carries the new id.
		made.Load(id);
		return made;
	}

	/** A saved article with the given status and pages. */
	public static Content article(int columnid, String title, int status, String... pages) throws Exception {
		Content content = new Content();
		content.columnid = columnid;
		content.Title = title;
		content.Status = status;
		for (String page : pages) content.AddPage(-1, page);
		content.Save();
		return content;
	}

	/** The text of a site file. */
	public static String read(String uri) throws Exception {
		return new String(Files.readAllBytes(new File(Config.URIMap(uri)).toPath()), StandardCharsets.UTF_8);
	}

	/** The first column of the first row, as an int; 0 when there is no row. */
	public static int count(String sql) throws Exception {
		comDAL dal = new comDAL();
		ResultSet rs = dal.DoSelect(sql);
		// A null result stands for no row.
		int n = rs == null ? 0 : rs.getInt(1);
		dal.close();
		return n;
	}

	/** The first column of the first row, as text; null when there is no row. */
	public static String value(String sql) throws Exception {
		comDAL dal = new comDAL();
		ResultSet rs = dal.DoSelect(sql);
		String v = rs == null ? null : rs.getString(1);
		dal.close();
		return v;
	}

	public static void exec(String sql) throws Exception {
		comDAL dal = new comDAL();
		dal.execCommand(sql);
		dal.close();
	}

	/** Waits up to ten seconds until the query gives the expected number. */
	public static int waitFor(String sql, int expected) throws Exception {
		// 50 tries 200 ms apart is about ten seconds. The last count is returned even if it never
		// matched, so callers assert on it.
		int n = count(sql);
		for (int i = 0; i < 50 && n != expected; i++) {
			Thread.sleep(200);
			n = count(sql);
		}
		return n;
	}

	/** An SMTP server where CONFIG's SMTPHost points (port 25), taking any login. */
	public static GreenMail smtp() {
		GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		return smtp;
	}
}
