/*
 * Exercises helper classes the back-office pages call, using sites from Fixtures where data is
 * stored per site. Keyword and KeywordLink save rows per site, refuse duplicates and list them in
 * pages. BadWords imports a separated word list with levels and reports the words found in a text.
 * FileLoader rereads a file once its modification time moves. TreeNode draws nested folders as
 * HTML with branch images, and Config.NoHtml strips markup down to text.
 */
package PribeVio.tools;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

import PribeVio.channel.Site;

/** Helpers the back-office pages call: keywords, keyword links, bad words, cached files, the folder tree, NoHtml. */
public class PageHelpersTest {

	@Test
	public void keywordsAreTypedPerSiteSearchedPagedAndNotDoubled() throws Exception {
		Site site = site("关键词站点");
		Keyword keyword = new Keyword();
		// Adding a type name the site already has returns the existing id rather than a second
		// type.
		int type = keyword.AddKeywordType("人物", site.ID);
		assertEquals(type, keyword.AddKeywordType("人物", site.ID));
		// Two types are listed although only one name was added, so ListKeywordType returns one
		// more type besides 人物.
		assertEquals(2, keyword.ListKeywordType(site.ID).size());
		int id = keyword.AddKeyword("张三", type);
		assertEquals(id, keyword.AddKeyword("张三", type));
		keyword.AddKeyword("李四", type);
		keyword.AddKeyword("张三丰", type);
		assertEquals(3, keyword.GetTotalCount(type));
		// Three keywords at two per page give two pages, 3 / 2 rounded up.
		assertEquals(2, keyword.GetTotalPage(type, 2));
		// 李四 is expected first on page 2 of size 2, which makes it third in the order the listing
		// returns.
		assertEquals("李四", ((Keyword) keyword.ListKeyword(type, 2, 2).get(0)).KeywordString);
		// Searching "张三" finds both 张三 and 张三丰, a substring match, and the paged form cuts that
		// down to one row.
		assertEquals(2, keyword.SearchKeyword(site.ID, "张三").size());
		assertEquals(1, keyword.SearchKeyword(site.ID, "张三", 2, 1).size());
		assertEquals(3, keyword.LastKeyword(site.ID).size());
		// Deleting the type takes its keywords with it, since the count drops from 3 to 0.
		keyword.DelKeywordType(type);
		assertEquals(0, keyword.GetTotalCount(type));
	}

	@Test
	public void keywordLinksAreSavedPerSiteAndListed() throws Exception {
		Site site = site("链接站点");
		KeywordLink link = new KeywordLink();
		link.SiteID = site.ID;
		link.Keyword = "奥运";
		link.Link = "http://127.0.0.1/olympic";
		// The first Save fills link.ID, and the second Save on the loaded copy updates that same
		// row, as the equal IDs show.
		link.Save();
		KeywordLink loaded = new KeywordLink();
		loaded.Load(link.ID);
		loaded.Keyword = "奥林匹克";
		loaded.Link = "http://127.0.0.1/2008";
		loaded.Save();
		assertEquals(link.ID, loaded.ID);
		// The listing filters by the substring "奥" within the site and returns the values from the
		// second save.
		ArrayList list = new KeywordLink().ListKeyword("奥", site.ID, 1, 10);
		assertEquals(1, list.size());
		assertEquals("奥林匹克", ((KeywordLink) list.get(0)).Keyword);
		assertEquals("http://127.0.0.1/2008", ((KeywordLink) list.get(0)).Link);
		assertEquals(1, new KeywordLink().TotalPage("奥", site.ID, 10));
		new KeywordLink().Delete(link.ID);
		assertEquals(0, new KeywordLink().TotalCount("奥", site.ID));
	}

	@Test
	public void badWordsAreImportedWithLevelsAndFoundInText() throws Exception {
		BadWords words = new BadWords();
		// Words are split on the full-width "，" or on ",", surrounding spaces are dropped so "诈骗 "
		// matches in text, and a "|n" suffix gives a level.
		words.ImportWords("赌博|3，诈骗 ,假货|9");
		String found = words.CheckBadwords("这里有诈骗和赌博");
		assertTrue(found.contains("赌博") && found.contains("诈骗"));
		// The check matched 赌博, given 3, and 诈骗, given no level, and CurrentLevel ends at 3.
		assertEquals(3, words.CurrentLevel);
		assertEquals("", words.CheckBadwords("干净的文字"));
		for (Object o : words.ListWords())
			if (((BadWords) o).Word.equals("假货")) assertEquals(3, ((BadWords) o).Level);
	}

	@Test
	public void aCachedFileIsReadAgainOnceChangedWithOrWithoutACharset() throws Exception {
		File file = File.createTempFile("loader", ".txt");
		Files.write(file.toPath(), "旧".getBytes(StandardCharsets.UTF_8));
		FileLoader loader = FileLoader.getInstance();
		// Each line comes back followed by "\r\n", and a null charset still reads these UTF-8
		// bytes correctly.
		assertEquals("旧\r\n", loader.getContent(file.getPath(), null));
		Files.write(file.toPath(), "新".getBytes(StandardCharsets.UTF_8));
		// Moving the modification time 5 seconds ahead makes the change visible even where file
		// times are coarse, so the loader must read the new text.
		file.setLastModified(file.lastModified() + 5000);
		assertEquals("新\r\n", loader.getContent(file.getPath(), null));
	}

	@Test
	public void theFolderTreeDrawsBranchesAndLastChildren() throws Exception {
		// Each node takes a label, a path and an id, and the id shows up as "m" + id in the names
		// of the drawn images.
		TreeNode root = new TreeNode("站点", "/", "0");
		TreeNode first = root.CreateChild("images", "/images", "1");
		root.CreateChild("news", "/news", "2");
		first.CreateChild("2024", "/images/2024", "3");
		root.Draw();
		String html = root.DrawString();
		// A node that has children gets the tminus.gif image and a FolderExpand call with its own
		// path.
		assertTrue(html.contains("FolderExpand('m1','/images')\"><img name=\"m1Tree\" src=\"images/tminus.gif\""));
		// The grandchild sits under images, which has a later sibling, so its line starts with
		// i.gif; as the only child it ends with l.gif.
		assertTrue(html.contains("<img src=\"images/i.gif\" align=\"absmiddle\" border=\"0\"><img name=\"m3Tree\" src=\"images/l.gif\""));
		// news is the root's last child, so it also gets l.gif.
		assertTrue(html.contains("<img name=\"m2Tree\" src=\"images/l.gif\""));
	}

	@Test
	public void noHtmlLeavesOnlyTheText() throws Exception {
		// &quot; and &amp; are turned back into characters, and the script element is dropped
		// together with its body.
		assertEquals("他说\"好\"&走", Config.NoHtml("<p>他说&quot;好&quot;&amp;走</p><script>x()</script>"));
	}
}
