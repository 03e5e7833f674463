/*
 * Empty default methods let an implementer override only the hooks it needs.
 */
package cycle;

/**
 * Hooks the calendar model calls around a change of its data; every hook does nothing unless
 * overridden.
 */
public interface CalendarCallback {

	default void onProfileChanged() {
	}
}
