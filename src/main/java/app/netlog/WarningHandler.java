/*
 * Receives a server warning's text and finish flag once the warning's delay has passed.
 */
package app.netlog;

public interface WarningHandler {
	void onWarning(String text, boolean isFinish);
}
