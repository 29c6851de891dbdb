/*
 * Runs small templates through TemplateSystem from file to rendered page. Each test passes
 * template text to run, which saves it as a new file under the site folder and returns what
 * Execute produced. The tests cover plain text passing through unchanged, expression and scriptlet
 * markers including a loop, a compile failure shown as page text, and partial markers or very long
 * text losing no characters.
 */
package PribeVio.template;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import PribeVio.tools.Config;

public class TemplateSystemTest {

	/**
	 * Bumped on every call, so two templates written within the same nanoTime tick still get
	 * different file names.
	 */
	static int count = 0;

	/** Writes a template under the site folder and runs it. */
	static String run(String template) throws Exception {
		// The nanoTime and counter pair gives each call a URI of its own, so no test overwrites a
		// template another test wrote.
		String uri = "/tpltest/t" + System.nanoTime() + "_" + (count++) + ".html";
		// Config.URIMap turns the site URI into a path on disk, and mkdirs creates the tpltest
		// folder on first use.
		File file = new File(Config.URIMap(uri));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), template.getBytes(StandardCharsets.UTF_8));
		return new TemplateSystem().Execute(uri);
	}

	@Test
	public void rendersTextExpressionsAndScriptlets() throws Exception {
		assertEquals("<p>标题</p>2\n<li>0</li><li>1</li><li>2</li>\n",
				run("<p>标题</p><!--%= 1 + 1 %-->\n<!--% for (int i = 0; i < 3; i++) { %--><li><!--%= i %--></li><!--% } %-->\n"));
	}

	@Test
	public void aTemplateThatDoesNotCompileShowsTheCompilerMessage() throws Exception {
		String page = run("<p><!--%= undefinedVariable %--></p>");
		assertTrue(page, page.contains("undefinedVariable"));
		assertTrue(page, page.contains("PribeVio encounted some error when compile the template"));
	}

	@Test
	public void parserKeepsEveryCharacter() throws Exception {
		// The scriptlet holds a line comment ending in a percent sign right before the closing
		// marker; the closing marker must still be found, leaving only "a b".
		assertEquals("a b", run("a<!--% // 100%%--> b"));
		// An unfinished "<" or "<!-" at the end is kept as text, and "<<!--%= 1 %-->" keeps the
		// lone "<" before a real marker, giving "<1".
		assertEquals("x<", run("x<"));
		assertEquals("x<!-", run("x<!-"));
		assertEquals("<1", run("<<!--%= 1 %-->"));
		StringBuffer longText = new StringBuffer();
		for (int i = 0; i < 40000; i++) longText.append('中');
		assertEquals(longText.toString(), run(longText.toString()));
	}
}
