/*
 * Builds a small demonstration end to end. It saves a site, then writes two templates into the
 * site's virtual folder: an index template that lists the current column's links, and an article
 * template that prints a document's title and content. It then adds a channel that uses those
 * templates. Each of the two articles is saved before it is generated, and its mapped page
 * location is printed. Finally the channel is reloaded and its index page generated.
 */
package PribeVio;

import PribeVio.channel.Channel;
import PribeVio.channel.ChannelManager;
import PribeVio.channel.Content;
import PribeVio.channel.Site;
import PribeVio.explorer.SiteFolder;
import PribeVio.tools.Config;

/**
 * README example: creates a site, a channel with an index and an article template, two
 * articles, publishes them and prints where the pages are.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Site site = new Site();
		site.SiteName = "示例站点";
		site.SiteUrl = "http://127.0.0.1/";
		site.Save();
		SiteFolder objVFS = new SiteFolder();
		// The site ID exists only after Save, so the template folder path has to be built after
		// it.
		String templates = "/site" + site.ID + "/templates";
		objVFS.CreateFile(templates, "index.html").SetContent(
				"<html><body><h1><!--%= templateSystem.CurrentColumn.Name %--></h1><ul>\n"
				+ "<!--% for (int i = 0; i < templateSystem.CurrentColumn.TOC.AllLinks.size(); i++) {\n"
				+ "  PribeVio.tdl.Link link = (PribeVio.tdl.Link) templateSystem.CurrentColumn.TOC.AllLinks.get(i); %-->\n"
				+ "<li><a href=\"<!--%= link.Url %-->\"><!--%= link.Title %--></a></li>\n"
				+ "<!--% } %-->\n</ul></body></html>\n");
		objVFS.CreateFile(templates, "article.html").SetContent(
				"<html><body><h1><!--%= templateSystem.CurrentDocument.Item(\"title\") %--></h1>\n"
				+ "<div><!--%= templateSystem.CurrentDocument.Item(\"content\") %--></div></body></html>\n");

		// The path pattern /news/{@UID}.html carries the {@UID} placeholder that Content.Generate
		// replaces with the saved article's ID.
		Channel channel = new ChannelManager().AddChannel(site.ID, 0, "新闻", "/news/{@UID}.html", "/news/images/",
				"/templates/article.html", "/templates/index.html", "/news/index.html", "", 20, 20, 365, "", "",
				true, "", -1, "news", "", 1, "", false, 1024, 1024, "jpg,gif,png", "doc,txt");
		String[][] articles = { { "第一篇文章", "这是第一篇文章的正文。" }, { "第二篇文章", "这是第二篇文章的正文。" } };
		for (int i = 0; i < articles.length; i++) {
			Content content = new Content();
			content.columnid = channel.ID;
			content.Title = articles[i][0];
			content.Author = "编辑";
			content.Status = 5;
			// Page number -1 is out of range for AddPage, so the text is appended as a new page.
			content.AddPage(-1, articles[i][1]);
			// Save assigns the ID that Generate checks; calling Generate on content that still has
			// ID -1 throws.
			content.Save();
			content.Generate();
			System.out.println(content.Title + ": " + Config.URIMap(content.Url));
		}
		// The channel is reloaded by its ID before the index is generated, so the in-memory object
		// matches the database after the article saves.
		channel.Load(channel.ID);
		channel.GenerateIndex();
		System.out.println(channel.Name + ": " + Config.URIMap("/site" + site.ID + channel.IndexPath));
	}
}
