// Stand-in for the web service that WebModule calls, which cannot be had: a plain HTTP server on
// 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the web service that app.cycle2.WebModule talks to (https://service.example and
 * https://www.content.example): the article list and the latest article, the suggested-article
 * config, suggestions per placement and their click log, the profile summary and the assistant
 * chat. A plain HTTP server on 127.0.0.1; its articles, suggestions and chat vocabulary come from
 * a data file (web-data.json beside this file), what the app sends is kept in memory (WebData),
 * and the chat answers are built from each question (WebChat).
 *
 * Start: java -cp CLASSPATH server.WebServer [port] [data file]   (port 0 or none = a free port)
 * The app reaches it through the app's server-address setting pointed at getBaseUrl().
 */
public class WebServer {

	/** The data file the start and the tests use, relative to the project folder. */
	public static final String DATA_FILE = "stubs/server/web-data.json";

	private final HttpServer http;
	private final WebData data;
	private final WebChat chat;

	private WebServer(HttpServer http, WebData data) {
		this.http = http;
		this.data = data;
		this.chat = new WebChat(data);
	}

	/** Starts a server on 127.0.0.1 with the given data file; port 0 picks a free port. */
	public static WebServer start(int port, Path dataFile) throws IOException, JSONException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final WebServer server = new WebServer(http, WebData.load(dataFile));
		AccountServer.serve(http, exchange -> server.handle(exchange));
		return server;
	}

	/** Starts with the data file of the project folder (projectFile). */
	public static WebServer start(int port) throws IOException, JSONException {
		return start(port, projectFile(DATA_FILE));
	}

	/**
	 * A file of the project folder: the working folder, or the folder that holds the "src" the
	 * working folder links to (as a test runner's scratch folder does).
	 */
	static Path projectFile(String path) throws IOException {
		Path file = Paths.get(path);
		if (!Files.exists(file) && Files.exists(Paths.get("src"))) {
			file = Paths.get("src").toRealPath().getParent().resolve(path);
		}
		return file;
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** Base address to give the app's server setting, e.g. "http://127.0.0.1:40123". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The paths this server answers (the chat's under any prefix), for AccountServer.join. */
	public static boolean knows(String path) {
		return path.equals("/mobile") || path.startsWith("/suggart/") || path.endsWith("/chat_v1");
	}

	/** This server's handler, to join to another server (AccountServer.join). */
	public HttpHandler handler() {
		return exchange -> handle(exchange);
	}

	public WebData getData() {
		return data;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<>();
		AccountServer.parseForm(exchange.getRequestURI().getRawQuery(), params);
		String body = AccountServer.readBody(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		boolean jsonBody = type != null && type.startsWith("application/json");
		if ("POST".equalsIgnoreCase(exchange.getRequestMethod()) && !jsonBody) {
			AccountServer.parseForm(body, params);
		}
		int status = 200;
		byte[] reply;
		String contentType = "application/json;charset=UTF-8";
		try {
			if (path.startsWith("/suggart/image/")) {
				reply = image(path.substring("/suggart/image/".length()));
				contentType = "image/png";
			} else {
				String text = dispatch(path, params, jsonBody ? new JSONObject(body) : null);
				if (text == null) {
					status = 404;
					text = "Not Found";
					contentType = "text/plain;charset=UTF-8";
				}
				reply = text.getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			status = 400;
			reply = ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
			contentType = "text/plain;charset=UTF-8";
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = "Server error".getBytes(StandardCharsets.UTF_8);
			contentType = "text/plain;charset=UTF-8";
		}
		AccountServer.send(exchange, status, contentType, reply);
	}

	/** Returns the reply body, or null for an unknown path. */
	private String dispatch(String path, Map<String, String> p, JSONObject json) throws JSONException {
		if (path.equals("/mobile")) {
			List<JSONObject> articles = data.articles(p.get("lang"));
			if ("1".equals(p.get("latest"))) {
				// The newest article alone; with none the reply is an empty object.
				return articles.isEmpty() ? "{}" : articles.get(0).toString();
			}
			return new JSONObject().put("articles", new JSONArray(articles)).toString();
		}
		if (path.equals("/suggart/config_v1")) {
			return data.config().toString();
		}
		if (path.equals("/suggart/suggest_v1")) {
			return data.suggest(p.get("clientKey"), p.get("placement"), p.get("language"), p.get("secondaryLanguage"))
					.toString();
		}
		if (path.equals("/suggart/eventlog_v1")) {
			boolean known = data.logClick(p.get("clientKey"), p.get("suggestionListKey"), p.get("suggestionKey"), p.get("action"));
			return new JSONObject().put("logged", known).toString();
		}
		if (path.equals("/suggart/summary_v1")) {
			if (json == null) {
				throw new JSONException("a JSON body is required");
			}
			return new JSONObject().put("clientKey", data.storeSummary(json)).toString();
		}
		// The chat path takes the prefix the app was given (setChatUrl), "/ia" by default.
		if (path.endsWith("/chat_v1")) {
			if (json == null) {
				throw new JSONException("a JSON body is required");
			}
			return chat.answer(json).toString();
		}
		return null;
	}

	/** A small PNG in one colour drawn from the key, so each suggestion's picture tells apart. */
	private static byte[] image(String key) throws IOException {
		BufferedImage picture = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (key.hashCode() & 0xbfbfbf);
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				picture.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		WebServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("Web service stand-in listening on " + server.getBaseUrl());
	}
}
