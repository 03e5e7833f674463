/*
 * Checks the paging scroll listener on a real RecyclerView built by listOf. Each test scrolls by
 * fixed steps and then reads how many end and start callbacks reached the two counter fields.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The calendar's week list grows at either end when the user scrolls there (job 1): the paging
 * listener must report the end once the last row shows and the start once the first row shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaginatedScrollListenerTest {

    /**
     * JUnit builds a new test instance for each test, so both counters start at zero every time.
     */
    private int ends;
    private int starts;

    /**
     * Builds a list of the given number of 100 px rows in a 480 by 800 px frame, so about eight
     * rows fit at once, and attaches the listener after the first layout.
     */
    private RecyclerView listOf(int rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(String.valueOf(position));
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        });
        activity.setContentView(recycler, new FrameLayout.LayoutParams(480, 800));
        // Measuring and laying out by hand gives the list its size at once, without waiting for a
        // frame, so scrollBy can move rows right away.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        recycler.addOnScrollListener(new PaginatedScrollListener((LinearLayoutManager) recycler.getLayoutManager()) {
            @Override
            public void onScrolledToEnd(int index) {
                ends++;
            }

            @Override
            public void onScrolledToStart(int index) {
                starts++;
            }
        });
        return recycler;
    }

    @Test
    public void reportsEndOnlyWhenTheLastRowShowsAndStartAtTheTop() {
        RecyclerView recycler = listOf(30);
        // The first scroll records the total; rows 0..9 of 30 show, so nothing is reported yet.
        recycler.scrollBy(0, 50);
        assertEquals(0, ends);
        // Slow steps down to the end of the list: the last row shows and the end is reported once.
        for (int i = 0; i < 30; i++) {
            recycler.scrollBy(0, 150);
        }
        assertEquals(1, ends);
        assertEquals(0, starts);
    }

    @Test
    public void aFastFlingPastTheEndDoesNotLoad() {
        // Twelve rows make 1200 px of content, which leaves 400 px of travel.
        RecyclerView recycler = listOf(12);
        // After this 10 px step only 390 px remain, so the next call reaches the last row in one
        // step far above the limit.
        recycler.scrollBy(0, 10);
        // One step of 400 px reaches the last row, but only steps under 200 px trigger loading.
        recycler.scrollBy(0, 400);
        assertEquals(0, ends);
    }
}
