/*
 * Converts EntryRecord objects to and from a compact text form. Each record is four '|'-separated
 * fields (lowercased category, note, integer value, flow value) closed by "|^", and a list is
 * those records written one after another. parseAll splits the text on '^' and passes each piece
 * to the string constructor; serializeAll joins serialize() results in list order. Only type,
 * note, value and flow are carried in the text, so startTime, endTime and date come back as 0 or
 * null.
 */
package app.cycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class EntryRecord implements Serializable {
    private Category type;
    private long startTime;
    private long endTime;
    private CalendarDate date;
    private String note;
    private ReminderOffset flow;
    private int value;

    /**
     * A new record starts with category GC, the same fallback the parser uses when it cannot read
     * a category name.
     */
    public EntryRecord() {
        this.type = Category.GC;
    }

    public static List parseAll(String data) {
        List result = new ArrayList();
        // StringTokenizer drops empty tokens, so "^^" or a trailing '^' adds no extra record, and
        // an empty string gives an empty list.
        StringTokenizer st = new StringTokenizer(data, "^");
        while (st.hasMoreTokens()) {
            result.add(new EntryRecord(st.nextToken()));
        }
        return result;
    }

    public static String serializeAll(List list) {
        StringBuffer result = new StringBuffer();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            result.append(((EntryRecord) iter.next()).serialize());
        }
        return result.toString();
    }

    public CalendarDate getDate() {
        return this.date;
    }

    public String getNote() {
        return this.note;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public Category getType() {
        return this.type;
    }

    public ReminderOffset getFlow() {
        return this.flow;
    }

    /**
     * A '|' or '^' inside the note is written as a space. A null note or flow is written as an
     * empty field.
     */
    public String serialize() {
        StringBuffer result = new StringBuffer();
        // The category is written in lowercase, and the parser upper-cases it before valueOf, so
        // the name survives a round trip.
        result.append(this.type.toString().toLowerCase());
        result.append("|");
        String str = this.note;
        if (str != null) {
            result.append(str.replace('|', ' ').replace('^', ' '));
        }
        result.append("|");
        result.append(this.value);
        result.append("|");
        ReminderOffset reminderOffset = this.flow;
        if (reminderOffset != null) {
            result.append(reminderOffset.getValue());
        }
        result.append("|^");
        return result.toString();
    }

    public long getStartTime() {
        return this.startTime;
    }

    public int getValue() {
        return this.value;
    }

    public void setDate(CalendarDate date2) {
        this.date = date2;
    }

    public void setNote(String note2) {
        this.note = note2;
    }

    public void setEndTime(long endTime2) {
        this.endTime = endTime2;
    }

    public void setType(Category type2) {
        this.type = type2;
    }

    public void setFlow(ReminderOffset flow2) {
        this.flow = flow2;
    }

    public void setStartTime(long startTime2) {
        this.startTime = startTime2;
    }

    public void setValue(int value2) {
        this.value = value2;
    }

    public EntryRecord(String data) {
        // Delimiters are returned as tokens so the loop can count '|' to know which field it is
        // reading. An empty field produces no token and leaves that field at its default. Example:
        // "sg||3||" gives type SG, note null, value 3 and flow null, so an empty note written by
        // serialize reads back as null.
        StringTokenizer tokens = new StringTokenizer(data, "|", true);
        int i = 0;
        while (tokens.hasMoreTokens()) {
            String element = tokens.nextToken();
            if (element.equals("|")) {
                i++;
            } else if (i == 0) {
                try {
                    this.type = Category.valueOf(element.toUpperCase());
                } catch (Exception e) {
                    this.type = Category.GC;
                }
            } else if (i == 1) {
                this.note = element;
            } else if (i == 2) {
                // This field is not guarded: a non-numeric value makes the constructor throw
                // NumberFormatException, and parseAll throws with it.
                this.value = Integer.parseInt(element);
            } else if (i == 3) {
                try {
                    // Any failure here, whether non-numeric text or an exception from fromValue,
                    // leaves flow null.
                    this.flow = ReminderOffset.fromValue(Integer.parseInt(element));
                } catch (Exception e2) {
                    this.flow = null;
                }
            }
        }
    }

    public enum Category {
        GC,
        SG,
        BT,
        BHB,
        GP,
        OBS,
        MW,
        OTH
    }
}
