/*
 * Watches scrolling of a RecyclerView laid out by a LinearLayoutManager and tells a subclass when
 * the last item is fully shown while moving forward, or when the first item is shown while moving
 * back. A loading flag allows one callback per batch. It is set when a callback fires and cleared
 * only once the item count grows past the total recorded when it last cleared.
 */
package app.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0;
    /**
     * Starts set, so the first event that sees any items only records the count, and neither
     * callback fires until the list has grown at least once.
     */
    private boolean loading = true;
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount, lastVisibleItem, lastCompletelyVisibleItem;

    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onScrolledToEnd(int index);

    public abstract void onScrolledToStart(int index);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

        // A dy of 0 counts as forward, the same as a positive step.
        boolean up = (dy < 0) ? false : true;

        if (loading) {
            // If a requested load adds no items, the count never exceeds the recorded total, so
            // the flag stays set and neither callback fires again.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        else {
            if (up) {
                // When the last item of the list is fully visible, the end of the list is
                // showing.
                if (lastCompletelyVisibleItem == totalItemCount - 1) {
                    loading = true;
                    onScrolledToEnd(lastCompletelyVisibleItem);
                }
            }
            else {
                if (firstVisibleItem == 0) {
                    loading = true;
                    onScrolledToStart(firstVisibleItem);
                }
            }
        }
    }
}
