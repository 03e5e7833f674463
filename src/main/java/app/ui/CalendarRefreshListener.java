/*
 * Declares a single no-argument refresh callback for an implementer to handle.
 */
package app.ui;

public interface CalendarRefreshListener {
    void onRefresh();
}
