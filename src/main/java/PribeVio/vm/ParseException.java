package PribeVio.vm;

import java.io.IOException;

/**
 * A template that cannot be parsed, with the position where parsing stopped.
 */
public class ParseException extends IOException {

	private static final long serialVersionUID = 1L;

	public ParseException(Pos pos, String message) {
		// The message starts with file:line:column, as Pos prints it.
		super(pos + ": " + message);
	}
}
