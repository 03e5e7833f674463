/*
 * Turns alarm broadcasts into reminder notifications. onReceive compares the intent action with
 * each NotificationAction string and passes the intent to one handler, or to three for the
 * contraceptive pill action. Most handlers read a profile id from the intent's data URI, load a
 * fresh CalendarModel for it, test whether today qualifies, post through showNotification, and
 * then ask the application's own CalendarModel to schedule the next reminder. The text comes from
 * a string resource unless the profile holds non-blank custom text. Each notification id combines
 * the event position with a profile or record id, so a repeat replaces the earlier notification.
 */
package com.dorsanex.notification;

import app.cycle.CalendarDate;
import app.cycle.DayEntry;
import app.cycle.DateRange;
import app.cycle.EntryRecord;
import app.cycle.EventType;
import app.cycle.Reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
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

import app.format.StringUtils;
import app.format.AppUtils;
import app.format.AppEditions;

import compat.NotificationChannelFactory;

import inbox.BadgeCounter;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Posts a message taken from a string resource with no badge number; count 0 makes
     * showNotification skip setNumber.
     */
    private void showResourceNotification(int icon, String text, int resid, int id, Context context) {
        showResourceNotificationWithPriority(icon, text, resid, id, 0, context);
    }

    /**
     * Resolves resid through Context.getString before delegating, so resid must be a string
     * resource id.
     */
    private void showResourceNotificationWithPriority(int icon, String text, int resid, int notificationId, int count, Context context) {
        String s = context.getString(resid);
        showNotification(icon, text, s, notificationId, count, context);
    }

    /**
     * Shared posting path for every handler. A non-null text becomes a prefix: text "Main" and
     * message "Weight" give the line "Main: Weight", while null text shows the message alone.
     */
    private void showNotification(int icon, String text, String message, int id, int count,
            Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String s;
        if (text != null) {
            s = text + ": " + message;
        } else {
            s = message;
        }

        // Tapping opens the calendar by default. Only the ids built from the inbox or new-article
        // position with id 0 open their own screens, and since makeNotificationId(pos, 0) is just
        // pos, the checks compare id with the bare position.
        Intent intent = new Intent(NotificationAction.CALENDAR.getAction(context));
        if (id == makeNotificationId(EventType.INBOX_MESSAGE.getPosition(), 0)) {
            intent = new Intent(NotificationAction.INBOX_ACTIVITY.getAction(context));
        }
        if (id == makeNotificationId(EventType.NEW_ARTICLE.getPosition(), 0)) {
            intent = new Intent(NotificationAction.NEW_UNREAD_ARTICLE_NOTIFICATION.getAction(
                    context));
        }
        // Limiting the intent to this app's package means it can only resolve to an activity
        // inside this app.
        intent.setPackage(context.getPackageName());


        PendingIntent pi = null;
        // FLAG_IMMUTABLE exists from API 23 on. With request code 0 and FLAG_UPDATE_CURRENT,
        // notifications whose intents share an action reuse one PendingIntent rather than each
        // getting its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel exists from API 26 on; below it NotificationCompat posts without one.
        String chnnl = "cylevia_calendar_01";
        // Creating a channel that already exists is allowed, so this runs on every post; Android
        // keeps any settings the user has changed for that channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nfchnnl =
                    NotificationChannelFactory.create(chnnl, getStringRes(AppStrings.CALENDAR_TITLE, context),
                            NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(nfchnnl);
        }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, chnnl);
            // Auto-cancel removes the notification from the shade once the user taps it.
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentTitle(getStringRes(AppStrings.CALENDAR_TITLE, context));
            notificationBuilder.setContentText(s);
            notificationBuilder.setSmallIcon(icon);
            notificationBuilder.setContentIntent(pi);

            // Only the inbox handler passes a nonzero count, so only its notification carries a
            // number; every other path reaches here with 0.
            if (count > 0) {
                notificationBuilder.setNumber(count);
            }

            Notification curNote = notificationBuilder.build();
            // Cancelling first removes any notification already posted under this id, so notify
            // posts a new one instead of updating the old one in place.
            notificationManager.cancel(id);
            notificationManager.notify(id, curNote);
    }

    /**
     * Convenience overload for handlers that have their text ready and need no badge number.
     */
    private void showNotificationWithoutCount(int icon, String text, String message, int id, Context context) {
        showNotification(icon, text, message, id, 0, context);
    }

    /**
     * Builds a CalendarModel for one profile, separate from the application's model. Its scheduler
     * ignores every enqueue and schedule call, so loading data here schedules nothing, and the
     * handlers reschedule through getAppData instead. The application context must be a
     * DatabaseProvider, or the cast throws ClassCastException.
     */
    private CalendarModel buildNotificationRecord(long profileId, Context context) {
        DatabaseProvider application = (DatabaseProvider) context.getApplicationContext();

        SettingsHolder settingsData = new SettingsHolder();
        // Passes the key constant of the secure setting, not a value read from Settings.
        String userDeviceId = Settings.Secure.ANDROID_ID;
        settingsData.setDeviceIdSettingName(userDeviceId);
        settingsData.setDatabaseProvider(application);
        settingsData.setScheduler(new NotificationScheduler() {

            @Override
            public void enqueue(Reminder r) {
            }

            @Override
            public void schedule(Reminder r) {
            }

        });

        return new CalendarModel(settingsData, profileId);
    }

    /**
     * Pattern shared by the profile-based handlers: an intent without data does nothing, and the
     * last path segment of the data URI is the profile id. When today is not a matching day,
     * nothing is shown and no next reminder is scheduled from here.
     */
    private void handleDepoInjectionReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            if (record.isDepoInjectionDay(today)) {
                String defaultText = getStringRes(AppStrings.DEPO_TEXT, context);
                // The profile's own text replaces the resource default only when
                // StringUtils.isBlank reports it as not blank.
                String message = StringUtils.isBlank(record.getProfile().getOwnDepoProveraNotificationText()) ? defaultText
                        : record.getProfile().getOwnDepoProveraNotificationText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.DEPO_INJECTION.getPosition(),
                                profileId), context);

                // Reschedules through the application's model rather than record, whose scheduler
                // discards calls, using the profile's configured depo time.
                getAppData(context).scheduleReminderFor(EventType.DEPO_INJECTION, profileId,
                        record.getProfile().getDepoProveraNotificationTime());
            }
        }
    }

    private void handleIudReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // The check day is tested first; the alternate text below is used only when today is
            // not a check day.
            if (record.isIudCheckDay(today)) {
                String defaultText = getStringRes(AppStrings.IUD_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnIudCheckMessageText()) ? defaultText
                        : record.getProfile().getOwnIudCheckMessageText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.IUD.getPosition(), profileId),
                        context);

                getAppData(context).scheduleReminderFor(EventType.IUD, profileId,
                        record.getProfile().getIudNotificationTime());
            } else if (record.isIudAltReminderDay(CalendarDate.today())) {
                String defaultText = getStringRes(AppStrings.IUD_ALT_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnIudRemoveMessageText())
                        ? defaultText : record.getProfile().getOwnIudRemoveMessageText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.IUD.getPosition(), profileId),
                        context);

                getAppData(context).scheduleReminderFor(EventType.IUD, profileId,
                        record.getProfile().getIudNotificationTime());
            }
        }
    }

    private void handleContraceptivePatchReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // Patch days are tested in the order on, replace, off. The first match picks the text,
            // and all three branches share one notification id and one reschedule time.
            if (record.isPatchOnDay(today)) {
                String defaultText = getStringRes(AppStrings.PATCH_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnPatchOnNotificationText())
                        ? defaultText : record.getProfile().getOwnPatchOnNotificationText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.CONTRACEPTIVE_PATCH.getPosition(),
                                profileId), context);

                getAppData(context).scheduleReminderFor(EventType.CONTRACEPTIVE_PATCH,
                        profileId, record.getProfile().getPatchNotificationTime());
            } else if (record.isPatchReplaceDay(CalendarDate.today())) {
                String defaultText = getStringRes(AppStrings.PATCH_FALLBACK_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnPatchReplaceNotificationText())
                        ? defaultText : record.getProfile().getOwnPatchReplaceNotificationText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.CONTRACEPTIVE_PATCH.getPosition(),
                                profileId), context);

                getAppData(context).scheduleReminderFor(EventType.CONTRACEPTIVE_PATCH,
                        profileId, record.getProfile().getPatchNotificationTime());
            } else if (record.isPatchOffDay(CalendarDate.today())) {
                String defaultText = getStringRes(AppStrings.PATCH_DETAIL_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnPatchOffNotificationText())
                        ? defaultText : record.getProfile().getOwnPatchOffNotificationText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.CONTRACEPTIVE_PATCH.getPosition(),
                                profileId), context);

                getAppData(context).scheduleReminderFor(EventType.CONTRACEPTIVE_PATCH,
                        profileId, record.getProfile().getPatchNotificationTime());
            }
        }
    }

    private void handleNuvaringReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // Insert day takes precedence over removal day; both share the NUVARING id and
            // notification time.
            if (record.isNuvaringInsertDay(today)) {
                String defaultText = getStringRes(AppStrings.NUVARING_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnNuvaringInsertNotificationText())
                        ? defaultText : record.getProfile().getOwnNuvaringInsertNotificationText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.NUVARING.getPosition(), profileId),
                        context);

                getAppData(context).scheduleReminderFor(EventType.NUVARING, profileId,
                        record.getProfile().getNuvaringNotificationTime());
            } else if (record.isNuvaringRemovalDay(CalendarDate.today())) {
                String defaultText = getStringRes(AppStrings.NUVARING_ALT_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnNuvaringRemoveNotificationText())
                        ? defaultText : record.getProfile().getOwnNuvaringRemoveNotificationText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.NUVARING.getPosition(), profileId),
                        context);

                getAppData(context).scheduleReminderFor(EventType.NUVARING, profileId,
                        record.getProfile().getNuvaringNotificationTime());
            }
        }
    }

    private void handleMultivitaminReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // Multivitamin, BMT and weight reminders post fixed resource text with no custom-text
            // override.
            if (record.hasStatisticsSetting(today)) {
                showResourceNotification(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        AppStrings.MULTIVITAMIN_TEXT,
                        makeNotificationId(EventType.MULTIVITAMIN_PILL.getPosition(), profileId),
                        context);

                getAppData(context).scheduleReminderFor(EventType.MULTIVITAMIN_PILL, profileId,
                        record.getProfile().getMultivitaminPillNotificationTime());
            }
        }
    }

    private void handleBmtReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // Same flow as the multivitamin handler, gated by hasRecordLength for today.
            if (record.hasRecordLength(today)) {
                showResourceNotification(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        AppStrings.BMT_TEXT,
                        makeNotificationId(EventType.BMT.getPosition(), profileId), context);

                getAppData(context).scheduleReminderFor(EventType.BMT, profileId,
                        record.getProfile().getBmtNotificationTime());
            }
        }
    }

    private void handleBreastSelfExamReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // Custom text overwrites the default only when it is not blank, the same rule the
            // ternaries elsewhere use.
            if (record.isDueDateRange(today)) {
                String text = getStringRes(AppStrings.BREAST_SELF_EXAM_TEXT, context);
                if (!StringUtils.isBlank(record.getProfile().getOwnBreastNotificationText())) {
                    text = record.getProfile().getOwnBreastNotificationText();
                }
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        text, makeNotificationId(EventType.BREAST_SELF_EXAM.getPosition(),
                                profileId), context);

                getAppData(context).scheduleReminderFor(EventType.BREAST_SELF_EXAM, profileId,
                        record.getProfile().getBreastSelfExamNotificationTime());
            }
        }
    }

    private void handleWeightReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // Same flow as the multivitamin handler, gated by isWeightReminderDay.
            if (record.isWeightReminderDay(today)) {
                showResourceNotification(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        AppStrings.WEIGHT_TEXT,
                        makeNotificationId(EventType.WEIGHT.getPosition(), profileId), context);

                getAppData(context).scheduleReminderFor(EventType.WEIGHT, profileId,
                        record.getProfile().getWeightNotificationTime());
            }
        }
    }

    /**
     * Needs no data URI or profile: it posts with no name prefix under the bare event position and
     * schedules nothing afterwards.
     */
    private void handleAppUseReminder(Intent intent, Context context) {
        showResourceNotification(ResourceIds.NOTIFICATION_ICON, null, AppStrings.APP_USE_TEXT,
                makeNotificationId(EventType.APP_USE_REMINDER.getPosition(), 0), context);
    }

    /**
     * Here the URI id is a note id, not a profile id. Nothing happens unless the application
     * context is a MainApplication, and a lite edition without premium returns before any lookup.
     */
    private void handleNoteReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long noteId = ContentUris.parseId(intent.getData());

            if (context.getApplicationContext() instanceof MainApplication) {
                CalendarModel data = getAppData(context);

                if (AppEditions.isLite(context) && !data.hasPremium()) {
                    return;
                }

                // Reads from the application model directly; there is no per-profile CalendarModel
                // in this path.
                DayEntry note = data.getNote(noteId);

                // When getNote returns null, no notification is posted.
                if (note != null) {
                    String text = note.getNote();
                    // If formatTime yields "09:30" and the note text is "Call", the message is
                    // "09:30 Call"; for a note on another day, the system-formatted date is put in
                    // front.
                    String message = AppUtils.formatTime(context, note.getValue()) + " " + text;
                    CalendarDate day = note.getDate();
                    if (!day.equals(CalendarDate.today())) {
                        message = AppUtils.formatDateSystem(context, day) + " " + message;
                    }
                    // The id uses the note id, so each note keeps its own notification slot.
                    showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON,
                            getProfileName(data, context), message, makeNotificationId(
                                    EventType.NOTE_REMAINDER.getPosition(), noteId), context);
                }
            }
        }
    }

    private void handleDocReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long docId = ContentUris.parseId(intent.getData());
            // check if lite and not premium
            if (context.getApplicationContext() instanceof MainApplication) {
                CalendarModel data = getAppData(context);
                // Lite edition without premium posts nothing, the same gate as the note reminder.
                if (AppEditions.isLite(context) && !data.hasPremium()) {
                    return;
                }

                // the last two decimal digits hold the appointment id, the rest the profile id
                long appointmentId = docId % 100;
                // Example: docId 1207 gives appointmentId 7 and profileId (1207 - 7) / 100 = 12.
                long profileId = (docId - appointmentId) / 100;

                EntryRecord doc = data.getAppointment(profileId, appointmentId);
                if (doc != null) {
                    int appointmentTime = doc.getValue();
                    String docTypeStr = doc.getNote();
                    // A null or empty note falls back to the capitalised label for the appointment
                    // type.
                    if (doc.getNote() == null || doc.getNote().length() == 0) {
                        docTypeStr = StringUtils
                                .capitalize(getStringRes(DocTypeLabels.getLabelResId(doc.getType()), context));
                    }
                    String message = AppUtils.formatTime(context, appointmentTime) + " " + docTypeStr;
                    CalendarDate day = doc.getDate();
                    if (!day.equals(CalendarDate.today())) {
                        message = AppUtils.formatDateSystem(context, day) + " " + message;
                    }
                    // The full encoded docId goes into the id, so docId 1207 with position p gives
                    // p + 12070.
                    showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON,
                            getProfileName(data, context), message,
                            makeNotificationId(EventType.DOC_REMINDER.getPosition(), docId),
                            context);
                }
            }
        }
    }

    /**
     * Runs on the first fertile day; the configured days-before count picks one of three texts.
     */
    private void handlePillBeforeReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            if (record.isFirstFertileDay(today)) {
                int offset = record.getProfile().getPeriodicContraceptivePillBeforeNotificationDays();
                // Stays null if the offset is negative, since no branch below matches it.
                String message = null;
                if (offset == 0) {
                    message = getStringRes(AppStrings.PILL_BEFORE_ZERO_TEXT, context);
                    if (!StringUtils.isBlank(record.getProfile().getOwnContraceptiveTodayNotificationText())) {
                        message = record.getProfile().getOwnContraceptiveTodayNotificationText();
                    }
                } else if (offset == 1) {
                    message = getStringRes(AppStrings.PILL_BEFORE_ONE_TEXT, context);
                    if (!StringUtils.isBlank(record.getProfile().getOwnContraceptiveTomorrowNotificationText())) {
                        message = record.getProfile().getOwnContraceptiveTomorrowNotificationText();
                    }
                } else if (offset > 1) {
                    // With offset 3, every " X " in the default text becomes " 3 ". Custom text
                    // replaces the whole message and gets no substitution.
                    message = getStringRes(AppStrings.PILL_BEFORE_MANY_TEXT, context).replace(" X ",
                            " " + offset + " ");
                    if (!StringUtils.isBlank(record.getProfile().getOwnContraceptiveInXNotificationText())) {
                        message = record.getProfile().getOwnContraceptiveInXNotificationText();
                    }
                }

                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.CONTRACEPTIVE_PILL_BEFORE.getPosition(),
                                profileId), context);

                // Reschedules at the before-notification time, not at the regular pill time.
                getAppData(context).scheduleReminderFor(EventType.CONTRACEPTIVE_PILL_BEFORE,
                        profileId, record.getProfile().getPeriodicContraceptivePillBeforeNotificationTime());
            }
        }
    }

    private void handleContraceptivePillReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // Gated by hasPregnancyLength for today and rescheduled at the regular pill time.
            if (record.hasPregnancyLength(today)) {
                String defaultText = getStringRes(AppStrings.PILL_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnContraceptiveRegularNotificationText())
                        ? defaultText : record.getProfile().getOwnContraceptiveRegularNotificationText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.CONTRACEPTIVE_PILL.getPosition(),
                                profileId), context);

                getAppData(context).scheduleReminderFor(EventType.CONTRACEPTIVE_PILL, profileId,
                        record.getProfile().getPillNotificationTime());
            }
        }
    }

    private void handleContraceptivePillDetailedReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // The last-fertile-day branch takes precedence; the window branch runs only when it
            // does not match.
            if (record.isLastFertileDay(today)) {
                String defaultText = getStringRes(AppStrings.PILL_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnContraceptiveRegularNotificationText())
                        ? defaultText : record.getProfile().getOwnContraceptiveRegularNotificationText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.CONTRACEPTIVE_PILL.getPosition(),
                                profileId), context);

                getAppData(context).scheduleReminderFor(EventType.CONTRACEPTIVE_PILL, profileId,
                        record.getProfile().getPeriodicContraceptivePillNotificationTime());
            } else if (record.isInFertileWindow(today)) {
                String defaultText = getStringRes(AppStrings.PILL_DETAILED_TEXT, context);
                // May be null; the range is appended only when info is present.
                DateRange info = record.getCycleInfo(today);
                String message =
                        StringUtils.isBlank(record.getProfile().getOwnContraceptiveStopNotificationText()) ? defaultText
                                : record.getProfile().getOwnContraceptiveStopNotificationText();
                // With info present, the message becomes "text (start-end)", with both ends in the
                // system date format.
                if (info != null) {
                    message = message + " (" + AppUtils.formatDateSystem(context, info.getStart()) +
                            "-" +
                            AppUtils.formatDateSystem(context, info.getEnd()) + ")";
                }
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.CONTRACEPTIVE_PILL.getPosition(),
                                profileId), context);

                getAppData(context).scheduleReminderFor(EventType.CONTRACEPTIVE_PILL, profileId,
                        record.getProfile().getPeriodicContraceptivePillNotificationTime());
            }
        }
    }

    private void handleContraceptivePillAltReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            // Uses the profile's defined text and defined notification time rather than the
            // regular pill ones.
            if (record.isInPregnancyRange(today)) {
                String defaultText = getStringRes(AppStrings.PILL_TEXT, context);
                String message = StringUtils.isBlank(record.getProfile().getOwnDefinedNotificationMessageText())
                        ? defaultText : record.getProfile().getOwnDefinedNotificationMessageText();
                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.CONTRACEPTIVE_PILL.getPosition(),
                                profileId), context);

                getAppData(context).scheduleReminderFor(EventType.CONTRACEPTIVE_PILL, profileId,
                        record.getProfile().getDefinedNotificationTime());
            }
        }
    }

    private void handleMenstruationReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            if (record.isForecastStart(today)) {
                String message = null;
                // 0 and 1 days before get their own texts; every other value, negative included,
                // takes the many-days text.
                int length = record.getProfile().getPeriodNotificationDaysBefore();
                if (length == 0) {
                    message = getStringRes(AppStrings.MENSTRUATION_ZERO_TEXT, context);
                    if (!StringUtils.isBlank(record.getProfile().getOwnPeriodTodayNotificationText())) {
                        message = record.getProfile().getOwnPeriodTodayNotificationText();
                    }
                } else if (length == 1) {
                    message = getStringRes(AppStrings.MENSTRUATION_ONE_TEXT, context);
                    if (!StringUtils.isBlank(record.getProfile().getOwnPeriodTomorrowNotificationText())) {
                        message = record.getProfile().getOwnPeriodTomorrowNotificationText();
                    }
                } else {
                    // With 4 days before, " X " in the default text becomes " 4 "; custom text is
                    // used as written.
                    message = getStringRes(AppStrings.MENSTRUATION_MANY_TEXT, context)
                            .replace(" X ", " " + length + " ");
                    if (!StringUtils.isBlank(record.getProfile().getOwnPeriodInXNotificationText())) {
                        message = record.getProfile().getOwnPeriodInXNotificationText();
                    }
                }

                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.MENSTRUATION.getPosition(), profileId),
                        context);

                getAppData(context).scheduleReminderFor(EventType.MENSTRUATION, profileId,
                        record.getProfile().getPeriodNotificationTime());
            }
        }
    }

    private void handleOvulationReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            if (record.isOvulationReminder(today)) {
                String message = null;
                // As with menstruation, any count other than 0 or 1 goes to the many-days text
                // with the count in place of " X ".
                int count = record.getProfile().getOvulationNotificationDaysBefore();
                if (count == 0) {
                    message = getStringRes(AppStrings.OVULATION_ZERO_TEXT, context);
                    if (!StringUtils.isBlank(record.getProfile().getOwnOvulationTodayNotificationText())) {
                        message = record.getProfile().getOwnOvulationTodayNotificationText();
                    }
                } else if (count == 1) {
                    message = getStringRes(AppStrings.OVULATION_ONE_TEXT, context);
                    if (!StringUtils.isBlank(record.getProfile().getOwnOvulationInXNotificationText())) {
                        message = record.getProfile().getOwnOvulationInXNotificationText();
                    }
                } else {
                    message = getStringRes(AppStrings.OVULATION_MANY_TEXT, context)
                            .replace(" X ", " " + count + " ");
                    if (!StringUtils.isBlank(record.getProfile().getOwnOvulationTomorrowNotificationText())) {
                        message = record.getProfile().getOwnOvulationTomorrowNotificationText();
                    }
                }

                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message, makeNotificationId(EventType.OVULATION.getPosition(), profileId),
                        context);

                getAppData(context).scheduleReminderFor(EventType.OVULATION, profileId,
                        record.getProfile().getOvulationNotificationTime());
            }
        }
    }

    private void handlePregnancyReminder(Intent intent, Context context) {
        if (intent.getData() != null) {
            long profileId = ContentUris.parseId(intent.getData());
            CalendarModel record = buildNotificationRecord(profileId, context);

            CalendarDate today = CalendarDate.today();
            if (record.isPregnancyNotificationDay(today)) {
                // The message describes the day daysBefore ahead: with 2 configured, date is today
                // plus two days, and the day number is computed for that date.
                CalendarDate date = today.plusDays(record.getProfile().getPregnancyNotificationDaysBefore());

                int pregnancyDayNumber = record.getPregnancyDayNumber(date);
                // Builds "<date> - <pregnancy label>: <day number>"; premium profiles get a second
                // line with the label resource for that day number.
                StringBuffer message = new StringBuffer();
                message.append(AppUtils.formatDateSystem(context, date));
                message.append(" - ").append(getStringRes(AppStrings.PREGNANCY_TEXT, context));
                message.append(": ").append(pregnancyDayNumber);
                if (record.hasPremium()) {
                    message.append("\n");
                    message.append(getStringRes(PregnancyLabels.getLabelResId(pregnancyDayNumber),
                            context));
                }

                showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, getProfileName(record, context),
                        message.toString(),
                        makeNotificationId(EventType.PREGNANCY.getPosition(), profileId), context);

                getAppData(context).scheduleReminderFor(EventType.PREGNANCY, profileId,
                        record.getProfile().getPregnancyNotificationTime());
            }
        }
    }

    private void handleInboxReminder(Intent intent, Context context) {
        // Posts only when the badge counter is above zero and passes the count as the notification
        // number. No data URI is read and nothing is rescheduled.
        int unreadCount = BadgeCounter.get(context).getCount();
        if (unreadCount > 0) {
            showNotification(ResourceIds.NOTIFICATION_ICON, null, getStringRes(AppStrings.INBOX_TEXT, context),
                    makeNotificationId(EventType.INBOX_MESSAGE.getPosition(), 0),
                    unreadCount, context);
        }
    }

    private void handleNewArticleReminder(Intent intent, Context context) {
        WebArticlePrefs prefs = WebArticlePrefs.create(context);
        // Posts only while an unread article is flagged in the article prefs; the bare-position id
        // makes the tap open the article screen.
        if (prefs.hasUnreadArticle()) {
            showNotificationWithoutCount(ResourceIds.NOTIFICATION_ICON, null, getStringRes(AppStrings.NEW_ARTICLE_TEXT, context),
                    makeNotificationId(EventType.NEW_ARTICLE.getPosition(), 0),
                    context);
        }
    }

    /**
     * Returns null when the model has no profiles, so showNotification drops the prefix. A null or
     * empty name falls back to the default profile name.
     */
    private String getProfileName(CalendarModel record, Context context) {
        String name = null;
        if (record.getProfileCount() > 0) {
            name = record.getProfile().getProfileName();
            if (name == null || name.length() == 0) {
                name = context.getString(AppStrings.DEFAULT_PROFILE_NAME);
            }
        }

        return name;
    }

    /**
     * The cast throws ClassCastException when the application context is not a MainApplication;
     * only the note and doc handlers check this first.
     */
    private CalendarModel getAppData(Context context) {
        return ((MainApplication) context.getApplicationContext()).getCalendarModel();
    }

    private String getStringRes(int resourceId, Context context) {
        String s = context.getString(resourceId);

        return s;
    }

    /**
     * Packs an event position and an id into one int: position 3 with profile 12 gives 3 + 120 =
     * 123. Ids stay distinct across events while positions are below 10, and the cast keeps only
     * the low 32 bits of the long result.
     */
    private int makeNotificationId(int eventPos, long profileId) {
        return (int) (eventPos + 10 * profileId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is only logged.
        if (intent != null) {
            String action = intent.getAction();
            Log.i("BroadcastReceiver", "Intent: " + intent);

            // Action strings come from getAction(context) and are compared in order; the first
            // equal one wins, and an unknown action does nothing. Keeping action as the argument
            // to equals means a null action simply matches nothing.
            if (NotificationAction.NOTE_REMINDER_NOTIFICATION.getAction(context).equals(action)) {
                handleNoteReminder(intent, context);
            } else if (NotificationAction.DOC_REMINDER_NOTIFICATION.getAction(context)
                    .equals(action)) {
                handleDocReminder(intent, context);
            } else if (NotificationAction.CONTRACEPTIVE_PILL_NOTIFICATION.getAction(context)
                    .equals(action)) {
                // All three pill handlers run for one broadcast, each testing its own day
                // condition. They share the CONTRACEPTIVE_PILL id for the profile, so a later
                // match replaces an earlier notification, and every match schedules again.
                handleContraceptivePillReminder(intent, context);
                handleContraceptivePillDetailedReminder(intent, context);
                handleContraceptivePillAltReminder(intent, context);
            } else if (NotificationAction.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION.getAction(context)
                    .equals(action)) {
                handlePillBeforeReminder(intent, context);
            } else
                if (NotificationAction.MENSTRUATION_NOTIFICATION.getAction(context).equals(action)) {
                    handleMenstruationReminder(intent, context);
                } else if (NotificationAction.WEIGHT_NOTIFICATION.getAction(context).equals(action)) {
                    handleWeightReminder(intent, context);
                } else if (NotificationAction.BMT_NOTIFICATION.getAction(context).equals(action)) {
                    handleBmtReminder(intent, context);
                } else if (NotificationAction.OVULATION_NOTIFICATION.getAction(context)
                        .equals(action)) {
                    handleOvulationReminder(intent, context);
                } else if (NotificationAction.MULTIVITAMIN_PILL_NOTIFICATION.getAction(context)
                        .equals(action)) {
                    handleMultivitaminReminder(intent, context);
                } else if (NotificationAction.BREAST_SELF_EXAM_NOTIFICATION.getAction(context)
                        .equals(action)) {
                    handleBreastSelfExamReminder(intent, context);
                } else if (NotificationAction.NUVARING_NOTIFICATION.getAction(context).equals(action)) {
                    handleNuvaringReminder(intent, context);
                } else if (NotificationAction.APP_USE_REMINDER_NOTIFICATION.getAction(context)
                        .equals(action)) {
                    handleAppUseReminder(intent, context);
                } else if (NotificationAction.DEPO_PROVERA_NOTIFICATION.getAction(context)
                        .equals(action)) {
                    handleDepoInjectionReminder(intent, context);
                } else if (NotificationAction.CONTRACEPTIVE_PATCH_NOTIFICATION.getAction(context)
                        .equals(action)) {
                    handleContraceptivePatchReminder(intent, context);
                } else if (NotificationAction.IUD_NOTIFICATION.getAction(context).equals(action)) {
                    handleIudReminder(intent, context);
                } else if (NotificationAction.INBOX_MESSAGE_NOTIFICATION.getAction(context)
                        .equals(action)) {
                    handleInboxReminder(intent, context);
                } else if (NotificationAction.NEW_ARTICLE_NOTIFICATION.getAction(context)
                        .equals(action)) {
                    handleNewArticleReminder(intent, context);
                } else if (NotificationAction.PREGNANCY_NOTIFICATION.getAction(context)
                        .equals(action)) {
                    handlePregnancyReminder(intent, context);
                }
             }
       else {
            Log.i("BroadcastReceiver", "Intent: is null!");
        }
    }

}
