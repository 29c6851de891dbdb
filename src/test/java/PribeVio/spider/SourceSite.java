/*
 * Serves fixed pages from memory over a local HTTP server and stores a matching spider task with
 * its extraction rules. A test calls start first, then passes the returned server to task, whose
 * start URL needs the bound port. The map built in start is shared with the handler and never
 * changes after the server starts.
 */
package PribeVio.spider;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/** A site to crawl on this machine: a list page, an article in GBK, one in UTF-8 with a second page, a page whose charset only its header names, and an image. */
public class SourceSite {

	/**
	 * The exact bytes served at /img/pic.jpg, which the crawl test compares against the stored
	 * image file.
	 */
	public static final byte[] IMAGE = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };

	/**
	 * Each piece is spliced in unescaped, so a body may close its paragraph and add markup of its
	 * own. The HTML comment and the image inside the content div let the crawl test check that
	 * comments are dropped and images are stored locally.
	 */
	static String article(String charset, String title, String source, String date, String body) {
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + charset + "\">"
				+ "<title>站点 - " + title + "</title></head><body><h1>" + title + "</h1>"
				+ "<span class=\"src\">来源：" + source + "</span><span class=\"date\">" + date + "</span>"
				+ "<div class=\"content\"><p>" + body + "</p>\n<!-- 注释 --><img src=\"/img/pic.jpg\" border=0></div></body></html>";
	}

	/** Starts the site on a free port of 127.0.0.1. */
	public static HttpServer start() throws Exception {
		Map<String, byte[]> pages = new HashMap<>();
		// The home link sits outside the list div, so the list rule leaves it out. The two article
		// links test a bare relative href and a single-quoted root path with an unquoted
		// attribute.
		pages.put("/news/list.html", ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\"></head><body>"
				+ "<a href=\"/\">首页</a><div id=\"list\"><ul><li><a href=\"a1.html\">一</a></li>"
				+ "<li><a href='/news/utf8/a2.html' target=_blank>二</a></li></ul></div></body></html>").getBytes("GBK"));
		pages.put("/news/a1.html", article("gb2312", "国标编码的文章", "新华社", "2024-05-06", "第一篇的正文").getBytes("GBK"));
		// The injected pages paragraph links a2_2.html, which resolves against /news/utf8/ to the
		// second page.
		pages.put("/news/utf8/a2.html", article("utf-8", "统一码的文章", "人民网", "2024-05-07", "第二篇的正文</p><p class=\"pages\"><a href=\"a2_2.html\">2</a>").getBytes("UTF-8"));
		pages.put("/news/utf8/a2_2.html", article("utf-8", "统一码的文章", "人民网", "2024-05-07", "第二页的正文").getBytes("UTF-8"));
		pages.put("/news/plain.html", "<html><body><h1>没有声明编码的文章</h1></body></html>".getBytes("UTF-8"));
		pages.put("/img/pic.jpg", IMAGE);
		// Port 0 binds any free port, and backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = pages.get(exchange.getRequestURI().getPath());
			if (exchange.getRequestURI().getPath().equals("/news/plain.html")) exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// Unknown paths get 404 with length -1, meaning no body. Known paths send their exact
			// byte length.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			// Closing ends the exchange, so the crawler sees the response as complete.
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * Saves one rule that marks the start and end strings around a field's value.
	 */
	static void rule(int spider, String field, String head, String foot) throws Exception {
		SpiderRule rule = new SpiderRule();
		rule.SpiderID = spider;
		rule.FieldName = field;
		rule.HeadSTR = head;
		rule.FootSTR = foot;
		rule.Save();
	}

	/** A valid spider task of the site for the list page of the server, putting articles into the channel. */
	public static SpiderSite task(HttpServer server, int siteId, int channel) throws Exception {
		SpiderSite spider = new SpiderSite();
		spider.SpiderName = "本机新闻";
		// Built from the port the server actually bound.
		spider.SpiderURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/news/list.html";
		spider.SiteID = siteId;
		spider.valid = 1;
		spider.AutoSpider = 1;
		spider.AutoAddCMS = 1;
		spider.TargetChannel = "" + channel;
		// The crawl test expects stored articles to carry this status.
		spider.TargetStatu = 5;
		spider.SpiderDateFormat = "yyyy-MM-dd";
		spider.Save();
		// An empty head and foot are saved for listurl. The page rule matches only the pages
		// paragraph of the second article.
		rule(spider.ID, "list", "<div id=\"list\">", "</div>");
		rule(spider.ID, "listurl", "", "");
		rule(spider.ID, "title", "<h1>", "</h1>");
		rule(spider.ID, "comefrom", "来源：", "</span>");
		rule(spider.ID, "pubdate", "<span class=\"date\">", "</span>");
		rule(spider.ID, "content", "<div class=\"content\">", "</div>");
		rule(spider.ID, "page", "<p class=\"pages\">", "</p>");
		return spider;
	}
}
