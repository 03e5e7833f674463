/*
 * Opens the app's listing in the store that matches the device type StatusResolver reports,
 * choosing a URI scheme per store. Each branch builds an Intent for that store's link and starts
 * it from the given Context; device types with no branch do nothing.
 */
package app.format;

import app.market.DeviceType;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class StoreLauncher {
    public static void openStorePage(Context context) {
        DeviceType status = StatusResolver.getStatusFromResource(context);
        if (status == DeviceType.GOOGLE_PLAY) {
            // There is no catch here, so if nothing handles the market link, the startActivity
            // exception reaches the caller.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.womanlogpro"));
            context.startActivity(intent);
        } else if (status == DeviceType.SAMSUNG) {
            try {
                String marketUri = "samsungapps://ProductDetail/com.womanlogpro";
                Intent intent = new Intent();
                intent.setData(Uri.parse(marketUri));
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // A failure is shown as an alert instead of being thrown.
                AppUtils.showAlert(context, "Error", "Error starting Samsung Apps with link: samsungapps://ProductDetail/com.womanlogpro\nError message: " + e.getMessage());
            }
        } else if (status == DeviceType.AMAZON) {
            String marketUri = "amzn://apps/android?p=com.womanlogpro";
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(marketUri));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // If the store app's link cannot be started, this falls back to the store's web
                // page via ACTION_VIEW; this second attempt is not caught.
                marketUri = "http://www.amazon.com/gp/mas/dl/android?p=com.womanlogpro";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
                context.startActivity(intent);
            }
        }
    }
}
