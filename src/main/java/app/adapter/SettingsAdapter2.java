/*
 * Feeds menopause settings rows to a RecyclerView. buildItems rebuilds a flat list of SettingsItem
 * rows from two flags and the selected day. Each row's view type is the ordinal of its
 * SettingsItemType, and types 0, 2 and 3 get header, item and switch holders. Item clicks and
 * switch changes go to the two listeners given at construction, together with the SettingsItem
 * that was bound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cycle.CalendarDate;
import app.cycle.SelectedDay;
import app.cycle.SettingsItem;
import app.format.AppUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

import java.util.ArrayList;

public class SettingsAdapter2 extends RecyclerView.Adapter {
    /**
     * Holds SettingsItem objects only; buildItems replaces its contents wholesale, and every
     * callback below reads it by position.
     */
    private ArrayList items;
    private Context context;
    private OnItemClickListener itemListener;
    private OnSwitchChangeListener switchListener;

    /**
     * Holder for view type 0, which shows only the item's title.
     */
    class TextHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TextHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(IdResources.settingsHeaderTitle);
        }
    }

    /**
     * Holder for view type 2, which fills the icon, label, value and detail views from one
     * SettingsItem.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private TextView valueView;
        private TextView detailView;
        private ImageView iconView;

        public ItemHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(IdResources.settingsItemIcon);
            labelView = (TextView) view.findViewById(IdResources.settingsItemLabel);
            detailView = (TextView) view.findViewById(IdResources.settingsItemDetail);
            valueView = (TextView) view.findViewById(IdResources.settingsItemValue);
        }

        public void bindClick(final SettingsItem item, final OnItemClickListener listener) {
            // A new listener is set on each bind, replacing the one from this row's previous item,
            // so a recycled row reports the item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    class SwitchHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private SwitchCompat toggleView;

        public SwitchHolder(View view) {
            super(view);
            labelView = (TextView) view.findViewById(IdResources.settingsSwitchLabel);
            toggleView = (SwitchCompat) view.findViewById(IdResources.settingsSwitch);
        }

        public void bindSwitch(final SettingsItem item, final OnSwitchChangeListener listener) {
            // The listener is replaced on each bind in the same way as the item row's click
            // listener.
            toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onSwitchChanged(item, isChecked);
                }
            });
        }
    }

    public SettingsAdapter2(Context context, OnItemClickListener itemListener, OnSwitchChangeListener switchListener) {
        this.context = context;
        // Empty until buildItems runs, so the list shows no rows before that.
        this.items = new ArrayList();
        this.itemListener = itemListener;
        this.switchListener = switchListener;
    }

    private String resolveString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Rows come out in this order: a header and intro text, the switch unless the day is selected,
     * a locked note when medication settings exist, then a header, date intro and date row when
     * menopause is on. With menopause on, no medication settings and no selected day, that gives 2
     * + 1 + 3 = 6 rows; the most possible is 7.
     */
    public void buildItems(boolean hasMedicationSettings, boolean menopause, SelectedDay day) {
        items.clear();

        // Header rows built here carry an empty title.
        items.add(new SettingsItem(SettingsItem.SettingsAction.NONE, SettingsItem.SettingsItemType.HEADER, ""));
        items.add(new SettingsItem(SettingsItem.SettingsAction.NONE, SettingsItem.SettingsItemType.TEXT, null, resolveString(AppStrings.menopauseIntro)));

        if (!day.selected) {
            items.add(new SettingsItem(SettingsItem.SettingsAction.MENOPAUSE_SWITCH, SettingsItem.SettingsItemType.SWITCH,
                    resolveString(AppStrings.menopauseSwitchLabel), menopause, !hasMedicationSettings));
        }

        if (hasMedicationSettings) {
            items.add(new SettingsItem(SettingsItem.SettingsAction.NONE, SettingsItem.SettingsItemType.TEXT, null, resolveString(AppStrings.menopauseSwitchLockedNote)));
        }

        if (menopause) {
            items.add(new SettingsItem(SettingsItem.SettingsAction.NONE, SettingsItem.SettingsItemType.HEADER, ""));
            items.add(new SettingsItem(SettingsItem.SettingsAction.NONE, SettingsItem.SettingsItemType.TEXT, null, resolveString(AppStrings.menopauseDateIntro)));
            items.add(new SettingsItem(SettingsItem.SettingsAction.MENOPAUSE_DATE, SettingsItem.SettingsItemType.TEXT,
                    resolveString(AppStrings.menopauseDateLabel), null, day.getDay(), "", 0, false, false));
        }

        // The list is replaced without diffing, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SettingsItem item = (SettingsItem) items.get(position);
        // Using the ordinal ties the numeric cases below to the declaration order of
        // SettingsItemType, so reordering its constants changes which holder each type gets.
        return item.type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view types 0, 2 and 3 are given a holder here.
        RecyclerView.ViewHolder holder = null;
        View view;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0: {
                // Inflating against the parent with attach set to false takes layout parameters
                // from the RecyclerView while leaving it to add the view itself.
                view = inflater.inflate(LayoutIds.settingsHeaderRow, parent, false);
                holder = new TextHolder(view);
                break;
            }
            case 2: {
                view= inflater.inflate(LayoutIds.settingsItemRow, parent, false);
                holder = new ItemHolder(view);
                break;
            }
            case 3: {
                view = inflater.inflate(LayoutIds.settingsSwitchRow, parent, false);
                holder = new SwitchHolder(view);
                break;
            }

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingsItem item = (SettingsItem) items.get(position);

        // Switches on the holder's type, which RecyclerView set from getItemViewType for this
        // position, so each cast below matches the holder created for it.
        switch (holder.getItemViewType()) {
            case 0: {
                TextHolder textHolder = (TextHolder) holder;
                textHolder.titleView.setText(item.title);
                break;
            }
            case 2: {
                ItemHolder itemHolder = (ItemHolder) holder;
                // item.position is passed as a drawable resource; 0 means no icon and collapses
                // the icon view.
                if (item.position != 0) {
                    itemHolder.iconView.setVisibility(View.VISIBLE);
                    itemHolder.iconView.setImageResource(item.position);
                }
                else {
                    itemHolder.iconView.setVisibility(View.GONE);
                }
                if (item.title != null) {
                    itemHolder.labelView.setVisibility(View.VISIBLE);
                    itemHolder.labelView.setText(item.title);
                }
                else {
                    itemHolder.labelView.setVisibility(View.GONE);
                }
                // The value text falls back to item.key when value is null, formats a CalendarDate
                // as a short date through AppUtils, and uses toString for anything else.
                if (item.value == null) {
                    itemHolder.valueView.setText(item.key);
                }
                else if (item.value instanceof CalendarDate) {
                    itemHolder.valueView.setText(AppUtils.formatShortDate(context, (CalendarDate) item.value));
                }
                else {
                    itemHolder.valueView.setText(item.value.toString());
                }
                // Both branches set the background, so a recycled row drops the highlight of the
                // item it showed before.
                if (item.highlighted) {
                    itemHolder.itemView.setBackgroundColor(context.getResources().getColor(ColorResources.highlightedItemBackground));
                }
                else {
                    itemHolder.itemView.setBackgroundColor(context.getResources().getColor(ColorResources.itemBackground));
                }

                if (item.subtitle != null) {
                    itemHolder.detailView.setVisibility(View.VISIBLE);
                    itemHolder.detailView.setText(item.subtitle);
                }
                else {
                    itemHolder.detailView.setVisibility(View.GONE);
                }

                itemHolder.bindClick(item, itemListener);

                break;
            }
            case 3: {
                SwitchHolder switchHolder = (SwitchHolder) holder;
                switchHolder.labelView.setText(item.title);
                // The checked state is set before bindSwitch runs, so this call can only reach a
                // listener left from the holder's previous binding, if any.
                switchHolder.toggleView.setChecked(item.checked);
                switchHolder.toggleView.setEnabled(item.enabled);
                switchHolder.bindSwitch(item, switchListener);
                break;

            }
        }
    }

    /**
     * Receives the SettingsItem of the tapped row.
     */
    public interface OnItemClickListener {
        public void onItemClick(SettingsItem item);
    }

    /**
     * Receives the bound SettingsItem and the switch's new checked state.
     */
    public interface OnSwitchChangeListener {
        public void onSwitchChanged(SettingsItem item, boolean value);
    }
}
