/*
 * Task-based client for saving, requesting and deleting credentials and for disabling auto
 * sign-in. Each method passes this client's GoogleApiClient view to AuthApis.CREDENTIALS and turns
 * the returned PendingResult into a Task. Both constructors install StatusErrorMapper as the error
 * mapper.
 */
package auth.credentials;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.GoogleApi;

import auth.AuthApis;
import errors.StatusErrorMapper;
import results.ResultTasks;
import app.tasks.internal.Task;

public class CredentialsClient extends GoogleApi {

    CredentialsClient(Activity activity, AuthApis.CredentialsApiOptions options) {
        super(activity, AuthApis.CREDENTIALS_API, options, new StatusErrorMapper());
    }

    CredentialsClient(Context context, AuthApis.CredentialsApiOptions options) {
        // The Context constructor supplies the mapper through a built Settings object rather than
        // as a direct argument.
        super(context, AuthApis.CREDENTIALS_API, options, new GoogleApi.Settings.Builder().setMapper(new StatusErrorMapper()).build());
    }

    public Task save(Credential credential) {
        return ResultTasks.toVoidTask(AuthApis.CREDENTIALS.save(asGoogleApiClient(), credential));
    }

    public Task disableAutoSignIn() {
        return ResultTasks.toVoidTask(AuthApis.CREDENTIALS.disableAutoSignIn(asGoogleApiClient()));
    }

    public Task request(CredentialRequest request) {
        // Only request yields a value: the holder lets callers read the Credential from the
        // completed Task, while the other calls give void Tasks.
        return ResultTasks.toTask(AuthApis.CREDENTIALS.request(asGoogleApiClient(), request), new CredentialResultHolder());
    }

    public Task delete(Credential credential) {
        return ResultTasks.toVoidTask(AuthApis.CREDENTIALS.delete(asGoogleApiClient(), credential));
    }
}
