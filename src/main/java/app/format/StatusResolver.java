/*
 * Reads the build-variant string resource and turns it into a DeviceType with
 * DeviceType.fromValue. The variant therefore depends on the resources the app was built with.
 */
package app.format;

import android.content.Context;

import com.dorsanex.AppStrings;

import app.market.DeviceType;

public abstract class StatusResolver {

    public static DeviceType getStatusFromResource(Context context) {
        String value = context.getString(AppStrings.buildVariant);
        return DeviceType.fromValue(value);
    }
}
