package app.resources;

import app.cycle.Fertility;

import com.dorsanex.AppStrings;
import com.dorsanex.ResourceIds;

/**
 * Presentation resource lookup for the Fertility level of a cervical mucus record.
 */
public abstract class MucusResources {

  /**
   * Maps each fertility level to its image, short label and wrapping label, which the picker uses
   * together. A null level makes every switch throw a NullPointerException, because switching on a
   * null enum does so.
   */
  public static int getFertilityImageResId(Fertility fertility) {
    switch (fertility) {
      case INFERTILE:
        return ResourceIds.ic_fertility_infertile;
      case PROBABLY_FERTILE:
        return ResourceIds.ic_fertility_probably_fertile;
      case FERTILE:
        return ResourceIds.ic_fertility_fertile;
      // Any level not listed returns 0 instead of a resource, and the two label methods below do
      // the same. A new Fertility constant therefore needs a case in all three methods.
      default:
        return 0;
    }
  }

  /**
   * The label shown on one line in the picker's top row.
   */
  public static int getFertilityShortLabelResId(Fertility fertility) {
    switch (fertility) {
      case INFERTILE:
        return AppStrings.fertility_short_infertile;
      case PROBABLY_FERTILE:
        return AppStrings.fertility_short_probably_fertile;
      case FERTILE:
        return AppStrings.fertility_short_fertile;
      default:
        // The short label keeps this 0 fallback, so the picker's top row gets no resource for an
        // unlisted level.
        return 0;
    }
  }

  /**
   * The same label with hyphens where it may wrap, used when the short label takes two lines.
   */
  public static int getFertilityLabelResId(Fertility fertility) {
    switch (fertility) {
      case INFERTILE:
        return AppStrings.fertility_label_infertile;
      case PROBABLY_FERTILE:
        return AppStrings.fertility_label_probably_fertile;
      case FERTILE:
        return AppStrings.fertility_label_fertile;
      default:
        return 0;
    }
  }
}
