/*
 * Shows a vertically scrolling list of week rows built from the calendar model, along with weekday
 * headers, a month/year header, a notice bar and a pulsing action button. buildDataSet fills items
 * with one or two rows per week over a window around currentMonthDate. appendWeek and prependWeek
 * widen that window at either end, and gridStart and gridEnd track its edges. Paging, refresh and
 * scroll methods set loading and change items, then post a runnable that hands items to the
 * adapter, hides the progress bar and clears loading. The layout manager refuses vertical
 * scrolling while loading is true.
 */
package app.ui;

import app.adapter.PaginatedScrollListener;
import app.adapter.WeekAdapter;
import app.cycle.CalendarDate;
import app.cycle.CycleCalendar;
import app.cycle.DateRange;
import app.data.PreferenceStorage;
import app.format.AppUtils;
import app.format.ButtonDrawables;
import app.format.CrashLogger;

import com.dorsanex.ColorResources;
import com.dorsanex.DrawableIds;
import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.NotificationAction;
import com.dorsanex.view.DayActionListener;
import com.dorsanex.view.DaySelectionListener;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MultiMonthCalendarFragment extends BaseFragment {

    private RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    protected WeekAdapter adapter;
    /**
     * Row list passed to the adapter when it is created and again through each setWeeks call. A
     * week can occupy two consecutive rows (see appendWeek).
     */
    protected List<CycleCalendar> items = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Set at the start of each load or scroll and cleared by the runnable it posts. The layout
     * manager blocks vertical scrolling while it is true.
     */
    public boolean loading = false;

    /**
     * Start of the first week row. Together with gridEnd it falls on the configured first day of
     * week after buildDataSet.
     */
    private CalendarDate gridStart;
    /**
     * Start date of the last week row added, not the day after it: buildDataSet's loop includes
     * it, and appendWeek adds the week after it.
     */
    private CalendarDate gridEnd;
    /**
     * First day of the month the list is built around, set by setCurrentMonth or by buildDataSet's
     * fallback to today.
     */
    private CalendarDate currentMonthDate;
    private TextView monthTitleView;
    private TextView yearTitleView;
    private DaySelectionListener listener;
    private LinearLayout noticeLayout;
    private TextView noticeText;
    private PaginatedScrollListener scrollListener;
    private ImageButton actionButton;
    private AnimatorSet pulseAnimator;
    private boolean lightMode = false;

    private static String TAG = "MultiMonthCalendarFragment";

    /**
     * Weeks added per paging step: 52 calls to appendWeek or prependWeek, each adding one or two
     * rows.
     */
    private static final int PRELOAD_INITIAL = 52;
    private int preloadCount = PRELOAD_INITIAL;

    /**
     * Runs when the scroll listener reports the end of the list. The weeks are appended to items
     * at once, but the adapter only sees them in the posted runnable on the next message-loop
     * pass. Until then loading stays true and stops vertical scrolling.
     */
    private void loadNextWeeks() {
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < preloadCount; i++) {
            appendWeek();
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollListener.getFirstVisibleItem();
                adapter.setWeeks(items);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                loading = false;
            }
        }, 0);
    }

    /**
     * Mirror of loadNextWeeks for the top of the list. Because the weeks are inserted at index 0,
     * every existing row shifts down by the number of rows added.
     */
    private void loadPreviousWeeks() {
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < preloadCount; i++) {
            prependWeek();
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollListener.getFirstVisibleItem();
                adapter.setWeeks(items);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                loading = false;
            }
        }, 0);
    }

    // Returns the number of rows added: a week is split in two rows when it
    // is both an irregular-cycle week and a period-start week.
    private int appendWeek() {
        // gridEnd moves first, so the new row covers the 7 days after the previous last row. For
        // example, a last row starting on a Monday gets a new row starting the following Monday.
        gridEnd = gridEnd.plusDays(7);
        CycleCalendar week = calendarModel.getCycleCalendar(new DateRange(gridEnd, 7));
        week.updateDayNumbers(getCalendarOptions().getDayNumbers());
        week.setDaysHighlighted(getCalendarOptions().getDaysHighlighted());
        items.add(week);
        // For a week flagged both ways, the first row keeps the irregular-cycle flag with period
        // start cleared. The range is then fetched again for a second row that has irregular
        // cleared, so each row carries one of the two marks.
        if (week.isIrregularCycle() && week.isPeriodStarted()) {
            week.setPeriodStarted(false);
            week = calendarModel.getCycleCalendar(new DateRange(gridEnd, 7));
            week.updateDayNumbers(getCalendarOptions().getDayNumbers());
            week.setDaysHighlighted(getCalendarOptions().getDaysHighlighted());
            week.setIrregularCycle(false);
            items.add(week);
            return 2;
        }
        return 1;
    }

    /**
     * Switches the header to the month-title style before asking the main activity for a date
     * picker opened at today.
     */
    private void openDatePicker() {
        updateMonthHeaderStyle(false);
        CalendarDate today = CalendarDate.today();
        getMainActivity().showDatePicker(today);
    }

    /**
     * true puts the button background on the year title and false puts it on the month title. The
     * false branch uses fixed colours, white month text and black year text, whatever lightMode
     * is.
     */
    private void updateMonthHeaderStyle(boolean monthSelected) {
        if (monthSelected) {
            // Month-selected style: the year title gets the button background and the selected
            // text colour. The month title loses its background, and its text colour depends on
            // lightMode.
            yearTitleView.setBackgroundDrawable(ButtonDrawables.createBackground(calendarModel.getAppearance(), this.getContext()));
            yearTitleView.setTextColor(getResources().getColor(ColorResources.headerSelectedText));
            monthTitleView.setBackgroundDrawable(null);
            if (lightMode) {
                monthTitleView.setTextColor(0xFF000000);
            } else {
                monthTitleView.setTextColor(0xFFFFFFFF);
            }
        } else {
            monthTitleView.setBackgroundDrawable(ButtonDrawables.createBackground(calendarModel.getAppearance(), this.getContext()));
            yearTitleView.setBackgroundDrawable(null);
            monthTitleView.setTextColor(0xFFFFFFFF);
            yearTitleView.setTextColor(0xFF000000);
        }
    }

    /**
     * Reloads rows from the calendar model. If the grid was never built or no longer starts on the
     * configured first day of week, the whole set is rebuilt and the list scrolls to today.
     * Otherwise each existing row is refetched for its own range, so row count and positions stay
     * put.
     */
    private void refreshData() {
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        Log.d(TAG, "refreshData");
        long startMs = System.currentTimeMillis();
        try {
            // Example: a grid starting on Sunday after the setting changed to Monday forces a full
            // rebuild, since every row boundary moves.
            if (gridStart == null || gridStart.getWeekday() != calendarModel.getFirstDayOfWeek()) {
                buildDataSet();
                // Before onCreateView there is no list yet, and onCreateView passes items to the
                // adapter it creates.
                if (recyclerView != null) {
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setWeeks(items);
                            scrollListener.reset();
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            loading = false;
                            CalendarDate today = CalendarDate.today();
                            recyclerView.scrollToPosition(indexOfDate(today));
                        }
                    }, 0);
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    CycleCalendar oldWeek = items.get(i);
                    CycleCalendar week = calendarModel.getCycleCalendar(oldWeek.getPeriodRange());
                    week.updateDayNumbers(getCalendarOptions().getDayNumbers());
                    week.setDaysHighlighted(getCalendarOptions().getDaysHighlighted());
                    // Carries the split flags over from the old row. A row whose period-start mark
                    // was cleared stays cleared, and a row that kept period start with irregular
                    // cleared stays that way. Split pairs from buildDataSet, appendWeek and
                    // prependWeek therefore keep one mark each.
                    if (!oldWeek.isPeriodStarted()) {
                        week.setPeriodStarted(false);
                    } else {
                        if (!oldWeek.isIrregularCycle()) {
                            week.setIrregularCycle(false);
                        }
                    }
                    items.set(i, week);
                }
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setWeeks(items);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                        loading = false;
                    }
                }, 0);
            }
        } catch (Exception e) {
            // Exceptions go to the crash logger instead of being thrown; the timing log below runs
            // either way.
            CrashLogger.logException(e);
        }
        Log.d(TAG, "refreshData: " + (System.currentTimeMillis() - startMs));
    }

    /**
     * The bar is shown only when the notice is neither disabled nor dismissed and the model's
     * notice settings enable it; each other case hides it. A layout without the bar leaves nothing
     * to do.
     */
    private void updateNoticeVisibility() {
        try {
            if (noticeLayout == null) {
                return;
            }
            if (AppUtils.isNoticeDisabled(this.getContext())) {
                noticeLayout.setVisibility(View.GONE);
            } else if (AppUtils.isNoticeDismissed(this.getContext())) {
                noticeLayout.setVisibility(View.GONE);
            } else if (calendarModel.getNoticeSettings().isNoticeEnabled()) {
                noticeLayout.setVisibility(View.VISIBLE);
                if (noticeText != null) {
                    noticeText.setText(AppUtils.getNoticeText(getContext()));
                }
            } else {
                noticeLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashLogger.logMessage(e.getMessage());
        }
    }

    /**
     * Rebuilds the weekday header from scratch. It removes the old labels and adds seven equally
     * weighted cells in getWeekDayOrder order, each holding a bold, centred abbreviation.
     */
    private void refreshWeekDays() {
        if (fragmentView == null) {
            CrashLogger.logMessage("refreshWeekDays: rootView is null");
            return;
        }
        try {
            LinearLayout weekDaysLayout = (LinearLayout) fragmentView.findViewById(IdResources.weekDaysLayout);
            if (weekDaysLayout != null) {
                weekDaysLayout.removeAllViews();

                final int[] weekdays = getWeekDayOrder();

                for (int i = 0; i < 7; i++) {
                    LinearLayout thisLayout = new LinearLayout(this.getContext());
                    weekDaysLayout.addView(thisLayout);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(1, 1, 1, 1);
                    params.weight = 1.0f;
                    thisLayout.setLayoutParams(params);
                    thisLayout.setGravity(Gravity.CENTER);

                    TextView textView = new TextView(this.getContext());
                    thisLayout.addView(textView);
                    textView.setTextColor(calendarModel.getAppearance().getTextColor(this.getContext()));
                    textView.setText(this.getContext().getString(AppUtils.getDayAbbrevResId(weekdays[i])));
                    textView.setTypeface(null, Typeface.BOLD);
                    int fontSize = 14;
                    // Passes 14 divided by the font scale; at scale 1.3 the value is about 10.77.
                    AppUtils.setTextSizeSp(textView, fontSize / this.getContext().getResources().getConfiguration().fontScale);
                }
            }
        } catch (Exception e) {
            CrashLogger.logMessage(e.getMessage());
        }
    }

    private void openShowHideSettings() {
        // The action string comes from NotificationAction and the showOnlyMoreParams extra is set.
        // The result returns to the main activity under request code 1001.
        Intent i = new Intent(NotificationAction.SHOW_HIDE_SETTING.getAction(this.getContext()));
        i.putExtra("showOnlyMoreParams", true);
        getMainActivity().startActivityForResult(i, 1001);
    }

    // Weekdays 1..7 rotated so that the configured first day of week comes first.
    public int[] getWeekDayOrder() {
        int firstDayOfWeek = calendarModel.getFirstDayOfWeek();
        int[] weekdays = new int[]{1, 2, 3, 4, 5, 6, 7};
        // Example: first day 2 is found at index 1 and the loop yields 2,3,4,5,6,7,1. A value
        // outside 1..7 leaves the start at index 0, giving 1..7 unchanged.
        int dayTo0Pos = 0;
        for (int i = 0; i < 7; i++) {
            if (weekdays[i] == firstDayOfWeek) {
                dayTo0Pos = i;
                break;
            }
        }
        int[] result = new int[7];
        for (int i = 0; i < 7; i++) {
            result[i] = weekdays[dayTo0Pos];
            dayTo0Pos++;
            if (dayTo0Pos > 6) {
                dayTo0Pos = 0;
            }
        }
        return result;
    }

    /**
     * Restores the year-highlighted header style, then centres the list on the date.
     */
    public void selectDate(CalendarDate date) {
        updateMonthHeaderStyle(true);
        scrollToDate(date);
    }

    /**
     * Updates the notice bar and the weekday header, reloads the rows, then starts the
     * action-button pulse unless the button was clicked before.
     */
    public void refresh() {
        updateNoticeVisibility();
        refreshWeekDays();
        refreshData();
        startPulseAnimation();
    }

    public void onDateClicked(CalendarDate date) {
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host must implement DaySelectionListener, which receives the tapped days.
        if (activity instanceof DaySelectionListener) {
            listener = (DaySelectionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement CalendarMonthOnClickListener");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // lightMode is true when night mode is explicitly off or the header is not coloured. It
        // selects black month text in the month-selected style.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_NO || !calendarModel.getAppearance().isHeaderColored()) {
            lightMode = true;
        }

        CalendarDate today = CalendarDate.today();
        setCurrentMonth(today);

        // Loaded once and reused by startPulseAnimation, which points it at the action button each
        // time it starts it.
        pulseAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), DrawableIds.iconDrawable);

    }

    /**
     * Normalises to day 1 of the given month and rebuilds items around it. Nothing is sent to the
     * adapter here.
     */
    public void setCurrentMonth(CalendarDate month) {
        currentMonthDate = CalendarDate.ofZeroBasedMonth(month.getYear(), month.getMonth(), 1);
        buildDataSet();
    }

    /**
     * Rebuilds items from scratch around currentMonthDate. Without a calendar model it logs and
     * leaves items as they are.
     */
    private void buildDataSet() {
        if (calendarModel == null) {
            CrashLogger.logMessage(TAG + ": calendarModel == null");
            return;
        }
        items.clear();
        if (currentMonthDate == null) {
            CrashLogger.logKeyValue("initDataSet", "currentMonthDate == null");
            CalendarDate today = CalendarDate.today();
            currentMonthDate = CalendarDate.ofZeroBasedMonth(today.getYear(), today.getMonth(), 1);
        }

        // Align to the first day of week, then cover 104 weeks before and after.
        gridStart = currentMonthDate.plusDays(0);
        // Steps back one day at a time to the configured first day of week. For example, a month
        // starting on Thursday with Monday first moves back three days.
        while (gridStart.getWeekday() != calendarModel.getFirstDayOfWeek()) {
            gridStart = gridStart.plusDays(-1);
        }
        gridStart = gridStart.plusDays(-104 * 7);
        // gridEnd is 208 weeks after gridStart and the loop includes it, so 209 week ranges are
        // fetched, giving 209 to 418 rows.
        gridEnd = gridStart.plusDays(208 * 7);

        for (CalendarDate week = gridStart.plusDays(0); week.isOnOrBefore(gridEnd);
                week = week.plusDays(7)) {
            CycleCalendar w = calendarModel.getCycleCalendar(new DateRange(week, 7));
            w.updateDayNumbers(getCalendarOptions().getDayNumbers());
            w.setDaysHighlighted(getCalendarOptions().getDaysHighlighted());
            items.add(w);
            if (w.isIrregularCycle() && w.isPeriodStarted()) {
                w.setPeriodStarted(false);
                w = calendarModel.getCycleCalendar(new DateRange(week, 7));
                w.updateDayNumbers(getCalendarOptions().getDayNumbers());
                w.setDaysHighlighted(getCalendarOptions().getDaysHighlighted());
                w.setIrregularCycle(false);
                items.add(w);
            }
        }
    }

    /**
     * Mirror of appendWeek at the top: moves gridStart back a week and inserts at index 0. The
     * second insert also goes to index 0, so a split pair ends in appendWeek's order, with the
     * irregular-cycle row first and the period-start row second.
     */
    private int prependWeek() {
        gridStart = gridStart.plusDays(-7);
        CycleCalendar week = calendarModel.getCycleCalendar(new DateRange(gridStart, 7));
        week.updateDayNumbers(getCalendarOptions().getDayNumbers());
        week.setDaysHighlighted(getCalendarOptions().getDaysHighlighted());
        items.add(0, week);
        if (week.isIrregularCycle() && week.isPeriodStarted()) {
            week.setIrregularCycle(false);
            week = calendarModel.getCycleCalendar(new DateRange(gridStart, 7));
            week.updateDayNumbers(getCalendarOptions().getDayNumbers());
            week.setDaysHighlighted(getCalendarOptions().getDaysHighlighted());
            week.setPeriodStarted(false);
            items.add(0, week);
            return 2;
        }
        return 1;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.fragmentMultiMonthCalendar, container, false);

        progressBar = (ProgressBar) view.findViewById(IdResources.progressBar);
        recyclerView = (RecyclerView) view.findViewById(IdResources.weeksRecyclerView);
        // Vertical scrolling is refused while loading, so the list is not scrolled while items is
        // changing ahead of the adapter update. Horizontal scrolling is always off.
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return !loading;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        // Reaching either end triggers a load of preloadCount weeks there. PaginatedScrollListener
        // decides when an end is reached.
        scrollListener = new PaginatedScrollListener(layoutManager) {
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                loadNextWeeks();
            }

            @Override
            public void onScrolledToStart(int firstVisibleItemPosition) {
                loadPreviousWeeks();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new WeekAdapter(items, listener, getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        CalendarDate today = CalendarDate.today();
        // Scrolls to the row three above today's row, so today sits a few rows into the view.
        recyclerView.scrollToPosition(indexOfDate(today) - 3);

        // refreshWeekDays reads fragmentView, so it must be set before that call.
        fragmentView = view;
        refreshWeekDays();

        monthTitleView = (TextView) fragmentView.findViewById(IdResources.monthTitle);
        // In dark mode the month title starts white; updateMonthHeaderStyle(true) below then sets
        // its colour from lightMode.
        if (!lightMode) {
            monthTitleView.setTextColor(0xFFFFFFFF);
        }
        yearTitleView = (TextView) fragmentView.findViewById(IdResources.yearTitle);
        updateMonthHeaderStyle(true);

        monthTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openDatePicker();
            }
        });

        noticeLayout = (LinearLayout) view.findViewById(IdResources.noticeLayout);
        if (noticeLayout != null) {
            ImageView hideSettingsButton = (ImageView) noticeLayout.findViewById(IdResources.noticeSettingsButton);
            if (hideSettingsButton != null) {
                hideSettingsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openShowHideSettings();
                    }
                });
            }
            noticeText = (TextView) noticeLayout.findViewById(IdResources.noticeText);
        }
        actionButton = (ImageButton) view.findViewById(IdResources.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Recording the click stops startPulseAnimation from starting the pulse on later
                // refreshes.
                new PreferenceStorage(getContext()).setAskAiButtonClicked(true);
                getMainActivity().onActionButtonClick();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateNoticeVisibility();
    }

    /**
     * Handles three cases: the date has a row, it lies before gridStart, or it lies after gridEnd.
     * A found row's target is shifted by half the visible row count in the scroll direction so the
     * row lands near the middle. For example, row 100 while rows 40 to 50 show gives a diff of 5
     * and a target of 105.
     */
    public void scrollToDate(CalendarDate date) {
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        int position = indexOfDate(date);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int diff = (layoutManager.findLastVisibleItemPosition() - firstVisibleItem) / 2;
        if (position > firstVisibleItem) {
            position = position + diff;
        } else if (position >= 0) {
            // Scrolling up subtracts the half-span, clamped at 0 so the target stays in the list.
            position = Math.max(position - diff, 0);
        } else {
            // Reached only for -1, so the result stays negative and control falls to the
            // grid-extending branches.
            position = position - diff;
        }
        // A negative position means the date was not found.
        if (position >= 0) {
            int finalPosition = position;
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(finalPosition);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    loading = false;
                }
            }, 0);
        } else if (date.isBefore(gridStart)) {
            // Prepends until gridStart is on or before the date, so the new top row holds the date
            // and the list scrolls to position 0.
            while (date.isBefore(gridStart)) {
                prependWeek();
            }
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setWeeks(items);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    loading = false;
                    recyclerView.scrollToPosition(0);
                }
            }, 0);
        } else if (gridEnd.isBefore(date)) {
            // Appends until gridEnd passes the date, which leaves one extra week after the date's
            // row. The position is looked up inside the runnable, after items has grown.
            while (gridEnd.isOnOrBefore(date)) {
                appendWeek();
            }
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setWeeks(items);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    int position = indexOfDate(date);
                    recyclerView.scrollToPosition(position);
                    loading = false;
                }
            }, 0);
        }
    }

    /**
     * Linear search for the first row whose isInPeriodRange accepts the date; for a split week
     * that is the first row of the pair. Returns -1 when no row matches.
     */
    private int indexOfDate(CalendarDate date) {
        for (int i = 0; i < items.size(); i++) {
            CycleCalendar week = items.get(i);
            if (week.isInPeriodRange(date)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when detached or once the action button has been clicked. Otherwise it starts
     * the shared animator on the button unless it is already running.
     */
    private void startPulseAnimation() {
        if (getContext() == null) {
            return;
        }
        PreferenceStorage storage = new PreferenceStorage(getContext());
        if (storage.isAskAiButtonClicked()) {
            return;
        }
        if (!pulseAnimator.isRunning()) {
            pulseAnimator.setTarget(actionButton);
            pulseAnimator.start();
        }
    }

    /**
     * Same flow as scrollToDate with today's date, but when scrolling up the half-span is
     * subtracted without the clamp at 0.
     */
    public void scrollToToday() {
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        final CalendarDate today = CalendarDate.today();
        int position = indexOfDate(today);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int diff = (layoutManager.findLastVisibleItemPosition() - firstVisibleItem) / 2;
        if (position > firstVisibleItem) {
            position = position + diff;
        } else {
            position = position - diff;
        }
        if (position >= 0) {
            int finalPosition = position;
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(finalPosition);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    loading = false;
                }
            }, 0);
        } else if (today.isBefore(gridStart)) {
            while (today.isBefore(gridStart)) {
                prependWeek();
            }
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setWeeks(items);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    loading = false;
                    recyclerView.scrollToPosition(0);
                }
            }, 0);
        } else if (gridEnd.isBefore(today)) {
            // Appends until gridEnd passes today, then looks up today's row after the adapter
            // update.
            while (gridEnd.isOnOrBefore(today)) {
                appendWeek();
            }
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.setWeeks(items);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    int position = indexOfDate(today);
                    recyclerView.scrollToPosition(position);
                    loading = false;
                }
            }, 0);
        }
    }
}
