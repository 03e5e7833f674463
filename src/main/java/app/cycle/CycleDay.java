/*
 * Counts entries per tracking item over a window of days ending at one date; ProfileSummary makes
 * one per window length and calls addEntry for each record date that matchesFilter accepts.
 */
package app.cycle;

import java.util.HashMap;
import java.util.Map;

public class CycleDay {
  private int day;
  private DateRange filter;
  private Map counts = new HashMap();

  public CycleDay(CalendarDate lastDay, int days) {
    super();
    this.day = days;
    // The range starts days-1 days before lastDay, so days=7 with lastDay on the 10th gives a
    // range from the 4th to the 10th.
    this.filter = new DateRange(lastDay.plusDays((-1) * days + 1), lastDay);
  }

  public void addEntry(TrackingItem c) {
    if (counts.containsKey(c)) {
      Integer i = (Integer) counts.get(c);
      i = i + 1;
      counts.put(c, i);
    } else {
      counts.put(c, 1);
    }
  }

  public boolean matchesFilter(CalendarDate d) {
    if (filter == null) {
      return false;
    } else {
      return filter.contains(d);
    }
  }

  public int getDay() {
    return day;
  }

  public int getEntryCount() {
    return counts.size();
  }

  public Map getCounts() {
    return counts;
  }

}
