// Stand-in for the account server that NetAccountApi and DataSyncModule call, which cannot be had:
// a plain HTTP server on 127.0.0.1 with its state in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * STAND-IN for the account server (https://server.example) that app.data.model.NetAccountApi talks
 * to: accounts, sessions, passwords, backups, cloud documents with their change logs and shares,
 * subscriptions and the cycle forecast, and the lock screen's passcode recovery of
 * https://service.example (/password_recovery) and the doctor report of https://reportserver.example
 * (/report/send). A plain HTTP server on 127.0.0.1 that keeps its state in
 * memory (AccountStore, AccountDocuments) and answers each endpoint from that state in the form
 * NetAccountApi parses, with the error codes of app.cycle.ServerError.
 *
 * Start: java -cp CLASSPATH server.AccountServer [port]   (port 0 or none = a free port)
 * The app reaches it through the app's server-address setting pointed at getBaseUrl().
 */
public class AccountServer {

	private final HttpServer http;
	private final AccountStore store;
	private final AccountDocuments documents;
	private final Map<Predicate<String>, HttpHandler> joined = new LinkedHashMap<>();

	private AccountServer(HttpServer http) {
		this.http = http;
		this.store = new AccountStore();
		this.documents = new AccountDocuments(store);
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static AccountServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final AccountServer server = new AccountServer(http);
		serve(http, exchange -> server.handle(exchange));
		return server;
	}

	/** Hands every request of http to handler, on worker threads, and starts it. */
	static void serve(HttpServer http, HttpHandler handler) {
		http.createContext("/", handler);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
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

	/**
	 * Serves another stand-in from this server too: the app's one server setting sends every
	 * *.example service to the same base, so the paths the other knows go to its handler.
	 */
	public void join(Predicate<String> knows, HttpHandler other) {
		joined.put(knows, other);
	}

	/** This server's request handler, to mount under "/" of another HttpServer. */
	public HttpHandler handler() {
		return exchange -> handle(exchange);
	}

	public AccountStore getStore() {
		return store;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		for (Map.Entry<Predicate<String>, HttpHandler> other : joined.entrySet()) {
			if (other.getKey().test(path)) {
				other.getValue().handle(exchange);
				return;
			}
		}
		Map<String, String> params = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			parseForm(readBody(exchange.getRequestBody()), params);
		}
		int status = 200;
		String body;
		try {
			// one request at a time: the store and the documents share this lock order
			synchronized (store) {
				body = dispatch(path, params);
			}
			if (body == null) {
				status = 404;
				body = "Not Found";
			}
		} catch (AccountError e) {
			body = e.toJson().toString();
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = "Server error";
		}
		boolean json = body.startsWith("{");
		send(exchange, status, json ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends the reply with its status and content type; an empty body is sent as none. */
	static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Returns the reply body, or null for an unknown path. */
	private String dispatch(String path, Map<String, String> p) throws AccountError, JSONException {
		switch (path) {
			// accounts
			case "/account/create_native_account_v2":
				return store.createAccount(p.get("email"), p.get("password"), AccountStore.NATIVE).toString();
			case "/account/create_google_account_v1":
				return store.createAccount(p.get("email"), p.get("token"), AccountStore.GOOGLE).toString();
			case "/account/create_facebook_account_v1":
				return store.createAccount(p.get("email"), p.get("token"), AccountStore.FACEBOOK).toString();
			case "/account/login_native_v1":
				return store.login(p.get("email"), p.get("password"), AccountStore.NATIVE).toString();
			case "/account/login_google_v1":
				return store.login(p.get("email"), p.get("token"), AccountStore.GOOGLE).toString();
			case "/account/login_facebook_v1":
				return store.login(p.get("email"), p.get("token"), AccountStore.FACEBOOK).toString();
			case "/account/logout_v1":
				return store.logout(p.get("session_id")).toString();
			case "/account/request_password_restore_or_create_native_account_v1":
				return store.requestPasswordReset(p.get("email")).toString();
			case "/account/change_password_v1":
				return store.changePassword(p.get("session_id"), p.get("password")).toString();
			case "/account/delete_account_v1":
				return store.deleteAccount(p.get("session_id"), documents).toString();
			case "/account/get_mailing_subscription_status_v1":
				return store.mailing(p.get("session_id"), null).toString();
			case "/account/set_mailing_subscription_status_v1":
				return store.mailing(p.get("session_id"), flag(p, "mailing_subscribed")).toString();
			case "/account/get_allow_share_invitations_v1":
				return store.allowShareInvitations(p.get("session_id"), null).toString();
			case "/account/set_allow_share_invitations_v1":
				return store.allowShareInvitations(p.get("session_id"), flag(p, "allow_share_invitations")).toString();
			// backups
			case "/backup2/create_backup_v1":
				return store.createBackup(p.get("session_id"), p.get("type"), p.get("data"), p.get("package"), p.get("app_version"), p.get("os")).toString();
			case "/backup2/list_backups_v2":
				return store.listBackups(p.get("session_id"), "true".equals(p.get("all_apps")), p.get("package")).toString();
			case "/backup2/verify_backup_v1":
				return store.verifyBackup(p.get("session_id"), p.get("id")).toString();
			case "/backup2/restore_backup_v2":
				// The body is the backup's XML itself; an unknown backup gives an empty body.
				return store.restoreBackup(p.get("session_id"), p.get("id"));
			case "/backup2/delete_backup_v1":
				return store.deleteBackup(p.get("session_id"), p.get("id")).toString();
			// backups by e-mail and code, without an account (app.backup.BackupClient)
			case "/backup/upload_backup_v1":
				return store.uploadMailBackup(p.get("email"), p.get("data")).toString();
			case "/backup/download_backup_v1":
				return store.downloadMailBackup(p.get("email"), p.get("code")).toString();
			case "/backup/send_backup_v1":
				return store.sendMailBackups(p.get("email")).toString();
			// cloud documents
			case "/cloud/check_document_v2":
				return documents.checkDocument(p.get("session_id"), p.get("app_kind_code")).toString();
			case "/cloud/add_document_v1":
				return documents.addDocument(p.get("session_id"), p.get("app_kind_code"), p.get("data"),
						p.get("comment_english"), p.get("comment_locale"), p.get("profile_count"), p.get("record_count"),
						p.get("min_date"), p.get("max_date")).toString();
			case "/cloud/delete_document_v1":
				return documents.deleteDocument(p.get("session_id"), p.get("app_kind_code")).toString();
			case "/cloud/pull_documents_v1":
				return documents.pullDocuments(p.get("session_id"), p.get("app_kind_code"), number(p, "timestamp")).toString();
			case "/cloud/pull_changes_v1":
				return documents.pullChanges(p.get("session_id"), p.get("app_kind_code"), p.get("document_key"),
						number(p, "from_timestamp"), !"false".equals(p.get("include_data"))).toString();
			case "/cloud/pull_document_v1":
				return documents.pullDocument(p.get("session_id"), p.get("document_key"), number(p, "timestamp")).toString();
			case "/cloud/push_change_v1":
				return documents.pushChange(p.get("session_id"), p.get("app_kind_code"), p.get("data"), p.get("type"),
						p.get("comment_english"), p.get("comment_locale"), p.get("client_id")).toString();
			case "/cloud/share_document_v1":
				return documents.shareDocument(p.get("session_id"), p.get("app_kind_code"), p.get("email"), p.get("title")).toString();
			case "/cloud/list_document_shares_v1":
				return documents.listOwnedShares(p.get("session_id"), p.get("app_kind_code")).toString();
			case "/cloud/list_shared_documents_v1":
				return documents.listSharedWithMe(p.get("session_id")).toString();
			case "/cloud/accept_shared_document_v1":
				return documents.answerShare(p.get("session_id"), p.get("document_key"), true).toString();
			case "/cloud/reject_shared_document_v1":
				return documents.answerShare(p.get("session_id"), p.get("document_key"), false).toString();
			case "/cloud/revoke_shared_document_v1":
				return documents.revokeShare(p.get("session_id"), p.get("app_kind_code"), p.get("email")).toString();
			// subscriptions and the assistant's forecast
			case "/subscr/googleplay/subscribe_v1":
				return store.subscribe(p.get("session_id"), p.get("product_type"), p.get("sku"), p.get("order_id"),
						p.get("package_name"), number(p, "time"), p.get("state"), p.get("token")).toString();
			case "/subscr/get_subscription_status_v3":
				return store.subscriptionStatus(p.get("session_id"), p.get("product_type")).toString();
			case "/ia/cycle_forecast_v3":
				return store.cycleForecast(p.get("session_id"), p.get("default_cycle_length"), p.get("cycle_lengths")).toString();
			// the lock screen's passcode recovery (service.example), a plain-text reply
			case "/password_recovery":
				return store.passwordRecovery(p.get("email"), p.get("password"), p.get("checksum"));
			// the doctor report (reportserver.example, valtalio.ReportSender)
			case "/report/send":
				return store.sendReport(p.get("email"), p.get("reportType"), p.get("data")).toString();
			default:
				return null;
		}
	}

	private static Boolean flag(Map<String, String> p, String name) {
		return "true".equals(p.get(name));
	}

	private static long number(Map<String, String> p, String name) throws AccountError {
		String value = p.get(name);
		if (value == null || value.isEmpty()) {
			return 0;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new AccountError("INVALID_DATA");
		}
	}

	static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	/** Adds the pairs of a form-encoded string; a later pair of the same name wins. */
	static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.put(name, value);
		}
	}

	/** A failure the protocol reports as {success:false, error_code, ...}. */
	public static class AccountError extends Exception {
		private final JSONObject extra;

		public AccountError(String code) {
			this(code, null);
		}

		public AccountError(String code, JSONObject extra) {
			super(code);
			this.extra = extra;
		}

		JSONObject toJson() {
			JSONObject reply = new JSONObject();
			try {
				reply.put("success", false);
				reply.put("error_code", getMessage());
				if (extra != null) {
					for (java.util.Iterator<String> it = extra.keys(); it.hasNext(); ) {
						String key = it.next();
						reply.put(key, extra.get(key));
					}
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return reply;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		AccountServer server = start(port);
		System.out.println("Account server stand-in listening on " + server.getBaseUrl());
	}
}
