// Stand-in for the Play Store licensing service's binder interface, which no registry serves; the
// app only names it (its class name is the intent action it binds with).
package com.android.vending.licensing;

import android.os.IInterface;

/**
 * No checkLicense method or Stub is declared, unlike the AIDL interface.
 */
public interface ILicensingService extends IInterface {
}
