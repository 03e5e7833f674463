/*
 * Defines the rows of a settings screen and how each row is shown. buildList picks which rows
 * appear, and in what order, from the edition, the device type, a pro flag and a static preference
 * flag. getTitle, getSubtitle and getIconRes then turn each row into text and an icon from the
 * current Skin. HEADER_EMPTY works as a section separator and appears several times in one list,
 * so the list holds duplicates and indexOf finds only the first of them.
 */
package app.cycle;

import android.content.Context;

import app.market.DeviceType;
import app.market.Edition;
import app.data.PreferenceStorage;
import app.format.StatusResolver;
import com.dorsanex.AppStrings;

import java.util.ArrayList;
import java.util.List;

public enum SettingsItem2 {
    ABOUT_US,
    BACKUP,
    CYCLE_PERIOD,
    FACEBOOK,
    INSTAGRAM,
    LANGUAGE,
    LUTEAL_PHASE,
    MEASURE_UNITS,
    NOTIFICATION,
    PASSWORD,
    PREGNANCY,
    PREGNANCY_LIST,
    RESTORE,
    REVIEW,
    SKINS,
    NEW_SKINS,
    WEEK_STARTS_WITH,
    OTHER_CALENDARS,
    MORE_APPS,
    MOON_PHASE,
    SHOW_HIDE,
    LANDSCAPE_MODE,
    ACCOUNT,
    PRO,
    GOOGLE_FIT,
    PRIVACY_POLICY,
    HEADER_EMPTY,
    HEADER_MODE,
    STANDARD_MODE,
    MENOPAUSE_MODE,
    SUGGESTED_ARTICLES,
    PREMIUM_ACCOUNT,
    ASK_IA,
    PRIVACY_SETTING;

    /**
     * Maps a row to its AppStrings id. PREGNANCY_LIST shares the pregnancy title and NEW_SKINS
     * shares the skins title. SHOW_HIDE, HEADER_EMPTY and ASK_IA fall to the default 0; getTitle
     * handles SHOW_HIDE and ASK_IA before it would call this.
     */
    private int getTitleResId() {
        switch (this) {
            case ABOUT_US:
                return AppStrings.about_us;
            case BACKUP:
                return AppStrings.backup;
            case CYCLE_PERIOD:
                return AppStrings.cycle_period;
            case FACEBOOK:
                return AppStrings.facebook;
            case INSTAGRAM:
                return AppStrings.instagram;
            case LANGUAGE:
                return AppStrings.language;
            case LUTEAL_PHASE:
                return AppStrings.luteal_phase;
            case MEASURE_UNITS:
                return AppStrings.measure_units;
            case NOTIFICATION:
                return AppStrings.notification;
            case PASSWORD:
                return AppStrings.password;
            case PREGNANCY:
                return AppStrings.pregnancy;
            case PREGNANCY_LIST:
                return AppStrings.pregnancy;
            case RESTORE:
                return AppStrings.restore;
            case REVIEW:
                return AppStrings.review;
            case SKINS:
                return AppStrings.skins;
            case NEW_SKINS:
                return AppStrings.skins;
            case WEEK_STARTS_WITH:
                return AppStrings.week_starts_with;
            case OTHER_CALENDARS:
                return AppStrings.other_calendars;
            case MORE_APPS:
                return AppStrings.more_apps;
            case LANDSCAPE_MODE:
                return AppStrings.landscape_mode;
            case MOON_PHASE:
                return AppStrings.moon_phase;
            case ACCOUNT:
                return AppStrings.account;
            case PRO:
                return AppStrings.pro;
            case GOOGLE_FIT:
                return AppStrings.google_fit;
            case PRIVACY_POLICY:
                return AppStrings.privacy_policy;
            case STANDARD_MODE:
                return AppStrings.standard_mode;
            case MENOPAUSE_MODE:
                return AppStrings.menopause_mode;
            case SUGGESTED_ARTICLES:
                return AppStrings.suggested_articles;
            case PREMIUM_ACCOUNT:
                return AppStrings.premium_account;
            case PRIVACY_SETTING:
                return AppStrings.privacy_setting;
            case HEADER_MODE:
                return AppStrings.header_mode;
            default:
                return 0;
        }
    }

    /**
     * Builds the visible rows from top to bottom, with each section after the first opened by
     * HEADER_EMPTY. The result depends on edition, deviceType and isPro, plus
     * PreferenceStorage.suggestionsDisabled as it stands at call time.
     */
    public static List buildList(Edition edition, DeviceType deviceType, String str, boolean isPro, boolean hasMoonPhase) {
        List list = new ArrayList();
        list.add(ACCOUNT);
        list.add(HEADER_EMPTY);
        list.add(PREMIUM_ACCOUNT);
        list.add(HEADER_MODE);
        list.add(STANDARD_MODE);
        list.add(PREGNANCY_LIST);
        list.add(MENOPAUSE_MODE);
        // The upsell row and its own separator appear only for the FREE edition on a device that
        // is not RESTRICTED and without pro; for example, FREE with STANDARD and isPro false adds
        // both.
        if (edition == Edition.FREE && deviceType != DeviceType.RESTRICTED && !isPro) {
            list.add(HEADER_EMPTY);
            list.add(PRO);
        }
        list.add(HEADER_EMPTY);
        list.add(NEW_SKINS);
        list.add(NOTIFICATION);
        list.add(CYCLE_PERIOD);
        list.add(PASSWORD);
        list.add(OTHER_CALENDARS);
        // Google Fit is left out only for the FREE edition on a LIMITED or RESTRICTED device: FREE
        // with LIMITED hides it, while FULL with LIMITED shows it.
        if (edition != Edition.FREE || !(deviceType == DeviceType.LIMITED || deviceType == DeviceType.RESTRICTED)) {
            list.add(GOOGLE_FIT);
        }
        // This static flag is read each time the list is built, so rebuilding the list picks up
        // any change to it.
        if (!PreferenceStorage.suggestionsDisabled) {
            list.add(SUGGESTED_ARTICLES);
        }
        list.add(HEADER_EMPTY);
        list.add(SHOW_HIDE);
        list.add(MEASURE_UNITS);
        list.add(WEEK_STARTS_WITH);
        list.add(LANGUAGE);
        // The moon phase row needs the FULL edition or pro; FREE without pro does not get it.
        if (edition == Edition.FULL || isPro) {
            list.add(MOON_PHASE);
        }
        list.add(HEADER_EMPTY);
        // RESTRICTED devices get no store review row, and MORE_APPS below appears only on STANDARD
        // devices.
        if (deviceType != DeviceType.RESTRICTED) {
            list.add(REVIEW);
        }
        list.add(FACEBOOK);
        list.add(INSTAGRAM);
        if (deviceType == DeviceType.STANDARD) {
            list.add(MORE_APPS);
        }
        list.add(HEADER_EMPTY);
        list.add(ABOUT_US);
        list.add(PRIVACY_POLICY);
        // The privacy setting row is shown only in the FREE edition.
        if (edition == Edition.FREE) {
            list.add(PRIVACY_SETTING);
        }
        return list;
    }

    /**
     * Returns the skin's icon resource for the row. PRO reuses the
     * more-apps icon, and PREGNANCY_LIST and NEW_SKINS share their siblings' icons. Unlisted rows
     * get 0.
     */
    public int getIconRes(Skin theme) {
        switch (this) {
            case ABOUT_US:
                return theme.getResourceA();
            case BACKUP:
                return theme.getResourceB();
            case CYCLE_PERIOD:
                return theme.getResourceC();
            case FACEBOOK:
                return theme.getResourceD();
            case INSTAGRAM:
                return theme.getResourceE();
            case LANGUAGE:
                return theme.getResourceF();
            case LUTEAL_PHASE:
                return theme.getResourceG();
            case MEASURE_UNITS:
                return theme.getResourceH();
            case NOTIFICATION:
                return theme.getResourceI();
            case PASSWORD:
                return theme.getResourceJ();
            case PREGNANCY:
                return theme.getResourceK();
            case PREGNANCY_LIST:
                return theme.getResourceK();
            case RESTORE:
                return theme.getResourceL();
            case REVIEW:
                return theme.getResourceM();
            case SKINS:
                return theme.getResourceN();
            case NEW_SKINS:
                return theme.getResourceN();
            case WEEK_STARTS_WITH:
                return theme.getResourceO();
            case OTHER_CALENDARS:
                return theme.getResourceP();
            case MORE_APPS:
                return theme.getResourceQ();
            case SHOW_HIDE:
                return theme.getResourceR();
            case LANDSCAPE_MODE:
                return theme.getResourceS();
            case MOON_PHASE:
                return theme.getResourceT();
            case ACCOUNT:
                return theme.getResourceU();
            case PRO:
                return theme.getResourceQ();
            case GOOGLE_FIT:
                return theme.getResourceR2();
            case PRIVACY_POLICY:
                return theme.getResourceV();
            case STANDARD_MODE:
                return theme.getResourceW();
            case MENOPAUSE_MODE:
                return theme.getResourceX();
            case SUGGESTED_ARTICLES:
                return theme.getResourceY();
            case PREMIUM_ACCOUNT:
                return theme.getResourceZ();
            case PRIVACY_SETTING:
                return theme.getResourceZ2();
            // HEADER_EMPTY, HEADER_MODE and ASK_IA land here.
            default:
                return 0;
        }
    }

    public String getTitle(Context context) {
        // SHOW_HIDE has no single string id, so its title joins two localized words with a slash.
        if (this == SHOW_HIDE) {
            return context.getString(AppStrings.show) + "/" + context.getString(AppStrings.hide);
        }
        if (this == REVIEW) {
            // When StatusResolver returns a status, its name is appended in parentheses after the
            // review text; a null status leaves the plain review text.
            DeviceType status = StatusResolver.getStatusFromResource(context);
            if (status != null) {
                return context.getString(AppStrings.review_in_store) + " (" + status.getName() + ")";
            }
            return context.getString(AppStrings.review_in_store);
        } else if (this == ASK_IA) {
            return "ASK_IA (temp name)";
        } else {
            return context.getString(getTitleResId());
        }
    }

    /**
     * Only ACCOUNT, STANDARD_MODE, PREGNANCY_LIST and MENOPAUSE_MODE have a subtitle, and every
     * other row returns null, so callers must check for it. ACCOUNT joins two strings with ". "
     * between them.
     */
    public String getSubtitle(Context context) {
        if (this == ACCOUNT) {
            return context.getString(AppStrings.account_subtitle).concat(". ").concat(context.getString(AppStrings.account_subtitle_extra));
        } else if (this == STANDARD_MODE) {
            return context.getString(AppStrings.standard_mode_subtitle);
        } else {
            if (this == PREGNANCY_LIST) {
                return context.getString(AppStrings.pregnancy_list_subtitle);
            }
            if (this == MENOPAUSE_MODE) {
                return context.getString(AppStrings.menopause_mode_subtitle);
            }
            return null;
        }
    }
}
