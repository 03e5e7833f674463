package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cycle.CalendarDate;
import app.data.PreferenceStorage;
import app.ui.BackupFragment;
import app.ui.CheckboxSettingFragment;
import app.ui.DateInputFragment;
import app.ui.DaySelectListener;
import app.ui.DecimalTimeInputListener;
import app.ui.DecimalValueInputFragment;
import app.ui.DecimalValueInputListener;
import app.ui.ForecastSettingsListener;
import app.ui.GoogleFitFragment;
import app.ui.InfoFragment;
import app.ui.MessageEditFragment;
import app.ui.MessageTextInputListener;
import app.ui.NotificationListFragment;
import app.ui.PasswordFragment;
import app.ui.PickListener;
import app.ui.ProfileListFragment;
import app.ui.RadioSettingFragment;
import app.ui.SettingsFragment2;
import fragment.SkinsFragment;
import app.ui.StoreLinksFragment;
import app.ui.TimeInputFragment;
import app.ui.WeightInputFragment;

/**
 * Portrait host of the settings screens that exist only as fragments, and of the shared input
 * screens. The intent action picks the fragment; the intent's extras become its arguments.
 * Started for an input action (DATE_INPUT, DECIMAL_VALUE_INPUT, MESSAGE_TEXT_INPUT,
 * TIME_INPUT), it returns the entered value under "result_value". Screens that
 * a settings fragment opens are shown in the same container with a back-stack entry; when the
 * last one closes, the activity finishes. An input screen that a reminder screen opened hands its
 * value to that reminder screen, found by its tag, as on the main screen.
 */
public class SettingsHostActivity extends GenericAppCompatActivity implements DecimalValueInputListener,
        PickListener, MessageTextInputListener, DaySelectListener, ForecastSettingsListener, DecimalTimeInputListener {

    private static final String RESULT_VALUE = "result_value";
    /** 1 = a value was set, 0 = cleared, as the input screens' callers read it (HeightActivity). */
    private static final String EXTRA_VALUE = "extra_value";
    /** Extras of the text input screen's callers: the standard text, and the own text edited. */
    private static final String EXTRA_STANDARD_TEXT = "STANDARD_MESSAGE_TEXT_VALUE";
    private static final String EXTRA_OWN_TEXT = "OWN_MESSAGE_TEXT_VALUE";

    /** True when the activity was started as an input screen that returns its value. */
    private boolean inputScreen;

    private Fragment createFragment(String action) {
        if (action == null) {
            return null;
        }
        inputScreen = true;
        if (action.equals(NotificationAction.DATE_INPUT.getAction(this))) {
            return new DateInputFragment();
        } else if (action.equals(NotificationAction.DECIMAL_VALUE_INPUT.getAction(this))) {
            return new DecimalValueInputFragment();
        } else if (action.equals(NotificationAction.MESSAGE_TEXT_INPUT.getAction(this))) {
            return new MessageEditFragment();
        } else if (action.equals(NotificationAction.TIME_INPUT.getAction(this))) {
            return new TimeInputFragment();
        }
        inputScreen = false;
        if (action.equals(NotificationAction.WEEK_STARTS_WITH_SETTING.getAction(this))) {
            return new RadioSettingFragment();
        } else if (action.equals(NotificationAction.PASSWORD_SETTING.getAction(this))) {
            return new PasswordFragment();
        } else if (action.equals(NotificationAction.PROFILE_LIST.getAction(this))) {
            return new ProfileListFragment();
        } else if (action.equals(NotificationAction.MORE_APPS.getAction(this))) {
            return new StoreLinksFragment();
        } else if (action.equals(NotificationAction.MOON_PHASE_SETTING.getAction(this))) {
            return new CheckboxSettingFragment();
        } else if (action.equals(NotificationAction.NEW_SKINS.getAction(this))) {
            return new SkinsFragment();
        } else if (action.equals(NotificationAction.CYCLE_PERIOD_SETTING.getAction(this))) {
            return new SettingsFragment2();
        } else if (action.equals(NotificationAction.BACKUP_RESTORE.getAction(this))) {
            BackupFragment fragment = new BackupFragment();
            if (!getIntent().getBooleanExtra("backup", true)) {
                fragment.selectRestore();
            }
            return fragment;
        } else if (action.equals(NotificationAction.NOTIFICATION_LIST.getAction(this))) {
            return new NotificationListFragment();
        } else if (action.equals(NotificationAction.GOOGLE_FIT.getAction(this))) {
            return new GoogleFitFragment();
        } else if (action.equals(NotificationAction.BUY_PRO.getAction(this))) {
            return new InfoFragment();
        } else if (action.equals(NotificationAction.WEIGHT.getAction(this))) {
            WeightInputFragment fragment = new WeightInputFragment();
            fragment.setDate(CalendarDate.fromDateKey(getIntent().getIntExtra("date", CalendarDate.today().toDateKey())));
            return fragment;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settings_host_activity);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The first screen is on the back stack too, so an empty stack means it closed.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent().getAction());
            if (fragment == null) {
                finish();
                return;
            }
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            // The input screens read BaseFragment's "data" and "tag" arguments; older callers pass
            // the parameters under "params".
            args.putSerializable("data", args.containsKey(EXTRA_INPUT_DATA) ? args.getSerializable(EXTRA_INPUT_DATA) : args.getSerializable("params"));
            args.putString("tag", args.getString(EXTRA_INPUT_TAG));
            // The text screen shows the standard text as its title and edits the own text.
            if (args.containsKey(EXTRA_STANDARD_TEXT) || args.containsKey(EXTRA_OWN_TEXT)) {
                args.putString("title", args.getString(EXTRA_STANDARD_TEXT));
                args.putString("text", args.getString(EXTRA_OWN_TEXT));
            }
            fragment.setArguments(args);
            showFragment(fragment, null);
        }
    }

    /**
     * Shows a screen in the host's container; the back stack brings back the one before.
     */
    public void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(IdResources.settingsHostContainer, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * The Google Fit screen's connection request (12345): its answer is stored as the main screen
     * stores it; the screen shows it when it resumes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12345) {
            new PreferenceStorage(this).setGoogleFit(resultCode == RESULT_OK);
        }
    }

    /**
     * Up closes the screen on top; closing the first one finishes the activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getSupportFragmentManager().popBackStack();
        return true;
    }

    /** The weight screen (SubscriptionViewActivity's weight step) returns once a weight is saved. */
    @Override
    public void onWeightSaved() {
        returnResult(new Intent());
    }

    private void returnResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDecimalValueInput(int value, String tag) {
        if (inputScreen) {
            returnResult(new Intent().putExtra(RESULT_VALUE, value).putExtra(EXTRA_INPUT_TAG, tag));
            return;
        }
        // The cycle settings list's lengths and the reminder screens' numbers, as on the main screen.
        super.onDecimalValueInput(value, tag);
    }

    @Override
    public void onPicked(int value, String tag) {
        if (inputScreen) {
            returnResult(new Intent().putExtra(RESULT_VALUE, value).putExtra(EXTRA_INPUT_TAG, tag));
        } else {
            super.onPicked(value, tag);
        }
    }

    @Override
    public void submitMessage(String message, String tag) {
        if (inputScreen) {
            returnResult(new Intent().putExtra(RESULT_VALUE, message).putExtra(EXTRA_OWN_TEXT, message)
                    .putExtra(EXTRA_INPUT_TAG, tag));
        } else {
            super.submitMessage(message, tag);
        }
    }

    @Override
    public void onDaySelected(CalendarDate day, String tag) {
        if (inputScreen) {
            returnResult(new Intent().putExtra(RESULT_VALUE, day).putExtra(EXTRA_VALUE, 1).putExtra(EXTRA_INPUT_TAG, tag));
        } else {
            super.onDaySelected(day, tag);
        }
    }
}
