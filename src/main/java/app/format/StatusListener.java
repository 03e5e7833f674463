/*
 * Callback for switching something enabled or visible and for showing a titled message.
 */
package app.format;

public interface StatusListener {
    void setEnabled(boolean enabled);

    void setVisible(boolean visible);

    void showMessage(String title, String text);
}
