/*
 * Lists cycle statistics from the application's shared CalendarModel, one StatType per row. The
 * constructor fixes which types appear. getItemViewType splits them into titled heading rows and
 * labelled value rows. getView fills each row with text from getTitle or getLabel, getValueText
 * and getCycleRangesText. Values are read from the model each time a row is bound, but the set of
 * rows is not recomputed after construction.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.cycle.DateRange;
import app.cycle.StatType;
import app.format.AppUtils;
import app.cycle2.CalendarModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StatsAdapter extends BaseAdapter {
    /**
     * StatType values chosen in the constructor, in enum order.
     */
    private List items;
    /**
     * Used for strings, for layout inflation and to reach the application's model.
     */
    private Context context;

    public StatsAdapter(Context context) {
        // Assigned first because getCycleData reaches the model through the context.
        this.context = context;
        this.items = new ArrayList();
        boolean sexInfoAvailable = getCycleData().hasSexRecords();
        // Walks StatType in declaration order, so the row order follows the enum.
        for (StatType statType : StatType.values()) {
            // These four types appear only when the model reports sex records.
            if (statType == StatType.ORGASM_PER_WEEK ||
                    statType == StatType.ORGASM_PER_MONTH ||
                    statType == StatType.ORGASM_PER_YEAR ||
                    statType == StatType.ORGASM_PER) {
                if (sexInfoAvailable) {
                    items.add(statType);
                }
            }
            else if (statType == StatType.UNUSUAL_LONG_CYCLES) {
                // The unusual-long-cycles row is added only for a non-zero ignore length; every
                // type not named in these branches is always added.
                if (getCycleData().getProfile().getPeriodIgnoreCycleLength() != 0) {
                    items.add(statType);
                }
            }
            else {
                items.add(statType);
            }
        }
    }

    /**
     * Subtitle for rows of view type 0: a time window, with per week, per month or per year in
     * front for rate rows, e.g. per week + ', ' + last twelve months. Types without a case return
     * null, which makes getView hide the label.
     */
    private String getLabel(StatType statType) {
        if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_3_MONTHS) {
            return this.context.getString(AppStrings.lastThreeMonths);
        }
        if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_6_MONTHS) {
            return this.context.getString(AppStrings.lastSixMonths);
        }
        if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_9_MONTHS) {
            return this.context.getString(AppStrings.lastNineMonths);
        }
        if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_12_MONTHS) {
            return this.context.getString(AppStrings.lastTwelveMonths);
        }
        if (statType == StatType.AVERAGE_PERIOD_LENGTH) {
            return this.context.getString(AppStrings.lastTwelveMonths);
        }
        if (statType == StatType.SEX_PER_WEEK) {
            return this.context.getString(AppStrings.perWeek) + ", " + this.context.getString(AppStrings.lastTwelveMonths);
        }
        if (statType == StatType.SEX_PER_MONTH) {
            return this.context.getString(AppStrings.perMonth) + ", " + this.context.getString(AppStrings.lastTwelveMonths);
        }
        if (statType == StatType.SEX_PER_YEAR) {
            return this.context.getString(AppStrings.perYear) + ", " + this.context.getString(AppStrings.lastTwelveMonths);
        }
        if (statType == StatType.ORGASM_PER_WEEK) {
            return this.context.getString(AppStrings.perWeek) + ", " + this.context.getString(AppStrings.lastTwelveMonths);
        }
        if (statType == StatType.ORGASM_PER_MONTH) {
            return this.context.getString(AppStrings.perMonth) + ", " + this.context.getString(AppStrings.lastTwelveMonths);
        }
        if (statType == StatType.ORGASM_PER_YEAR) {
            return this.context.getString(AppStrings.perYear) + ", " + this.context.getString(AppStrings.lastTwelveMonths);
        }
        if (statType == StatType.SHORTEST_CYCLE_LENGTH) {
            return this.context.getString(AppStrings.lastTwelveMonths);
        }
        if (statType == StatType.LONGEST_CYCLE_LENGTH) {
            return this.context.getString(AppStrings.lastTwelveMonths);
        }
        return null;
    }

    /**
     * Heading text for titled rows. UNUSUAL_LONG_CYCLES gets a title only when the ignore length
     * is positive, the same test getValueText uses. Unmatched types return null.
     */
    private String getTitle(StatType statType) {
        if (statType == StatType.START_DATE_OF_FIRST_CYCLE) {
            return this.context.getString(AppStrings.startDateOfFirstCycle);
        }
        if (statType == StatType.AVERAGE_CYCLE_LENGTH) {
            return this.context.getString(AppStrings.averageCycleLength);
        }
        if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_3_MONTHS) {
            return this.context.getString(AppStrings.averageCycleLength);
        }
        if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_6_MONTHS) {
            return this.context.getString(AppStrings.averageCycleLength);
        }
        if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_9_MONTHS) {
            return this.context.getString(AppStrings.averageCycleLength);
        }
        if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_12_MONTHS) {
            return this.context.getString(AppStrings.averageCycleLength);
        }
        if (statType == StatType.SHORTEST_CYCLE) {
            return this.context.getString(AppStrings.shortestCycle);
        }
        if (statType == StatType.SHORTEST_CYCLE_LENGTH) {
            return this.context.getString(AppStrings.shortestCycle);
        }
        if (statType == StatType.LONGEST_CYCLE_LENGTH) {
            return this.context.getString(AppStrings.longestCycle);
        }
        if (statType == StatType.LONGEST_CYCLE) {
            return this.context.getString(AppStrings.longestCycle);
        }
        if (statType == StatType.AVERAGE_PERIOD) {
            return this.context.getString(AppStrings.averagePeriodLength);
        }
        if (statType == StatType.AVERAGE_PERIOD_LENGTH) {
            return this.context.getString(AppStrings.averagePeriodLength);
        }
        if (statType == StatType.SEX_PER) {
            return this.context.getString(AppStrings.sexFrequency);
        }
        if (statType == StatType.SEX_PER_WEEK) {
            return this.context.getString(AppStrings.sexFrequency);
        }
        if (statType == StatType.SEX_PER_MONTH) {
            return this.context.getString(AppStrings.sexFrequency);
        }
        if (statType == StatType.SEX_PER_YEAR) {
            return this.context.getString(AppStrings.sexFrequency);
        }
        if (statType == StatType.ORGASM_PER_WEEK) {
            return this.context.getString(AppStrings.orgasmFrequency);
        }
        if (statType == StatType.ORGASM_PER) {
            return this.context.getString(AppStrings.orgasmFrequency);
        }
        if (statType == StatType.ORGASM_PER_MONTH) {
            return this.context.getString(AppStrings.orgasmFrequency);
        }
        if (statType == StatType.ORGASM_PER_YEAR) {
            return this.context.getString(AppStrings.orgasmFrequency);
        }
        if (statType == StatType.UNUSUAL_LONG_CYCLES) {
            if (getCycleData().getProfile().getPeriodIgnoreCycleLength() > 0) {
                return this.context.getString(AppStrings.unusualLongCycles);
            }
            return null;
        }
        if (statType == StatType.FIRST_DAY_OF_LAST_CYCLE) {
            return this.context.getString(AppStrings.firstDayOfLastCycle);
        }
        return null;
    }

    /**
     * Only UNUSUAL_LONG_CYCLES yields details. Other types, or an empty range list, return null so
     * getView hides the details view.
     */
    private String getCycleRangesText(StatType statType) {
        if (statType == StatType.UNUSUAL_LONG_CYCLES) {
            List<DateRange> cycleRanges = getCycleData().getUnusualLongCycles();
            if (cycleRanges.size() > 0) {
                StringBuffer sb = new StringBuffer();
                Iterator<DateRange> i = cycleRanges.iterator();
                while (i.hasNext()) {
                    DateRange range = i.next();
                    // Entries are separated by newlines, with none before the first.
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    // Each entry reads start-end (N days), with both dates in the system date
                    // format.
                    sb.append(AppUtils.formatDateSystem(
                            this.context,
                            range.getStart()
                    ));
                    sb.append("-");
                    sb.append(AppUtils.formatDateSystem(
                            this.context,
                            range.getEnd()
                    ));
                    sb.append(" (");
                    // The count is inclusive: a range with day offset 44 shows 45, directly
                    // followed by the days string with no space.
                    sb.append(String.valueOf(range.getDayOffset() + 1));
                    sb.append(this.context.getString(AppStrings.days));
                    sb.append(")");
                }
                return sb.toString();
            }
            return null;
        }
        return null;
    }

    /**
     * Picks the formatted value for a type through a nested if-else chain. Numeric stats need a
     * positive result and date stats a non-null date; otherwise control falls through to the
     * trailing '-' placeholder.
     */
    private String getValueText(StatType statType) {
        CalendarModel model = getCycleData();
        if (statType == StatType.START_DATE_OF_FIRST_CYCLE) {
            CalendarDate date = model.getFirstCycleStart();
            if (date != null) {
                return AppUtils.formatShortDate(this.context, date);
            }
        }
        else {
            if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_3_MONTHS) {
                // Average over the last 3 months. A result of 28 becomes '28', a space, then the
                // days string; 0 or less falls through to '-'. The 6, 9 and 12 month cases below
                // follow the same rule.
                int maxDays = model.getAverageCycleLength(3);
                if (maxDays > 0) {
                    return String.valueOf(maxDays) + " " + this.context.getString(AppStrings.days);
                }
            }
            else {
                if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_6_MONTHS) {
                    int maxDays = model.getAverageCycleLength(6);
                    if (maxDays > 0) {
                        return String.valueOf(maxDays) + " " + this.context.getString(AppStrings.days);
                    }
                }
                else {
                    if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_9_MONTHS) {
                        int maxDays = model.getAverageCycleLength(9);
                        if (maxDays > 0) {
                            return String.valueOf(maxDays) + " " + this.context.getString(AppStrings.days);
                        }
                    }
                    else {
                        if (statType == StatType.AVERAGE_CYCLE_LENGTH_LAST_12_MONTHS) {
                            int maxDays = model.getAverageCycleLength(12);
                            if (maxDays > 0) {
                                return String.valueOf(maxDays) + " " + this.context.getString(AppStrings.days);
                            }
                        }
                        else if (statType == StatType.AVERAGE_PERIOD_LENGTH) {
                            // Average period length over 12 months, with the same positive check
                            // and days suffix.
                            int days = model.getAveragePeriodLength(12);
                            if (days > 0) {
                                return String.valueOf(days) + " " + this.context.getString(AppStrings.days);
                            }
                        }
                        else if (statType == StatType.SEX_PER_WEEK) {
                            double sex = model.getSexCountRate7();
                            // Rates of 0.01 or less count as none and fall through to '-'. Larger
                            // rates use '#.#', so 2.46 becomes '2.5' and 3.0 becomes '3'.
                            if (sex > 0.01) {
                                DecimalFormat df = new DecimalFormat("#.#");
                                return df.format(sex);
                            }
                        }
                        else if (statType == StatType.SEX_PER_MONTH) {
                            double sex = model.getSexCountRate30();
                            if (sex > 0.01) {
                                DecimalFormat df = new DecimalFormat("#.#");
                                return df.format(sex);
                            }
                        }
                        else if (statType == StatType.SEX_PER_YEAR) {
                            double sex = model.getSexCountRate365();
                            if (sex > 0.01) {
                                DecimalFormat df = new DecimalFormat("#.#");
                                return df.format(sex);
                            }
                        }
                        else if (statType == StatType.ORGASM_PER_WEEK) {
                            // Reads the model's weighted sex rate for the per-week row, with the
                            // same 0.01 threshold and format; the month and year rows below match
                            // it.
                            double orgasm = model.getWeightedSexRate7();
                            if (orgasm > 0.01) {
                                DecimalFormat df = new DecimalFormat("#.#");
                                return df.format(orgasm);
                            }
                        }
                        else if (statType == StatType.ORGASM_PER_MONTH) {
                            double orgasm = model.getWeightedSexRate30();
                            if (orgasm > 0.01) {
                                DecimalFormat df = new DecimalFormat("#.#");
                                return df.format(orgasm);
                            }
                        }
                        else if (statType == StatType.ORGASM_PER_YEAR) {
                            double orgasm = model.getWeightedSexRate365();
                            if (orgasm > 0.01) {
                                DecimalFormat df = new DecimalFormat("#.#");
                                return df.format(orgasm);
                            }
                        }
                        else if (statType == StatType.SHORTEST_CYCLE_LENGTH) {
                            // A length of 0 or less means no cycle data and shows '-'.
                            int cycle = model.getShortestCycleLength();
                            if (cycle > 0) {
                                return String.valueOf(cycle) + " " + this.context.getString(AppStrings.days);
                            }
                        }
                        else if (statType == StatType.LONGEST_CYCLE_LENGTH) {
                            int years = model.getLongestCycleLength();
                            if (years > 0) {
                                return String.valueOf(years) + " " + this.context.getString(AppStrings.days);
                            }
                        }
                        else {
                            // Returns '' when long cycles exist, so the titled row hides its value
                            // and shows only the ranges. Returns '-' when none were found, and
                            // null when the ignore length is not positive.
                            if (statType == StatType.UNUSUAL_LONG_CYCLES) {
                                if (getCycleData().getProfile().getPeriodIgnoreCycleLength() > 0) {
                                    if (getCycleData().getUnusualLongCycles().size() > 0) {
                                        return "";
                                    }
                                    else {
                                        return "-";
                                    }
                                }
                                return null;
                            }
                            if (statType == StatType.FIRST_DAY_OF_LAST_CYCLE) {
                                // Formats the model's getLastOvulationDate result; a null date
                                // falls through to '-'.
                                CalendarDate date = model.getLastOvulationDate();
                                if (date != null) {
                                    return AppUtils.formatShortDate(this.context, date);
                                }
                            }
                            else {
                                // Every remaining type, such as the heading types with no value of
                                // their own, returns '' so the titled row hides its value view.
                                return "";
                            }
                        }
                    }
                }
            }
        }

        // Shared placeholder for each branch whose value was missing or not positive.
        return "-";
    }

    /**
     * Fetches the model on every call; the application context must be a MainApplication, or the
     * cast throws.
     */
    protected CalendarModel getCycleData() {
        return ((MainApplication)this.context.getApplicationContext()).getCalendarModel();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Two layouts, 0 for labelled value rows and 1 for titled rows, matching getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        StatType statType = (StatType)this.items.get(position);
        // Heading-style types use the titled layout (1); all others, such as windowed averages and
        // per-period rates, use the labelled layout (0).
        if (statType == StatType.START_DATE_OF_FIRST_CYCLE ||
                statType == StatType.AVERAGE_CYCLE_LENGTH ||
                statType == StatType.SHORTEST_CYCLE ||
                statType == StatType.LONGEST_CYCLE ||
                statType == StatType.AVERAGE_PERIOD ||
                statType == StatType.SEX_PER ||
                statType == StatType.UNUSUAL_LONG_CYCLES ||
                statType == StatType.ORGASM_PER ||
                statType == StatType.FIRST_DAY_OF_LAST_CYCLE) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StatType statType = (StatType)this.items.get(i);
        int viewType = getItemViewType(i);
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rowView;
        if (viewType == 0) {
            rowView = (ViewGroup) inflater.inflate(LayoutIds.statItem, null);
            TextView labelView = (TextView)rowView.findViewById(IdResources.statLabel);
            TextView statView = (TextView)rowView.findViewById(IdResources.statValue);
            TextView cycleRangeView = (TextView)rowView.findViewById(IdResources.statDetails);
            // A null label or details text hides that view, so the row collapses around it.
            String label = getLabel(statType);
            if (label != null) {
                labelView.setText(label);
            }
            else {
                labelView.setVisibility(View.GONE);
            }
            String cycleRangeText = getCycleRangesText(statType);
            if (cycleRangeText != null) {
                cycleRangeView.setText(cycleRangeText);
            } else {
                cycleRangeView.setVisibility(View.GONE);
            }
            // Type-0 rows always show the value text, including '-' when no value is available.
            statView.setText(getValueText(statType));
        }
        else {
            rowView = (ViewGroup) inflater.inflate(LayoutIds.statTitledItem, null);
            TextView labelView = (TextView)rowView.findViewById(IdResources.statTitle);
            TextView statView = (TextView)rowView.findViewById(IdResources.statValue);
            labelView.setText(getTitle(statType));
            // getValueText runs up to three times here, reading the model each time; null or ''
            // hides the value view.
            if (getValueText(statType) == null || getValueText(statType).equals("")) {
                statView.setVisibility(View.GONE);
            }
            else {
                statView.setText(getValueText(statType));
            }
            // Details appear only for UNUSUAL_LONG_CYCLES with ranges, shown under the title.
            TextView cycleRangeView = (TextView)rowView.findViewById(IdResources.statDetails);
            String cycleRangeText = getCycleRangesText(statType);
            if (cycleRangeText != null) {
                cycleRangeView.setText(cycleRangeText);
            } else {
                cycleRangeView.setVisibility(View.GONE);
            }
        }
        return rowView;
    }
}
