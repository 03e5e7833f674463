/*
 * Helpers for checking RSA signatures on data. They parse an X.509-encoded public key from Base64,
 * verify a SHA1withRSA signature, and pick check settings from the device type that StatusResolver
 * reports. Parsing failures surface as exceptions, while verification failures of any kind come
 * back as false.
 */
package app.format;

import android.content.Context;
import android.util.Log;

import com.dorsanex.util.Base64DecoderException;
import com.dorsanex.util.Base64Utils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import app.market.DeviceType;

public abstract class SignatureVerifier {
    /**
     * Bad Base64, or a key that is not a valid X.509 RSA key, becomes IllegalArgumentException; a
     * missing RSA provider becomes an unchecked RuntimeException.
     */
    public static PublicKey parsePublicKey(String base64EncodedPublicKey) {
        try {
            byte[] decodedKey = Base64Utils.decode(base64EncodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (Base64DecoderException e) {
            throw new IllegalArgumentException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static int getCheckRetries(Context context) {
        DeviceType deviceStatus = StatusResolver.getStatusFromResource(context);
        // Three retries on GOOGLE_PLAY devices, none on any other device type.
        return deviceStatus == DeviceType.GOOGLE_PLAY ? 3 : 0;
    }

    public static int getCheckInterval(Context context) {
        DeviceType deviceStatus = StatusResolver.getStatusFromResource(context);
        // 86400000 ms is 24 hours on GOOGLE_PLAY; any other device type checks every minute.
        return deviceStatus == DeviceType.GOOGLE_PLAY ? 86400000 : 60 * 1000;
    }

    public static boolean verifySignature(PublicKey publicKey, int nonce, String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // Null data is verified as the empty string. A bad key, a malformed Base64 signature
            // or any other exception is logged and returns false rather than propagating.
            if (data == null) {
                data = "";
            }
            sig.update(data.getBytes());
            if (!sig.verify(Base64Utils.decode(signature))) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("LCUtil", "Error validating signature", e);
            return false;
        }
    }
}
