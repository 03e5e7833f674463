/*
 * Shows one of five summaries, chosen from a spinner of menu entries: a statistics list, a cycle
 * history list, a basal temperature chart, a weight chart or a cycles chart. The choice is
 * persisted through PreferenceStorage. Each switchTo method stores a selection and calls
 * updateContent, which reads the stored flags back, moves the spinner to match, and shows either
 * the ListView with an adapter or the container holding one chart view. Chart views are created
 * lazily and reused. onResume calls refresh, which rebuilds the menu entries and redraws, so the
 * views and adapter from onViewCreated must already exist.
 */
package app.ui;

import app.adapter.CycleHistoryAdapter;
import app.adapter.IconItemAdapter;
import app.adapter.StatsAdapter;
import app.cycle.MenuEntry;
import app.data.PreferenceStorage;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

import com.dorsanex.ColorResources;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.NotificationAction;
import com.dorsanex.AppStrings;
import com.dorsanex.ResourceIds;
import com.dorsanex.view.TemperatureChartView;
import com.dorsanex.view.CycleGraphLayout;
import com.dorsanex.view.CycleChartView;

public class ChartListFragment extends BaseFragment {

    /**
     * Backing list shared with the spinner adapter. It is cleared and refilled in place, then the
     * adapter is notified, so the adapter must keep this same list instance.
     */
    private ArrayList items = new ArrayList();
    private IconItemAdapter adapter;
    private CycleGraphLayout cyclesChartView;
    private CycleChartView weightChartView;
    private TemperatureChartView statisticsView;
    private LinearLayout headerLayout;
    Spinner spinner;
    private ListView listView;
    private ViewGroup container;
    private boolean compactLayout;

    /**
     * Creates the chart on first use and keeps it for later switches, so each chart view is built
     * at most once per fragment instance.
     */
    private TemperatureChartView getStatisticsView() {
        if (statisticsView == null) statisticsView = new TemperatureChartView(getContext());
        return statisticsView;
    }

    private CycleGraphLayout getCyclesChartView() {
        if (cyclesChartView == null) cyclesChartView = new CycleGraphLayout(getContext());
        return cyclesChartView;
    }

    private CycleChartView getWeightChartView() {
        if (weightChartView == null) weightChartView = new CycleChartView(getContext());
        return weightChartView;
    }

    /**
     * The order here sets the spinner positions. The list-style CYCLES entry is added only when
     * the model has at least one cycle, so every later entry shifts by one position when it is
     * present. This is why updateContent looks positions up through positionOf.
     */
    private void buildItems() {
        items.add(new MenuEntry(getString(AppStrings.statistics), ResourceIds.ic_list, MenuEntry.MenuAction.STATISTICS));
        if (getCalendarModel().getCycles().size() > 0) {
            items.add(new MenuEntry(getString(AppStrings.cycles), ResourceIds.ic_list, MenuEntry.MenuAction.CYCLES));
        }
        items.add(new MenuEntry(getString(AppStrings.send_pdf), ResourceIds.ic_pdf, MenuEntry.MenuAction.SEND_PDF));
        items.add(new MenuEntry(getString(AppStrings.weight) + " (" + getString(AppStrings.all_days) + ")", ResourceIds.ic_chart, MenuEntry.MenuAction.WEIGHT_CHART));
        items.add(new MenuEntry(getString(AppStrings.weight) + " (" + getString(AppStrings.last_14_days) + ")", ResourceIds.ic_chart, MenuEntry.MenuAction.WEIGHT_CHART_14));
        items.add(new MenuEntry(getString(AppStrings.weight) + " (" + getString(AppStrings.last_30_days) + ")", ResourceIds.ic_chart, MenuEntry.MenuAction.WEIGHT_CHART_30));
        items.add(new MenuEntry(getString(AppStrings.basal_body_temperature), ResourceIds.ic_chart, MenuEntry.MenuAction.BMT_CHART));
        items.add(new MenuEntry(getString(AppStrings.cycles), ResourceIds.ic_chart, MenuEntry.MenuAction.CYCLES_CHART));
    }

    /**
     * Called from refresh, so the CYCLES entry appears or disappears as the cycle count changes.
     */
    private void clearItems() {
        items.clear();
        buildItems();
        adapter.notifyDataSetChanged();
    }

    private void openCycleOverview() {
        Intent intent = new Intent(NotificationAction.CYCLE_OVERVIEW.getAction(getContext()));
        getContext().startActivity(intent);
    }

    /**
     * The first stored flag that is true wins, checked in the order statistics, cycles, BMT,
     * weight, cycles chart. When none is set, both the list and the container are hidden. The
     * container is emptied first so only one chart view is attached at a time.
     */
    private void updateContent() {
        PreferenceStorage storage = new PreferenceStorage(getContext());
        container.removeAllViews();
        if (storage.isStatisticsSummary()) {
            // Moving the spinner to the stored choice may trigger onItemSelected, which stores a
            // choice again and calls updateContent a second time.
            spinner.setSelection(adapter.positionOf(MenuEntry.MenuAction.STATISTICS));
            container.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new StatsAdapter(getContext()));
        } else if (storage.isCyclesSummary()) {
            spinner.setSelection(adapter.positionOf(MenuEntry.MenuAction.CYCLES));
            container.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new CycleHistoryAdapter(getContext()));
        } else if (storage.isBmtSummary()) {
            spinner.setSelection(adapter.positionOf(MenuEntry.MenuAction.BMT_CHART));
            listView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            container.addView(getStatisticsView());
        } else if (storage.isWeightSummary()) {
            // A stored average of 14 or 30 selects the matching entry; any other value, including
            // the 0 stored for all days, selects the all-days entry. Example:
            // switchToWeightChart(30) stores 30, so WEIGHT_CHART_30 is selected here.
            if (storage.getWeightChartAverage() == 14)
                spinner.setSelection(adapter.positionOf(MenuEntry.MenuAction.WEIGHT_CHART_14));
            else if (storage.getWeightChartAverage() == 30)
                spinner.setSelection(adapter.positionOf(MenuEntry.MenuAction.WEIGHT_CHART_30));
            else
                spinner.setSelection(adapter.positionOf(MenuEntry.MenuAction.WEIGHT_CHART));
            listView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            container.addView(getWeightChartView());
            // Only the weight chart is refreshed after being attached; the other charts are just
            // added back.
            getWeightChartView().refresh();
        } else if (storage.isCyclesChartSummary()) {
            spinner.setSelection(adapter.positionOf(MenuEntry.MenuAction.CYCLES_CHART));
            listView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            container.addView(getCyclesChartView());
        } else {
            container.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * The menu entries are rebuilt before the content is updated, so positionOf finds positions in
     * the current list.
     */
    public void refresh() {
        clearItems();
        updateContent();
    }

    public void switchToBmtChart() {
        new PreferenceStorage(getContext()).selectBmtSummary();
        updateContent();
    }

    public void switchToCycles() {
        new PreferenceStorage(getContext()).selectCyclesSummary();
        updateContent();
    }

    public void switchToCyclesChart() {
        new PreferenceStorage(getContext()).selectCyclesChartSummary();
        updateContent();
    }

    public void switchToStatistics() {
        new PreferenceStorage(getContext()).selectStatisticsSummary();
        updateContent();
    }

    /**
     * days is stored as the weight chart average: the spinner listener passes 0 for all days and
     * 14 or 30 for the shorter ranges.
     */
    public void switchToWeightChart(int days) {
        PreferenceStorage storage = new PreferenceStorage(getContext());
        storage.selectWeightSummary();
        storage.setWeightChartAverage(days);
        updateContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_chartlist, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the menu and content reflect cycles or preferences that changed
        // elsewhere.
        refresh();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        spinner = rootView.findViewById(IdResources.itemsSpinner);
        headerLayout = rootView.findViewById(IdResources.headerLayout);
        listView = rootView.findViewById(IdResources.list);
        container = rootView.findViewById(IdResources.container);

        // The list gets a white background, the header a dark one, and compactLayout is set, when
        // the system is not in night mode or the app theme is not dark. Only night mode combined
        // with a dark theme keeps the layout's defaults.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO || !getCalendarModel().getAppTheme().isDark()) {
            listView.setBackgroundColor(Color.WHITE);
            headerLayout.setBackgroundColor(getResources().getColor(ColorResources.dark_background));
            compactLayout = true;
        }

        // The adapter wraps the items list, which stays empty until refresh runs in onResume.
        adapter = new IconItemAdapter(getContext(), items);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                MenuEntry item = (MenuEntry) adapter.getItem(position);
                // SEND_PDF only opens the cycle overview screen and stores no choice. The spinner
                // stays on that entry until the next updateContent moves it back to the stored
                // choice.
                if (item.getAction() == MenuEntry.MenuAction.SEND_PDF)
                    openCycleOverview();
                else if (item.getAction() == MenuEntry.MenuAction.STATISTICS)
                    switchToStatistics();
                else if (item.getAction() == MenuEntry.MenuAction.CYCLES)
                    switchToCycles();
                else if (item.getAction() == MenuEntry.MenuAction.BMT_CHART)
                    switchToBmtChart();
                else if (item.getAction() == MenuEntry.MenuAction.WEIGHT_CHART)
                    switchToWeightChart(0);
                else if (item.getAction() == MenuEntry.MenuAction.WEIGHT_CHART_14)
                    switchToWeightChart(14);
                else if (item.getAction() == MenuEntry.MenuAction.WEIGHT_CHART_30)
                    switchToWeightChart(30);
                else if (item.getAction() == MenuEntry.MenuAction.CYCLES_CHART)
                    switchToCyclesChart();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });
    }

}
