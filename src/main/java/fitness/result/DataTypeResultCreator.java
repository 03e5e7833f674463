/*
 * Rebuilds a DataTypeResult from a parcel by reading tagged fields up to the object's end. Only
 * ids 1 (Status) and 3 (DataType) are read, so a field with id 2 falls to the default branch and
 * is skipped.
 */
package fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DataTypeResult;

public final class DataTypeResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int n = SafeParcelReader.validateObjectHeader(parcel);
        Status status = null;
        DataType dataType = null;
        // Unseen fields stay null, and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < n) {

            int i = SafeParcelReader.readHeader(parcel);
            switch ((char) SafeParcelReader.getFieldId(i)) {
                case 1:
                    status = SafeParcelReader.createParcelable(parcel, i, Status.CREATOR);
                    break;
                case 3:
                    dataType = SafeParcelReader.createParcelable(parcel, i, DataType.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, i);
            }
        }

        // Throws if the position is not exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new DataTypeResult(status, dataType);
    }

    @Override
    public final Object[] newArray(int n) {
        return new DataTypeResult[n];
    }
}
