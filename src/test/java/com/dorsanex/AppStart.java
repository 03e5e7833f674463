/*
 * Drives the app from its launcher intent through up to four screens, printing each screen's
 * visible texts and saving a PNG of it. main runs the nested Start class through JUnitCore and
 * turns the result into an exit code. Start first brings up the account, web and log servers,
 * joins the other two to the account server and points ServerAddress at it. The finally block
 * clears that address and stops the servers in reverse order. Each screen is shown and, on the
 * first run, its action is tapped. The walk follows the next started activity only while the
 * current one is finishing.
 */
package com.dorsanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.format.ServerAddress;
import server.AccountServer;
import server.LogServer;
import server.WebServer;

/**
 * Starts the app as Android would, under Robolectric: the Application from the manifest, the
 * launcher activity from its launcher intent, the stand-in servers (account and web service) on
 * 127.0.0.1 with the server setting pointing at them. It prints the texts visible on each screen
 * and saves a screenshot of each under target/. On a fresh install the first screen is the first
 * run; the runner taps its start action, as a user would, and goes on to the main screen.
 * Not a test: README "Start" gives the command (main runs {@link Start} with JUnitCore).
 */
public class AppStart {

    public static void main(String[] args) {
        // JUnitCore collects failures in the Result instead of throwing them, so their traces are
        // printed here by hand.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the run had no failures, so a shell or build step can tell
        // that the walk failed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes View.draw render real pixels, so the screenshots saved by
     * screenshot show the screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {

        static {
            // A spinner's setSelection tells its listener as on a device (only on a change, later);
            // Robolectric's default calls it at once every time, which loops the charts tab.
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
        }

        @Test
        public void start() throws Exception {
            // Each server is started with 0 and its address is read back through getBaseUrl rather
            // than assumed.
            AccountServer accountServer = AccountServer.start(0);
            WebServer webServer = WebServer.start(0);
            LogServer logServer = LogServer.start(0);
            // Both other servers are joined to the account server, so the one base URL set next is
            // the only address the app is given.
            accountServer.join(WebServer::knows, webServer.handler());
            accountServer.join(LogServer::knows, logServer.handler());
            // The app reads its server address through ServerAddress; the finally block resets it
            // to null so nothing later reaches a stopped server.
            ServerAddress.setBaseUrl(accountServer.getBaseUrl());
            System.out.println("Servers: " + accountServer.getBaseUrl() + " (account, joined by the web service and the log server)");
            try {
                Application app = RuntimeEnvironment.getApplication();
                System.out.println("Application: " + app.getClass().getName());
                // The package manager builds the launch intent as the home screen would, so the
                // manifest decides which activity comes first.
                Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                Activity activity = launch(app, intent);
                // At most four screens are visited, and the loop also ends once launch returns
                // null.
                for (int screen = 1; activity != null && screen <= 4; screen++) {
                    show(activity, screen);
                    if (activity instanceof FirstRunActivity) {
                        System.out.println("-> tapping the first-run start action");
                        // clickMenuItem invokes the options-menu item as a tap would; idle then
                        // lets the transition it posts run on the main looper.
                        shadowOf(activity).clickMenuItem(IdResources.introMenuAction);
                        idle();
                    }
                    // An activity that is not finishing stays on screen, so the walk ends there;
                    // only a finishing one hands over to the activity it started.
                    if (!activity.isFinishing()) {
                        break;
                    }
                    // A null intent means the activity started nothing, which makes activity null
                    // and ends the loop.
                    Intent next = shadowOf(activity).getNextStartedActivity();
                    activity = next == null ? null : launch(app, next);
                }
            } finally {
                // Cleanup runs even when a screen throws, and the servers stop in the reverse of
                // their start order.
                ServerAddress.setBaseUrl(null);
                logServer.stop();
                webServer.stop();
                accountServer.stop();
            }
        }

        /** Resolves the intent to its activity by the manifest, as Android does, and starts it. */
        private static Activity launch(Application app, Intent intent) throws Exception {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // An intent that matches no activity in the manifest is reported, and the null return
            // ends the walk.
            if (info == null) {
                System.out.println("No activity for " + intent);
                return null;
            }
            System.out.println("Starting " + info.activityInfo.name + " for " + intent);
            // asSubclass throws ClassCastException if the resolved class is not an Activity.
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup drives the activity through create, start, post-create, resume and visible, as
            // Android would before the first frame.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        }

        /**
         * Runs the main looper's queue ten times with 50 ms pauses, about half a second, so work
         * posted back from other threads is picked up. The final idle catches whatever arrived
         * during the last sleep.
         */
        private static void idle() throws InterruptedException {
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        private static void show(Activity activity, int screen) throws Exception {
            // A finishing activity is still shown, marked as such, because it is the screen that
            // was visible before the next one.
            System.out.println("=== Screen " + screen + ": " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " (finishing)" : ""));
            View root = activity.getWindow().getDecorView();
            printTexts(root, "  ");
            // getLatestDialog may return a dialog from an earlier screen, so it is printed only
            // while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog]");
                printTexts(dialog.getWindow().getDecorView(), "    ");
            }
            // The name carries the screen number and class, for example
            // target/start-1-FirstRunActivity.png when the first screen is the first run.
            File file = new File("target/start-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            screenshot(root, file);
            System.out.println("  screenshot: " + file.getPath());
        }

        /**
         * Walks the tree depth-first, so texts print in layout order. A view that fails the check
         * returns before its children are visited, which hides whole subtrees.
         */
        private static void printTexts(View view, String indent) {
            // Hidden views and the pages the pager keeps off screen are not visible.
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // Texts that are empty or only whitespace are skipped. Line breaks become " / " so
                // each text stays on one printed line.
                if (text != null && text.toString().trim().length() > 0) {
                    System.out.println(indent + text.toString().trim().replace("\n", " / "));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i), indent);
                }
            }
        }

        private static void screenshot(View root, File file) throws Exception {
            // A root that has not been measured has width or height 0, so a 1080 by 1920 size is
            // used and createBitmap still gets positive dimensions.
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // mkdirs creates target/ when it is missing. Its result is ignored, so a folder that
            // cannot be created surfaces as an exception from the stream.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
