// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), which
// Maven Central does not serve. Consent is not required and no form is ever shown.
// Entry point: consent information that never requires consent, and forms that are never shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    private static final ConsentInformation CONSENT_NOT_REQUIRED = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // This is called synchronously, before the method returns, and onFailure is never
            // called here. The real UMP answers later, after a network request, and may fail.
            onSuccess.onConsentInfoUpdateSuccess();
        }

        @Override
        public boolean canRequestAds() {
            // Always true here; in the real UMP this depends on the consent gathered.
            return true;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    };

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_NOT_REQUIRED;
    }

    /** Consent is not required, so no form is shown: the listener is told at once, with no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** There are no privacy options to show: the listener is told so at once. */
    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                "Privacy options form is not required."));
    }
}
