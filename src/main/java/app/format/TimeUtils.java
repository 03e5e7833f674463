/*
 * Times of day as minutes since midnight, with midnight kept as 1440 rather than 0.
 */
package app.format;

import java.util.Calendar;

public abstract class TimeUtils {

    public static int currentMinutes() {
        Calendar cal = Calendar.getInstance();
        return toMinutes(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public static int minutesOf(int totalMinutes) {
        // Same as totalMinutes % 60 for non-negative input: 1445 gives 5.
        return totalMinutes - ((totalMinutes / 60) * 60);
    }

    public static int hoursOf(int totalMinutes) {
        int result = totalMinutes / 60;
        // 1440 and 1445 both give hour 24, which is reported as 0.
        return result == 24 ? 0 : result;
    }

    // Midnight (00:00) is stored as 24:00.
    public static int toMinutes(int hours, int minutes) {
        if (hours == 0 && minutes == 0) {
            hours = 24;
        }
        // Only exact 00:00 moves: toMinutes(0, 30) stays 30.
        return hours * 60 + minutes;
    }
}
