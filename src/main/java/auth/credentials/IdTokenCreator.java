/*
 * Rebuilds an IdToken from a parcel by reading tagged fields until the object's end position: id 1
 * is the account type, id 2 the token, and any other id is skipped.
 */
package auth.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.IdToken;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IdTokenCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {

        int n = SafeParcelReader.validateObjectHeader(parcel);
        String accountType = null;
        String idToken = null;
        // A field absent from the parcel stays null, and a repeated id keeps its last value.
        while (parcel.dataPosition() < n) {

            int i = SafeParcelReader.readHeader(parcel);
            switch ((char) SafeParcelReader.getFieldId(i)) {
                case 1:
                    accountType = SafeParcelReader.createString(parcel, i);
                    break;
                case 2:
                    idToken = SafeParcelReader.createString(parcel, i);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, i);
            }
        }

        // Throws if reading did not stop exactly at the end position.
        SafeParcelReader.ensureAtEnd(parcel, n);
        return new IdToken(accountType, idToken);
    }

    @Override
    public final Object[] newArray(int n) {
        return new IdToken[n];
    }
}
