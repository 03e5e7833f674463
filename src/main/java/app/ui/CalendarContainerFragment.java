/*
 * Hosts the calendar screen's child fragments and switches between a scrolling week list and a
 * month pager, with an optional day-detail panel in the two-pane layout. onCreate builds the week
 * list, and onViewCreated detects the layout from whether the multi-year container exists, then
 * places the children. After that, showDay and showYear swap views through child fragment
 * transactions. showingMonth records which view is in front and steers scrollToToday and
 * refreshAll, while twoPane, set once in onViewCreated, picks the containers that showDay and
 * showYear use.
 */
package app.ui;

import app.cycle.CalendarDate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentTransaction;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class CalendarContainerFragment extends BaseFragment {

    /**
     * Week list, created in onCreate and placed in whichever container the inflated layout
     * provides.
     */
    private MultiMonthCalendarFragment monthFragment;

    /**
     * Pager, replaced by a new instance each time showYear gets past its checks and adds one.
     */
    private MonthPagerFragment multiYearFragment;

    /**
     * Day panel, non-null only in the two-pane layout when the one-day view setting was on at view
     * creation.
     */
    private DayDetailFragment oneDayFragment;

    /**
     * Inflated layout, kept so showDay and showYear can find the day container.
     */
    private View rootView;
    /**
     * True while the week list is in front, false from showYear until the next showDay.
     */
    private boolean showingMonth = true;
    /**
     * Set only in onViewCreated, so showDay and showYear assume the view has been created.
     */
    private boolean twoPane = false;

    /**
     * The week list or the pager goes back to today.
     */
    public void scrollToToday() {
        if (showingMonth) {
            monthFragment.scrollToToday();
        } else {
            multiYearFragment.scrollToToday();
        }
    }

    /**
     * Does nothing while the pager is still loading. Otherwise it pops the back stack, marks the
     * week list as shown and selects the day there. In two-pane mode with the one-day view on, it
     * also puts the day panel back into its container, selects the day in it and makes that
     * container visible again.
     */
    public void showDay(CalendarDate day) {
        // multiYearFragment stays null until showYear has run.
        if (multiYearFragment != null && multiYearFragment.loading) {
            return;
        }
        // Pops the pager pushed by showYear, if there is one, before going back to the week
        // list.
        getChildFragmentManager().popBackStack();
        showingMonth = true;
        if (twoPane) {
            if (getApplicationState().getSettings().isOneDayViewShown()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(IdResources.oneDayContainer, oneDayFragment, "ONE_DAY_TAG").commit();
            }
            // oneDayFragment is null when onViewCreated skipped the panel, and this check keeps
            // setSelectedDay from running then.
            if (oneDayFragment != null && getApplicationState().getSettings().isOneDayViewShown()) {
                oneDayFragment.setSelectedDay(day);
            }
            monthFragment.selectDate(day);
            // Undoes the GONE that showYear sets in two-pane mode; the null check covers layouts
            // without this container.
            View oneMonth = rootView.findViewById(IdResources.oneDayContainer);
            if (oneMonth != null) {
                oneMonth.setVisibility(View.VISIBLE);
            }
        } else {
            monthFragment.selectDate(day);
        }
    }

    /**
     * Both branches centre a new pager on the date before adding it and push the transaction on
     * the back stack. Two-pane mode lays the pager over the week list's container and hides the
     * day container. Single-pane mode uses the multi-year container.
     */
    public void showYear(CalendarDate date) {
        if (twoPane) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The pager transaction is added to the back stack so that showDay's pop and Back
            // can remove it.
            transaction.addToBackStack(null);
            multiYearFragment = new MonthPagerFragment();
            multiYearFragment.reloadAround(date);
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.add(IdResources.calendarContainer, multiYearFragment, "MULTI_YEAR_TAG").commit();
            View oneMonth = rootView.findViewById(IdResources.oneDayContainer);
            if (oneMonth != null) {
                oneMonth.setVisibility(View.GONE);
            }
            showingMonth = false;
        } else {
            // Returns early when a pager is already on screen, so repeated taps add at most one
            // pager in this layout.
            if (multiYearFragment != null && multiYearFragment.isVisible()) {
                return;
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            multiYearFragment = new MonthPagerFragment();
            multiYearFragment.reloadAround(date);
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.add(IdResources.multiYearContainer, multiYearFragment, "MULTI_YEAR_TAG").commit();
            showingMonth = false;
        }
    }

    public void refreshMonthView() {
        if (monthFragment != null) {
            monthFragment.refresh();
        }
    }

    /**
     * With the week list in front, refreshes it and also the day panel when one exists.
     */
    public void refreshAll() {
        if (showingMonth) {
            refreshMonthView();
            if (oneDayFragment != null) {
                oneDayFragment.refreshDisplay();
            }
        } else {
            // While the pager is shown, refreshAll only refreshes it.
            multiYearFragment.refresh();
        }
    }

    /**
     * Forwards the day to the week list and the day panel, then blinks the panel. Alpha goes from
     * 1 to 0.25 in 200 ms and, through one reverse repeat, back to 1, 400 ms in all.
     */
    public void highlightDay(CalendarDate day) {
        if (monthFragment != null) {
            monthFragment.onDateClicked(day);
        }
        if (oneDayFragment != null) {
            oneDayFragment.setSelectedDay(day);
            Animation animation = new AlphaAnimation(1, (float) 0.25);
            animation.setDuration(200);
            animation.setRepeatCount(1);
            animation.setRepeatMode(Animation.REVERSE);
            oneDayFragment.getContentView().startAnimation(animation);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so refreshMonthView and scrollToToday have it before any view exists.
        monthFragment = new MultiMonthCalendarFragment();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutIds.fragmentCalendarContainer, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without the multi-year container the layout is the two-pane variant.
        if (view.findViewById(IdResources.multiYearContainer) == null) {
            twoPane = true;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (getApplicationState().getSettings().isOneDayViewShown()) {
                // The panel exists only where it is shown: with landscape mode off, refreshAll
                // and highlightDay pass it by.
                oneDayFragment = new DayDetailFragment();
                // Both replace calls share one transaction committed once, so the week list and
                // the day panel appear together.
                transaction.replace(IdResources.calendarContainer, monthFragment, "MULTI_ONE_MONTH_TAG");
                transaction.replace(IdResources.oneDayContainer, oneDayFragment, "ONE_DAY_TAG").commit();
            } else {
                transaction.replace(IdResources.calendarContainer, monthFragment, "MULTI_ONE_MONTH_TAG").commit();
            }
        } else {
            // Single-pane layout: the week list takes the multi-year container, which showYear
            // later stacks the pager onto.
            getChildFragmentManager().beginTransaction().replace(IdResources.multiYearContainer, monthFragment, "MULTI_ONE_MONTH_TAG").commit();
        }
    }
}
