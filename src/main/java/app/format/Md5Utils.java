/*
 * Returns the MD5 digest of a string as lowercase hex.
 */
package app.format;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Utils {
    public static String md5Hex(String input) {
        MessageDigest md;
        try {
            // Null is hashed as the empty string; if no MD5 provider exists the method returns "".
            if (input == null) {
                input = "";
            }
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(input.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        StringBuffer hexString = new StringBuffer();
        byte[] digest = md.digest();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, and the padding then makes it
            // two digits. For example, byte 10 gives "a" and then "0a", so the result is always 32
            // characters.
            String paddedHex = Integer.toHexString(0xFF & digest[i]);
            while (paddedHex.length() < 2) {
                paddedHex = "0" + paddedHex;
            }
            hexString.append(paddedHex);
        }
        return hexString.toString();
    }
}
