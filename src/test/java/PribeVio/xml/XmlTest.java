/*
 * Tests moving articles through XML. XMLBean exports a channel's articles as a JDOM document and
 * imports such a file into another channel. TaskBean, run on its own thread, writes a channel's
 * export file, which both XMLBean and ImportXML.main read back. The channel tree of a site comes
 * out as text lines and as XML. Target channels get a "source" property in their schema so the
 * article's extra item has a field to land in.
 */
package PribeVio.xml;

import static PribeVio.Fixtures.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

import PribeVio.Fixtures;
import PribeVio.channel.Channel;
import PribeVio.channel.Content;
import PribeVio.channel.Page;
import PribeVio.channel.Site;

/** Articles exported to XML and imported into other channels; the channel tree of a site as text and XML. */
public class XmlTest {

	/**
	 * The article carries a "source" item, a summary and two pages, and is saved with status 5.
	 */
	static Content sourceArticle(Channel ch, String title) throws Exception {
		Content content = new Content();
		content.columnid = ch.ID;
		content.Title = title;
		content.Author = "记者";
		content.Status = 5;
		content.SetItem("source", "新华社");
		content.Summary = "摘要";
		content.AddPage(-1, "<p>第一页</p>");
		content.AddPage(-1, "<p>第二页</p>");
		content.Save();
		return content;
	}

	/**
	 * Finds the imported article by channel and title, then checks that author, source item,
	 * summary and both pages came through.
	 */
	static void assertImported(int columnid, String title) throws Exception {
		int id = count("select id from cms_content where columnid=" + columnid + " and title='" + title + "'");
		Content imported = new Content();
		imported.Load(id);
		assertEquals("记者", imported.Author);
		assertEquals("新华社", imported.Item("source"));
		assertEquals("摘要", imported.Summary);
		assertEquals(2, imported.Pages().size());
		assertEquals("<p>第二页</p>", ((Page) imported.Pages().get(1)).Content.trim());
	}

	static Channel target(Site site, String alias) throws Exception {
		Channel ch = Fixtures.channel(site, 0, alias);
		ch.ChannelSchema().AddProperty("source", "来源", "STRING", "TEXT", "");
		return ch;
	}

	@Test
	public void aChannelExportedToXmlIsImportedWithItsFieldsAndPages() throws Exception {
		Site site = site("导出站点");
		Channel from = target(site, "xmlfrom");
		sourceArticle(from, "导出的文章");
		File file = File.createTempFile("export", ".xml");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// exportXML takes the encoding and the channel id and returns a document that is
			// written pretty-printed to a temporary file.
			new XMLOutputter(Format.getPrettyFormat()).output(new XMLBean().exportXML("UTF-8", from.ID), out);
		}
		Channel to = target(site, "xmlto");
		assertTrue(new XMLBean().importXML(file.getPath(), to.ID));
		assertImported(to.ID, "导出的文章");
	}

	@Test
	public void theTaskBeanWritesItsChannelWhoseDtdIsNotFetchedOnImport() throws Exception {
		Site site = site("任务导出站点");
		// Channel 12 is used with that exact id because TaskBean is given 12; older articles in it
		// are moved out so the export holds only the two added here.
		Channel twelve = Fixtures.channelWithId(site, 12);
		twelve.ChannelSchema().AddProperty("source", "来源", "STRING", "TEXT", "");
		exec("update cms_content set columnid=-1 where columnid=12");
		sourceArticle(twelve, "任务一");
		sourceArticle(twelve, "任务二");
		// The bean writes the file, named after the channel, into the folder "d:", which the test
		// creates and removes in finally.
		File folder = new File("d:");
		folder.mkdir();
		File file = new File(folder, twelve.Name + ".xml");
		try {
			TaskBean bean = new TaskBean();
			bean.getContentID(12);
			Thread thread = new Thread(bean);
			thread.start();
			// TaskBean is a Runnable; the join waits up to 20 seconds, and the bean must then
			// report completion and 100 percent.
			thread.join(20000);
			assertTrue(bean.isCompleted());
			assertEquals(100, bean.getPercent());
			String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// The file names sourceUTF8.dtd, yet the import below must succeed although the test
			// supplies no such file.
			assertTrue(xml.contains("sourceUTF8.dtd") && xml.contains("任务一") && xml.contains("任务二"));

			Channel viaBean = target(site, "beanto");
			assertTrue(new XMLBean().importXML(file.getPath(), viaBean.ID));
			assertImported(viaBean.ID, "任务二");
			Channel fiftyOne = Fixtures.channelWithId(site, 51);
			fiftyOne.ChannelSchema().AddProperty("source", "来源", "STRING", "TEXT", "");
			// ImportXML.main imports the file into channel 51, which the test creates with the
			// source property.
			ImportXML.main(new String[] { file.getPath() });
			assertImported(51, "任务一");
		} finally {
			file.delete();
			folder.delete();
		}
	}

	@Test
	public void theChannelTreeOfASiteIsGivenAsLinesAndAsXml() throws Exception {
		Site site = site("频道树站点");
		Channel top = Fixtures.channel(site, 0, "tree");
		Channel child = Fixtures.channel(site, top.ID, "treechild");
		// Each line is id, four spaces, parent, four spaces and name, with a top-level parent of 0
		// and lines joined by "\r\n" with none after the last.
		assertEquals(top.ID + "    0    tree\r\n" + child.ID + "    " + top.ID + "    treechild", new XMLBean().genChannelTXT(site.ID));
		String xml = new XMLOutputter().outputString(new XMLBean().genChannelXML(site.ID));
		assertTrue(xml.contains("<!DOCTYPE PribeVio_Channel>"));
		// Each channel becomes an empty channel element with id, parent and name attributes.
		assertTrue(xml.contains("<channel id=\"" + child.ID + "\" parent=\"" + top.ID + "\" name=\"treechild\" />"));
	}
}
