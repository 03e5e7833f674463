/*
 * Checked exception type that declares no constructors, fields or methods.
 */
package com.dorsanex.inapp.samsung;

public class IAPUpgradeException extends Exception {
}
