/*
 * Pairs each platform with its one-letter server code. CURRENT is fixed to ANDROID, so its getCode
 * always returns "A".
 */
package platform;

/**
 * The operating system the app runs on, as the servers code it: the account server stores it
 * with each backup ("os"), and the backup list shows an icon per code ("A" Android, "I" iOS).
 */
public enum PlatformInfo {
    ANDROID("A"),
    IOS("I");

    /** This build runs on Android. */
    public static final PlatformInfo CURRENT = ANDROID;

    private final String code;

    PlatformInfo(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
