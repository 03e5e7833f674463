package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dorsanex.IdResources;
import com.dorsanex.MainApplication;
import com.dorsanex.NotificationAction;
import com.dorsanex.SettingsHostActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.cycle.CalendarDate;
import app.cycle.UserProfile;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.cycle2.CalendarModel;
import app.cycle2.GoogleFitModule;
import app.data.PreferenceStorage;

/**
 * Settings → Google Fit on a phone: the weights Fit holds (written to it here by the app's own
 * GoogleFitModule, as a weight saved with Fit on is) are listed by type and source, and the
 * confirmed source is imported into the model as kilogram weights.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitImportTest {

    @After
    public void signOut() {
        GoogleSignIn.resetForTest();
        HistoryClient.resetForTest();
    }

    @Test
    public void importsTheWeightsFitHolds() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarModel model = ((MainApplication) app).getCalendarModel();
        GoogleSignIn.signInForTest("user@mail.example", FitnessOptions.builder()
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
                .build());
        new PreferenceStorage(app).setGoogleFit(true);
        UserProfile profile = model.getProfile();
        profile.setGoogleFitActive(true);
        CalendarDate day = CalendarDate.ofOneBasedMonth(2026, 3, 14);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GoogleFitModule(activity, profile).addWeight(day, Weight.fromUnitValue(61.5f, WeightUnit.KILOGRAM));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(model.hasWeight(day));

        Intent intent = new Intent(NotificationAction.GOOGLE_FIT.getAction(app));
        SettingsHostActivity screen = Robolectric.buildActivity(SettingsHostActivity.class, intent).setup().get();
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
