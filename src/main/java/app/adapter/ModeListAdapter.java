/*
 * Supplies a mode and settings list built by SettingsItem2.buildList from the app edition, device
 * status, app language, the model's hasPremium value and the application's isPremiumUser flag.
 * Rows are either headers (HEADER_EMPTY and HEADER_MODE, view type 0) or entries (view type 1),
 * and getView inflates a fresh layout for each row. Entry rows show an icon for the selected Skin,
 * a title and an optional subtitle, and the account row and the three mode rows also get a status
 * mark taken from preferences and the CalendarModel. As a ThemeListener the adapter redraws when a
 * theme is applied, while refresh rebuilds the rows only in the lite edition.
 */
package app.adapter;

import app.cycle.SettingsItem2;
import app.cycle.Skin;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;
import app.format.AppEditions;
import app.format.AppUtils;
import app.format.StatusResolver;
import app.format.ThemeListener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

import java.util.List;

public class ModeListAdapter extends BaseAdapter implements ThemeListener {

    private Context context;
    private List rows; // List of SettingsItem2.
    /**
     * Holds the hasPremium value used for the last buildList; refresh compares the current value
     * against it.
     */
    private boolean trackingEnabled;


    /**
     * @param context Kontekst.
     */
    public ModeListAdapter(final Context context) {
        this.context = context;
        // Read before buildList because it is one of that method's inputs.
        this.trackingEnabled = this.getSettings().hasPremium();
        this.rows = SettingsItem2.buildList(
                AppEditions.getEdition(this.context),
                StatusResolver.getStatusFromResource(this.context),
                AppUtils.getAppLanguage(this.context),
                this.trackingEnabled, this.isPremium());
    }

    private boolean isPremium() {
        return ((MainApplication) this.context
                .getApplicationContext())
                .isPremiumUser();
    }

    @Override
    public void apply(final Skin theme) {
        // The theme argument is not needed because getView reads the selected skin from the model
        // on each call, so a redraw is enough.
        this.notifyDataSetChanged();
    }

    /**
     * W wersji lite odbudowuje listę, jeżeli zmienił się status.
     */
    public void refresh() {
        // Outside the lite edition the rows built in the constructor are kept; a rebuilt list
        // appears once notifyChanged or another data-set notification runs.
        if (AppEditions.isLite(this.context)) {
            final boolean newState = this.getSettings().hasPremium();
            if (newState != this.trackingEnabled) {
                this.trackingEnabled = newState;
                this.rows = SettingsItem2.buildList(
                        AppEditions.getEdition(this.context),
                        StatusResolver.getStatusFromResource(this.context),
                        AppUtils.getAppLanguage(this.context),
                        this.trackingEnabled, this.isPremium());
            }
        }
    }

    protected CalendarModel getSettings() {
        return ((MainApplication) this.context
                .getApplicationContext())
                .getCalendarModel();
    }

    public void notifyChanged() {
        this.notifyDataSetChanged();
    }

    // Required methods

    public int getCount() {
        return this.rows.size();
    }

    public Object getItem(final int arg0) {
        return this.rows.get(arg0);
    }

    public long getItemId(final int pos) {
        return pos;
    }

    public int getItemViewType(final int position) {
        final Object item = this.rows.get(position);
        // Headers are matched by identity against the two header constants, and every other row is
        // an entry.
        if (item == SettingsItem2.HEADER_EMPTY
                || item == SettingsItem2.HEADER_MODE) {
            return 0;
        } else {
            return 1;
        }
    }

    public View getView(int position, final View convertView, final ViewGroup parent) {
        final Skin theme = this.getSettings().getSelectedFeature();
        final SettingsItem2 item = (SettingsItem2) this.rows.get(position);

        final LayoutInflater li = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup itemView;

        if (this.getItemViewType(position) == 0) {

            itemView = (ViewGroup) li.inflate(LayoutIds.mode_item_header, null);

            final TextView headerTitle = itemView.findViewById(IdResources.mode_item_header_title);
            // HEADER_EMPTY gets an empty title, and HEADER_MODE uses its own title.
            if (item.equals(SettingsItem2.HEADER_EMPTY)) {
                headerTitle.setText("");
            } else {
                headerTitle.setText(item.getTitle(this.context));
            }

        } else {
            final SettingsItem2 SETTINGS = SettingsItem2.STANDARD_MODE;
            // The three mode rows use the single layout, and all other entries use the full
            // layout.
            if (item.equals(SETTINGS)
                    || item.equals(SettingsItem2.PREGNANCY_LIST)
                    || item.equals(SettingsItem2.MENOPAUSE_MODE)) {
                itemView = (ViewGroup) li.inflate(LayoutIds.mode_item_single, null);
            } else {
                itemView = (ViewGroup) li.inflate(LayoutIds.mode_item_full, null);
            }

            // Set icon.
            final ImageView icon = itemView.findViewById(IdResources.mode_item_icon);
            // The icon depends on the currently selected skin, read at the top of getView.
            icon.setImageResource(item.getIconRes(theme));
            icon.setBackgroundResource(ResourceIds.mode_item_icon_background);

            // Set title.
            final TextView title = itemView.findViewById(IdResources.mode_item_title);
            title.setText(item.getTitle(this.context));

            // Set description.
            final TextView description = itemView.findViewById(IdResources.mode_item_description);
            // A null subtitle hides the description view.
            if (item.getSubtitle(this.context) != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(item.getSubtitle(this.context));
            } else {
                description.setVisibility(View.GONE);
            }

            // Set status drawable.
            final ImageView status = itemView.findViewById(IdResources.mode_item_status);
            final UserProfile profile = this.getSettings().getProfile();
            if (item.equals(SettingsItem2.ACCOUNT)) {
                status.setVisibility(View.VISIBLE);
                // An empty stored account login shows an orange cross; any other login shows a
                // green check.
                if (new PreferenceStorage(this.context)
                        .getAccountLogin().length() == 0) {
                    status.setImageResource(ResourceIds.cross);
                    status.setColorFilter(ContextCompat.getColor(this.context,
                            android.R.color.holo_orange_dark));
                } else {
                    status.setImageResource(ResourceIds.check);
                    status.setColorFilter(ContextCompat.getColor(this.context,
                            android.R.color.holo_green_dark));
                }
            } else if (item.equals(SETTINGS)) {
                // The standard mode row is checked only when the profile is in TRACKING mode and
                // no pregnancy period is open. An open pregnancy period moves the check to the
                // pregnancy row, and the menopause row follows the same rule with MENOPAUSE.
                if (profile.getApplicationMode()
                        .equals(TrackingMode.TRACKING)
                        && !this.getSettings().hasOpenPregnancyPeriod()) {
                    status.setImageResource(ResourceIds.check);
                    status.setColorFilter(ContextCompat.getColor(this.context,
                            android.R.color.holo_green_dark));
                    status.setVisibility(View.VISIBLE);
                } else {
                    status.setVisibility(View.GONE);
                }
            } else if (item.equals(SettingsItem2.PREGNANCY_LIST)) {
                if (this.getSettings().hasOpenPregnancyPeriod()) {
                    status.setImageResource(ResourceIds.check);
                    status.setColorFilter(ContextCompat.getColor(this.context,
                            android.R.color.holo_green_dark));
                    status.setVisibility(View.VISIBLE);
                } else {
                    status.setVisibility(View.GONE);
                }
            } else if (item.equals(SettingsItem2.MENOPAUSE_MODE)) {
                if (profile.getApplicationMode()
                        .equals(TrackingMode.MENOPAUSE)
                        && !this.getSettings().hasOpenPregnancyPeriod()) {
                    status.setImageResource(ResourceIds.check);
                    status.setColorFilter(ContextCompat.getColor(this.context,
                            android.R.color.holo_green_dark));
                    status.setVisibility(View.VISIBLE);
                } else {
                    status.setVisibility(View.GONE);
                }
            } else {
                // Rows without a status rule hide the status image.
                status.setVisibility(View.GONE);
            }
        }

        return itemView;
    }
}
