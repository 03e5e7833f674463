/*
 * Rewrites a written server address onto a configurable base. Each call to resolve reads the base
 * again, so changing it takes effect on the next request.
 */
package app.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one setting that says where the app's servers are. The code keeps the addresses it was
 * written with (https://server.example/..., https://service.example/..., ...); each request passes
 * its address through resolve(), which puts the configured base in place of the scheme and host.
 * The base is read from the system property "dorsanex.server" (e.g. "http://127.0.0.1:8080") or
 * set with setBaseUrl(); when neither is set the written address is used as is.
 */
public abstract class ServerAddress {

    public static final String PROPERTY = "dorsanex.server";

    /**
     * This matches the scheme plus a host ending in .example. The host may be followed by a slash,
     * a query or nothing, so a host that only contains .example is not matched.
     */
    private static final Pattern EXAMPLE_HOST = Pattern.compile("^https?://[^/]*\\.example(?=/|$|\\?)");

    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        // A value given through setBaseUrl wins over the system property, and passing null hands
        // control back to the property.
        if (baseUrl != null) {
            return baseUrl;
        }
        return System.getProperty(PROPERTY);
    }

    public static String resolve(String writtenUrl) {
        String base = getBaseUrl();
        if (writtenUrl == null || StringUtils.isBlank(base)) {
            return writtenUrl;
        }
        Matcher matcher = EXAMPLE_HOST.matcher(writtenUrl);
        if (!matcher.find()) {
            return writtenUrl;
        }
        // The base's trailing slash is dropped because the kept remainder begins with the path's
        // own slash, so the joined address has no double slash.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // The path and query are kept as written, and only the scheme and host are replaced.
        return base + writtenUrl.substring(matcher.end());
    }
}
