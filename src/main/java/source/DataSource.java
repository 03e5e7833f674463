/*
 * Turns Reminders into broadcasts to NotificationBroadcastReceiver. enqueue sends one at once,
 * schedule sets an AlarmManager alarm, and cancel finds an existing alarm through an identical
 * intent. Alarms are told apart by the intent's action and data URI, which buildIntent derives
 * from the EventType and id, so schedule and cancel must build the same intent for the same
 * reminder. The reschedule methods loop over profiles and reminder kinds. For each kind they
 * cancel the alarm, then pass the profile's time to a NotificationModel built over settings that
 * name this object as scheduler.
 */
package source;

import app.cycle.EventType;
import app.cycle.Reminder;
import app.cycle.RepeatMode;
import app.cycle.UserProfile;
import app.cycle2.CalendarModel;
import app.cycle2.NotificationModel;
import app.cycle2.NotificationScheduler;
import app.cycle2.SettingsHolder;
import app.data.AppDatabase;
import app.data.DatabaseProvider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dorsanex.NotificationAction;

import java.util.List;

/**
 * The NotificationScheduler of the application: hands each Reminder to the AlarmManager as a
 * broadcast that NotificationBroadcastReceiver turns into a notification. The broadcast carries
 * the reminder's action and, at the end of its data URI, the id the receiver reads back with
 * ContentUris.parseId (a profile id, a note id, or profile id * 100 + appointment id).
 */
public class DataSource implements NotificationScheduler {

    /** Reminder kinds that are set per profile from the profile's notification times. */
    private static final EventType[] PROFILE_TYPES = new EventType[] {EventType.MENSTRUATION,
        EventType.OVULATION, EventType.WEIGHT, EventType.BMT, EventType.MULTIVITAMIN_PILL,
        EventType.BREAST_SELF_EXAM, EventType.CONTRACEPTIVE_PILL, EventType.CONTRACEPTIVE_PILL_BEFORE,
        EventType.NUVARING, EventType.CONTRACEPTIVE_PATCH, EventType.DEPO_INJECTION, EventType.IUD,
        EventType.PREGNANCY};

    /**
     * Used for broadcasts, alarms, the package name and the database. reschedule() needs the
     * application context to be a DatabaseProvider.
     */
    private Context context;

    public DataSource(Context context) {
        this.context = context;
    }

    /**
     * Immediate reminders: the broadcast goes out now, and the receiver decides whether anything
     * is due.
     */
    @Override
    public void enqueue(Reminder reminder) {
        // Sent without delay. The id travels in the data URI, just as it does for alarms.
        context.sendBroadcast(buildIntent(reminder.getType(), getDataId(reminder)));
    }

    /**
     * Timed reminders: a DAILY reminder repeats every day from its date, a ONCE reminder fires at
     * its date. An alarm already set for the same action and id is replaced.
     */
    @Override
    public void schedule(Reminder reminder) {
        // A reminder without a date is sent at once instead of being scheduled.
        if (reminder.getDate() == null) {
            enqueue(reminder);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Every alarm uses request code 0, so alarms differ only by action and data URI, which
        // decide whether two PendingIntents match. FLAG_UPDATE_CURRENT reuses a matching one,
        // which is why a new schedule replaces the old alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                buildIntent(reminder.getType(), getDataId(reminder)), getFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        long time = reminder.getDate().getTime();
        // Every repeat mode other than DAILY gets a one-shot alarm.
        if (reminder.getRepeat() == RepeatMode.DAILY) {
            // RTC_WAKEUP takes the wall-clock milliseconds from getDate and wakes the device when
            // the alarm is due.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
        Log.d("DataSource", "scheduled " + reminder.getType() + " at " + reminder.getDate());
    }

    /**
     * Removes the alarm of one reminder kind for one id, if one is set.
     */
    public void cancel(EventType type, long id) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancelling an
        // alarm that was never set does nothing.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, buildIntent(type, id),
                getFlags(PendingIntent.FLAG_NO_CREATE));
        if (pi != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
            // Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup finds
            // nothing.
            pi.cancel();
        }
    }

    /**
     * Sets the alarms of every profile again, after a reminder setting changed; the profiles are
     * read from the application's database (the application is the DatabaseProvider).
     */
    public void reschedule() {
        // All profiles are read into a list before the database is closed, and then every one of
        // them is rescheduled.
        AppDatabase db = ((DatabaseProvider) context.getApplicationContext()).getReadDatabase();
        List<UserProfile> profiles = db.getReminders().getAllReminders();
        db.close();
        reschedule(profiles, true);
    }

    public void reschedule(CalendarModel model, boolean allProfiles) {
        // Takes the profiles from the model instead of the database.
        reschedule(model.getProfiles(), allProfiles);
    }

    /**
     * Each reminder kind of each profile loses its alarm and, when its time is set (above 0),
     * gets a daily one at its next time. Only the active profile is done unless allProfiles.
     */
    private void reschedule(List<UserProfile> profiles, boolean allProfiles) {
        // A fresh SettingsHolder naming this object as scheduler is built for every call.
        SettingsHolder settings = new SettingsHolder();
        settings.setScheduler(this);
        NotificationModel notificationModel = new NotificationModel(settings);
        for (UserProfile profile : profiles) {
            if (!allProfiles && !profile.isActive()) {
                continue;
            }
            for (EventType type : PROFILE_TYPES) {
                // Cancelled first, so a kind whose time was switched off is left with no old
                // alarm. The profile's primary key is the alarm id.
                cancel(type, profile.getPrimaryKey());
                notificationModel.startNotification(type, profile.getPrimaryKey(), getNotificationTime(profile, type));
            }
        }
    }

    /**
     * The profile's time of day (minutes, 0 = off) for one reminder kind. The pill has one alarm
     * for its daily, periodic and defined-window modes; the first time set is taken.
     */
    public static int getNotificationTime(UserProfile profile, EventType type) {
        switch (type) {
            case MENSTRUATION:
                return profile.getPeriodNotificationTime();
            case OVULATION:
                return profile.getOvulationNotificationTime();
            case WEIGHT:
                return profile.getWeightNotificationTime();
            case BMT:
                return profile.getBmtNotificationTime();
            case MULTIVITAMIN_PILL:
                return profile.getMultivitaminPillNotificationTime();
            case BREAST_SELF_EXAM:
                return profile.getBreastSelfExamNotificationTime();
            case CONTRACEPTIVE_PILL:
                // For example, pill 0, periodic 480 and defined 600 give 480. If all three are 0,
                // the result is 0, the off value.
                if (profile.getPillNotificationTime() > 0) {
                    return profile.getPillNotificationTime();
                }
                if (profile.getPeriodicContraceptivePillNotificationTime() > 0) {
                    return profile.getPeriodicContraceptivePillNotificationTime();
                }
                return profile.getDefinedNotificationTime();
            case CONTRACEPTIVE_PILL_BEFORE:
                return profile.getPeriodicContraceptivePillBeforeNotificationTime();
            case NUVARING:
                return profile.getNuvaringNotificationTime();
            case CONTRACEPTIVE_PATCH:
                return profile.getPatchNotificationTime();
            case DEPO_INJECTION:
                return profile.getDepoProveraNotificationTime();
            case IUD:
                return profile.getIudNotificationTime();
            case PREGNANCY:
                return profile.getPregnancyNotificationTime();
        }
        // Kinds without a case, such as DOC_REMINDER or NOTE_REMAINDER, have no profile time and
        // give 0.
        return 0;
    }

    /**
     * A doc reminder carries the appointment id and, as its end time, the profile id; the
     * receiver splits profile id * 100 + appointment id again.
     */
    private long getDataId(Reminder reminder) {
        // For example, profile 3 with appointment 7 gives 307. The split holds for appointment ids
        // 0 to 99. An end time of 0 sends the start time alone.
        if (reminder.getType() == EventType.DOC_REMINDER && reminder.getEndTime() > 0) {
            return reminder.getEndTime() * 100 + reminder.getStartTime();
        }
        return reminder.getStartTime();
    }

    private Intent buildIntent(EventType type, long id) {
        // The action is the kind's NotificationAction, turned into a string for this context.
        Intent intent = new Intent(getAction(type).getAction(context));
        intent.setData(ContentUris.withAppendedId(
                Uri.parse("content://" + context.getPackageName() + "/reminder/" + type.name().toLowerCase()), id));
        // Only this app's receiver gets the broadcast.
        intent.setClassName(context.getPackageName(), "com.dorsanex.notification.NotificationBroadcastReceiver");
        return intent;
    }

    private int getFlags(int flags) {
        // FLAG_IMMUTABLE exists from API 23, and from API 31 every PendingIntent needs a
        // mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public static NotificationAction getAction(EventType type) {
        switch (type) {
            case CONTRACEPTIVE_PILL:
                return NotificationAction.CONTRACEPTIVE_PILL_NOTIFICATION;
            case MENSTRUATION:
                return NotificationAction.MENSTRUATION_NOTIFICATION;
            case MULTIVITAMIN_PILL:
                return NotificationAction.MULTIVITAMIN_PILL_NOTIFICATION;
            case BREAST_SELF_EXAM:
                return NotificationAction.BREAST_SELF_EXAM_NOTIFICATION;
            case NUVARING:
                return NotificationAction.NUVARING_NOTIFICATION;
            case NOTE_REMAINDER:
                return NotificationAction.NOTE_REMINDER_NOTIFICATION;
            case OVULATION:
                return NotificationAction.OVULATION_NOTIFICATION;
            case APP_USE_REMINDER:
                return NotificationAction.APP_USE_REMINDER_NOTIFICATION;
            case CONTRACEPTIVE_PILL_BEFORE:
                return NotificationAction.CONTRACEPTIVE_PILL_BEFORE_NOTIFICATION;
            case WEIGHT:
                return NotificationAction.WEIGHT_NOTIFICATION;
            case BMT:
                return NotificationAction.BMT_NOTIFICATION;
            case CONTRACEPTIVE_PATCH:
                return NotificationAction.CONTRACEPTIVE_PATCH_NOTIFICATION;
            case DEPO_INJECTION:
                return NotificationAction.DEPO_PROVERA_NOTIFICATION;
            case IUD:
                return NotificationAction.IUD_NOTIFICATION;
            case INBOX_MESSAGE:
                return NotificationAction.INBOX_MESSAGE_NOTIFICATION;
            case NEW_ARTICLE:
                return NotificationAction.NEW_ARTICLE_NOTIFICATION;
            case PREGNANCY:
                return NotificationAction.PREGNANCY_NOTIFICATION;
            case DOC_REMINDER:
                return NotificationAction.DOC_REMINDER_NOTIFICATION;
        }
        // Reached only by a kind with no case above. enqueue, schedule and cancel all build their
        // intents through here, so for such a kind they throw too.
        throw new IllegalArgumentException("no reminder action for " + type);
    }
}
