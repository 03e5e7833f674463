/*
 * Client for a remote service covering account login and sign-up, cloud documents and their
 * sharing, backups, subscriptions and a cycle forecast, used through one shared instance. Each
 * service call builds a form-encoded string with appendParam, ends it with package, app version
 * and platform code from appendCommonParams, posts it (two calls send it as a GET query instead)
 * and reads the whole reply as text. The reply is parsed as JSON with a boolean success field, and
 * false becomes a PaaNetAccountServerException carrying error_code, usually joined to
 * error_message by a pipe. Transport problems surface as IOException. Malformed replies are mostly
 * printed and turned into a default result such as false, an empty collection, null or an empty
 * string. No state is kept between calls.
 */
package app.data.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.proactiveapp.netaccount.PaaNetAccountServerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.format.ServerAddress;
import platform.PlatformInfo;

/**
 * Each service method opens its own connection and blocks until the whole reply is read; on
 * Android, network access on the main thread throws NetworkOnMainThreadException, so callers must
 * run these methods on a background thread.
 */
public class NetAccountApi {

	/**
	 * Created eagerly when the class loads, and JVM class initialisation guarantees a single
	 * instance even if several threads call getInstance at once.
	 */
	private static final NetAccountApi instance = new NetAccountApi();
	
	public static NetAccountApi getInstance() {
		return instance;
	}
	
	/**
	 * Private, so the static field holds the only instance; there are no fields to set up.
	 */
	private NetAccountApi() {
		
	}
	
	/**
	 * Reads the stream line by line with readLine, which drops line terminators, so a body of
	 * "a\nb" comes back as "ab". The reader decodes with the platform default charset. Only
	 * httpGet and httpPost use it; the inline calls below copy the body themselves and keep line
	 * breaks.
	 */
	private String readStream(InputStream in) throws IOException {

		final InputStreamReader is = new InputStreamReader(in);
		final BufferedReader reader = new BufferedReader(is);
		final StringBuilder builder = new StringBuilder();

		String read = null;
		while ((read = reader.readLine()) != null) {
			builder.append(read);
		}

		return builder.toString();
	}
	
	/**
	 * Appends one name=value pair to a form body, putting & before every pair except the first.
	 * Only the value is URL-encoded, so names must already be form-safe. Example: on an empty
	 * buffer, name a with value "x y" gives "a=x+y"; then name b with null gives "a=x+y&b=", so a
	 * null value is sent as present but empty rather than left out. It is public, like httpPost,
	 * which takes a body built this way.
	 */
	public void appendParam(final StringBuffer postParams, final String name, final String value) {
		if (postParams.length() > 0) {
			postParams.append("&");
		}
		postParams.append(name)
			.append("=");
		if (value != null) {
			try {
				// Every Java platform must support UTF-8, so the raw-value fallback below is not
				// expected to run; if it did, the value would go out without encoding.
				postParams.append(URLEncoder.encode(value, "UTF-8"));
			} catch(final UnsupportedEncodingException e) {
				postParams.append(value);
			}
		}
	}

	/**
	 * Adds the three fields every service call finishes with. Callers append it after their own
	 * fields, so a logout body reads session_id=...&package=...&app_version=...&os=....
	 */
	private void appendCommonParams(final Context context, final StringBuffer postParams) {
		appendParam(postParams, "package", context.getPackageName());
		// Starts empty, so a failed lookup still sends app_version with no value instead of
		// aborting the request.
		String version = "";
		try {
			// Looks up this app's own package; flags 0 asks for no extra sections. A null
			// versionName is passed on, and appendParam then writes "app_version=".
			final PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pinfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
        }
       	appendParam(postParams, "app_version", version);
       	// The platform code comes from PlatformInfo.CURRENT and is encoded like any other value.
       	appendParam(postParams, "os", PlatformInfo.CURRENT.getCode());
	}

	/**
	 * Sends a GET and returns the body as text. Any status other than 200 becomes an IOException
	 * carrying the code and message, for example "Download error 404 Not Found". The address goes
	 * through the server setting; HttpURLConnection serves both https and http.
	 */
	private String httpGet(String urlStr) throws IOException {

		final URL url = new URL(ServerAddress.resolve(urlStr)); 

		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Caching is off, so a repeated query is not answered from a local cache.
		connection.setUseCaches(false);
		connection.setRequestMethod("GET"); 
		connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
		connection.setRequestProperty("Accept", "application/json");

		// getResponseCode performs the request and reads the status line. Checking it before the
		// body lets any code other than 200, including other 2xx codes such as 204, be rejected
		// before anything is read.
		int responseCode = connection.getResponseCode();
		final String responseMessage = connection.getResponseMessage();
		
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new IOException("Download error " + responseCode + " " + responseMessage);
		}

		// Only a 200 reply reaches this read; the connection is disconnected after the body has
		// been fully consumed.
		final String responseText = readStream(connection.getInputStream());
		connection.disconnect();
		return responseText;
	}
	
	/**
	 * Posts an already built form body and returns the reply text; subscribe uses it. Unlike the
	 * inline calls, it checks the status itself, so any code other than 200 throws an IOException
	 * such as "Upload error 500 Internal Server Error". The body is written as UTF-8 bytes, and no
	 * timeouts are set, so the connection's defaults apply.
	 */
	public String httpPost(String urlStr, String data) throws IOException { 
		
		final URL url = new URL(ServerAddress.resolve(urlStr));
		
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("POST"); 
		// The content type is declared explicitly here, while the inline calls below rely on the
		// connection's defaults.
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("charset", "utf-8");
		// Content-Length counts characters, which equals the byte count as long as the body is
		// pure ASCII; appendParam bodies with ASCII names meet this, because every value is
		// percent-encoded.
		connection.setRequestProperty("Content-Length", Integer.toString(data.length()));
		
		final OutputStream out = connection.getOutputStream();
		out.write(data.getBytes("UTF-8"));
		// Asking for the status forces the written body to be sent and the reply to be received.
		int responseCode = connection.getResponseCode(); 
		final String responseMessage = connection.getResponseMessage();
		
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new IOException("Upload error " + responseCode + " " + responseMessage);
		}
		
		final String responseText = readStream(connection.getInputStream());
		// The output stream is flushed and closed only after the reply has been read; the exchange
		// already completed at getResponseCode.
		out.flush();
		out.close();
		connection.disconnect();
		return responseText;
	} 
	
	/**
	 * Ends the session on the server. Returns true when the reply reports success. An explicit
	 * failure throws PaaNetAccountServerException with the bare error_code (no pipe, no message).
	 * A reply that is not valid JSON or lacks success returns false. The connection, write, read
	 * and parse steps here are repeated almost unchanged by most methods below.
	 */
	public boolean logoutAccount(final Context context, final String sessionId) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "logoutAccount: " + postParams.toString());
		
		boolean result = false;

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/logout_v1?"));
		final URLConnection conn = url.openConnection();
		// Both timeouts are 60 * 1000 = 60,000 ms, so a stalled connect or a stalled read fails
		// with an IOException (a SocketTimeoutException) after one minute.
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		// Enabling output makes an HTTP URLConnection send a POST carrying the body written below.
		conn.setDoOutput(true);

		// The writer uses the platform default charset, which does not alter a body that
		// appendParam has already reduced to ASCII.
		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		// flush pushes the buffered text into the connection before the reply is requested;
		// without it the body could stay in the writer's buffer.
		wr.flush();

		// Asking for the input stream sends the request and waits for the reply. For an HTTP error
		// status, HttpURLConnection throws an IOException here instead of returning a body, so
		// such replies never reach the JSON checks.
		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		// The body is copied in 1024-char chunks decoded as UTF-8; unlike readStream, line breaks
		// are kept.
		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			// Closing in finally releases the stream even when decoding fails part way.
			is.close();
		}

		String responseText = writer.toString();
		Log.d("PaaNetAccount", "logoutAccount: " + responseText);
		try {
			// A reply of {"success":false,"error_code":"X"} throws with message "X", and
			// {"success":true} returns true. A missing success key or non-JSON text lands in the
			// catch below, and the method returns false.
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				// This is not a JSONException, so the catch below lets it pass to the caller.
				throw new PaaNetAccountServerException(errorCode);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * A full pull is the same request as pullAllDocumentsSince with timestamp 0, which is sent as
	 * the text "0".
	 */
	public HashMap pullAllDocuments(final Context context, final String sessionId, final String appKindCode) throws PaaNetAccountServerException, IOException {
		return pullAllDocumentsSince(context, sessionId, appKindCode, 0);
	}

	/**
	 * Fetches the owned document key, last change timestamp, share invitations and documents for
	 * one app kind into a raw HashMap. The keys are owned_document_key and last_change_timestamp
	 * (Strings), shares (a List of Invitation) and documents (a List of DocumentData), so callers
	 * must cast the values. A reply that is not JSON or lacks a required key gives an empty or
	 * partly filled map instead of an exception.
	 */
	public HashMap pullAllDocumentsSince(final Context context, final String sessionId, final String appKindCode, final long timestamp) throws PaaNetAccountServerException, IOException {

		final HashMap result = new HashMap();

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "app_kind_code", appKindCode);
		// The timestamp travels as decimal text; for example, 12345 is sent as timestamp=12345.
		appendParam(postParams, "timestamp", String.valueOf(timestamp));
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "pullAllDocuments: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/pull_documents_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "pullAllDocuments: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (success) {
				// getString throws when the key is missing, so owned_document_key is required
				// here; pullChanges treats it as optional.
				final String ownedDocumentKey = data.getString("owned_document_key");
				final String lastChangeTimestamp = data.getString("last_change_timestamp");
				// These two entries are stored before the arrays are parsed, so if shares or
				// documents is missing, the map holds just these two keys.
				result.put("owned_document_key", ownedDocumentKey);
				result.put("last_change_timestamp", lastChangeTimestamp);

				final List<Invitation> shares = new ArrayList<Invitation>();
				final List<DocumentData> documents = new ArrayList<DocumentData>();

				// Each share is parsed on its own. A JSONException from the Invitation constructor
				// is logged and that entry skipped, so three entries with one bad one yield two.
				// getJSONObject sits outside the inner try, so an element that is not an object
				// ends parsing through the outer catch, and neither list is stored.
				final JSONArray sharesArr = data.getJSONArray("shares");
				if (sharesArr.length() > 0) {
					for (int i = 0; i < sharesArr.length(); i++) {
						final JSONObject obj = sharesArr.getJSONObject(i);
						try {
							final Invitation recipient = new Invitation(obj);
							shares.add(recipient);
						} catch (JSONException je) {
							Log.d("PaaNetAccount", "Error: " + je.getMessage());
						}
					}
				}

				// Documents follow the same per-entry skip rule as shares.
				final JSONArray documentsArr = data.getJSONArray("documents");
				if (documentsArr.length() > 0) {
					for (int i = 0; i < documentsArr.length(); i++) {
						final JSONObject obj = documentsArr.getJSONObject(i);
						try {
							final DocumentData doc = new DocumentData(obj);
							documents.add(doc);
						} catch (JSONException je) {
							Log.d("PaaNetAccount", "Error: " + je.getMessage());
						}
					}
				}

				// Both lists are stored only after both arrays have parsed, so the map has both
				// keys or neither.
				result.put("shares", shares);
				result.put("documents", documents);
			} else {
				final String errorCode = data.getString("error_code");
				// error_message is optional; without it, the exception text ends in a bare pipe,
				// for example "X|".
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				// Only JSONException is caught below, so this exception leaves the method as it
				// is.
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Pulls the changes made after fromTimestamp for one app kind. Returns a HashMap holding
	 * owned_document_key (null when the reply omits it), last_change_timestamp and
	 * next_request_interval_sec (Strings that the reply must contain), shares (a List of
	 * Invitation) and changes (a List of DocumentRecord). Parse failures leave the map partly
	 * filled, as in pullAllDocumentsSince.
	 */
	public HashMap pullChanges(final Context context, final String sessionId, final String documentKey, final String appKindCode, final long fromTimestamp, final boolean includeData) throws PaaNetAccountServerException, IOException {

		final HashMap result = new HashMap();

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "app_kind_code", appKindCode);
		// document_key is sent only for a non-null, non-empty key; both null and "" leave the
		// field out instead of sending an empty value.
		if (documentKey != null && documentKey.length() > 0) {
			appendParam(postParams, "document_key", documentKey);
		}
		appendParam(postParams, "from_timestamp", String.valueOf(fromTimestamp));
		// The boolean is sent as the text true or false.
		appendParam(postParams, "include_data", includeData ? "true" : "false");
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "pullChanges: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/pull_changes_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "pullChanges: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (success) {
				String ownedDocumentKey = null;
				// has guards the optional key, so when it is absent, null is stored under
				// owned_document_key instead of failing the parse.
				if (data.has("owned_document_key")) {
					ownedDocumentKey = data.getString("owned_document_key");
				}
				final String lastChangeTimestamp = data.getString("last_change_timestamp");
				// Kept as a String in the map, so callers have to convert the interval to a number
				// themselves.
				final String nextRequestIntervalSec = data.getString("next_request_interval_sec");
				result.put("owned_document_key", ownedDocumentKey);
				result.put("last_change_timestamp", lastChangeTimestamp);
				result.put("next_request_interval_sec", nextRequestIntervalSec);

				final List<Invitation> shares = new ArrayList<Invitation>();
				final List<DocumentRecord> changes = new ArrayList<DocumentRecord>();

				final JSONArray sharesArr = data.getJSONArray("shares");
				if (sharesArr.length() > 0) {
					for (int i = 0; i < sharesArr.length(); i++) {
						final JSONObject obj = sharesArr.getJSONObject(i);
						try {
							final Invitation recipient = new Invitation(obj);
							shares.add(recipient);
						} catch (JSONException je) {
							Log.d("PaaNetAccount", "Error: " + je.getMessage());
						}
					}
				}

				// Each change becomes a DocumentRecord, with the same skip-on-error rule as
				// shares.
				final JSONArray changesArr = data.getJSONArray("changes");
				if (changesArr.length() > 0) {
					for (int i = 0; i < changesArr.length(); i++) {
						final JSONObject obj = changesArr.getJSONObject(i);
						try {
							final DocumentRecord rec = new DocumentRecord(obj);
							changes.add(rec);
						} catch (JSONException je) {
							Log.d("PaaNetAccount", "Error: " + je.getMessage());
						}
					}
				}

				// As in pullAllDocumentsSince, the two lists are stored together only after both
				// arrays have parsed.
				result.put("shares", shares);
				result.put("changes", changes);
			} else {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Fetches one document identified by the key passed as ownerEmail, which is sent as
	 * document_key. Returns a HashMap with document (a DocumentData) and last_change_timestamp (a
	 * String). The map is empty when the reply is not valid JSON or lacks data or
	 * last_change_timestamp.
	 */
	public HashMap pullDocument(final Context context, final String sessionId, final String appKindCode, final String ownerEmail, final long timestamp) throws PaaNetAccountServerException, IOException {

		final HashMap result = new HashMap();

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "app_kind_code", appKindCode);
		appendParam(postParams, "document_key", ownerEmail);
		appendParam(postParams, "timestamp", String.valueOf(timestamp));
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "pullDocument: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/pull_document_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "pullDocument: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (success) {
				final String rawData = data.getString("data");
				final String lastChangeTimestamp = data.getString("last_change_timestamp");
				// The key comes from the argument, not from the reply, so the DocumentData carries
				// the key that was requested together with the raw data string.
				final DocumentData documentData = new DocumentData(ownerEmail, rawData);
				result.put("document", documentData);
				result.put("last_change_timestamp", lastChangeTimestamp);
			} else {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uploads one partial change and returns the server's timestamp for it. Unlike most calls, it
	 * declares JSONException and has no catch, so a malformed reply or a missing timestamp reaches
	 * the caller as an exception instead of a default value. Eight of the arguments are optional
	 * strings, each sent only when non-null and non-empty; data, both comments and the app kind
	 * are sent every time.
	 */
	public long pushChange(final Context context, final String sessionId, final String data, final String commentEnglish, final String commentLocale,
						   final String appKindCode, final String profileCount, final String recordCount, final String minDate, final String maxDate,
						   final String lastChangeTimestamp, final String noInBatch, final String batchSize, final String clientId) throws PaaNetAccountServerException, IOException, JSONException {

		// data must not be null, because replace is called on it. Newlines are removed before
		// encoding, so "a\nb" is sent as "ab".
		final String docData = data.replace("\n", "");

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "data", docData);
		appendParam(postParams, "app_kind_code", appKindCode);
		// Both comments are sent even when null; a null comment goes out as an empty value such as
		// "comment_english=".
		appendParam(postParams, "comment_english", commentEnglish);
		appendParam(postParams, "comment_locale", commentLocale);
		// This call fixes the type at PARTIAL.
		appendParam(postParams, "type", "PARTIAL");
		// Each optional field below follows the same rule: null and "" are both left out of the
		// body.
		if (profileCount != null && profileCount.length() > 0) {
			appendParam(postParams, "profile_count", profileCount);
		}
		if (recordCount != null && recordCount.length() > 0) {
			appendParam(postParams, "record_count", recordCount);
		}
		if (minDate != null && minDate.length() > 0) {
			appendParam(postParams, "min_date", minDate);
		}
		if (maxDate != null && maxDate.length() > 0) {
			appendParam(postParams, "max_date", maxDate);
		}
		if (lastChangeTimestamp != null && lastChangeTimestamp.length() > 0) {
			appendParam(postParams, "last_change_timestamp", lastChangeTimestamp);
		}
		if (noInBatch != null && noInBatch.length() > 0) {
			appendParam(postParams, "no_in_batch", noInBatch);
		}
		if (batchSize != null && batchSize.length() > 0) {
			appendParam(postParams, "batch_size", batchSize);
		}
		if (clientId != null && clientId.length() > 0) {
			appendParam(postParams, "client_id", clientId);
		}
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "pushChange: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/push_change_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "pushChange: " + responseText);
		// Parsed outside any try, so a JSONException from here on propagates through the throws
		// clause.
		final JSONObject responseJson = new JSONObject(responseText);
		final boolean success = responseJson.getBoolean("success");
		if (!success) {
			final String errorCode = responseJson.getString("error_code");
			final String errorMessage = responseJson.has("error_message") ? responseJson.getString("error_message") : "";
			throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
		}
		// getLong throws a JSONException when the key is missing or not a number; otherwise the
		// value is returned directly.
		final long timestamp = responseJson.getLong("timestamp");
		return timestamp;
	}

	/**
	 * Declines a document that another user shared, identified by the owner's key, which is sent
	 * as document_key. Returns normally on success and also on a reply that is not valid JSON;
	 * only an explicit failure throws, with code|message.
	 */
	public void rejectSharedDocument(final Context context, final String sessionId, final String ownerEmail) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "document_key", ownerEmail);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "rejectSharedDocument: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/reject_shared_document_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "rejectSharedDocument: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends just the email and the common fields, with no session. Returns true on success, throws
	 * with the bare error_code on failure, and returns false on a malformed reply.
	 */
	public boolean requestPasswordReset(final Context context, final String email) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "requestPasswordResetOrCreateNativeAccount: " + postParams.toString());

		boolean result = false;

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/request_password_restore_or_create_native_account_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "requestPasswordResetOrCreateNativeAccount: " + responseText);
		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				throw new PaaNetAccountServerException(errorCode);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the raw reply text for one backup id, without parsing it as JSON; success is judged
	 * only by the body being non-empty.
	 */
	public String restoreBackup(final Context context, final String sessionId, final String backupId) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		// The backup is chosen by id, the same field that verifyBackup and deleteBackup send.
		appendParam(postParams, "id", backupId);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "restoreBackup: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/backup2/restore_backup_v2?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "restoreBackup: " + responseText);
		// StringWriter does not return null, so in practice only an empty body raises
		// BACKUP_NOT_FOUND; any non-empty text is returned as the backup.
		if (responseText == null || responseText.length() == 0) {
			throw new PaaNetAccountServerException("BACKUP_NOT_FOUND");
		}

		return responseText;
	}

	/**
	 * Withdraws a share of the caller's document for one app kind from the given email. Outcomes
	 * match rejectSharedDocument: success and malformed replies return normally, and an explicit
	 * failure throws with code|message.
	 */
	public void revokeSharedDocument(final Context context, final String sessionId, final String appKindCode, final String email) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "app_kind_code", appKindCode);
		appendParam(postParams, "email", email);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "revokeSharedDocument: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/revoke_shared_document_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "revokeSharedDocument: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the flag as the text true or false. A success reply returns normally and a failure
	 * throws with code|message. A malformed reply is printed and ignored, so to the caller it
	 * looks the same as success.
	 */
	public void setAllowShareInvitations(final Context context, final String sessionId, final boolean flag) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "allow_share_invitations", flag ? "true" : "false");
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "setAllowShareInvitations: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/set_allow_share_invitations_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "setAllowShareInvitations: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same exchange as setAllowShareInvitations, carrying the flag as mailing_subscribed.
	 */
	public void setMailingSubscriptionStatus(final Context context, final String sessionId, final boolean flag) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "mailing_subscribed", flag ? "true" : "false");
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "setMailingSubscriptionStatus: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/set_mailing_subscription_status_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "setMailingSubscriptionStatus: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares the caller's document of one app kind with an email address. Outcomes match
	 * setAllowShareInvitations.
	 */
	public void shareDocument(final Context context, final String sessionId, final String appKindCode, final String email, final String title) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "app_kind_code", appKindCode);
		appendParam(postParams, "email", email);
		// isEmpty here matches the length() > 0 checks elsewhere: both treat "" as absent, so an
		// empty title is left out rather than sent empty.
		if (title != null && !title.isEmpty()) {
			appendParam(postParams, "title", title);
		}
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "shareDocument: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/share_document_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "shareDocument: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends purchase details (sku, order id, package name, time, state, token) with product_type
	 * fixed at INTELLIGENT_ASSISTANT. The exchange goes through httpPost rather than the inline
	 * connection code, so a non-200 status throws an IOException such as "Upload error 400 Bad
	 * Request" before any JSON is read. time is sent as decimal text.
	 */
	public void subscribe(final Context context, final String sessionId, final String sku, final String orderId, final String packageName, final long time, final String state, final String token) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "product_type", "INTELLIGENT_ASSISTANT");
		appendParam(postParams, "sku", sku);
		appendParam(postParams, "order_id", orderId);
		appendParam(postParams, "package_name", packageName);
		appendParam(postParams, "time", String.valueOf(time));
		appendParam(postParams, "state", state);
		appendParam(postParams, "token", token);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "subscribe_v1: " + postParams.toString());

		final String responseText = httpPost("https://server.example/subscr/googleplay/subscribe_v1?", postParams.toString());
		Log.d("PaaNetAccount", "subscribe_v1: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			// As in the void calls, a success or a malformed reply returns normally, and only an
			// explicit failure throws.
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks one backup id. Returns true when the reply reports success, throws with the bare
	 * error_code on failure, and returns false on a malformed reply.
	 */
	public boolean verifyBackup(final Context context, final String sessionId, final String backupId) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "id", backupId);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "verifyBackup: " + postParams.toString());

		boolean result = false;

		final URL url = new URL(ServerAddress.resolve("https://server.example/backup2/verify_backup_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "verifyBackup: " + responseText);
		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				throw new PaaNetAccountServerException(errorCode);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Counterpart of rejectSharedDocument, with the same body and outcome handling, posted to a
	 * different endpoint.
	 */
	public void acceptSharedDocument(final Context context, final String sessionId, final String ownerEmail) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "document_key", ownerEmail);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "acceptSharedDocument: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/accept_shared_document_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "acceptSharedDocument: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the caller's document for one app kind and returns a HashMap with document_key and
	 * last_change_timestamp as Strings. Unlike pushChange, data is sent with its newlines, and
	 * both comment fields are sent empty. The optional counts and dates follow the null-or-empty
	 * omission rule. A malformed reply gives an empty map.
	 */
	public HashMap addDocument(final Context context, final String sessionId, final String data, final String appKindCode, final String profileCount, final String recordCount, final String minDate, final String maxDate) throws PaaNetAccountServerException, IOException {
		final HashMap result = new HashMap();

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "data", data);
		appendParam(postParams, "app_kind_code", appKindCode);

		// Empty strings produce "comment_english=" and "comment_locale=": the fields are present
		// but have no value.
		appendParam(postParams, "comment_english", "");
		appendParam(postParams, "comment_locale", "");

		if (profileCount != null && profileCount.length() > 0) {
			appendParam(postParams, "profile_count", profileCount);
		}
		if (recordCount != null && recordCount.length() > 0) {
			appendParam(postParams, "record_count", recordCount);
		}
		if (minDate != null && minDate.length() > 0) {
			appendParam(postParams, "min_date", minDate);
		}
		if (maxDate != null && maxDate.length() > 0) {
			appendParam(postParams, "max_date", maxDate);
		}
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "addDocument: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/add_document_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "addDocument: " + responseText);

		try {
			final JSONObject dataJson = new JSONObject(responseText);
			final boolean success = dataJson.getBoolean("success");
			// The reply is read into dataJson because the name data already holds the uploaded
			// document text.
			if (!success) {
				final String errorCode = dataJson.getString("error_code");
				final String errorMessage = dataJson.has("error_message") ? dataJson.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
			// The reply names this key document_key, while the pull calls read owned_document_key;
			// the map uses document_key.
			final String ownedDocumentKey = dataJson.getString("document_key");
			final String lastChangeTimestamp = dataJson.getString("last_change_timestamp");
			result.put("document_key", ownedDocumentKey);
			result.put("last_change_timestamp", lastChangeTimestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uploads data as an automatic or manual backup, trying up to three times. A new try follows
	 * only when the reply is not valid JSON or lacks success. An explicit failure throws at once,
	 * and an IOException from the connection also leaves at once. After three unparseable replies
	 * it throws "Error creating backup: No response". The method returns only true; every other
	 * outcome is an exception.
	 */
	private boolean createBackup(final Context context, final String sessionId, String data, boolean automatic) throws PaaNetAccountServerException, IOException {
		boolean result = false;
		int attempt = 0;

		while (attempt < 3) {

			final StringBuffer postParams = new StringBuffer();
			// Newline stripping runs again on each attempt but changes nothing after the first,
			// because the string no longer contains newlines.
			data = data.replace("\n", "");
			appendParam(postParams, "session_id", sessionId);
			// automatic true sends type AUTOMATIC, and false sends MANUAL.
			final String type = (automatic ? "AUTOMATIC" : "MANUAL");
			Log.d("PaaNetAccount", "backup. type: " + type);
			appendParam(postParams, "type", type);
			appendParam(postParams, "data", data);
			appendCommonParams(context, postParams);

			final URL url = new URL(ServerAddress.resolve("https://server.example/backup2/create_backup_v1?"));
			final URLConnection conn = url.openConnection();

			conn.setReadTimeout(60 * 1000);
			conn.setConnectTimeout(60 * 1000);
			conn.setDoOutput(true);

			final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(postParams.toString());
			wr.flush();

			final InputStream is = conn.getInputStream();
			final Writer writer = new StringWriter();

			final char[] buffer = new char[1024];
			try {
				final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}

			final String responseText = writer.toString();
			Log.d("PaaNetAccount", "backup: " + responseText);
			try {
				final JSONObject responseJson = new JSONObject(responseText);
				final boolean success = responseJson.getBoolean("success");
				if (!success) {
					String errorCode = responseJson.getString("error_code");
					// The optional max_automatic_backup_count is appended after a pipe: error_code
					// X with a count of 5 gives "X|5", and without the key the text is "X|". The
					// part before the pipe is the code, and the part after it is the limit or
					// nothing.
					if (responseJson.has("max_automatic_backup_count")) {
						String maxAutomaticBackupsStr = responseJson.getString("max_automatic_backup_count");
						errorCode += "|" + maxAutomaticBackupsStr;
					} else {
						errorCode += "|";
					}
					// The JSONException handler does not catch this, so it leaves both the loop
					// and the method at once, without a retry.
					throw new PaaNetAccountServerException(errorCode);
				}
				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Trace of three malformed replies: attempt 0 fails, waits 1000 ms and attempt becomes
			// 1; attempts 1 and 2 go the same way. After the third pause, attempt is 3, the loop
			// ends and the exception below is thrown, after about three seconds of pauses in
			// total.
			if (result) {
				break;
			} else {
				try {
					// An interrupt is printed and swallowed, and the loop goes on to the next
					// attempt.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			attempt++;
		}
		if (!result) {
			throw new PaaNetAccountServerException("Error creating backup: No response");
		}
		return result;
	}

	/**
	 * Thin wrapper that fixes the backup type to AUTOMATIC.
	 */
	public boolean createAutomaticBackup(final Context context, final String sessionId, final String data) throws PaaNetAccountServerException, IOException {
		return createBackup(context, sessionId, data, true);
	}

	/**
	 * Thin wrapper that fixes the backup type to MANUAL.
	 */
	public boolean createManualBackup(final Context context, final String sessionId, final String data) throws PaaNetAccountServerException, IOException {
		return createBackup(context, sessionId, data, false);
	}

	/**
	 * Lists backups as a raw List of DatasetInfo; allApps is sent as true or false. Entries that
	 * fail to parse are logged and skipped. A malformed reply gives an empty list, and an explicit
	 * failure throws with the bare error_code.
	 */
	public List listBackups(final Context context, final String sessionId, final boolean allApps) throws PaaNetAccountServerException, IOException {
		final List result = new ArrayList();

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "all_apps", allApps ? "true" : "false");
		// Unlike most calls, this one does not log the request body; it logs only the reply.
		appendCommonParams(context, postParams);

		final URL url = new URL(ServerAddress.resolve("https://server.example/backup2/list_backups_v2?"));
		final URLConnection conn = url.openConnection();

		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "backupList: " + responseText);
		try {
			final JSONObject responseJson = new JSONObject(responseText);
			final boolean success = responseJson.getBoolean("success");
			if (success) {
				// Each element of data becomes a DatasetInfo, with the same per-entry skip rule as
				// the document lists.
				final JSONArray data = responseJson.getJSONArray("data");
				if (data.length() > 0) {
					for (int i = 0; i < data.length(); i++) {
						final JSONObject obj = data.getJSONObject(i);
						try {
							final DatasetInfo datasetInfo = new DatasetInfo(obj);
							result.add(datasetInfo);
						} catch (JSONException je) {
							Log.d("PaaNetAccount", "Error: " + je.getMessage());
						}
					}
				}
			} else {
				final String errorCode = responseJson.getString("error_code");
				throw new PaaNetAccountServerException(errorCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sets a new password for the session's account. Returns true on success, throws with
	 * code|message on failure, and returns false on a malformed reply. The log line carries only
	 * the method name, so the request body is not logged, while the reply text still is.
	 */
	public boolean changeNativePassword(final Context context, final String sessionId, final String password) throws PaaNetAccountServerException, IOException {
		boolean result = false;

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "password", password);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "changeNativePassword");

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/change_password_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "changeNativePassword: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns a DocumentSyncState built from the whole reply object. It returns null when the
	 * reply is not valid JSON or lacks success, or when building the DocumentSyncState throws a
	 * JSONException, so callers must handle null.
	 */
	public DocumentSyncState checkDocument(final Context context, final String sessionId, String appKindCode) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "app_kind_code", appKindCode);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "checkDocument: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/check_document_v2?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		// Stays null unless the constructor below completes, which is what produces the null
		// result on malformed replies.
		DocumentSyncState result = null;
		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "checkDocument: " + responseText);

		try {
			final JSONObject responseJson = new JSONObject(responseText);
			final boolean success = responseJson.getBoolean("success");
			if (!success) {
				final String errorCode = responseJson.getString("error_code");
				final String errorMessage = responseJson.has("error_message") ? responseJson.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
			// The whole reply object is handed over, so the constructor chooses which fields it
			// reads.
			result = new DocumentSyncState(responseJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Registers an account from an email and an external token. Outcomes match
	 * changeNativePassword: true, code|message exception, or false on a malformed reply. As there,
	 * only the method name is logged for the request.
	 */
	public boolean createFacebookAccount(final Context context, final String email, final String token) throws PaaNetAccountServerException, IOException {
		boolean result = false;

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		appendParam(postParams, "token", token);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "createFaceBookAccount");

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/create_facebook_account_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "createFaceBookAccount: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same as createFacebookAccount, posted to its own endpoint.
	 */
	public boolean createGoogleAccount(final Context context, final String email, final String token) throws PaaNetAccountServerException, IOException {
		boolean result = false;

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		appendParam(postParams, "token", token);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "createGoogleAccount");

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/create_google_account_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "createGoogleAccount: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Registers an account from an email and a password, with the same outcomes as
	 * createFacebookAccount; the request body is not logged.
	 */
	public boolean createNativeAccount(final Context context, final String email, final String password) throws PaaNetAccountServerException, IOException {
		boolean result = false;

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		appendParam(postParams, "password", password);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "createNativeAccount");

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/create_native_account_v2?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "createNativeAccount: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Deletes the account behind the session. Returns true on success, throws with the bare
	 * error_code on failure, and returns false on a malformed reply.
	 */
	public boolean deleteAccount(final Context context, final String sessionId) throws PaaNetAccountServerException, IOException {
		boolean result = false;

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "deleteAccount: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/delete_account_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "deleteAccount: " + responseText);
		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				throw new PaaNetAccountServerException(errorCode);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Deletes one backup by id, with the same outcome rules as deleteAccount.
	 */
	public boolean deleteBackup(final Context context, final String sessionId, final String backupId) throws PaaNetAccountServerException, IOException {
		boolean result = false;

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "id", backupId);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "deleteBackup: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/backup2/delete_backup_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "deleteBackup: " + responseText);
		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				throw new PaaNetAccountServerException(errorCode);
			}
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Deletes the caller's document for one app kind. Failure throws with code|message.
	 */
	public boolean deleteDocument(final Context context, final String sessionId, final String appKindCode) throws PaaNetAccountServerException, IOException {

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "app_kind_code", appKindCode);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "deleteDocument: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/delete_document_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "deleteDocument: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
			// Success returns true straight from the try; a malformed reply falls through the
			// catch to the false below.
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the share-invitation setting and returns the server's allow_share_invitations value. A
	 * malformed reply, or one without that key, also gives false, so false does not tell a
	 * disabled setting apart from an unreadable reply.
	 */
	public boolean getAllowShareInvitations(final Context context, final String sessionId) throws PaaNetAccountServerException, IOException {
		boolean result = false;

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "getAllowShareInvitations: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/get_allow_share_invitations_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "getAllowShareInvitations: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
			result = data.getBoolean("allow_share_invitations");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same exchange as getAllowShareInvitations, reading the mailing_subscribed setting.
	 */
	public boolean getMailingSubscriptionStatus(final Context context, final String sessionId) throws PaaNetAccountServerException, IOException {
		boolean result = false;

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "getMailingSubscriptionStatus: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/get_mailing_subscription_status_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "getMailingSubscriptionStatus: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (!success) {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
			// getBoolean throws a JSONException when the key is missing, which leaves result at
			// its default false.
			result = data.getBoolean("mailing_subscribed");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Requests a forecast with a GET whose query carries the session, the default cycle length and
	 * the cycle-lengths text, then writes the result into ProbabilityStore. Returns true after
	 * storing and false on a malformed reply. The outer catch also receives the
	 * PaaNetAccountServerException thrown inside and passes it on unchanged.
	 */
	public boolean fetchCycleForecast(final Context context, final String sessionId, final int defaultCycleLength, final String cycleLengths) {
		// checked exceptions reach the caller without being declared
		try {
			final StringBuffer getParams = new StringBuffer();
			appendParam(getParams, "session_id", sessionId);
			// The integer goes out as decimal text; for example, 28 is sent as
			// default_cycle_length=28.
			appendParam(getParams, "default_cycle_length", String.valueOf(defaultCycleLength));
			appendParam(getParams, "cycle_lengths", cycleLengths);
			appendCommonParams(context, getParams);
			Log.d("PaaNetAccount", "cycle_forecast_v3: " + getParams.toString());

			// The already encoded parameters are appended right after the query marker, so httpGet
			// receives the complete address; any status other than 200 throws there.
			final String responseText = httpGet("https://server.example/ia/cycle_forecast_v3?" + getParams.toString());
			Log.d("PaaNetAccount", "cycle_forecast_v3: " + responseText);

			try {
				final JSONObject responseJson = new JSONObject(responseText);
				final boolean success = responseJson.getBoolean("success");
				if (success) {
					final ProbabilityStore storage = ProbabilityStore.create(context);
					// The store is cleared before the new values are written, so values from an
					// earlier forecast do not mix with them. If reading max_probability_day or
					// cumulative_distribution then fails, the store stays cleared and the method
					// returns false.
					storage.clear();
					final int maxProbabilityDay = responseJson.getInt("max_probability_day");
					storage.setMaxDay(maxProbabilityDay);
					final JSONArray cumulativeDistribution = responseJson.getJSONArray("cumulative_distribution");
					// The distribution array is stored as its JSON text; for example, an array of
					// 0.1, 0.4 and 1.0 becomes the string "[0.1,0.4,1.0]".
					storage.setProbabilityInfo(cumulativeDistribution.toString());
					return true;
				} else {
					final String errorCode = responseJson.getString("error_code");
					final String errorMessage = responseJson.has("error_message") ? responseJson.getString("error_message") : "";
					throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return false;
		} catch (Throwable t) {
			// Reached for any Throwable, including errors and unchecked exceptions, and each one
			// is rethrown as the same object.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Queries the subscription state with a GET, with product_type and app_market fixed. Returns a
	 * SubscriptionStatus built from the reply, or null when the reply is malformed. Any status
	 * other than 200 throws an IOException from httpGet before parsing.
	 */
	public SubscriptionStatus getSubscriptionStatus(final Context context, final String sessionId) throws PaaNetAccountServerException, IOException {

		final StringBuffer getParams = new StringBuffer();
		appendParam(getParams, "session_id", sessionId);
		appendParam(getParams, "product_type", "INTELLIGENT_ASSISTANT");
		appendParam(getParams, "app_market", "G");
    	appendCommonParams(context, getParams);
		Log.d("PaaNetAccount", "get_subscription_status_v3: " + getParams.toString());

		// The parameters travel in the query string, and httpGet enforces the status check.
		final String responseText = httpGet("https://server.example/subscr/get_subscription_status_v3?" + getParams.toString());
		Log.d("PaaNetAccount", "get_subscription_status_v3: " + responseText);

		try {
			final JSONObject responseJson = new JSONObject(responseText);
			final boolean success = responseJson.getBoolean("success");
			if (success) {
				// The whole reply object is handed to the constructor, as in checkDocument.
				final SubscriptionStatus result = new SubscriptionStatus(responseJson);
				return result;
			} else {
				final String errorCode = responseJson.getString("error_code");
				final String errorMessage = responseJson.has("error_message") ? responseJson.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Lists the shares of the caller's document for one app kind as a raw List of Invitation, each
	 * marked reviewed. Entries that fail to parse are skipped. A malformed reply gives an empty
	 * list, and an explicit failure throws with code|message.
	 */
	public List listOwnedDocumentShares(final Context context, final String sessionId, final String appKindCode) throws PaaNetAccountServerException, IOException {
		final List result = new ArrayList();

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "app_kind_code", appKindCode);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "listDocumentShares: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/list_document_shares_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "listDocumentShares: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (success) {
				final JSONArray sharesArr = data.getJSONArray("shares");
				if (sharesArr.length() > 0) {
					for (int i = 0; i < sharesArr.length(); i++) {
						final JSONObject obj = sharesArr.getJSONObject(i);
						try {
							final Invitation share = new Invitation(obj);
							// The setReviewed(true) here and the false in listSharedDocuments are
							// the only difference in how the two methods build their Invitations.
							share.setReviewed(true);
							result.add(share);
						} catch (JSONException je) {
							Log.d("PaaNetAccount", "Error: " + je.getMessage());
						}
					}
				}
			} else {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Lists the documents shared with the caller for one app kind as a raw List of Invitation,
	 * each marked not reviewed. Outcome rules match listOwnedDocumentShares.
	 */
	public List listSharedDocuments(final Context context, final String sessionId, final String appKindCode) throws PaaNetAccountServerException, IOException {
		final List result = new ArrayList();

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "session_id", sessionId);
		appendParam(postParams, "app_kind_code", appKindCode);
		appendCommonParams(context, postParams);
		Log.d("PaaNetAccount", "listSharedDocuments: " + postParams.toString());

		final URL url = new URL(ServerAddress.resolve("https://server.example/cloud/list_shared_documents_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "listSharedDocuments: " + responseText);

		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (success) {
				final JSONArray sharesArr = data.getJSONArray("shares");
				if (sharesArr.length() > 0) {
					for (int i = 0; i < sharesArr.length(); i++) {
						final JSONObject obj = sharesArr.getJSONObject(i);
						try {
							final Invitation share = new Invitation(obj);
							share.setReviewed(false);
							result.add(share);
						} catch (JSONException je) {
							Log.d("PaaNetAccount", "Error: " + je.getMessage());
						}
					}
				}
			} else {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Exchanges an email and an external token for a session id. Returns the id on success and ""
	 * on a malformed reply, so callers must treat an empty string as no session. A failure reply
	 * throws. The request body is not logged.
	 */
	public String loginFacebookAccount(final Context context, final String email, final String token) throws PaaNetAccountServerException, IOException {
		String sessionId = "";

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		appendParam(postParams, "token", token);
		appendCommonParams(context, postParams);

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/login_facebook_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "loginFacebookAccount: " + responseText);
		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (success) {
				sessionId = data.getString("session_id");
			} else {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				// backups_exist is optional. With it, error X and message m give "X|m" and the
				// two-argument constructor also records the flag; without it, the exception
				// carries only "X|m".
				if (data.has("backups_exist")) {
					final boolean anyBackupExists = data.getBoolean("backups_exist");
					throw new PaaNetAccountServerException(errorCode + "|" + errorMessage, anyBackupExists);
				} else {
					throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sessionId;

	}

	/**
	 * Same as loginFacebookAccount, posted to its own endpoint, including the optional
	 * backups_exist flag on failure.
	 */
	public String loginGoogleAccount(final Context context, final String email, final String token) throws PaaNetAccountServerException, IOException {
		String sessionId = "";

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		appendParam(postParams, "token", token);
		appendCommonParams(context, postParams);

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/login_google_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "loginGoogleAccount: " + responseText);
		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			if (success) {
				sessionId = data.getString("session_id");
			} else {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				if (data.has("backups_exist")) {
					final boolean anyBackupExists = data.getBoolean("backups_exist");
					throw new PaaNetAccountServerException(errorCode + "|" + errorMessage, anyBackupExists);
				} else {
					throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sessionId;

	}

	/**
	 * Same as loginFacebookAccount, with a password in place of the token; the body holding the
	 * password is not logged.
	 */
	public String loginNativeAccount(final Context context, final String email, final String password) throws PaaNetAccountServerException, IOException {
		String sessionId = "";

		final StringBuffer postParams = new StringBuffer();
		appendParam(postParams, "email", email);
		appendParam(postParams, "password", password);
		appendCommonParams(context, postParams);

		final URL url = new URL(ServerAddress.resolve("https://server.example/account/login_native_v1?"));
		final URLConnection conn = url.openConnection();
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(60 * 1000);
		conn.setDoOutput(true);

		final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
		wr.write(postParams.toString());
		wr.flush();

		final InputStream is = conn.getInputStream();
		final Writer writer = new StringWriter();

		final char[] buffer = new char[1024];
		try {
			final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}

		final String responseText = writer.toString();
		Log.d("PaaNetAccount", "loginNativeAccount: " + responseText);
		try {
			final JSONObject data = new JSONObject(responseText);
			final boolean success = data.getBoolean("success");
			// session_id must be present on success; if it is missing, the JSONException is
			// printed and "" is returned.
			if (success) {
				sessionId = data.getString("session_id");
			} else {
				final String errorCode = data.getString("error_code");
				final String errorMessage = data.has("error_message") ? data.getString("error_message") : "";
				if (data.has("backups_exist")) {
					final boolean anyBackupExists = data.getBoolean("backups_exist");
					throw new PaaNetAccountServerException(errorCode + "|" + errorMessage, anyBackupExists);
				} else {
					throw new PaaNetAccountServerException(errorCode + "|" + errorMessage);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sessionId;

	}

	/**
	 * Lets a checked exception escape a method that does not declare it. The unchecked cast to T
	 * is erased at run time, so the original object is thrown unchanged. At the call site T is
	 * inferred as RuntimeException, which satisfies the compiler. The method never returns; its
	 * RuntimeException return type only lets callers write throw sneakyThrow(t), so the compiler
	 * sees that branch end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
