// Stand-in for androidx.window:window-java (WindowInfoTrackerCallbackAdapter), which Maven Central does
// not serve (androidx.window:window itself is on the classpath). The real adapter collects the
// tracker's Flow with kotlinx-coroutines, which is not on the classpath: this one does not collect
// it. Each listener is told once, through its executor, a window layout with no display features
// (no fold or hinge), which is what a device without one reports; no change follows.
package androidx.window.java.layout;

import android.app.Activity;

import androidx.core.util.Consumer;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class WindowInfoTrackerCallbackAdapter {

    private final WindowInfoTracker tracker;
    private final Set<Consumer<WindowLayoutInfo>> listeners =
            Collections.newSetFromMap(new ConcurrentHashMap<Consumer<WindowLayoutInfo>, Boolean>());

    public WindowInfoTrackerCallbackAdapter(WindowInfoTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The activity is not used here, whereas the library reads the layout of that activity's
     * window from the tracker.
     */
    public void addWindowLayoutInfoListener(Activity activity, Executor executor,
                                            final Consumer<WindowLayoutInfo> consumer) {
        if (!listeners.add(consumer)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(consumer)) {
                    consumer.accept(new WindowLayoutInfo(Collections.<DisplayFeature>emptyList()));
                }
            }
        });
    }

    public void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer) {
        listeners.remove(consumer);
    }
}
