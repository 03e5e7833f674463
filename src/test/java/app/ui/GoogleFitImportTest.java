package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dorsanex.IdResources;
import com.dorsanex.MainApplication;
import com.dorsanex.MainMDActivity;
import com.dorsanex.MainPagerAdapter;
import com.dorsanex.NotificationAction;
import com.dorsanex.SettingsHostActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.material.tabs.TabLayout;
import com.proactiveapp.decimalpicker.DecimalPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.cycle.CalendarDate;
import app.cycle.SettingsItem2;
import app.cycle.UserProfile;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.cycle2.CalendarModel;
import app.cycle2.GoogleFitModule;
import app.data.PreferenceStorage;

/**
 * Google Fit with a profile that has it on: a weight saved on the weight screen is written to Fit
 * (GoogleFitModule), and the Google Fit screen (settings → Google Fit) lists the weights Fit holds
 * by type and source and imports the confirmed source into the model as kilogram weights.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitImportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CalendarModel model;
    private UserProfile profile;

    @Before
    public void fitOn() {
        model = ((MainApplication) app).getCalendarModel();
        GoogleSignIn.signInForTest("user@mail.example", FitnessOptions.builder()
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
                .build());
        new PreferenceStorage(app).setGoogleFit(true);
        profile = model.getProfile();
        profile.setGoogleFitActive(true);
        model.saveProfile(profile);
    }

    @After
    public void signOut() {
        GoogleSignIn.resetForTest();
        HistoryClient.resetForTest();
    }

    private MainMDActivity mainScreen() {
        // A user past the first run, so the launcher opens the main screen.
        app.cycle.Settings2 settings = model.getSettings();
        settings.setLastSync(new Date());
        model.saveSettings(settings, false);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private List<DataPoint> fitWeights() {
        DataReadRequest request = new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT)
                .setTimeRange(1, System.currentTimeMillis(), TimeUnit.MILLISECONDS).build();
        DataReadResponse response = Fitness.getHistoryClient(app, GoogleSignIn.getLastSignedInAccount(app))
                .readData(request).getResult();
        return response.getDataSet(DataType.TYPE_WEIGHT).getDataPoints();
    }

    @Test
    public void aSavedWeightIsWrittenToFit() {
        CalendarDate day = CalendarDate.today().plusDays(-2);
        MainMDActivity main = mainScreen();
        // As the day panel's weight tile opens it (DayDetailFragment.openWeight).
        WeightInputFragment weightScreen = new WeightInputFragment();
        weightScreen.setDate(day);
        main.showFragment(weightScreen, "WEIGHT_TAG");
        shadowOf(Looper.getMainLooper()).idle();
        weightScreen.getView().findViewById(IdResources.kilogram_radio).performClick();
        ((DecimalPicker) weightScreen.getView().findViewById(IdResources.weight_picker)).setValue(63.4f);
        shadowOf(main).clickMenuItem(IdResources.action_save);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(63.4f, model.getWeight(day).getValueInKg(), 0.01f);
        List<DataPoint> points = fitWeights();
        assertEquals(1, points.size());
        assertEquals(63.4f, points.get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0.01f);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(points.get(0).getTimestamp(TimeUnit.MILLISECONDS));
        assertEquals(day, CalendarDate.fromCalendar(time));
    }

    @Test
    public void settingsGoogleFitImportsTheWeightsFitHolds() {
        CalendarDate day = CalendarDate.today().plusDays(-3);
        MainMDActivity main = mainScreen();
        // Fit holds a weight the app wrote there (GoogleFitModule, as a weight saved with Fit on is).
        new GoogleFitModule(main, profile).addWeight(day, Weight.fromUnitValue(61.5f, WeightUnit.KILOGRAM));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(model.hasWeight(day));

        // Settings tab → Google Fit opens the Google Fit screen by its action.
        ((TabLayout) main.findViewById(IdResources.tabLayout)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(IdResources.viewPager);
        ListView settings = ((SettingListFragment) ((MainPagerAdapter) pager.getAdapter()).getCachedFragment(4)).getListView();
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (settings.getAdapter().getItem(i) == SettingsItem2.GOOGLE_FIT) {
                settings.performItemClick(settings, i, i);
            }
        }
        Intent fit = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationAction.GOOGLE_FIT.getAction(app), fit.getAction());
        SettingsHostActivity screen = Robolectric.buildActivity(SettingsHostActivity.class, fit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.findViewById(IdResources.sourceList);
        // The weight type's header, then one row for the app's source.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(model.hasWeight(day));
        assertEquals(61.5f, model.getWeight(day).getValueInKg(), 0.01f);
    }
}
