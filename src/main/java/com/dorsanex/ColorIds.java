/*
 * Declares one fixed integer constant on an abstract holder extending ColorResources.
 */
package com.dorsanex;

public abstract class ColorIds extends ColorResources {
	public static final int primaryColor = 2131689472;
}
