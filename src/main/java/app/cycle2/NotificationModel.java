/*
 * Builds Reminder objects from reminder requests and passes them to the scheduler that the
 * SettingsHolder supplies. There are two paths. The schedule... methods call enqueue with only a
 * type and an id. The start...Notification and ...WithOffset methods, and the noon and app-use
 * methods, compute a Date and a RepeatMode and call schedule. Timed paths split a packed
 * reminderTime into hours and minutes with TimeUtils. A daily reminder starts on the first day
 * whose time is ahead of the settings clock, and an offset reminder is moved earlier and dropped
 * if it is already past. The settings reference is the only state, and every method reads the
 * clock and scheduler through it at call time.
 */
package app.cycle2;

import app.cycle.CalendarDate;
import app.cycle.EventType;
import app.cycle.Reminder;
import app.cycle.ReminderOffset;
import app.cycle.RepeatMode;
import app.format.TimeUtils;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class NotificationModel {

    /**
     * Source of both the clock used for "now" and the scheduler that receives every Reminder; it
     * is read on each call, never cached.
     */
    private SettingsHolder settings;

    /**
     * The holder is stored as given, with no null check.
     */
    public NotificationModel(SettingsHolder settings) {
        this.settings = settings;
    }

    /**
     * A reminderTime of zero or below means no reminder, so nothing is scheduled. Hours and minutes
     * come from TimeUtils, and the first run is today at that time or the next day on which it
     * lies ahead of the clock.
     */
    private void scheduleDaily(final EventType type, final long eventId, final int reminderTime) {
        if (reminderTime > 0) {
            final int hours = TimeUtils.hoursOf(reminderTime);
            final int minutes = TimeUtils.minutesOf(reminderTime);
            // The start takes the date of the settings clock's now, replaces hours and minutes,
            // and clears seconds and milliseconds, so the comparison below works on whole minutes.
            Date now = settings.getClock().now();
            Calendar scheduleStart = Calendar.getInstance();
            scheduleStart.setTime(now);
            scheduleStart.set(Calendar.HOUR_OF_DAY, hours);
            scheduleStart.set(Calendar.MINUTE, minutes);
            scheduleStart.set(Calendar.SECOND, 0);
            scheduleStart.set(Calendar.MILLISECOND, 0);
            // push the first run to a day on which the time is at least a second ahead
            while (scheduleStart.getTime().getTime() < now.getTime() + (1000L)) {
                scheduleStart.add(Calendar.DATE, 1);
            }
            // The computed date is only the first run; RepeatMode.DAILY carries the repetition.
            Reminder reminder = new Reminder(type, eventId, scheduleStart.getTime(), RepeatMode.DAILY);
            settings.getScheduler().schedule(reminder);
        }

    }

    /**
     * The daily reminder of any kind; CalendarModel.scheduleReminderFor and the scheduler's
     * reschedule use it.
     */
    public void startNotification(final EventType type, final long eventId, final int reminderTime) {
        scheduleDaily(type, eventId, reminderTime);
    }

    public void scheduleDocReminder(long eventId, long liveEventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.DOC_REMINDER, eventId, liveEventId));
    }

    /**
     * Each schedule<Type>(id) method enqueues a Reminder holding only its type and id, with no
     * date or repeat mode, unlike the start...Notification methods, which go through schedule.
     */
    public void scheduleIud(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.IUD, eventId));
    }

    public void scheduleInboxMessage() {
        // Inbox, new-article and app-use reminders have no event, so they pass 0L as the id.
        settings.getScheduler().enqueue(new Reminder(EventType.INBOX_MESSAGE, 0L));
    }

    public void scheduleMenstruation(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.MENSTRUATION, eventId));
    }

    public void scheduleMultivitaminPill(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.MULTIVITAMIN_PILL, eventId));
    }

    public void scheduleNewArticle() {
        settings.getScheduler().enqueue(new Reminder(EventType.NEW_ARTICLE, 0L));
    }

    public void scheduleNoteReminder(long noteId) {
        settings.getScheduler().enqueue(new Reminder(EventType.NOTE_REMAINDER, noteId));
    }

    public void scheduleNuvaring(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.NUVARING, eventId));
    }

    public void scheduleOvulation(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.OVULATION, eventId));
    }

    public void schedulePregnancy(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.PREGNANCY, eventId));
    }

    public void scheduleWeight(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.WEIGHT, eventId));
    }

    /**
     * Unlike the daily and offset paths, this method does not check time for zero or below and
     * does not compare the resulting date with now. The date and time are turned into a Date
     * through date.toDateAt and scheduled once.
     */
    public void scheduleAppUseReminder(CalendarDate date, int time) {
        int hours = TimeUtils.hoursOf(time);
        int minutes = TimeUtils.minutesOf(time);
        Reminder reminder = new Reminder(EventType.APP_USE_REMINDER, 0L, date.toDateAt(hours, minutes), RepeatMode.ONCE);
        settings.getScheduler().schedule(reminder);
    }

    public void startBmtNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.BMT, eventId, reminderTime);
    }

    public void startBreastSelfExamNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.BREAST_SELF_EXAM, eventId, reminderTime);
    }

    public void startContraceptivePatchNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.CONTRACEPTIVE_PATCH, eventId, reminderTime);
    }

    public void startContraceptivePillBeforeNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.CONTRACEPTIVE_PILL_BEFORE, eventId, reminderTime);
    }

    public void startContraceptivePillNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.CONTRACEPTIVE_PILL, eventId, reminderTime);
    }

    public void startDepoInjectionNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.DEPO_INJECTION, eventId, reminderTime);
    }

    /**
     * Skipped when reminderTime is zero or below or no offset is given. The event time moves
     * earlier by the offset, and the reminder is dropped if that lands before now.
     */
    public void scheduleDocReminderWithOffset(final long eventId, final CalendarDate eventDate, final int reminderTime, ReminderOffset reminderOffset, long liveEventId) {
        if ((reminderTime > 0) && (reminderOffset != null)) {
            final int hours = TimeUtils.hoursOf(reminderTime);
            final int minutes = TimeUtils.minutesOf(reminderTime);
            // The event's own moment comes from the date plus the reminder's hours and minutes,
            // before any offset is applied.
            Calendar scheduleStart = eventDate.toCalendar(hours, minutes);
            int offsetSeconds = reminderOffset.getSeconds();
            // Offsets of 0 or 1 second leave the time unchanged. For example, an event at 10:00
            // with a 900-second offset becomes 09:45, and if now is 09:50 the check below drops
            // it.
            if (offsetSeconds > 1) {
                scheduleStart.add(Calendar.SECOND, (-1) * offsetSeconds);
            }
            Date now = settings.getClock().now();
            // The comparison uses >=, so a reminder landing exactly on now is still scheduled.
            if (scheduleStart.getTime().getTime() >= now.getTime()) {
                // The liveEventId rides along on the doc reminder; the note variant has no such
                // field.
                Reminder reminder = new Reminder(EventType.DOC_REMINDER, eventId, scheduleStart.getTime(), RepeatMode.ONCE, liveEventId);
                settings.getScheduler().schedule(reminder);
            }
        }
    }

    public void startIudNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.IUD, eventId, reminderTime);
    }

    public void scheduleInboxMessageAtNoon() {
        // Today is taken from CalendarDate.today(), not from the settings clock. The reminder is
        // always set for noon on the next day, whatever the current time.
        CalendarDate tomorrow = CalendarDate.today().plusDays(1);
        Reminder reminder = new Reminder(EventType.INBOX_MESSAGE, 0L, tomorrow.toDateAt(12, 0), RepeatMode.ONCE);
        settings.getScheduler().schedule(reminder);
    }

    public void startMenstruationNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.MENSTRUATION, eventId, reminderTime);
    }

    public void startMultivitaminPillNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.MULTIVITAMIN_PILL, eventId, reminderTime);
    }

    /**
     * Same fixed noon-tomorrow, one-shot timing as the inbox variant, with NEW_ARTICLE as the
     * type.
     */
    public void scheduleNewArticleAtNoon() {
        CalendarDate tomorrow = CalendarDate.today().plusDays(1);
        Reminder reminder = new Reminder(EventType.NEW_ARTICLE, 0L, tomorrow.toDateAt(12, 0), RepeatMode.ONCE);
        settings.getScheduler().schedule(reminder);
    }

    /**
     * Follows the same steps as scheduleDocReminderWithOffset: skip when reminderTime is zero or
     * below or the offset is null, subtract offsets above one second, and drop results before now.
     */
    public void scheduleNoteReminderWithOffset(final long noteId, final CalendarDate noteDate, final int reminderTime, ReminderOffset reminderOffset) {
        if ((reminderTime > 0) && (reminderOffset != null)) {
            final int hours = TimeUtils.hoursOf(reminderTime);
            final int minutes = TimeUtils.minutesOf(reminderTime);
            Calendar scheduleStart = noteDate.toCalendar(hours, minutes);
            int offsetSeconds = reminderOffset.getSeconds();
            if (offsetSeconds > 1) {
                scheduleStart.add(Calendar.SECOND, (-1) * offsetSeconds);
            }
            Date now = settings.getClock().now();
            if (scheduleStart.getTime().getTime() >= now.getTime()) {
                // The note's id fills the id slot, and the reminder runs once.
                Reminder reminder = new Reminder(EventType.NOTE_REMAINDER, noteId, scheduleStart.getTime(), RepeatMode.ONCE);
                settings.getScheduler().schedule(reminder);
            }
        }
    }

    public void startNuvaringNotification(final long eventId, final int reminderTime) {
        // This is the only start method that writes a debug log line before scheduling.
        Log.d("NotificationModel", "startNuvaringNotification");
        scheduleDaily(EventType.NUVARING, eventId, reminderTime);
    }

    public void startOvulationNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.OVULATION, eventId, reminderTime);
    }

    public void startPregnancyNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.PREGNANCY, eventId, reminderTime);
    }

    public void startWeightNotification(final long eventId, final int reminderTime) {
        scheduleDaily(EventType.WEIGHT, eventId, reminderTime);
    }

    /**
     * Enqueues an app-use reminder immediately with id 0L, unlike scheduleAppUseReminder, which
     * sets a date.
     */
    public void scheduleAppUseNow() {
        settings.getScheduler().enqueue(new Reminder(EventType.APP_USE_REMINDER, 0L));
    }

    public void scheduleBmt(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.BMT, eventId));
    }

    public void scheduleBreastSelfExam(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.BREAST_SELF_EXAM, eventId));
    }

    public void scheduleContraceptivePatch(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.CONTRACEPTIVE_PATCH, eventId));
    }

    public void scheduleContraceptivePillBefore(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.CONTRACEPTIVE_PILL_BEFORE, eventId));
    }

    public void scheduleContraceptivePill(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.CONTRACEPTIVE_PILL, eventId));
    }

    public void scheduleDepoInjection(long eventId) {
        settings.getScheduler().enqueue(new Reminder(EventType.DEPO_INJECTION, eventId));
    }


}
