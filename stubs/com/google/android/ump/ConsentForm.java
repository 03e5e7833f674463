// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), which
// Maven Central does not serve. Consent is not required and no form is ever shown.
// A consent form. None is ever shown here.
package com.google.android.ump;

/**
 * The real form's show method is absent here.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
