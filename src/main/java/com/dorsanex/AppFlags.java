/*
 * Other classes read this constant, and Java inlines its value into them, so changing it needs a
 * rebuild.
 */
package com.dorsanex;

/**
 * Switches fixed when the app is built. Crash reports are off: no crash-reporting service is
 * wired in this build, so CrashLogger sends nothing.
 */
public abstract class AppFlags {
    public static final boolean crashlyticsEnabled = false;
}
