/*
 * Rebuilds a GoalsResult from a parcel, walking tagged fields up to the object's end. Id 1 is the
 * Status and id 2 the Goal list, while unknown ids are skipped instead of failing.
 */
package fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.Goal;
import com.google.android.gms.fitness.result.GoalsResult;

import java.util.ArrayList;

public final class GoalsResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int n = SafeParcelReader.validateObjectHeader(parcel);
        Status status = null;
        ArrayList goals = null;
        // A missing field is passed on as null; a duplicated id keeps its last value.
        while (parcel.dataPosition() < n) {

            int i = SafeParcelReader.readHeader(parcel);
            switch ((char) SafeParcelReader.getFieldId(i)) {
                case 1:
                    status = SafeParcelReader.createParcelable(parcel, i, Status.CREATOR);
                    break;
                case 2:
                    goals = SafeParcelReader.createTypedList(parcel, i, Goal.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, i);
            }
        }

        // Throws unless reading stopped exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new GoalsResult(status, goals);
    }

    @Override
    public final Object[] newArray(int n) {
        return new GoalsResult[n];
    }
}
