/*
 * Builds a flat list that mixes phase header rows and symptom rows from the model's predictors,
 * and keeps a pre-inflated view for each row at the same index in rowViews. With pregnancies,
 * predictors come from getStatistics and only their symptoms are listed; otherwise they come from
 * getSummary and each predictor row is followed by its symptoms. Each symptom row's IntensityView
 * reports changes through onDayClick, which copies the value to every row for the same item. Rows
 * are built once, in the constructor.
 */
package app.adapter;

import app.cycle.ItemCount;
import app.cycle.SymptomPredictor;
import app.cycle.CalendarDate;
import app.cycle.TrackingItem;
import app.cycle2.CalendarModel;
import app.format.AppUtils;
import app.resources.SymptomResources;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.view.DayClickListener;
import com.dorsanex.view.IntensityView;

import java.util.ArrayList;
import java.util.List;

public class SectionedIntensityAdapter extends BaseAdapter implements DayClickListener {

    private Context context;
    private List rowViews;
    /**
     * Holds SymptomPredictor and ItemCount objects; rowViews gets a view only for those two kinds,
     * so indexes line up only while rows holds nothing else.
     */
    private List rows;

    protected CalendarModel getRepository() {
        MainApplication app = (MainApplication) this.context.getApplicationContext();
        return app.getCalendarModel();
    }

    public SectionedIntensityAdapter(Context context) {
        this.context = context;
        this.rowViews = new ArrayList();
        this.rows = new ArrayList();
        rebuildRows();
    }

    @Override
    public void onDayClick(TrackingItem rt, int intensity) {
        for (int i = 0; i < this.rows.size(); i++) {
            Object row = this.rows.get(i);
            if (row instanceof ItemCount) {
                ItemCount ic = (ItemCount) row;
                if (ic.getItem().equals(rt)) {
                    ViewGroup rowView = (ViewGroup) rowViews.get(i);
                    IntensityView view = (IntensityView) rowView.findViewById(R.id.intensityView);
                    if (view != null) {
                        view.setValue(intensity);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for a row with no intensityView, such as a phase header.
     */
    public int getIntensityAt(int i) {
        ViewGroup rowView = (ViewGroup) this.rowViews.get(i);
        IntensityView view = (IntensityView) rowView.findViewById(R.id.intensityView);
        if (view != null) {
            return view.getValue();
        }
        return 0;
    }

    /**
     * Besides the value, also binds the widget to the given item.
     */
    public void setIntensityAt(int position, int value, TrackingItem rt) {
        ViewGroup rowView = (ViewGroup) rowViews.get(position);
        IntensityView view = (IntensityView) rowView.findViewById(R.id.intensityView);
        if (view != null) {
            view.setValue(value);
            view.setRecordType(rt);
        }
    }

    private void rebuildRows() {
        rowViews.clear();
        this.rows.clear();

        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CalendarModel calendarModel = getRepository();

        // With pregnancies no header rows are added, so the list holds only symptom rows.
        if (calendarModel.hasPregnancies()) {
            for (Object p : calendarModel.getStatistics().getPhases()) {
                SymptomPredictor predictor = ((SymptomPredictor) p);
                this.rows.addAll(predictor.getSymptoms());
            }
        } else {
            for (Object p : calendarModel.getSummary().getPhases()) {
                SymptomPredictor predictor = ((SymptomPredictor) p);
                this.rows.add(predictor);
                this.rows.addAll(predictor.getSymptoms());
            }
        }

        for (int i = 0; i < this.rows.size(); i++) {
            Object row =  this.rows.get(i);
            if (row instanceof SymptomPredictor) {
                SymptomPredictor predictor = (SymptomPredictor) row;
                ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.symptoms_item, null);
                TextView textView = (TextView) rowView.findViewById(R.id.summaryView);

                // Example: a current date of the 3rd and a predicted date of the 7th give "3
                // <month> - 7 <month> - <title>", with the month text from formatMonthAbbrev; when
                // both dates share a key the range collapses to "3 <month> - <title>".
                String rawDate = "";
                rawDate += predictor.getCurrentDate().getDay() +
                        " " + AppUtils.formatMonthAbbrev(context, predictor.getCurrentDate());
                if (predictor.getCurrentDate().toDateKey() != predictor.getPredictedDate().toDateKey()) {
                    rawDate += " - ";
                    rawDate += predictor.getPredictedDate().getDay() +
                            " " + AppUtils.formatMonthAbbrev(context, predictor.getPredictedDate());
                }
                rawDate += " - " + predictor.getTitle(context);
                textView.setText(rawDate);
                TextView descriptionView = (TextView) rowView.findViewById(R.id.descriptionView);
                descriptionView.setText(predictor.getDescription(context));
                this.rowViews.add(rowView);
            } else if (row instanceof ItemCount) {
                ItemCount ic = (ItemCount) row;
                ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.record_type_count_item, null);
                IntensityView intensityView = ((IntensityView) rowView.findViewById(R.id.intensityView));
                // Registers this adapter so changes made in the widget reach onDayClick.
                intensityView.setUpdateListener(this);
                ImageView imgView = (ImageView) rowView.findViewById(R.id.iconView);
                imgView.setImageResource(SymptomResources.getSymptomTitleRes(ic.getItem()));
                TextView summaryView = (TextView) rowView.findViewById(R.id.summaryView);
                summaryView.setText(SymptomResources.getSymptomSummaryRes(ic.getItem()));
                TextView countView = (TextView) rowView.findViewById(R.id.countView);
                CalendarModel calendarModel2 = getRepository();
                //if there isn't any input for the day, the percentage of prediction will be shown
                if (calendarModel2.hasRecordOf(CalendarDate.today(), ic.getItem())) {
                    countView.setText("");
                } else {
                    countView.setText(ic.getCount() + "%");
                }
                this.rowViews.add(rowView);
            }
        }

        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.rows.size();
    }

    public Object getItem(int position) {
        return this.rows.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the prebuilt row and ignores convertView, so IntensityView values survive
        // scrolling.
        return (View) this.rowViews.get(position);
    }

}
