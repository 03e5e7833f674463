/*
 * Converts birth records to and from a flat text form in which each record ends with '^' and holds
 * six '|'-separated fields: date key, time, notes, weight, height and type. parseList splits the
 * text on '^' and passes each record to parse, while serializeList joins serialize output, so the
 * two round-trip a list. describe builds a comma-separated display line from whichever fields are
 * set, formatting weight and height through the app's formatters.
 */
package app.cycle;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import com.dorsanex.AppStrings;
import format.DescriptionFormatter;
import format.SymbolFormatter;
import app.format.AppUtils;

public class BabyBirth implements Serializable {

    private CalendarDate date;
    private String notes;
    /**
     * Zero means no time was recorded, and describe prints the time only when it is above zero.
     */
    private int birthTime;
    /**
     * describe maps only 1 and 2 to labels; any other value prints nothing.
     */
    private int birthType;
    private Weight weight;
    private Length height;

    public BabyBirth() {
        this.birthTime = 0;
        this.birthType = 0;
    }

    public static List parseList(final String s, final WeightUnit weightUnit, final LengthUnit lengthUnit) {
        final List birthList = new ArrayList();
        // StringTokenizer skips empty tokens, so an empty string yields an empty list and adjacent
        // '^' separators add no record.
        final StringTokenizer tokenizer = new StringTokenizer(s, "^");
        while (tokenizer.hasMoreTokens()) {
            birthList.add(BabyBirth.parse(tokenizer.nextToken(), weightUnit, lengthUnit));
        }
        return birthList;
    }

    public static BabyBirth parse(final String s, final WeightUnit weightUnit, final LengthUnit lengthUnit) {
        final BabyBirth birth = new BabyBirth();
        int fieldNo = 0;

        // Delimiters are returned as tokens so that each '|' advances fieldNo. An empty field
        // shows up as two '|' tokens in a row, so its setter is never called and it keeps its
        // default. With notes "a", no weight and height 85, the tail "a||85|1|" leaves weight
        // null, and height and type are read from fields 4 and 5.
        final StringTokenizer tokenizer = new StringTokenizer(s, "|", true);
        while (tokenizer.hasMoreTokens()) {
            final String fieldValue = tokenizer.nextToken();
            if (fieldValue.equals("|")) {
                ++fieldNo;
            } else {
                switch (fieldNo) {
                    // A value that fails to parse is logged and skipped, so the field keeps its
                    // default. Fields 3 and 4 fail without logging, and any field past 5 is
                    // ignored.
                    case 0:
                        try {
                            birth.setDate(CalendarDate.fromDateKey(Integer.parseInt(fieldValue)));
                        } catch (final Exception e) {
                            Log.d("BabyBirth", e.getMessage());
                        }
                        break;
                    case 1:
                        try {
                            birth.setBirthTime(Integer.parseInt(fieldValue));
                        } catch (final Exception e) {
                            Log.d("BabyBirth", e.getMessage());
                        }
                        break;
                    case 2:
                        try {
                            birth.setNotes(fieldValue);
                        } catch (final Exception e) {
                            Log.d("BabyBirth", e.getMessage());
                        }
                        break;
                    case 3:
                        try {
                            birth.setWeight(Weight.fromStoredValue(Float.parseFloat(fieldValue), weightUnit));
                        } catch (final Exception e) {
                        }
                        break;
                    case 4:
                        try {
                            birth.setHeight(Length.of(Float.parseFloat(fieldValue), lengthUnit));
                        } catch (final Exception e) {
                        }
                        break;
                    case 5:
                        try {
                            birth.setBirthType(Integer.parseInt(fieldValue));
                        } catch (final Exception e) {
                            Log.d("BabyBirth", e.getMessage());
                        }
                        break;
                }
            }
        }
        return birth;
    }

    public static String serializeList(final List babyBirthList) {
        final StringBuffer buf = new StringBuffer();
        // Each serialized record already ends in '^', so plain concatenation is enough; an empty
        // list gives an empty string.
        for (final Object birth : babyBirthList) {
            buf.append(((BabyBirth) birth).serialize());
        }
        return buf.toString();
    }

    public CalendarDate getDate() {
        return this.date;
    }

    public String describe(Context context) {
        String s = "";
        if (this.notes != null && this.notes.length() > 0) {
            s = s + this.notes + ", ";
        }
        s = s + AppUtils.formatShortDate(context, this.date) + ", ";
        if (this.birthTime > 0) {
            s = s + AppUtils.formatTime(context, this.birthTime) + ", ";
        }
        if (this.weight != null) {
            SymbolFormatter formatter = new SymbolFormatter(context);
            s = s + this.weight.formatWithUnit(formatter) + ", ";
        }
        if (this.height != null) {
            DescriptionFormatter formatter = new DescriptionFormatter(context);
            s = s + this.height.formatImperial(formatter) + ", ";
        }
        if (this.birthType == 1) {
            s = s + context.getString(AppStrings.birthTypeOneLabel) + ", ";
        } else if (this.birthType == 2) {
            s = s + context.getString(AppStrings.birthTypeTwoLabel) + ", ";
        }
        // The date is always appended, so s always ends with ", " and removing the last two
        // characters drops only that trailing separator.
        return s.substring(0, s.length() - 2);
    }

    public int getBirthType() {
        return this.birthType;
    }

    public Length getHeight() {
        return this.height;
    }

    public int getBirthTime() {
        return this.birthTime;
    }

    public String getNotes() {
        return this.notes;
    }

    /**
     * The field order must match the cases in parse: date, time, notes, weight, height, type. A
     * "|" or "^" inside notes is written as a space. date must not be null.
     */
    public String serialize() {
        StringBuffer buf = new StringBuffer();
        buf.append(this.date.toDateKey());
        buf.append("|");
        buf.append(this.birthTime);
        buf.append("|");
        if (this.notes != null) {
            buf.append(this.notes.replace('|', ' ').replace('^', ' '));
        }
        buf.append("|");
        if (this.weight != null) {
            // Weight is written in kilograms, and parse rebuilds it with Weight.fromStoredValue
            // and the weightUnit passed to it.
            buf.append(this.weight.getValueInKg());
        }
        buf.append("|");
        if (this.height != null) {
            // Height is written as its raw stored value, which parse passes back to Length.of with
            // the caller's lengthUnit.
            buf.append(this.height.getValue());
        }
        buf.append("|");
        buf.append(this.birthType);
        // The closing '|' ends the type field and '^' ends the record, matching the separators
        // that parseList and parse split on.
        buf.append("|^");
        return buf.toString();
    }

    public Weight getWeight() {
        return this.weight;
    }

    public void setDate(final CalendarDate date) {
        this.date = date;
    }

    public void setBirthType(final int birthType) {
        this.birthType = birthType;
    }

    public void setHeight(final Length height) {
        this.height = height;
    }

    public void setBirthTime(final int birthTime) {
        this.birthTime = birthTime;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    public void setWeight(final Weight weight) {
        this.weight = weight;
    }
}
