/*
 * Hosts the home screen and, on layouts that offer a second pane, a day-detail pane beside it,
 * both as child fragments. The home fragment is created once in onCreate, so the refresh methods
 * can reach it from then on. onViewCreated places the panes and picks the layout mode by whether
 * the single-pane container exists. refreshAll forwards to both children when the day pane exists.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.dorsanex.IdResources;
import com.dorsanex.LayoutIds;

public class HomeContainerFragment extends BaseFragment {
    private HomeFragment homeFragment;
    private DayDetailFragment oneDayFragment;
    private boolean oneDayEnabled = true;
    private View containerView;
    private boolean firstLoad = false;

    /**
     * Only redraws the circle views; the home content is not recomputed here.
     */
    public void refreshHome() {
        homeFragment.invalidateCircles();
    }

    public void refreshAll() {
        if (oneDayEnabled) {
            homeFragment.refreshHomeElements();
            // Null unless onViewCreated detected the two-pane layout.
            if (oneDayFragment != null) {
                oneDayFragment.refreshDisplay();
            }
        } else {
            homeFragment.refreshHomeElements();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeFragment = new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.homeContainerFragment, container, false);
        containerView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // no single-pane container means the two-pane layout is shown
        if (view.findViewById(IdResources.homeSingleContainer) == null) {
            firstLoad = true;
            // Tablet mode makes the home fragment hide its own icons panel when it populates, and
            // pass tablet mode to its view group.
            homeFragment.setTabletMode(true);
            oneDayFragment = new DayDetailFragment();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // The day pane is attached only when the configuration asks for it; otherwise it is
            // created but not added. Both replaces go into one transaction that is committed once.
            if (getCalendarModel().getConfiguration().isOneDayViewShown()) {
                fragmentTransaction.replace(IdResources.homeContainer, homeFragment, "HOME_VIEW_TAG");
                fragmentTransaction.replace(IdResources.oneDayContainer, oneDayFragment, "HOME_VIEW_ONE_DAY_TAG").commit();
            } else {
                fragmentTransaction.replace(IdResources.homeContainer, homeFragment, "HOME_VIEW_TAG").commit();
            }
        } else {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // Single-pane layout: only the home fragment is added, tablet mode stays off and no
            // day fragment is created.
            fragmentTransaction.replace(IdResources.homeSingleContainer, homeFragment, "HOME_VIEW_TAG").commit();
        }
    }
}
