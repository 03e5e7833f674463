/*
 * Mutable holder that pairs a CalendarDate with a note, an integer value, a ReminderOffset flow, a
 * long timestamp and a UserProfile source. Each field has its own setter and stays null or 0 until
 * that setter is called. No setter checks or changes its argument.
 */
package app.cycle;

public class DayEntry {
    private String note;
    private UserProfile source;
    private CalendarDate date;
    private long timestamp;
    private ReminderOffset flow;
    private int value;

    public CalendarDate getDate() {
        return this.date;
    }

    public void setDate(CalendarDate date) {
        this.date = date;
    }

    public String getNote() {
        return this.note;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value2) {
        this.value = value2;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp2) {
        this.timestamp = timestamp2;
    }

    public void setSource(UserProfile source2) {
        this.source = source2;
    }

    public void setNote(String note2) {
        this.note = note2;
    }

    public ReminderOffset getFlow() {
        return this.flow;
    }

    public void setFlow(ReminderOffset flow2) {
        this.flow = flow2;
    }
}
