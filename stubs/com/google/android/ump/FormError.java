// Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), which
// Maven Central does not serve. Consent is not required and no form is ever shown.
// Why a consent form could not be loaded or shown.
package com.google.android.ump;

public class FormError {

    public static final class ErrorCode {
        /**
         * The real codes also include INTERNAL_ERROR, INTERNET_ERROR and TIME_OUT.
         */
        public static final int INVALID_OPERATION = 3;

        private ErrorCode() {
        }
    }

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
