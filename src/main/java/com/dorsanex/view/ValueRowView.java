/*
 * Builds one row for a bleeding record. It inflates a single-day layout when the record has no end
 * day and a range layout otherwise. Predicted records get bold text. The percent column is blank
 * for confirmed records, shows ">90%" at 90 or above, and shows the plain probability otherwise.
 * The start day fills the day number, short weekday and abbreviated month, and the end-day views
 * are written only when an end day exists.
 */
package com.dorsanex.view;

import app.cycle.BleedingRecord;
import app.format.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class ValueRowView extends LinearLayout {

    LinearLayout container;
    TextView percentView;
    TextView dayView;
    TextView dateView;
    TextView detailView;

    TextView previousPercentView;
    TextView previousDayView;
    TextView previousDetailView;

    View topDivider;
    View bottomDivider;

    public ValueRowView(Context context, BleedingRecord record) {
        super(context);

        if (record.getEndDay() == null)
            LayoutInflater.from(context).inflate(LayoutIds.period_row, this);
        else
            LayoutInflater.from(context).inflate(LayoutIds.period_range_row, this);

        container = (LinearLayout) findViewById(IdResources.row_container);
        percentView = (TextView) findViewById(IdResources.percent_text);
        dayView = (TextView) findViewById(IdResources.day_text);
        dateView = (TextView) findViewById(IdResources.date_text);
        detailView = (TextView) findViewById(IdResources.detail_text);

        // These views are written only when the record has an end day, the case that inflates the
        // range layout.
        previousPercentView = (TextView) findViewById(IdResources.previous_percent_text);
        previousDayView = (TextView) findViewById(IdResources.previous_day_text);
        previousDetailView = (TextView) findViewById(IdResources.previous_detail_text);

        topDivider = findViewById(IdResources.top_divider);
        bottomDivider = findViewById(IdResources.bottom_divider);

        container.setBackgroundColor(record.getCycleDay());
        if (record.isPredicted()) {
            percentView.setTypeface(null, Typeface.BOLD);
            dayView.setTypeface(null, Typeface.BOLD);
            dateView.setTypeface(null, Typeface.BOLD);
            detailView.setTypeface(null, Typeface.BOLD);
        }
        else {
            percentView.setTypeface(null, Typeface.NORMAL);
            dayView.setTypeface(null, Typeface.NORMAL);
            dateView.setTypeface(null, Typeface.NORMAL);
            detailView.setTypeface(null, Typeface.NORMAL);
        }
        // Examples: a confirmed record shows nothing, probability 95 shows ">90%", and 42 shows
        // "42%".
        if (record.isConfirmed())
            percentView.setText("");
        else if (record.getProbability() >= 90)
            percentView.setText(">" + "90%");
        else
            percentView.setText(String.valueOf(record.getProbability()) + "%");
        dayView.setText(String.valueOf(record.getStartDay().getDay()));
        dateView.setText(AppUtils.formatWeekdayShort(context, record.getStartDay()));
        detailView.setText(AppUtils.formatMonthAbbrev(context, record.getStartDay()));
        if (record.getEndDay() != null){
            // The end day's number, weekday and month go into the previous* views, mirroring the
            // start-day columns.
            previousPercentView.setText(String.valueOf(record.getEndDay().getDay()));
            previousDayView.setText(AppUtils.formatWeekdayShort(context, record.getEndDay()));
            previousDetailView.setText(AppUtils.formatMonthAbbrev(context, record.getEndDay()));
        }
    }

}
