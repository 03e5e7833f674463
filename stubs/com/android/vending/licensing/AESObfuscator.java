// Stand-in for the Play licensing library (License Verification Library, com.android.vending.licensing),
// which no registry serves. The licence check always refuses: no licensing server ever answers
// LICENSED, so the callback is told dontAllow.
// Obfuscates a policy's preferences with a key made from a salt, the package and the device id.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt.clone();
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
