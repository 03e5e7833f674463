/*
 * Rebuilds a SessionStopResult from a parcel by walking tagged fields up to the object's end. Id 2
 * is the Status and id 3 the Session list, so a field with id 1 falls to the default branch and is
 * skipped like any unknown id.
 */
package fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.result.SessionStopResult;

import java.util.ArrayList;

public final class SessionStopResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int n = SafeParcelReader.validateObjectHeader(parcel);
        Status status = null;
        ArrayList sessions = null;
        // Unseen fields stay null, and a duplicated id keeps its last value.
        while (parcel.dataPosition() < n) {

            int i = SafeParcelReader.readHeader(parcel);
            switch ((char) SafeParcelReader.getFieldId(i)) {
                case 2:
                    status = SafeParcelReader.createParcelable(parcel, i, Status.CREATOR);
                    break;
                case 3:
                    sessions = SafeParcelReader.createTypedList(parcel, i, Session.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, i);
            }
        }

        // Throws if reading did not stop exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new SessionStopResult(status, sessions);
    }

    @Override
    public final Object[] newArray(int n) {
        return new SessionStopResult[n];
    }
}
