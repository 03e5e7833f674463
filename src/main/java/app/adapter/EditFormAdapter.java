/*
 * Builds and shows the editing form for one PregnancyPeriod as a RecyclerView of header,
 * text-input and tappable text rows. buildRows turns the period into a flat list of ListItem rows,
 * and each row's item type ordinal is its view type. onCreateViewHolder inflates a layout for that
 * type and onBindViewHolder fills it. Edits in input rows are reported through TextChangeListener
 * and taps on text rows through ItemClickListener, both with the row's ListItem so the caller can
 * tell which field it concerns.
 */
package app.adapter;

import app.cycle.BabyBirth;
import app.cycle.CalendarDate;
import app.cycle.ListItem;
import app.cycle.PregnancyDateType;
import app.cycle.PregnancyOutcome;
import app.cycle.PregnancyPeriod;
import app.format.AppUtils;
import app.resources.DueDateBasisResources;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class EditFormAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Rows in display order, rebuilt in full by buildRows.
     */
    private ArrayList rows;
    private ItemClickListener clickListener;
    private TextChangeListener textListener;

    /**
     * Receives the ListItem of a tapped text row.
     */
    public interface ItemClickListener {
        void onItemClick(ListItem item);
    }

    /**
     * Receives the ListItem of an input row and its whole current text after each change.
     */
    public interface TextChangeListener {
        void onItemTextChanged(ListItem item, String text);
    }

    public EditFormAdapter(Context context, ItemClickListener clickListener, TextChangeListener textListener) {
        this.context = context;
        rows = new ArrayList();
        this.clickListener = clickListener;
        this.textListener = textListener;
    }

    /**
     * Clears and rebuilds all rows from the period in a fixed order: header, title, note, an
     * optional start date section, the period type section, then the outcome section. Example:
     * when the period type is not NONE and the outcome is NOT_SET, this yields seven rows ending
     * with the outcome type row and no end date row.
     */
    public void buildRows(PregnancyPeriod period) {
        rows.clear();

        ListItem item;

        // Header
        item = new ListItem(ListItem.ItemField.NONE, ListItem.ItemType.HEADER, "");
        rows.add(item);

        // Title
        item = new ListItem(ListItem.ItemField.TITLE, ListItem.ItemType.EDIT, period.label, resolveString(AppStrings.title_hint));
        // Input rows carry the current text as label and the hint as the fourth argument, which
        // onBindViewHolder reads as note.
        rows.add(item);

        // Note
        item = new ListItem(ListItem.ItemField.NOTE, ListItem.ItemType.EDIT, period.notes, resolveString(AppStrings.note_hint));
        rows.add(item);

        // The start date row appears only when the period type is NONE; its subtitle falls back to
        // the not-set text while the date is null.
        if (period.periodType == PregnancyDateType.NONE) {
            // Empty spacer header
            item = new ListItem(ListItem.ItemField.NONE, ListItem.ItemType.HEADER, "");
            rows.add(item);

            // Pregnancy Start date
            item = new ListItem(ListItem.ItemField.START_DATE, ListItem.ItemType.TEXT,
                    resolveString(AppStrings.start_date), null, period.getStartDate(), resolveString(AppStrings.not_set), 0, false);
            rows.add(item);
        }

        // Type section header
        item = new ListItem(ListItem.ItemField.NONE, ListItem.ItemType.HEADER, resolveString(AppStrings.period_type_label));
        rows.add(item);

        // Period type selection
        item = new ListItem(ListItem.ItemField.PERIOD_TYPE, ListItem.ItemType.TEXT,
                resolveString(DueDateBasisResources.getLabelResId(period.periodType)), null, period.typeDate, "", 0, false);
        // The type row shows the period type's label as its title and typeDate as its subtitle, or
        // an empty subtitle when typeDate is null.
        rows.add(item);

        // Outcome section header
        item = new ListItem(ListItem.ItemField.NONE, ListItem.ItemType.HEADER, resolveString(AppStrings.pregnancy_end));
        rows.add(item);

        // Outcome type selection
        if (period.endType == PregnancyOutcome.NOT_SET) {
            // Outcome not set yet
            item = new ListItem(ListItem.ItemField.END_TYPE, ListItem.ItemType.TEXT,
                    resolveString(period.endType.getLabelResId()), null, null, null, 0, true);
            rows.add(item);
        } else {
            // A settled outcome gets a single row; any other outcome is shown as its base outcome
            // plus a sub-type row holding the exact outcome.
            if (period.endType.isSettled()) {
                // Outcome is settled
                item = new ListItem(ListItem.ItemField.END_TYPE, ListItem.ItemType.TEXT,
                        resolveString(period.endType.getLabelResId()), null, null, null, 0, true);
                rows.add(item);
            } else {
                // Only the main outcome row is created checked, so its title is bold and the
                // sub-type row's is not.
                PregnancyOutcome baseOutcome = period.endType.toBaseOutcome();

                // set main outcome type
                item = new ListItem(ListItem.ItemField.END_TYPE, ListItem.ItemType.TEXT,
                        resolveString(baseOutcome.getLabelResId()), null, null, null, 0, true);
                rows.add(item);

                // set outcome sub type
                item = new ListItem(ListItem.ItemField.END_SUB_TYPE, ListItem.ItemType.TEXT,
                        resolveString(period.endType.getLabelResId()), null, null, null, 0, false);
                rows.add(item);
            }

            // if baby birth, show babies involved
            if (period.endType == PregnancyOutcome.BABY_BIRTH) {

                // Birth date
                item = new ListItem(ListItem.ItemField.END_DATE, ListItem.ItemType.TEXT,
                        resolveString(AppStrings.birth_date), null, period.getEndDate(), resolveString(AppStrings.not_set), 0, false);
                // For a birth, the end date is labelled as the birth date and is followed by one
                // row per baby and a final add row.
                rows.add(item);

                // Each baby row gets its position in getOtherEntries as the last argument, so a
                // click can be traced back to that entry; the cast expects every entry there to be
                // a BabyBirth.
                int index = 0;
                // babies involved
                for (BabyBirth baby : (List<BabyBirth>) period.getOtherEntries()) {
                    item = new ListItem(ListItem.ItemField.BABY_BIRTH, ListItem.ItemType.TEXT,
                            baby.describe(context), null, null, null, ResourceIds.ic_baby, false, index);
                    rows.add(item);
                    index++;
                }

                // "add a baby" row
                item = new ListItem(ListItem.ItemField.ADD_BABY, ListItem.ItemType.TEXT,
                        resolveString(AppStrings.add_baby), null, null, null, ResourceIds.ic_baby, false);
                rows.add(item);


            } else {
                //  outcome end date
                item = new ListItem(ListItem.ItemField.END_DATE, ListItem.ItemType.TEXT,
                        resolveString(AppStrings.pregnancy_end), null, period.getEndDate(), resolveString(AppStrings.not_set), 0, false);
                rows.add(item);
            }
        }

        // Rows are rebuilt wholesale, so the whole list is re-rendered.
        notifyDataSetChanged();
    }

    // return items count
    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The switches in onBindViewHolder and onCreateViewHolder expect 0 for header rows, 1 for
        // input rows and 2 for text rows, so the enum's declaration order must keep that mapping.
        return ((ListItem) rows.get(position)).itemType.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem row = (ListItem) rows.get(position);
        switch (holder.getItemViewType()) {
            case 0:
                ((TextRowHolder) holder).label.setText(row.label);
                break;

            case 1:
                EditRowHolder editHolder = (EditRowHolder) holder;
                editHolder.input.removeTextChangedListener(editHolder.watcher);
                editHolder.input.setText(row.label);
                editHolder.input.setHint(row.note);
                // The previous row's TextWatcher is removed first, and setText above runs before
                // the new one is added so the new text is not reported for this row.
                editHolder.bindTextListener(row, textListener);
                break;

            case 2:
                ImageTextRowHolder imageTextHolder = (ImageTextRowHolder) holder;
                // An icon id of 0 means no icon, and the icon view is removed from the layout.
                if (row.iconResId != 0) {
                    imageTextHolder.icon.setVisibility(View.VISIBLE);
                    imageTextHolder.icon.setImageResource(row.iconResId);
                } else {
                    imageTextHolder.icon.setVisibility(View.GONE);
                }
                imageTextHolder.title.setText(row.label);
                // The subtitle shows the value: dates in short form and anything else by toString,
                // with the tag text used when there is no value.
                if (row.value == null) {
                    imageTextHolder.subtitle.setText(row.tag);
                } else if (row.value instanceof CalendarDate) {
                    imageTextHolder.subtitle.setText(AppUtils.formatShortDate(context, (CalendarDate) row.value));

                } else {
                    imageTextHolder.subtitle.setText(row.value.toString());
                }
                // Bold and normal are both set explicitly because a recycled holder may carry the
                // style of an earlier row.
                if (row.checked) {
                    imageTextHolder.title.setTypeface(null, Typeface.BOLD);
                } else {
                    imageTextHolder.title.setTypeface(null, Typeface.NORMAL);
                }
                // A new click listener replaces the previous row's, so taps report this row's
                // item.
                imageTextHolder.bindClick(row, clickListener);

                break;
        }
    }

    // inflates the row layout for the view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 to 2 yields a null holder.
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(LayoutIds.edit_form_header_row, parent, false);
                holder = new TextRowHolder(view);
                break;

            case 1:
                view = inflater.inflate(LayoutIds.edit_form_edit_row, parent, false);
                holder = new EditRowHolder(view);
                break;

            case 2:
                view = inflater.inflate(LayoutIds.edit_form_text_row, parent, false);
                holder = new ImageTextRowHolder(view);
                break;

            default:
                holder = null;
                break;
        }

        return holder;
    }

    class TextRowHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public TextRowHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(IdResources.header_text);
        }
    }

    class EditRowHolder extends RecyclerView.ViewHolder {
        private EditText input;
        private TextWatcher watcher;

        public EditRowHolder(View itemView) {
            super(itemView);
            input = (EditText) itemView.findViewById(IdResources.edit_text);
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        /**
         * Creates a new watcher for this row and adds it to the input. Without the removal in
         * onBindViewHolder, one input would keep reporting for every row this holder has shown.
         * The watcher reports to the adapter's textListener field.
         */
        public void bindTextListener(final ListItem item, TextChangeListener listener) {
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reports the full text after every change, not just the changed range.
                    textListener.onItemTextChanged(item, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            input.addTextChangedListener(watcher);
        }
    }

    class ImageTextRowHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView subtitle;

        public ImageTextRowHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdResources.row_icon);
            title = itemView.findViewById(IdResources.row_title);
            subtitle = itemView.findViewById(IdResources.row_subtitle);
        }

        public void bindClick(final ListItem item, final ItemClickListener listener) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    private String resolveString(int resId) {
        return context.getResources().getString(resId);
    }
}
