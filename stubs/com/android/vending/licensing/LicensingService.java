// Stand-in for the Play Store's licensing service (the binder that the Play licensing protocol,
// com.android.vending.licensing.ILicensingService, binds to), which no registry serves. It always
// refuses: every check is answered NOT_LICENSED, with no signed data and no signature.
// Callers that bind with the raw protocol (interface token, nonce, package name, listener binder;
// transaction 1) get the answer on the listener as transaction 1 of ILicenseResultListener
// (interface token, response code, signed data, signature).
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class LicensingService extends Binder implements ILicensingService {

    public static final String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";
    public static final String LISTENER_DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";
    /** The response code of an unlicensed user. */
    public static final int NOT_LICENSED = 0x1;

    private int checks;

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** How many checks this service has answered. */
    public synchronized int getCheckCount() {
        return checks;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        // The nonce and package name are read only to move past them; the Play service puts the
        // nonce into the signed data it answers with, which is null here.
        data.readLong();
        data.readString();
        IBinder listener = data.readStrongBinder();
        synchronized (this) {
            checks++;
        }
        if (listener != null) {
            Parcel answer = Parcel.obtain();
            try {
                answer.writeInterfaceToken(LISTENER_DESCRIPTOR);
                answer.writeInt(NOT_LICENSED);
                answer.writeString(null);
                answer.writeString(null);
                listener.transact(1, answer, null, IBinder.FLAG_ONEWAY);
            } finally {
                answer.recycle();
            }
        }
        return true;
    }
}
