package com.dorsanex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.EnumSet;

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
     * MainMDActivity registers while it runs.
     */
    private static final EnumSet<NotificationAction> NOT_IN_MANIFEST = EnumSet.of(
            NotificationAction.BMT_CHART, NotificationAction.WEIGHT_CHART, NotificationAction.ROUND_CALENDAR,
            NotificationAction.SKINS, NotificationAction.STATISTICS, NotificationAction.PREGNANCY_MODE,
            NotificationAction.BACKUP_TO_SERVER, NotificationAction.RESTORE_FROM_SERVER,
            NotificationAction.LC_FAILURE);

    @Test
    public void everyActionResolvesToOneComponentOfTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        StringBuilder wrong = new StringBuilder();
        for (NotificationAction action : NotificationAction.values()) {
            if (NOT_IN_MANIFEST.contains(action)) {
                continue;
            }
            Intent intent = new Intent(action.getAction(context));
            int handlers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size()
                    + pm.queryBroadcastReceivers(intent, 0).size()
                    + pm.queryIntentServices(intent, 0).size();
            if (handlers != 1) {
                wrong.append(action).append(" (").append(handlers).append(") ");
            }
        }
        assertEquals("actions without exactly one component", "", wrong.toString());
    }
}
