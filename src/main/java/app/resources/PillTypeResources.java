/*
 * Maps pill-like TrackingItem constants to Android resource IDs for display: an icon, a localized
 * name and a larger image. The three lookups are independent static switches over the same set of
 * constants in the same order. A constant added to one switch and not the others therefore yields
 * 0 from those others. Any other TrackingItem gets 0, and a null item throws NullPointerException
 * because switching on an enum dereferences it.
 */
package app.resources;

import app.cycle.TrackingItem;

import com.dorsanex.AppStrings;
import com.dorsanex.ResourceIds;

/**
 * Presentation resource lookup for pill-like tracked items.
 */
public abstract class PillTypeResources {

  /**
   * Returns the small icon drawable for item. Icon and image IDs coincide for every constant
   * except PILL, which has separate pill_icon and pill_image resources, so merging the two methods
   * would change PILL's output.
   */
  public static int getIconResId(TrackingItem item) {
    // Lookup is by enum constant only. The resource field names do not always match the constant
    // spelling; for example, PROGESTRONE_PILL maps to progesterone_pill and VITAMINS_B12_PILL to
    // vitamin_b12_pill, so search by constant when editing.
    switch (item) {
      // PILL is the generic entry and the only one whose resource name has an _icon suffix.
      case PILL:
        return ResourceIds.pill_icon;
      // Several icon IDs share a name with fields in AppStrings, such as
      // hormonal_contraceptive_pill. They are different fields in different classes, so the class
      // named in the return decides which resource comes back.
      case HORMONAL_CONTRACEPTIVE_PILL:
        return ResourceIds.hormonal_contraceptive_pill;
      case EMERGENCY_CONTRACEPTIVE_PILL:
        return ResourceIds.emergency_contraceptive_pill;
      case MULTIVITAMIN_PILL:
        return ResourceIds.multivitamin_pill;
      case ANTI_DEPRESSANT_PILL:
        return ResourceIds.anti_depressant_pill;
      case ANTI_INFLAMMATORY_PILL:
        return ResourceIds.anti_inflammatory_pill;
      case ANTIBIOTICS_PILL:
        return ResourceIds.antibiotics_pill;
      case SLEEPING_PILL:
        return ResourceIds.sleeping_pill;
      case HEADACHE_PILL:
        return ResourceIds.headache_pill;
      case MIGRAINE_PILL:
        return ResourceIds.migraine_pill;
      case PAIN_RELIEF_PILL:
        return ResourceIds.pain_relief_pill;
      case ESTROGEN_PILL:
        return ResourceIds.estrogen_pill;
      case PROGESTRONE_PILL:
        return ResourceIds.progesterone_pill;
      case VITAMIN_D_PILL:
        return ResourceIds.vitamin_d_pill;
      case PRENATAL_VITAMIN_PILL:
        return ResourceIds.prenatal_vitamin_pill;
      case HRT_PILL:
        return ResourceIds.hrt_pill;
      case ALLERGY_PILL:
        return ResourceIds.allergy_pill;
      case ANTI_ANXIETY_PILL:
        return ResourceIds.anti_anxiety_pill;
      case ANTIVIRALS_PILL:
        return ResourceIds.antivirals_pill;
      case BIOTIN_PILL:
        return ResourceIds.biotin_pill;
      case BLOOD_PRESSURE_PILL:
        return ResourceIds.blood_pressure_pill;
      case ESMYA_PILL:
        return ResourceIds.esmya_pill;
      case HEARTBURN_ACID_PILL:
        return ResourceIds.heartburn_acid_pill;
      case LAXATIVES_PILL:
        return ResourceIds.laxatives_pill;
      case PRIMOLUT_NOR_PILL:
        return ResourceIds.primolut_nor_pill;
      case PROBIOTICS_PILL:
        return ResourceIds.probiotics_pill;
      case SILICA_PILL:
        return ResourceIds.silica_pill;
      case SLIMMING_PILL:
        return ResourceIds.slimming_pill;
      case THYROID_PILL:
        return ResourceIds.thyroid_pill;
      case VITAMINS_B12_PILL:
        return ResourceIds.vitamin_b12_pill;
      // The remaining entries are implants, patches, gels and VAGINAL_OESTROGEN, handled by the
      // same lookup as the pills.
      case HRT_IMPLANT:
        return ResourceIds.hrt_implant;
      case OESTROGEN_PATCH:
        return ResourceIds.oestrogen_patch;
      case TESTOSTERONE_GEL:
        return ResourceIds.testosterone_gel;
      case OESTROGEN_GEL:
        return ResourceIds.oestrogen_gel;
      case PROGESTERONE_PATCH:
        return ResourceIds.progesterone_patch;
      case VAGINAL_OESTROGEN:
        return ResourceIds.vaginal_oestrogen;
      // 0 is never a valid Android resource ID, so callers must treat it as "no icon" before
      // loading anything. Passing it to a resource lookup throws Resources.NotFoundException.
      default:
        return 0;
    }
  }

  /**
   * Returns the string resource for the item's localized name. The IDs come from AppStrings,
   * unlike the icon and image lookups, which use ResourceIds.
   */
  public static int getNameResId(TrackingItem item) {
    // Constants pair with AppStrings fields named like their ResourceIds counterparts, for example
    // MULTIVITAMIN_PILL with multivitamin_pill in both classes. PILL is the exception, using pill
    // here against pill_icon and pill_image.
    switch (item) {
      case PILL:
        return AppStrings.pill;
      case HORMONAL_CONTRACEPTIVE_PILL:
        return AppStrings.hormonal_contraceptive_pill;
      case EMERGENCY_CONTRACEPTIVE_PILL:
        return AppStrings.emergency_contraceptive_pill;
      case MULTIVITAMIN_PILL:
        return AppStrings.multivitamin_pill;
      case ANTI_DEPRESSANT_PILL:
        return AppStrings.anti_depressant_pill;
      case ANTI_INFLAMMATORY_PILL:
        return AppStrings.anti_inflammatory_pill;
      case ANTIBIOTICS_PILL:
        return AppStrings.antibiotics_pill;
      case SLEEPING_PILL:
        return AppStrings.sleeping_pill;
      case HEADACHE_PILL:
        return AppStrings.headache_pill;
      case MIGRAINE_PILL:
        return AppStrings.migraine_pill;
      case PAIN_RELIEF_PILL:
        return AppStrings.pain_relief_pill;
      case ESTROGEN_PILL:
        return AppStrings.estrogen_pill;
      case PROGESTRONE_PILL:
        return AppStrings.progesterone_pill;
      case VITAMIN_D_PILL:
        return AppStrings.vitamin_d_pill;
      case PRENATAL_VITAMIN_PILL:
        return AppStrings.prenatal_vitamin_pill;
      case HRT_PILL:
        return AppStrings.hrt_pill;
      case ALLERGY_PILL:
        return AppStrings.allergy_pill;
      case ANTI_ANXIETY_PILL:
        return AppStrings.anti_anxiety_pill;
      case ANTIVIRALS_PILL:
        return AppStrings.antivirals_pill;
      case BIOTIN_PILL:
        return AppStrings.biotin_pill;
      case BLOOD_PRESSURE_PILL:
        return AppStrings.blood_pressure_pill;
      case ESMYA_PILL:
        return AppStrings.esmya_pill;
      case HEARTBURN_ACID_PILL:
        return AppStrings.heartburn_acid_pill;
      case LAXATIVES_PILL:
        return AppStrings.laxatives_pill;
      case PRIMOLUT_NOR_PILL:
        return AppStrings.primolut_nor_pill;
      case PROBIOTICS_PILL:
        return AppStrings.probiotics_pill;
      case SILICA_PILL:
        return AppStrings.silica_pill;
      case SLIMMING_PILL:
        return AppStrings.slimming_pill;
      case THYROID_PILL:
        return AppStrings.thyroid_pill;
      case VITAMINS_B12_PILL:
        return AppStrings.vitamin_b12_pill;
      case HRT_IMPLANT:
        return AppStrings.hrt_implant;
      case OESTROGEN_PATCH:
        return AppStrings.oestrogen_patch;
      case TESTOSTERONE_GEL:
        return AppStrings.testosterone_gel;
      case OESTROGEN_GEL:
        return AppStrings.oestrogen_gel;
      case PROGESTERONE_PATCH:
        return AppStrings.progesterone_patch;
      case VAGINAL_OESTROGEN:
        return AppStrings.vaginal_oestrogen;
      // Returning 0 for an unlisted item leaves the caller without a name, and
      // Context.getString(0) would throw, so the value needs a check first.
      default:
        return 0;
    }
  }

  /**
   * Returns the larger image drawable. For all entries except PILL, it is the same ResourceIds
   * field that getIconResId returns.
   */
  public static int getImageResId(TrackingItem item) {
    switch (item) {
      // PILL alone gets pill_image here instead of the pill_icon used by getIconResId.
      case PILL:
        return ResourceIds.pill_image;
      case HORMONAL_CONTRACEPTIVE_PILL:
        return ResourceIds.hormonal_contraceptive_pill;
      case EMERGENCY_CONTRACEPTIVE_PILL:
        return ResourceIds.emergency_contraceptive_pill;
      case MULTIVITAMIN_PILL:
        return ResourceIds.multivitamin_pill;
      case ANTI_DEPRESSANT_PILL:
        return ResourceIds.anti_depressant_pill;
      case ANTI_INFLAMMATORY_PILL:
        return ResourceIds.anti_inflammatory_pill;
      case ANTIBIOTICS_PILL:
        return ResourceIds.antibiotics_pill;
      case SLEEPING_PILL:
        return ResourceIds.sleeping_pill;
      case HEADACHE_PILL:
        return ResourceIds.headache_pill;
      case MIGRAINE_PILL:
        return ResourceIds.migraine_pill;
      case PAIN_RELIEF_PILL:
        return ResourceIds.pain_relief_pill;
      case ESTROGEN_PILL:
        return ResourceIds.estrogen_pill;
      case PROGESTRONE_PILL:
        return ResourceIds.progesterone_pill;
      case VITAMIN_D_PILL:
        return ResourceIds.vitamin_d_pill;
      case PRENATAL_VITAMIN_PILL:
        return ResourceIds.prenatal_vitamin_pill;
      case HRT_PILL:
        return ResourceIds.hrt_pill;
      case ALLERGY_PILL:
        return ResourceIds.allergy_pill;
      case ANTI_ANXIETY_PILL:
        return ResourceIds.anti_anxiety_pill;
      case ANTIVIRALS_PILL:
        return ResourceIds.antivirals_pill;
      case BIOTIN_PILL:
        return ResourceIds.biotin_pill;
      case BLOOD_PRESSURE_PILL:
        return ResourceIds.blood_pressure_pill;
      case ESMYA_PILL:
        return ResourceIds.esmya_pill;
      case HEARTBURN_ACID_PILL:
        return ResourceIds.heartburn_acid_pill;
      case LAXATIVES_PILL:
        return ResourceIds.laxatives_pill;
      case PRIMOLUT_NOR_PILL:
        return ResourceIds.primolut_nor_pill;
      case PROBIOTICS_PILL:
        return ResourceIds.probiotics_pill;
      case SILICA_PILL:
        return ResourceIds.silica_pill;
      case SLIMMING_PILL:
        return ResourceIds.slimming_pill;
      case THYROID_PILL:
        return ResourceIds.thyroid_pill;
      case VITAMINS_B12_PILL:
        return ResourceIds.vitamin_b12_pill;
      case HRT_IMPLANT:
        return ResourceIds.hrt_implant;
      case OESTROGEN_PATCH:
        return ResourceIds.oestrogen_patch;
      case TESTOSTERONE_GEL:
        return ResourceIds.testosterone_gel;
      case OESTROGEN_GEL:
        return ResourceIds.oestrogen_gel;
      case PROGESTERONE_PATCH:
        return ResourceIds.progesterone_patch;
      case VAGINAL_OESTROGEN:
        return ResourceIds.vaginal_oestrogen;
      // Same 0 sentinel as the other two lookups, so callers can use one test for a missing entry
      // across all three methods.
      default:
        return 0;
    }
  }
}
