package PribeVio.vm;

import java.util.Hashtable;

/**
 * A node of a parsed template: type 0 text, 1 page body, 2 output expression, 3 scriptlet.
 * Children are kept in the order they are added.
 */
public class TemplateNode {

	private int type;
	private TemplateNode owner;
	private Hashtable attributes = new Hashtable();
	private TemplateNode firstChild;
	/**
	 * lastChild makes adding a child constant time. nextSibling chains the children in the order
	 * they were added.
	 */
	private TemplateNode lastChild;
	private TemplateNode nextSibling;
	private Pos pos;

	public TemplateNode(int type) {
		this.type = type;
	}

	/**
	 * @param owner the page body the node belongs to
	 */
	public TemplateNode(int type, TemplateNode owner) {
		this(type);
		this.owner = owner;
	}

	public int getType() {
		return type;
	}

	public String getAttribute(String name) {
		// Returns null for a name that was never set. Hashtable rejects null names and values, so
		// setAttribute throws on either.
		return (String) attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public TemplateNode getFirstChild() {
		return firstChild;
	}

	public TemplateNode getNextSibling() {
		return nextSibling;
	}

	public void addChild(TemplateNode child) {
		if (firstChild == null) {
			firstChild = child;
		}
		else {
			lastChild.nextSibling = child;
		}
		lastChild = child;
	}

	public void setPos(Pos pos) {
		this.pos = pos;
	}
}
