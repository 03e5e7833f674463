/*
 * Decides whether a message URL, possibly with firstlaunch appended, is shown; true makes
 * LogSender mark the message shown.
 */
package app.netlog;

public interface MessageFilter {
	boolean shouldShow(String url);
}
