/*
 * Drives a RecyclerView settings list built from SettingsItem rows. rebuild fills the list with a
 * header, an info text, a menopause switch and an optional note, then refreshes the view. Each
 * row's enum type ordinal becomes its view type; onCreateViewHolder maps that type to a holder and
 * onBindViewHolder fills it. Taps on plain rows and toggles of switch rows go to the two listeners
 * given at construction, carrying the bound SettingsItem.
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
import app.cycle.SettingsItem;
import app.format.AppUtils;

import com.dorsanex.AppStrings;
import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

import java.util.ArrayList;

public class SettingsAdapter extends RecyclerView.Adapter {
    private OnItemClickListener clickListener;
    private OnSwitchListener switchListener;
    /**
     * Rows in display order; rebuild rewrites them.
     */
    private ArrayList items;
    private Context context;

    /**
     * Resolves a string resource through the stored context.
     */
    private String getResourceString(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * The list starts empty, so nothing shows until rebuild is called.
     */
    public SettingsAdapter(Context context, OnItemClickListener clickListener, OnSwitchListener switchListener) {
        this.context = context;
        this.items = new ArrayList();
        this.clickListener = clickListener;
        this.switchListener = switchListener;
    }

    /**
     * Clears and refills the rows in a fixed order: header, info text, switch, then the note only
     * when precision is true. usePrecision and the negation of precision are passed to the switch
     * row's constructor. So rebuild(true, x) yields four rows and rebuild(false, x) yields three.
     */
    public void rebuild(boolean precision, boolean usePrecision) {
        items.clear();
        items.add(new SettingsItem(SettingsItem.SettingsAction.NONE, SettingsItem.SettingsItemType.HEADER, ""));
        items.add(new SettingsItem(SettingsItem.SettingsAction.NONE, SettingsItem.SettingsItemType.TEXT, null, getResourceString(AppStrings.menopauseInfo)));
        items.add(new SettingsItem(
                SettingsItem.SettingsAction.MENOPAUSE_SWITCH,
                SettingsItem.SettingsItemType.SWITCH,
                getResourceString(AppStrings.menopause),
                usePrecision,
                !precision));
        if (precision) {
            items.add(new SettingsItem(SettingsItem.SettingsAction.NONE, SettingsItem.SettingsItemType.TEXT, null, getResourceString(AppStrings.menopauseNote)));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SettingsItem settingsItem = (SettingsItem) items.get(position);
        return settingsItem.type.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingsItem settingsItem = (SettingsItem) items.get(position);
        // Branches on the holder's view type, not the item's; each cast relies on
        // onCreateViewHolder having built the matching holder class for that value.
        switch (holder.getItemViewType()) {
            case 0:
                TextHolder textHolder = (TextHolder) holder;
                textHolder.titleView.setText(settingsItem.title);
                break;
            case 1:
                break;
            case 2:
                ItemHolder itemHolder = (ItemHolder) holder;
                // A non-zero position is used as an image resource id, and zero hides the icon.
                if (settingsItem.position != 0) {
                    itemHolder.iconView.setVisibility(View.VISIBLE);
                    itemHolder.iconView.setImageResource(settingsItem.position);
                }
                else {
                    itemHolder.iconView.setVisibility(View.GONE);
                }
                if (settingsItem.title != null) {
                    itemHolder.labelView.setVisibility(View.VISIBLE);
                    itemHolder.labelView.setText(settingsItem.title);
                }
                else {
                    itemHolder.labelView.setVisibility(View.GONE);
                }
                // With no value the key text is shown; CalendarDate values get short date
                // formatting, and anything else its toString.
                if (settingsItem.value == null) {
                    itemHolder.valueView.setText(settingsItem.key);
                }
                else if (settingsItem.value instanceof CalendarDate) {
                    itemHolder.valueView.setText(AppUtils.formatShortDate(this.context, (CalendarDate)settingsItem.value));
                }
                else {
                    itemHolder.valueView.setText(settingsItem.value.toString());
                }
                // Both branches set a color, so a recycled row never keeps the previous item's
                // background.
                if (settingsItem.highlighted) {
                    itemHolder.itemView.setBackgroundColor(this.context.getResources().getColor(ColorResources.selectedBackground));
                }
                else {
                    itemHolder.itemView.setBackgroundColor(this.context.getResources().getColor(ColorResources.normalBackground));
                }
                // Subtitle
                if (settingsItem.subtitle != null) {
                    itemHolder.subtitleView.setVisibility(View.VISIBLE);
                    itemHolder.subtitleView.setText(settingsItem.subtitle);
                }
                else {
                    itemHolder.subtitleView.setVisibility(View.GONE);
                }
                // Rebinding replaces the click listener, so a recycled holder reports the item now
                // bound to it.
                itemHolder.bindClick(settingsItem, clickListener);
                break;
            case 3:
                SwitchHolder switchHolder = (SwitchHolder) holder;
                switchHolder.labelView.setText(settingsItem.title);
                // State is applied before bindSwitch attaches this item's listener, so this
                // programmatic setChecked does not reach the new listener.
                switchHolder.switchView.setChecked(settingsItem.checked);
                switchHolder.switchView.setEnabled(settingsItem.enabled);
                switchHolder.bindSwitch(settingsItem, switchListener);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The case numbers must match the ordinals from getItemViewType; type 1 and unknown types
        // return no holder.
        switch (viewType) {
            case 0:
                View textView = layoutInflater.inflate(LayoutIds.settingsHeaderItem, parent, false);
                return new TextHolder(textView);
            case 1:
                return null;
            case 2:
                View itemView = layoutInflater.inflate(LayoutIds.settingsItem, parent, false);
                return new ItemHolder(itemView);
            case 3:
                View switchView = layoutInflater.inflate(LayoutIds.settingsSwitchItem, parent, false);
                return new SwitchHolder(switchView);
            default:
                return null;
        }
    }

    /**
     * Receives the SettingsItem whose row was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(SettingsItem item);
    }

    /**
     * Receives the bound SettingsItem and the switch's new checked state.
     */
    public interface OnSwitchListener {
        void onSwitchChanged(SettingsItem item, boolean checked);
    }

    /**
     * Holds the icon, title, subtitle and value views of a plain row, looked up once per inflated
     * view.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView labelView;
        private TextView subtitleView;
        private TextView valueView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(IdResources.settingsItemIcon);
            this.labelView = (TextView) itemView.findViewById(IdResources.settingsItemTitle);
            this.subtitleView = (TextView) itemView.findViewById(IdResources.settingsItemSubtitle);
            this.valueView = (TextView) itemView.findViewById(IdResources.settingsItemValue);
        }

        /**
         * The final parameters are captured by the anonymous listener, and each call replaces the
         * one set before on itemView.
         */
        public void bindClick(final SettingsItem settingsItem, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(settingsItem);
                }
            });
        }
    }

    /**
     * Holds the label and SwitchCompat of a toggle row.
     */
    class SwitchHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private SwitchCompat switchView;

        public SwitchHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(IdResources.settingsSwitchText);
            this.switchView = (SwitchCompat) itemView.findViewById(IdResources.settingsSwitch);
        }

        public void bindSwitch(final SettingsItem settingsItem, final OnSwitchListener listener) {
            // Replaces any earlier listener, so toggles report the item from the latest bind.
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    listener.onSwitchChanged(settingsItem, isChecked);
                }
            });
        }
    }

    /**
     * Holds the single text view of a header-layout row.
     */
    class TextHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TextHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(IdResources.settingsHeaderText);
        }
    }
}
