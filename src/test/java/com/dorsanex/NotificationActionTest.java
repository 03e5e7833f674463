/*
 * Checks the manifest against the NotificationAction enum. For every action not listed in
 * NOT_IN_MANIFEST, it asks the package manager which activities, receivers and services handle the
 * action's intent, and requires exactly one component in total. The Config annotation swaps in the
 * plain Application class, so the app's own start-up code does not run. Failures are collected
 * into one string, so a single run reports every action that is wrong.
 */
package com.dorsanex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every screen, receiver and service is started through the action of its NotificationAction;
 * the manifest must give each action to exactly one component.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationActionTest {

    /**
     * Actions no manifest entry takes: the screens of the older app generations, started only by
     * classes left out of the build, and the licence-failure broadcast, whose receiver
     * MainMDActivity registers while it runs. Then the actions the code starts but no screen in the
     * tree implements: the legacy widget update (its provider has no subclass).
     */
    private static final EnumSet<NotificationAction> NOT_IN_MANIFEST = EnumSet.of(
            NotificationAction.BMT_CHART, NotificationAction.WEIGHT_CHART, NotificationAction.ROUND_CALENDAR,
            NotificationAction.SKINS, NotificationAction.STATISTICS, NotificationAction.PREGNANCY_MODE,
            NotificationAction.BACKUP_TO_SERVER, NotificationAction.RESTORE_FROM_SERVER,
            NotificationAction.LC_FAILURE,
            NotificationAction.WIDGET_UPDATE);

    @Test
    public void everyActionResolvesToOneComponentOfTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        StringBuilder wrong = new StringBuilder();
        for (NotificationAction action : NotificationAction.values()) {
            // Listed actions are skipped outright, so they are checked neither for zero nor for
            // several handlers.
            if (NOT_IN_MANIFEST.contains(action)) {
                continue;
            }
            // Alarms carry a content: URI (one pending intent per reminder); screens carry none.
            Set<String> handlers = new HashSet<String>();
            // Both intent forms are queried and the names pooled in one set. A component that
            // matches both forms counts once, two different components give size 2, and no match
            // gives size 0.
            for (Intent intent : new Intent[]{new Intent(action.getAction(context)),
                    new Intent(action.getAction(context), Uri.parse("content://" + context.getPackageName() + "/1"))}) {
                // MATCH_DEFAULT_ONLY keeps only activities whose filters carry the default
                // category, the ones an implicit startActivity can reach.
                for (ResolveInfo info : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    handlers.add(info.activityInfo.name);
                }
                for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
                    handlers.add(info.activityInfo.name);
                }
                for (ResolveInfo info : pm.queryIntentServices(intent, 0)) {
                    // Services report their class through serviceInfo; activities and receivers
                    // report theirs through activityInfo.
                    handlers.add(info.serviceInfo.name);
                }
            }
            if (handlers.size() != 1) {
                // Each bad action is appended as its name followed by the set of handler names
                // found, for example an action followed by an empty set when nothing takes it.
                wrong.append(action).append(" ").append(handlers).append(" ");
            }
        }
        assertEquals("actions without exactly one component", "", wrong.toString());
    }
}
