/*
 * Receives the server's accept flag once LogSender has parsed a config response.
 */
package app.netlog;

public interface ResultListener {
	void onResult(boolean result);
}
