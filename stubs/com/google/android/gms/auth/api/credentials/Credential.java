// Stand-in for Google Sign-In / Smart Lock (com.google.android.gms:play-services-auth), which Maven
// Central does not serve. Sign-in takes the device's own Google account (SignInHubActivity);
// credential (Smart Lock) calls take the failure path.
// A saved sign-in credential: an id (email) with a password, or with an identity provider
// (account type).
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels as three plain strings read back in the same order by CREATOR, not in the safe-parcel
 * layout the library writes.
 */
public class Credential implements Parcelable {

    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";

    private final String id;
    private final String password;
    private final String accountType;

    private Credential(String id, String password, String accountType) {
        this.id = id;
        this.password = password;
        this.accountType = accountType;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getAccountType() {
        return accountType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(password);
        dest.writeString(accountType);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel source) {
            return new Credential(source.readString(), source.readString(), source.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    /**
     * Unlike the library Builder, this one has no setAccountType, so accountType stays null and
     * the check in build() never throws here.
     */
    public static class Builder {
        private final String id;
        private String password;
        private String accountType;

        public Builder(String id) {
            this.id = id;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Credential build() {
            if (password != null && accountType != null) {
                throw new IllegalStateException("Only one of password or accountType may be set");
            }
            return new Credential(id, password, accountType);
        }
    }
}
