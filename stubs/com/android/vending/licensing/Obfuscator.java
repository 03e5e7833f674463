// Stand-in for the Play licensing library (License Verification Library, com.android.vending.licensing),
// which no registry serves. The licence check always refuses: no licensing server ever answers
// LICENSED, so the callback is told dontAllow.
// Obfuscates what a policy keeps in preferences.
package com.android.vending.licensing;

public interface Obfuscator {
}
