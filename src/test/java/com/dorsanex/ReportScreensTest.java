/*
 * Drives two report flows from the launcher under Robolectric. The shared Screens helpers seed the
 * shared model, launch the main screen, and build each following activity from the intent the
 * previous one started. The first test picks the PDF entry on the charts page, then checks the
 * chooser intent and the PDF written into the overview's cache directory. The second goes through
 * the assistant's doctor card and checks the single mail that reaches the account server rule's
 * outbox. In both tests recordThreeCycles must run before launch, so the screens see the recorded
 * cycles.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorsanex.Screens.find;
import static com.dorsanex.Screens.launch;
import static com.dorsanex.Screens.model;
import static com.dorsanex.Screens.next;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.IconItemAdapter;
import app.cycle.CalendarDate;
import app.cycle.DateRange;
import app.format.AppUtils;
import app.cycle.MenuEntry;
import app.ui.ChartListFragment;
import com.dorsanex.view.IAWidgetView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import server.AccountServerRule;

/**
 * From the launcher: the charts tab's PDF overview of the recorded cycles, handed to a sending app,
 * and the assistant's doctor report, sent to the address typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {

    /**
     * The rule's server receives what the doctor report screen sends; the test reads its store's
     * outbox only after the screen has finished.
     */
    @Rule
    public final AccountServerRule server = new AccountServerRule();

    /** Four period starts 30 days apart: three recorded cycles of 30 days. */
    private static void recordThreeCycles() {
        // Starts at -100, -70, -40 and -10 days leave three gaps of 30 days each, which the tests
        // later expect as exactly three recorded cycles of 30 days.
        for (int start : new int[]{-100, -70, -40, -10}) {
            model().addPeriodStart(CalendarDate.today().plusDays(start));
        }
    }

    @Test
    public void theOverviewPdfOfTheCyclesGoesToASendingApp() throws Exception {
        recordThreeCycles();
        // the system's chooser, which resolves ACTION_CHOOSER on a device
        ComponentName chooserScreen = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // launch turns on checkActivities, so starting ACTION_CHOOSER would throw unless some
        // activity resolves it; registering this component with a matching default-category filter
        // lets the start succeed and be recorded.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooserScreen);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooserScreen, filter);
        MainMDActivity main = launch();
        ViewPager pager = main.findViewById(IdResources.viewPager);
        // Page 2 is the one whose cached fragment is cast to ChartListFragment below; idling lets
        // that page create its view before the spinner is looked up.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ChartListFragment charts = (ChartListFragment) ((MainPagerAdapter) pager.getAdapter()).getCachedFragment(2);
        Spinner spinner = charts.getView().findViewById(IdResources.itemsSpinner);
        // Selecting the position that the adapter reports for SEND_PDF is what starts the overview
        // screen; the idle runs the work that the selection posts.
        spinner.setSelection(((IconItemAdapter) spinner.getAdapter()).positionOf(MenuEntry.MenuAction.SEND_PDF));
        shadowOf(Looper.getMainLooper()).idle();

        // next builds the screen the main activity started, and the overview in turn starts the
        // chooser that is read from its shadow.
        CycleOverviewActivity overview = next(main);
        Intent chooser = shadowOf(overview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // the file provider's file (its stream needs a file descriptor that Robolectric cannot open)
        assertEquals("com.dorsanex.files", pdf.getAuthority());
        // The PDF is read straight from the overview cache subdirectory, under the URI's last
        // segment as its file name; replacing \( and \) turns escaped parentheses in PDF strings
        // back into plain ones so the text can be matched.
        String written = new String(Files.readAllBytes(new File(new File(overview.getCacheDir(), "overview"), pdf.getLastPathSegment()).toPath()), StandardCharsets.UTF_8)
                .replace("\\(", "(").replace("\\)", ")");
        assertTrue(written.startsWith("%PDF"));
        List<DateRange> cycles = model().getRecordsList();
        assertEquals(3, cycles.size());
        for (DateRange cycle : cycles) {
            // Each cycle must appear as a parenthesised "start - end (30 days)" string followed by
            // the Tj text operator, with dates formatted by AppUtils and the localized word for
            // days.
            assertTrue(written.contains("(" + AppUtils.formatDateSystem(overview, cycle.getStart()) + " - "
                    + AppUtils.formatDateSystem(overview, cycle.getEnd()) + " (30 " + overview.getString(AppStrings.days) + ")) Tj"));
        }
        // The overview finishes itself once it has handed the file to the chooser.
        assertTrue(overview.isFinishing());
    }

    @Test
    public void theDoctorReportIsSentWithTheCyclesToTheTypedAddress() throws Exception {
        recordThreeCycles();
        MainMDActivity main = launch();
        // the assistant's doctor card, "Open"
        View open = find(main.getWindow().getDecorView(), v -> v instanceof IAWidgetView
                && find(v, t -> t instanceof TextView && main.getString(AppStrings.doctorWidgetTitle).contentEquals(((TextView) t).getText())) != null);
        find(open, v -> v instanceof MaterialButton).performClick();
        ReportToDoctorActivity report = next(main);
        ((EditText) report.findViewById(IdResources.doctor_email)).setText("dr.lee@clinic.test");
        shadowOf(report).clickMenuItem(IdResources.send_item);
        // The send completes asynchronously, so the loop polls up to 100 times at 50 ms (about
        // five seconds), idling the main looper each time, and stops as soon as the screen is
        // finishing.
        for (int i = 0; i < 100 && !report.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(report.isFinishing());
        // Each outbox entry is read as an array: the typed address, the value doctorReport, and a
        // JSON body holding a cycles array.
        List<String[]> mails = server.getStore().getOutbox();
        assertEquals(1, mails.size());
        assertEquals("dr.lee@clinic.test", mails.get(0)[0]);
        assertEquals("doctorReport", mails.get(0)[1]);
        JSONArray cycles = new JSONObject(mails.get(0)[2]).getJSONArray("cycles");
        assertEquals(3, cycles.length());
        // The first cycle reports 30 days, matching the 30-day gaps seeded by recordThreeCycles.
        assertEquals(30, cycles.getJSONObject(0).getInt("days"));
    }
}
