/*
 * Maps TestResult to resource IDs for a pregnancy test result. The two text lookups and
 * getIconResource return the same ResourceIds values, and getColorResId reads AppStrings.
 * Constants other than POSITIVE and NEGATIVE give 0.
 */
package app.resources;

import app.cycle.TestResult;

import com.dorsanex.AppStrings;
import com.dorsanex.ResourceIds;

/**
 * Presentation resource lookup for TestResult.
 */
public abstract class PregnancyTestResources {

  public static int getTextResId(TestResult testResult) {
    switch (testResult) {
      case POSITIVE:
        return ResourceIds.pregnancy_test_positive;
      case NEGATIVE:
        return ResourceIds.pregnancy_test_negative;
      default:
        return 0;
    }
  }

  public static int getShortTextResId(TestResult testResult) {
    switch (testResult) {
      case POSITIVE:
        return ResourceIds.pregnancy_test_positive;
      case NEGATIVE:
        return ResourceIds.pregnancy_test_negative;
      default:
        return 0;
    }
  }

  public static int getColorResId(TestResult testResult) {
    switch (testResult) {
      case POSITIVE:
        return AppStrings.positive;
      case NEGATIVE:
        return AppStrings.negative;
      default:
        return 0;
    }
  }

  /** The icon of a result (the drawables above). */
  public static int getIconResource(TestResult testResult) {
    // The icon is delegated to getTextResId, so any change to the text mapping also changes the
    // icon.
    return getTextResId(testResult);
  }
}
