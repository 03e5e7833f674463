/*
 * Drives a RecyclerView form whose rows are ListItem objects. Each item's itemType ordinal becomes
 * the view type, which picks both the layout and holder in onCreateViewHolder and the branch in
 * onBindViewHolder. setEntry replaces the rows with two TEXT items that carry a Quota's used and
 * total counts and are labelled as start and end time. Holders wire their views back to the three
 * listeners given to the constructor: row clicks for time fields, text edits for input fields and
 * checked changes for radio groups.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.cycle.ListItem;
import app.cycle.Quota;
import app.format.AppUtils;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

import java.util.ArrayList;

public class EntryEditAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Raw list of ListItem; every read casts its elements to ListItem, so only ListItem objects
     * may be added.
     */
    private ArrayList entries;
    // Panel listeners.
    private ItemClickListener itemClickListener;
    private TextChangeListener textChangeListener;
    private ChoiceListener choiceListener;


    /**
     * @param context            Kontekst.
     * @param listener           Obsługa zdarzeń dla wybranych elementów.
     * @param inputListener      Obsługa zdarzeń dla pól edycyjnych.
     * @param choiceRadioListener Obsługa zdarzeń dla przycisków opcji
     */
    public EntryEditAdapter(final Context context, final ItemClickListener listener,
                            final TextChangeListener inputListener, final ChoiceListener choiceRadioListener) {
        this.context = context;
        this.entries = new ArrayList();
        this.itemClickListener = listener;
        this.textChangeListener = inputListener;
        this.choiceListener = choiceRadioListener;
    }

    /**
     * Resolves a string resource through the context passed to the constructor.
     */
    private String getStringRes(final int stringId) {
        return this.context.getResources().getString(stringId);
    }

    public void setEntry(final Quota quota) {
        // Clearing first means each call leaves exactly two rows, whatever was shown before.
        this.entries.clear();

        // Both rows are TEXT items, and the quota's used and total counts are boxed as Integer
        // values.
        this.entries.add(new ListItem(ListItem.ItemField.START_TIME,
                ListItem.ItemType.TEXT,
                this.getStringRes(AppStrings.start_time),
                null,
                Integer.valueOf(quota.getUsed()),
                getStringRes(AppStrings.not_set), 0, false
        ));
        this.entries.add(new ListItem(ListItem.ItemField.END_TIME,
                ListItem.ItemType.TEXT,
                this.getStringRes(AppStrings.end_time),
                null,
                Integer.valueOf(quota.getTotal()),
                getStringRes(AppStrings.not_set), 0, false
        ));

        // A full data-set change is reported because both the row count and the row content may
        // differ.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type is the enum ordinal, so the numeric cases in onCreateViewHolder and
        // onBindViewHolder depend on ItemType's declaration order; reordering the enum changes
        // which holder each row gets.
        return ((ListItem) this.entries.get(position)).itemType.ordinal();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ListItem item = (ListItem) this.entries.get(position);

        // Switching on the holder's view type keeps each cast below consistent with the holder
        // that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case 0: // HEADER
                ((HeaderHolder) holder).title.setText(item.label);
                break;

            case 1: //TEXT FIELD
                ((TextHolder) holder).input.removeTextChangedListener(((TextHolder) holder).watcher);
                ((TextHolder) holder).input.setText(item.label);
                ((TextHolder) holder).input.setHint(item.note);
                ((TextHolder) holder).bindTextWatcher(item, this.textChangeListener);
                break;

            case 2: //TIME FIELD
                // An icon id of 0 means no icon, and hiding the view stops a recycled row from
                // keeping its previous icon.
                if (item.iconResId != 0) {
                    ((TimeHolder) holder).icon.setVisibility(View.VISIBLE);
                    ((TimeHolder) holder).icon.setImageResource(item.iconResId);
                } else {
                    ((TimeHolder) holder).icon.setVisibility(View.GONE);
                }
                ((TimeHolder) holder).titleView.setText(item.label);

                // Checks run in this order: a null value shows the tag; a CalendarDate is
                // formatted as a short date; for START_TIME and END_TIME an Integer is formatted
                // as a time.
                if (item.value == null) {
                    ((TimeHolder) holder).valueView.setText(item.tag);
                } else if (item.value instanceof CalendarDate) {
                    ((TimeHolder) holder).valueView
                            .setText(AppUtils.formatShortDate(this.context, (CalendarDate) item.value));
                } else if (item.field == ListItem.ItemField.START_TIME) {
                    // Zero is treated as unset and shows the tag text instead of a formatted time
                    // such as one for a value of 0.
                    if (((Integer) item.value) == 0) {
                        ((TimeHolder) holder).valueView.setText(item.tag);
                    } else {
                        ((TimeHolder) holder).valueView.setText(AppUtils.formatTime(this.context, ((Integer) item.value)));
                    }
                } else if (item.field == ListItem.ItemField.END_TIME) {
                    if (((Integer) item.value) == 0) {
                        ((TimeHolder) holder).valueView.setText(item.tag);
                    } else {
                        ((TimeHolder) holder).valueView.setText(AppUtils.formatTime(this.context, ((Integer) item.value)));
                    }
                }

                // Checked items get a bold title, and the else branch resets recycled rows to
                // normal weight.
                if (item.checked) {
                    ((TimeHolder) holder).titleView.setTypeface(null, Typeface.BOLD);
                } else {
                    ((TimeHolder) holder).titleView.setTypeface(null, Typeface.NORMAL);
                }

                ((TimeHolder) holder).bindClick(item, this.itemClickListener);
                break;

            case 4: //RADIO BUTTONS
                // Values 0, 1 and 2 check the first, second and third button; any other value
                // leaves the group as it was.
                if ((Integer) item.value == 0) {
                    ((RadioHolder) holder).radioFirst.setChecked(true);
                } else if ((Integer) item.value == 1) {
                    ((RadioHolder) holder).radioSecond.setChecked(true);
                } else if ((Integer) item.value == 2) {
                    ((RadioHolder) holder).radioThird.setChecked(true);
                }
                ((RadioHolder) holder).bindCheck(item, this.choiceListener);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Layouts exist here only for view types 0, 1, 2 and 4.
        switch (viewType) {
            case 0:
                final View headerView = inflater.inflate(LayoutIds.item_header, parent, false);
                return new HeaderHolder(headerView);
            case 1:
                final View inputView = inflater.inflate(LayoutIds.item_text_field, parent, false);
                return new TextHolder(inputView);
            case 2:
                final View selectorView = inflater.inflate(LayoutIds.item_time_field, parent, false);
                return new TimeHolder(selectorView);
            case 4:
                final View radioOptionsView = inflater.inflate(LayoutIds.item_radio_buttons, parent, false);
                return new RadioHolder(radioOptionsView);
        }

        return null;
    }

    public interface ItemClickListener {
        void onItemClick(ListItem item);
    }

    public interface TextChangeListener {
        void onTextChanged4(ListItem item, String text);
    }

    public interface ChoiceListener {
        void onChoice(ListItem item, int choice);
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(IdResources.header_title);
        }
    }

    class TextHolder extends RecyclerView.ViewHolder {

        private EditText input;
        private TextWatcher watcher;

        public TextHolder(View itemView) {
            super(itemView);
            this.input = (EditText) itemView.findViewById(IdResources.text_field_input);
            // IME_ACTION_DONE gives the keyboard a done action instead of moving to the next
            // field.
            this.input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        public void bindTextWatcher(final ListItem item, final TextChangeListener listener) {
            // A new watcher is added on every bind; the previous one is removed before the
            // bind's setText, so a reused holder reports edits only for its current item.
            this.watcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change sends the whole current text, not just the edited part, along
                    // with the item captured at bind time, to the adapter's textChangeListener.
                    textChangeListener.onTextChanged4(item, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            this.input.addTextChangedListener(this.watcher);
        }
    }

    class TimeHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView titleView;
        private TextView valueView;

        public TimeHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(IdResources.time_field_icon);
            this.titleView = (TextView) itemView.findViewById(IdResources.time_field_title);
            this.valueView = (TextView) itemView.findViewById(IdResources.time_field_value);
        }

        public void bindClick(final ListItem item, final ItemClickListener listener) {
            // The click listener is replaced on every bind, so a reused row reports the item it
            // currently shows.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    class RadioHolder extends RecyclerView.ViewHolder {

        private RadioGroup radioGroup;
        private RadioButton radioFirst;
        private RadioButton radioSecond;
        private RadioButton radioThird;

        public RadioHolder(View itemView) {
            super(itemView);
            this.radioGroup = (RadioGroup) itemView.findViewById(IdResources.radio_button_group);
            this.radioFirst = (RadioButton) itemView.findViewById(IdResources.radio_first);
            this.radioSecond = (RadioButton) itemView.findViewById(IdResources.radio_second);
            this.radioThird = (RadioButton) itemView.findViewById(IdResources.radio_third);
        }

        public void bindCheck(final ListItem item, final ChoiceListener listener) {
            // Setting a listener replaces the one from the previous bind; RadioGroup passes the
            // view id of the checked button, or -1 when the selection is cleared, and that id is
            // forwarded unchanged.
            this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                    listener.onChoice(item, checkedId);
                }

            });
        }
    }
}
