/*
 * Declares five membership levels: NONE, STANDARD, ADVANCED, PLUS and MENOPAUSE.
 */
package app.cycle;

public enum MemberLevel {
    NONE,
    STANDARD,
    ADVANCED,
    PLUS,
    MENOPAUSE
}
