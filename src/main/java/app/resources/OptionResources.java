/*
 * Maps each of the eight moon phases to an icon and a name resource. A null phase throws a
 * NullPointerException when the switch runs, and a phase not listed gets 0.
 */
package app.resources;

import app.cycle.MoonPhase;

import com.dorsanex.AppStrings;
import com.dorsanex.ResourceIds;

/**
 * Presentation resource lookup for MoonPhase.
 */
public abstract class OptionResources {

  public static int getIconResId(MoonPhase phase) {
    switch (phase) {
      case NEW_MOON:
        return ResourceIds.ic_moon_new;
      case WAXING_CRESCENT:
        return ResourceIds.ic_moon_waxing_crescent;
      case FIRST_QUARTER:
        return ResourceIds.ic_moon_first_quarter;
      case WAXING_GIBBOUS:
        return ResourceIds.ic_moon_waxing_gibbous;
      case FULL_MOON:
        return ResourceIds.ic_moon_full;
      case WANING_GIBBOUS:
        return ResourceIds.ic_moon_waning_gibbous;
      case LAST_QUARTER:
        return ResourceIds.ic_moon_last_quarter;
      case WANING_CRESCENT:
        return ResourceIds.ic_moon_waning_crescent;
      default:
        return 0;
    }
  }

  /**
   * The cases follow the same order as getIconResId. A phase added to one method but not the other
   * gets an icon without a name, or a name without an icon.
   */
  public static int getNameResId(MoonPhase phase) {
    switch (phase) {
      case NEW_MOON:
        return AppStrings.moon_new;
      case WAXING_CRESCENT:
        return AppStrings.moon_waxing_crescent;
      case FIRST_QUARTER:
        return AppStrings.moon_first_quarter;
      case WAXING_GIBBOUS:
        return AppStrings.moon_waxing_gibbous;
      case FULL_MOON:
        return AppStrings.moon_full;
      case WANING_GIBBOUS:
        return AppStrings.moon_waning_gibbous;
      case LAST_QUARTER:
        return AppStrings.moon_last_quarter;
      case WANING_CRESCENT:
        return AppStrings.moon_waning_crescent;
      default:
        return 0;
    }
  }
}
