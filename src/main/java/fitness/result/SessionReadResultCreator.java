/*
 * Rebuilds a SessionReadResult from a parcel, reading tagged fields up to the object's end
 * position. Id 1 is the Session list, id 2 a list built with zzad.CREATOR, and id 3 the Status.
 * Unknown ids are skipped, and the three values go to the constructor in id order.
 */
package fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.data.zzad;
import com.google.android.gms.fitness.result.SessionReadResult;

import java.util.ArrayList;

public final class SessionReadResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int n = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList sessions = null;
        ArrayList sessionDataSets = null;
        Status status = null;
        // Any field that is absent stays null; a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < n) {

            int i = SafeParcelReader.readHeader(parcel);
            switch ((char) SafeParcelReader.getFieldId(i)) {
                case 1:
                    sessions = SafeParcelReader.createTypedList(parcel, i, Session.CREATOR);
                    break;
                case 2:
                    sessionDataSets = SafeParcelReader.createTypedList(parcel, i, zzad.CREATOR);
                    break;
                case 3:
                    status = SafeParcelReader.createParcelable(parcel, i, Status.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, i);
            }
        }

        // Throws unless the read position sits exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new SessionReadResult(sessions, sessionDataSets, status);
    }

    @Override
    public final Object[] newArray(int n) {
        return new SessionReadResult[n];
    }
}
