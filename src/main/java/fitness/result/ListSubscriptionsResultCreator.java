/*
 * Rebuilds a ListSubscriptionsResult from a parcel by reading tagged fields up to the object's
 * end. Id 1 holds the Subscription list and id 2 the Status, and any other id is skipped, so
 * fields this reader does not know are tolerated.
 */
package fitness.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.fitness.result.ListSubscriptionsResult;

import java.util.ArrayList;

public final class ListSubscriptionsResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int n = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList subscriptions = null;
        Status status = null;
        // A field never seen stays null, and a repeated id replaces the earlier value.
        while (parcel.dataPosition() < n) {

            int i = SafeParcelReader.readHeader(parcel);
            switch ((char) SafeParcelReader.getFieldId(i)) {
                case 1:
                    subscriptions = SafeParcelReader.createTypedList(parcel, i, Subscription.CREATOR);
                    break;
                case 2:
                    status = SafeParcelReader.createParcelable(parcel, i, Status.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, i);
            }
        }

        // Throws if the read did not end exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new ListSubscriptionsResult(subscriptions, status);
    }

    @Override
    public final Object[] newArray(int n) {
        return new ListSubscriptionsResult[n];
    }
}
