/*
 * Checked exception type that declares no constructors, fields or methods.
 */
package com.dorsanex.inapp;

public class InAppException extends Exception {

}
