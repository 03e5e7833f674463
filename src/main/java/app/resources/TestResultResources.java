/*
 * Maps the POSITIVE, NEGATIVE and UNCERTAIN constants of TestResult2 to resource IDs. getTextResId
 * and getLabelResId return identical ResourceIds values, getIconResId reads AppStrings, and
 * unlisted constants give 0.
 */
package app.resources;

import app.cycle.TestResult2;

import com.dorsanex.AppStrings;
import com.dorsanex.ResourceIds;

/**
 * Presentation resource lookup for TestResult2.
 */
public abstract class TestResultResources {

  public static int getTextResId(TestResult2 testResult) {
    switch (testResult) {
      case POSITIVE:
        return ResourceIds.test_positive;
      case NEGATIVE:
        return ResourceIds.test_negative;
      case UNCERTAIN:
        return ResourceIds.test_uncertain;
      default:
        return 0;
    }
  }

  /**
   * Matches getTextResId case by case. A null testResult throws NullPointerException from the enum
   * switch, as in the other lookups.
   */
  public static int getLabelResId(TestResult2 testResult) {
    switch (testResult) {
      case POSITIVE:
        return ResourceIds.test_positive;
      case NEGATIVE:
        return ResourceIds.test_negative;
      case UNCERTAIN:
        return ResourceIds.test_uncertain;
      default:
        return 0;
    }
  }

  public static int getIconResId(TestResult2 testResult) {
    switch (testResult) {
      case POSITIVE:
        return AppStrings.positive;
      case NEGATIVE:
        return AppStrings.negative;
      case UNCERTAIN:
        return AppStrings.uncertain;
      default:
        return 0;
    }
  }
}
