/*
 * Builds the profile and sharing settings list. The list mixes Integer codes for headers,
 * switches, the form and error rows with UserProfile and Invitation rows. reload rebuilds that
 * list from the CalendarModel, the stored preferences and the adapter's own error, recent and
 * extra lists. getItemViewType maps each entry to one of seven layouts, and getView inflates a new
 * view for it every time. The switch and form views from the latest inflated rows are kept in
 * fields, and their events reach the StatusListener. The setters only store values, so reload must
 * run before the list shows them.
 */
package app.adapter;

import app.cycle.Settings2;
import app.cycle.UserProfile;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;
import app.data.model.Invitation;
import app.format.AppUtils;
import app.format.EmailUtils;
import app.format.StatusListener;
import app.format.StringUtils;
import app.cycle.ServerError;
import app.resources.DayStateChecks;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.MainApplication;
import com.dorsanex.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class SettingsListAdapter extends BaseAdapter {
    /**
     * These three hold the views of the most recently inflated form row (type 3). Each new
     * inflation replaces them, and clearInputs works on them.
     */
    private Button saveButton;
    private EditText valueInput;
    private EditText nameInput;
    private Context context;
    private UserProfile currentSettings;
    /**
     * accountLoggedIn and cloudSyncEnabled are snapshots taken in reload. The save button reads
     * cloudSyncEnabled from here, so a change to the setting takes effect only after reload.
     */
    private boolean accountLoggedIn;
    private boolean cloudSyncEnabled;
    private PreferenceStorage preferences;
    /**
     * Mixes Integer codes, UserProfile and Invitation objects. getItemViewType casts anything that
     * is not a profile or an invitation to Integer, so other types cannot be added.
     */
    private List items;
    private StatusListener listener;
    private List extraItems;
    /**
     * The elements of recentItems and extraItems are copied straight into items by reload, so they
     * must also be UserProfile, Invitation or Integer.
     */
    private List recentItems;
    /**
     * Both switches come from the most recently inflated rows 5 and 1. The listener helpers do
     * nothing while these are still null.
     */
    private SwitchCompat firstSwitch;
    private SwitchCompat secondSwitch;
    /**
     * Shown as the checked state of the row-5 switch; setAllowFlag alone does not redraw it.
     */
    private boolean allowFlag;
    /**
     * When it is non-null, reload puts error row 9 in place of the whole sharing section, and row
     * 1's switch is locked while sharing is on.
     */
    private Exception error;

    public SettingsListAdapter(Context context) {
        this.context = context;
        this.preferences = new PreferenceStorage(context);
        this.items = new ArrayList();
        this.extraItems = new ArrayList();
        this.recentItems = new ArrayList();
        this.allowFlag = false;
        this.error = null;
        reload();
    }

    /**
     * getView detaches the listener, sets the checked state, then attaches it again, so setting
     * the state from code never reaches the StatusListener. Only the user's taps do.
     */
    private void setFirstSwitchListener(boolean attach) {
        SwitchCompat switchCompat = this.firstSwitch;
        if (switchCompat == null) {
            return;
        }
        if (attach) {
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override  // android.widget.CompoundButton.OnCheckedChangeListener
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsListAdapter.this.onFirstSwitchChanged(isChecked);
                }
            });
        } else {
            switchCompat.setOnCheckedChangeListener(null);
        }
    }

    private void onFirstSwitchChanged(boolean isChecked) {
        StatusListener statusListener = this.listener;
        if (statusListener != null) {
            statusListener.setVisible(isChecked);
        }
    }

    /**
     * Sends the second switch's state to the listener's setEnabled. The first switch goes to
     * setVisible instead.
     */
    private void onSecondSwitchChanged(boolean isChecked) {
        StatusListener statusListener = this.listener;
        if (statusListener != null) {
            statusListener.setEnabled(isChecked);
        }
    }

    private void setSecondSwitchListener(boolean attach) {
        SwitchCompat switchCompat = this.secondSwitch;
        if (switchCompat == null) {
            return;
        }
        if (attach) {
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override  // android.widget.CompoundButton.OnCheckedChangeListener
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsListAdapter.this.onSecondSwitchChanged(isChecked);
                }
            });
        } else {
            switchCompat.setOnCheckedChangeListener(null);
        }
    }

    @Override  // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override  // android.widget.Adapter
    public Object getItem(int index) {
        return this.items.get(index);
    }

    /**
     * Profiles use their primary key as id; every other row gets -1. The match is on exact
     * class, so a UserProfile subclass also gets -1.
     */
    @Override  // android.widget.Adapter
    public long getItemId(int index) {
        if (this.items.get(index).getClass().equals(UserProfile.class)) {
            return ((UserProfile) this.items.get(index)).getPrimaryKey();
        }
        return -1L;
    }

    @Override  // android.widget.BaseAdapter, android.widget.Adapter
    public int getItemViewType(int index) {
        Object data = this.items.get(index);
        if (data.getClass().equals(UserProfile.class)) {
            return 1;
        }
        if (data.getClass().equals(Invitation.class)) {
            return 5;
        }
        // Integer codes map to layouts as follows: 0, 4, 7 and 8 to header type 0; 2 and 6 to type
        // 2; 3 to the form; 20 to type 5; 5 and 1 to switch type 4; 9 to the error row. Any other
        // code falls back to type 0.
        int code = ((Integer) data).intValue();
        if (code == 0 || code == 4 || code == 7 || code == 8) {
            return 0;
        }
        if (code == 2 || code == 6) {
            return 2;
        }
        if (code == 3) {
            return 3;
        }
        if (code == 20) {
            return 5;
        }
        if (code == 5 || code == 1) {
            return 4;
        }
        if (code == 9) {
            return 6;
        }
        return 0;
    }

    @Override  // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        int type = getItemViewType(position);
        if (type == 1) {
            view = (ViewGroup) inflater.inflate(LayoutIds.a2, null);
            TextView titleText = (TextView) view.findViewById(IdResources.wa);
            TextView usernameText = (TextView) view.findViewById(IdResources.xa);
            UserProfile item = (UserProfile) this.items.get(position);
            String profileName = item.getProfileName();
            // A null or empty name falls back to a default string resource.
            if (profileName == null || profileName.length() == 0) {
                profileName = this.context.getString(AppStrings.ua);
            }
            // A cloud profile shows its cloud email on a second line and adds the cloud name in
            // brackets. For example, the name "Work" with cloud name "Team" becomes "Work (Team)".
            if (!item.isLocalStorage()) {
                String description = item.getCloudEmail();
                if (!StringUtils.isBlank(item.getCloudName())) {
                    profileName = profileName.concat(" (").concat(item.getCloudName()).concat(")");
                }
                usernameText.setText(description);
                usernameText.setVisibility(View.VISIBLE);
            } else {
                usernameText.setVisibility(View.GONE);
            }
            titleText.setText(profileName);
            // currentSettings is set by reload(), which the constructor runs, so it is non-null
            // here. The current profile is found by primary key and shown bold with a
            // different icon.
            if (item.getPrimaryKey() == this.currentSettings.getPrimaryKey()) {
                titleText.setTypeface(null, Typeface.BOLD);
                ((ImageView) view.findViewById(IdResources.va)).setImageResource(ResourceIds.S);
            }
        } else if (type == 0) {
            view = (ViewGroup) inflater.inflate(LayoutIds.Y1, null);
            TextView headerText = (TextView) view.findViewById(IdResources.Ca);
            // Codes 0 and 4 get header text. Code 7 is hidden entirely, which separates the
            // inactive profiles with no label, and every other code gets empty text.
            int id = ((Integer) this.items.get(position)).intValue();
            if (id == 0) {
                headerText.setText(AppStrings.Xf);
            } else if (id == 1) {
                headerText.setText(AppStrings.U2);
            } else if (id == 4) {
                headerText.setText(AppStrings.x2);
            } else if (id == 7) {
                headerText.setText((CharSequence) null);
                headerText.setVisibility(View.GONE);
            } else if (id != 8) {
                headerText.setText((CharSequence) null);
            } else {
                headerText.setText((CharSequence) null);
            }
        } else if (type == 2) {
            view = (ViewGroup) inflater.inflate(LayoutIds.c2, null);
            TextView headerText = (TextView) view.findViewById(IdResources.Da);
            int id = ((Integer) this.items.get(position)).intValue();
            if (id == 2) {
                headerText.setText(AppStrings.B2);
            } else if (id == 6) {
                headerText.setText(AppStrings.N2);
            } else {
                headerText.setText((CharSequence) null);
            }
        } else if (type == 3) {
            // Each inflation stores the new form views in the fields, so the click handler and
            // clearInputs always act on the latest form row.
            view = (ViewGroup) inflater.inflate(LayoutIds.Z1, null);
            this.nameInput = (EditText) view.findViewById(IdResources.ta);
            this.valueInput = (EditText) view.findViewById(IdResources.sa);
            this.saveButton = (Button) view.findViewById(IdResources.ra);
            this.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override  // android.view.View.OnClickListener
                public void onClick(View view) {
                    // The form is refused while cloudSyncEnabled is false, before the address is
                    // checked. A valid address sends the name and address to the listener; an
                    // invalid one shows an alert.
                    if (!SettingsListAdapter.this.cloudSyncEnabled) {
                        AppUtils.showAlert(SettingsListAdapter.this.context, null, SettingsListAdapter.this.context.getString(AppStrings.K2));
                        return;
                    }
                    if (EmailUtils.isValidEmail(SettingsListAdapter.this.valueInput.getText().toString())) {
                        if (SettingsListAdapter.this.listener != null) {
                            SettingsListAdapter.this.listener.showMessage(SettingsListAdapter.this.nameInput.getText().toString(), SettingsListAdapter.this.valueInput.getText().toString());
                        }
                        return;
                    }
                    AppUtils.showAlert(SettingsListAdapter.this.context, null, SettingsListAdapter.this.context.getString(AppStrings.y7));
                }
            });
        } else if (type == 5) {
            view = (ViewGroup) inflater.inflate(LayoutIds.b2, null);
            TextView titleText = (TextView) view.findViewById(IdResources.wa);
            TextView descriptionText = (TextView) view.findViewById(IdResources.xa);
            Invitation invitation = (Invitation) this.items.get(position);
            titleText.setText(invitation.getEmail());
            descriptionText.setText(DayStateChecks.getDescriptionResId(invitation));
        } else if (type == 4) {
            // Code 5 inflates this layout again, and code 1 swaps in a different layout. Any other
            // code keeps this first inflated view with nothing set on it.
            view = (ViewGroup) inflater.inflate(LayoutIds.W1, null);
            int id = ((Integer) this.items.get(position)).intValue();
            if (id == 5) {
                view = (ViewGroup) inflater.inflate(LayoutIds.W1, null);
                TextView labelText = (TextView) view.findViewById(IdResources.ua);
                labelText.setText(AppStrings.M2);
                this.firstSwitch = (SwitchCompat) view.findViewById(IdResources.qa);
                setFirstSwitchListener(false);
                this.firstSwitch.setChecked(this.allowFlag);
                setFirstSwitchListener(true);
            } else if (id == 1) {
                view = (ViewGroup) inflater.inflate(LayoutIds.d2, null);
                TextView labelText = (TextView) view.findViewById(IdResources.ua);
                this.secondSwitch = (SwitchCompat) view.findViewById(IdResources.Aa);
                // The switch can be tapped unless there is an error and sharing is on. Row 1 is
                // added even in the error state, so this locks the switch there.
                if (this.error == null || !this.preferences.isCloudSharingData()) {
                    this.secondSwitch.setClickable(true);
                } else {
                    this.secondSwitch.setClickable(false);
                }
                labelText.setText(AppStrings.U2);
                setSecondSwitchListener(false);
                // The checked state mirrors the stored sharing preference, not a field of this
                // adapter.
                this.secondSwitch.setChecked(this.preferences.isCloudSharingData());
                setSecondSwitchListener(true);
            }
        } else if (type == 6) {
            view = (ViewGroup) inflater.inflate(LayoutIds.X1, null);
            TextView headerText = (TextView) view.findViewById(IdResources.Ba);
            // Row 9 is added only when error is non-null, so error is set here. Auth errors get a
            // second line of extra guidance under the message.
            if (ServerError.isAuthError(this.error.getMessage())) {
                headerText.setText(ServerError.getMessage(this.context, this.error.getMessage()).concat(System.getProperty("line.separator")).concat(this.context.getString(AppStrings.b0)));
            } else {
                headerText.setText(ServerError.getMessage(this.context, this.error.getMessage()));
            }
        } else {
            view = (ViewGroup) inflater.inflate(LayoutIds.Y1, null);
        }
        return view;
    }

    @Override  // android.widget.BaseAdapter, android.widget.Adapter
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, 0 to 6, or ListView could hand back a
        // view meant for another type.
        return 7;
    }

    protected CalendarModel getCalendarModel() {
        return ((MainApplication) this.context.getApplicationContext()).getCalendarModel();
    }

    @Override  // android.widget.Adapter
    public boolean isEnabled(int position) {
        Object data = this.items.get(position);
        return data.getClass().equals(UserProfile.class) || data.getClass().equals(Invitation.class);
    }

    public boolean hasError() {
        return this.error != null;
    }

    /**
     * The order of the rows follows the if-blocks below. For example, with no error, sharing on,
     * logged in, sync on, active profiles A and B, no inactive profiles, one recent item R and no
     * extras, the result is [4, 0, A, B, 8, 1, 5, 6, R, 8, 2, 3].
     */
    public void reload() {
        this.items.clear();
        Settings2 settings = getCalendarModel().getSettings();
        this.accountLoggedIn = this.preferences.hasAccountLogin();
        this.cloudSyncEnabled = settings.getCloudSync();
        // Must be read before building rows, because getView compares each profile's key with this
        // one to bold it.
        this.currentSettings = getCalendarModel().getProfile();
        this.items.add(4);
        this.items.add(0);
        List<UserProfile> activeProfiles = getCalendarModel().getActiveProfiles();
        for (int i = 0; i < activeProfiles.size(); i++) {
            this.items.add(activeProfiles.get(i));
        }
        List<UserProfile> nonActiveProfiles = getCalendarModel().getNonActiveProfiles();
        // Header 7, which has no visible text, is added only when there is at least one inactive
        // profile.
        if (nonActiveProfiles.size() > 0) {
            this.items.add(7);
            for (int i = 0; i < nonActiveProfiles.size(); i++) {
                this.items.add(nonActiveProfiles.get(i));
            }
        }
        this.items.add(8);
        this.items.add(1);
        // Row 5 needs a logged-in account. Recent items need a non-empty list and
        // cloudSyncEnabled. Extra items need only cloudSyncEnabled.
        if (this.error == null) {
            if (this.preferences.isCloudSharingData()) {
                if (this.accountLoggedIn) {
                    this.items.add(5);
                }
                if (this.recentItems.size() > 0 && this.cloudSyncEnabled) {
                    this.items.add(6);
                    for (int i = 0; i < this.recentItems.size(); i++) {
                        this.items.add(this.recentItems.get(i));
                    }
                }
                this.items.add(8);
                this.items.add(2);
                if (this.cloudSyncEnabled && this.extraItems.size() > 0) {
                    for (int i = 0; i < this.extraItems.size(); i++) {
                        this.items.add(this.extraItems.get(i));
                    }
                }
                this.items.add(3);
            }
        } else {
            this.items.add(9);
        }
        // Called at the end because the setters do not notify. This is the point where a stored
        // error or stored lists reach the screen.
        notifyDataSetChanged();
    }

    /**
     * Clears only the most recently inflated form. It does nothing if no form row has been built
     * yet.
     */
    public void clearInputs() {
        EditText nameText = this.nameInput;
        if (nameText != null) {
            nameText.getText().clear();
        }
        EditText valueText = this.valueInput;
        if (valueText != null) {
            valueText.getText().clear();
        }
    }

    public void setAllowFlag(boolean allowFlag) {
        this.allowFlag = allowFlag;
    }

    /**
     * Stores the error only. reload must follow to add or remove row 9 and the sharing section.
     */
    public void setError(Exception error) {
        this.error = error;
    }

    public void setExtraItems(List extras) {
        this.extraItems = extras;
    }

    public void setRecentItems(List recent) {
        this.recentItems = recent;
    }

    /**
     * May stay null; every callback checks for null before calling it.
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }
}
