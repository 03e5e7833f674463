/*
 * Public way to build a CredentialsClient, whose constructors are package-private, from either an
 * Activity or a Context.
 */
package auth.credentials;

import android.app.Activity;
import android.content.Context;

public abstract class CredentialsClientFactory {

    public static CredentialsClient getActivityClient(Activity activity, CredentialsOptions options) {
        return new CredentialsClient(activity, options);
    }

    public static CredentialsClient getContextClient(Context context, CredentialsOptions options) {
        return new CredentialsClient(context, options);
    }
}
