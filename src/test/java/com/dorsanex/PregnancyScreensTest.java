package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import app.cycle.CalendarDate;
import app.cycle.PregnancyDateType;
import app.cycle.PregnancyPeriod;
import app.cycle2.CalendarModel;
import com.dorsanex.view.DayData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pregnancy list and its dating screen, as the settings list (PREGNANCY_LIST) and the
 * assistant panel (PREGNANCY_PERIOD_EDIT) open them: the dating confirmed there is saved to the
 * period.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyScreensTest {

    private CalendarModel model() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getCalendarModel();
    }

    @Test
    public void datingFromTheAssistantPanelIsSavedToThePeriod() throws Exception {
        model().addPregnancy(CalendarDate.today().plusDays(-30), 280);
        int index = model().indexOfPregnancyPeriod(CalendarDate.today());
        Intent intent = new Intent(NotificationAction.PREGNANCY_PERIOD_EDIT.getAction(RuntimeEnvironment.getApplication()))
                .putExtra("open_period_type", true).putExtra("index", index);
        PregnancyListActivity activity = Robolectric.buildActivity(PregnancyListActivity.class, intent).setup().get();

        Intent dating = shadowOf(activity).getNextStartedActivity();
        assertEquals(PregnancyPeriodTypeActivity.class.getName(), dating.getComponent().getClassName());
        DayData data = (DayData) dating.getSerializableExtra("params");
        CalendarDate due = CalendarDate.today().plusDays(200);
        data.setCycle(PregnancyDateType.DUE_DATE);
        data.setDay(due);
        shadowOf(activity).receiveResult(dating, Activity.RESULT_OK, new Intent().putExtra("params", data));

        PregnancyPeriod period = model().getPregnancyPeriods().get(index);
        assertEquals(PregnancyDateType.DUE_DATE, period.periodType);
        assertEquals(due, period.typeDate);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theListShowsEveryPregnancy() throws Exception {
        model().addPregnancy(CalendarDate.today().plusDays(-400), 270);
        Intent intent = new Intent(NotificationAction.PREGNANCY_LIST.getAction(RuntimeEnvironment.getApplication()));
        PregnancyListActivity activity = Robolectric.buildActivity(PregnancyListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(IdResources.pregnancyList);
        assertEquals(model().getPregnancyPeriods().size(), list.getAdapter().getCount());
    }
}
