package com.dorsanex.util;

/**
 * Signals that the premium product offer should be displayed.
 */
public class ShowPremiumOfferException extends Exception {
}
