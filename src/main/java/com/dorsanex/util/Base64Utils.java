/*
 * Decodes Base64 text with the JDK MIME decoder, which skips line breaks and other characters
 * outside the alphabet. Null input and malformed text both surface as the one checked exception.
 */
package com.dorsanex.util;

/**
 * Base64 decoding of keys and signatures; malformed text raises Base64DecoderException.
 */
public abstract class Base64Utils {

    public static byte[] decode(String text) throws Base64DecoderException {
        if (text == null) {
            throw new Base64DecoderException("null input");
        }
        try {
            return java.util.Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
