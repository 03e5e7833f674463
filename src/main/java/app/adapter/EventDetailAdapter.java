/*
 * Builds the editable detail screen of one EntryRecord as a RecyclerView of ListItem rows.
 * loadEntry turns the entry into rows. getItemViewType takes each row's ItemType ordinal,
 * onCreateViewHolder picks one of four holder classes from it, and onBindViewHolder fills that
 * holder. Row clicks, radio changes and text edits go out through the three listeners passed to
 * the constructor, each with the ListItem they belong to. The items list is the state shared by
 * these steps and is replaced only by loadEntry.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.cycle.EntryRecord;
import app.cycle.ListItem;
import app.cycle.ReminderOffset;
import app.format.AppUtils;
import app.format.StringUtils;
import app.resources.DocTypeLabels;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class EventDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds ListItem rows only; getItemViewType and onBindViewHolder cast every element to
     * ListItem.
     */
    private ArrayList items;
    private OnItemClickListener itemClickListener;
    private OnRadioChangeListener radioChangeListener;
    /**
     * All three listeners come from the constructor. The edit holder's watcher reads
     * textChangeListener from this field when text changes, not from the parameter it is given.
     */
    private OnTextChangeListener textChangeListener;

    public interface OnItemClickListener {
        void onItemClick(ListItem item);
    }

    public interface OnRadioChangeListener {
        void onRadioChanged(ListItem item, int buttonId);
    }

    public interface OnTextChangeListener {
        void onTextChanged(ListItem item, String text);
    }

    class EditViewHolder extends RecyclerView.ViewHolder {
        private EditText editText;
        /**
         * Kept so onBindViewHolder can remove the old watcher before it puts new text in a reused
         * holder.
         */
        private TextWatcher textWatcher;

        public EditViewHolder(View itemView) {
            super(itemView);
            this.editText = (EditText) itemView.findViewById(IdResources.E9);
            // Action 6 is the keyboard's Done action, so the soft keyboard shows Done instead of
            // moving to the next field.
            this.editText.setImeOptions(6);
        }

        public void bindTextListener(final ListItem item, final OnTextChangeListener listener) {
            this.textWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every change, giving the whole current text, not only the changed
                    // part, together with the row's item.
                    EventDetailAdapter.this.textChangeListener.onTextChanged(item, s.toString());
                }
            };
            this.editText.addTextChangedListener(this.textWatcher);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView subtitleView;
        private TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(IdResources.G9);
            this.titleView = (TextView) itemView.findViewById(IdResources.H9);
            this.subtitleView = (TextView) itemView.findViewById(IdResources.I9);
        }

        /**
         * Each bind sets a new click listener, which replaces the one from the row this holder
         * showed before.
         */
        public void bindClickListener(final ListItem item, final OnItemClickListener listener) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    class RadioViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioFirst;
        private RadioGroup radioGroup;
        private RadioButton radioSecond;
        private RadioButton radioThird;

        public RadioViewHolder(View itemView) {
            super(itemView);
            this.radioGroup = (RadioGroup) itemView.findViewById(IdResources.l1);
            this.radioFirst = (RadioButton) itemView.findViewById(IdResources.k1);
            this.radioSecond = (RadioButton) itemView.findViewById(IdResources.i1);
            this.radioThird = (RadioButton) itemView.findViewById(IdResources.j1);
        }

        /**
         * checkedId is the view id of the checked button, not the 0 to 2 index that
         * onBindViewHolder reads from item.value.
         */
        public void bindCheckListener(final ListItem item, final OnRadioChangeListener listener) {
            this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override  // android.widget.RadioGroup.OnCheckedChangeListener
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    listener.onRadioChanged(item, checkedId);
                }
            });
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(IdResources.F9);
        }
    }

    public EventDetailAdapter(Context context, OnItemClickListener itemClickListener, OnTextChangeListener textChangeListener, OnRadioChangeListener radioChangeListener) {
        this.context = context;
        this.items = new ArrayList();
        this.itemClickListener = itemClickListener;
        this.textChangeListener = textChangeListener;
        this.radioChangeListener = radioChangeListener;
    }

    private String getStringRes(int resId) {
        return this.context.getResources().getString(resId);
    }

    /**
     * Rows come out in a fixed order: the type row, a name row only for the OTH type, then the
     * time row and the reminder row. Each call clears the old rows first, so calling it again
     * rebuilds the list rather than appending to it.
     */
    public void loadEntry(EntryRecord entry) {
        this.items.clear();
        // The type row carries the icon, and its checked flag is true, so onBindViewHolder shows
        // it with a bold title.
        this.items.add(new ListItem(ListItem.ItemField.DOC_TYPE, ListItem.ItemType.TEXT, StringUtils.capitalize(getStringRes(DocTypeLabels.getLabelResId(entry.getType()))), null, null, null, DocTypeLabels.getIconResId(entry.getType()), true));
        if (entry.getType().equals(EntryRecord.Category.OTH)) {
            // The name row is an EDIT row holding the entry's note, with a string resource as its
            // second text.
            this.items.add(new ListItem(ListItem.ItemField.DOC_NAME, ListItem.ItemType.EDIT, entry.getNote(), getStringRes(AppStrings.s4)));
        }
        // The time value is boxed as an Integer. A value of 0 makes the bound row show its tag
        // instead, and that tag is null here.
        this.items.add(new ListItem(ListItem.ItemField.EVENT_TIME, ListItem.ItemType.TEXT, getStringRes(AppStrings.Y4), null, Integer.valueOf(entry.getValue()), null, 0, false));
        // The value is the entry's flow. If the flow is null, the bound row shows this row's tag
        // string instead.
        this.items.add(new ListItem(ListItem.ItemField.REMINDER, ListItem.ItemType.TEXT, getStringRes(AppStrings.Vd), null, entry.getFlow(), getStringRes(AppStrings.Fa), 0, false));
        notifyDataSetChanged();
    }

    @Override  // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override  // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is an ItemType ordinal, so reordering that enum changes which holder is
        // built for a row. Only 0, 1, 2 and 4 map to holders here.
        if (viewType == 0) {
            return new TextViewHolder(inflater.inflate(LayoutIds.E1, parent, false));
        }
        if (viewType == 1) {
            return new EditViewHolder(inflater.inflate(LayoutIds.I1, parent, false));
        }
        if (viewType == 2) {
            return new ItemViewHolder(inflater.inflate(LayoutIds.F1, parent, false));
        }
        if (viewType != 4) {
            return null;
        }
        return new RadioViewHolder(inflater.inflate(LayoutIds.G1, parent, false));
    }

    @Override  // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder and onBindViewHolder, which both branch on this same
        // number.
        return ((ListItem) this.items.get(position)).itemType.ordinal();
    }

    @Override  // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = (ListItem) this.items.get(position);
        // Reads the holder's own type, which RecyclerView set from getItemViewType for this
        // position.
        int type = holder.getItemViewType();
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type == 4) {
                        RadioViewHolder radioViewHolder = (RadioViewHolder) holder;
                        // Values 0, 1 and 2 check the first, second or third button. Any other
                        // value leaves the group's checked state as it was.
                        int selected = ((Integer) item.value).intValue();
                        if (selected == 0) {
                            radioViewHolder.radioFirst.setChecked(true);
                        } else if (selected == 1) {
                            radioViewHolder.radioSecond.setChecked(true);
                        } else if (selected == 2) {
                            radioViewHolder.radioThird.setChecked(true);
                        }
                        radioViewHolder.bindCheckListener(item, this.radioChangeListener);
                        return;
                    }
                    return;
                }
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Icon id 0 means no icon. A row without an icon gives up the icon's space.
                if (item.iconResId != 0) {
                    itemViewHolder.iconView.setVisibility(View.VISIBLE);
                    itemViewHolder.iconView.setImageResource(item.iconResId);
                } else {
                    itemViewHolder.iconView.setVisibility(View.GONE);
                }
                itemViewHolder.titleView.setText(item.label);
                if (item.value == null) {
                    itemViewHolder.subtitleView.setText(item.tag);
                } else if (item.value instanceof CalendarDate) {
                    itemViewHolder.subtitleView.setText(AppUtils.formatShortDate(this.context, (CalendarDate) item.value));
                } else if (item.field == ListItem.ItemField.START_TIME || item.field == ListItem.ItemField.END_TIME || item.field == ListItem.ItemField.EVENT_TIME) {
                    int minuteFrom = ((Integer) item.value).intValue();
                    if (minuteFrom != 0) {
                        itemViewHolder.subtitleView.setText(AppUtils.formatTime(this.context, minuteFrom));
                    } else {
                        itemViewHolder.subtitleView.setText(item.tag);
                    }
                } else if (item.field == ListItem.ItemField.REMINDER) {
                    // setText with an int takes it as a string resource id, so the reminder label
                    // is looked up from resources.
                    itemViewHolder.subtitleView.setText(AppUtils.getReminderLabelResId((ReminderOffset) item.value));
                }
                // Checked rows get a bold title.
                if (item.checked) {
                    itemViewHolder.titleView.setTypeface(null, Typeface.BOLD);
                } else {
                    itemViewHolder.titleView.setTypeface(null, Typeface.NORMAL);
                }
                itemViewHolder.bindClickListener(item, this.itemClickListener);
                return;
            }
            EditViewHolder editViewHolder = (EditViewHolder) holder;
            // Without this removal, setText below would fire the watcher left from the last bind
            // and report the new label against the old row's item. Old watchers would also pile up
            // on the reused EditText.
            editViewHolder.editText.removeTextChangedListener(editViewHolder.textWatcher);
            editViewHolder.editText.setText(item.label);
            // The hint is the item's note field, shown while the text is empty.
            editViewHolder.editText.setHint(item.note);
            editViewHolder.bindTextListener(item, this.textChangeListener);
            return;
        }
        ((TextViewHolder) holder).textView.setText(item.label);
    }
}
