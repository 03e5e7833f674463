/*
 * NotificationModel passes untimed Reminders to enqueue and timed ones to schedule.
 */
package app.cycle2;

import app.cycle.Reminder;

public interface NotificationScheduler {

    void enqueue(Reminder reminder);

    void schedule(Reminder reminder);
}
