/*
 * Declares four tracking modes: NONE, TRACKING, PREGNANCY and MENOPAUSE.
 */
package app.cycle;

public enum TrackingMode {
    NONE,

    TRACKING,

    PREGNANCY,

    MENOPAUSE,

}
