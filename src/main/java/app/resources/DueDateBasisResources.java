/*
 * Maps each PregnancyDateType constant to the string resource that labels it.
 */
package app.resources;

import app.cycle.PregnancyDateType;

import com.dorsanex.AppStrings;

/**
 * Presentation label lookup for pregnancy due-date basis modes.
 */
public abstract class DueDateBasisResources {

  public static int getLabelResId(PregnancyDateType dt) {
    switch (dt) {
      case NONE: return AppStrings.due_date_basis_none;
      case LMP: return AppStrings.due_date_basis_lmp;
      case DUE_DATE: return AppStrings.due_date_basis_due_date;
      case CONCEPTION: return AppStrings.due_date_basis_conception;
      // Any constant without a case yields 0, and a null dt throws NullPointerException from the
      // enum switch.
      default: return 0;
    }
  }
}
