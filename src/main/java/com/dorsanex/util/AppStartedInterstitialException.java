package com.dorsanex.util;

/**
 * Signals that an interstitial should be displayed on app start.
 */
public class AppStartedInterstitialException extends Exception {
}
