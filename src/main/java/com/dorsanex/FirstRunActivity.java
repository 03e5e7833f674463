/*
 * Hosts IntroFragment and overrides finish, so every call of finish goes through the same
 * completion step. The fragment is added only on a fresh start; after recreation the restored one
 * is kept.
 */
package com.dorsanex;

import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import app.cycle.Settings2;
import app.cycle2.CalendarModel;
import app.ui.IntroFragment;

/**
 * The first-run screen (NotificationAction.FIRST_RUN), which MainMDActivity.checkFirstRun opens
 * while no first launch is stored. It shows the welcome and setup steps of IntroFragment; when the
 * intro closes (its toolbar action), the first launch is stored and the main screen opens.
 */
public class FirstRunActivity extends GenericAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.firstRun);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(IdResources.firstRunContainer, new IntroFragment(), "FIRST_RUN_TAG").commit();
        }
    }

    @Override
    public void finish() {
        CalendarModel model = getCalendarModel();
        Settings2 settings = model.getSettings();
        // From now on the user counts as set up, so the main screen stays.
        if (settings.getLastSync() == null) {
            // The date is written once; a date already stored is never overwritten.
            settings.setLastSync(new Date());
            model.saveSettings(settings, false);
        }
        // The main screen is started before super.finish on every call of finish, whatever closed
        // the intro.
        startActivity(new Intent(NotificationAction.CALENDAR.getAction(this)));
        super.finish();
    }
}
