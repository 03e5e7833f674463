package com.dorsanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.cycle.Settings2;
import app.cycle.SettingsItem2;
import app.cycle2.CalendarModel;

import java.util.Date;

/**
 * What the screen tests share: the app's model, a user past the first run, the settings host as the
 * main screen opens it, and taps on a list row and on a dialog's positive button.
 */
final class Screens {

    private Screens() {
    }

    static CalendarModel model() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getCalendarModel();
    }

    /** A user past the first run, so the launcher shows the main screen. */
    static void pastFirstRun() {
        Settings2 settings = model().getSettings();
        settings.setLastSync(new Date());
        model().saveSettings(settings, false);
    }

    /** The main screen's settings selection; on a phone it starts the settings host. */
    static SettingsHostActivity openSettings(SettingsItem2 item) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcher).setup().get();
        main.accept(item);
        Intent started = shadowOf(main).getNextStartedActivity();
        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Taps the row of the list that holds item. */
    static void tap(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the screen that the activity started for a result (a stand-in's sign-in screen) as the
     * device would, and hands its answer back to the activity.
     */
    static void answer(Activity activity) throws ClassNotFoundException {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Class<? extends Activity> screenClass = Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
