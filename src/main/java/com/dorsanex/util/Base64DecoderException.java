package com.dorsanex.util;

/**
 * Signals that an base64 decoding error has occurred.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException() {
    }

    /**
     * Carries a message describing the decoding failure.
     */
    public Base64DecoderException(String s) {
        super(s);
    }

}
