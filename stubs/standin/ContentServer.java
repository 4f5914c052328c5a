/*
 * Stand-in for the app's content server, which can't be had here: a small HTTP server on
 * 127.0.0.1 and a free port that builds the server's answers from content.txt beside this file.
 * GET subjects lists the subjects; GET blesses?parent_id=ID lists that subject's blesses; pictures
 * are served under images/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ContentServer {
	private final HttpServer server;
	private final List<String[]> subjects = new ArrayList<String[]>();
	private final List<String[]> blesses = new ArrayList<String[]>();
	/** the server's base address, ending in '/' */
	public final String base;

	private ContentServer() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				ContentServer.class.getResourceAsStream("content.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] fields = line.split("\t", -1);
				if ("subject".equals(fields[0])) {
					subjects.add(fields);
				} else if ("bless".equals(fields[0])) {
					blesses.add(fields);
				}
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/subjects", this::subjects);
		server.createContext("/blesses", this::blesses);
		server.createContext("/images/", this::image);
		server.start();
	}

	public static ContentServer start() throws IOException {
		return new ContentServer();
	}

	public void stop() {
		server.stop(0);
	}

	private void subjects(HttpExchange exchange) throws IOException {
		StringBuilder xml = new StringBuilder();
		for (String[] s : subjects) {
			int count = 0;
			for (String[] b : blesses) {
				count += b[2].equals(s[1]) ? 1 : 0;
			}
			xml.append("<subject>").append(field("id", s[1])).append(field("name", s[2]))
					.append(field("icon_uri", "")).append(field("total_count", String.valueOf(count)))
					.append("</subject>");
		}
		answer(exchange, "subject_list", subjects.size(), xml);
	}

	private void blesses(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String parentId = query == null ? "" : query.replaceFirst("^.*parent_id=([^&]*).*$", "$1");
		StringBuilder xml = new StringBuilder();
		String parentName = "";
		for (String[] s : subjects) {
			parentName = s[1].equals(parentId) ? s[2] : parentName;
		}
		int count = 0;
		for (String[] b : blesses) {
			if (!b[2].equals(parentId)) {
				continue;
			}
			count++;
			xml.append("<bless>").append(field("parent_id", b[2])).append(field("id", b[1]))
					.append(field("parent_name", parentName)).append(field("content", b[3]))
					.append(field("icon_uri", b[4].isEmpty() ? "" : base + "images/" + b[4])).append("</bless>");
		}
		answer(exchange, "bless_list", count, xml);
	}

	private void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		InputStream in = name.contains("/") ? null : ContentServer.class.getResourceAsStream("images/" + name);
		if (in == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		try (InputStream picture = in) {
			send(exchange, "image/png", picture.readAllBytes());
		}
	}

	private void answer(HttpExchange exchange, String tag, int count, StringBuilder items) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + tag + ">" + field("total_count", String.valueOf(count))
				+ field("sys_date_time", String.valueOf(System.currentTimeMillis())) + items + "</" + tag + ">";
		send(exchange, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String field(String name, String value) {
		String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
