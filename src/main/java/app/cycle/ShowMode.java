/*
 * Declares two show modes, FIRST and ALWAYS, with no behaviour attached.
 */
package app.cycle;

public enum ShowMode {
    FIRST,

    ALWAYS,
}
