/*
 * Enumerates navigation targets and sorts them into private arrays that drive three lookups:
 * normalizeForDisplay collapses members of a subgroup onto that subgroup's entry item,
 * getParentTab and getTabIndex map an item to its top-level tab and its position, and
 * filterSupported keeps only items inside one of the five subgroups. Membership tests wrap the
 * arrays with Arrays.asList, which scans linearly without copying. Because some items appear in
 * more than one array, such as the notification items that also sit in settingsItems, the order of
 * the if branches decides the result.
 */
package app.cycle;

import java.util.Arrays;

public enum MenuItem2 {
    SETTINGS_TAB, ARTICLES_TAB, CYCLE_PERIOD_LENGTH, CYCLE_LENGTH, PERIOD_LENGTH, LUTEAL_PHASE, PERIOD_FORECAST, FERTILITY_FORECAST, CYCLE_DAY_NUMBERING, SET_PASSCODE, CALENDARS, SKINS, GOOGLE_FIT, SUGGESTED_ARTICLES_SETTINGS, SHOW_HIDE_SETTINGS, MEASURE_UNITS, WEEKS_STARTS_WITH, SELECT_LANGUAGE, MOON_PHASES, HELP_ABOUT_US, REMINDERS, MENSTRUATION_NOTIFICATION, PREGNACY_WEEK_NOTIFICATION, OVULATION_NOTIFICATION, WEIGHT_NOTIFICATION, BBT_NOTIFICATION, MULTIVITAMIN_PILL_NOTIFICATION, BREST_SELF_EXAM_NOTIFICATION, CONTRACEPTIVE_PILL_NOTIFICATION, NUVARING_NOTIFICATION, CONTRACEPTIVE_PATCH_NOTIFICATION, DEPO_PROVERA_INJECTION_NOTIFICATION, UID_NOTIFICATION, PREMIUM_ACCOUNT, APPLICATION_MODE, STANDARD_MODE, PREGNANCY_MODE, MENOPAUSE_MODE, CYLEVIA_ACCOUNT, CYLEVIA_ACCOUNT_SETTINGS, SUMMARY_TAB, WEIGHT_GRAPH, BBT_GRAPH, CYCLES_GRAPH, STATISTICS_FORM, PDF_FILE, HOME_TAB, SWITCH_CALENDARS, SHARE_CALENDAR, INBOX, INTELLIGENT_ASSISTANT, SUGGESTED_ARTICLES, CALENDAR_MONTHLY_TAB, CALENDAR_YEARLY_TAB, TODAY, SEARCH, INFO_LINE, CALENDAR_DAY, REMOVE_ALL_PARAMETERS, NOTE, START_PERIOD, END_PERIOD, BBT, SYMPTOMS, MEDICINES, WEIGHT, MOOD, SEX, NOTE_EVENT, CERVICAL_MUCUS, OVULATION_DATE, OVULATION_TEST, PREGNANCY_TEST, BLOOD_PRESSURE, PURCHASES;

    /**
     * Besides the settings tab itself, this holds every member of the cycle, mode, account and
     * notification subgroups, so getParentTab sends all of them to SETTINGS_TAB.
     */
    private static final MenuItem2[] settingsItems = new MenuItem2[]{SETTINGS_TAB, CYCLE_PERIOD_LENGTH, CYCLE_LENGTH, PERIOD_LENGTH, LUTEAL_PHASE, PERIOD_FORECAST, FERTILITY_FORECAST, CYCLE_DAY_NUMBERING, SET_PASSCODE, CALENDARS, SKINS, REMINDERS, GOOGLE_FIT, SUGGESTED_ARTICLES_SETTINGS, SHOW_HIDE_SETTINGS, MEASURE_UNITS, WEEKS_STARTS_WITH, SELECT_LANGUAGE, MOON_PHASES, HELP_ABOUT_US, PREMIUM_ACCOUNT, APPLICATION_MODE, STANDARD_MODE, PREGNANCY_MODE, MENOPAUSE_MODE, CYLEVIA_ACCOUNT, CYLEVIA_ACCOUNT_SETTINGS, MENSTRUATION_NOTIFICATION, PREGNACY_WEEK_NOTIFICATION, OVULATION_NOTIFICATION, WEIGHT_NOTIFICATION, BBT_NOTIFICATION, MULTIVITAMIN_PILL_NOTIFICATION, BREST_SELF_EXAM_NOTIFICATION, CONTRACEPTIVE_PILL_NOTIFICATION, NUVARING_NOTIFICATION, CONTRACEPTIVE_PATCH_NOTIFICATION, DEPO_PROVERA_INJECTION_NOTIFICATION, UID_NOTIFICATION};
    private static final MenuItem2[] cycleSettingItems = new MenuItem2[]{CYCLE_LENGTH, PERIOD_LENGTH, LUTEAL_PHASE, PERIOD_FORECAST, FERTILITY_FORECAST, CYCLE_DAY_NUMBERING};
    private static final MenuItem2[] modeItems = new MenuItem2[]{STANDARD_MODE, PREGNANCY_MODE, MENOPAUSE_MODE};
    private static final MenuItem2[] accountItems = new MenuItem2[]{CYLEVIA_ACCOUNT_SETTINGS};
    private static final MenuItem2[] summaryItems = new MenuItem2[]{SUMMARY_TAB, WEIGHT_GRAPH, BBT_GRAPH, CYCLES_GRAPH, STATISTICS_FORM, PDF_FILE};
    private static final MenuItem2[] notificationItems = new MenuItem2[]{MENSTRUATION_NOTIFICATION, PREGNACY_WEEK_NOTIFICATION, OVULATION_NOTIFICATION, WEIGHT_NOTIFICATION, BBT_NOTIFICATION, MULTIVITAMIN_PILL_NOTIFICATION, BREST_SELF_EXAM_NOTIFICATION, CONTRACEPTIVE_PILL_NOTIFICATION, NUVARING_NOTIFICATION, CONTRACEPTIVE_PATCH_NOTIFICATION, DEPO_PROVERA_INJECTION_NOTIFICATION, UID_NOTIFICATION};
    private static final MenuItem2[] homeItems = new MenuItem2[]{HOME_TAB, SWITCH_CALENDARS, SHARE_CALENDAR, INBOX, INTELLIGENT_ASSISTANT, SUGGESTED_ARTICLES};
    /**
     * The day event items are a subset of this array, so they share CALENDAR_MONTHLY_TAB as their
     * parent.
     */
    private static final MenuItem2[] calendarItems = new MenuItem2[]{CALENDAR_MONTHLY_TAB, CALENDAR_YEARLY_TAB, TODAY, SEARCH, INFO_LINE, CALENDAR_DAY, REMOVE_ALL_PARAMETERS, NOTE, START_PERIOD, END_PERIOD, BBT, SYMPTOMS, MEDICINES, WEIGHT, MOOD, SEX, NOTE_EVENT, CERVICAL_MUCUS, OVULATION_DATE, OVULATION_TEST, PREGNANCY_TEST, BLOOD_PRESSURE};
    private static final MenuItem2[] dayEventItems = new MenuItem2[]{REMOVE_ALL_PARAMETERS, NOTE, START_PERIOD, END_PERIOD, BBT, SYMPTOMS, MEDICINES, WEIGHT, MOOD, SEX, NOTE_EVENT, CERVICAL_MUCUS, OVULATION_DATE, OVULATION_TEST, PREGNANCY_TEST, BLOOD_PRESSURE};

    /**
     * Subgroup members and their entry item map to that entry item, checked in the order cycle,
     * mode, account, notifications, day events; for example OVULATION_NOTIFICATION and REMINDERS
     * both return REMINDERS, and NOTE returns CALENDAR_DAY. Because these checks run first,
     * CYCLE_LENGTH returns CYCLE_PERIOD_LENGTH even though it is also a settings item. Any other
     * item returns itself when it belongs to a tab array and is not the tab item; SETTINGS_TAB,
     * CALENDAR_MONTHLY_TAB, SUMMARY_TAB, HOME_TAB, INFO_LINE, ARTICLES_TAB and PURCHASES return
     * null.
     */
    public MenuItem2 normalizeForDisplay() {
        if (!Arrays.asList(cycleSettingItems).contains(this) && !equals(CYCLE_PERIOD_LENGTH)) {
            if (!Arrays.asList(modeItems).contains(this) && !equals(APPLICATION_MODE)) {
                if (!Arrays.asList(accountItems).contains(this) && !equals(CYLEVIA_ACCOUNT)) {
                    if (!Arrays.asList(notificationItems).contains(this) && !equals(REMINDERS)) {
                        if (!Arrays.asList(dayEventItems).contains(this) && !equals(CALENDAR_DAY)) {
                            if (Arrays.asList(settingsItems).contains(this) && !equals(SETTINGS_TAB)) {
                                return this;
                            } else if (Arrays.asList(calendarItems).contains(this) && !equals(CALENDAR_MONTHLY_TAB) && !equals(INFO_LINE)) {
                                return this;
                            } else if (Arrays.asList(summaryItems).contains(this) && !equals(SUMMARY_TAB)) {
                                return this;
                            } else if (Arrays.asList(homeItems).contains(this) && !equals(HOME_TAB)) {
                                return this;
                            } else {
                                return null;
                            }
                        } else {
                            return CALENDAR_DAY;
                        }
                    } else {
                        return REMINDERS;
                    }
                } else {
                    return CYLEVIA_ACCOUNT;
                }
            } else {
                return APPLICATION_MODE;
            }
        } else {
            return CYCLE_PERIOD_LENGTH;
        }
    }

    /**
     * Settings is tested first; ARTICLES_TAB is its own parent, and PURCHASES, which is in no
     * array, gets null.
     */
    public MenuItem2 getParentTab() {
        if (Arrays.asList(settingsItems).contains(this)) {
            return SETTINGS_TAB;
        } else if (equals(ARTICLES_TAB)) {
            return ARTICLES_TAB;
        } else if (Arrays.asList(summaryItems).contains(this)) {
            return SUMMARY_TAB;
        } else if (Arrays.asList(homeItems).contains(this)) {
            return HOME_TAB;
        } else {
            return Arrays.asList(calendarItems).contains(this) ? CALENDAR_MONTHLY_TAB : null;
        }
    }

    /**
     * Indexes run home 0, calendar 1, summary 2, articles 3, settings 4; an item with no parent
     * tab also gets 0, the same as home.
     */
    public int getTabIndex() {
        MenuItem2 parentTab = this.getParentTab();
        if (parentTab != null) {
            if (parentTab.equals(SETTINGS_TAB)) {
                return 4;
            }

            if (parentTab.equals(ARTICLES_TAB)) {
                return 3;
            }

            if (parentTab.equals(SUMMARY_TAB)) {
                return 2;
            }

            if (parentTab.equals(HOME_TAB)) {
                return 0;
            }

            if (parentTab.equals(CALENDAR_MONTHLY_TAB)) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Returns this only for members of the cycle, mode, account, notification and day event
     * arrays; the entry items themselves, such as CYCLE_PERIOD_LENGTH or REMINDERS, return null,
     * as does every item found only in a tab array.
     */
    public MenuItem2 filterSupported() {
        return !Arrays.asList(cycleSettingItems).contains(this) && !Arrays.asList(modeItems).contains(this) && !Arrays.asList(accountItems).contains(this) && !Arrays.asList(notificationItems).contains(this) && !Arrays.asList(dayEventItems).contains(this) ? null : this;
    }
}
