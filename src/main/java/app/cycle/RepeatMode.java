/*
 * The two repeat modes a Reminder can carry: once or daily.
 */
package app.cycle;

public enum RepeatMode {
    ONCE,
    DAILY
}
