/*
 * Maps a pregnancy week number to a text resource id and a picture resource id by indexing two
 * parallel 42-entry tables. Every public lookup goes through index, so out-of-range weeks are
 * clamped to the first or last week rather than throwing. The remaining public methods are
 * alternate names that return the same ids as the two basic lookups.
 */
package app.resources;

import com.dorsanex.AppStrings;
import com.dorsanex.ResourceIds;

/**
 * Text and picture of each week of pregnancy (1 to 42).
 */
public abstract class PregnancyLabels {

  /**
   * Entry i holds the text for week i + 1, so the table must keep exactly 42 entries in week
   * order; index relies on that length.
   */
  private static final int[] DESCRIPTIONS = {
    AppStrings.pregnancy_week_1,
    AppStrings.pregnancy_week_2,
    AppStrings.pregnancy_week_3,
    AppStrings.pregnancy_week_4,
    AppStrings.pregnancy_week_5,
    AppStrings.pregnancy_week_6,
    AppStrings.pregnancy_week_7,
    AppStrings.pregnancy_week_8,
    AppStrings.pregnancy_week_9,
    AppStrings.pregnancy_week_10,
    AppStrings.pregnancy_week_11,
    AppStrings.pregnancy_week_12,
    AppStrings.pregnancy_week_13,
    AppStrings.pregnancy_week_14,
    AppStrings.pregnancy_week_15,
    AppStrings.pregnancy_week_16,
    AppStrings.pregnancy_week_17,
    AppStrings.pregnancy_week_18,
    AppStrings.pregnancy_week_19,
    AppStrings.pregnancy_week_20,
    AppStrings.pregnancy_week_21,
    AppStrings.pregnancy_week_22,
    AppStrings.pregnancy_week_23,
    AppStrings.pregnancy_week_24,
    AppStrings.pregnancy_week_25,
    AppStrings.pregnancy_week_26,
    AppStrings.pregnancy_week_27,
    AppStrings.pregnancy_week_28,
    AppStrings.pregnancy_week_29,
    AppStrings.pregnancy_week_30,
    AppStrings.pregnancy_week_31,
    AppStrings.pregnancy_week_32,
    AppStrings.pregnancy_week_33,
    AppStrings.pregnancy_week_34,
    AppStrings.pregnancy_week_35,
    AppStrings.pregnancy_week_36,
    AppStrings.pregnancy_week_37,
    AppStrings.pregnancy_week_38,
    AppStrings.pregnancy_week_39,
    AppStrings.pregnancy_week_40,
    AppStrings.pregnancy_week_41,
    AppStrings.pregnancy_week_42
  };

  /**
   * Parallel to DESCRIPTIONS: the same position must hold the picture of the same week.
   */
  private static final int[] IMAGES = {
    ResourceIds.pregnancy_week_image_1,
    ResourceIds.pregnancy_week_image_2,
    ResourceIds.pregnancy_week_image_3,
    ResourceIds.pregnancy_week_image_4,
    ResourceIds.pregnancy_week_image_5,
    ResourceIds.pregnancy_week_image_6,
    ResourceIds.pregnancy_week_image_7,
    ResourceIds.pregnancy_week_image_8,
    ResourceIds.pregnancy_week_image_9,
    ResourceIds.pregnancy_week_image_10,
    ResourceIds.pregnancy_week_image_11,
    ResourceIds.pregnancy_week_image_12,
    ResourceIds.pregnancy_week_image_13,
    ResourceIds.pregnancy_week_image_14,
    ResourceIds.pregnancy_week_image_15,
    ResourceIds.pregnancy_week_image_16,
    ResourceIds.pregnancy_week_image_17,
    ResourceIds.pregnancy_week_image_18,
    ResourceIds.pregnancy_week_image_19,
    ResourceIds.pregnancy_week_image_20,
    ResourceIds.pregnancy_week_image_21,
    ResourceIds.pregnancy_week_image_22,
    ResourceIds.pregnancy_week_image_23,
    ResourceIds.pregnancy_week_image_24,
    ResourceIds.pregnancy_week_image_25,
    ResourceIds.pregnancy_week_image_26,
    ResourceIds.pregnancy_week_image_27,
    ResourceIds.pregnancy_week_image_28,
    ResourceIds.pregnancy_week_image_29,
    ResourceIds.pregnancy_week_image_30,
    ResourceIds.pregnancy_week_image_31,
    ResourceIds.pregnancy_week_image_32,
    ResourceIds.pregnancy_week_image_33,
    ResourceIds.pregnancy_week_image_34,
    ResourceIds.pregnancy_week_image_35,
    ResourceIds.pregnancy_week_image_36,
    ResourceIds.pregnancy_week_image_37,
    ResourceIds.pregnancy_week_image_38,
    ResourceIds.pregnancy_week_image_39,
    ResourceIds.pregnancy_week_image_40,
    ResourceIds.pregnancy_week_image_41,
    ResourceIds.pregnancy_week_image_42
  };

  /**
   * Clamps the week to 1..42 and shifts it to a zero-based position, so any int is accepted.
   * Examples: week 10 gives 9, week 0 or any negative week gives 0, and week 50 gives 41.
   */
  private static int index(int week) {
    return Math.max(1, Math.min(42, week)) - 1;
  }

  /** The description of the week. */
  public static int getDescriptionResId(int week) {
    // Always a valid array position, because index clamps before the lookup.
    return DESCRIPTIONS[index(week)];
  }

  /**
   * Alternate name; it returns exactly what getDescriptionResId returns.
   */
  public static int getWeekDescription(int week) {
    return getDescriptionResId(week);
  }

  /** The picture of the week. */
  public static int getImageResId(int week) {
    // Uses the same clamping as the text lookup, so text and picture always come from the same
    // week.
    return IMAGES[index(week)];
  }

  /**
   * Alternate name for getImageResId.
   */
  public static int getImageRes(int week) {
    return getImageResId(week);
  }

  /** The text of the pregnancy week that CalendarModel.getPregnancyDayNumber gives. */
  public static int getLabelResId(int week) {
    // Returns the same id as getDescriptionResId; no separate label table exists.
    return getDescriptionResId(week);
  }
}
