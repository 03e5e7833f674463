package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dorsanex.Screens.model;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import app.cycle.CalendarDate;
import app.cycle.PregnancyDateType;
import app.cycle.MemberLevel;
import app.cycle.PregnancyPeriod;
import app.cycle.TrackingMode;
import app.cycle.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pregnancy list and its dating screen, as the settings list (PREGNANCY_LIST) and the
 * assistant panel (PREGNANCY_PERIOD_EDIT) open them: the dating confirmed there is saved to the
 * period. Standard mode leaves the menopause mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyScreensTest {

    @Test
    public void datingFromTheAssistantPanelIsSavedToThePeriod() throws Exception {
        model().addPregnancy(CalendarDate.today().plusDays(-30), 280);
        int index = model().indexOfPregnancyPeriod(CalendarDate.today());
        Intent intent = new Intent(NotificationAction.PREGNANCY_PERIOD_EDIT.getAction(RuntimeEnvironment.getApplication()))
                .putExtra("open_period_type", true).putExtra("index", index);
        PregnancyListActivity activity = Robolectric.buildActivity(PregnancyListActivity.class, intent).setup().get();

        Intent dating = shadowOf(activity).getNextStartedActivity();
        assertEquals(PregnancyPeriodTypeActivity.class.getName(), dating.getComponent().getClassName());

        // the dating screen: due date picked, then the length, through the app's input screens
        PregnancyPeriodTypeActivity screen = Robolectric.buildActivity(PregnancyPeriodTypeActivity.class, dating).setup().get();
        CalendarDate due = CalendarDate.today().plusDays(200);
        row(screen.findViewById(IdResources.periodTypeList), 3).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationAction.DATE_INPUT.getAction(RuntimeEnvironment.getApplication()), pick.getAction());
        SettingsHostActivity input = Robolectric.buildActivity(SettingsHostActivity.class, new Intent(pick)).setup().get();
        input.onDaySelected(due, pick.getStringExtra(GenericAppCompatActivity.EXTRA_INPUT_TAG));
        shadowOf(screen).receiveResult(pick, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        row(screen.findViewById(IdResources.periodTypeList), 6).performClick();
        pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotificationAction.DECIMAL_VALUE_INPUT.getAction(RuntimeEnvironment.getApplication()), pick.getAction());
        input = Robolectric.buildActivity(SettingsHostActivity.class, new Intent(pick)).setup().get();
        input.onDecimalValueInput(266, pick.getStringExtra(GenericAppCompatActivity.EXTRA_INPUT_TAG));
        shadowOf(screen).receiveResult(pick, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        shadowOf(screen).clickMenuItem(IdResources.confirmItem);
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(dating, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        PregnancyPeriod period = model().getPregnancyPeriods().get(index);
        assertEquals(PregnancyDateType.DUE_DATE, period.periodType);
        assertEquals(due, period.typeDate);
        assertEquals(266, period.pregnancyLength);
        assertTrue(activity.isFinishing());
    }

    /** The row at position of a screen's list, laid out as on a phone. */
    private static View row(RecyclerView rows, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theListShowsEveryPregnancy() throws Exception {
        model().addPregnancy(CalendarDate.today().plusDays(-400), 270);
        Intent intent = new Intent(NotificationAction.PREGNANCY_LIST.getAction(RuntimeEnvironment.getApplication()));
        PregnancyListActivity activity = Robolectric.buildActivity(PregnancyListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(IdResources.pregnancyList);
        assertEquals(model().getPregnancyPeriods().size(), list.getAdapter().getCount());
    }

    @Test
    public void standardModeLeavesMenopauseModeAndResetsTheForecasts() throws Exception {
        UserProfile profile = model().getProfile();
        profile.setApplicationMode(TrackingMode.MENOPAUSE);
        profile.setPeriodForecast(MemberLevel.STANDARD);
        model().saveProfile(profile);
        model().addPregnancy(CalendarDate.today().plusDays(-600), 280);
        StandardModeActivity screen = Robolectric.buildActivity(StandardModeActivity.class,
                new Intent(NotificationAction.STANDARD_MODE.getAction(RuntimeEnvironment.getApplication()))).setup().get();
        SwitchCompat toggle = ((SwitchCompat) row(screen.findViewById(IdResources.itemList), 2).findViewById(IdResources.settingsSwitch));
        assertFalse(toggle.isChecked());
        toggle.performClick();
        screen.onSupportNavigateUp();

        assertTrue(screen.isFinishing());
        assertEquals(TrackingMode.TRACKING, model().getProfile().getApplicationMode());
        assertEquals(MemberLevel.ADVANCED, model().getProfile().getPeriodForecast());
        assertEquals(MemberLevel.ADVANCED, model().getProfile().getFertilityForecast());
        assertEquals("a past pregnancy stays", 1, model().getPregnancyPeriods().size());
    }

    @Test
    public void anOpenPregnancyKeepsTheStandardModeSwitchLocked() throws Exception {
        model().addPregnancy(CalendarDate.today().plusDays(-30), 280);
        StandardModeActivity screen = Robolectric.buildActivity(StandardModeActivity.class,
                new Intent(NotificationAction.STANDARD_MODE.getAction(RuntimeEnvironment.getApplication()))).setup().get();
        assertFalse(((SwitchCompat) row(screen.findViewById(IdResources.itemList), 2).findViewById(IdResources.settingsSwitch)).isEnabled());
        assertEquals(4, ((RecyclerView) screen.findViewById(IdResources.itemList)).getAdapter().getItemCount());
    }
}
