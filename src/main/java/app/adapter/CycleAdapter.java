/*
 * Feeds a RecyclerView grid of Skin entries, choosing the short or full ordering once in the
 * constructor from the device status, and recording whether the system reports day (non-night)
 * mode. Each bind reads the selected skin from the application's CalendarModel and reads
 * preferences through a fresh PreferenceStorage. It then sets the container visibility, the icon,
 * the selection badge, an optional five-day period preview and the dimmed or label state. Taps go
 * from the holder to the listener given to setItemListener, which has to be set before any row is
 * tapped.
 */
package app.adapter;

import app.cycle.CalendarDate;
import app.cycle.Skin;
import app.data.PreferenceStorage;
import app.cycle2.CalendarModel;
import app.market.DeviceType;
import app.format.StatusResolver;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;
import com.dorsanex.view.CalendarDayView;

import java.util.Date;

/**
 * Shows the available themes in a grid; the order comes from Skin and is shorter on limited
 * devices.
 */
public class CycleAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Fixed for the adapter's life; getItemCount, getMode and bindHolder all index into it, so
     * valid positions run from 0 to modes.length - 1.
     */
    private Skin[] modes;
    /**
     * True only when the night bits equal UI_MODE_NIGHT_NO; an undefined night mode leaves it
     * false, so the row is styled as night.
     */
    private boolean lightMode = false;
    private OnItemClickListener itemListener;

    public CycleAdapter(final Context context) {
        this.context = context;
        // LIMITED devices get Skin.ORDER_SHORT; every other status gets ORDER_ALL.
        if (StatusResolver.getStatusFromResource(this.context)
                == DeviceType.LIMITED) {
            this.modes = Skin.ORDER_SHORT;
        } else {
            this.modes = Skin.ORDER_ALL;
        }

        // Masking uiMode keeps only the night bits, so other UI mode flags such as the device type
        // do not affect the comparison.
        final int nightModeFlags = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO) {
            this.lightMode = true;
        }
    }

    /**
     * Returns true if the stored end time lies in the future.
     *
     * @return Result.
     */
    private boolean hasFuturePeriodDate() {
        // A new PreferenceStorage is built on each call, and bindHolder calls this on every bind,
        // so the stored end time is re-read each time a row is shown.
        final PreferenceStorage storage =
                new PreferenceStorage(this.context);
        final Date date = storage.getSkinRewardEndTime();

        // A missing end time counts as not in the future, and a time equal to now also gives false
        // because after is strict.
        if (date != null) {
            if (date.after(new Date())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds five CalendarDayView cells starting today: a start day, two middle days, an end day
     * and a forecast day, each drawn with the given theme, the stored border width and the stored
     * rounded-corner setting.
     */
    private void drawPeriodPreview(final LinearLayout previewLayout, final Skin theme) {
        final PreferenceStorage storage =
                new PreferenceStorage(this.context);
        final boolean rounded = storage.isCalendarRoundedCorners();
        final int lineWidth = storage.getCalendarBorderWidth();

        // Remove previous views
        previewLayout.removeAllViews();

        // Add new ones
        CalendarDate today = CalendarDate.today();
        previewLayout.addView(new CalendarDayView(
                this.context,
                today,
                CalendarDayView.PeriodType.PERIOD_START,
                false, lineWidth, theme, rounded));

        // The result of plusDays is assigned back, so each cell shows the day after the previous
        // one; starting on the 10th, the five cells show the 10th through the 14th.
        today = today.plusDays(1);
        previewLayout.addView(new CalendarDayView(
                this.context,
                today,
                CalendarDayView.PeriodType.PERIOD_MIDDLE,
                false, lineWidth, theme, rounded));

        today = today.plusDays(1);
        previewLayout.addView(new CalendarDayView(
                this.context,
                today,
                CalendarDayView.PeriodType.PERIOD_MIDDLE,
                false, lineWidth, theme, rounded));

        today = today.plusDays(1);
        previewLayout.addView(new CalendarDayView(
                this.context,
                today,
                CalendarDayView.PeriodType.PERIOD_END,
                false, lineWidth, theme, rounded));

        today = today.plusDays(1);
        previewLayout.addView(new CalendarDayView(
                this.context,
                today,
                CalendarDayView.PeriodType.PERIOD_FORECAST,
                false, lineWidth, theme, rounded));
    }

    // ---------

    protected CalendarModel getSettings() {
        // Casts the application context to MainApplication, so the adapter needs an app whose
        // Application class is MainApplication.
        return ((MainApplication) this.context.getApplicationContext())
                .getCalendarModel();
    }

    // ---------

    public Skin getMode(final int position) {
        // Maps an adapter position, such as the one passed to the click listener, to its Skin
        // using the same array the grid is bound from.
        return this.modes[position];
    }

    /**
     * Updates current holder with correct data.
     *
     * @param holder   Holder to be updated.
     * @param position Position of the theme in the list.
     */
    public void bindHolder(final CycleHolder holder, final int position) {
        // The selected skin is looked up on every bind, so a data-set notification after a
        // selection change refreshes every badge.
        final Skin selectedTheme = this.getSettings().getSelectedFeature();
        final Skin theme = this.modes[position];

        // Hide the container in light mode or for non-selectable themes, then set icon.
        if (this.lightMode) {
            holder.container.setVisibility(View.GONE);
        } else if (!theme.isSelectable()) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }
        holder.icon.setImageResource(this.modes[position].getResourceIdT(this.context));

        // Only skins whose getPosition is 1 or 21 show the preview; all others hide the layout, so
        // a recycled holder does not keep a preview from an earlier row.
        if (theme.getPosition() != 1 && theme.getPosition() != 21) {
            holder.previewLayout.setVisibility(View.GONE);
        } else {
            // Period preview for themes at positions 1 and 21.
            holder.previewLayout.setVisibility(View.VISIBLE);
            this.drawPeriodPreview(holder.previewLayout, theme);
        }

        // Selection is matched by getPosition, not by identity. In day mode the selected badge is
        // always cycle_item_selected; in night mode a selectable skin gets the light variant and a
        // non-selectable one gets the plain variant.
        if (selectedTheme.getPosition() == theme.getPosition()) {
            if (lightMode) {
                holder.badge.setImageResource(ResourceIds.cycle_item_selected);
            } else {
                if (theme.isSelectable()) {
                    holder.badge.setImageResource(ResourceIds.cycle_item_selected_light);
                } else {
                    holder.badge.setImageResource(ResourceIds.cycle_item_selected);
                }
            }
        } else {
            holder.badge.setImageResource(ResourceIds.cycle_item_unselected);
        }

        // Dim themes that are not available.
        if (this.hasFuturePeriodDate()) {
            holder.icon.setAlpha(1f);
            holder.label.setVisibility(View.GONE);
        } else if (this.getSettings().isFeatureVisible(theme)) {
            holder.icon.setAlpha(1f);
            holder.label.setVisibility(View.GONE);
        } else {
            holder.icon.setAlpha(0.5f);
            holder.label.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public CycleHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with attachToRoot set to false leaves it to RecyclerView to attach the row.
        final View itemView = inflater.inflate(LayoutIds.cycle_item, parent, false);
        return new CycleHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates CycleHolder instances.
        this.bindHolder((CycleHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.modes.length;
    }

    public void setItemListener(final OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(final int position, final View view);
    }

    // ---------

    public class CycleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private ImageView badge;
        private TextView label;
        private LinearLayout previewLayout;
        private View container;

        public CycleHolder(final View itemView) {
            super(itemView);

            // The whole row is the click target, and the holder itself handles the click.
            itemView.setOnClickListener(this);

            this.icon = itemView.findViewById(IdResources.alternate_cycle_item_icon);
            this.badge = itemView.findViewById(IdResources.alternate_cycle_item_badge);
            this.label = itemView.findViewById(IdResources.alternate_cycle_item_label);
            this.previewLayout =
                    itemView.findViewById(IdResources.alternate_cycle_item_preview_layout);
            this.container = itemView.findViewById(IdResources.alternate_cycle_item_container);
        }

        @Override
        public void onClick(final View v) {
            // getAdapterPosition gives the holder's current position, which getMode can turn into
            // a Skin; itemListener is read from the enclosing adapter at click time.
            itemListener.onItemClick(this.getAdapterPosition(), v);
        }
    }
}
