/*
 * Walks a template node tree and writes output for each node through abstract hooks that
 * subclasses implement, choosing the hooks by the node's type code. A body node brackets its
 * children, emitted recursively in sibling order, between the begin-page and end-page hooks.
 * Expression and scriptlet nodes call their begin, content and end hooks in that order, passing
 * their first child's text.
 */
package PribeVio.vm;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Dispatching superclass for emitters.
 * It dispatches all calls to the emitter defined methods.
 */
public abstract class Emitter {

	public void emit(BufferedWriter out, TemplateNode node)
		throws IOException {
			
		// A null node writes nothing.
		if (node == null) return;
		TemplateNode x = null;
		switch (node.getType()) {
			case 0: // template text
				emitTemplateText(out, node, node.getAttribute("text"));
				break;
			case 1: // template body
				emitBeginPage(out, node);
				// Children are visited first to last through next-sibling links, each dispatched
				// recursively by its own type.
				x = node.getFirstChild();
				while (x != null) {
					emit(out, x);
					x = x.getNextSibling();
				}
				emitEndPage(out, node);
				break;
			case 2: // output expression
				emitBeginPrintExprCall(out, node);
				// Needs a first child holding the expression source in its "text" attribute.
				emitPrintExprCall(out, node, node.getFirstChild().getAttribute("text"));
				emitEndPrintExprCall(out);
				break;
			case 3: // scriptlet
				emitBeginScriptlet(out, node);
				emitScriptlet(out, node, node.getFirstChild().getAttribute("text"));
				emitEndScriptlet(out);
				break;
			// Any other type code writes nothing.
			default:
		}
	}
	
	protected abstract void emitBeginPage(BufferedWriter out, TemplateNode node)
		throws IOException;
	
	protected abstract void emitEndPage(BufferedWriter out, TemplateNode node)
		throws IOException;

	protected abstract void emitBeginScriptlet(BufferedWriter out, TemplateNode node)
			throws IOException;
	protected abstract void emitScriptlet(BufferedWriter out, TemplateNode node, String str)
			throws IOException;
	protected abstract void emitEndScriptlet(BufferedWriter out)
			throws IOException;
			
	protected abstract void emitBeginPrintExprCall(BufferedWriter out, TemplateNode node)
			throws IOException;
	protected abstract void emitPrintExprCall(BufferedWriter out, TemplateNode node, String str)
			throws IOException;
	protected abstract void emitEndPrintExprCall(BufferedWriter out)
			throws IOException;
			
	protected abstract void emitTemplateText(BufferedWriter out, TemplateNode node, String str)
			throws IOException;


}
