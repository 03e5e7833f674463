/*
 * The eight moon phases, ordered from new moon to waning crescent.
 */
package app.cycle;

public enum MoonPhase {
  NEW_MOON, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS, FULL_MOON, WANING_GIBBOUS,
  LAST_QUARTER, WANING_CRESCENT;
}
