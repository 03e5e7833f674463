/*
 * Declares a single fixed integer constant on an abstract holder class.
 */
package com.dorsanex;

public abstract class IntegerIds {
    public static final int integerValue = 2131034117;
}
