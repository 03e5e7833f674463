// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// A subscription to fitness data. The stand-in makes none: it carries nothing.
package com.google.android.gms.fitness.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class Subscription implements Parcelable {

    private Subscription() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; Google Fit's Subscription parcels its data source or type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel source) {
            return new Subscription();
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
