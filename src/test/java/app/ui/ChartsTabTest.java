/*
 * Robolectric tests that seed the application's shared calendar model with period starts,
 * temperatures and weights, then check what the charts tab and its chart views make of them. Setup
 * takes the model from the running application, so records added in a test are what the fragment,
 * the adapters and the charts read. Some tests open the ChartListFragment in a bare activity and
 * read its list adapters. Others build a chart view or an adapter directly on the application
 * context and inspect its ChartData or its drawn pixels.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.adapter.CycleHistoryAdapter;
import app.adapter.StatsAdapter;
import app.cycle.CalendarDate;
import app.cycle.DateRange;
import app.cycle.StatType;
import app.cycle.Temperature;
import app.cycle.TemperatureUnit;
import app.cycle.UserProfile;
import app.cycle.Weight;
import app.cycle.WeightUnit;
import app.cycle2.CalendarModel;
import app.data.PreferenceStorage;

import chart.ChartData;

import com.dorsanex.AppStrings;
import com.dorsanex.IdResources;
import com.dorsanex.MainApplication;
import com.dorsanex.view.CycleChartView;
import com.dorsanex.view.CycleGraphLayout;
import com.dorsanex.view.TemperatureChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The charts tab (ChartListFragment) on the app's own model: statistics, cycle history, the BBT,
 * weight and cycles charts, and the chooser remembered between visits. Needs the real app
 * (MainApplication from the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTabTest {

    private MainApplication app;
    private CalendarModel model;
    /**
     * Taken once per test instance; every seeded date is an offset from it, so results do not
     * depend on the calendar day the tests run.
     */
    private final CalendarDate today = CalendarDate.today();

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        model = app.getCalendarModel();
    }

    /** Four period starts 30 days apart: three recorded cycles of 30 days. */
    private void recordThreeCycles() {
        // Starts at -100, -70, -40 and -10 leave gaps of 30, 30 and 30 days, so the three expected
        // cycle lengths are each 30.
        for (int start : new int[]{-100, -70, -40, -10}) {
            model.addPeriodStart(today.plusDays(start));
        }
    }

    private ChartListFragment openChartsTab() {
        // A plain FragmentActivity hosts the fragment, so nothing of the main screen is involved;
        // commitNow attaches it at once, so getView is ready when this returns.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChartListFragment fragment = new ChartListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Matches rows by identity against the enum constant and inflates the row with no recycled
     * view or parent; a missing type fails the test with its name.
     */
    private View statRow(StatsAdapter adapter, StatType type) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == type) {
                return adapter.getView(i, null, null);
            }
        }
        throw new AssertionError(type + " has no row");
    }

    /**
     * Builds the expected text as the number, a space and the app's own "days" string, so the
     * check follows the string resource.
     */
    private String days(int n) {
        return n + " " + app.getString(AppStrings.days);
    }

    @Test
    public void statisticsShowTheRecordedCycles() {
        recordThreeCycles();
        ChartListFragment fragment = openChartsTab();
        fragment.switchToStatistics();

        ListView list = (ListView) fragment.getView().findViewById(IdResources.list);
        StatsAdapter adapter = (StatsAdapter) list.getAdapter();
        // With every cycle at 30 days, the average, the shortest and the longest must all read the
        // same value.
        assertEquals(days(30), ((TextView) statRow(adapter, StatType.AVERAGE_CYCLE_LENGTH_LAST_12_MONTHS).findViewById(IdResources.statValue)).getText().toString());
        assertEquals(days(30), ((TextView) statRow(adapter, StatType.SHORTEST_CYCLE_LENGTH).findViewById(IdResources.statValue)).getText().toString());
        assertEquals(days(30), ((TextView) statRow(adapter, StatType.LONGEST_CYCLE_LENGTH).findViewById(IdResources.statValue)).getText().toString());
    }

    @Test
    public void unusuallyLongCyclesAreListedUnderTheirRow() {
        recordThreeCycles();
        UserProfile profile = model.getProfile();
        // A threshold of 25 sits below each of the three 30-day cycles, so the test expects all
        // three listed in the details, one per line.
        profile.setPeriodIgnoreCycleLength(25);
        model.saveProfile(profile);

        View row = statRow(new StatsAdapter(app), StatType.UNUSUAL_LONG_CYCLES);

        TextView details = (TextView) row.findViewById(IdResources.statDetails);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals(3, details.getText().toString().split("\n").length);
    }

    @Test
    public void cycleHistoryRowsShowStartEndAndLength() {
        recordThreeCycles();
        ChartListFragment fragment = openChartsTab();
        fragment.switchToCycles();

        ListView list = (ListView) fragment.getView().findViewById(IdResources.list);
        CycleHistoryAdapter adapter = (CycleHistoryAdapter) list.getAdapter();
        // The expected suffix comes from the first item's own day count, so the check holds
        // whichever cycle the adapter puts first.
        DateRange first = (DateRange) adapter.getItem(0);
        String text = ((TextView) adapter.getView(0, null, null).findViewById(IdResources.cycle_history_text)).getText().toString();
        assertTrue(text, text.contains(" - "));
        assertTrue(text, text.endsWith("(" + first.getDayCount() + " " + app.getString(AppStrings.days) + ")"));
    }

    @Test
    public void chartChoiceIsRememberedBetweenVisits() {
        // Each call builds a new activity and fragment; the second visit can show the temperature
        // chart only if the choice made in the first was stored in preferences.
        openChartsTab().switchToBmtChart();

        ViewGroup container = (ViewGroup) openChartsTab().getView().findViewById(IdResources.container);

        assertTrue(new PreferenceStorage(app).isBmtSummary());
        assertTrue(container.getChildAt(0) instanceof TemperatureChartView);
    }

    @Test
    public void bbtAndWeightChartsSpanTheRecordedValues() {
        recordThreeCycles();
        // Values go on today and the three days before it, all inside the -20 to today window
        // below: temperatures span 36.4 to 36.9, weights 60 to 62.
        float[] temperatures = {36.4f, 36.5f, 36.9f, 36.7f};
        float[] weights = {60f, 61f, 62f, 61.5f};
        for (int i = 0; i < temperatures.length; i++) {
            model.setTemperature(today.plusDays(-i), Temperature.fromUnit(temperatures[i], TemperatureUnit.CELSIUS));
            model.setWeight(today.plusDays(-i), Weight.fromUnitValue(weights[i], WeightUnit.KILOGRAM));
        }

        ChartData bbt = new TemperatureChartView(app).buildData(today.plusDays(-20), today);
        ChartData weight = new CycleChartView(app).buildData(today.plusDays(-20), today);

        assertEquals(36.4f, bbt.getMinValue(), 0.01f);
        assertEquals(36.9f, bbt.getMaxValue(), 0.01f);
        assertEquals(60f, weight.getMinValue(), 0.01f);
        assertEquals(62f, weight.getMaxValue(), 0.01f);
    }

    @Test
    public void cyclesChartWithoutDataDrawsAnEmptyAxis() {
        CycleGraphLayout chart = new CycleGraphLayout(app);
        ChartData data = chart.buildData(today.plusDays(-30), today);

        assertTrue(data.getSeries().isEmpty());
        // With no series, the test expects an axis maximum of 30; the draw that follows must still
        // complete on the empty data.
        assertEquals(30f, data.getMaxValue(), 0f);
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cyclesChartKeepsItsBarsOffTheAxisLabels() {
        recordThreeCycles();
        // A start date 50 days back leaves the starts at -40 and -10 in the charted range.
        app.getChartStyle().setFromDate(today.plusDays(-50));
        CycleGraphLayout chart = new CycleGraphLayout(app);
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));

        // the y axis labels' strip on the left stays clear of the bars
        float density = app.getResources().getDisplayMetrics().density;
        int barColor = model.getColorSettings().getCycleColor(app);
        int onPlot = 0, onStrip = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                if (bitmap.getPixel(x, y) == barColor) {
                    if (x < 30 * density) {
                        onStrip++;
                    } else {
                        onPlot++;
                    }
                }
            }
        }
        // Requiring some bar pixels on the plot keeps the zero count on the strip from passing on
        // an empty drawing.
        assertTrue(onPlot > 0);
        assertEquals(0, onStrip);
    }
}
