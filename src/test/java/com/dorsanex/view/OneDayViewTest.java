/*
 * Binds DayInfo objects to a OneDayView cell and checks which icon slots end up visible. dayWith
 * builds a current-month day on the default skin with zero probability, passing bottom icons
 * through setCycleParams and top icons through setExtraParams. One test rebinds the same cell with
 * fewer icons. The other places an overfull cell in an activity so its flow layout actually
 * measures and lays out.
 */
package com.dorsanex.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.cycle.CalendarDate;
import app.cycle.DayInfo;
import app.cycle.Skin;

import com.dorsanex.IdResources;
import com.dorsanex.ResourceIds;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Day cells are recycled while the week list scrolls (job 1): a cell bound to a day with fewer
 * icons than the day it showed before must not keep the earlier day's icons.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDayViewTest {

    private static DayInfo dayWith(CalendarDate date, int[] bottomIcons, int[] topIcons) {
        DayInfo info = new DayInfo(date, Skin.DEFAULT);
        info.setCurrentMonth(true);
        info.setProbability(0);
        info.setCycleParams(bottomIcons);
        info.setExtraParams(topIcons);
        return info;
    }

    @Test
    public void recycledCellHidesTheIconsOfTheDayItShowedBefore() {
        Context context = RuntimeEnvironment.getApplication();
        // The cell is never attached to a window, so its visibilities come from setData alone.
        OneDayView cell = new OneDayView(context, null);
        CalendarDate day = CalendarDate.today();
        cell.setData(dayWith(day,
                new int[]{ResourceIds.sexIcon, ResourceIds.moreIcon, ResourceIds.iconYes},
                new int[]{ResourceIds.ovulationIcon, ResourceIds.fertilityIcon}));
        // Three bottom icons fill up to the third bottom frame, and two top icons fill up to the
        // second top image.
        assertEquals(View.VISIBLE, cell.findViewById(IdResources.bottomFrame3).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(IdResources.topImage2).getVisibility());

        // After rebinding with one icon of each kind, only the first slots stay visible; the later
        // slots must be GONE rather than keep the earlier day's icons.
        cell.setData(dayWith(day.plusDays(1), new int[]{ResourceIds.sexIcon}, new int[]{ResourceIds.ovulationIcon}));
        assertEquals(View.VISIBLE, cell.findViewById(IdResources.bottomFrame1).getVisibility());
        assertEquals(View.GONE, cell.findViewById(IdResources.bottomFrame2).getVisibility());
        assertEquals(View.GONE, cell.findViewById(IdResources.bottomFrame3).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(IdResources.topImage1).getVisibility());
        assertEquals(View.GONE, cell.findViewById(IdResources.topImage2).getVisibility());
    }

    /**
     * A day cell crowded with icons keeps a single "more" icon, and its layout settles once the
     * passes that the flow asks for have run.
     */
    @Test
    public void crowdedCellKeepsOneMoreIconAndSettles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OneDayView cell = new OneDayView(activity, null);
        // Ten copies of one icon go on both the top and the bottom, far more than an 80 by 80 cell
        // can show.
        int[] icons = new int[10];
        Arrays.fill(icons, ResourceIds.iconYes);
        cell.setData(dayWith(CalendarDate.today(), icons, icons));
        // Attaching the cell at 80 by 80 gives the flow a real size; the idle runs the layout
        // passes that the flow posts.
        activity.setContentView(cell, new ViewGroup.LayoutParams(80, 80));
        ViewGroup flow = cell.findViewById(IdResources.flowLayout);
        shadowOf(Looper.getMainLooper()).idle();

        int moreIcons = 0;
        for (int i = 0; i < flow.getChildCount(); i++) {
            // Children without an id are counted as "more" icons, and exactly one must remain.
            if (flow.getChildAt(i).getId() == View.NO_ID) {
                moreIcons++;
            }
        }
        assertEquals(1, moreIcons);
    }
}
