/*
 * Reacts to stop and start lifecycle events of whatever owner it is registered with. On stop it
 * clears the application's interstitialReady flag. On start it sets the flag again and calls the
 * sync manager in a fixed order: the account-status check if due, a background sync, the
 * account-state check if due, and the special-offer check if due.
 */
package com.dorsanex;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleListener implements LifecycleObserver {
    private MainApplication application;

    public AppLifecycleListener(MainApplication application) {
        this.application = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        this.application.interstitialReady = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        this.application.interstitialReady = true;
        this.application.getSyncManager().checkAccountStatusIfDue();
        this.application.getSyncManager().syncInBackground();
        this.application.getSyncManager().checkAccountStateIfDue();
        this.application.getSyncManager().checkSpecialOfferIfDue();
    }
}
