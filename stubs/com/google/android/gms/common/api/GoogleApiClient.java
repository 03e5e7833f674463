// Stand-in for Google Play services base (com.google.android.gms:play-services-base), which Maven
// Central does not serve. There are no Play services here: nothing connects.
// A client of Play services APIs. With no Play services it never connects: an auto-managed client
// tells its listener the connection failed (SERVICE_MISSING).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public abstract boolean isConnected();

    public abstract void disconnect();

    public abstract void stopAutoManage(FragmentActivity activity);

    public abstract Context getContext();

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private FragmentActivity autoManageActivity;
        private OnConnectionFailedListener failedListener;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.autoManageActivity = activity;
            this.failedListener = listener;
            return this;
        }

        /**
         * The API and its options are dropped, so no client ever connects to anything.
         */
        public <O extends Api.ApiOptions.Optional> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            final DisconnectedClient client = new DisconnectedClient(context, autoManageActivity);
            final OnConnectionFailedListener listener = failedListener;
            if (autoManageActivity != null && listener != null) {
                // The library connects as the activity starts; here the failure is posted once to
                // the main thread after build(), and skipped if stopAutoManage already cleared the
                // activity.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (client.autoManageActivity != null) {
                            listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                        }
                    }
                });
            }
            return client;
        }
    }

    private static final class DisconnectedClient extends GoogleApiClient {
        private volatile FragmentActivity autoManageActivity;
        private final Context context;

        DisconnectedClient(Context context, FragmentActivity autoManageActivity) {
            this.context = context;
            this.autoManageActivity = autoManageActivity;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
            if (activity == autoManageActivity) {
                autoManageActivity = null;
            }
        }
    }
}
