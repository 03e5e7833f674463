// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which Maven Central does not
// serve.
// A Bluetooth LE fitness device. The stand-in knows none: it carries nothing.
package com.google.android.gms.fitness.data;

import android.os.Parcel;
import android.os.Parcelable;

public final class BleDevice implements Parcelable {

    private BleDevice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; Google Fit's BleDevice parcels its address, name and profiles.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel source) {
            return new BleDevice();
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
