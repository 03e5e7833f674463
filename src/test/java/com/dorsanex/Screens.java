/*
 * Shared helpers for the Robolectric screen tests. They reach the application's calendar model,
 * mark the user as past the first run, launch the main screen, and step from an activity to the
 * one it started by building it with Robolectric. Every helper that builds a screen or taps
 * something idles the main looper afterwards, so posted work has run before the caller asserts.
 * find walks a view tree depth first and returns the first view that matches.
 */
package com.dorsanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.cycle.Settings2;
import app.cycle.SettingsItem2;
import app.cycle2.CalendarModel;

import java.util.Date;
import java.util.function.Predicate;

/**
 * What the screen tests share: the app's model, a user past the first run, the settings host as the
 * main screen opens it, and taps on a list row and on a dialog's positive button.
 */
final class Screens {

    private Screens() {
    }

    static CalendarModel model() {
        // The model belongs to the MainApplication instance, so whatever one step saves is seen by
        // every screen built later in the same test.
        return ((MainApplication) RuntimeEnvironment.getApplication()).getCalendarModel();
    }

    /** A user past the first run, so the launcher shows the main screen. */
    static void pastFirstRun() {
        Settings2 settings = model().getSettings();
        // A last sync date is what marks the user as past the first run here.
        settings.setLastSync(new Date());
        model().saveSettings(settings, false);
    }

    /** The main screen from the launcher; an intent that nothing resolves fails as on a device. */
    static MainMDActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that no activity resolves throws, so a
        // test fails on a screen it cannot reach.
        shadowOf(app).checkActivities(true);
        // granted before, so the system's permission screen (not in this package) is not asked for
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        pastFirstRun();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start, resume and visible, as a launch from
        // the launcher would.
        return Robolectric.buildActivity(MainMDActivity.class, launcher).setup().get();
    }

    /** The screen that the activity started last, as the manifest resolves its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class comes from the manifest's resolution of the started intent, so implicit
        // intents work too; the cast to T is unchecked, so a wrong T fails only where the caller
        // uses the result.
        String name = from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // A copy of the recorded intent is passed to the built screen.
        T screen = Robolectric.buildActivity((Class<T>) Class.forName(name), new Intent(intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The main screen's settings selection; on a phone it starts the settings host. */
    static SettingsHostActivity openSettings(SettingsItem2 item) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class, launcher).setup().get();
        // accept is the main screen's handler for a settings selection; the intent it starts is
        // used as is to build a SettingsHostActivity.
        main.accept(item);
        Intent started = shadowOf(main).getNextStartedActivity();
        SettingsHostActivity host = Robolectric.buildActivity(SettingsHostActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Taps the row of the list that holds item. */
    static void tap(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity, so item must be the adapter's own object; every
            // matching row is clicked, with a null view and the position used as the row id.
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
        // Only the latest start for a result is taken, and its explicit component names the class
        // to build.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Class<? extends Activity> screenClass = Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create runs, so the screen must set its result during creation; its result code and
        // intent are then delivered back through receiveResult.
        Activity screen = Robolectric.buildActivity(screenClass, request).create().get();
        shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view in the tree under the given one, itself included, that matches. */
    static View find(View view, Predicate<View> match) {
        // Pre-order search: the view itself is tested before its children, and children are tested
        // in index order. A view that is not a ViewGroup stops the loop at once, and null means
        // nothing matched.
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be an AndroidX or a platform AlertDialog, which have separate
        // getButton methods, so each is cast on its own; any other dialog type fails the platform
        // cast.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
