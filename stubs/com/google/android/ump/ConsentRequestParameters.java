// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), which
// Maven Central does not serve. Consent is not required and no form is ever shown.
// The parameters of a consent information update; none that the stand-in uses.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    /**
     * No setters here, unlike the real setTagForUnderAgeOfConsent.
     */
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
