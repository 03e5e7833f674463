/*
 * Pairs each appointment category with a string and an icon resource. Null and unlisted categories
 * get the "oth" pair.
 */
package app.resources;

import app.cycle.EntryRecord;

import com.dorsanex.AppStrings;
import com.dorsanex.ResourceIds;

/**
 * Label and icon of each kind of doctor's appointment.
 */
public abstract class DocTypeLabels {

  public static int getLabelResId(EntryRecord.Category type) {
    if (type == null) {
      return AppStrings.doc_type_oth;
    }
    // Both switches list the same seven categories. A new category has to be added to each, or its
    // label and icon fall back to "oth" separately.
    switch (type) {
      case GC: return AppStrings.doc_type_gc;
      case SG: return AppStrings.doc_type_sg;
      case BT: return AppStrings.doc_type_bt;
      case BHB: return AppStrings.doc_type_bhb;
      case GP: return AppStrings.doc_type_gp;
      case OBS: return AppStrings.doc_type_obs;
      case MW: return AppStrings.doc_type_mw;
      default: return AppStrings.doc_type_oth;
    }
  }

  public static int getIconResId(EntryRecord.Category type) {
    if (type == null) {
      return ResourceIds.doc_type_oth_icon;
    }
    switch (type) {
      case GC: return ResourceIds.doc_type_gc_icon;
      case SG: return ResourceIds.doc_type_sg_icon;
      case BT: return ResourceIds.doc_type_bt_icon;
      case BHB: return ResourceIds.doc_type_bhb_icon;
      case GP: return ResourceIds.doc_type_gp_icon;
      case OBS: return ResourceIds.doc_type_obs_icon;
      case MW: return ResourceIds.doc_type_mw_icon;
      default: return ResourceIds.doc_type_oth_icon;
    }
  }
}
