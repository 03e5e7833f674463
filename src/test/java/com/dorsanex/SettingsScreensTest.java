/*
 * Robolectric tests that open each settings screen with the intent action its NotificationAction
 * gives, work its widgets, press its menu item, then check the model from Screens.model(), the
 * activity's result, or whether it is finishing. Every screen goes through the private start
 * helper, which creates and resumes the activity and drains the main looper first. Some tests read
 * a model value before acting, or reopen a screen, so they depend on the model keeping what an
 * earlier screen saved within the same test.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.dorsanex.Screens.model;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import app.cycle.CalendarDate;
import app.cycle.CycleSetting;
import app.cycle.TemperatureUnit;
import app.cycle.WeightUnit;
import app.ui.DecimalValueInputFragment;
import app.ui.ForecastSettingsFragment;
import com.dorsanex.view.CalendarDayState;
import com.proactiveapp.decimalpicker.DecimalPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/**
 * Settings screens as the settings tab starts them in portrait (an intent per NotificationAction):
 * each saves its setting in the model, and the input screens refuse what their code refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Uses the caller's intent itself as the launch intent when one is given, overwriting its
     * action, so its extras reach the activity. setup() takes the activity through create, start
     * and resume. Idling the main looper then runs any work posted during startup before the
     * caller reads views.
     */
    private <T extends Activity> T start(Class<T> type, NotificationAction action, Intent extras) {
        Intent intent = extras != null ? extras : new Intent();
        intent.setAction(action.getAction(RuntimeEnvironment.getApplication()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void measureUnitsAreSavedAndShown() {
        // No extras are needed here; the screen starts from whatever units the model already
        // holds.
        MeasureUnitSettingActivity activity = start(MeasureUnitSettingActivity.class, NotificationAction.MEASURE_UNIT_SETTING, null);
        ((RadioButton) activity.findViewById(IdResources.fahrenheit)).setChecked(true);
        ((RadioButton) activity.findViewById(IdResources.pound)).setChecked(true);
        // clickMenuItem goes through the activity's options-item handling, so save reads both
        // radio groups at once.
        shadowOf(activity).clickMenuItem(IdResources.save);

        assertEquals(TemperatureUnit.FAHRENHEIT, model().getSettings().getTemperatureUnit());
        assertEquals(WeightUnit.POUND, model().getSettings().getWeightScale());
        assertTrue(activity.isFinishing());

        // A second launch must show pound as checked, which holds only if the screen loads its
        // radio state from the saved setting.
        MeasureUnitSettingActivity again = start(MeasureUnitSettingActivity.class, NotificationAction.MEASURE_UNIT_SETTING, null);
        assertTrue(((RadioButton) again.findViewById(IdResources.pound)).isChecked());
    }

    @Test
    public void firstDayOfWeekIsSaved() {
        SettingsHostActivity activity = start(SettingsHostActivity.class, NotificationAction.WEEK_STARTS_WITH_SETTING, null);
        RadioGroup group = activity.findViewById(IdResources.weekStartGroup);
        // Button ids are the stored values: 0 default, then Sunday 1 .. Saturday 7.
        group.check(2);
        // Under the mapping above, id 2 is Monday; confirm has to store it as the raw setting and
        // as the model's first day of week, checked separately below.
        shadowOf(activity).clickMenuItem(IdResources.confirm);

        assertEquals(2, model().getSettings().getWeekStart());
        assertEquals(2, model().getFirstDayOfWeek());
    }

    @Test
    public void languageIsSavedAndApplied() {
        LanguageSettingActivity activity = start(LanguageSettingActivity.class, NotificationAction.LANGUAGE_SETTING, null);
        RadioGroup group = activity.findViewById(IdResources.languageGroup);
        // Id i + 1 is supportedLocales[i]; German is the second.
        group.check(2);
        // Id 2 is index 1 of supportedLocales, German; this screen saves through save_record
        // rather than confirm.
        shadowOf(activity).clickMenuItem(IdResources.save_record);

        assertEquals(new Locale("de", "DE"), model().getSettings().getLocale());
        // Checks the first locale of the application's resource configuration, so saving must also
        // apply the language, not only store it.
        assertEquals("de", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cycleLengthIsSavedFromTheCycleSettingsList() {
        SettingsHostActivity activity = start(SettingsHostActivity.class, NotificationAction.CYCLE_PERIOD_SETTING, null);
        // Taps the cycle length row of the list, after which a DecimalValueInputFragment under tag
        // CYCLE_LENGTH_TAG is expected.
        Screens.tap(activity.findViewById(IdResources.list_view), CycleSetting.CYCLE_LENGTH);
        DecimalValueInputFragment input = (DecimalValueInputFragment) activity.getSupportFragmentManager().findFragmentByTag("CYCLE_LENGTH_TAG");
        ((DecimalPicker) input.getView().findViewById(R.id.picker)).setValue(31);
        // The picker was set to 31 on the line above; the save item here is R.id.action_save, not
        // an IdResources id.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals(31, model().getProfile().getCycleLength());
    }

    @Test
    public void forecastIgnoreLengthOutOfRangeIsRefused() {
        SettingsHostActivity activity = start(SettingsHostActivity.class, NotificationAction.CYCLE_PERIOD_SETTING, null);
        // Kept so the refused entry below can be shown to leave the stored value untouched,
        // whatever it started as.
        int before = model().getProfile().getPeriodIgnoreCycleLength();
        Screens.tap(activity.findViewById(IdResources.list_view), CycleSetting.PERIOD_FORECAST);
        ForecastSettingsFragment forecast = (ForecastSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("PERIOD_FORECAST_TAG");
        ((EditText) forecast.getView().findViewById(IdResources.forecast_ignore_length)).setText("5");
        shadowOf(activity).clickMenuItem(IdResources.confirm);
        // Idling after confirm lets any posted fragment removal run, so isAdded below shows
        // whether the forecast screen really stayed open after refusing 5.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(before, model().getProfile().getPeriodIgnoreCycleLength());
        assertTrue(forecast.isAdded());

        ((EditText) forecast.getView().findViewById(IdResources.forecast_ignore_length)).setText("40");
        // The same fragment and field are reused; 40 is accepted and stored.
        shadowOf(activity).clickMenuItem(IdResources.confirm);
        assertEquals(40, model().getProfile().getPeriodIgnoreCycleLength());
    }

    @Test
    public void dateInputReturnsTheChosenDate() {
        CalendarDayState state = new CalendarDayState();
        state.setText("Start");
        state.setStartDay(CalendarDate.ofZeroBasedMonth(2024, 4, 17));
        // The day state goes in as the input data and "7" as the input tag; pressing OK without
        // touching the picker must return the same start day.
        Intent extras = new Intent().putExtra(GenericAppCompatActivity.EXTRA_INPUT_DATA, state)
                .putExtra(GenericAppCompatActivity.EXTRA_INPUT_TAG, "7");
        SettingsHostActivity activity = start(SettingsHostActivity.class, NotificationAction.DATE_INPUT, extras);
        shadowOf(activity).clickMenuItem(IdResources.action_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen date comes back as a serializable extra under "result_value".
        assertEquals(CalendarDate.ofZeroBasedMonth(2024, 4, 17), shadowOf(activity).getResultIntent().getSerializableExtra("result_value"));
    }

    @Test
    public void passwordIsSavedOnlyWhenBothFieldsMatch() {
        SettingsHostActivity activity = start(SettingsHostActivity.class, NotificationAction.PASSWORD_SETTING, null);
        ((EditText) activity.findViewById(R.id.password)).setText("2468");
        ((EditText) activity.findViewById(R.id.confirm)).setText("24680");
        // The confirm field holds one digit more than the password, so saving must refuse. Only
        // "not stored" is checked, because the earlier password is never read.
        shadowOf(activity).clickMenuItem(R.id.action_save_password);
        assertFalse("2468".equals(model().getSettings().getPassword()));

        ((EditText) activity.findViewById(R.id.confirm)).setText("2468");
        // With both fields equal, the same menu item now stores the password.
        shadowOf(activity).clickMenuItem(R.id.action_save_password);
        assertEquals("2468", model().getSettings().getPassword());
    }

    /** Types keys into the field as a keyboard would; the field's input type filters them. */
    private static void type(EditText field, String keys) {
        // Focus first so the field takes the events. The virtual keymap turns each character into
        // key down and up events, and dispatching them runs the field's key listener. Unlike
        // setText, this applies the input type's filtering.
        field.requestFocus();
        for (android.view.KeyEvent event : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) {
            field.dispatchKeyEvent(event);
        }
    }

    @Test
    public void aPasscodeSavedInSettingsUnlocksTheLockScreen() {
        Screens.pastFirstRun();
        SettingsHostActivity settings = Screens.openSettings(app.cycle.SettingsItem2.PASSWORD);
        // With the password field taking digits only, letters and the space are dropped, so "2a5B8
        // 0" leaves "2580", as asserted below.
        type(settings.findViewById(R.id.password), "2a5B8 0");
        type(settings.findViewById(R.id.confirm), "2a5B8 0");
        shadowOf(settings).clickMenuItem(R.id.action_save_password);
        assertEquals("2580", model().getSettings().getPassword());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // The same keys are typed, filtered the same way to "2580"; the login screen finishing
        // after the click counts as unlocked.
        type(login.findViewById(IdResources.loginPassword), "2a5B8 0");
        login.findViewById(IdResources.loginButton).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void landscapeModeAndMoonPhaseAreSaved() {
        LandscapeModeSettingActivity landscape = start(LandscapeModeSettingActivity.class, NotificationAction.LANDSCAPE_MODE_SETTING, null);
        // Read first and flipped, so the test holds whatever the stored default is.
        boolean before = model().getSettings().getLandscapeMode();
        ((android.widget.CheckBox) landscape.findViewById(IdResources.landscapeCheckBox)).setChecked(!before);
        shadowOf(landscape).clickMenuItem(IdResources.save_record);
        assertEquals(!before, model().getSettings().getLandscapeMode());
        assertEquals(Activity.RESULT_OK, shadowOf(landscape).getResultCode());

        // Checking this screen's box and confirming must turn moon phase on in the settings.
        SettingsHostActivity moon = start(SettingsHostActivity.class, NotificationAction.MOON_PHASE_SETTING, null);
        ((android.widget.CheckBox) moon.findViewById(IdResources.sexTimeCheckBox)).setChecked(true);
        shadowOf(moon).clickMenuItem(IdResources.confirm);
        assertTrue(model().getSettings().getMoonPhaseEnabled());
    }

    @Test
    public void showHideOptionsAreSaved() {
        // Records a positive ovulation test for today so the preview on the show/hide screen has
        // something to draw.
        model().addOvulationTest(CalendarDate.today(), app.cycle.TestResult2.POSITIVE, 0);
        ShowHideSettingActivity activity = start(ShowHideSettingActivity.class, NotificationAction.SHOW_HIDE_SETTING, null);
        // today's preview cell shows the day's test with the positive result's icon
        assertNotNull(Screens.find(activity.findViewById(IdResources.periodContainer), v -> v instanceof android.widget.ImageView
                && shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == ResourceIds.test_positive));
        ((android.widget.CheckBox) activity.findViewById(IdResources.checkBoxOvulation)).setChecked(true);
        ((android.widget.CheckBox) activity.findViewById(IdResources.cycleModeAdvanced)).performClick();
        // After save, the test expects sex/orgasm display enabled and an icon size of 2, the
        // latter after the advanced-mode box was clicked.
        shadowOf(activity).clickMenuItem(IdResources.saveSettingsItem);

        assertTrue(model().getSettings().getSexOrgasmEnabled());
        // A new PreferenceStorage is built on the activity, so the icon size is read through it
        // rather than from anything the screen holds.
        assertEquals(2, new app.data.PreferenceStorage(activity).getIconSizeInCalendarView());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedSkinIsStored() {
        SettingsHostActivity activity = start(SettingsHostActivity.class, NotificationAction.NEW_SKINS, null);
        androidx.recyclerview.widget.RecyclerView grid = activity.findViewById(IdResources.skinsGrid);
        // Measuring and laying the grid out at 1080 by 4000 makes it create and bind item views.
        // Without a layout, findViewHolderForAdapterPosition finds no holder.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        app.adapter.CycleAdapter adapter = (app.adapter.CycleAdapter) grid.getAdapter();
        int position = -1;
        // Picks the first skin that differs from the current one, is selectable and is available;
        // the loop stops once position is set.
        for (int i = 0; i < adapter.getItemCount() && position < 0; i++) {
            app.cycle.Skin skin = adapter.getMode(i);
            if (skin != model().getSkin() && skin.isSelectable() && model().isSkinAvailable(skin)) {
                position = i;
            }
        }
        app.cycle.Skin chosen = adapter.getMode(position);
        // Scrolling alone does not bind the item, so the grid is laid out again before its holder
        // is looked up.
        grid.scrollToPosition(position);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();

        assertEquals(chosen, model().getSkin());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void eachSkinTileShowsItsOwnColour() {
        Screens.pastFirstRun();
        SettingsHostActivity skins = Screens.openSettings(app.cycle.SettingsItem2.NEW_SKINS);
        androidx.recyclerview.widget.RecyclerView grid = skins.findViewById(IdResources.skinsGrid);
        app.adapter.CycleAdapter adapter = (app.adapter.CycleAdapter) grid.getAdapter();
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Tiles are created and bound straight through the adapter, one per position, with no
            // layout pass.
            androidx.recyclerview.widget.RecyclerView.ViewHolder tile = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(tile, i);
            android.widget.ImageView icon = tile.itemView.findViewById(IdResources.alternate_cycle_item_icon);
            colours.add(((android.graphics.drawable.ColorDrawable) icon.getDrawable()).getColor());
        }
        // A set of colours as large as the item count means no two tiles share a colour.
        assertEquals(adapter.getItemCount(), colours.size());
    }

    @Test
    public void aPremiumSkinTileLeadsToTheWizardWhichSavesTheBirthDate() {
        Screens.pastFirstRun();
        SettingsHostActivity skins = Screens.openSettings(app.cycle.SettingsItem2.NEW_SKINS);
        androidx.recyclerview.widget.RecyclerView grid = skins.findViewById(IdResources.skinsGrid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        app.adapter.CycleAdapter adapter = (app.adapter.CycleAdapter) grid.getAdapter();
        int premium = 0;
        // Walks to the first skin that is selectable but not available to the user, a tile that
        // needs a subscription.
        while (!adapter.getMode(premium).isSelectable() || model().isSkinAvailable(adapter.getMode(premium))) {
            premium++;
        }
        grid.scrollToPosition(premium);
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(premium).itemView.performClick();
        // Tapping that tile must start the subscription view instead of applying the skin; the
        // next started intent is checked for that action.
        Intent offer = shadowOf(skins).getNextStartedActivity();
        assertEquals(NotificationAction.SUBSCRIPTION_VIEW.getAction(RuntimeEnvironment.getApplication()), offer.getAction());

        // The wizard is built from the very intent the skins screen started.
        SubscriptionViewActivity wizard = Robolectric.buildActivity(SubscriptionViewActivity.class, offer).setup().get();
        wizard.findViewById(IdResources.welcome_next_button).performClick();
        wizard.findViewById(IdResources.birth_date_button).performClick();
        Intent dateRequest = shadowOf(wizard).getNextStartedActivity();
        // new Intent copies the date request, so start can set its action without altering the
        // intent passed back to the wizard below.
        SettingsHostActivity dateInput = start(SettingsHostActivity.class, NotificationAction.DATE_INPUT, new Intent(dateRequest));
        ((android.widget.DatePicker) dateInput.findViewById(IdResources.date_picker)).updateDate(1990, 4, 17);
        shadowOf(dateInput).clickMenuItem(IdResources.action_ok);
        // Hands the date screen's result code and intent back to the wizard, as the framework
        // would when the date screen finishes.
        shadowOf(wizard).receiveResult(dateRequest, shadowOf(dateInput).getResultCode(), shadowOf(dateInput).getResultIntent());
        // Moving past the params page is what makes the wizard save the birth date into the user
        // profile.
        wizard.findViewById(IdResources.params_next_button).performClick();

        assertEquals(CalendarDate.ofZeroBasedMonth(1990, 4, 17), model().getUserProfile().getUserBirthDate());
    }

    @Test
    public void heightIsReturnedInTheChosenUnit() {
        // The screen gets 170 centimetres under "height" and is saved unchanged.
        Intent extras = new Intent().putExtra("height", app.cycle.Length.of(170, app.cycle.LengthUnit.CENTIMETER));
        HeightActivity activity = start(HeightActivity.class, NotificationAction.HEIGHT, extras);
        shadowOf(activity).clickMenuItem(IdResources.save_and_continue);

        app.cycle.Length height = (app.cycle.Length) shadowOf(activity).getResultIntent().getSerializableExtra("result_value");
        assertEquals(170f, height.getValue(), 0.01f);
        assertEquals(app.cycle.LengthUnit.CENTIMETER, height.getUnit());
        // The test expects 1 under "extra_value"; the default of -1 would show the extra was
        // missing.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("extra_value", -1));
    }
}
