/*
 * Turns MenuItem2 values into localized text and joins them into a path string. labelPath gathers
 * up to three MenuItem2 values from the given item (getParentTab, normalizeForDisplay,
 * filterSupported) and passes each to labelFor. labelFor maps the constant to a string resource
 * and resolves it through the supplied Context. Each level is looked up only after the one before
 * it came back non-null, and segments are joined with " -> ". The class keeps no state, and both
 * methods are static.
 */
package app.resources;

import app.cycle.MenuItem2;

import android.content.Context;

import com.dorsanex.AppStrings;

/**
 * Localized labels for menu items and their navigation paths.
 */
public abstract class LabelFormatter {
  /**
   * Throws NullPointerException when item is null, because a switch on an enum dereferences it.
   * Items without a case get "". Some items share one string, for example SETTINGS_TAB and
   * CYLEVIA_ACCOUNT_SETTINGS.
   */
  private static String labelFor(Context context, MenuItem2 item) {
    // Each case resolves a fresh string through context.getString, so the label follows the
    // Context's current locale and configuration. A MenuItem2 constant without a case here renders
    // as an empty segment.
    switch (item) {
      case SETTINGS_TAB:
        return context.getString(AppStrings.settings);
      case CYCLE_PERIOD_LENGTH:
        return context.getString(AppStrings.cycle_period_length);
      case CYCLE_LENGTH:
        return context.getString(AppStrings.cycle_length);
      case PERIOD_LENGTH:
        return context.getString(AppStrings.period_length);
      case LUTEAL_PHASE:
        return context.getString(AppStrings.luteal_phase);
      case PERIOD_FORECAST:
        return context.getString(AppStrings.period_forecast);
      case FERTILITY_FORECAST:
        return context.getString(AppStrings.fertility_forecast);
      case CYCLE_DAY_NUMBERING:
        return context.getString(AppStrings.cycle_day_numbering);
      case SET_PASSCODE:
        return context.getString(AppStrings.set_passcode);
      case CALENDARS:
        return context.getString(AppStrings.calendars);
      case SKINS:
        return context.getString(AppStrings.skins);
      case REMINDERS:
        return context.getString(AppStrings.reminders);
      case GOOGLE_FIT:
        return context.getString(AppStrings.google_fit);
      case SUGGESTED_ARTICLES_SETTINGS:
        return context.getString(AppStrings.suggested_articles);
      case SHOW_HIDE_SETTINGS:
        return context.getString(AppStrings.show_hide);
      case MEASURE_UNITS:
        return context.getString(AppStrings.measure_units);
      case WEEKS_STARTS_WITH:
        return context.getString(AppStrings.week_starts_with);
      case SELECT_LANGUAGE:
        return context.getString(AppStrings.select_language);
      case MOON_PHASES:
        return context.getString(AppStrings.moon_phases);
      case HELP_ABOUT_US:
        return context.getString(AppStrings.help_about_us);
      case PREMIUM_ACCOUNT:
        return context.getString(AppStrings.premium_account);
      case APPLICATION_MODE:
        return context.getString(AppStrings.application_mode);
      case STANDARD_MODE:
        return context.getString(AppStrings.standard_mode);
      case PREGNANCY_MODE:
        return context.getString(AppStrings.pregnancy_mode);
      case MENOPAUSE_MODE:
        return context.getString(AppStrings.menopause_mode);
      case CYLEVIA_ACCOUNT:
        return context.getString(AppStrings.account);
      case CYLEVIA_ACCOUNT_SETTINGS:
        return context.getString(AppStrings.settings);
      case MENSTRUATION_NOTIFICATION:
        return context.getString(AppStrings.menstruation_notification);
      case PREGNACY_WEEK_NOTIFICATION:
        return context.getString(AppStrings.pregnancy_week_notification);
      case OVULATION_NOTIFICATION:
        return context.getString(AppStrings.ovulation_notification);
      case WEIGHT_NOTIFICATION:
        // WEIGHT_NOTIFICATION, WEIGHT_GRAPH and WEIGHT all render with the same weight string, so
        // a path cannot tell them apart by text alone.
        return context.getString(AppStrings.weight);
      case BBT_NOTIFICATION:
        return context.getString(AppStrings.bbt);
      case MULTIVITAMIN_PILL_NOTIFICATION:
        return context.getString(AppStrings.multivitamin_pill);
      case BREST_SELF_EXAM_NOTIFICATION:
        return context.getString(AppStrings.breast_self_exam);
      case CONTRACEPTIVE_PILL_NOTIFICATION:
        return context.getString(AppStrings.contraceptive_pill);
      case NUVARING_NOTIFICATION:
        return context.getString(AppStrings.nuvaring);
      case CONTRACEPTIVE_PATCH_NOTIFICATION:
        return context.getString(AppStrings.contraceptive_patch);
      case DEPO_PROVERA_INJECTION_NOTIFICATION:
        return context.getString(AppStrings.depo_provera_injection);
      case UID_NOTIFICATION:
        return context.getString(AppStrings.uid_notification);
      case ARTICLES_TAB:
        return context.getString(AppStrings.articles);
      case SUMMARY_TAB:
        return context.getString(AppStrings.summary);
      case WEIGHT_GRAPH:
        return context.getString(AppStrings.weight);
      case BBT_GRAPH:
        return context.getString(AppStrings.bbt);
      case CYCLES_GRAPH:
        return context.getString(AppStrings.cycles);
      case STATISTICS_FORM:
        return context.getString(AppStrings.statistics);
      // PDF_FILE is the one case that returns a literal instead of a resource, so it reads the
      // same in every locale and does not use context.
      case PDF_FILE:
        return "PDF";
      case HOME_TAB:
        return context.getString(AppStrings.home);
      case SWITCH_CALENDARS:
        return context.getString(AppStrings.switch_calendars);
      case SHARE_CALENDAR:
        return context.getString(AppStrings.share_calendar);
      case INBOX:
        return context.getString(AppStrings.inbox);
      case INTELLIGENT_ASSISTANT:
        return context.getString(AppStrings.intelligent_assistant);
      case SUGGESTED_ARTICLES:
        return context.getString(AppStrings.suggested_articles);
      case CALENDAR_MONTHLY_TAB:
        return context.getString(AppStrings.month);
      case CALENDAR_YEARLY_TAB:
        return context.getString(AppStrings.year);
      case TODAY:
        return context.getString(AppStrings.today);
      case SEARCH:
        return context.getString(AppStrings.search);
      case INFO_LINE:
        // INFO_LINE renders with the month string, the same text as CALENDAR_MONTHLY_TAB.
        return context.getString(AppStrings.month);
      case CALENDAR_DAY:
        return context.getString(AppStrings.day);
      case REMOVE_ALL_PARAMETERS:
        // REMOVE_ALL_PARAMETERS renders with the day string, the same text as CALENDAR_DAY.
        return context.getString(AppStrings.day);
      case NOTE:
        return context.getString(AppStrings.note);
      case START_PERIOD:
        return context.getString(AppStrings.start_period);
      case END_PERIOD:
        return context.getString(AppStrings.end_period);
      case BBT:
        return context.getString(AppStrings.bbt);
      case SYMPTOMS:
        return context.getString(AppStrings.symptoms);
      case MEDICINES:
        return context.getString(AppStrings.medicines);
      case WEIGHT:
        return context.getString(AppStrings.weight);
      case MOOD:
        return context.getString(AppStrings.mood);
      case SEX:
        return context.getString(AppStrings.sex);
      case NOTE_EVENT:
        return context.getString(AppStrings.note);
      case CERVICAL_MUCUS:
        return context.getString(AppStrings.cervical_mucus);
      case OVULATION_DATE:
        return context.getString(AppStrings.ovulation_date);
      case OVULATION_TEST:
        return context.getString(AppStrings.ovulation_test);
      case PREGNANCY_TEST:
        return context.getString(AppStrings.pregnancy_test);
      case BLOOD_PRESSURE:
        return context.getString(AppStrings.blood_pressure);
      default:
        return "";
    }
  }

  /**
   * Builds the displayed path for item with at most three segments: the parent tab, then the
   * normalizeForDisplay result, then the filterSupported result.
   */
  public static String labelPath(Context context, MenuItem2 item) {
    // Starting from the empty string means a null item or a null parent tab yields "" rather than
    // null, so callers can show the result directly.
    String result = "";
    // This null check keeps labelFor from being reached with null, where its enum switch would
    // throw.
    if (item != null) {
      MenuItem2 tab = item.getParentTab();
      if (tab != null) {
        result += labelFor(context, tab);
        // The second and third levels are both asked of item itself, not of tab or submenu. The
        // earlier levels only decide whether they are asked at all.
        MenuItem2 submenu = item.normalizeForDisplay();
        if (submenu != null) {
          // If a level's constant has no case in labelFor, its segment is empty; for example, a
          // tab labelled "Settings" then gives "Settings -> " with a trailing arrow.
          result += " -> " + labelFor(context, submenu);
          MenuItem2 subsubmenu = item.filterSupported();
          if (subsubmenu != null) {
            // With labels "Settings", "Reminders" and "Weight" for the three levels, the result is
            // "Settings -> Reminders -> Weight". If filterSupported returns null, it stops at
            // "Settings -> Reminders".
            result += " -> " + labelFor(context, subsubmenu);
          }
        }
      }
    }
    return result;
  }
}
