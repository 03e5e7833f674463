/*
 * Rebuilds a DataSourcesResult from a parcel, reading tagged fields up to the object's end
 * position. Id 1 is the DataSource list and id 2 the Status, and unknown ids are skipped so added
 * fields do not break parsing.
 */
package fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.result.DataSourcesResult;

import java.util.ArrayList;

public final class DataSourcesResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int n = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList dataSources = null;
        Status status = null;
        // A field not present stays null; if an id repeats, its last occurrence wins.
        while (parcel.dataPosition() < n) {

            int i = SafeParcelReader.readHeader(parcel);
            switch ((char) SafeParcelReader.getFieldId(i)) {
                case 1:
                    dataSources = SafeParcelReader.createTypedList(parcel, i, DataSource.CREATOR);
                    break;
                case 2:
                    status = SafeParcelReader.createParcelable(parcel, i, Status.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, i);
            }
        }

        // Throws unless the read ended exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new DataSourcesResult(dataSources, status);
    }

    @Override
    public final Object[] newArray(int n) {
        return new DataSourcesResult[n];
    }
}
