/*
 * Rebuilds a BleDevicesResult from a parcel, reading tagged fields up to the object's end
 * position. Id 1 holds the BleDevice list and id 2 the Status, while unknown ids are skipped, so
 * extra fields do not stop the read.
 */
package fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.BleDevice;
import com.google.android.gms.fitness.result.BleDevicesResult;

import java.util.ArrayList;

public final class BleDevicesResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int n = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList bleDevices = null;
        Status status = null;
        // Missing fields reach the constructor as null, and a repeated id overwrites the earlier
        // value.
        while (parcel.dataPosition() < n) {

            int i = SafeParcelReader.readHeader(parcel);
            switch ((char) SafeParcelReader.getFieldId(i)) {
                case 1:
                    bleDevices = SafeParcelReader.createTypedList(parcel, i, BleDevice.CREATOR);
                    break;
                case 2:
                    status = SafeParcelReader.createParcelable(parcel, i, Status.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, i);
            }
        }

        // Throws if the loop did not stop exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new BleDevicesResult(bleDevices, status);
    }

    @Override
    public final Object[] newArray(int n) {
        return new BleDevicesResult[n];
    }
}
