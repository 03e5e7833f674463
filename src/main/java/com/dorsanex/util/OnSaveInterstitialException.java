package com.dorsanex.util;

/**
 * Signals that an interstitial should be displayed on save action.
 */
public class OnSaveInterstitialException extends Exception {

}
