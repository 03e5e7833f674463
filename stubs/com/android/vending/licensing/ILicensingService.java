// Stand-in for the Play licensing library (License Verification Library, com.android.vending.licensing),
// which no registry serves. The licence check always refuses: no licensing server ever answers
// LICENSED, so the callback is told dontAllow.
// The Play licensing service's binder interface; the app only names it (its class name is the
// intent action it binds with).
package com.android.vending.licensing;

import android.os.IInterface;

public interface ILicensingService extends IInterface {
}
