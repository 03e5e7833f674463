/*
 * Read-only statistics screen that shows the last visit date and the rounded average cycle and
 * period lengths. When an average is not positive, the configured length is shown instead.
 */
package com.dorsanex;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.dorsanex.model.CalendarDay;

import java.text.DecimalFormat;

public class StatisticsActivity extends GenericActivity
{
    @Override
    public final boolean isChildActivity()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getString(Strings.statistics));
        setContentView(Layouts.statistics);
        TextView tvLastVisit = (TextView) findViewById(Ids.lastVisitText);
        TextView tvCycleLength = (TextView) findViewById(Ids.cycleLengthText);
        TextView tvPeriodLength = (TextView) findViewById(Ids.periodLengthText);
        CalendarDay lastVisit = getDataManager().getLastVisitDay();
        // With no last visit a dash is shown; otherwise the date uses the device's date format.
        tvLastVisit.setText(lastVisit != null ? DateFormat.getDateFormat(this).format(lastVisit.toDate()) : "-");
        // The pattern ##0 prints whole numbers without decimals.
        DecimalFormat df = new DecimalFormat("##0");

        // The average is rounded before it is tested. For example, 27.6 shows as 28, while an
        // average of 0 shows the configured cycle length.
        float c = (float) Math.round(getDataManager().getAverageCycleLength());
        String cs = df.format(this.getDataManager().getCycleSettings().getCycleLength());
        if (c > 0)
            tvCycleLength.setText(df.format(c));
        else
            tvCycleLength.setText(cs);

        // Period length follows the same rounding and fallback as cycle length.
        float p = (float) Math.round(getDataManager().getAveragePeriodLength());
        String ps = df.format(this.getDataManager().getCycleSettings().getPeriodLength());
        if (p > 0)
            tvPeriodLength.setText(df.format(p));
        else
            tvPeriodLength.setText(ps);
    }

    public void cancelRecord(View v)
    {
        this.finish();
    }
}
