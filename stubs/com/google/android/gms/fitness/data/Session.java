// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// A fitness session. The stand-in records none: it carries nothing.
package com.google.android.gms.fitness.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class Session implements Parcelable {

    private Session() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; Google Fit's Session parcels its name, times and activity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session();
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
