// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// A fitness goal. The stand-in keeps none: it carries nothing.
package com.google.android.gms.fitness.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class Goal implements Parcelable {

    private Goal() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; Google Fit's Goal parcels its objective and recurrence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Goal> CREATOR = new Creator<Goal>() {
        @Override
        public Goal createFromParcel(Parcel source) {
            return new Goal();
        }

        @Override
        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    };
}
