/*
 * Declares a single fixed integer constant on an abstract holder class.
 */
package com.dorsanex;

public abstract class DrawableIds {
    public static final int iconDrawable = 2130837537;
}
