/*
 * Each hook writes one piece of the generated class. Output of an expression is split over three
 * hooks, and their pieces form one statement only when they are called in the order begin, body,
 * end.
 */
package PribeVio.vm;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Turns a parsed template into the Java source of a class implementing {@link template}: text is
 * written with templateSystem.Response.Output("..."), expressions with
 * templateSystem.Response.Output(expr), scriptlets as they are.
 */
public class JavaEmitter extends Emitter {

	/**
	 * Characters per string constant; keeps the UTF-8 form of any text under javac's 65535-byte
	 * limit.
	 */
	private static final int MAX_CONSTANT_LENGTH = 16000;

	/**
	 * An empty or missing package attribute leaves the class in the default package. The class
	 * attribute names the class, and the two braces written by emitEndPage close service and then
	 * the class.
	 */
	protected void emitBeginPage(BufferedWriter out, TemplateNode node) throws IOException {
		String pkg = node.getAttribute("package");
		if (pkg != null && !pkg.equals("")) {
			out.write("package " + pkg + ";\n\n");
		}
		out.write("public class " + node.getAttribute("class") + " implements PribeVio.vm.template {\n");
		out.write("public void service(PribeVio.template.TemplateSystem templateSystem) throws Exception {\n");
	}

	protected void emitEndPage(BufferedWriter out, TemplateNode node) throws IOException {
		out.write("}\n}\n");
	}

	protected void emitBeginScriptlet(BufferedWriter out, TemplateNode node) throws IOException {
	}

	/**
	 * The newline ends the scriptlet's line, so a trailing // comment inside it cannot swallow the
	 * next generated statement.
	 */
	protected void emitScriptlet(BufferedWriter out, TemplateNode node, String str) throws IOException {
		out.write(str);
		out.write("\n");
	}

	protected void emitEndScriptlet(BufferedWriter out) throws IOException {
	}

	protected void emitBeginPrintExprCall(BufferedWriter out, TemplateNode node) throws IOException {
		out.write("templateSystem.Response.Output(");
	}

	protected void emitPrintExprCall(BufferedWriter out, TemplateNode node, String str) throws IOException {
		out.write(str);
	}

	protected void emitEndPrintExprCall(BufferedWriter out) throws IOException {
		out.write(");\n");
	}

	protected void emitTemplateText(BufferedWriter out, TemplateNode node, String str) throws IOException {
		// Long text is cut into pieces of 16000 chars, each with its own call, so 40000 chars
		// become 16000, 16000 and 8000. At three UTF-8 bytes per char, a piece stays under 48000
		// bytes.
		for (int start = 0; start < str.length(); start += MAX_CONSTANT_LENGTH) {
			String part = str.substring(start, Math.min(str.length(), start + MAX_CONSTANT_LENGTH));
			out.write("templateSystem.Response.Output(\"");
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				// Only backslash, double quote, CR and LF are escaped to keep the literal valid;
				// every other char is copied as it is.
				switch (c) {
					case '\\': out.write("\\\\"); break;
					case '"': out.write("\\\""); break;
					case '\r': out.write("\\r"); break;
					case '\n': out.write("\\n"); break;
					default: out.write(c);
				}
			}
			out.write("\");\n");
		}
	}
}
