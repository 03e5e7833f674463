/*
 * Reports to a subclass when a RecyclerView laid out by a LinearLayoutManager reaches its last
 * item while scrolling forward, or its first item while scrolling back, at most once per growth of
 * the item count. The loading flag is set when a callback fires and cleared when the count exceeds
 * the recorded total. reset lets that total start over after the list shrinks, and
 * getFirstVisibleItem exposes the position seen on the latest scroll event, which is 0 before any
 * event.
 */
package app.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginatedScrollListener extends RecyclerView.OnScrollListener {
        private int previousTotal = 0;
        private boolean loading = true;
        private int visibleThreshold = 5;
        int firstVisibleItem, visibleItemCount, totalItemCount, lastVisibleItem, lastCompletelyVisibleItem;

        private final LinearLayoutManager layoutManager;

        public PaginatedScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        public abstract void onScrolledToEnd(int index);

        public abstract void onScrolledToStart(int index);

        public int getFirstVisibleItem() {
            return firstVisibleItem;
        }

        /**
         * Only the recorded total is cleared. Without this, a list replaced by 20 items after
         * having reached 60 would never satisfy 20 > 60, and loading would stay set.
         */
        public void reset() {
            previousTotal = 0;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

            boolean up = (dy < 0) ? false : true;

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // A separate check rather than an else, so a callback can fire on the same event that
            // clears loading.
            if (!loading) {
                // Only load more when the edge is reached with a moderate scroll speed
                if (up) {
                    // The end counts as reached even when the last item is only partly visible. A
                    // forward step of 200 pixels or more skips the callback, and the next slower
                    // event at the end fires it.
                    if (lastVisibleItem == totalItemCount - 1 && dy < 200) {
                        loading = true;
                        onScrolledToEnd(lastCompletelyVisibleItem);
                    }
                } else {
                    // Backward steps with dy at -200 or below skip the start callback in the same
                    // way.
                    if (firstVisibleItem == 0 && dy > -200) {
                        loading = true;
                        onScrolledToStart(firstVisibleItem);
                    }
                }
            }
        }
    }
