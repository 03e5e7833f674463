/*
 * Builds and binds a RecyclerView form for a baby's birth record. setBabyInfo turns a BabyBirth
 * into a fixed list of ListItem rows. Each row's ItemType ordinal is its view type, so
 * onCreateViewHolder picks one of four holder classes and onBindViewHolder fills that holder from
 * the item. User input goes back out through the three callbacks given to the constructor: taps on
 * value rows, edits to the text row and changes in the radio group. Each callback is reported
 * together with the ListItem it belongs to.
 */
package app.adapter;

import app.cycle.BabyBirth;
import app.cycle.CalendarDate;
import app.cycle.Length;
import app.cycle.ListItem;
import app.cycle.ListItem.ItemField;
import app.cycle.ListItem.ItemType;
import app.cycle.Weight;
import app.format.AppUtils;
import format.DescriptionFormatter;
import format.SymbolFormatter;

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

public class BabyFormAdapter extends RecyclerView.Adapter {
    private ItemClickListener clickListener;
    private TextChangeListener textListener;
    private RadioCheckListener radioListener;
    /**
     * Rows in display order. The list holds ListItem objects only, which are cast back on each
     * read. setBabyInfo replaces its contents but keeps the same list object.
     */
    private ArrayList items;
    private Context context;

    public BabyFormAdapter(Context c, ItemClickListener clickListener, TextChangeListener textListener, RadioCheckListener radioListener) {
        this.context = c;
        this.items = new ArrayList();
        this.clickListener = clickListener;
        this.textListener = textListener;
        this.radioListener = radioListener;
    }

    /**
     * Looks up a string resource through the context passed to the constructor, so every label
     * comes from the app's resources.
     */
    private String resolveString(int id) {
        return context.getResources().getString(id);
    }

    public void setBabyInfo(BabyBirth info) {
        // Clearing first makes repeated calls replace the rows instead of appending to them. Every
        // call therefore leaves exactly seven rows: header, birth date, birth time, name, weight,
        // length and gender.
        items.clear();
        items.add(new ListItem(ItemField.NONE, ItemType.HEADER, ""));
        items.add(
                new ListItem(ItemField.BIRTH_DATE, ItemType.TEXT, resolveString(AppStrings.birth_date), null, info.getDate(), resolveString(AppStrings.not_set), 0,
                             false)
        );
        items.add(
                new ListItem(ItemField.BIRTH_TIME, ItemType.TEXT, resolveString(AppStrings.birth_time), null, info.getBirthTime(), resolveString(AppStrings.time_not_set), 0,
                             false)
        );
        items.add(new ListItem(ItemField.BABY_NAME, ItemType.EDIT, info.getNotes(), resolveString(AppStrings.baby_name)));
        items.add(new ListItem(ItemField.BABY_WEIGHT, ItemType.TEXT, resolveString(AppStrings.baby_weight), null, info.getWeight(), resolveString(AppStrings.not_set), 0,
                               false)
        );
        items.add(new ListItem(ItemField.BABY_LENGTH, ItemType.TEXT, resolveString(AppStrings.baby_length), null, info.getHeight(), resolveString(AppStrings.not_set), 0,
                               false)
        );
        items.add(new ListItem(ItemField.BABY_GENDER, ItemType.RADIO, null, null, info.getBirthType(), null, 0, false));
        // The whole list is invalidated because every row may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = (ListItem) items.get(position);
        // The enum ordinal doubles as the view type, so the numeric cases in onCreateViewHolder
        // and onBindViewHolder must match the order in which ItemType is declared. Reordering the
        // enum would pair rows with the wrong layouts.
        return item.itemType.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = (ListItem) items.get(position);
        // Dispatches on the holder's type rather than the item's. Both give the same value,
        // because RecyclerView created this holder from getItemViewType for the same kind of
        // position.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0:
                TextHolder textViewHolder = (TextHolder) holder;
                textViewHolder.textView.setText(item.label);
                break;
            case 1:
                EditTextHolder editViewHolder = (EditTextHolder) holder;
                // The old watcher is removed before setText. Otherwise setting the new label would
                // fire it and report this row's text against the item the holder was bound to
                // before, and watchers would pile up each time the holder is recycled.
                editViewHolder.editText.removeTextChangedListener(editViewHolder.watcher);
                editViewHolder.editText.setText(item.label);
                editViewHolder.editText.setHint(item.note);
                // Each bind replaces the holder's watcher, so changes are reported only for the
                // item currently bound.
                editViewHolder.addTextWatcher(item, textListener);
                break;
            case 2:
                ImageTextHolder imageViewHolder = (ImageTextHolder) holder;
                // An icon resource of 0 means no icon. GONE takes the icon out of the layout
                // rather than leaving an empty gap.
                if (item.iconResId != 0) {
                    imageViewHolder.iconView.setVisibility(View.VISIBLE);
                    imageViewHolder.iconView.setImageResource(item.iconResId);
                } else {
                    imageViewHolder.iconView.setVisibility(View.GONE);
                }
                imageViewHolder.titleView.setText(item.label);
                // A null value shows item.tag in its place, which serves as the placeholder text
                // for an unset field.
                if (item.value == null) {
                    imageViewHolder.valueView.setText(item.tag);
                } else {
                    // Dates are recognised by their type before any field check, so any field
                    // holding a CalendarDate is formatted as a short date.
                    if (item.value instanceof CalendarDate) {
                        imageViewHolder.valueView
                                .setText(AppUtils.formatShortDate(context, (CalendarDate) item.value));
                    } else {
                        if (item.field == ItemField.BIRTH_TIME) {
                            // Birth time is stored as an Integer. A value of 0 is shown with
                            // item.tag, exactly like a null value, and only non-zero values go
                            // through AppUtils.formatTime.
                            int minutes = (Integer) item.value;
                            if (minutes == 0) {
                                imageViewHolder.valueView.setText(item.tag);
                            } else {
                                imageViewHolder.valueView
                                        .setText(AppUtils.formatTime(context, (int) ((Integer) item.value)));
                            }
                        } else if (item.field == ItemField.BABY_WEIGHT) {
                            // Weight is formatted with a SymbolFormatter and length, below, with a
                            // DescriptionFormatter. A new formatter is built each time one of
                            // these rows is bound.
                            SymbolFormatter formatter = new SymbolFormatter(context);
                            imageViewHolder.valueView.setText(((Weight) (item.value)).formatWithUnit(formatter));
                        } else if (item.field == ItemField.BABY_LENGTH) {
                            DescriptionFormatter formatter = new DescriptionFormatter(context);
                            imageViewHolder.valueView.setText(((Length) (item.value)).formatImperial(formatter));
                        } else {
                            // Any other non-null value falls back to its toString.
                            imageViewHolder.valueView.setText(item.value.toString());
                        }
                    }
                }
                // Both branches set the typeface explicitly, because a recycled holder may still
                // show bold left over from an earlier item.
                if (item.checked) {
                    imageViewHolder.titleView.setTypeface(null, Typeface.BOLD);
                } else {
                    imageViewHolder.titleView.setTypeface(null, Typeface.NORMAL);
                }
                // The listener is set again on every bind so that a click reports the item shown
                // now, not the one the holder displayed first.
                imageViewHolder.setClickListener(item, clickListener);
                break;
            case 4:
                RadioHolder radioViewHolder = (RadioHolder) holder;
                // The radio value is an Integer index from 0 to 2 that selects one of the three
                // buttons. Any other value leaves the group in whatever state the recycled holder
                // already had.
                int radioSelection = (Integer) item.value;
                if (radioSelection == 0) {
                    radioViewHolder.radioOption1.setChecked(true);
                } else if (radioSelection == 1) {
                    radioViewHolder.radioOption2.setChecked(true);
                } else if (radioSelection == 2) {
                    radioViewHolder.radioOption3.setChecked(true);
                }
                radioViewHolder.setCheckListener(item, radioListener);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each case inflates the layout for one view type number from getItemViewType. The view is
        // not attached to the parent, because RecyclerView attaches rows itself.
        switch (viewType) {
            case 0:
                view = inflater.inflate(LayoutIds.form_header_row, parent, false);
                return new TextHolder(view);
            case 1:
                view = inflater.inflate(LayoutIds.form_edit_row, parent, false);
                return new EditTextHolder(view);
            case 2:
                view = inflater.inflate(LayoutIds.form_text_row, parent, false);
                return new ImageTextHolder(view);
            case 4:
                view = inflater.inflate(LayoutIds.form_radio_row, parent, false);
                return new RadioHolder(view);
        }
        return null;
    }

    /**
     * Called with the ListItem of the value row that was tapped.
     */
    public interface ItemClickListener {
        public void onItemClick(ListItem item);
    }

    /**
     * Receives the edit row's item and its full current text after every change, so it runs on
     * each keystroke rather than once when editing ends.
     */
    public interface TextChangeListener {
        public void onTextChanged2(ListItem item, String newValue);
    }

    /**
     * Receives the radio row's item and the checkedId reported by RadioGroup, which is the id of
     * the checked button's view.
     */
    public interface RadioCheckListener {
        public void onRadioChecked(ListItem item, int newValue);
    }

    /**
     * Holds the gender group and its three buttons, which are looked up once for each inflated
     * row.
     */
    class RadioHolder extends RecyclerView.ViewHolder {
        private RadioGroup radioGroup;
        private RadioButton radioOption1;
        private RadioButton radioOption2;
        private RadioButton radioOption3;

        public RadioHolder(View itemView) {
            super(itemView);
            this.radioGroup = (RadioGroup) itemView.findViewById(IdResources.gender_group);
            this.radioOption1 = (RadioButton) itemView.findViewById(IdResources.gender_option_first);
            this.radioOption2 = (RadioButton) itemView.findViewById(IdResources.gender_option_second);
            this.radioOption3 = (RadioButton) itemView.findViewById(IdResources.gender_option_third);
        }

        /**
         * Replaces the group's single listener on each bind. The anonymous listener captures item,
         * so it reports the row that is currently bound.
         */
        public void setCheckListener(ListItem item, RadioCheckListener listener) {
            this.radioGroup
                    .setOnCheckedChangeListener(
                            new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    listener.onRadioChecked(item, checkedId);
                                }
                            }
                    );
        }
    }

    /**
     * Keeps the attached watcher in a field so the next bind can remove it before setting new
     * text.
     */
    class EditTextHolder extends RecyclerView.ViewHolder {
        private EditText editText;
        private TextWatcher watcher;

        public EditTextHolder(View itemView) {
            super(itemView);
            this.editText = (EditText) itemView.findViewById(IdResources.form_edit_text);
            // IME_ACTION_DONE makes the soft keyboard offer a Done action for this field.
            this.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        public void addTextWatcher(ListItem item, TextChangeListener listener) {
            this.editText
                    .addTextChangedListener(
                            this.watcher = new TextWatcher() {
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Forwards the whole current text, together with the captured
                                    // item, on each change. The before and after callbacks do
                                    // nothing.
                                    textListener.onTextChanged2(item, s.toString());
                                }

                                public void afterTextChanged(Editable s) {
                                }
                            }
                    );
        }
    }

    class TextHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TextHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(IdResources.form_header_text);
        }
    }

    /**
     * Row with an optional icon, a title and a value text. The whole row view receives the click.
     */
    class ImageTextHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView valueView;
        private TextView titleView;

        public ImageTextHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(IdResources.form_item_icon);
            this.titleView = (TextView) itemView.findViewById(IdResources.form_item_title);
            this.valueView = (TextView) itemView.findViewById(IdResources.form_item_value);
        }

        public void setClickListener(ListItem item, ItemClickListener listener) {
            // itemView spans the full row, so a tap anywhere on it counts as a click.
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            listener.onItemClick(item);
                        }
                    }
            );
        }
    }
}
