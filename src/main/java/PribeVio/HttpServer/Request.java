package PribeVio.HttpServer;

import java.io.IOException;
import java.io.InputStream;

/**
 * 该类负责读取用户请求，并取出请求的URI
 */
public class Request
{
	InputStream input;

	/**
	 * @see 请求URI，请求行中前两个空格之间的部分
	 */
	String uri = null;

	/**
	 * @see 构造函数,传入输入流
	 * @param InputStream
	 */
	public Request(InputStream input)
	{
		this.input = input;
	}

	/**
	 * @see 读取请求并解析出URI
	 * @throws IOException
	 */
	public void parse() throws IOException
	{
		uri = parseUri(WebServer.parse(input));
	}

	/**
	 * @see 取请求行中前两个空格之间的文字，没有则返回null
	 * @param requestString 整个请求
	 * @return
	 */
	private String parseUri(String requestString)
	{
		// Only the request line matters. The split stops at the first CR or LF, so "GET /a.html
		// HTTP/1.1" gives "/a.html".
		String line = requestString.split("[\r\n]", 2)[0];
		int index1 = line.indexOf(' ');
		if (index1 != -1)
		{
			int index2 = line.indexOf(' ', index1 + 1);
			if (index2 > index1)
			{
				return line.substring(index1 + 1, index2);
			}
		}
		// A request line with fewer than two spaces has no URI, so the result is null.
		return null;
	}

	public String getUri()
	{
		return uri;
	}
}
