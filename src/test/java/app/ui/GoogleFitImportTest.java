package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorsanex.IdResources;
import com.dorsanex.MainApplication;
import com.dorsanex.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.cycle.CalendarDate;
import app.cycle.UserProfile;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.cycle2.CalendarModel;
import app.cycle2.GoogleFitModule;
import app.data.PreferenceStorage;

/**
 * The Google Fit screen (settings → Google Fit): the weights Fit holds (written to it here by the
 * app's own GoogleFitModule, as a weight saved with Fit on is) are listed by type and source, and
 * the confirmed source is imported into the model as kilogram weights.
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
        CalendarDate day = CalendarDate.today().plusDays(-3);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity screen = controller.setup().get();
        new GoogleFitModule(screen, profile).addWeight(day, Weight.fromUnitValue(61.5f, WeightUnit.KILOGRAM));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(model.hasWeight(day));

        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GoogleFitImportFragment()).commitNow();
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
