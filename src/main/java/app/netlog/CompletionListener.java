/*
 * Callback LogSender runs after handling a non-empty response, even one that failed to parse.
 */
package app.netlog;

public interface CompletionListener {

    void onComplete();

}
