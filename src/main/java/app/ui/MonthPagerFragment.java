/*
 * Shows an endlessly scrolling vertical list of calendar rows, one per quarter, each keyed by the
 * first day of that quarter. reloadAround must run before onCreateView, because it builds the
 * months list that the YearAdapter is created with. Reaching either end of the list adds two more
 * quarters on that side, and scrollToToday extends the list as far as needed to reach the current
 * quarter. While rows are being added, the loading flag blocks vertical scrolling until the
 * adapter has been told about the insertion.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.EndlessScrollListener;
import app.adapter.YearAdapter;
import app.cycle.CalendarDate;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;
import com.dorsanex.view.DayActionListener;

import java.util.ArrayList;
import java.util.List;

public class MonthPagerFragment extends BaseFragment {
    protected LinearLayoutManager layoutManager;
    protected YearAdapter adapter;
    private RecyclerView recycler;
    /**
     * Quarter-start dates in ascending order from startMonth to endMonth. The adapter reads this
     * same list, so every add must be followed by a matching notify call.
     */
    protected List months;
    private CalendarDate startMonth;
    private CalendarDate endMonth;
    private CalendarDate monthToScrollTo;
    private DayActionListener listener;
    /**
     * True from the moment rows are added until the posted notify runs; canScrollVertically
     * returns its negation.
     */
    public boolean loading = false;
    private ProgressBar progressBar;
    /**
     * Kept in a field so that the Runnable posted by scrollToToday can read how many rows the loop
     * added.
     */
    private int loadCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must supply the day listener; attaching to any other context fails at
        // once.
        if (context instanceof DayActionListener) {
            listener = (DayActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CalendarMonthOnClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.month_pager, container, false);
        progressBar = (ProgressBar) v.findViewById(IdResources.progress_bar);
        recycler = (RecyclerView) v.findViewById(IdResources.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity()) {
            // scrolling is blocked while more months are being loaded
            @Override
            public boolean canScrollVertically() {
                return !loading;
            }
        };
        recycler.setLayoutManager(layoutManager);
        recycler.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onScrolledToEnd(int firstVisibleItemPosition) {
                showNextMonths();
            }

            @Override
            public void onScrolledToStart(int firstVisibleItemPosition) {
                showPreviousMonths();
            }
        });
        adapter = new YearAdapter(months, listener);
        recycler.setAdapter(adapter);
        // Position 1 is the quarter passed to reloadAround, because loadMonths starts one quarter
        // earlier.
        recycler.scrollToPosition(1);
        rootView = v;
        return rootView;
    }

    /**
     * Adds one quarter after endMonth without notifying; scrollToToday calls it repeatedly and
     * then notifies once.
     */
    private void appendMonths() {
        endMonth = endMonth.plusMonths(3);
        months.add(endMonth);
    }

    private void loadMonths() {
        months = new ArrayList<CalendarDate>();
        // Stepping 3 months from one quarter before the anchor to twelve months after it gives six
        // rows: anchor-3, anchor, +3, +6, +9 and +12.
        startMonth = monthToScrollTo.plusMonths(-3);
        endMonth = monthToScrollTo.plusMonths(12);
        CalendarDate month = startMonth.plusDays(0);
        while (month.isOnOrBefore(endMonth)) {
            months.add(month);
            month = month.plusMonths(3);
        }
    }

    private void prependMonth() {
        startMonth = startMonth.plusMonths(-3);
        months.add(0, startMonth);
    }

    private void showNextMonths() {
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        endMonth = endMonth.plusMonths(3);
        months.add(endMonth);
        endMonth = endMonth.plusMonths(3);
        months.add(endMonth);
        // The notify is posted rather than run inline, so it happens after the scroll callback
        // that started the load. The list already holds the two new rows, which are announced from
        // position size-2.
        recycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemRangeInserted(months.size() - 2, 2);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                loading = false;
            }
        }, 0L);
    }

    private void showPreviousMonths() {
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        startMonth = startMonth.plusMonths(-3);
        months.add(0, startMonth);
        startMonth = startMonth.plusMonths(-3);
        months.add(0, startMonth);
        recycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemRangeInserted(0, 2);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                loading = false;
            }
        }, 0L);
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void reloadAround(CalendarDate month) {
        // Integer division rounds the zero-based month down to the first month of its quarter; for
        // example, month 7 gives 7 / 3 * 3 = 6.
        int firstMonthOfQuarter = month.getMonth() / 3 * 3;
        monthToScrollTo = CalendarDate.ofZeroBasedMonth(month.getYear(), firstMonthOfQuarter, 1);
        // Replaces the months list, so this must run before onCreateView hands the list to the
        // adapter.
        loadMonths();
    }

    public void scrollToToday() {
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        CalendarDate today = CalendarDate.today();
        int firstMonthOfQuarter = today.getMonth() / 3 * 3;
        final CalendarDate anchor = CalendarDate.ofZeroBasedMonth(today.getYear(), firstMonthOfQuarter, 1);
        // indexOf relies on CalendarDate equality, so the anchor is found only if the list holds
        // an equal quarter-start date.
        int index = months.indexOf(anchor);
        if (index >= 0) {
            // we already have months that contain today's date: just scroll to the row
            recycler.scrollToPosition(index);
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            loading = false;
        } else if (anchor.isBefore(startMonth)) {
            // prepend as many months as needed
            loadCount = 0;
            // Each prepend moves startMonth back one quarter. With quarter-aligned dates the loop
            // ends when startMonth reaches the anchor, which is then row 0.
            while (anchor.isBefore(startMonth)) {
                prependMonth();
                ++loadCount;
            }
            recycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemRangeInserted(0, loadCount);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    loading = false;
                    recycler.scrollToPosition(0);
                }
            }, 0L);
        } else if (endMonth.isBefore(anchor)) {
            // append as many months as needed
            loadCount = 0;
            // The loop runs until endMonth passes the anchor, so the quarter after the anchor is
            // added too. If endMonth is two quarters short, the loop runs three times and
            // loadCount is 3.
            while (endMonth.isOnOrBefore(anchor)) {
                appendMonths();
                ++loadCount;
            }
            recycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemRangeInserted(months.size() - loadCount, loadCount);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    loading = false;
                    // The index is looked up again after the insert, since the anchor was not in
                    // the list before.
                    int index = months.indexOf(anchor);
                    recycler.scrollToPosition(index);
                }
            }, 0L);
        }
    }
}
