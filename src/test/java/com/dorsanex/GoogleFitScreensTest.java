/*
 * Walks from the launcher into the Google Fit settings and checks connecting, importing and
 * exporting weights. openGoogleFit builds the main activity and selects the Google Fit item. It
 * then builds the settings host from the intent that selection started, taps the connect switch
 * and delivers the sign-in answer while the host is paused. The test writes Fit history directly,
 * so the @After hook empties it after every test. With a Google account on the device, the import
 * and a later weight save are checked against Fit's data; without one, the switch and the stored
 * preference stay off.
 */
package com.dorsanex;

import static com.dorsanex.Screens.answer;
import static com.dorsanex.Screens.clickPositive;
import static com.dorsanex.Screens.model;
import static com.dorsanex.Screens.pastFirstRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.proactiveapp.decimalpicker.DecimalPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.cycle.CalendarDate;
import app.cycle.SettingsItem2;
import app.data.PreferenceStorage;
import app.ui.WeightInputFragment;

/**
 * Settings → Google Fit from the launcher: connecting asks the Fit stand-in's sign-in screen for
 * the weight permission (request 12345), which the device's Google account grants; then the
 * import takes Fit's weights and a weight saved with the profile's Fit switch on goes to Fit.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so the weight test can show a fragment in the same main activity that opened
     * the settings.
     */
    private MainMDActivity main;

    @After
    public void emptyFit() {
        // Runs after every test, so weights inserted or exported by one test never reach the next.
        HistoryClient.resetForTest();
    }

    private ActivityController<SettingsHostActivity> openGoogleFit() throws Exception {
        pastFirstRun();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainMDActivity.class, launcher).setup().get();
        // checkActivities makes Robolectric throw when an activity is started that the manifest
        // does not declare.
        shadowOf(app).checkActivities(true);
        main.accept(SettingsItem2.GOOGLE_FIT);
        // The host is built from the exact intent main started, so it receives whatever extras the
        // selection set.
        ActivityController<SettingsHostActivity> host = Robolectric.buildActivity(SettingsHostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Connect: the sign-in screen's answer comes back while the Google Fit screen is paused.
        host.get().findViewById(IdResources.googleFitSwitch).performClick();
        host.pause();
        answer(host.get());
        host.resume();
        return host;
    }

    private static DataPoint weight(DataSet set, CalendarDate day, float kg) {
        // Timestamps fall at the day's midnight, so each weight belongs to that calendar day once
        // imported.
        DataPoint point = set.createDataPoint().setTimestamp(day.toMidnightCalendar().getTimeInMillis(), TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_WEIGHT).setFloat(kg);
        return point;
    }

    @Test
    public void withTheDeviceGoogleAccountFitConnectsImportsAndTakesSavedWeights() throws Exception {
        // The account type com.google makes it a Google account; the test without one adds none.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@gmail.test", "com.google"));
        CalendarDate day1 = CalendarDate.today().plusDays(-3);
        CalendarDate day2 = CalendarDate.today().plusDays(-2);
        // The source names this app's package and the weight data type, so its points read back as
        // weights.
        DataSet set = DataSet.create(new DataSource.Builder().setAppPackageName(app).setDataType(DataType.TYPE_WEIGHT).setType(0).build());
        set.add(weight(set, day1, 61.5f));
        set.add(weight(set, day2, 61.9f));
        // The weights are inserted before the screen opens, so the import finds two points.
        Fitness.getHistoryClient(app, null).insertData(set);

        SettingsHostActivity screen = openGoogleFit().get();
        // A checked switch shows that connecting with the device account succeeded.
        assertTrue(((Checkable) screen.findViewById(IdResources.googleFitSwitch)).isChecked());
        // The profile switch lets this profile's saved weights go to Fit, which the export check
        // at the end depends on.
        screen.findViewById(IdResources.googleFitProfileSwitch).performClick();
        screen.findViewById(IdResources.googleFitImportButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(IdResources.sourceList);
        // The weight type's header, then one row for the source.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the single source, passed as both position and id. The confirmation that
        // follows runs the import.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        clickPositive();
        // A 0.01 kg tolerance absorbs float rounding on the way through storage.
        assertEquals(61.5f, model().getWeight(day1).getValueInKg(), 0.01f);
        assertEquals(61.9f, model().getWeight(day2).getValueInKg(), 0.01f);

        // As the day panel's weight tile opens it (DayDetailFragment.openWeight).
        CalendarDate day = CalendarDate.today().plusDays(-1);
        WeightInputFragment weightScreen = new WeightInputFragment();
        weightScreen.setDate(day);
        // Shown inside the main activity, so its save menu item belongs to main's menu.
        main.showFragment(weightScreen, "WEIGHT_TAG");
        shadowOf(Looper.getMainLooper()).idle();
        weightScreen.getView().findViewById(IdResources.kilogram_radio).performClick();
        ((DecimalPicker) weightScreen.getView().findViewById(IdResources.weight_picker)).setValue(63.4f);
        shadowOf(main).clickMenuItem(IdResources.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        DataReadRequest read = new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT)
                .setTimeRange(1, System.currentTimeMillis(), TimeUnit.MILLISECONDS).build();
        List<DataPoint> points = Fitness.getHistoryClient(app, null).readData(read).getResult()
                .getDataSet(DataType.TYPE_WEIGHT).getDataPoints();
        // Three points: the two imported weights plus the one saved for yesterday. The newest date
        // is expected at index 2.
        assertEquals(3, points.size());
        assertEquals(63.4f, points.get(2).getValue(Field.FIELD_WEIGHT).asFloat(), 0.01f);
    }

    @Test
    public void withoutADeviceAccountFitStaysDisconnected() throws Exception {
        // No account is added, so connecting has no Google account to sign in with.
        SettingsHostActivity screen = openGoogleFit().get();

        assertFalse(((Checkable) screen.findViewById(IdResources.googleFitSwitch)).isChecked());
        // The stored preference is checked as well as the switch, so both the screen and the saved
        // state must show it off.
        assertFalse(new PreferenceStorage(app).isGoogleFit());
    }
}
