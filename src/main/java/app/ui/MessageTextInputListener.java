/*
 * Callback that a host activity implements to receive the message text and its key from
 * MessageEditFragment.
 */
package app.ui;

public interface MessageTextInputListener {
	void submitMessage(String message, String tag);
}
