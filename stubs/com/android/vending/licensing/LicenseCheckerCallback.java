// Stand-in for the Play licensing library (License Verification Library, com.android.vending.licensing),
// which no registry serves. The licence check always refuses: no licensing server ever answers
// LICENSED, so the callback is told dontAllow.
// Told the outcome of a licence check.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow();

    void dontAllow();

    void applicationError(ApplicationErrorCode errorCode);

    enum ApplicationErrorCode {
        INVALID_PACKAGE_NAME,
        NON_MATCHING_UID,
        NOT_MARKET_MANAGED,
        CHECK_IN_PROGRESS,
        INVALID_PUBLIC_KEY,
        MISSING_PERMISSION
    }
}
