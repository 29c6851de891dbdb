/*
 * Tests HttpDownload against SourceSite, an HTTP server started on this machine for the test and
 * stopped in finally. A page is decoded in the charset it declares, or in a default when it
 * declares none. Fetching a binary image as a page yields the empty string. DealRemoteImage
 * rewrites img sources to copies stored under the site's images folder or, with the three-argument
 * form, the article folder. A source that climbs out of the sites is returned as it was.
 */
package PribeVio.tools;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import PribeVio.channel.Site;
import PribeVio.explorer.SiteFolder;
import PribeVio.spider.SourceSite;

/** Pages and files fetched from a server on this machine, with their images brought into the site. */
public class HttpDownloadTest {

	@Test
	public void aPageIsReadInItsOwnCharsetAndItsImagesAreStoredInTheSite() throws Exception {
		HttpServer server = SourceSite.start();
		try {
			// The server picks its own port, so the base URL is built from the address it actually
			// bound.
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			HttpDownload download = new HttpDownload();
			String page = download.GetFileFromRemote(base + "/news/a1.html");
			assertTrue(page.contains("<h1>国标编码的文章</h1>"));
			assertTrue(download.GetFileFromRemote(base + "/news/plain.html").contains("<h1>没有声明编码的文章</h1>"));
			// The image URL gives "" here, so GetFileFromRemote returns only text pages.
			assertEquals("", download.GetFileFromRemote(base + "/img/pic.jpg"));

			Site site = site("抓图站点");
			String images = "/site" + site.ID + "/images/";
			String html = download.DealRemoteImage("<p><img src=\"" + base + "/img/pic.jpg\" border=0></p>", images);
			// The rewritten src runs from the images folder up to the `" border` that followed the
			// original URL, and the bytes stored there must equal SourceSite.IMAGE.
			String local = html.substring(html.indexOf(images), html.indexOf("\" border"));
			assertArrayEquals(SourceSite.IMAGE, Files.readAllBytes(Paths.get(Config.URIMap(local))));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void anImageOfTheSiteIsCopiedIntoTheArticleFolderButNothingFromOutsideTheSites() throws Exception {
		Site site = site("复制图站点");
		new SiteFolder().MakeFolderSure("/site" + site.ID + "/up");
		Files.write(Paths.get(Config.URIMap("/site" + site.ID + "/up/a.gif")), SourceSite.IMAGE);
		// With the extra argument 1, an image already inside the site is copied into the article
		// folder given as the second argument, and the src is rewritten to point at the copy.
		String html = new HttpDownload().DealRemoteImage("<img src='/site" + site.ID + "/up/a.gif' >", "/site" + site.ID + "/news", 1);
		String copy = html.substring(html.indexOf("/site" + site.ID + "/news/"), html.indexOf("' >"));
		assertArrayEquals(SourceSite.IMAGE, Files.readAllBytes(Paths.get(Config.URIMap(copy))));
		// This src climbs above the root with "..", and the html must come back byte for byte
		// unchanged.
		String outside = "<img src='/../../etc/passwd' >";
		assertEquals(outside, new HttpDownload().DealRemoteImage(outside, "/site" + site.ID + "/news", 1));
	}
}
