package PribeVio.vm;

import java.io.IOException;

/**
 * Parser for templates to be used in html pages.
 * <p>
 * Code is embedded in html comments so that the template
 * stays a valid html page.
 * <p>
 * <ul>
 * <li><h4>Expressions</h4>
 * 
 * <verb>
 *   Expressions are sequences of characters contained within
 *    opening tag:
 *	<!--%=
 *   and closing tag:
 *	%-->
 *   Example:
 * </verb>
 * <p>
 * <dl>
 * <dd> <!--%= 1 + 1 %--> 
 * </dl>
 * <p>
 * <li><h4>Scriptlet</h4>
 * 
 * <verb>
 *   Scriptlets are sequences of characters contained within
 *    opening tag:
 *	<!--%
 *   and closing tag:
 *	%-->
 *   Example:
 * </verb>
 * <p>
 * <dl>
 * <dd><!--% print("bonjour"); %-->
 * </dl>
 * <p>
 * <verb>
 *    A scriptlet can contain any sequence of 
 *    characters as long as it does not contain the closing
 *    tag 
 *</verb>
 * </ul>
 */
public class TemplateParser {

	private static int MAX_STRING_LENGTH = 32000;
	
	public TemplateParser() { }
	
	public TemplateNode parse(StackedReader reader)
		throws ParseException, IOException {
			
		TemplateNode body = new TemplateNode(1);
		parseTemplate(reader, body);
		return body;
	}

	/* Puts the held-back text and c back as text; false when c is a '<' that may start a new tag. */
	private static boolean putBack(StringBuffer textChunk, String held, char c) {
		textChunk.append(held);
		if (c == '<') return false;
		textChunk.append(c);
		return true;
	}

	private void addTextNode(TemplateNode body,
			Pos pos, StringBuffer textChunk) {
		String tmp = textChunk.toString();
		if (tmp.length() > 0) {
			TemplateNode x = new TemplateNode(0);
			x.setPos(pos);
			x.setAttribute("text", tmp);
			body.addChild(x);
		}	
	}
	
	/**
	 * Base template parser.
	 */
	public void parseTemplate(StackedReader reader, TemplateNode body)
		throws IOException {
		final int initial = 1;
		final int lessthan = 2;
		final int bang = 3;
		final int preplus = 4;
		final int preminus = 5;
		final int key = 6;
		final int percent = 7;
		
		StringBuffer textChunk = null;
		Pos pos = null;
			
		int i;
		// Starting in key makes the first character allocate the chunk and record its position.
		int state = key;
		while ((i = reader.read()) != -1) {
			char c = (char)i;
			switch (state) {
				case key:
					if (textChunk == null) {
						textChunk = new StringBuffer();
					}
					else {
						textChunk.setLength(0);
					}
					pos = reader.getPos();
					state = initial;
					/* no break: continue processing c */
				case initial:
					if (c == '<') {
						state = lessthan;
						continue;
					}
					// Long text is split at MAX_STRING_LENGTH characters. Each piece becomes its
					// own text node with its own start position.
					if (textChunk.length() >= MAX_STRING_LENGTH) {
						addTextNode(body, pos, textChunk);
						pos = reader.getPos();
						textChunk.setLength(0);
					}
					textChunk.append(c);
					break;
				case lessthan:
					if (c == '!') {
						state = bang;
						continue;
					}
					// Puts back the '<' that was held while checking for an opening tag, so text
					// like "a<b" survives unchanged; a second '<' may start the tag.
					state = putBack(textChunk, "<", c) ? initial : lessthan;
					break;
				case bang:
					switch (c) {
						case '-':
							state = preminus;
							break;
						default:
							state = putBack(textChunk, "<!", c) ? initial : lessthan;
							break;
					}
					break;
				case preminus:
					switch (c) {
						case '-':
							state = preplus;
							break;
						default:
							state = putBack(textChunk, "<!-", c) ? initial : lessthan;
							break;
					}
					break;
				case preplus:
					switch (c) {
						case '%':
							state = percent;
							break;
						default:
							state = putBack(textChunk, "<!--", c) ? initial : lessthan;
							break;
					}
					break;
				case percent: {
					/* '=' starts an expression, anything else a scriptlet */
					addTextNode(body, pos, textChunk);
					TemplateNode x = null;
					Pos pos2 = reader.getPos();
					if (c == '=') {
						x = parseExpression(reader, body);
					}
					else {
						// The character after '%' already belongs to the scriptlet, so it is
						// passed along to be kept.
						x = parseScriptlet(reader, c, body);
					}
					x.setPos(pos2);
					body.addChild(x);
					// Back to key so the next character starts a fresh text chunk and position.
					state = key;
					break;
				}
				default:
					break;
			}
		}
		// Trailing text, with a held-back "<", "<!", "<!-" or "<!--", ends the page.
		if (state == lessthan) textChunk.append("<");
		if (state == bang) textChunk.append("<!");
		if (state == preminus) textChunk.append("<!-");
		if (state == preplus) textChunk.append("<!--");
		if (state != key && state != percent) {
			addTextNode(body, pos, textChunk);
		}
	}
	
	/*
	 * Parses expressions of form:
	 * 	<!--%= expr %-->
	 * The chunk is stored as a text string in an output expression node.
	 */
	TemplateNode parseExpression(StackedReader reader, TemplateNode body)
			throws IOException {
			
		TemplateNode exprNode = new TemplateNode(2, body);
		String expr = readToMatch(reader, "%-->");
		TemplateNode textNode = new TemplateNode(0, body);
		textNode.setAttribute("text", expr);
		exprNode.addChild(textNode);
		return exprNode;
	}

	/*
	 * Parses scriptlets of form:
	 * 	<!--% code %-->
	 * The chunk is stored as a text string in a scriptlet node.
	 */
	TemplateNode parseScriptlet(StackedReader reader, char c, TemplateNode body)
			throws IOException {
			
		TemplateNode scriptletNode = new TemplateNode(3, body);
		// Prefixes the character already consumed by parseTemplate. For "<!--%x=1%-->" this gives
		// "x=1".
		String scriptlet = c + readToMatch(reader, "%-->");
		TemplateNode textNode = new TemplateNode(0, body);
		textNode.setAttribute("text", scriptlet);
		scriptletNode.addChild(textNode);
		return scriptletNode;
	}

	private char readNoEOF(StackedReader reader) throws IOException {
		int value = reader.read();
		if (value == -1)
			throw new ParseException(reader.getPos(), "unexpected eof");
	
		return (char)value;
	}
	
	/**
	 * Returns everything before the first occurrence of match and consumes the match itself. End
	 * of input throws ParseException.
	 */
	String readToMatch(StackedReader reader, String match) throws IOException {
		int state = 0;
		StringBuffer out = new StringBuffer();
		while (true) {
			char ch = readNoEOF(reader);
			if (ch == match.charAt(state)) {
				state ++;
				if (state == match.length()) {
					return out.toString();		
				}
			}
			else if (state > 0) {
				// On a mismatch, the partly matched prefix is restored. For match "%-->" and input
				// "%-x", "%-x" is appended; the mismatched char may itself start the match.
				out.append(match.substring(0, state));
				state = 0;
				if (ch == match.charAt(0)) {
					state = 1;
				}
				else {
					out.append(ch);
				}
			}
			else
				out.append(ch);
		}
	}	
}
