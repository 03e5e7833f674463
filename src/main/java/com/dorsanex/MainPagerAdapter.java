/*
 * Supplies the five pages of a tabbed pager, plus each tab's title, icon, selected-icon and
 * description resource ids. The constructor fills four parallel lists in tab order, so index i in
 * every list describes page i, and getCount is their shared length. getItem builds a new fragment
 * for a position, choosing the settings page by the fullVersion flag. instantiateItem and
 * destroyItem keep a map of the fragments now in use, which getCachedFragment reads.
 */
package com.dorsanex;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.format.AppEditions;
import app.ui.ArticlesFragment;
import app.ui.CalendarContainerFragment;
import app.ui.ChartListFragment;
import app.ui.HomeContainerFragment;
import app.ui.SettingListFragment;
import app.ui.SettingsFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private boolean fullVersion;
    /**
     * Untyped lists whose getters cast each element to Integer and unbox it, so only Integer
     * values may be added.
     */
    private ArrayList tabIconIds;
    private ArrayList tabTitleIds;
    private ArrayList tabDescriptionIds;
    private ArrayList tabSelectedIconIds;
    /**
     * Maps position to fragment. It is filled in instantiateItem and emptied per position in
     * destroyItem, and it is package-private.
     */
    SparseArray fragments;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context, boolean fullVersion) {
        super(fragmentManager);
        tabIconIds = new ArrayList();
        tabTitleIds = new ArrayList();
        tabDescriptionIds = new ArrayList();
        tabSelectedIconIds = new ArrayList();
        this.fragments = new SparseArray();

        this.context = context;
        this.fullVersion = fullVersion;

        // Each block appends one tab to all four lists. A new tab needs an entry in every list and
        // a matching case in getItem, which returns null for unknown positions.
        tabIconIds.add(ViewIds.ic_today);
        tabSelectedIconIds.add(ViewIds.ic_today_selected);
        tabTitleIds.add(ViewIds.title_today);
        tabDescriptionIds.add(LabelResources.TodayDescription);

        tabIconIds.add(ViewIds.ic_calendar);
        tabSelectedIconIds.add(ViewIds.ic_calendar_selected);
        tabTitleIds.add(ViewIds.title_calendar);
        tabDescriptionIds.add(LabelResources.CalendarLabel);

        tabIconIds.add(ViewIds.ic_chart);
        tabSelectedIconIds.add(ViewIds.ic_chart_selected);
        tabTitleIds.add(ViewIds.title_chart);
        tabDescriptionIds.add(LabelResources.TrackMenstrualHistory);

        tabIconIds.add(ViewIds.ic_articles);
        tabSelectedIconIds.add(ViewIds.ic_articles_selected);
        tabTitleIds.add(ViewIds.title_articles);
        tabDescriptionIds.add(LabelResources.FindReliableInformation);

        tabIconIds.add(ViewIds.ic_settings);
        tabSelectedIconIds.add(ViewIds.ic_settings_selected);
        tabTitleIds.add(ViewIds.title_settings);
        tabDescriptionIds.add(LabelResources.ConfigureSettings);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the cache entry before the base class removes the fragment, so getCachedFragment
        // no longer returns it.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // The count comes from the icon list. The other three lists hold the same five entries.
        return tabIconIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may reuse a fragment that already exists instead of calling getItem, so
        // the cache records the instance the pager actually shows.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int i) {
        AppEditions.isLite(context);
        switch (i) {
            case 0:
                return new HomeContainerFragment();
            case 1:
                return new CalendarContainerFragment();
            case 2:
                return new ChartListFragment();
            case 3:
                return new ArticlesFragment();
            case 4:
                // Position 4 picks one of two settings fragments by the flag given to the
                // constructor.
                if (fullVersion) {
                    return new SettingsFragment();
                } else {
                    return new SettingListFragment();
                }
            default:
                return null;
        }
    }

    public Fragment getCachedFragment(int i) {
        // This compares against the number of cached entries and also accepts any cached
        // position. A position below that count that is not cached returns null.
        if (i < fragments.size() || fragments.indexOfKey(i) >= 0) {
            // For example, with positions 0 and 1 cached, i = 1 returns the cached fragment, and i
            // = 2 falls to the else branch.
            return (Fragment) fragments.get(i);
        } else {
            // Past the cached count and not cached, the caller gets a new Fragment that is not
            // attached to the pager.
            return new Fragment();
        }
    }

    public int getTitleResId(int position) {
        // Unboxes the stored Integer. A position outside 0 to 4 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return (Integer) tabTitleIds.get(position);
    }

    public int getIconResId(int position) {
        return (Integer) tabIconIds.get(position);
    }

    public int getSelectedTabIcon(int position) {
        return (Integer) tabSelectedIconIds.get(position);
    }

    public int getDescriptionResId(int position) {
        return (Integer) tabDescriptionIds.get(position);
    }
}
