// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// The data set of one session (Play services' own name for it). The stand-in records no session: it carries nothing.
package com.google.android.gms.fitness.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzad implements Parcelable {

    private zzad() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<zzad> CREATOR = new Creator<zzad>() {
        @Override
        public zzad createFromParcel(Parcel source) {
            return new zzad();
        }

        @Override
        public zzad[] newArray(int size) {
            return new zzad[size];
        }
    };
}
