/*
 * Turns reminder intents into status-bar notifications for a cycle-tracking calendar, handling one
 * intent at a time on the IntentService worker thread. onHandleIntent compares the intent's action
 * with NotificationAction values and calls one handler, or three in order for the contraceptive
 * pill action. Most handlers read a profile id from the intent's data URI, load a fresh
 * CalendarModel for it with loadProfile, and check whether today qualifies. If it does, they post
 * a message and ask the application's shared model, from getDataManager, to schedule the next
 * reminder of that kind. Every post goes through postNotification, keyed by notificationId, so a
 * newer message for the same event and id replaces the older one.
 */
package com.dorsanex.notification;

import app.cycle.CalendarDate;
import app.cycle.DateRange;
import app.cycle.DayEntry;
import app.cycle.EntryRecord;
import app.cycle.EventType;
import app.cycle.Reminder;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorsanex.AppStrings;
import com.dorsanex.MainApplication;
import com.dorsanex.NotificationAction;
import com.dorsanex.ResourceIds;

import app.cycle2.CalendarModel;
import app.cycle2.NotificationScheduler;
import app.cycle2.SettingsHolder;
import app.cycle2.WebArticlePrefs;

import app.resources.DocTypeLabels;
import app.resources.PregnancyLabels;

import app.data.DatabaseProvider;

import app.format.AppUtils;
import app.format.AppEditions;
import app.format.StringUtils;

import badge.BadgeCounter;

/**
 * Holds no fields of its own; each intent works from the application context and from models built
 * while that intent is handled.
 */
public class NotificationService extends IntentService {

    /**
     * The name given to super names the worker thread that IntentService creates for
     * onHandleIntent.
     */
    public NotificationService() {
        super("NotificationService");
    }

    /**
     * Posts with a count of 0, so the number > 0 branch in postNotification is skipped.
     */
    private void showNotification(int icon, String profileName, String text, int notificationId) {
        postNotification(icon, profileName, text, notificationId, 0);
    }

    /**
     * Builds and posts one notification. The text gets the profile name as a prefix when there is
     * one. A tap opens the calendar screen, except for the two app-wide ids of inbox messages and
     * new articles. The notification is then cancelled and posted again under notificationId.
     */
    private void postNotification(int icon, String profileName, String text, int notificationId, int number) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // A null name, passed for app-wide reminders or returned by getProfileName when no profile
        // exists, leaves the text bare. Otherwise a name "P1" and a text "T" become "P1: T".
        if (profileName != null) {
            text = profileName + ": " + text;
        }

        // Defaults to the calendar action. The two checks below swap in another target only when
        // the id equals the one built from that event type with local id 0, which is exactly what
        // handleInboxMessages and handleNewArticle pass.
        Intent notificationIntent = new Intent(NotificationAction.CALENDAR.getAction(this));
        if (notificationId == notificationId(EventType.INBOX_MESSAGE.getPosition(), 0)) {
            notificationIntent = new Intent(NotificationAction.INBOX_ACTIVITY.getAction(this));
        }
        if (notificationId == notificationId(EventType.NEW_ARTICLE.getPosition(), 0)) {
            notificationIntent = new Intent(NotificationAction.NEW_UNREAD_ARTICLE_NOTIFICATION.getAction(this));
        }

        // PendingIntent.FLAG_IMMUTABLE exists only from API level 23, so older releases get
        // FLAG_UPDATE_CURRENT alone. Request code 0 is shared by every notification, and the
        // intents carry only an action, so notifications with the same action resolve to the same
        // PendingIntent.
        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= 23) {
            contentIntent = PendingIntent.getActivity(
                    this,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(
                    this,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.e(true);
        builder.i(getString(AppStrings.notification_title));
        builder.h(text);
        builder.o(icon);
        builder.g(contentIntent);
        // Attaches the system default notification sound URI to every notification posted here.
        builder.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        // Only a positive count is applied. Callers pass 0, except handleInboxMessages, which
        // passes its unread total.
        if (number > 0) {
            builder.m(number);
        }

        Notification notification = builder.b();

        // Cancelling first removes any notification already shown under this id before the new one
        // is posted under the same id.
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Builds a CalendarModel separate from the application's shared one, loaded for the given
     * profile from the application's database provider. The scheduler given to it has empty
     * enqueue and schedule methods, so any reminder this model hands to its scheduler is dropped.
     * The handlers schedule the next reminder through getDataManager() instead. The application
     * context must implement DatabaseProvider, or the cast throws ClassCastException.
     */
    private CalendarModel loadProfile(long profileId) {
        DatabaseProvider application = (DatabaseProvider) getApplicationContext();
        SettingsHolder settings = new SettingsHolder();
        settings.setDeviceIdSettingName("android_id");
        settings.setDatabaseProvider(application);
        settings.setScheduler(
new NotificationScheduler() {
            @Override
            public void enqueue(Reminder reminder) {
            }

            @Override
            public void schedule(Reminder reminder) {
            }
        });
        return new CalendarModel(settings, profileId);
    }

    // Combines the event type and the profile (or reminder) id into one notification id
    private int notificationId(int eventType, long profileLocalId) {
        // The profile or reminder id fills the tens and above, and the event position fills the
        // units. Position 3 with id 7 gives 73, and id 0 gives the bare position, as the app-wide
        // notifications use. The long result is narrowed to int, which keeps only its low 32 bits.
        return (int) (profileLocalId * 10L + eventType);
    }

    /**
     * Returns null when the model holds no profiles, which makes postNotification skip the prefix.
     * Otherwise it returns the current profile's name, or the localized default profile name when
     * that name is null or empty.
     */
    private String getProfileName(CalendarModel manager) {
        if (manager.getProfileCount() > 0) {
            String result = manager.getProfile().getName();
            if (result == null || result.length() == 0) {
                return getApplicationContext().getString(AppStrings.default_profile_name);
            } else {
                return result;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the application's shared CalendarModel, which the handlers use to schedule follow-up
     * reminders. The application context must be a MainApplication.
     */
    private CalendarModel getDataManager() {
        MainApplication application = (MainApplication) getApplicationContext();
        return application.getCalendarModel();
    }

    /**
     * App-wide reminder: no profile prefix, a fixed resource text, and an id equal to the event
     * position. Nothing is rescheduled here.
     */
    private void handleAppUseReminder(Intent intent) {
        showNotificationWithResource(ResourceIds.notification_icon,
                null,
                AppStrings.app_use_reminder_text,
                notificationId(EventType.APP_USE_REMINDER.getPosition(), 0));
    }

    /**
     * The profile handlers share this shape. The intent's data URI must end in a numeric profile
     * id, read with ContentUris.parseId. When today does not qualify, nothing is posted and this
     * handler schedules no next reminder.
     */
    private void handleBmt(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.hasRecordLength(CalendarDate.today())) {
            showNotificationWithResource(ResourceIds.notification_icon,
                    getProfileName(model),
                    AppStrings.bmt_reminder_text,
                    notificationId(EventType.BMT.getPosition(), profileId));
            // The next reminder is scheduled only after one is shown. The shared model does the
            // scheduling, while the BMT reminder setting is read from the freshly loaded model.
            getDataManager().scheduleReminderFor(EventType.BMT, profileId, model.getProfile().getBmtReminder());
        }
    }

    /**
     * The profile's custom text replaces the localized default when it is not blank. The same
     * override is repeated in most handlers below.
     */
    private void handleBreastSelfExam(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.isDueDateRange(CalendarDate.today())) {
            String message = getString(AppStrings.breast_self_exam_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getBreastSelfExamText())) {
                message = model.getProfile().getBreastSelfExamText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.BREAST_SELF_EXAM.getPosition(), profileId));
            // Reschedules with the profile's breast self-exam reminder setting only when a message
            // was posted today.
            getDataManager().scheduleReminderFor(EventType.BREAST_SELF_EXAM, profileId, model.getProfile().getBreastSelfExamReminder());
        }
    }

    /**
     * Checks start, then middle, then end, and posts at most one message, for the first check that
     * matches. All three branches share one CONTRACEPTIVE_PATCH id and reschedule with the same
     * patch reminder setting.
     */
    private void handleContraceptivePatch(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.isPeriodStartPredicted(CalendarDate.today())) {
            String message = getString(AppStrings.patch_start_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getPatchStartText())) {
                message = model.getProfile().getPatchStartText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.CONTRACEPTIVE_PATCH.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.CONTRACEPTIVE_PATCH, profileId, model.getProfile().getPatchReminder());
        } else if (model.isPeriodMiddlePredicted(CalendarDate.today())) {
            String message = getString(AppStrings.patch_middle_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getPatchMiddleText())) {
                message = model.getProfile().getPatchMiddleText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.CONTRACEPTIVE_PATCH.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.CONTRACEPTIVE_PATCH, profileId, model.getProfile().getPatchReminder());
        } else if (model.isPeriodEndPredicted(CalendarDate.today())) {
            String message = getString(AppStrings.patch_end_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getPatchEndText())) {
                message = model.getProfile().getPatchEndText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.CONTRACEPTIVE_PATCH.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.CONTRACEPTIVE_PATCH, profileId, model.getProfile().getPatchReminder());
        }
    }

    /**
     * Plain pill reminder, shown when hasPregnancyLength holds for today. It reschedules with the
     * profile's pill reminder setting.
     */
    private void handleContraceptivePill(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.hasPregnancyLength(CalendarDate.today())) {
            String message = getString(AppStrings.pill_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getPillText())) {
                message = model.getProfile().getPillText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.CONTRACEPTIVE_PILL.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.CONTRACEPTIVE_PILL, profileId, model.getProfile().getPillReminder());
        }
    }

    /**
     * Falls back to the same default text as handleContraceptivePill, but takes its custom
     * override from the refill text and reschedules with the refill reminder setting. It posts
     * under the CONTRACEPTIVE_PILL id, like the other two pill handlers.
     */
    private void handleContraceptivePillRefill(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.isInPregnancyRange(CalendarDate.today())) {
            String message = getString(AppStrings.pill_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getPillRefillText())) {
                message = model.getProfile().getPillRefillText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.CONTRACEPTIVE_PILL.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.CONTRACEPTIVE_PILL, profileId, model.getProfile().getPillRefillReminder());
        }
    }

    /**
     * Same shape as the breast self-exam handler, using the depo injection text and reminder
     * setting under the DEPO_INJECTION id.
     */
    private void handleDepoInjection(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.isBirthPredicted(CalendarDate.today())) {
            String message = getString(AppStrings.depo_injection_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getDepoInjectionText())) {
                message = model.getProfile().getDepoInjectionText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.DEPO_INJECTION.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.DEPO_INJECTION, profileId, model.getProfile().getDepoInjectionReminder());
        }
    }

    /**
     * Appointment reminder read from the shared model rather than loadProfile, because the URI
     * carries a combined reminder id instead of a profile id. In the lite edition without premium
     * it returns before posting. No follow-up reminder is scheduled here.
     */
    private void handleDocReminder(Intent intent) {
        Uri uri = intent.getData();
        long reminderId = ContentUris.parseId(uri);
        MainApplication application = (MainApplication) getApplicationContext();
        CalendarModel model = application.getCalendarModel();
        if (AppEditions.isLite(getApplicationContext()) && !model.hasPremium()) {
            return;
        }
        // The last two digits of the id hold the profile, the rest the appointment
        long profileId = reminderId % 100;
        // For example, 1234 gives profile 34 and appointment (1234 - 34) / 100 = 12. Only profile
        // ids 0 to 99 fit in the two digits.
        long appointmentId = (reminderId - profileId) / 100;
        EntryRecord appointment = model.getAppointment(appointmentId, profileId);
        // An id with no matching appointment ends the handler without posting.
        if (appointment == null) {
            return;
        }
        // The entry's value is the time of day that AppUtils.formatTime turns into text.
        int time = appointment.getValue();
        String reminderText = appointment.getNote();
        // A null or empty note falls back to the capitalized label for the appointment's type.
        if ((appointment.getNote() == null) || (appointment.getNote().length() == 0)) {
            reminderText = StringUtils.capitalize(getString(DocTypeLabels.getLabelResId(appointment.getType()), getApplicationContext()));
        }
        // The prefixes are added time first, then date, so the final text reads date, time, note.
        // The date appears only when the appointment is not today.
        reminderText = AppUtils.formatTime(getApplicationContext(), time) + " " + reminderText;
        CalendarDate date = appointment.getDate();
        if (!date.equals(CalendarDate.today())) {
            reminderText = AppUtils.formatDateSystem(this, date) + " " + reminderText;
        }
        // The id uses the whole reminder id, not the profile id, so each appointment keeps its own
        // notification.
        showNotification(ResourceIds.notification_icon,
                getProfileName(model),
                reminderText,
                notificationId(EventType.DOC_REMINDER.getPosition(), reminderId));
    }

    /**
     * Checks the end before the middle, so a day that matches both gets the end text. Both
     * branches post under one IUD id and reschedule with the same IUD setting.
     */
    private void handleIud(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.isFertilityEndPredicted(CalendarDate.today())) {
            String message = getString(AppStrings.iud_end_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getIudEndText())) {
                message = model.getProfile().getIudEndText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.IUD.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.IUD, profileId, model.getProfile().getIudReminder());
        } else if (model.isFertilityMiddlePredicted(CalendarDate.today())) {
            String message = getString(AppStrings.iud_middle_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getIudMiddleText())) {
                message = model.getProfile().getIudMiddleText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.IUD.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.IUD, profileId, model.getProfile().getIudReminder());
        }
    }

    /**
     * Posts only while the badge counter reports unread messages, and passes that count on. Its id
     * is the INBOX_MESSAGE position with local id 0, which postNotification maps to the inbox
     * screen.
     */
    private void handleInboxMessages(Intent intent) {
        int count = BadgeCounter.getInstance(getApplicationContext()).getUnreadCount();
        if (count > 0) {
            postNotification(ResourceIds.notification_icon,
                    null,
                    getString(AppStrings.inbox_message_text),
                    notificationId(EventType.INBOX_MESSAGE.getPosition(), 0),
                    count);
        }
    }

    /**
     * The text depends on how many days ahead the profile wants the warning: 0 picks the today
     * text, 1 the tomorrow text, and any other value the days-before text. A non-blank custom text
     * replaces the default in each case.
     */
    private void handleMenstruation(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.isForecastStart(CalendarDate.today())) {
            int menstruationDuration = model.getProfile().getMenstruationDaysBefore();
            String message;
            if (menstruationDuration == 0) {
                message = getString(AppStrings.menstruation_today_text);
                if (!StringUtils.isBlank(model.getProfile().getMenstruationTodayText())) {
                    message = model.getProfile().getMenstruationTodayText();
                }
            } else if (menstruationDuration == 1) {
                message = getString(AppStrings.menstruation_tomorrow_text);
                if (!StringUtils.isBlank(model.getProfile().getMenstruationTomorrowText())) {
                    message = model.getProfile().getMenstruationTomorrowText();
                }
            } else {
                // Every " X " in the template is replaced with the spaced number, so 3 days puts "
                // 3 " in its place. A custom days-before text is used as written, without the
                // number.
                message = getString(AppStrings.menstruation_days_before_text).replace(" X ", " " + menstruationDuration + " ");
                if (!StringUtils.isBlank(model.getProfile().getMenstruationDaysBeforeText())) {
                    message = model.getProfile().getMenstruationDaysBeforeText();
                }
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.MENSTRUATION.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.MENSTRUATION, profileId, model.getProfile().getMenstruationReminder());
        }
    }

    /**
     * Shows a fixed resource text with no custom override, then reschedules with the multivitamin
     * setting.
     */
    private void handleMultivitamin(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.hasStatisticsSetting(CalendarDate.today())) {
            showNotificationWithResource(ResourceIds.notification_icon,
                    getProfileName(model),
                    AppStrings.multivitamin_reminder_text,
                    notificationId(EventType.MULTIVITAMIN_PILL.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.MULTIVITAMIN_PILL, profileId, model.getProfile().getMultivitaminReminder());
        }
    }

    /**
     * App-wide: posts while WebArticlePrefs reports an unread article. Its id is the NEW_ARTICLE
     * position with local id 0, which postNotification maps to the unread-article screen. Nothing
     * is rescheduled here.
     */
    private void handleNewArticle(Intent intent) {
        WebArticlePrefs prefs = WebArticlePrefs.create(getApplicationContext());
        if (prefs.hasUnreadArticle()) {
            showNotification(ResourceIds.notification_icon,
                    null,
                    getString(AppStrings.new_article_text),
                    notificationId(EventType.NEW_ARTICLE.getPosition(), 0));
        }
    }

    /**
     * Note reminder looked up in the shared model by its id. The text is built as in
     * handleDocReminder, but the note is used without a fallback label, and the id comes from the
     * whole reminder id.
     */
    private void handleNoteReminder(Intent intent) {
        Uri uri = intent.getData();
        long reminderId = ContentUris.parseId(uri);
        MainApplication application = (MainApplication) getApplicationContext();
        CalendarModel model = application.getCalendarModel();
        DayEntry reminder = model.getReminderById(reminderId);
        // The lookup above runs before this check, but in the lite edition without premium nothing
        // is posted. A missing entry also posts nothing.
        if (AppEditions.isLite(getApplicationContext()) && !model.hasPremium()) {
            return;
        }
        if (reminder != null) {
            String reminderText = reminder.getNote();
            int time = reminder.getValue();
            reminderText = AppUtils.formatTime(getApplicationContext(), time) + " " + reminderText;
            CalendarDate date = reminder.getDate();
            if (!date.equals(CalendarDate.today())) {
                reminderText = AppUtils.formatDateSystem(this, date) + " " + reminderText;
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    reminderText,
                    notificationId(EventType.NOTE_REMAINDER.getPosition(), reminderId));
        }
    }

    /**
     * The first-day check runs before the ovulation-day check, so at most one message is posted.
     * Both branches share the NUVARING id and reminder setting.
     */
    private void handleNuvaring(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.isOvulationFirstDay(CalendarDate.today())) {
            String message = getString(AppStrings.nuvaring_first_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getNuvaringFirstText())) {
                message = model.getProfile().getNuvaringFirstText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.NUVARING.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.NUVARING, profileId, model.getProfile().getNuvaringReminder());
        } else if (model.isOvulationDay(CalendarDate.today())) {
            String message = getString(AppStrings.nuvaring_second_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getNuvaringSecondText())) {
                message = model.getProfile().getNuvaringSecondText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.NUVARING.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.NUVARING, profileId, model.getProfile().getNuvaringReminder());
        }
    }

    /**
     * Uses the same today, tomorrow or N-days selection as handleMenstruation, driven by the
     * profile's ovulation days-before value and ovulation texts.
     */
    private void handleOvulation(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.isOvulationReminder(CalendarDate.today())) {
            int ovulationStart = model.getProfile().getOvulationDaysBefore();
            String message;
            if (ovulationStart == 0) {
                message = getString(AppStrings.ovulation_today_text);
                if (!StringUtils.isBlank(model.getProfile().getOvulationTodayText())) {
                    message = model.getProfile().getOvulationTodayText();
                }
            } else if (ovulationStart == 1) {
                message = getString(AppStrings.ovulation_tomorrow_text);
                if (!StringUtils.isBlank(model.getProfile().getOvulationTomorrowText())) {
                    message = model.getProfile().getOvulationTomorrowText();
                }
            } else {
                message = getString(AppStrings.ovulation_days_before_text).replace(" X ", " " + ovulationStart + " ");
                if (!StringUtils.isBlank(model.getProfile().getOvulationDaysBeforeText())) {
                    message = model.getProfile().getOvulationDaysBeforeText();
                }
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.OVULATION.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.OVULATION, profileId, model.getProfile().getOvulationReminder());
        }
    }

    /**
     * Selects by days-before count like handleMenstruation, but the last branch requires a count
     * above 1. A negative count matches no branch, so message is still null when it is posted.
     */
    private void handleContraceptivePillBefore(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.isFirstFertileDay(CalendarDate.today())) {
            String message = null;
            int reminderCount = model.getProfile().getPillBeforeDays();
            if (reminderCount == 0) {
                message = getString(AppStrings.pill_before_today_text);
                if (!StringUtils.isBlank(model.getProfile().getPillBeforeTodayText())) {
                    message = model.getProfile().getPillBeforeTodayText();
                }
            } else if (reminderCount == 1) {
                message = getString(AppStrings.pill_before_tomorrow_text);
                if (!StringUtils.isBlank(model.getProfile().getPillBeforeTomorrowText())) {
                    message = model.getProfile().getPillBeforeTomorrowText();
                }
            } else if (reminderCount > 1) {
                message = getString(AppStrings.pill_before_days_text).replace(" X ", " " + reminderCount + " ");
                if (!StringUtils.isBlank(model.getProfile().getPillBeforeDaysText())) {
                    message = model.getProfile().getPillBeforeDaysText();
                }
            }

            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.CONTRACEPTIVE_PILL_BEFORE.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.CONTRACEPTIVE_PILL_BEFORE, profileId, model.getProfile().getPillBeforeReminder());
        }
    }

    /**
     * The fertile-window check comes first, and the last-fertile-day check runs only on other
     * days. Both branches post under the CONTRACEPTIVE_PILL id and reschedule with the pill
     * schedule setting.
     */
    private void handleContraceptivePillSchedule(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        CalendarDate currentDate = CalendarDate.today();
        if (model.isInFertileWindow(currentDate)) {
            String message = getString(AppStrings.pill_reminder_text);
            if (!StringUtils.isBlank(model.getProfile().getPillText())) {
                message = model.getProfile().getPillText();
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.CONTRACEPTIVE_PILL.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.CONTRACEPTIVE_PILL, profileId, model.getProfile().getPillScheduleReminder());
        } else if (model.isLastFertileDay(currentDate)) {
            String message = getString(AppStrings.pill_schedule_reminder_text);
            DateRange cycle = model.getCycleInfo(currentDate);
            if (!StringUtils.isBlank(model.getProfile().getPillScheduleText())) {
                message = model.getProfile().getPillScheduleText();
            }
            // The cycle range is appended after any custom override, so custom text gets it too,
            // as " (start-end)" in system date format. A null range leaves the text unchanged.
            if (cycle != null) {
                message += " (" + AppUtils.formatDateSystem(this, cycle.getStart()) + "-" + AppUtils.formatDateSystem(this, cycle.getEnd()) + ")";
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message,
                    notificationId(EventType.CONTRACEPTIVE_PILL.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.CONTRACEPTIVE_PILL, profileId, model.getProfile().getPillScheduleReminder());
        }
    }

    /**
     * Describes a day ahead of today, not today itself. The text reads "date - label: N", and
     * premium users get the day's description on a following line.
     */
    private void handlePregnancy(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        CalendarDate currentDate = CalendarDate.today();
        if (model.isPregnancyNotificationDay(currentDate)) {
            // Today plus the profile's days-ahead value: with 2, the date and the pregnancy day
            // number are those of two days from now.
            CalendarDate notificationDate =
                    currentDate.plusDays(model.getProfile().getPregnancyDaysAhead());
            int pregnancyDay = model.getPregnancyDayNumber(notificationDate);
            StringBuffer message = new StringBuffer();
            message.append(AppUtils.formatDateSystem(this, notificationDate));
            message.append(" - ");
            message.append(getString(AppStrings.pregnancy_day_label));
            message.append(": ");
            message.append(pregnancyDay);
            // The description resource is chosen by the pregnancy day number computed for
            // notificationDate.
            if (model.hasPremium()) {
                message.append("\n");
                message.append(getString(PregnancyLabels.getDayTextResId(pregnancyDay)));
            }
            showNotification(ResourceIds.notification_icon,
                    getProfileName(model),
                    message.toString(),
                    notificationId(EventType.PREGNANCY.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.PREGNANCY, profileId, model.getProfile().getPregnancyReminder());
        }
    }

    /**
     * Shows a fixed resource text with no custom override, then reschedules with the weight
     * reminder setting.
     */
    private void handleWeight(Intent intent) {
        Uri uri = intent.getData();
        long profileId = ContentUris.parseId(uri);
        CalendarModel model = loadProfile(profileId);
        if (model.hasTrackingSetting(CalendarDate.today())) {
            showNotificationWithResource(ResourceIds.notification_icon,
                    getProfileName(model),
                    AppStrings.weight_reminder_text,
                    notificationId(EventType.WEIGHT.getPosition(), profileId));
            getDataManager().scheduleReminderFor(EventType.WEIGHT, profileId, model.getProfile().getWeightReminder());
        }
    }

    /**
     * Resolves the text from a string resource id, then posts with count 0.
     */
    private void showNotificationWithResource(int icon, String profileName, int text, int notificationId) {
        showNotificationWithResourceAndCount(icon, profileName, text, notificationId, 0);
    }

    /**
     * The text is resolved through the application context before postNotification adds the
     * profile prefix.
     */
    private void showNotificationWithResourceAndCount(int icon, String profileName, int text, int notificationId, int number) {
        postNotification(icon, profileName, getApplicationContext().getString(text), notificationId, number);
    }

    /**
     * IntentService calls this on its worker thread. A null intent is only logged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d("NotificationService", "Notification service received intent: " + intent);
            // Each action string is compared with equals, so a null action matches no branch and
            // the intent is ignored after logging.
            if (NotificationAction.NOTE_REMINDER_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleNoteReminder(intent);
            } else if (NotificationAction.DOC_REMINDER_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleDocReminder(intent);
            } else if (NotificationAction.CONTRACEPTIVE_PILL_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                // Runs all three pill handlers in this order, each checking its own condition.
                // They share the CONTRACEPTIVE_PILL id, so when more than one posts, the last one
                // stays visible.
                handleContraceptivePill(intent);
                handleContraceptivePillSchedule(intent);
                handleContraceptivePillRefill(intent);
            } else if (NotificationAction.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleContraceptivePillBefore(intent);
            } else if (NotificationAction.MENSTRUATION_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleMenstruation(intent);
            } else if (NotificationAction.WEIGHT_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleWeight(intent);
            } else if (NotificationAction.BMT_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleBmt(intent);
            } else if (NotificationAction.OVULATION_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleOvulation(intent);
            } else if (NotificationAction.MULTIVITAMIN_PILL_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleMultivitamin(intent);
            } else if (NotificationAction.BREAST_SELF_EXAM_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleBreastSelfExam(intent);
            } else if (NotificationAction.NUVARING_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleNuvaring(intent);
            } else if (NotificationAction.APP_USE_REMINDER_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleAppUseReminder(intent);
            } else if (NotificationAction.DEPO_PROVERA_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleDepoInjection(intent);
            } else if (NotificationAction.CONTRACEPTIVE_PATCH_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleContraceptivePatch(intent);
            } else if (NotificationAction.IUD_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleIud(intent);
            } else if (NotificationAction.INBOX_MESSAGE_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleInboxMessages(intent);
            } else if (NotificationAction.NEW_ARTICLE_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handleNewArticle(intent);
            } else if (NotificationAction.PREGNANCY_NOTIFICATION.getAction(getApplicationContext()).equals(action)) {
                handlePregnancy(intent);
            }
        } else {
            // Logged at debug level. No notification is posted and nothing is scheduled.
            Log.d("NotificationService", "Notification service received intent: NULL");
        }
    }
}
