/*
 * Instance factory that passes url and params straight to HttpRequest's constructor.
 */
package app.http;

import java.util.Map;

public class RequestFactory {
    public HttpRequest create(final String url, final Map<String, String> params) {
        return new HttpRequest(url, params);
    }
}
