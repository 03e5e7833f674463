package com.dorsanex;

/**
 * Theme attribute ids kept as fixed int constants.
 */
public abstract class ThemeAttrs {
    public static final int attrPrimary = 2130772012;
    public static final int attrSecondary = 2130772013;
}
