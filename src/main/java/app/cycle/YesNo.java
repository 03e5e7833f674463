/*
 * Two-valued answer; NO has ordinal 0 and YES ordinal 1.
 */
package app.cycle;

public enum YesNo {
  NO, YES;
}
