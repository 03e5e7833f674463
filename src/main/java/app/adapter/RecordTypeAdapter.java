/*
 * Builds lists of tracking items for a list widget. Every loader clears and refills two parallel
 * lists: recordTypes holds the items, with null marking a separator row, and rowViews holds a
 * pre-inflated view for the entry at the same index. getView hands back the stored view instead of
 * inflating, so intensity values written through setIntensityAt live in those views until the next
 * load replaces them. Loaders sort by OfferTitleComparator and differ in their source: favourites
 * first then the rest, the model's item types at three or six months back, menopause symptoms, or
 * a name search.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.cycle.TrackingItem;
import app.cycle2.CalendarModel;
import app.format.OfferTitleComparator;
import app.resources.SymptomResources;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.view.IntensityView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * TrackingItem entries, or null for a separator; index i matches index i in rowViews.
     */
    private List recordTypes;
    /**
     * One inflated row per recordTypes entry; both lists are always cleared and refilled together
     * so their sizes match.
     */
    private List rowViews;

    protected CalendarModel getRepository() {
        MainApplication app = (MainApplication)this.context.getApplicationContext();
        return app.getCalendarModel();
    }

    public RecordTypeAdapter(Context context) {
        this.context = context;
        this.rowViews = new ArrayList();
        this.recordTypes = new ArrayList();
        loadFavoritesFirst();
    }

    /**
     * Reads the intensity widget inside the stored row; a row with no intensityView, such as a
     * separator, yields 0.
     */
    public int getIntensityAt(int i) {
        ViewGroup rowView = (ViewGroup) rowViews.get(i);
        IntensityView view = (IntensityView) rowView.findViewById(R.id.intensityView);
        if (view != null) {
            return view.getValue();
        }
        return 0;
    }

    /**
     * Keeps only items whose summary string contains search, ignoring case, and highlights every
     * match. A null or empty search yields an empty list, not the full one.
     */
    public void filterByName(String search){
        rowViews.clear();
        recordTypes.clear();
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TrackingItem[] symptoms = TrackingItem.symptoms;
        // Arrays.sort reorders the static TrackingItem.symptoms array itself, so other readers of
        // that array see this order afterwards.
        Arrays.sort(symptoms, new OfferTitleComparator(context));

        // first step: retrieving symptoms, adding into recordTypes, sorted alphabetically
        for (int i = 0; i < symptoms.length; i++) {
            TrackingItem rt = symptoms[i];
            // Both sides are lowercased, so "Pain" and "pain" match alike.
            String trackingItemName = this.context.getString(SymptomResources.getSymptomSummaryRes(rt)).toLowerCase();
            // checking if result from query is not null or empty and if the record type contains the searched string
            if (search != null && !search.equals("") && trackingItemName.contains(search.toLowerCase()))
            {
                recordTypes.add(rt);
            }
        }

        //second step: populating rowViews based on recordTypes list content
        for (int i = 0; i < recordTypes.size(); i++) {
            TrackingItem rt = (TrackingItem) recordTypes.get(i);
            ViewGroup rowView;
            if (rt != null) {
                rowView = (ViewGroup) inflater.inflate(R.layout.record_type_item, null);
                ImageView imgView = (ImageView) rowView.findViewById(R.id.iconView);
                imgView.setImageResource(SymptomResources.getSymptomTitleRes(rt));
                TextView summaryView = (TextView) rowView.findViewById(R.id.summaryView);
                String summaryText = this.context.getString(SymptomResources.getSymptomSummaryRes(rt));
                Spannable spanText = new SpannableString(summaryText);
                // The row text keeps its original case; only the copy used for searching is
                // lowercased, so span offsets still line up with the shown text.
                search = search.toLowerCase();
                summaryText = summaryText.toLowerCase();
                //finding search string and filling its background with yellow
                int index = 0;
                // Example: summary "Back pain" and search "a" give "back pain", with matches at 1
                // and 6, each getting a one-character span. index advances by 1, not by the search
                // length, so overlapping matches are found too: "aa" in "aaa" spans 0–2 and 1–3.
                while (summaryText.indexOf(search, index)>-1) {
                    index = summaryText.indexOf(search, index);
                    spanText.setSpan(new BackgroundColorSpan(0xFFFFFF00), index, index + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index += 1; //finding next string
                }
                summaryView.setText(spanText);
                this.rowViews.add(rowView);
            } else {
                rowView = (ViewGroup) inflater.inflate(R.layout.favourites_splitter_item, null);
                this.rowViews.add(rowView);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Writes into the stored row, which getView returns as is, so the value shows without a
     * rebind; rows with no intensityView are skipped.
     */
    public void setIntensityAt(int position, int value) {
        ViewGroup rowView = (ViewGroup) rowViews.get(position);
        IntensityView view = (IntensityView) rowView.findViewById(R.id.intensityView);
        if (view != null) {
            view.setValue(value);
        }
    }

    /**
     * Puts the items that getAllEntries returns first, then a null separator, then all other
     * items, each group in title order.
     */
    public void loadFavoritesFirst() {
        rowViews.clear();
        recordTypes.clear();
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Membership is tested with contains, so this list must hold TrackingItem values equal to
        // entries of TrackingItem.symptoms.
        List favorites = getRepository().getAllEntries();
        TrackingItem[] symptoms = TrackingItem.symptoms;
        Arrays.sort(symptoms, new OfferTitleComparator(context));
        for (int i = 0; i < symptoms.length; i++) {
            TrackingItem rt = symptoms[i];
            if (favorites.contains(rt)) {
                recordTypes.add(rt);
            }
            // Checked after each item, the separator is appended once the favourite count is
            // reached. Example: favourites {A, C} among sorted A, B, C, D: after C the size is 2,
            // so null goes in and the size becomes 3, which never equals 2 again; the second pass
            // then adds B and D, giving A, C, null, B, D. No favourites means no separator, and
            // favourites missing from symptoms keep the size short, so none is added.
            if (recordTypes.size() == favorites.size() && recordTypes.size() != 0) {
                recordTypes.add(null); // line separator
            }
        }
        for (int i = 0; i < symptoms.length; i++) {
            TrackingItem rt = symptoms[i];
            if (!favorites.contains(rt)) {
                recordTypes.add(rt);
            }
        }

        // Builds a record_type_item row with icon and summary for each item, and a
        // favourites_splitter_item row for each null; the other loaders repeat this step.
        for (int i = 0; i < recordTypes.size(); i++) {
            TrackingItem rt = (TrackingItem) recordTypes.get(i);
            ViewGroup rowView;
            if (rt != null) {
                rowView = (ViewGroup) inflater.inflate(R.layout.record_type_item, null);
                ImageView imgView = (ImageView) rowView.findViewById(R.id.iconView);
                imgView.setImageResource(SymptomResources.getSymptomTitleRes(rt));
                TextView summaryView = (TextView) rowView.findViewById(R.id.summaryView);
                summaryView.setText(SymptomResources.getSymptomSummaryRes(rt));
                this.rowViews.add(rowView);
            } else {
                rowView = (ViewGroup) inflater.inflate(R.layout.favourites_splitter_item, null);
                this.rowViews.add(rowView);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Lists the item types the model returns for the date three months before today, sorted by
     * title, with no separator; the returned array is sorted in place.
     */
    public void loadDefaultGroup() {
        rowViews.clear();
        recordTypes.clear();
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TrackingItem[] symptoms = getRepository().getRecordTypesAt(CalendarDate.today().plusMonths(-3));
        Arrays.sort(symptoms, new OfferTitleComparator(context));
        for (int i = 0; i < symptoms.length; i++) {
            TrackingItem rt = symptoms[i];
            recordTypes.add(rt);
        }

        for (int i = 0; i < recordTypes.size(); i++) {
            TrackingItem rt = (TrackingItem) recordTypes.get(i);
            ViewGroup rowView;
            if (rt != null) {
                rowView = (ViewGroup) inflater.inflate(R.layout.record_type_item, null);
                ImageView imgView = (ImageView) rowView.findViewById(R.id.iconView);
                imgView.setImageResource(SymptomResources.getSymptomTitleRes(rt));
                TextView summaryView = (TextView) rowView.findViewById(R.id.summaryView);
                summaryView.setText(SymptomResources.getSymptomSummaryRes(rt));
                this.rowViews.add(rowView);
            } else {
                rowView = (ViewGroup) inflater.inflate(R.layout.favourites_splitter_item, null);
                this.rowViews.add(rowView);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Same as loadDefaultGroup but for the date six months before today.
     */
    public void loadAlternateGroup() {
        rowViews.clear();
        recordTypes.clear();
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TrackingItem[] symptoms = getRepository().getRecordTypesAt(CalendarDate.today().plusMonths(-6));
        Arrays.sort(symptoms, new OfferTitleComparator(context));
        for (int i = 0; i < symptoms.length; i++) {
            TrackingItem rt = symptoms[i];
            recordTypes.add(rt);
        }

        for (int i = 0; i < recordTypes.size(); i++) {
            TrackingItem rt = (TrackingItem) recordTypes.get(i);
            ViewGroup rowView;
            if (rt != null) {
                rowView = (ViewGroup) inflater.inflate(R.layout.record_type_item, null);
                ImageView imgView = (ImageView) rowView.findViewById(R.id.iconView);
                imgView.setImageResource(SymptomResources.getSymptomTitleRes(rt));
                TextView summaryView = (TextView) rowView.findViewById(R.id.summaryView);
                summaryView.setText(SymptomResources.getSymptomSummaryRes(rt));
                this.rowViews.add(rowView);
            } else {
                rowView = (ViewGroup) inflater.inflate(R.layout.favourites_splitter_item, null);
                this.rowViews.add(rowView);
            }
        }

        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.recordTypes.size();
    }

    /**
     * Returns null for a separator row.
     */
    public Object getItem(int position) {
        return recordTypes.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; the prebuilt row is returned, so each row's widget state
        // survives scrolling.
        return (View) this.rowViews.get(position);
    }

    /**
     * Lists every TrackingItem.menopauseSymptoms entry in title order, with no separator; that
     * static array is sorted in place.
     */
    public void loadMenopauseSymptoms() {
        rowViews.clear();
        recordTypes.clear();
        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CalendarModel model = getRepository();
        TrackingItem[] symptoms = TrackingItem.menopauseSymptoms;
        Arrays.sort(symptoms, new OfferTitleComparator(context));
        for (int i = 0; i < symptoms.length; i++) {
            TrackingItem rt = symptoms[i];
            recordTypes.add(rt);
        }

        for (int i = 0; i < recordTypes.size(); i++) {
            TrackingItem rt = (TrackingItem) recordTypes.get(i);
            ViewGroup rowView;
            if (rt != null) {
                rowView = (ViewGroup) inflater.inflate(R.layout.record_type_item, null);
                ImageView imgView = (ImageView) rowView.findViewById(R.id.iconView);
                imgView.setImageResource(SymptomResources.getSymptomTitleRes(rt));
                TextView summaryView = (TextView) rowView.findViewById(R.id.summaryView);
                summaryView.setText(SymptomResources.getSymptomSummaryRes(rt));
                this.rowViews.add(rowView);
            } else {
                rowView = (ViewGroup) inflater.inflate(R.layout.favourites_splitter_item, null);
                this.rowViews.add(rowView);
            }
        }

        this.notifyDataSetChanged();
    }
}
