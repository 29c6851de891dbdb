package PribeVio.vm;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

/**
 * Reads a template character by character and keeps the line and column of the last character read.
 */
public class StackedReader {

	private Reader in;
	private String path;
	private int line = 1;
	/**
	 * Column 0 means nothing has been read on this line yet; the first character read is column 1.
	 */
	private int column = 0;

	/**
	 * @param in the template text
	 * @param path the template file, for positions
	 * @param url where the template was read from
	 */
	public StackedReader(Reader in, String path, URL url) {
		this.in = in;
		this.path = path;
	}

	public int read() throws IOException {
		int c = in.read();
		// A newline starts the next line at column 0. End of input changes neither field.
		if (c == '\n') {
			line++;
			column = 0;
		}
		else if (c != -1) {
			column++;
		}
		return c;
	}

	public Pos getPos() {
		return new Pos(path, line, column);
	}

	public void close() throws IOException {
		in.close();
	}
}
