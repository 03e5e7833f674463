package com.dorsanex;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

/**
 * Tells the rest of the app that the user's data changed: the model's caches are dropped, the
 * change is queued for the cloud sync, reminders follow new period dates, and the main screen,
 * the tabs and the home-screen widget are redrawn. One instance lives in MainApplication.
 */
public class RefreshNotifier {

    private final MainApplication application;
    private boolean needsRefresh = false;

    public RefreshNotifier(MainApplication application) {
        this.application = application;
    }

    /**
     * Records were added, changed or deleted.
     */
    public void notifyDataChanged() {
        invalidateCache();
        Intent updateIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.setPackage(application.getPackageName());
        application.sendBroadcast(updateIntent);
    }

    public void onDataChanged() {
        notifyDataChanged();
    }

    /**
     * Period dates changed, so the forecast-based reminders are set again.
     */
    public void notifyPeriodsChanged() {
        if (application.getNotificationScheduler() != null) {
            application.getNotificationScheduler().reschedule();
        }
    }

    /**
     * Another tab became current; its content is drawn from the current data.
     */
    public void notifyTabChanged() {
        application.refreshMainScreen();
    }

    /**
     * The data changed (the day panel saves through here too): the caches go and the main
     * screen's next resume runs the cloud sync.
     */
    public void invalidateCache() {
        application.getCalendarModel().resetCaches();
        application.setSyncPending(true);
    }

    public void reloadData() {
        application.refreshAllViews();
    }

    public void refresh() {
        invalidateCache();
        reloadData();
    }

    /**
     * Forecast settings changed: forecasts are computed again and shown.
     */
    public void recalculate() {
        refresh();
        notifyPeriodsChanged();
    }

    /**
     * Profiles were added, removed or switched.
     */
    public void onProfilesChanged() {
        invalidateCache();
        notifyPeriodsChanged();
        reloadData();
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * Redraws the screens when a refresh was asked for since the last one.
     */
    public void refreshViews() {
        if (needsRefresh) {
            needsRefresh = false;
            reloadData();
        }
    }
}
