/*
 * Stand-in for the receiving end of the deploy method "http", a page on the target web server that
 * is not part of this code. server/DeployQueue posts to it (multipart, GBK) the fields operation
 * (create or delete), tarfile (the path below the web root) and, to create, file; it stores or
 * deletes that file below its web root and answers 成功 (GBK), as the sender expects.
 * Multipart parsing is done by commons-fileupload.
 *
 *   java receiver.DeployReceiver <port> <web root>
 */
package receiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DeployReceiver {

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("receiver on http://127.0.0.1:" + args[0] + "/ for " + args[1]);
	}

	/** Starts the receiver on 127.0.0.1:port (0: any free port) for the web root. */
	public static HttpServer start(int port, File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String answer;
			try {
				answer = receive(exchange, root);
			} catch (Exception e) {
				answer = "失败：" + e.getMessage();
			}
			byte[] body = answer.getBytes("GBK");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=GBK");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String receive(HttpExchange exchange, File root) throws Exception {
		Map<String, FileItem> fields = new HashMap<>();
		for (FileItem item : new FileUpload(new DiskFileItemFactory()).parseRequest(new RequestContext() {
			public String getCharacterEncoding() {
				return "GBK";
			}

			public String getContentType() {
				return exchange.getRequestHeaders().getFirst("Content-Type");
			}

			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return exchange.getRequestBody();
			}
		})) {
			fields.put(item.getFieldName(), item);
		}
		String operation = fields.get("operation").getString("GBK");
		File target = new File(root, fields.get("tarfile").getString("GBK"));
		if (operation.equals("create")) {
			target.getParentFile().mkdirs();
			Files.copy(fields.get("file").getInputStream(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (operation.equals("delete")) {
			Files.deleteIfExists(target.toPath());
		} else {
			throw new Exception("operation " + operation);
		}
		System.out.println(operation + " " + target);
		return "成功";
	}
}
