// Stand-in for the Facebook SDK (com.facebook.android:facebook-login), a sign-in service given a plain
// stand-in here: a login takes the device's own Facebook account (FacebookActivity).
// A Graph API request for the logged-in user ("me"): nothing is sent; the answer is built from the
// token's account, whose name is the e-mail (first_name its part before the @, last_name empty).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The parameters are kept but never read: the answer has email, first_name and last_name,
     * whatever fields are asked for.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * This returns void, whereas the SDK's executeAsync returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String email = accessToken.getUserId();
                JSONObject me = new JSONObject();
                try {
                    me.put("email", email).put("first_name", email.split("@")[0]).put("last_name", "");
                } catch (JSONException e) {
                    me = null;
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
