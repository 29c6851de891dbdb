/*
 * Getters and setters only, with no checks. The setters for field and content keep the caller's
 * Vector itself, so later changes to that Vector show through the getters.
 */
package PribeVio.xml;

import java.util.Vector;

/**
 * XML中一篇文章的内容：标题、作者、状态、关键字、字段(名称与值相间)和页(页号与内容相间)
 */
public class XmlBeans {
	private String title;
	private String author;
	private String status;
	private String keyword;
	private Vector field;
	private Vector content;

	public String gettitle() {
		return title;
	}

	public void settitle(String title) {
		this.title = title;
	}

	public String getauthor() {
		return author;
	}

	public void setauthor(String author) {
		this.author = author;
	}

	public String getstatus() {
		return status;
	}

	public void setstatus(String status) {
		this.status = status;
	}

	public void setkeyword(String keyword) {
		this.keyword = keyword;
	}

	public Vector getfield() {
		return field;
	}

	public void setfield(Vector field) {
		this.field = field;
	}

	public Vector getcontent() {
		return content;
	}

	public void setcontent(Vector content) {
		this.content = content;
	}
}
