// Stand-in for the log server (https://applog.example/log) that app.netlog.LogRequester calls,
// which cannot be had: it fills the app's inbox.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain HTTP server on 127.0.0.1. GET /log takes the app's request (protocol, package, locale,
 * timestamp, firstlaunch, ...) and answers {inbox:[{id, title, url}]}: the messages of its data file
 * (log-data.json beside this file) in the request's language (else English) whose "afterDays" have
 * passed since the app's first launch. GET /message?id= serves a message's text, which its url names.
 *
 * Start: java -cp CLASSPATH server.LogServer [port] [data file]   (port 0 or none = a free port)
 */
public class LogServer {

	public static final String DATA_FILE = "stubs/server/log-data.json";

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private final HttpServer http;
	private final JSONArray inbox;

	private LogServer(HttpServer http, JSONObject data) throws JSONException {
		this.http = http;
		this.inbox = data.getJSONArray("inbox");
	}

	/** Starts a server on 127.0.0.1 with the given data file; port 0 picks a free port. */
	public static LogServer start(int port, Path dataFile) throws IOException, JSONException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final LogServer server = new LogServer(http, new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
		AccountServer.serve(http, server.handler());
		return server;
	}

	/** Starts with the data file of the project folder (WebServer.projectFile). */
	public static LogServer start(int port) throws IOException, JSONException {
		return start(port, WebServer.projectFile(DATA_FILE));
	}

	public void stop() {
		http.stop(0);
	}

	/** Base address to give the app's server setting, e.g. "http://127.0.0.1:40123". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The paths this server answers, for AccountServer.join. */
	public static boolean knows(String path) {
		return path.equals("/log") || path.equals("/message");
	}

	public HttpHandler handler() {
		return exchange -> handle(exchange);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<>();
		AccountServer.parseForm(exchange.getRequestURI().getRawQuery(), p);
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type = "application/json;charset=UTF-8";
		String reply;
		try {
			if (path.equals("/log")) {
				reply = log(p).toString();
			} else if (path.equals("/message") && message(p.get("id")) != null) {
				JSONObject m = message(p.get("id"));
				type = "text/html;charset=UTF-8";
				reply = "<html><body><h3>" + m.getString("title") + "</h3><p>" + m.getString("text") + "</p></body></html>";
			} else {
				status = 404;
				type = "text/plain;charset=UTF-8";
				reply = "Not Found";
			}
		} catch (JSONException | NumberFormatException e) {
			status = 400;
			type = "text/plain;charset=UTF-8";
			reply = "Bad request: " + e.getMessage();
		}
		AccountServer.send(exchange, status, type, reply.getBytes(StandardCharsets.UTF_8));
	}

	/** The reply to one log request: the inbox for the request's language and the app's age in days. */
	private JSONObject log(Map<String, String> p) throws JSONException {
		if (!"5".equals(p.get("protocol")) || p.get("package") == null) {
			throw new JSONException("protocol 5 and package are required");
		}
		long days = (Long.parseLong(p.get("timestamp")) - Long.parseLong(p.get("firstlaunch"))) / DAY_MS;
		String locale = p.get("locale") == null ? "" : p.get("locale");
		String lang = locale.split("_")[0];
		JSONArray items = inbox(lang, days);
		if (items.length() == 0) {
			items = inbox("en", days);
		}
		return new JSONObject().put("inbox", items);
	}

	private JSONArray inbox(String lang, long days) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < inbox.length(); i++) {
			JSONObject m = inbox.getJSONObject(i);
			if (lang.equals(m.optString("lang", "en")) && m.optInt("afterDays", 0) <= days) {
				result.put(new JSONObject().put("id", m.getString("id")).put("title", m.getString("title"))
						.put("url", "https://applog.example/message?id=" + m.getString("id")));
			}
		}
		return result;
	}

	private JSONObject message(String id) throws JSONException {
		for (int i = 0; i < inbox.length(); i++) {
			if (inbox.getJSONObject(i).getString("id").equals(id)) {
				return inbox.getJSONObject(i);
			}
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		LogServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("Log server stand-in listening on " + server.getBaseUrl());
	}
}
