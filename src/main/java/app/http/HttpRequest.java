/*
 * Sends a GET request over HTTPS. The params are URL-encoded into the query string, and any
 * headers added through addHeader are set on the connection. The whole body is read as UTF-8 text
 * and returned with the status code in an HttpResponse. addHeader must be called before execute,
 * because headers are copied onto the connection only inside execute.
 */
package app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.AppLogger;

public class HttpRequest {

    private final String url;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public HttpRequest(final String url, final Map<String, String> params) {
        this.url = url;
        this.params = params;
        headers = new HashMap<String, String>();
    }

    private String buildQuery(final Map<String, String> params) throws UnsupportedEncodingException {
        final StringBuilder sb = new StringBuilder();
        final Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
        if (!i.hasNext()) {
            return "";
        }
        Map.Entry<String, String> e = i.next();
        // Keys are appended without encoding, values are URL-encoded as UTF-8, and a null value
        // leaves an empty value, so {a: "x y", b: null} gives "a=x+y&b=". Pair order follows the
        // map's iteration order.
        sb.append((String) e.getKey());
        sb.append("=");
        sb.append(e.getValue() != null ? URLEncoder.encode((String) e.getValue(), "UTF-8") : "");
        while (i.hasNext()) {
            e = i.next();
            sb.append("&");
            sb.append((String) e.getKey());
            sb.append("=");
            sb.append(e.getValue() != null ? URLEncoder.encode((String) e.getValue(), "UTF-8") : "");
        }
        return sb.toString();
    }

    private String appendQuery(final String url, final Map<String, String> params) throws UnsupportedEncodingException {
        final String query = this.buildQuery(params);
        if (query.isEmpty()) {
            return url;
        }
        if (url.contains("?")) {
            // An existing query is extended with '&' unless the URL already ends in one: "p?x=1"
            // with "a=2" becomes "p?x=1&a=2", while "p" becomes "p?a=2".
            return url + (!url.endsWith("&") ? "&" + query : query);
        } else {
            return url + "?" + query;
        }
    }

    private String readStream(final InputStream stream) throws IOException {
        // The body is decoded as UTF-8 regardless of any charset the response declares, and is
        // read in 8192-char chunks until the end of the stream.
        final Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        final char[] buffer = new char[8192];
        final StringBuilder builder = new StringBuilder();
        int len;
        while ((len = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, len);
        }
        return builder.toString();
    }

    public HttpResponse execute() throws IOException {
        InputStream inputStream = null;
        HttpsURLConnection connection = null;
        int status;
        String content = null;
        try {
            final String urlWithQuery = this.appendQuery(this.url, this.params);
            AppLogger.getInstance().info("GET Request URL: " + urlWithQuery);
            // Because of the cast, only https URLs work; a plain http URL yields a connection of
            // another type and fails with ClassCastException.
            connection = (HttpsURLConnection) new URL(urlWithQuery).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            for (final Map.Entry<String, String> header : this.headers.entrySet()) {
                connection.addRequestProperty((String) header.getKey(), (String) header.getValue());
            }
            connection.connect();
            status = connection.getResponseCode();
            // For error status codes, HttpURLConnection's getInputStream throws IOException, so
            // execute throws instead of returning the status.
            inputStream = connection.getInputStream();
            if (inputStream != null) {
                content = this.readStream(inputStream);
            }
        } finally {
            // The stream is closed and the connection disconnected on success and on failure
            // alike.
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new HttpResponse(status, content);
    }

    public HttpRequest addHeader(final String name, final String value) {
        headers.put(name, value);
        return this;
    }

}
