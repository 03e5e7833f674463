/*
 * Maps the two request codes to their permissions and to their rationale and denial texts. Every
 * code other than LICENSE_CHECK is treated as storage. A screen checks with hasPermission, asks
 * through requestPermission on its fragment, and has the two texts for when the user refuses.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dorsanex.AppStrings;

/**
 * The runtime permissions the app asks for, by the request code the screens use: 1 = storage
 * (backup files), 2 = the licence check.
 */
public abstract class PermissionHelper {

    public static final int STORAGE = 1;
    public static final int LICENSE_CHECK = 2;

    private static String[] getPermissions(int code) {
        if (code == LICENSE_CHECK) {
            return new String[]{"com.android.vending.CHECK_LICENSE"};
        }
        // The default branch, so any code other than LICENSE_CHECK asks for storage.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasPermission(int code, Context context) {
        // All of the code's permissions must be granted. The first one missing returns false.
        for (String permission : getPermissions(code)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The answer comes to the fragment's onRequestPermissionsResult under the same code.
     */
    public static void requestPermission(int code, Fragment fragment) {
        fragment.requestPermissions(getPermissions(code), code);
    }

    /**
     * Why the app needs the permission, shown when the user refused it.
     */
    public static String permissionRationale(int code, Context context) {
        if (code == LICENSE_CHECK) {
            return context.getString(AppStrings.permission_license_rationale);
        }
        return context.getString(AppStrings.permission_storage_rationale);
    }

    /**
     * What the app cannot do now that the permission was refused.
     */
    public static String getDeniedMessage(int code, Context context) {
        if (code == LICENSE_CHECK) {
            return context.getString(AppStrings.permission_license_denied);
        }
        return context.getString(AppStrings.permission_storage_denied);
    }
}
