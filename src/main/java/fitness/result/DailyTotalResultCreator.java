/*
 * Rebuilds a DailyTotalResult from a parcel by walking tagged fields up to the object's end. Id 1
 * is the Status and id 2 the DataSet, and unknown ids are stepped over rather than failing the
 * read.
 */
package fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.result.DailyTotalResult;

public final class DailyTotalResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int n = SafeParcelReader.validateObjectHeader(parcel);
        Status status = null;
        DataSet dataSet = null;
        // Either field may stay null if its id never appears; a duplicate id replaces the earlier
        // value.
        while (parcel.dataPosition() < n) {
            int i = SafeParcelReader.readHeader(parcel);
            switch ((char) SafeParcelReader.getFieldId(i)) {
                case 1:
                    status = SafeParcelReader.createParcelable(parcel, i, Status.CREATOR);
                    break;
                case 2:
                    dataSet = SafeParcelReader.createParcelable(parcel, i, DataSet.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, i);
            }
        }

        // Fails if the read position is not exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new DailyTotalResult(status, dataSet);
    }

    @Override
    public final Object[] newArray(int n) {
        return new DailyTotalResult[n];
    }
}
