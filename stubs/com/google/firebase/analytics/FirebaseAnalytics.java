// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which Maven Central does
// not serve: nothing is sent anywhere. The app instance id is a random id made on the device once
// and kept in the app's private preferences, as the real SDK keeps one per installation.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The real class's logEvent, setUserId and setUserProperty are absent here.
 */
public final class FirebaseAnalytics {

    private static final String PREFS = "firebase_analytics_stand_in";
    private static final String KEY_INSTANCE_ID = "app_instance_id";
    private static FirebaseAnalytics instance;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public String getFirebaseInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseAnalytics.class) {
            String id = prefs.getString(KEY_INSTANCE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_INSTANCE_ID, id).apply();
            }
            return id;
        }
    }
}
