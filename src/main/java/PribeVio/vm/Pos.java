/*
 * An immutable file, line and column triple, printed as file:line:column, which ParseException
 * puts in front of its messages.
 */
package PribeVio.vm;

/**
 * A position in a template file.
 */
public class Pos {

	private String file;
	private int line;
	private int column;

	public Pos(String file, int line, int column) {
		this.file = file;
		this.line = line;
		this.column = column;
	}

	public String toString() {
		return file + ":" + line + ":" + column;
	}
}
