/*
 * Receives the exception from a failed log request; LogSender's own implementation requests an
 * immediate interstitial.
 */
package app.netlog;

public interface ErrorListener {
	void onError(Exception exception);
}
